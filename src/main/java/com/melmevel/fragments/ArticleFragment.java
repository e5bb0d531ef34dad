/*
 * Shows one article in a WebView in one of two modes chosen by browserFlag: the article's own page
 * loaded from its URL, or its stored html with ads and extra links added. onCreateView looks the
 * Feed up by content id and calls displayArticle. When no html is stored, it is fetched on a pool
 * thread, saved to Realm and posted back to the main thread through mHandler, and showHtml then
 * builds the page. ArticleWebViewClient catches the custom-scheme links that showHtml writes and
 * opens another article or an image screen. When the fetch fails, the retry layout takes the web
 * view's place.
 */
package com.melmevel.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melmevel.activity.ContentViewActivity;
import com.melmevel.activity.ImageDetailActivity;
import com.melmevel.activity.MultiImageDetailActivity;
import com.melmevel.api.BaseProvider;
import com.melmevel.data.RealmHandler;
import com.melmevel.model.ContentViewSpotInsert;
import com.melmevel.model.Feed;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.LoadArticleThread;
import com.melmevel.threading.ThreadPoolManager;
import com.melmevel.utils.ContentAdUtils;
import com.melmevel.utils.ShareUtils;
import com.melmevel.widget.CustomActionModeWebView;
import com.melmevel.widget.LoadingBox;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One article of ContentViewActivity: the app view shows the item's html (cached in Realm, else
 * fetched) with its content ads, related and popular articles; the web view shows its page.
 * Links inside the app view use the schemes related:, popular:, image: and images:.
 */
public class ArticleFragment extends Fragment {
    /**
     * Maximum number of related links; the current article is skipped and does not count toward
     * it.
     */
    private static final int RELATED_SIZE = 3;

    /**
     * displayArticle reads this on every call, and the fetch callback checks it again, so a switch
     * to browser mode made during a fetch is not overwritten by the html view.
     */
    public boolean browserFlag;
    /**
     * Null when Realm has no item for mContentId; displayArticle then does nothing and the view
     * stays empty.
     */
    Feed item;

