/*
 * Shows one discussion and its comments in a swipe-to-refresh list, and sends each user action on
 * it to the discussion API, analytics tracking and EventBus. The discussion ID comes from a
 * deep-link URI path or from intent extras. refreshDiscussion fetches the discussion on a pool
 * thread using the current comment sort and passes the result to mHandler, which on the main
 * thread stores it in mDiscussion, rebinds the adapter and updates the bottom like bar. Adapter
 * callbacks, the bottom bar buttons and the admin dialogs all read or change the shared
 * mDiscussion, sortComment and discussionId fields. Reports also come back through mHandler, while
 * likes and follows use Retrofit callbacks. EventBus registration in onCreate and removal in
 * onDestroy bracket the subscribers that refetch or follow topics.
 */
package com.melmevel.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevel.EumakhApplication;
import com.melmevel.adapters.DiscussionCommentsAdapter;
import com.melmevel.api.DiscussionProvider;
import com.melmevel.api.ResponseObject;
import com.melmevel.api.TrackingProvider;
import com.melmevel.events.DiscussionEvents;
import com.melmevel.events.UpdateDiscussionEvent;
import com.melmevel.model.Board;
import com.melmevel.model.Comment;
import com.melmevel.model.Discussion;
import com.melmevel.model.DiscussionMoreButtonTypes;
import com.melmevel.model.DiscussionMoreButtons;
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
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class DiscussionDetailActivity extends BaseActivity {

    private static final String TAG = "DiscussionDetail";
    /**
     * mHandler message code for a finished fetch; msg.obj holds the fetched Discussion, or null
     * when the fetch threw.
     */
    private static final int MESSAGE_LOAD_DISCUSSION_COMPLETE = 10;
    /**
     * mHandler message code for a finished report; msg.obj holds a Boolean result, and both
     * comment and discussion reports use it.
     */
    private static final int MESSAGE_REPORT_DISCUSSION_COMPLETE = 11;
    private RecyclerView mDiscussionView;
    private ImageView mShareButton;
    private LinearLayout mDiscussionLikeButton;
    private TextView mDiscussionLikeCount;
    private ImageView mDiscussionLikeIcon;
    private DiscussionCommentsAdapter mAdapter;
    /**
     * Last discussion delivered to the handler. It is null until the first fetch succeeds, and the
     * like button and a posted comment change it in place.
     */
    private Discussion mDiscussion;
    private FloatingActionButton mFab;
    private Dialog mShareDialog;
    /**
     * ID used for every fetch and for writing comments. onCreate takes it from the intent, and the
     * handler overwrites it with the loaded discussion's id.
     */
    private String discussionId;
    /**
     * Comment to scroll to and open in the reply screen once the discussion loads; set from the
     * deep-link path or the comment-ID extra.
     */
    private String scrollToCommentId;
    private TextView mCommentButton;
    /**
     * Comment ordering passed to the fetch and the adapter; the code only ever assigns "popular"
     * or "latest".
     */
    private String sortComment;
    private String referrer;
    /**
     * Reply bar, hidden by the handler when the discussion's board is one of the user's banned
     * boards.
     */
    private LinearLayout replyCommentLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Shared by both report flows. Each report creates a new dialog here, and the handler
     * dismisses whichever one is current.
     */
    private ProgressDialog mProgressDialog;
    private DiscussionAdminActionsUtils mDiscussionAdminActionsUtils;
    /**
     * Intent extra keys read in onCreate. The discussion and referrer keys are read only when
     * there is no data URI; the comment key is read in both cases.
     */
    public static final String ARGS_DISCUSSION_ID = "ARGS_DISCUSSION_ID";
    public static final String ARGS_COMMENT_ID = "ARGS_COMMENT_ID";
    public static final String ARGS_REFERRER = "ARGS_REFERRER";

    /**
     * Shared by the adapter's like handler and the bottom like button. A 403 in the body's meta
     * shows the banned toast. Success needs both an HTTP success and meta status 200, so an error
     * response, whose body is null, is logged as a failure.
     */
    private retrofit2.Callback<ResponseObject<Void>> likeDiscussionCallback = new retrofit2.Callback<ResponseObject<Void>>() {
        @Override
        public void onResponse(Call<ResponseObject<Void>> call, Response<ResponseObject<Void>> response) {
            try {
                if (response.body() != null && response.body().meta.status == 403) {
                    Toast.makeText(EumakhApplication.getContext(), R.string.discussion_banned_error, Toast.LENGTH_LONG).show();
                }
                // Short-circuit: an unsuccessful HTTP response never reaches body(). A successful
                // one whose body or meta is null throws, and the catch below handles it.
                boolean isLikeSuccessful = response.isSuccessful() && (response.body().meta.status == 200);
                if (!isLikeSuccessful) {
                    Log.e("DiscussionDetail", "fail to like discussion");
                }
            } catch (Exception e) {
                if (e != null) {
                    Log.d("DiscussionDetail", e.getMessage());
                }
            }

        }

        @Override
        public void onFailure(Call<ResponseObject<Void>> call, Throwable t) {
            // Network or conversion failures only print the stack trace; nothing in the UI reacts.
            t.printStackTrace();
        }
    };

    /**
     * Created along with the activity on the main thread, so handleMessage runs there and can
     * touch views. The pool-thread work in refreshDiscussion and the report runnables reaches the
     * UI only through this handler.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_LOAD_DISCUSSION_COMPLETE:
                    // Stops the spinner on every completion, including the null result sent when
                    // the fetch threw.
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    if (msg.obj != null) {
                        Discussion discussion = (Discussion) msg.obj;
                        mDiscussion = discussion;
                        // AMA boards switch to latest sorting. This affects the adapter bind just
                        // below and every later fetch, since sortComment keeps the value.
                        if("ama".equals(mDiscussion.board)) {
                            sortComment = "latest";
                        }
                        // The reply bar shows unless the board id matches a banned board; a null
                        // or empty banned list shows it. Example: banned boards [news, ama] and a
                        // discussion on board ama hide it.
                        List<Board> boards = UserAccount.getInstance().getBannedBoards();
                        if(boards != null && boards.size() > 0) {
                            boolean isBannedBoard = false;
                            for(Board board : boards) {
                                if(board.boardId != null && board.boardId.equals(mDiscussion.board)) {
                                    isBannedBoard = true;
                                    break;
                                }
                            }
                            if(isBannedBoard) {
                                replyCommentLayout.setVisibility(View.GONE);
                            }else {
                                replyCommentLayout.setVisibility(View.VISIBLE);
                            }
                        }else {
                            replyCommentLayout.setVisibility(View.VISIBLE);
                        }
                        try {
                            // Keeps discussionId equal to the loaded discussion's id, so later
                            // fetches, new comments and MoveBoard use the server's value.
                            discussionId = discussion.id;
                            mAdapter.setDiscussion(discussion, sortComment);
                            updateLikeCount();
                            if (scrollToCommentId != null) {
                                // The adapter maps the comment ID to its row so the list can jump
                                // to it before the reply screen opens on top.
                                int position = mAdapter.getCommentPosition(scrollToCommentId);
                                mDiscussionView.scrollToPosition(position);
                                // open reply directly
                                Comment comment = mAdapter.getComment(scrollToCommentId);
                                // Uses the same extra keys as openCommentItem, so the reply screen
                                // gets the comment and the whole discussion.
                                Intent intent = new Intent(DiscussionDetailActivity.this, DiscussionCommentReplyActivity.class);
                                intent.putExtra("discussionComment", comment);
                                intent.putExtra("discussionItem", mDiscussion);
                                startActivity(intent);
                                // clear the pending scroll target
                                scrollToCommentId = null;
                            }
                        }catch(Exception e) {
                            // If binding or opening the reply screen throws before the target is
                            // cleared, scrollToCommentId stays set, and the next load tries again.
                            e.printStackTrace();
                        }
                    }
                    break;
                case MESSAGE_REPORT_DISCUSSION_COMPLETE:
                    if(msg.obj != null) {
                        // Unboxes the Boolean passed to obtainMessage; false only suppresses the
                        // success toast.
                        boolean success = (boolean)msg.obj;
                        if (success) {
                            Toast.makeText(DiscussionDetailActivity.this, R.string.discussion_reporting_success, Toast.LENGTH_LONG).show();
                        }
                        // Dismissed for both outcomes, so the progress dialog closes whether the
                        // report succeeded or not.
                        mProgressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussion_detail_activity);

        // Entry animation; onBackPressed plays the reverse pair when leaving.
        overridePendingTransition(R.anim.slide_in_right, R.anim.zoom_out);
        // Paired with unregister in onDestroy; the three onEvent subscribers below depend on it.
        EventBus.getDefault().register(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.discussion_comment_title);
        }

        Intent intent = getIntent();
        if(intent != null) {
            // A data URI means a deep link. Path segment 1 is the discussion ID, and segment 2 is
            // either create-comment or a comment ID. Example: segments [d, 42, create-comment]
            // give discussionId 42 and open the comment editor; [d, 42, 7] set scrollToCommentId
            // to 7.
            Uri uri = intent.getData();
            if (uri != null) {
                List<String> pathSegments = uri.getPathSegments();
                if (pathSegments.size() > 1) {
                    discussionId = pathSegments.get(1);
                }
                if (pathSegments.size() > 2 && "create-comment".equals(pathSegments.get(2))) {
                    // Runs before any view is set up; writeComment needs only discussionId and
                    // starts the editor for a result.
                    writeComment("deep-link");
                } else if (pathSegments.size() > 2) {
                    scrollToCommentId = pathSegments.get(2);
                }
            } else {
                referrer = intent.getStringExtra(ARGS_REFERRER);
                discussionId = intent.getStringExtra(ARGS_DISCUSSION_ID);
            }

            // Checked for both launch kinds, so this extra overrides a comment ID taken from the
            // URI.
            if (intent.hasExtra(ARGS_COMMENT_ID)) {
                scrollToCommentId = intent.getStringExtra(ARGS_COMMENT_ID);
            }
        }

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.spot_accent_button);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh refetches from the server with the current sort.
                refreshDiscussion();
            }
        });

        mDiscussionView = findViewById(R.id.rvDiscussion);


        // The adapter callbacks below read the activity's fields; the like, follow and share
        // callbacks read mDiscussion's id and board, which the handler sets on load.
        mAdapter = new DiscussionCommentsAdapter(this,sortComment, new DiscussionCommentsAdapter.DiscussionCommentAdapterListener() {
            @Override
            public void onSortCommentClicked(String sort) {
                // A sort change refetches from the server rather than reordering locally.
                sortComment = sort;
                refreshDiscussion();
            }

            @Override
            public void onReplyCommentClicked(Comment item) {
                openCommentItem(item);
            }

            @Override
            public void onCommentMoreButtonClicked(final Discussion discussion, final Comment comment) {
                // Options depend on the discussion, the comment and the user. buttonTexts and
                // types are read by the same index, so they must stay in the same order.
                final DiscussionMoreButtons moreButtons = DiscussionAdminActionsUtils.getMoreButtons(DiscussionDetailActivity.this, discussion, comment);
                AlertDialog.Builder builder = new AlertDialog.Builder(DiscussionDetailActivity.this);
                builder.setItems(moreButtons.buttonTexts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Maps the tapped row to its action; action types without a case here do
                        // nothing.
                        DiscussionMoreButtonTypes action = moreButtons.types.get(which);
                        switch (action) {
                            case Report:
                                // Shows a confirmation first; only the positive button sends the
                                // report.
                                new AlertDialog.Builder(DiscussionDetailActivity.this).setTitle(R.string.discussion_report_comment_title)
                                        .setMessage(R.string.discussion_report_comment_desc)
                                        .setPositiveButton(R.string.discussion_report, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                                // Shown on the UI thread before the request starts;
                                                // mHandler's report case dismisses it when the pool
                                                // task finishes.
                                                mProgressDialog = new ProgressDialog(DiscussionDetailActivity.this);
                                                mProgressDialog.setIndeterminate(true);
                                                mProgressDialog.setMessage(getString(R.string.discussion_reporting));
                                                mProgressDialog.show();

                                                Runnable runnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try{
                                                            DiscussionProvider discussionProvider = new DiscussionProvider();
                                                            // Blocking call, made on the pool thread so the UI
                                                            // thread is not held.
                                                            boolean success = discussionProvider.reportComment(discussion.id, comment.id);
                                                            Message msg = mHandler.obtainMessage(MESSAGE_REPORT_DISCUSSION_COMPLETE , success);
                                                            mHandler.sendMessage(msg);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            // Sending false on an exception still reaches the
                                                            // handler, so the progress dialog is dismissed even
                                                            // when the request throws.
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
                                mDiscussionAdminActionsUtils.showDeleteComment(discussion.id, comment.id);
                                break;
                            case BanUser:
                                // Bans the comment's author from this discussion's board.
                                mDiscussionAdminActionsUtils.showBanUser(comment.author.id, discussion.board);
                                break;
                            case Edit:
                                mDiscussionAdminActionsUtils.showEditComment(DiscussionDetailActivity.this, discussion, comment);
                                break;
                        }
                    }
                });
                builder.show();
            }

            @Override
            public void onDiscussionMoreButtonClicked(final Discussion discussion) {
                // Same flow as the comment menu, with discussion-level options, including moving
                // the discussion to another board.
                final DiscussionMoreButtons moreButtons = DiscussionAdminActionsUtils.getMoreButtons(DiscussionDetailActivity.this , discussion);
                AlertDialog.Builder builder = new AlertDialog.Builder(DiscussionDetailActivity.this);
                builder.setItems(moreButtons.buttonTexts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DiscussionMoreButtonTypes action = moreButtons.types.get(which);
                        switch (action) {
                            case Report:
                                new AlertDialog.Builder(DiscussionDetailActivity.this).setTitle(R.string.discussion_report_discussion_title)
                                        .setMessage(R.string.discussion_report_discussion_desc)
                                        .setPositiveButton(R.string.discussion_report, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                                mProgressDialog = new ProgressDialog(DiscussionDetailActivity.this);
                                                mProgressDialog.setIndeterminate(true);
                                                mProgressDialog.setMessage(getString(R.string.discussion_reporting));
                                                mProgressDialog.show();

                                                Runnable runnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try{
                                                            DiscussionProvider discussionProvider = new DiscussionProvider();
                                                            // Blocking call on the pool thread; the result comes
                                                            // back through the shared report message.
                                                            boolean success = discussionProvider.reportDiscussion(discussion.id);
                                                            Message msg = mHandler.obtainMessage(MESSAGE_REPORT_DISCUSSION_COMPLETE, success);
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
                                mDiscussionAdminActionsUtils.showDeleteDiscussion(discussion.id);
                                break;
                            case BanUser:
                                // Bans the discussion's author from its board.
                                mDiscussionAdminActionsUtils.showBanUser(discussion.author.id, discussion.board);
                                break;
                            case Edit:
                                mDiscussionAdminActionsUtils.showEditDiscussion(DiscussionDetailActivity.this, discussion);
                                break;
                            case MoveBoard:
                                // Uses the activity's discussionId field rather than
                                // discussion.id; the handler keeps the two equal after each load.
                                mDiscussionAdminActionsUtils.showMoveBoard(discussionId);
                                break;
                        }
                    }
                });
                builder.show();
            }

            @Override
            public void onDiscussionLikedClicked(String discussionId, int likesCount, boolean like) {
                Properties properties = new Properties();
                String uiEvent = DiscussionEvents.DiscussionPageChangedEvent.getReferrer();
                properties.put("referrer", uiEvent);
                properties.put("type", "detail");
                properties.put("boardId", mDiscussion.board);
                properties.put("discussionId", discussionId);
                // The sort property is added only for popular or latest; any other value,
                // including null, leaves it out.
                if ((sortComment != null) && "popular".equals(sortComment)) {
                    properties.put("sort", "popular");
                } else if ((sortComment != null) && "latest".equals(sortComment)) {
                    properties.put("sort", "latest");
                }

                // The like request uses the shared callback, which can show the banned toast; the
                // unlike request has no callback, so its outcome is not checked here.
                DiscussionProvider discussionAPIV1 = new DiscussionProvider(DiscussionDetailActivity.this);

                UserAccount ac = UserAccount.getInstance(DiscussionDetailActivity.this);
                String email = ac.getUserEmail();
                if(like) {
                    discussionAPIV1.likeDiscussion(discussionId, email, likeDiscussionCallback);
                    TrackingProvider.track("Liked Discussion Topic",properties);
                }else {
                    discussionAPIV1.unlikeDiscussion(discussionId, email);
                    TrackingProvider.track("Unliked Discussion Topic",properties);
                }

                // Only isLike is stored on mDiscussion; the likesCount from the adapter goes out
                // only in the posted event.
                mDiscussion.isLike = like;

                updateLikeCount();
                // Posted so any subscriber can sync this discussion's like state and count.
                EventBus.getDefault().post(new DiscussionEvents.DiscussionLikeEvent(discussionId, likesCount, like));
            }

            @Override
            public void onCommentLikedClicked(String discussionId, String commentId, boolean like) {
                Properties properties = new Properties();
                String uiEvent = DiscussionEvents.DiscussionPageChangedEvent.getReferrer();
                properties.put("referrer", uiEvent);
                properties.put("type", "detail");
                properties.put("boardId", mDiscussion.board);
                properties.put("discussionId", discussionId);
                properties.put("commentId", commentId);

                UserAccount ac = UserAccount.getInstance(DiscussionDetailActivity.this);
                String email = ac.getUserEmail();

                DiscussionProvider discussionAPIV1 = new DiscussionProvider(DiscussionDetailActivity.this);
                if(like) {
                    // Same checks as likeDiscussionCallback, with a message naming the comment
                    // like.
                    discussionAPIV1.likeComment(discussionId, commentId, email, new retrofit2.Callback<ResponseObject<Void>>() {
                        @Override
                        public void onResponse(Call<ResponseObject<Void>> call, Response<ResponseObject<Void>> response) {
                            try {
                                if (response.body() != null && response.body().meta.status == 403) {
                                    Toast.makeText(EumakhApplication.getContext(), R.string.discussion_banned_error, Toast.LENGTH_LONG).show();
                                }
                                boolean isLikeSuccessful = response.isSuccessful() && (response.body().meta.status == 200);
                                if (!isLikeSuccessful) {
                                    Log.e("DiscussionDetail", "fail to like comment");
                                }
                            } catch (Exception e) {
                                Log.d("DiscussionDetail", e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseObject<Void>> call, Throwable t) {
                            t.printStackTrace();
                        }
                    });
                    TrackingProvider.track("Liked Discussion Comment",properties);
                }else {
                    // Sent without a callback, so only the tracking call follows.
                    discussionAPIV1.unlikeComment(discussionId, commentId, email);
                    TrackingProvider.track("Unliked Discussion Comment",properties);
                }

            }

            @Override
            public void onFollowClicked(String discussionId, boolean follow) {
                Properties properties = new Properties();
                String uiEvent = DiscussionEvents.DiscussionPageChangedEvent.getReferrer();
                properties.put("referrer", uiEvent);
                properties.put("boardId", mDiscussion.board);
                properties.put("discussionId", discussionId);

                DiscussionProvider discussionProvider = new DiscussionProvider(DiscussionDetailActivity.this);

                UserAccount ac = UserAccount.getInstance(DiscussionDetailActivity.this);
                String email = ac.getUserEmail();
                if(follow) {
                    discussionProvider.followDiscussion(discussionId, email, new retrofit2.Callback<ResponseObject<Void>>() {
                        @Override
                        public void onResponse(Call<ResponseObject<Void>> call, Response<ResponseObject<Void>> response) {
                            try {
                                // Unlike the other callbacks, this check also guards a null meta
                                // before it reads the status.
                                if (response.body() != null && response.body().meta != null && response.body().meta.status == 403) {
                                    Toast.makeText(EumakhApplication.getContext(), R.string.discussion_banned_error, Toast.LENGTH_LONG).show();
                                }
                                boolean isLikeSuccessful = response.isSuccessful() && (response.body().meta.status == 200);
                                if (!isLikeSuccessful) {
                                    Log.e("DiscussionDetail", "fail to follow");
                                }
                            } catch (Exception e) {
                                Log.d("DiscussionDetail", e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseObject<Void>> call, Throwable t) {
                            t.printStackTrace();
                        }
                    });
                    TrackingProvider.track("Follow Discussion Topic",properties);
                }else {
                    // Reports a ban or a failed unfollow the same way the follow callback does.
                    discussionProvider.unfollowDiscussion(discussionId, email, new retrofit2.Callback<ResponseObject<Void>>() {
                        @Override
                        public void onResponse(Call<ResponseObject<Void>> call, Response<ResponseObject<Void>> response) {
                            try {
                                if (response.body() != null && response.body().meta.status == 403) {
                                    Toast.makeText(EumakhApplication.getContext(), R.string.discussion_banned_error, Toast.LENGTH_LONG).show();
                                }
                                boolean isLikeSuccessful = response.isSuccessful() && (response.body().meta.status == 200);
                                if (!isLikeSuccessful) {
                                    Log.e("DiscussionDetail", "fail to unfollow");
                                }
                            } catch (Exception e) {
                                Log.d("DiscussionDetail", e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseObject<Void>> call, Throwable t) {
                            t.printStackTrace();
                        }
                    });
                    TrackingProvider.track("Unfollow Discussion Topic",properties);
                }
            }

            @Override
            public void onShareClicked(Discussion mDiscussion) {
                Properties properties = new Properties();
                String uiEvent = DiscussionEvents.DiscussionPageChangedEvent.getReferrer();
                properties.put("referrer", uiEvent);
                properties.put("type", "detail");
                properties.put("discussionId", DiscussionDetailActivity.this.mDiscussion.id);
                properties.put("boardId", DiscussionDetailActivity.this.mDiscussion.board);

                ShareUtils.share(mDiscussion, DiscussionDetailActivity.this, properties);
            }

            @Override
            public void onShareCommentClicked(ShareComment shareComment) {
                Properties properties = new Properties();
                String uiEvent = DiscussionEvents.DiscussionPageChangedEvent.getReferrer();
                properties.put("referrer", uiEvent);
                properties.put("type", "detail");
                properties.put("discussionId", DiscussionDetailActivity.this.mDiscussion.id);
                properties.put("boardId", DiscussionDetailActivity.this.mDiscussion.board);
                ShareUtils.share(shareComment, DiscussionDetailActivity.this, properties);
            }
        });

        // Adds a 25-pixel gap below every row.
        mDiscussionView.addItemDecoration(new VerticalSpaceItemDecoration(25));
        mDiscussionView.setLayoutManager(new LinearLayoutManager(this));
        mDiscussionView.setAdapter(mAdapter);
        mDiscussionView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Slides the FAB past the right edge and fades it once item 0 has scrolled off the
                // top, and brings it back while item 0 is visible. Example: FAB width 140 and
                // right margin 40 give translationX 180, enough to clear the margin. An empty list
                // returns NO_POSITION (-1), which shows the FAB.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                if (firstVisiblePosition > 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFab.getLayoutParams();
                    int rightMargin = layoutParams.rightMargin;
                    mFab.animate().translationX(mFab.getWidth() + rightMargin).alpha(0.0f).start();
                } else {
                    mFab.animate().translationX(0.0f).alpha(1.0f).start();
                }
            }
        });



        mCommentButton = (TextView) findViewById(R.id.btnReply);
        mCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comment editor, tagged with the "comment bar" referrer.
                writeComment("comment bar");
            }
        });

        mDiscussionLikeIcon = (ImageView) findViewById(R.id.like_icon);
        mDiscussionLikeButton = (LinearLayout) findViewById(R.id.btnLike);
        mDiscussionLikeCount = (TextView) findViewById(R.id.like_count);
        mDiscussionLikeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored until the first load completes.
                if (mDiscussion != null) {
                    // Posted first. This activity's own FollowTopicEvent subscriber receives it on
                    // this thread and, for a logged-in user, tells the adapter to follow the
                    // topic.
                    EventBus.getDefault().post(new DiscussionEvents.FollowTopicEvent(mDiscussion.id));

                    Properties properties = new Properties();
                    properties.put("referrer", "comment bar");
                    properties.put("boardId", mDiscussion.board);
                    properties.put("discussionId", discussionId);
                    if((sortComment != null) && "popular".equals(sortComment)) {
                        properties.put("sort", "popular");
                    }else if((sortComment != null) && "latest".equals(sortComment)) {
                        properties.put("sort", "latest");
                    }

                    // The count changes locally right away, whatever the server answers. Example:
                    // likesCount 4 and isLike false send a like request and give count 5 with a
                    // filled icon.
                    boolean isLike = !(mDiscussion.isLike);
                    DiscussionProvider discussionProvider = new DiscussionProvider(DiscussionDetailActivity.this);
                    UserAccount ac = UserAccount.getInstance(DiscussionDetailActivity.this);
                    String email = ac.getUserEmail();
                    if(isLike) {
                        discussionProvider.likeDiscussion(discussionId, email, likeDiscussionCallback);
                        mDiscussion.likesCount ++;
                        TrackingProvider.track("Liked Discussion Topic",properties);
                    }else {
                        discussionProvider.unlikeDiscussion(discussionId, email);
                        mDiscussion.likesCount --;
                        TrackingProvider.track("Unliked Discussion Topic",properties);
                    }

                    mDiscussion.isLike = isLike;

                    updateLikeCount();
                    // Item 0 is rebound so the adapter's like display redraws together with the
                    // bar.
                    mAdapter.notifyItemChanged(0);
                }
            }
        });

        mShareButton = (ImageView) findViewById(R.id.btnShare);
        mShareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Properties properties = new Properties();
                // Sharing needs a loaded discussion with an id; otherwise the tap does nothing.
                if (mDiscussion != null && mDiscussion.id != null) {
                    properties.put("discussionId", mDiscussion.id);
                    properties.put("boardId", mDiscussion.board);
                    properties.put("referrer", "comment bar");
                    properties.put("type", "detail");

                    ShareUtils.share(mDiscussion, DiscussionDetailActivity.this, properties);
                }
            }
        });

        mFab = (FloatingActionButton)findViewById(R.id.fab);
        // Starts hidden; the attach listener below shows it once a row other than the last
        // attaches.
        mFab.setVisibility(View.GONE);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) mDiscussionView.getLayoutManager();
                // Jumps so that item 1 sits flush at the top, just past item 0.
                layoutManager.scrollToPositionWithOffset(1, 0);
            }
        });

        mDiscussionView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) mDiscussionView.getLayoutManager();
                // Visibility follows the most recently attached child: the last adapter item hides
                // the FAB, and any other shows it. The scroll listener handles the slide and fade
                // separately.
                int position = layoutManager.getPosition(view);

                if (position == (mAdapter.getItemCount() - 1)) {
                    mFab.setVisibility(View.GONE);
                }else {
                    mFab.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });

        // Set before the first refreshDiscussion below, so the initial fetch asks for popular
        // ordering.
        sortComment = "popular";
        replyCommentLayout = (LinearLayout) findViewById(R.id.reply_comment_layout);

        // Deleting the discussion closes this screen, deleting a comment removes only that row
        // without a refetch, and a board move refetches.
        mDiscussionAdminActionsUtils = new DiscussionAdminActionsUtils(this, new DiscussionAdminActionsUtils.DiscussionAdminActionListener() {
            @Override
            public void onDeletedDiscussion(String discussionId) {
                finish();
            }

            @Override
            public void onDeletedComment(String commentId) {
                mAdapter.removeComment(commentId);
            }

            @Override
            public void onMoveBoard(String discussionId) {
                refreshDiscussion();
            }
        });

        // Starts the asynchronous load; mHandler fills mDiscussion when the fetch returns.
        refreshDiscussion();

        // Screen-view tracking. The discussion fields and the AMA sort override are added only if
        // a discussion is already held.
        Properties properties = new Properties();
        String uiEvent = DiscussionEvents.DiscussionPageChangedEvent.getReferrer();
        properties.put("referrer", uiEvent);
        if(mDiscussion != null) {
            properties.put("discussionId", mDiscussion.id);
            properties.put("boardId", mDiscussion.board);
            if("ama".equals(mDiscussion.board)) {
                sortComment = "latest";
            }
        }
        if((sortComment != null) && "popular".equals(sortComment)) {
            properties.put("sort", "popular");
        }else if((sortComment != null) && "latest".equals(sortComment)) {
            properties.put("sort", "latest");
        }
        TrackingProvider.track("Viewed Discussion Comment",properties);
    }

    /**
     * Requires mDiscussion to be set. The count text shows only for positive counts, and the icon
     * and text colour follow isLike in both cases. Example: likesCount 0 with isLike true gives
     * the filled icon and no count.
     */
    private void updateLikeCount(){
        if (mDiscussion.likesCount > 0) {
            mDiscussionLikeCount.setVisibility(View.VISIBLE);
            String numberLikeCount = DiscussionUtils.formatNumbers(mDiscussion.likesCount);
            // DiscussionUtils formats the number, which is then placed into the
            // discussion_likes_count format string.
            String likeCount = String.format(getString(R.string.discussion_likes_count), numberLikeCount);
            mDiscussionLikeCount.setText(likeCount);
            if (mDiscussion.isLike) {
                mDiscussionLikeIcon.setImageResource(R.mipmap.action__favorite);
                mDiscussionLikeCount.setTextColor(getResources().getColor(R.color.spot_accent_button));
            } else {
                mDiscussionLikeIcon.setImageResource(R.mipmap.action__add_to_favorite);
                mDiscussionLikeCount.setTextColor(getResources().getColor(R.color.discussion_button));
            }
        } else {
            mDiscussionLikeCount.setVisibility(View.GONE);
            if (mDiscussion.isLike) {
                mDiscussionLikeIcon.setImageResource(R.mipmap.action__favorite);
                mDiscussionLikeCount.setTextColor(getResources().getColor(R.color.spot_accent_button));
            } else {
                mDiscussionLikeIcon.setImageResource(R.mipmap.action__add_to_favorite);
                mDiscussionLikeCount.setTextColor(getResources().getColor(R.color.discussion_button));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each call starts a new pool task, and the handler applies the results in the order it
     * receives them.
     */
    public void refreshDiscussion() {
        if (mSwipeRefreshLayout != null) {
            // Posted so the spinner is set through the view's message queue, after the current UI
            // work such as onCreate.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try{
                    // Runs on a pool thread and reads discussionId and sortComment when it starts,
                    // so a sort change made just before the call is used.
                    UserAccount ac = UserAccount.getInstance(DiscussionDetailActivity.this);
                    String email = ac.getUserEmail();

                    DiscussionProvider discussionProvider = new DiscussionProvider(DiscussionDetailActivity.this);
                    Discussion discussion = discussionProvider.getDiscussionById(discussionId , sortComment , email);

                    Message msg = mHandler.obtainMessage(MESSAGE_LOAD_DISCUSSION_COMPLETE , discussion);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A null result still reaches the handler, so the spinner stops after a failed
                    // fetch.
                    Message msg = mHandler.obtainMessage(MESSAGE_LOAD_DISCUSSION_COMPLETE , null);
                    mHandler.sendMessage(msg);
                }
            }
        };
        ThreadPoolManager.startApiRequestTask(runnable);
    }


    /**
     * Does nothing without a discussionId. Request code 1234 ties the editor's result to
     * onActivityResult.
     */
    private void writeComment(String uiEvent){
        if(discussionId != null){
            Intent intent = new Intent(DiscussionDetailActivity.this, DiscussionPostActivity.class);
            intent.putExtra("EXTRA_REFERRER", uiEvent);
            intent.putExtra("discussionId",discussionId);
            startActivityForResult(intent, 1234);
        }
    }

    /**
     * Builds a custom share dialog. Close and skip both dismiss it, each direct-share button
     * appears only when its target app package is installed, and the last button opens the general
     * share flow.
     */
    private void showSharePage() {
        View v = View.inflate(this,R.layout.discussion_share_layout, null);

        ImageView btn_close = (ImageView) v.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mShareDialog.dismiss();
            }
        });

        TextView txt_back = (TextView)v.findViewById(R.id.tvSkip);
        SpannableString content = new SpannableString(getResources().getString(R.string.discussion_post_back));
        // Underlines the whole text, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        txt_back.setText(content);
        txt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareDialog.dismiss();
            }
        });

        RelativeLayout btn_facebook = (RelativeLayout) v.findViewById(R.id.btn_facebook);
        // The button gets a listener and is shown only when the package is installed; otherwise it
        // is removed from the layout.
        if(ShareUtils.appExists("com.facebook.katana")) {
            btn_facebook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Properties properties = new Properties();
                    // contentId and a referrer naming the share target go to the share tracking.
                    properties.put("contentId", mDiscussion.id);
                    properties.put("referrer", "discussion share facebook");

                    ShareUtils.shareItemToApp(mDiscussion, "com.facebook.katana",
                            DiscussionDetailActivity.this, properties);
                }
            });
            btn_facebook.setVisibility(View.VISIBLE);
        }else {
            btn_facebook.setVisibility(View.GONE);
        }

        RelativeLayout btn_messenger = (RelativeLayout) v.findViewById(R.id.btn_messenger);
        if(ShareUtils.appExists("com.facebook.orca")) {
            btn_messenger.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Properties properties = new Properties();
                    properties.put("contentId", mDiscussion.id);
                    properties.put("referrer", "discussion share messenger");

                    ShareUtils.shareItemToApp(mDiscussion, "com.facebook.orca",
                            DiscussionDetailActivity.this, properties);
                }
            });
            btn_messenger.setVisibility(View.VISIBLE);
        }else {
            btn_messenger.setVisibility(View.GONE);
        }

        RelativeLayout btn_whatsapp = (RelativeLayout) v.findViewById(R.id.btn_whatsapp);
        if(ShareUtils.appExists("com.whatsapp")) {
            btn_whatsapp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Properties properties = new Properties();
                    properties.put("contentId", mDiscussion.id);
                    properties.put("referrer", "discussion share whatsapp");

                    ShareUtils.shareItemToApp(mDiscussion, "com.whatsapp",
                            DiscussionDetailActivity.this, properties);
                }
            });
            btn_whatsapp.setVisibility(View.VISIBLE);
        }else {
            btn_whatsapp.setVisibility(View.GONE);
        }

        RelativeLayout btn_OtherApps = (RelativeLayout) v.findViewById(R.id.btn_OtherApps);
        btn_OtherApps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Properties properties = new Properties();
                properties.put("contentId", mDiscussion.id);
                properties.put("referrer", "discussion share button");

                ShareUtils.share(mDiscussion, DiscussionDetailActivity.this, properties);
            }
        });

        // mShareDialog is assigned here, before any click can reach the dismiss listeners set
        // above.
        mShareDialog = new Dialog(this, R.style.TutorialTheme);
        mShareDialog.setContentView(v);
        // Outside touches do not close it. The dim is cleared and the window background is made
        // fully transparent, so only the inflated layout is drawn.
        mShareDialog.setCanceledOnTouchOutside(false);
        mShareDialog.getWindow().getAttributes().windowAnimations = R.style.TutorialTheme_Animation_Slide;
        mShareDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mShareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        mShareDialog.show();
    }

    @Subscribe
    public void onEvent(DiscussionEvents.DiscussionReplyEvent event) {
        if (event != null) {
            sortComment = "latest";
            refreshDiscussion();
        }
    }

    @Subscribe
    public void onEvent(UpdateDiscussionEvent event) {
        // Any discussion update event triggers a full refetch.
        refreshDiscussion();
    }

    /**
     * Adds a fixed gap in pixels below every item, the last one included.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int mVerticalSpaceHeight;

        public VerticalSpaceItemDecoration(int mVerticalSpaceHeight) {
            this.mVerticalSpaceHeight = mVerticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Only the bottom offset is set; RecyclerView resets outRect before each call, so the
            // other sides stay 0.
            outRect.bottom = mVerticalSpaceHeight;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the comment editor's request code 1234 with RESULT_OK; other results are
        // ignored.
        switch (requestCode) {
            case 1234:
                if (resultCode == RESULT_OK) {
                    Bundle resultBundle = data.getExtras();
                    if(resultBundle != null) {
                        // The editor returns the new comment under "result". Adding at index
                        // size() appends it to the end of the list.
                        Comment result = (Comment) resultBundle.getSerializable("result");
                        if(mDiscussion != null) {
                            if(mDiscussion.comments != null) {
                                mDiscussion.comments.add(mDiscussion.comments.size() , result);
                            }
                        }
                        // Switches to latest ordering so the new comment is shown, then scrolls to
                        // the top half a second later, after the rebind.
                        sortComment = "latest";
                        mAdapter.setDiscussion(mDiscussion, sortComment);
                        mDiscussionView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mDiscussionView.scrollToPosition(0);
                            }
                        }, 500);

                        if(mDiscussion != null && mDiscussion.comments != null) {
                            // Because this activity is registered, it also receives this event
                            // itself, which starts a refetch with latest ordering in addition to
                            // the one below.
                            EventBus.getDefault().post(new DiscussionEvents.DiscussionReplyEvent(mDiscussion.id,mDiscussion.comments.size()));
                        }
                    }
                    // Refetches on every RESULT_OK, even when the result carries no extras.
                    refreshDiscussion();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow behaves like the back button; other menu items are not handled.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; the exit animation reverses the pair set in onCreate.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops event delivery to this destroyed instance and releases EventBus's
        // reference to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens the reply screen with the same extra keys as the deep-link path in the handler,
     * wrapped in a Bundle.
     */
    private void openCommentItem(Comment item) {
        Intent intent = new Intent(DiscussionDetailActivity.this, DiscussionCommentReplyActivity.class);
        Bundle resultBundle = new Bundle();
        resultBundle.putSerializable("discussionComment", item);
        resultBundle.putSerializable("discussionItem", mDiscussion);
        intent.putExtras(resultBundle);
        startActivity(intent);
    }

    @Subscribe
    public void onEvent(DiscussionEvents.FollowTopicEvent event) {
        // Only a logged-in user follows; the bottom like button posts this event.
        boolean isLogin = UserAccount.getInstance().checkUserLogin();
        if(isLogin) {
            mAdapter.followTopic(event.itemId);
        }
    }

}
