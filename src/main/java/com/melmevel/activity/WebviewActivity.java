/*
 * Displays a web page in an in-app WebView. The URL and title come from intent extras or, when the
 * intent carries a data Uri, from that Uri. The WebViewClient keeps link navigation inside the
 * view, and the chrome client drives a progress bar that hides at 100 percent. The options menu
 * offers opening the page in an external browser or sharing the item passed in the intent, and
 * both choices are reported to TrackingProvider. When the page was opened through a data Uri, back
 * steps through page history and, once none remains, starts FeedActivity.
 */
package com.melmevel.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melmevel.api.TrackingProvider;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ShareUtils;
import com.segment.analytics.Properties;

public class WebviewActivity extends AppCompatActivity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_ITEM = "item";

    public static final int WEB_OPEN_IN_BROWSER = 0;
    public static final int WEB_SHARE = 1;

    /**
     * Set only when the page came from the intent's data Uri. It switches the back button to
     * history navigation and to returning to the feed.
     */
    private boolean mBrowserBackOnBackPress;
    private WebView webView;

    private Activity mActivity;
    private ProgressBar progressBar;
    private Object selectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        overridePendingTransition(R.anim.slide_in_right, R.anim.zoom_out);

        mActivity = this;
        String URL = this.getIntent().getStringExtra(EXTRA_URL);
        String title = this.getIntent().getStringExtra(EXTRA_TITLE);

        // A non-empty data Uri overrides the EXTRA_URL extra.
        if(getIntent().getData() != null && getIntent().getData().toString().length() > 0) {
            URL = getIntent().getData().toString();
            mBrowserBackOnBackPress = true;
        }

        if(getIntent() != null) {
            this.selectedItem = getIntent().getSerializableExtra(EXTRA_ITEM);
        }

        // A missing or empty title falls back to the URL itself.
        if(title == null || title.length() < 1) title = URL;

        webView = (WebView)findViewById(R.id.webview);
        progressBar = (ProgressBar)this.findViewById(R.id.pbProgress);

        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(title);

        progressBar.setMax(100);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, final String url) {

            }
        });
        webView.setWebChromeClient(new ShoptizenWebChromeClient());
        webView.loadUrl(URL);

    }

    @Override
    public void onBackPressed() {
        // In data-Uri mode the back key walks page history, and with no history left onFinish
        // opens the feed. Otherwise the activity finishes with the reverse transition.
        if(webView.canGoBack() && mBrowserBackOnBackPress) {
            webView.goBack();
            overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_right);
            return;
        } else if(!webView.canGoBack() && mBrowserBackOnBackPress) {
            onFinish();
        } else {
            this.finish();
            overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_right);
        }
        super.onBackPressed();
    }
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);

        menu.add(0, WEB_OPEN_IN_BROWSER, 0, R.string.web_open_in_browser);
        menu.add(0, WEB_SHARE, 0, R.string.web_share);

        return true;
    }

    public boolean onOptionsItemSelected (MenuItem item) {
        boolean result = true;

        Properties props = new Properties();

        int type = item.getItemId();
        switch (type) {

            case WEB_OPEN_IN_BROWSER:

                // Here the EXTRA_URL extra is used when present, and the data Uri serves only as a
                // fallback.
                String URL = this.getIntent().getStringExtra(EXTRA_URL);
                if(URL == null && getIntent().getData() != null) URL = getIntent().getData().toString();

                Intent browser = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(URL));
                startActivity(browser);

                props.put("referrer", "web_view");
                TrackingProvider.track("Open In Browser", props);
                break;

            case WEB_SHARE:
                props.put("referrer", "web view overflow button");
                ShareUtils.share(selectedItem, this, props);
                break;

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private class ShoptizenWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress)
        {
            progressBar.setProgress(progress);

            // At 100 percent the bar is hidden; any lower value shows it again, so a new page load
            // brings it back.
            if(progress == 100)
            {
                progressBar.setVisibility(View.GONE);
            }
            else if (progressBar.getVisibility() != View.VISIBLE){
                progressBar.setVisibility(View.VISIBLE);
            }

            super.onProgressChanged(view, progress);
        }
    }

    /**
     * Starts FeedActivity with a SECTION_CHANGE flag set to true, then closes this screen.
     */
    private void onFinish() {
        overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_right);
        Intent intent = new Intent(this, FeedActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("SECTION_CHANGE", true);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
}
