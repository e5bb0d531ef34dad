/*
 * Reacts to a LoadingBox timeout on a WebVideoFragment by showing a retry view with the network
 * connection problem message. The further-timeout callback does nothing.
 */
package com.melmevel.fragments;

import com.melmevel.news.malaysia.R;
import com.melmevel.widget.LoadingBox;

class WebVideoFragmentTimeoutListener implements LoadingBox.TimeoutListener {

    WebVideoFragmentTimeoutListener(WebVideoFragment webVideoFragment) {
        fragment = webVideoFragment;
    }

    final WebVideoFragment fragment;

    public void onFurtherTimeout() {}

    public void onTimeout()
    {
        fragment.showRetry(R.string.network_connection_problem, false);
    }
}
