/*
 * Background IntentService that pre-caches a batch of Feed items passed in an Intent extra. For
 * each feed it first preloads the thumbnail image, then fetches the news HTML through BaseProvider
 * and stores it with RealmHandler. It counts the outcomes of both steps and logs a summary.
 * Intents are handled one at a time on the service's worker thread.
 */
package com.melmevel.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melmevel.api.BaseProvider;
import com.melmevel.data.RealmHandler;
import com.melmevel.model.Feed;
import com.melmevel.utils.FeedTypeEnum;
import com.melmevel.utils.ImageUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class CachingService extends IntentService {
    /**
     * Extra key for the feeds; the value must be an ArrayList of Feed stored as a Serializable.
     */
    public static final String EXTRA_NEWS_ITEMS = "newItems";

    private ArrayList<Feed> feeds;
    private static final String TAG = CachingService.class.getSimpleName();

    private BaseProvider provider = new BaseProvider();

    public CachingService() {
        super("CachingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            Log.d(TAG, "service started");
            Bundle extras = intent.getExtras();
            if (extras != null) {

                // An empty or missing list ends handling without logging a summary.
                feeds = (ArrayList<Feed>) intent.getSerializableExtra(EXTRA_NEWS_ITEMS);
                if (feeds != null && feeds.size() > 0) {

                    boolean res;
                    // Counters for the summary: a true result counts as downloaded and a false one
                    // as found. A failed preload, or a non-news item that was skipped, therefore
                    // also lands in the found counts.
                    int htmlDownloaded = 0;
                    int htmlFound = 0;
                    int imgDownloaded = 0;
                    int imgFound = 0;
                    int ex = 0;
                    // The try wraps the whole loop, so the first exception stops processing of the
                    // remaining feeds, and ex ends at 0 or 1.
                    try {
                        for (Feed feed : feeds) {

                            res = cacheImage(feed);
                            if (res) {
                                imgDownloaded++;
                            } else {
                                imgFound++;
                            }

                            res = cacheHtml(feed);
                            if (res) {
                                htmlDownloaded++;
                            } else {
                                htmlFound++;
                            }
                        }
                    } catch (Exception e) {
                        ex++;
                    }

                    Log.d(TAG, "===========");
                    Log.d(TAG, "html Found in cache:" + htmlFound);
                    Log.d(TAG, "html Downloaded:" + htmlDownloaded);
                    Log.d(TAG, "image Found in cache:" + imgFound);
                    Log.d(TAG, "image Downloaded:" + imgDownloaded);
                    Log.d(TAG, "caching error:" + ex);
                    Log.d(TAG, "===========");
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the provider reference once the service stops.
        provider = null;
        Log.d(TAG, "service stopped");
    }

    /**
     * Returns preloadImage's result; any exception it throws is caught and reported as false.
     */
    private boolean cacheImage(Feed feed) throws JSONException {

        String url = feed.getThumbnailUrl();
        boolean res = false;

        try {
            res = ImageUtils.getInstance().preloadImage(url);
        } catch (Exception e) {
        }

        return res;
    }

    /**
     * Returns true only when new HTML was fetched and saved; every other path, including an
     * exception, returns false.
     */
    private boolean cacheHtml(Feed feed) throws IOException, JSONException {

        boolean res = false;

        String contentId = feed.getContentId();

        // Only content ids of exactly 24 characters are fetched; for example, a 12-character id
        // skips the fetch and returns false.
        if (contentId != null && contentId.length() == 24 && feed != null) {
            try {
                // Feeds that already carry HTML are not fetched again.
                if (feed.getHtml() == null) {
                    // Only news items have their HTML fetched; other item types return false.
                    if (FeedTypeEnum.NEWS.getType().equals(feed.getItemType())) {
                        // if  feed item is news,
                        // get the html content from API
                        String html = provider.getHtml(feed.getContentId());

                        // if html content is not null
                        // save it to realm
                        if (html != null) {
                            // The HTML is stored under contentId; a null result from the provider
                            // leaves res false.
                            RealmHandler.saveHtml(contentId, html);
                            res = true;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }
}
