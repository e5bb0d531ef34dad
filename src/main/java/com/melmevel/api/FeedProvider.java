/*
 * Specialises EumakhApi for the feed endpoints. getFeeds copies its arguments into the inherited
 * request fields and then fetches "feed", and getFeedItem fetches one item by its id.
 */
package com.melmevel.api;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedProvider extends EumakhApi {

    private static final String TAG = "feedProvider";
    public FeedProvider() {
        super();
    }

    public FeedProvider(Context context) {
        super(context);
    }

    /**
     * The dates are reset to empty on every call, so a date left out does not carry over from the
     * last call. Categories and suggestSubscribe change only when a usable value is given, so
     * earlier values remain. minDate and maxDate must not be null. Returns the result object, or
     * null when the fetch failed.
     */
    public JSONObject getFeeds(String filter, String mode, int offset, String minDate, String maxDate, String selectedCategories, String suggestSubscribe) throws IOException, JSONException {
        JSONObject results = null;
        MODE = mode;
        OFFSET = offset;
        FILTER = filter;
        MIN_DATE = "";
        MAX_DATE = "";
        if (!minDate.equals("")) {
            MIN_DATE = minDate;
        }
        if (!maxDate.equals("")) {
            MAX_DATE = maxDate;
        }

        if (selectedCategories != null ) {
            SELECTED_CATEGORIES = selectedCategories;
        }
        if (suggestSubscribe != null && suggestSubscribe.length() > 5) {
            SUGGEST_SUBSCRIBE = suggestSubscribe;
        }

        JSONObject json = get("feed");
        if (json != null) {
            results = json.getJSONObject("result");
        }
        return results;
    }

    public JSONObject getFeedItem(String contentId) throws IOException, JSONException {
        JSONObject feed = null;

        // This path is not exactly "feed", so createUrl adds none of the feed-only parameters.
        JSONObject json = get("feed/item/" + contentId);
        if (json != null) {
            JSONObject result = json.getJSONObject("result");
            if (result != null) {
                feed = result.getJSONObject("feed");
            }
        }

        return feed;

    }

}