    private String mContentId;
    private ContentViewSpotInsert mSpotInsert;
    private CustomActionModeWebView mWebView;
    private LoadingBox loadingBox;
    private View mRetryLayout;
    private TextView mRetryText;
    /**
     * Main-looper handler that brings the fetched html back to the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments bundle is required here; a fragment created without one would throw at
        // this line.
        browserFlag = args.getBoolean(ContentViewActivity.FRAGMENT_ARGS_BROWSER_FLAG);
        mContentId = args.getString(ContentViewActivity.FRAGMENT_ARGS_SELECTED_CONTENT_ID);
        // Null when no spot insert was passed; showHtml then leaves out the popular section.
        mSpotInsert = (ContentViewSpotInsert) args.getSerializable(ContentViewActivity.FRAGMENT_SPOT_INSERT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.article_fragment, container, false);
        mWebView = (CustomActionModeWebView) view.findViewById(R.id.wvArticle);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new ArticleWebViewClient());
        mWebView.setCustomActionModeListener(new ArticleShareListener(this));
        mWebView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Passes the scroll delta and the previous offset to the host; any host other than
                // ContentViewActivity gets nothing.
                if (getActivity() instanceof ContentViewActivity) {
                    ((ContentViewActivity) getActivity()).onViewScrolled(scrollY - oldScrollY, oldScrollY);
                }
            }
        });
        loadingBox = (LoadingBox) view.findViewById(R.id.loadingBox);
        loadingBox.setOnTimeoutListener(new ArticleLoadingTimeoutListener(this));
        mRetryLayout = view.findViewById(R.id.llArticleRetry);
        mRetryText = (TextView) view.findViewById(R.id.tvArticleRetry);
        view.findViewById(R.id.btnArticleRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying reruns displayArticle in the current mode, which also hides the retry
                // layout again.
                displayArticle();
            }
        });

        // The item is looked up after the views exist, because displayArticle needs them; the
        // share runs only when the item was found and the share flag is set in the arguments.
        item = RealmHandler.getItemByContentId(mContentId);
        displayArticle();
        if (item != null && getArguments().getBoolean(ContentViewActivity.FRAGMENT_ARGS_SHARE_ARTICLE)) {
            ShareUtils.share(item, getActivity(), "notification share");
        }
        return view;
    }

    /**
     * Shows the page for the current browserFlag.
     */
    public void displayArticle() {
        // Returns quietly before onCreateView or when the item is missing, leaving the loading box
        // untouched.
        if (mWebView == null || item == null) {
            return;
        }
        // Clears any earlier retry state before a new load.
        mRetryLayout.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        loadingBox.loading();
        if (browserFlag) {
            mWebView.loadUrl(item.getUrl());
        } else if (item.getHtml() != null) {
            // The html is stored as bytes; it is decoded with the platform default charset, the
            // same charset getBytes uses further down when caching it.
            showHtml(new String(item.getHtml()));
        } else {
            // The worker holds only the application context and the content id for the network
            // call.
            final Context context = getActivity().getApplicationContext();
            final String contentId = item.getContentId();
            ThreadPoolManager.startApiRequestTask(new Runnable() {
                @Override
                public void run() {
                    final String html = new BaseProvider(context).getHtml(contentId);
                    if (html != null) {
                        // Saved before posting back, so the html is cached in Realm even if the
                        // fragment is gone by then.
                        RealmHandler.saveHtml(contentId, html);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fetch can finish after the fragment is detached; its views must
                            // not be touched then.
                            if (!isAdded()) {
                                return;
                            }
                            if (html == null) {
                                showRetry(R.string.content_error_retry, true);
                            } else {
                                // Also stored on the in-memory item, so the next displayArticle
                                // shows it without another fetch.
                                item.setHtml(html.getBytes());
                                if (!browserFlag) {
                                    showHtml(html);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds the final page in this order: top ad after the body tag, then the article, then the
     * bottom ad, the all-photos link, related links and popular links before the closing body tag.
     */
    private void showHtml(String html) {
        String top = "", bottom = "";
        try {
            // The ads text is parsed as JSON with optional "top" and "bottom" objects; any failure
            // leaves both empty, and the article is still shown.
            JSONObject ads = new JSONObject(ContentAdUtils.getInstance().getRandomContentAds(item.getCategory()));
            top = adHtml(ads.optJSONObject("top"));
            bottom = adHtml(ads.optJSONObject("bottom"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder more = new StringBuilder(bottom);
        if (item.getThumbnailMultiUrl() != null) {
            more.append("<p><a href=\"images:\">").append(getString(R.string.article_all_photos)).append("</a></p>");
        }
        // Takes the first three feeds of the same category, excluding this one. For [self, A, B,
        // C, D], links A, B and C are written.
        List<Feed> related = RealmHandler.getFeeds(item.getCategory());
        int count = 0;
        for (int i = 0; related != null && i < related.size() && count < RELATED_SIZE; i++) {
            Feed feed = related.get(i);
            if (!item.getContentId().equals(feed.getContentId())) {
                // count++ == 0 adds the heading only before the first link, so no heading appears
                // when no other feed qualifies.
                more.append(count++ == 0 ? "<h3>" + getString(R.string.article_related) + "</h3>" : "")
                        .append(link("related", feed.getContentId(), feed.getTitle()));
            }
        }
        if (mSpotInsert != null) {
            try {
                // The spot insert goes through Gson to JSON so its "title" and its "items" (each
                // with "id" and "title") can be read. A missing items array throws before the
                // heading is written, so the whole section is skipped.
                JSONObject insert = new JSONObject(new Gson().toJson(mSpotInsert));
                JSONArray popular = insert.getJSONArray("items");
                more.append("<h3>").append(Html.escapeHtml(insert.optString("title"))).append("</h3>");
                for (int i = 0; i < popular.length(); i++) {
                    JSONObject p = popular.getJSONObject(i);
                    if (!item.getContentId().equals(p.optString("id"))) {
                        more.append(link("popular", p.optString("id"), p.optString("title")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Wraps each img tag that has a double-quoted src in an image: link. For example, <img
        // src="a.jpg"> becomes <a href="image:a.jpg"><img src="a.jpg"></a>.
        String page = html.replaceAll("(<img[^>]*src=\"([^\"]+)\"[^>]*>)", "<a href=\"image:$2\">$1</a>");
        // Matches only a bare "<body>" tag (6 characters). Without it, for example with <body
        // class="x">, the top ad is put at the very start instead.
        int body = page.indexOf("<body>");
        page = body < 0 ? top + page : page.substring(0, body + 6) + top + page.substring(body + 6);
        int end = page.lastIndexOf("</body>");
        // Inserted before the last closing body tag, or appended when there is none.
        page = end < 0 ? page + more : page.substring(0, end) + more + page.substring(end);
        // Using the article URL as the base lets relative links and images resolve against the
        // article's site.
        mWebView.loadDataWithBaseURL(item.getUrl(), page, "text/html", "utf-8", null);
        loadingBox.dismiss();
    }

    private static String link(String scheme, String id, String title) {
        return "<p><a href=\"" + scheme + ":" + id + "\">" + Html.escapeHtml(title) + "</a></p>";
    }

    /**
     * An ad is written only when it has "url"; a missing image or title becomes an empty string.
     * The title is escaped, the url and image are not.
     */
    private static String adHtml(JSONObject ad) {
        if (ad == null || !ad.has("url")) {
            return "";
        }
        return "<p><a href=\"" + ad.optString("url") + "\"><img src=\"" + ad.optString("image")
                + "\" width=\"100%\"/>" + Html.escapeHtml(ad.optString("title")) + "</a></p>";
    }

    /**
     * With clearContent false, the current page stays visible behind the retry message; the method
     * does nothing before the view exists.
     */
    void showRetry(@StringRes int message, boolean clearContent) {
        if (mRetryLayout == null) {
            return;
        }
        loadingBox.dismiss();
        mRetryText.setText(message);
        mRetryLayout.setVisibility(View.VISIBLE);
        if (clearContent) {
            mWebView.setVisibility(View.GONE);
        }
    }

    private class ArticleWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs in both modes, including after showHtml has already dismissed the box.
            loadingBox.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String value = uri.getSchemeSpecificPart();
            if ("related".equals(scheme) || "popular".equals(scheme)) {
                // LoadArticleThread receives the id and uses the scheme name as its source label.
                new LoadArticleThread(getActivity(), value, scheme, null).start();
            } else if ("image".equals(scheme)) {
                Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                intent.putExtra(ImageDetailActivity.ARGS_IMAGE_URL, value);
                intent.putExtra(ImageDetailActivity.ARGS_IMAGE_DESC, item.getTitle());
                intent.putExtra(ImageDetailActivity.ARGS_NEWS_ITEM, item);
                startActivity(intent);
            } else if ("images".equals(scheme)) {
                ArrayList<String> urls = new ArrayList<>();
                try {
                    // thumbnailMultiUrl is parsed as a JSON array of objects with "url". A parse
                    // failure leaves the list empty or partial, and the gallery still opens.
                    JSONArray array = new JSONArray(item.getThumbnailMultiUrl());
                    for (int i = 0; i < array.length(); i++) {
                        urls.add(array.getJSONObject(i).optString("url"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(getActivity(), MultiImageDetailActivity.class);
                intent.putExtra(MultiImageDetailActivity.ARGS_IMAGE_URLS, urls);
                startActivity(intent);
            } else {
                // Any other scheme, such as http or an ad link, returns false, so the WebView
                // loads it itself.
                return false;
            }
            return true;
        }
    }
}
