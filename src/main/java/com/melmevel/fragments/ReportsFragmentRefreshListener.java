/*
 * Connects the swipe-to-refresh gesture on the reports screen to the fragment, so each pull calls
 * refreshDiscussion.
 */
package com.melmevel.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

class ReportsFragmentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final ReportsFragment fragment;

    ReportsFragmentRefreshListener(ReportsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refreshDiscussion();
    }
}
