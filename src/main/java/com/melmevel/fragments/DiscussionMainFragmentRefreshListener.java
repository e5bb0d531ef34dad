/*
 * Connects the pull-to-refresh gesture on the discussion feed to the fragment's refreshDiscussion,
 * the same reload used after an admin moves a topic.
 */
package com.melmevel.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

class DiscussionMainFragmentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final DiscussionMainFragment fragment;

    DiscussionMainFragmentRefreshListener(DiscussionMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refreshDiscussion();
    }
}
