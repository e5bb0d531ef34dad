/*
 * Runs the screen where a user writes a new discussion topic, or edits the body of an existing
 * one, and then sends it to the server. onCreate reads the intent and chooses one of three starts:
 * a shared feed item, an existing discussion to edit, or a saved draft. The title, board and
 * attachment state then drive which views are enabled. The urls and images lists are shared
 * between the link and image pickers, the attachment row built by DiscussionUtils and the worker
 * that posts the topic. Sending runs on ThreadPoolManager, shows a LoadingOverlay, and reports
 * back through a main-thread Handler that closes the screen on success.
 */
package com.melmevel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevel.EumakhApplication;
import com.melmevel.api.DiscussionProvider;
import com.melmevel.api.ResponseObject;
import com.melmevel.api.TrackingProvider;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.events.UpdateDiscussionEvent;
import com.melmevel.model.Discussion;
import com.melmevel.model.Feed;
import com.melmevel.model.PostDiscussionResult;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.ThreadPoolManager;
import com.melmevel.utils.DiscussionUtils;
import com.melmevel.utils.ImageUtils;
import com.melmevel.utils.UserAccount;
import com.melmevel.widget.LoadingOverlay;
import com.melmevel.widget.RichTextEditorBar;
import com.segment.analytics.Properties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.wasabeef.richeditor.RichEditor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views are only looked up in onCreate, so every other method assumes onCreate has already run.
 */
