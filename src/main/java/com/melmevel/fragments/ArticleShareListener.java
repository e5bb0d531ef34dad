/*
 * Bridges the web view's text-selection share action to ShareUtils. It shares the article
 * fragment's item from the fragment's activity, with the referrer "content detail text selection".
 */
package com.melmevel.fragments;

import com.melmevel.utils.ShareUtils;
import com.melmevel.widget.CustomActionModeWebView;
import com.segment.analytics.Properties;

class ArticleShareListener implements CustomActionModeWebView.CustomActionModeListener {
    private final ArticleFragment articleFragment;

    ArticleShareListener(ArticleFragment articleFragment) {
        this.articleFragment = articleFragment;
    }

    @Override
    public void onShare() {
        Properties parameters = new Properties();
        parameters.put("referrer", "content detail text selection");
        // The item is read when the share happens, so whatever the fragment holds at that moment
        // is what gets shared.
        ShareUtils.share(articleFragment.item, articleFragment.getActivity(),
                "content detail text selection", true);
    }
}
