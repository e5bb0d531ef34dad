/*
 * Handles the two loading timeouts of a news feed fragment. The first shows a retry option while
 * loading is still running. The later one switches to offline mode if nothing has loaded yet, and
 * otherwise completes the load.
 */
package com.melmevel.fragments;

import com.melmevel.widget.LoadingBox;

class NewsFeedFragmentTimeoutListener implements LoadingBox.TimeoutListener {
    final NewsFeedFragment fragment;

    NewsFeedFragmentTimeoutListener(NewsFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTimeout() {
        if (fragment.isLoading) {
            fragment.showRetry();
        }
    }

    @Override
    public void onFurtherTimeout() {
        // A null or empty feed list counts as nothing loaded. If loading has already stopped, or
        // items exist, the load is completed with what is there.
        if (fragment.isLoading && (fragment.feedsItems == null || fragment.feedsItems.size() == 0)) {
            fragment.setupOfflineMode();
        } else {
            fragment.completeLoadNewFeeds();
        }
    }
}