public class CreateTopicActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate. EXTRA_DISCUSSION is used only when no EXTRA_FEED_ITEM is
     * present.
     */
    public static final String EXTRA_FEED_ITEM  = "feed_item";
    public static final String EXTRA_REFERRER = "referrer";
    public static final String EXTRA_BOARD_ID = "board_id";
    public static final String EXTRA_BOARD_SORT = "board_sort";
    public static final String EXTRA_IS_EDIT_MODE = "is_edit_mode";
    public static final String EXTRA_DISCUSSION = "discussion";

    private static final String TAG = "CreateTopicActivity";
    /**
     * Ties the image picker started from the editor bar to the REQUEST_CODE_IMAGE case in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_IMAGE = 2439;
    public static final int REQUEST_CODE = 3982;

    private RichEditor mContent;
    private RichTextEditorBar mRichTextEditorBar;

    private TextView mTitleHint;
    private TextView mContentHint;
    private TextView mCharacterCount;
    private TextView mMenuSend;
    private TextView mSelectBoard;

    private EditText mTitle;

    private View mSelectBoardIndicator;
    private View mTitleIndicator;
    private View mContentIndicator;
    /**
     * Cleared when the screen opens from a share intent, so that a saved draft does not overwrite
     * the shared subject and link.
     */
    private boolean loadDraftTopic = true;

    private LinearLayout mOtherLayout;

    /**
     * Attachments are kept in insertion order and may hold duplicates. CreateTopicThread reads
     * both lists when it runs, not when it is created, so changes made before the task starts are
     * still sent.
     */
    private List<File> images;
    private List<String> urls;

    /**
     * Set only by loadEditTopic, so it stays null in create mode. UpdateTopicThread and the update
     * tracking event read it.
     */
    private String discussionId;
    /**
     * Starts from the intent, can be replaced by the draft board, the edited discussion's board or
     * a pick in the board dialog, and may still be null when the user sends or saves a draft.
     */
    private String boardId;
    private String boardSort;
    private String mReferrer;

    private Feed mFeed;
    /**
     * Guards against adding the feed item's URL twice when the board dialog is confirmed more than
     * once. It also makes CreateTopicThread send the feed's content id.
     */
    private boolean mFeedLinkCreated;

    /**
     * True only when the intent explicitly carries EXTRA_IS_EDIT_MODE set to true. It chooses
     * UpdateTopicThread over CreateTopicThread and skips the draft dialog on back.
     */
    private boolean mIsEditMode;

    /**
     * Builds the screen in a fixed order: read the extras, create the attachment lists, bind the
     * views and listeners, then load the shared, edited or draft content. The listeners must exist
     * first so that filling the title from a share or draft fires the title watcher.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.discussion_create_activity);

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(R.string.discussion_create_topic);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        String action = intent.getAction();

        // Any extra may be missing, so the feed, referrer, board and sort fields can each be null
        // after this block.
        if (intent.getExtras() != null) {
            this.mFeed = (Feed) intent.getSerializableExtra(EXTRA_FEED_ITEM);
            this.mReferrer = intent.getStringExtra(EXTRA_REFERRER);
            this.boardId = intent.getStringExtra(EXTRA_BOARD_ID);
            this.boardSort = intent.getStringExtra(EXTRA_BOARD_SORT);
        }

        // The key's presence alone switches the action bar to the edit title, even if the value is
        // false, while mIsEditMode follows the value.
        if (intent.hasExtra(EXTRA_IS_EDIT_MODE)) {
            this.mIsEditMode = intent.getBooleanExtra(EXTRA_IS_EDIT_MODE, false);

            if (actionBar != null) {
                actionBar.setTitle(R.string.discussion_edit_topic);
            }
        }

        // Created before the editor bar and share handling, which both add to these lists.
        urls = new ArrayList<>();
        images = new ArrayList<>();

        mSelectBoardIndicator = findViewById(R.id.vSelectBoard);
        mTitleIndicator = findViewById(R.id.vTitle);
        mContentIndicator = findViewById(R.id.vContent);

        mSelectBoard = (TextView) findViewById(R.id.tvSelectBoard);
        mTitle = (EditText) findViewById(R.id.tvTitle);

        mCharacterCount = (TextView) findViewById(R.id.tvCharactersCount);
        mContentHint = (TextView) findViewById(R.id.tvContentHint);
        mTitleHint = (TextView) findViewById(R.id.tvTitleHint);

        mOtherLayout = (LinearLayout) findViewById(R.id.other_layouts);

        mContent = (RichEditor) findViewById(R.id.reContent);
        mContent.setBackgroundResource(R.mipmap.ic_transparent);

        // The editor bar's listener is the entry point for links, images and sending from the
        // editor. The final flag passes the edit mode read just above.
        mRichTextEditorBar = new RichTextEditorBar(this,
                R.id.reContent,
                R.id.llRichTextBar,
                findViewById(android.R.id.content),
                false, new RichTextEditorBar.RichTextEditorBarListener() {
            @Override
            public void onInsertLinkClicked() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(CreateTopicActivity.this);
                View view = View.inflate(CreateTopicActivity.this, R.layout.discussion_insert_link, null);

                final EditText url = (EditText) view.findViewById(R.id.etUrl);

                dialog.setView(view);
                dialog.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Adds the typed text as entered, then rebuilds the whole attachment row
                        // with remove buttons.
                        urls.add(url.getText().toString());
                        DiscussionUtils.setupOtherLayouts(CreateTopicActivity.this, mOtherLayout, images, urls, null, true, discussionOtherLayoutListener);
                    }
                });

                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }

            @Override
            public void onInsertImageClicked() {
                // Opens any app that can pick an image. The result comes back through
                // onActivityResult.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, REQUEST_CODE_IMAGE);
            }

            @Override
            public void onTextChanged() {

            }

            // Follows the same path as the Post menu action: hide the keyboard, then send the
            // current title and the editor's HTML to createDiscussion.
            @Override
            public void onSendClicked() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0);

                String title = mTitle.getText().toString();
                String content = mContent.getHtml();

                createDiscussion(boardId, title, content);
            }
        }, mIsEditMode);

        // Starts with the editor bar in its hidden state.
        mRichTextEditorBar.updateEditorBarDisplay(false);

        mTitleHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBoardTipDialog();
            }
        });

        // Keeps the character count, the Post action and the content step in line with whether the
        // title is empty. For example, typing "Hi" shows the count format filled with 2, enables
        // Post and makes the content hint open the editor.
        mTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String countText = getString(R.string.discussion_character_count);
                countText = String.format(countText, s.length());

                mCharacterCount.setText(countText);

                if (s.length() > 0) {
                    // mMenuSend stays null until onCreateOptionsMenu runs, and text can change
                    // before that, for example when onCreate fills the title from a share intent;
                    // onCreateOptionsMenu then sets Post from the title.
                    if (mMenuSend != null) {
                        mMenuSend.setEnabled(true);
                        mMenuSend.setTextColor(getResources().getColor(R.color.spot_accent_button));
                    }

                    // The title indicator is marked done and the content step unlocks. An empty
                    // title reverses both and detaches the content hint's click listener.
                    mTitleIndicator.setSelected(true);
                    mContentIndicator.setEnabled(true);

                    mContentHint.setClickable(true);
                    mContentHint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mContent.setVisibility(View.VISIBLE);
                            mContent.focusEditor();
                            v.setVisibility(View.GONE);
                        }
                    });
                } else {
                    if (mMenuSend != null) {
                        mMenuSend.setEnabled(false);
                        mMenuSend.setTextColor(getResources().getColor(R.color.spot_hint_text));
                    }

                    mTitleIndicator.setSelected(false);
                    mContentIndicator.setEnabled(false);

                    mContentHint.setClickable(false);
                    mContentHint.setOnClickListener(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSelectBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectBoardDialog();
            }
        });

        // Title and content steps start locked until a board is chosen or a draft, edit or share
        // fills them in.
        mTitleIndicator.setEnabled(false);
        mContentIndicator.setEnabled(false);

        String countText = getString(R.string.discussion_character_count);

        countText = String.format(countText, 0);
        mCharacterCount.setText(countText);

        mContent.setPlaceholder(getString(R.string.discussion_content_optional));

        // A share intent fills the form from its extras. Each extra is read with getString, so
        // extras that are not strings are skipped by both checks below.
        if (Intent.ACTION_SEND.equals(action)) {
            Set<String> keyset = intent.getExtras().keySet();
            Bundle bundle = intent.getExtras();

            boolean urlAdded = false;

            loadDraftTopic = false;

            for (String setElement : keyset) {
                String setValue = bundle.getString(setElement);

                // A subject needs at least two characters to become the title. A one-letter
                // subject is ignored.
                if (Intent.EXTRA_SUBJECT.equals(setElement) && setValue != null && setValue.length() > 1) {
                    mTitle.setEnabled(true);
                    mTitle.setText(setValue);
                }

                // Only the first valid URL in the bundle's key iteration order is attached. Later
                // URLs are dropped.
                if (URLUtil.isValidUrl(setValue) && !urlAdded) {
                    urlAdded = true;
                    urls.add(setValue);
                }
            }

            // Rebuilds the attachment row even when no URL was found, so the row always reflects
            // the lists.
            DiscussionUtils.setupOtherLayouts(this, mOtherLayout, this.images, this.urls, null, true, discussionOtherLayoutListener);
        }

        // Priority is a feed item first (ask the user to pick a board), then a discussion to edit,
        // then a saved draft. A share intent never loads the draft.
        if (mFeed != null) {
            showBoardTipDialog();
        } else if (intent.hasExtra(EXTRA_DISCUSSION) && intent.getSerializableExtra(EXTRA_DISCUSSION) != null) {
            Discussion discussion = (Discussion) intent.getSerializableExtra(EXTRA_DISCUSSION);

            loadEditTopic(discussion);
        } else {
            if (loadDraftTopic) {
                checkDraftTopic();
            }
        }
    }

    /**
     * Restores a saved draft from UserAccount. The three getters must return non-null strings,
     * because their length is read directly. A draft board replaces the intent board, while the
     * title and content are restored only in sequence.
     */
    private void checkDraftTopic() {
        String draftBoard = UserAccount.getInstance().getDraftTopicBoard();
        String draftTitle = UserAccount.getInstance().getDraftTopicTitle();
        String draftContent = UserAccount.getInstance().getDraftTopicContent();

        // Runs when either a draft board or an intent board exists. For example, draft board ""
        // with intent board "chat" keeps "chat". Draft board "ama" wins over any intent board.
        if (draftBoard.length() >= 1 || this.boardId != null) {
            if (draftBoard.length() > 0) {
                this.boardId = draftBoard;
            }

            String boardName = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().getBoardName(boardId);

            mSelectBoardIndicator.setSelected(true);
            mSelectBoard.setText(boardName);

            mTitleIndicator.setEnabled(true);

            mTitleHint.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);

            mTitle.requestFocus();

            // The content step unlocks only with a restored title. Draft content is ignored when
            // the draft title is empty.
            if (draftTitle.length() >= 1) {
                mTitle.setEnabled(true);
                mTitle.setText(draftTitle);
                mTitleIndicator.setSelected(true);

                mContentIndicator.setEnabled(true);
                mContentHint.setClickable(true);
                mContentHint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContent.setVisibility(View.VISIBLE);
                        mContent.requestFocus();
                        v.setVisibility(View.GONE);
                    }
                });

                // Shows the editor directly with the draft HTML in place of the content hint.
                if (draftContent.length() >= 1) {
                    mContentHint.setVisibility(View.GONE);

                    mContent.setHtml(draftContent);
                    mContent.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fills the form from an existing discussion and locks the board and title, so that only the
     * body stays editable. Board, title and body must be non-null.
     */
    private void loadEditTopic(Discussion discussion) {
        this.discussionId = discussion.id;

        String board = discussion.board;
        String title = discussion.title;
        String content = discussion.body;

        if (board.length() < 1) {
            finish();
        }

        this.boardId = board;

        String boardName = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().getBoardName(boardId);

        mSelectBoardIndicator.setSelected(true);
        mSelectBoard.setText(boardName);
        // The board picker is disabled so that the discussion cannot move to another board.
        mSelectBoard.setEnabled(false);

        mTitleIndicator.setEnabled(true);

        mTitleHint.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);

        mTitle.requestFocus();

        if (title.length() < 1) {
            finish();
        }

        mTitle.setText(title);
        // The title is shown but locked. UpdateTopicThread sends only the body.
        mTitle.setEnabled(false);

        mTitleIndicator.setSelected(true);

        mContentIndicator.setEnabled(true);
        mContentHint.setClickable(true);
        mContentHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContent.setVisibility(View.VISIBLE);
                mContent.requestFocus();
                v.setVisibility(View.GONE);
            }
        });

        // An empty body leaves the hint in place until the user taps it.
        if (content.length() >= 1) {
            mContentHint.setVisibility(View.GONE);

            mContent.setHtml(content);
            mContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Explains that a board must be chosen first and offers a shortcut to the board list. It is
     * shown on start when a feed item is shared.
     */
    private void showBoardTipDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.discussion_select_content_board_dialog, null);

        dialog.setView(view);

        ImageView close = (ImageView) view.findViewById(R.id.ivClose);
        final TextView selectBoard = (TextView) view.findViewById(R.id.tvSelectBoard);

        // The dialog is shown first because both click listeners need the AlertDialog instance to
        // dismiss it.
        final AlertDialog alertDialog = dialog.show();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        selectBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the board list before closing the tip, so the user moves straight from one
                // dialog to the next.
                showSelectBoardDialog();
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Lists the postable boards and applies the user's pick. The dialog appears only when both the
     * pinned and the full board lists are non-null; otherwise nothing happens.
     */
    private void showSelectBoardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        List<String> pinnedBoards = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().getPinnedBoards();

        if (pinnedBoards != null) {
            List<String> unpinnedBoard = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().getBoards();

            if (unpinnedBoard != null) {
                final List<String> boardIds = new ArrayList<>();

                // Only the chat, ama and issues boards can be posted to
                for (CharSequence boardName : pinnedBoards) {
                    if ("chat".equals(boardName) || "ama".equals(boardName) || "issues".equals(boardName)) {
                        boardIds.add(boardName.toString());
                    }
                }

                // Labels are resolved in the same order as boardIds, so the clicked index maps to
                // both arrays. For example, pinned ["news", "chat", "issues"] gives ids ["chat",
                // "issues"], and tapping the second item sets boardId to "issues".
                final CharSequence[] boardNames = new CharSequence[boardIds.size()];

                for (int i = 0; i < boardIds.size(); i++) {
                    boardNames[i] = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().getBoardName(boardIds.get(i));
                }

                // Choosing a board unlocks and shows the title field. With a shared feed item, it
                // also fills the title and attaches the feed's link.
                builder.setItems(boardNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSelectBoardIndicator.setSelected(true);
                        mTitleIndicator.setEnabled(true);

                        mTitleHint.setVisibility(View.GONE);
                        mTitle.setVisibility(View.VISIBLE);

                        if (mFeed != null) {
                            int pos = mTitle.getText().length();

                            mTitle.setText(mFeed.getTitle());
                            // Keeps the cursor where it was, clamped to the new title. With an old
                            // length of 10, it lands at 10 when the feed title has 25 characters,
                            // and at 5 when it has 5.
                            mTitle.setSelection(Math.min(pos, mTitle.getText().length()));

                            // The feed link is added once and drawn without remove buttons or a
                            // listener.
                            if (!mFeedLinkCreated) {
                                urls.add(mFeed.getUrl());

                                DiscussionUtils.setupOtherLayouts(CreateTopicActivity.this, mOtherLayout, images, urls, null, false, null);

                                mFeedLinkCreated = true;
                            }
                        }

                        mTitle.requestFocus();

                        CharSequence boardName = boardNames[which];

                        // The board is stored by id, and the board field shows the localized
                        // label.
                        boardId = boardIds.get(which);
                        mSelectBoard.setText(boardName);
                    }
                });

                builder.create().show();
            }
        }
    }

    /**
     * Hides the soft keyboard each time the screen comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0);
    }

    /**
     * Holds onto the Post action's view so that the title watcher can enable it later.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.create_topic_menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.action_done);

        mMenuSend = (TextView) menuItem.getActionView();
        mMenuSend.setTypeface(EumakhApplication.getApplication(this).getLatoBoldTypeface());
        // Set from the current title, because the title may already have been filled by a share or
        // draft before the menu existed.
        mMenuSend.setEnabled(mTitle.length() > 0);
        mMenuSend.setTextColor(getResources().getColor(mTitle.length() > 0 ? R.color.spot_accent_button : R.color.spot_hint_text));
        mMenuSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0);

                String title = mTitle.getText().toString();
                String content = mContent.getHtml();

                createDiscussion(boardId, title, content);
            }
        });

        // The Post view handles its own clicks, so onOptionsItemSelected never sees it.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Treats Up like Back so that the draft dialog also appears there. Every item is reported as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        super.onOptionsItemSelected(item);

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    /**
     * In edit mode it leaves at once. Otherwise it asks whether to save the draft, discard it or
     * keep writing.
     */
    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0);

        if (mIsEditMode) {
            super.onBackPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            View view = View.inflate(this, R.layout.discussion_save_draft_dialog, null);

            TextView save = (TextView) view.findViewById(R.id.tvSave);
            TextView clear = (TextView) view.findViewById(R.id.tvClear);
            TextView keep = (TextView) view.findViewById(R.id.tvContinue);

            builder.setView(view);

            final AlertDialog alertDialog = builder.show();

            // Saves the current board, title and editor HTML as the single stored draft.
            // checkDraftTopic restores it the next time the screen opens without a feed, edit
            // target or share.
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = mTitle.getText().toString();
                    String content = mContent.getHtml();

                    UserAccount.getInstance().saveDraftTopic(boardId, title, content);

                    alertDialog.dismiss();
                    finish();
                }
            });

            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Discards the stored draft as well as this session's text.
                    UserAccount.getInstance().clearDraftTopic();

                    alertDialog.dismiss();
                    finish();
                }
            });

            keep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Handles only the image pick. Cancelled picks and any other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_IMAGE:
                if (resultCode == RESULT_OK) {
                    try {
                        Uri uri = data.getData();
                        // The picked image is compressed into a file. A null file or an exception
                        // leaves the attachments unchanged.
                        File file = ImageUtils.getInstance().compressImage(uri, 800, 800);

                        if (file != null) {
                            images.add(file);
                            DiscussionUtils.setupOtherLayouts(CreateTopicActivity.this, mOtherLayout, images, urls, null, true, discussionOtherLayoutListener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Sends the topic unless the user is banned from the board. Each worker shows the overlay when
     * constructed, and the Handler, created here on the main thread, dismisses it and handles the
     * result there.
     */
    private void createDiscussion(final String board, String title, String body) {
        boolean isBanned = DiscussionUtils.checkUserBanned(board);

        if (isBanned) {
            Toast.makeText(CreateTopicActivity.this, R.string.discussion_banned_error, Toast.LENGTH_LONG).show();
        } else {
            if (mIsEditMode) {
                ThreadPoolManager.startTask(new UpdateTopicThread(discussionId, board, body, title, new Handler() {
                    // A missing result key or a false result shows a generic error and keeps the
                    // screen open, so the user can retry.
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        LoadingOverlay.dismiss(CreateTopicActivity.this);

                        Bundle bundle = msg.getData();

                        if (bundle == null) {
                            Toast.makeText(CreateTopicActivity.this, R.string.error_other_app, Toast.LENGTH_LONG).show();
                            Log.e(TAG, "bundle is null");
                        } else if (!bundle.containsKey("result")) {
                            Toast.makeText(CreateTopicActivity.this, R.string.error_other_app, Toast.LENGTH_LONG).show();
                            Log.e(TAG, "bundle do not contain result");
                        } else {
                            boolean success = bundle.getBoolean("result");

                            if (!success) {
                                Toast.makeText(CreateTopicActivity.this, R.string.error_other_app, Toast.LENGTH_LONG).show();
                            } else {
                                Properties props = new Properties();
                                props.put("discussionId", discussionId);
                                props.put("boardId", board);
                                props.put("sort", boardSort);
                                props.put("referrer", mReferrer);
                                TrackingProvider.track("Update Discussion Topic", props);

                                // Other screens listening on EventBus can refresh the discussion,
                                // and this screen closes.
                                EventBus.getDefault().post(new UpdateDiscussionEvent());
                                finish();
                            }
                        }
                    }
                }));
            } else {
                // Creates a new topic on the pool. The caller receives the posted result through
                // setResult.
                ThreadPoolManager.startTask(new CreateTopicThread(board, title, body, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        LoadingOverlay.dismiss(CreateTopicActivity.this);

                        Bundle bundle = msg.getData();

                        if (bundle == null) {
                            Toast.makeText(CreateTopicActivity.this, R.string.error_other_app, Toast.LENGTH_LONG).show();
                            Log.e(TAG, "bundle is null");
                        } else if (!bundle.containsKey("result")) {
                            Toast.makeText(CreateTopicActivity.this, R.string.error_other_app, Toast.LENGTH_LONG).show();
                            Log.e(TAG, "bundle do not contain result");
                        } else {
                            // A null result covers both failed calls and rejected responses, since
                            // both put null under "result".
                            PostDiscussionResult discussion = (PostDiscussionResult) bundle.getSerializable("result");

                            if (discussion == null) {
                                Toast.makeText(CreateTopicActivity.this, R.string.error_other_app, Toast.LENGTH_LONG).show();
                            } else {
                                Properties props = new Properties();
                                props.put("discussionId", discussion.id);
                                props.put("boardId", board);
                                props.put("sort", boardSort);
                                props.put("referrer", mReferrer);
                                TrackingProvider.track("Created Discussion Topic", props);

                                // A successful post clears the saved draft, so it is not offered
                                // again.
                                UserAccount.getInstance().clearDraftTopic();

                                Intent intent = new Intent();

                                // Returns the PostDiscussionResult to the caller under the
                                // "result" key with RESULT_OK.
                                intent.putExtra("result", discussion);
                                setResult(RESULT_OK, intent);

                                finish();
                            }
                        }
                    }
                }), 30);
            }
        }
    }

    /**
     * Removing an attachment rebuilds the whole row. List.remove drops only the first equal entry,
     * so one of two duplicate links stays.
     */
    private DiscussionUtils.DiscussionOtherLayoutListener discussionOtherLayoutListener = new DiscussionUtils.DiscussionOtherLayoutListener() {
        @Override
        public void onLinkRemoveClicked(String link) {
            urls.remove(link);
            DiscussionUtils.setupOtherLayouts(CreateTopicActivity.this, mOtherLayout, images, urls, null, true, discussionOtherLayoutListener);
        }

        @Override
        public void onImageRemoveClicked(File file) {
            images.remove(file);
            DiscussionUtils.setupOtherLayouts(CreateTopicActivity.this, mOtherLayout, images, urls, null, true, discussionOtherLayoutListener);
        }
    };

    /**
     * Posts a new topic with the activity's current urls and images. The server's answer is turned
     * into a Message for the Handler.
     */
    private class CreateTopicThread implements Runnable {
        private String board;
        private String body;
        private String title;
        private Handler handler;

        public CreateTopicThread(String board, String title, String body, Handler handler) {
            this.board = board;
            this.body = body;
            this.title = title;
            this.handler = handler;

            // Runs on the constructing thread, which is the main thread via createDiscussion, so
            // the overlay is visible before the task starts.
            LoadingOverlay.show(CreateTopicActivity.this);
        }

        @Override
        public void run() {
            DiscussionProvider provider = new DiscussionProvider();
            String contentId = null;

            // The feed's content id is sent only if its link was attached during board selection.
            if (mFeed != null && mFeedLinkCreated) {
                contentId = mFeed.getContentId();
            }

            String email = UserAccount.getInstance(CreateTopicActivity.this).getUserEmail();
            String id = UserAccount.getInstance(CreateTopicActivity.this).getUserId();

            provider.postDiscussion(board, title, body, urls, images, contentId, email, id, new Callback<ResponseObject<PostDiscussionResult>>() {
                @Override
                public void onResponse(Call<ResponseObject<PostDiscussionResult>> call, Response<ResponseObject<PostDiscussionResult>> response) {
                    // A successful response sends the body's result, which may itself be null and
                    // is then treated as an error.
                    if (response.isSuccessful() && handler != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("result", response.body().result);

                        Message message = new Message();
                        message.setData(bundle);

                        handler.sendMessage(message);
                    } else {
                        // A 403 response also opens the sign-in screen, flagged to show sign-in
                        // only and tagged with this screen as the referrer.
                        if (response.code() == 403) {
                            Intent intent = new Intent(CreateTopicActivity.this, SignInActivity.class);

                            intent.putExtra("ARGS_SHOW_SIGN_IN_ONLY", true);
                            intent.putExtra("EXTRA_SIGN_IN_REFERRER", "create topic");
                            CreateTopicActivity.this.startActivity(intent);
                        }
                        // Reported as a failed call, which dismisses the overlay.
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<ResponseObject<PostDiscussionResult>> call, Throwable t) {
                    // Always posts a "result" entry, even with a null value, so the Handler takes
                    // its error branch rather than its missing-key branch.
                    if (handler != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("result", null);

                        Message message = new Message();
                        message.setData(bundle);

                        handler.sendMessage(message);
                    }
                }
            });
        }
    }

    /**
     * Updates an existing topic with a blocking call on the pool thread. Title and board are kept,
     * but only the discussion id, body, email and user id are sent.
     */
    private class UpdateTopicThread implements Runnable {
        private String discussionId;
        private String board;
        private String body;
        private String title;
        private Handler handler;

        public UpdateTopicThread(String discussionId, String board, String body, String title, Handler handler) {
            this.discussionId = discussionId;
            this.board = board;
            this.body = body;
            this.title = title;
            this.handler = handler;

            LoadingOverlay.show(CreateTopicActivity.this);
        }

        @Override
        public void run() {
            DiscussionProvider provider = new DiscussionProvider();
            String email = UserAccount.getInstance(CreateTopicActivity.this).getUserEmail();
            String id = UserAccount.getInstance(CreateTopicActivity.this).getUserId();

            // The boolean is boxed into the bundle, and handleMessage reads it with getBoolean.
            boolean result = provider.updateDiscussion(discussionId, body, email, id);

            // With no Handler, nothing dismisses the overlay shown in the constructor.
            if (handler != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", result);

                Message message = new Message();
                message.setData(bundle);

                handler.sendMessage(message);
            }
        }
    }
}
