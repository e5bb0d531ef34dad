/*
 * Loads the moderation reports for the current account on a pool thread and shows them in a
 * RecyclerView backed by mReports, which the adapter reads directly. A load starts when the view
 * is built and again on each swipe-to-refresh through the refresh listener. The result is posted
 * to the main thread through mHandler, where the list is replaced in place and the adapter is
 * notified. The admin actions helper and the adapter listener are each given this fragment.
 */
package com.melmevel.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmevel.adapters.ReportAdapter;
import com.melmevel.api.DiscussionProvider;
import com.melmevel.model.Report;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.ThreadPoolManager;
import com.melmevel.utils.DiscussionAdminActionsUtils;
import com.melmevel.utils.UserAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Reported topics and comments on the boards the user moderates, with ban and remove actions.
 */
public class ReportsFragment extends Fragment {
    /**
     * Handed to the adapter by reference, so it is cleared and refilled rather than reassigned.
     */
    List<Report> mReports = new ArrayList<>();
    ReportAdapter mReportAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    DiscussionAdminActionsUtils discussionAdminActionsUtils;
    /**
     * Bound to the main looper, so the Runnable posted from the pool thread runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static ReportsFragment newInstance() {
        return new ReportsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reports_fragment, container, false);
        discussionAdminActionsUtils = new DiscussionAdminActionsUtils(getContext(), new ReportsFragmentAdminActionListener(this));
        mReportAdapter = new ReportAdapter(getContext(), mReports, new ReportsFragmentAdapterListener(this));
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rvReports);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(mReportAdapter);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.spot_accent_button);
        // Each swipe reaches refreshDiscussion through this listener, which holds this fragment.
        mSwipeRefreshLayout.setOnRefreshListener(new ReportsFragmentRefreshListener(this));
        refreshDiscussion();
        return view;
    }

    /**
     * Package-private so other classes in the package, such as the refresh listener, can reload.
     * It needs the view to exist, since it touches mSwipeRefreshLayout first.
     */
    void refreshDiscussion() {
        mSwipeRefreshLayout.setRefreshing(true);
        // Account and provider are taken on the UI thread while getContext() is still valid; the
        // pool thread only uses these captured objects.
        final UserAccount account = UserAccount.getInstance(getContext());
        final DiscussionProvider provider = new DiscussionProvider(getContext());
        ThreadPoolManager.startApiRequestTask(new Runnable() {
            @Override
            public void run() {
                final List<Report> reports = provider.getReports(account.getUserEmail(), account.getUserId());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached by the time the request ends; then the
                        // views are left alone.
                        if (!isAdded()) {
                            return;
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A null result leaves the earlier reports on screen, and only the spinner
                        // stops.
                        if (reports != null) {
                            mReports.clear();
                            mReports.addAll(reports);
                            mReportAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }
}
