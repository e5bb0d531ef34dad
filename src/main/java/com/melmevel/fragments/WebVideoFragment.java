/*
 * Plays a stored feed's URL in a JavaScript-enabled WebView, with a loading box and a retry panel.
 * onCreateView looks up the feed by the content id in its arguments, starts loadVideo, and opens
 * the share flow when the share flag is set. loadVideo hides the retry panel and starts the
 * loading box. A finished page dismisses the box, while a timeout reported through
 * WebVideoFragmentTimeoutListener calls showRetry, whose button runs loadVideo again.
 */
package com.melmevel.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melmevel.activity.ContentViewActivity;
import com.melmevel.data.RealmHandler;
import com.melmevel.model.Feed;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ShareUtils;
import com.melmevel.widget.LoadingBox;

/**
 * A video item opened from a notification, played in its web page.
 */
public class WebVideoFragment extends Fragment {
    /**
     * Null when no stored feed has the content id; then loadVideo does nothing and no share
     * starts.
     */
    private Feed item;
    private WebView mWebView;
    private LoadingBox loadingBox;
    private View mRetryLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_video_fragment, container, false);
        mWebView = (WebView) view.findViewById(R.id.wvVideo);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new VideoWebViewClient());
        loadingBox = (LoadingBox) view.findViewById(R.id.loadingBox);
        loadingBox.setOnTimeoutListener(new WebVideoFragmentTimeoutListener(this));
        mRetryLayout = view.findViewById(R.id.llVideoRetry);
        view.findViewById(R.id.btnVideoRetry).setOnClickListener(v -> loadVideo());

        // getArguments is dereferenced without a check, so the fragment must be created with
        // arguments holding the content id.
        item = RealmHandler.getItemByContentId(getArguments().getString(ContentViewActivity.FRAGMENT_ARGS_SELECTED_CONTENT_ID));
        loadVideo();
        if (item != null && getArguments().getBoolean(ContentViewActivity.FRAGMENT_ARGS_SHARE_ARTICLE)) {
            ShareUtils.share(item, getActivity(), "notification share");
        }
        return view;
    }

    private void loadVideo() {
        if (item != null) {
            mRetryLayout.setVisibility(View.GONE);
            loadingBox.loading();
            mWebView.loadUrl(item.getUrl());
        }
    }

    /**
     * Called from the timeout listener: stops the loading indicator and shows the given message
     * above the retry button.
     */
    void showRetry(@StringRes int message, boolean clearContent) {
        loadingBox.dismiss();
        ((TextView) mRetryLayout.findViewById(R.id.tvVideoRetry)).setText(message);
        mRetryLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Overrides only onPageFinished to dismiss the loading box; all other navigation keeps
     * WebViewClient's default handling.
     */
    private class VideoWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            loadingBox.dismiss();
        }
    }
}
