/*
 * Shows one discussion comment with its replies in a list and lets the user like, share or reply
 * to it, and run report, delete, ban or edit actions from a per-comment menu. onCreate reads the
 * Discussion and Comment from the intent extras, finishes at once if there is no comment, and
 * otherwise wires the buttons, builds the adapter, hides the reply bar for boards the user is
 * banned from and tracks a view event. Replies are written in DiscussionPostActivity under request
 * code 1234, and onActivityResult appends the returned reply to mComment.comments and refreshes
 * the list. Reporting runs on a pool thread and reports back through mHandler, which dismisses the
 * progress dialog opened on the main thread.
 */
package com.melmevel.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevel.EumakhApplication;
import com.melmevel.adapters.DiscussionCommentReplyAdapter;
import com.melmevel.api.DiscussionProvider;
import com.melmevel.api.ResponseObject;
import com.melmevel.api.TrackingProvider;
import com.melmevel.events.DiscussionEvents;
import com.melmevel.model.Board;
import com.melmevel.model.Comment;
import com.melmevel.model.Discussion;
import com.melmevel.model.DiscussionMoreButtonTypes;
import com.melmevel.model.DiscussionMoreButtons;
import com.melmevel.model.Reply;
import com.melmevel.model.ShareComment;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.ThreadPoolManager;
import com.melmevel.utils.DiscussionAdminActionsUtils;
import com.melmevel.utils.DiscussionUtils;
import com.melmevel.utils.ShareUtils;
import com.melmevel.utils.UserAccount;
import com.segment.analytics.Properties;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class DiscussionCommentReplyActivity extends BaseActivity {

    /**
     * Log tag used by likeCommentCallback when a like request fails or throws.
     */
    private static final String TAG = "disCommentReply";
    /**
     * Intent extra key under which the caller must put a Serializable Comment; without it the
     * activity finishes during onCreate.
     */
    public static final String EXTRA_DISCUSSION_COMMENT = "discussionComment";
    /**
     * Intent extra key for the Serializable Discussion that the comment belongs to; its id and
     * board are read by nearly every click handler.
     */
    public static final String EXTRA_DISCUSSION_ITEM = "discussionItem";

    /**
     * The what value posted by the report task so that mHandler can recognise its result.
     */
    private static final int MESSAGE_REPORT_DISCUSSION_COMPLETE = 11;

    private RecyclerView mRecyclerView;
    private DiscussionCommentReplyAdapter mAdapter;
    private TextView mReplyBtn;
    private Discussion mDiscussion;
    private Comment mComment;
    private ImageView mShareBtn;
    /**
     * Created only when a report is confirmed and dismissed by mHandler once the report task
     * answers.
     */
    private ProgressDialog mProgressDialog;
    private LinearLayout mReplyCommentLayout;
    private LinearLayout mCommentLikeButton;
    private TextView mCommentLikeCount;
    private ImageView mCommentLikeIcon;
    /**
     * Built near the end of onCreate, after the adapter; it is only read from menu clicks, which
     * can't happen before onCreate returns.
     */
    private DiscussionAdminActionsUtils mDiscussionAdminActionsUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussion_comment_reply_fragment);

        overridePendingTransition(R.anim.slide_in_right, R.anim.zoom_out);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.discussion_reply_title);
        }

        // get comment and discussion passed from previous activity
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            mDiscussion = (Discussion) bundle.getSerializable(EXTRA_DISCUSSION_ITEM);
            mComment = (Comment) bundle.getSerializable(EXTRA_DISCUSSION_COMMENT);
        }

        // finish() does not stop onCreate, so all view setup sits in the else branch to skip it
        // when no comment was passed.
        if (mComment == null) {
            finish();
        }
        else {

            mRecyclerView = (RecyclerView) findViewById(R.id.rvDiscussionReply);
            mReplyCommentLayout = (LinearLayout) findViewById(R.id.reply_comment_layout);

            mReplyBtn = (TextView) findViewById(R.id.btnReply);
            mReplyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // The "reply bar" referrer is forwarded to DiscussionPostActivity as
                   // EXTRA_REFERRER.
                   writeReply("reply bar");
                }
            });

            mCommentLikeButton = (LinearLayout) findViewById(R.id.btnLike);
            mCommentLikeCount = (TextView) findViewById(R.id.like_count);
            mCommentLikeIcon = (ImageView) findViewById(R.id.like_icon);
            mCommentLikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mComment != null) {

                        Properties properties = new Properties();
                        properties.put("referrer", "reply bar");
                        properties.put("type", "comment detail");
                        properties.put("boardId", mDiscussion.board);
                        properties.put("discussionId", mDiscussion.id);
                        properties.put("commentId", mComment.id);

                        // isLiked is the new state after the tap. For example, with isLike false
                        // and likesCount 3, likeComment is sent, the count becomes 4 and the icon
                        // switches to the filled one.
                        boolean isLiked = !mComment.isLike;
                        String userEmail = UserAccount.getInstance(DiscussionCommentReplyActivity.this).getUserEmail();
                        DiscussionProvider provider = new DiscussionProvider(DiscussionCommentReplyActivity.this);
                        if (isLiked) {
                            TrackingProvider.track("Liked Discussion Comment", properties);
                            provider.likeComment(mDiscussion.id, mComment.id, userEmail, likeCommentCallback);
                            // The count changes locally before the server answers, and
                            // likeCommentCallback never rolls it back, so a failed request leaves
                            // the shown count as tapped.
                            ++mComment.likesCount;
                        } else {
                            TrackingProvider.track("Unliked Discussion Comment", properties);
                            provider.unlikeComment(mDiscussion.id, mComment.id, userEmail);
                            --mComment.likesCount;
                        }

                        mComment.isLike = isLiked;
                        updateLikeCount();
                        // Redraws adapter position 0 so that the list picks up the like state just
                        // changed on mComment.
                        mAdapter.notifyItemChanged(0);
                    }
                }
            });

            // Initial render of the like count and icon from the comment as passed in.
            updateLikeCount();

            mShareBtn = (ImageView) findViewById(R.id.btnShare);
            mShareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Properties properties = new Properties();
                    if (mComment != null && mComment.id != null) {
                        String referrer = DiscussionEvents.DiscussionPageChangedEvent.getReferrer();
                        properties.put("referrer", referrer);
                        properties.put("type", "comment detail");
                        properties.put("discussionId", mDiscussion.id);
                        properties.put("boardId", mDiscussion.board);
                        // Properties is keyed, so this later put replaces the page referrer stored
                        // above; the share itself is of the whole discussion, not the comment.
                        properties.put("referrer", "reply bar");

                        ShareUtils.share(mDiscussion, DiscussionCommentReplyActivity.this, properties);
                    }
                }
            });

            mAdapter = new DiscussionCommentReplyAdapter(this, mComment, mDiscussion, new DiscussionCommentReplyAdapter.DiscussionCommentReplyAdapterListener() {
                @Override
                public void onCommentMoreButtonClicked(final Discussion discussion, final Comment comment) {

                    // getMoreButtons returns parallel lists: buttonTexts fills the dialog and
                    // types holds the action for each index.
                    final DiscussionMoreButtons discussionMoreButtons = DiscussionAdminActionsUtils.getMoreButtons(DiscussionCommentReplyActivity.this,
                            discussion, comment);

                    AlertDialog.Builder builder = new AlertDialog.Builder(DiscussionCommentReplyActivity.this);
                    builder.setItems(discussionMoreButtons.buttonTexts, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item

                            dialog.dismiss();

                            // The dialog index selects the action at the same position in types,
                            // so both lists must stay the same length and order.
                            DiscussionMoreButtonTypes action = discussionMoreButtons.types.get(which);

                            switch (action) {
                                case Report:

                                    new AlertDialog.Builder(DiscussionCommentReplyActivity.this)
                                            .setTitle(R.string.discussion_report_comment_title)
                                            .setMessage(R.string.discussion_report_comment_desc)
                                            .setPositiveButton(R.string.discussion_report, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                    // The dialog is shown on the main thread before the
                                                    // background request starts, and the handler
                                                    // dismisses it when the result comes back.
                                                    mProgressDialog = new ProgressDialog(DiscussionCommentReplyActivity.this);
                                                    mProgressDialog.setIndeterminate(true);
                                                    mProgressDialog.setMessage(getString(R.string.discussion_reporting));
                                                    mProgressDialog.show();

                                                    Runnable runnable = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // reportComment returns its result directly, so it
                                                                // runs inside this Runnable to keep the network call
                                                                // off the main thread.
                                                                DiscussionProvider provider = new DiscussionProvider();
                                                                boolean response = provider.reportComment(discussion.id, comment.id);

                                                                // The boolean result is boxed into msg.obj. The
                                                                // catch branch sends false, so the progress dialog
                                                                // is dismissed even when the request throws.
                                                                Message msg = mHandler.obtainMessage(MESSAGE_REPORT_DISCUSSION_COMPLETE, response);
                                                                mHandler.sendMessage(msg);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_REPORT_DISCUSSION_COMPLETE, false));
                                                            }
                                                        }
                                                    };

                                                    ThreadPoolManager.startApiRequestTask(runnable);
                                                }
                                            })
                                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                    break;
                                case Delete:
                                    // Delete, ban and edit are delegated to the admin helper. A
                                    // successful delete comes back through onDeletedComment below.
                                    mDiscussionAdminActionsUtils.showDeleteComment(discussion.id, comment.id);
                                    break;
                                case BanUser:
                                    mDiscussionAdminActionsUtils.showBanUser(comment.author.id, discussion.board);
                                    break;
                                case Edit:
                                    mDiscussionAdminActionsUtils.showEditComment(DiscussionCommentReplyActivity.this, discussion, comment);
                                    break;
                            }
                        }
                    });
                    builder.show();
                }

                @Override
                public void onCommentLikedClicked(String commentId, boolean isLike) {
                    Properties properties = new Properties();
                    String referrer = DiscussionEvents.DiscussionPageChangedEvent.getReferrer();
                    properties.put("referrer", referrer);
                    properties.put("type", "comment detail");
                    properties.put("discussionId", mDiscussion.id);
                    properties.put("boardId", mDiscussion.board);
                    properties.put("commentId", commentId);

                    String userEmail = UserAccount.getInstance(
                        DiscussionCommentReplyActivity.this).getUserEmail();

                    DiscussionProvider provider = new DiscussionProvider(DiscussionCommentReplyActivity.this);
                    if (isLike) {
                        provider.likeComment(mDiscussion.id, commentId, userEmail, likeCommentCallback);
                        TrackingProvider.track("Liked Discussion Comment", properties);
                    } else {
                        provider.unlikeComment(mDiscussion.id, commentId, userEmail);
                        TrackingProvider.track("Unliked Discussion Comment", properties);
                    }
                }

                @Override
                public void onShareClicked(ShareComment shareComment) {
                    // Shares the comment described by the adapter's ShareComment, tagging the
                    // event with the board of the current discussion.
                    Properties properties = new Properties();
                    String referrer = DiscussionEvents.DiscussionPageChangedEvent.getReferrer();
                    properties.put("referrer", referrer);
                    properties.put("type", "comment detail");
                    properties.put("discussionId", shareComment.discussionId);
                    properties.put("boardId", mDiscussion.board);

                    ShareUtils.share(shareComment, DiscussionCommentReplyActivity.this, properties);
                }
            });

            // Adds a 20-pixel gap below every list item.
            mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(20));
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.setAdapter(mAdapter);

            // The reply bar is shown when the banned list is null or empty. Otherwise it is hidden
            // only if some banned board's boardId equals this discussion's board; entries with a
            // null boardId never match.
            List<Board> bannedBoards = UserAccount.getInstance().getBannedBoards();
            if (bannedBoards == null || bannedBoards.size() <= 0) {
                mReplyCommentLayout.setVisibility(View.VISIBLE);
            } else {
                boolean isBanned = false;
                for (Board board : bannedBoards) {
                    if (board.boardId != null && board.boardId.equals(mDiscussion.board)) {
                        isBanned = true;
                        break;
                    }
                }

                if (isBanned) {
                    mReplyCommentLayout.setVisibility(View.GONE);
                } else {
                    mReplyCommentLayout.setVisibility(View.VISIBLE);
                }
            }

            //set admin util btns
            mDiscussionAdminActionsUtils = new DiscussionAdminActionsUtils(this, new DiscussionAdminActionsUtils.DiscussionAdminActionListener() {

                @Override
                public void onDeletedDiscussion(String discussionId) {
                    //nothing do here
                }

                @Override
                public void onDeletedComment(String commentId) {
                    //remove a comment from list
                    mAdapter.removeComment(commentId);
                }

                @Override
                public void onMoveBoard(String discussionId) {
                    //nothing here
                }
            });

            // Each id is added only when its object is present, so the view event is still tracked
            // with whatever is known.
            Properties properties = new Properties();
            if (mDiscussion != null) {
                properties.put("discussionId", mDiscussion.id);
            }
            if (mDiscussion != null) {
                properties.put("boardId", mDiscussion.board);
            }
            if (mComment != null) {
                properties.put("commentId", mComment.id);
            }
            String referrer = DiscussionEvents.DiscussionPageChangedEvent.getReferrer();
            properties.put("referrer", referrer);
            TrackingProvider.track("Viewed Comment Reply", properties);
        }
    }

    /**
     * Does nothing without a discussion. Request code 1234 is the one onActivityResult matches to
     * add the new reply.
     */
    private void writeReply(String referrer) {
        if (mDiscussion != null) {
            Intent intent = new Intent(this, DiscussionPostActivity.class);
            intent.putExtra("EXTRA_REFERRER", referrer);
            intent.putExtra("discussionId", mDiscussion.id);
            intent.putExtra("commentId", mComment.id);
            startActivityForResult(intent, 1234);
        }
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the main
     * thread and can touch dialogs and toasts. A false result shows no toast and only dismisses
     * the dialog.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg != null) {
                switch (msg.what) {
                    case MESSAGE_REPORT_DISCUSSION_COMPLETE:
                        if (msg.obj != null) {
                            boolean success = (boolean) msg.obj;
                            if (success) {
                                Toast.makeText(DiscussionCommentReplyActivity.this, R.string.discussion_reporting_success, Toast.LENGTH_LONG).show();
                            }
                            mProgressDialog.dismiss();
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed post screens fall through without changing the list or tracking
        // anything.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 1234:
                    // The returned bundle must hold a Serializable Reply under "result"; its
                    // author fields, datetime and body are copied into a new Comment.
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {

                        Reply reply = (Reply) bundle.getSerializable("result");
                        Comment comment = new Comment(
                                reply.author.name,
                                reply.author.handleName,
                                reply.author.image,
                                reply.author.handleImage,
                                reply.author.rank,
                                reply.datetime,
                                reply.body);

                        // The reply is appended to the comment's own reply list, which the adapter
                        // was given, and the whole list is refreshed.
                        mComment.comments.add(comment);
                        mAdapter.notifyDataSetChanged();

                        // The 500 ms delay lets the refreshed list lay out before scrolling. With
                        // three replies after the add, it scrolls to position 3.
                        mRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mRecyclerView.smoothScrollToPosition(mComment.comments.size());
                            }
                        }, 500);
                    }

                    // Tracking and the EventBus post run whenever the result is OK, even if the
                    // bundle was null and nothing was added.
                    Properties properties = new Properties();
                    properties.put("contentId", mDiscussion.id);
                    TrackingProvider.track("Created Comment Reply", properties);

                    // Lets other screens that subscribe to DiscussionReplyEvent know that a reply
                    // was created.
                    EventBus.getDefault().post(new DiscussionEvents.DiscussionReplyEvent());
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pairs the closing animation with the one set in onCreate, so the screen slides out to the
     * right.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_right);
    }

    /**
     * Sets a fixed bottom offset for every item, with no other sides and no special case for the
     * last item.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int mVerticalSpaceHeight;

        public VerticalSpaceItemDecoration(int mVerticalSpaceHeight) {
            this.mVerticalSpaceHeight = mVerticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = mVerticalSpaceHeight;
        }
    }

    /**
     * The count text is shown only for a positive count, formatted through
     * DiscussionUtils.formatNumbers and the likes-count string. The icon and text colour follow
     * isLike in both branches, so a liked comment with zero likes still shows the filled icon.
     */
    private void updateLikeCount() {
        if (mComment.likesCount > 0) {
            mCommentLikeCount.setVisibility(View.VISIBLE);
            String likesFormatted = DiscussionUtils.formatNumbers(mComment.likesCount);

            String likesNumber = String.format(getString(R.string.discussion_likes_count), likesFormatted);
            mCommentLikeCount.setText(likesNumber);

            if (mComment.isLike) {
                mCommentLikeIcon.setImageResource(R.mipmap.action__favorite);
                mCommentLikeCount.setTextColor(getResources().getColor(R.color.spot_accent_button));
            } else {
                mCommentLikeIcon.setImageResource(R.mipmap.action__add_to_favorite);
                mCommentLikeCount.setTextColor(getResources().getColor(R.color.discussion_button));
            }
        } else {
            mCommentLikeCount.setVisibility(View.GONE);

            if (mComment.isLike) {
                mCommentLikeIcon.setImageResource(R.mipmap.action__favorite);
                mCommentLikeCount.setTextColor(getResources().getColor(R.color.spot_accent_button));

            } else {
                mCommentLikeIcon.setImageResource(R.mipmap.action__add_to_favorite);
                mCommentLikeCount.setTextColor(getResources().getColor(R.color.discussion_button));

            }
        }
    }


    /**
     * Shared by the header like button and the reply likes. It only reports problems and never
     * changes local counts.
     */
    private retrofit2.Callback<ResponseObject<Void>> likeCommentCallback = new retrofit2.Callback<ResponseObject<Void>>() {
        @Override
        public void onResponse(Call<ResponseObject<Void>> call, Response<ResponseObject<Void>> response) {
            try {

                // A 403 in the body's meta status means the user is banned; the toast uses the
                // application context, so it still shows if this screen has closed.
                if (response.body() != null && response.body().meta.status == 403) {
                    //user banned
                    Toast.makeText(EumakhApplication.getContext(), R.string.discussion_banned_error, Toast.LENGTH_LONG).show();
                }

                boolean isSuccess = true;

                // A request counts as failed on a non-2xx HTTP response, or when the body's meta
                // status is anything other than 200.
                if (!response.isSuccessful()) {
                    //server error
                    isSuccess = false;
                } else if (!(response.body().meta.status == 200)) {
                    //check json meta status
                    isSuccess = false;
                }

                if(!isSuccess) {
                    Log.e(TAG, "fail to like comment");
                }

            } catch (Exception e) {
                // A successful response with a null body throws when meta is read; this catch logs
                // it.
                Log.d(TAG, e.getMessage());
            }
        }

        @Override
        public void onFailure(Call<ResponseObject<Void>> call, Throwable t) {
            // Network-level failures are only printed; no message is shown to the user.
            t.printStackTrace();
        }
    };
}
