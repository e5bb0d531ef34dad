/*
 * When the article's loading box times out, asks the article fragment to show a retry prompt with
 * a network-problem message; further timeouts are ignored.
 */
package com.melmevel.fragments;

import com.melmevel.news.malaysia.R;
import com.melmevel.widget.LoadingBox;

class ArticleLoadingTimeoutListener implements LoadingBox.TimeoutListener {
    private final ArticleFragment articleFragment;

    ArticleLoadingTimeoutListener(ArticleFragment articleFragment) {
        this.articleFragment = articleFragment;
    }

    @Override
    public void onTimeout() {
        articleFragment.showRetry(R.string.network_connection_problem, false);
    }

    @Override
    public void onFurtherTimeout() {
        // No-op
    }
}
