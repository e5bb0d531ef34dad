/*
 * Loads topics page by page on a pool thread and applies them on the main thread in handleMessage.
 * Every refresh raises mLoadGeneration and reloads page 0. Each result carries its page in arg1
 * and its generation in arg2, so pages requested before a refresh are dropped.
 * mShowLoadMoreDiscussion is false while a load is running and turns true only when a full page
 * comes back. EventBus events update like and reply counts in place or trigger a full refresh.
 */
package com.melmevel.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melmevel.adapters.DiscussionAdapter;
import com.melmevel.api.DiscussionProvider;
import com.melmevel.events.DiscussionEvents;
import com.melmevel.events.UpdateDiscussionEvent;
import com.melmevel.model.Discussion;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.ThreadPoolManager;
import com.melmevel.utils.DiscussionAdminActionsUtils;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UserAccount;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * A paged list of topics: trending or recent, optionally of one board, or only the topics the
 * user follows or created.
 */
public class DiscussionMainFragment extends Fragment implements Handler.Callback {
    private static final String ARGS_FILTER = "filter";
    private static final String ARGS_BOARD = "board";
    private static final String ARGS_ONLY_CREATED = "onlyMyCreated";
    private static final String ARGS_ONLY_FOLLOWING = "onlyFollowing";
    /**
     * A page shorter than 20 items is taken as the last one.
     */
    private static final int PAGE_SIZE = 20;
    private static final int MESSAGE_PAGE_LOADED = 11;
    /**
     * A MESSAGE_REPORT_COMPLETE message must carry a Boolean obj and arrive while mProgressDialog
     * is set.
     */
    private static final int MESSAGE_REPORT_COMPLETE = 12;

    DiscussionAdapter mDiscussionAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    boolean mShowLoadMoreDiscussion;
    String mDiscussionFilter;
    ProgressDialog mProgressDialog;
    /**
     * Runs handleMessage on the main looper, so every change to the adapter happens on the UI
     * thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper(), this);
    DiscussionAdminActionsUtils discussionAdminActionsUtils;

    private String mBoardId;
    private boolean mOnlyMyCreated;
    private boolean mOnlyFollowing;
    private int mNextPage;
    /**
     * Raised by every page-0 load; load-more requests reuse the current value.
     */
    private int mLoadGeneration;

    public static DiscussionMainFragment newInstance(String filter) {
        return newInstance(filter, null, false, false);
    }

    public static DiscussionMainFragment newInstance(String filter, String boardId, boolean onlyMyCreated, boolean onlyFollowing) {
        Bundle args = new Bundle();
        args.putString(ARGS_FILTER, filter);
        args.putString(ARGS_BOARD, boardId);
        args.putBoolean(ARGS_ONLY_CREATED, onlyMyCreated);
        args.putBoolean(ARGS_ONLY_FOLLOWING, onlyFollowing);
        DiscussionMainFragment fragment = new DiscussionMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mDiscussionFilter = args.getString(ARGS_FILTER);
        mBoardId = args.getString(ARGS_BOARD);
        mOnlyMyCreated = args.getBoolean(ARGS_ONLY_CREATED);
        mOnlyFollowing = args.getBoolean(ARGS_ONLY_FOLLOWING);
        // Registered until onDestroy; the handlers check for a missing view before using it.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discussion_main_fragment, container, false);
        discussionAdminActionsUtils = new DiscussionAdminActionsUtils(getContext(), new DiscussionMainFragmentAdminListener(this));
        mDiscussionAdapter = new DiscussionAdapter(getContext(), mDiscussionFilter, SettingsUtils.getInstance().getDiscussionWelcome(),
                !UserAccount.getInstance().isPremiumUser(), new DiscussionMainAdapterListener(this));
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rvDiscussion);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(mDiscussionAdapter);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.spot_accent_button);
        mSwipeRefreshLayout.setOnRefreshListener(new DiscussionMainFragmentRefreshListener(this));
        // Every new view starts again from page 0.
        refreshDiscussion();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    void refreshDiscussion() {
        mSwipeRefreshLayout.setRefreshing(true);
        loadPage(0);
    }

    void loadMoreDiscussion() {
        // Until a page has loaded, mNextPage is 0, which requests the first page again.
        loadPage(mNextPage);
    }

    private void loadPage(final int page) {
        // Cleared until the page arrives, so scrolling asks for no further page meanwhile.
        mShowLoadMoreDiscussion = false;
        final DiscussionProvider provider = new DiscussionProvider(getContext());
        // For example, a refresh sets the generation to 3; a page-2 result tagged with 2 that
        // arrives later is ignored, and a later load-more is tagged 3.
        final int generation = page == 0 ? ++mLoadGeneration : mLoadGeneration;
        ThreadPoolManager.startApiRequestTask(new Runnable() {
            @Override
            public void run() {
                // A null list is treated as a failed load when it is handled.
                List<Discussion> discussions = provider.getDiscussions(mDiscussionFilter, mBoardId, mOnlyMyCreated, mOnlyFollowing, page, PAGE_SIZE);
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_PAGE_LOADED, page, generation, discussions));
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            // Results that arrive after detach are consumed without touching views.
            return true;
        }
        if (msg.what == MESSAGE_PAGE_LOADED) {
            if (msg.arg2 != mLoadGeneration) {
                return true;
            }
            List<Discussion> discussions = (List<Discussion>) msg.obj;
            mSwipeRefreshLayout.setRefreshing(false);
            // The list is cleared only when a page-0 load succeeded, so a failed refresh keeps the
            // old topics.
            if (msg.arg1 == 0 && discussions != null) {
                mDiscussionAdapter.clearDiscussions();
            }
            mDiscussionAdapter.addDiscussions(discussions);
            // 20 items give true, 7 items give false, and null gives false, so a failed page stops
            // load-more until the next refresh.
            mShowLoadMoreDiscussion = discussions != null && discussions.size() == PAGE_SIZE;
            if (discussions != null) {
                // Advances only on success; after page 0 loads, the next request is page 1.
                mNextPage = msg.arg1 + 1;
            }
        } else if (msg.what == MESSAGE_REPORT_COMPLETE) {
            // Shows the success toast only for a true result, but dismisses the dialog either way.
            if ((Boolean) msg.obj) {
                Toast.makeText(getContext(), R.string.discussion_reporting_success, Toast.LENGTH_LONG).show();
            }
            mProgressDialog.dismiss();
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DiscussionEvents.DiscussionLikeEvent event) {
        if (mDiscussionAdapter != null) {
            mDiscussionAdapter.updateLikeCount(event.discussionId, event.likesCount, event.isLiked);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DiscussionEvents.DiscussionReplyEvent event) {
        // Reply events without a discussion id are ignored.
        if (mDiscussionAdapter != null && event.discussionId != null) {
            mDiscussionAdapter.updateReplyCount(event.discussionId, event.repliesCount);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateDiscussionEvent event) {
        // Refreshes only once the view exists, since refreshDiscussion uses the swipe layout.
        if (mSwipeRefreshLayout != null) {
            refreshDiscussion();
        }
    }
}
