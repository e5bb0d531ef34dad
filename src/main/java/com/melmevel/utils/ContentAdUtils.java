/*
 * Holds the top and bottom content ads parsed from a JSON object and picks one qualifying ad for
 * each slot at random. setContentAds must run first for either list to be non-empty;
 * getRandomContentAds then filters each list by category and current content language and
 * serializes the picks to JSON.
 */
package com.melmevel.utils;

import com.melmevel.model.ContentAd;
import com.melmevel.model.ContentAds;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentAdUtils {

    private static final String TAG = "ContentAdUtils";

    /**
     * Created lazily on the first getInstance call and kept in a static field afterwards.
     */
    private static ContentAdUtils instance;

    private List<ContentAd> topContentAds = new ArrayList<>();
    private List<ContentAd> bottomContentAds = new ArrayList<>();

    public static ContentAdUtils getInstance() {
        if (instance == null) {
            instance = new ContentAdUtils();
        }

        return instance;
    }

    public void setContentAds(JSONObject contentAds) {
        JSONArray topContentAdJsonArray = contentAds.optJSONArray("top");
        JSONArray bottomContentAdJsonArray = contentAds.optJSONArray("bottom");

        // A missing "top" or "bottom" array yields an empty list, because getContentAds treats a
        // null array as having no elements.
        topContentAds = getContentAds(topContentAdJsonArray);
        bottomContentAds = getContentAds(bottomContentAdJsonArray);
    }

    /**
     * Get 1 random qualified top and bottom content ad for a specific category
     *
     * @param categoryName Category name for smart targeting
     * @return A JSON string in the form of:
     *
     * {
     *  "top": { ... },
     *  "bottom": { ... }
     * }
     */
    public String getRandomContentAds(String categoryName) {
        String languageCode = SettingsUtils.getInstance().getCurrentContentLanguage();

        List<ContentAd> topContentAdsFiltered = getQualifiedContentAds(topContentAds, categoryName, languageCode);
        List<ContentAd> bottomContentAdsFiltered = getQualifiedContentAds(bottomContentAds, categoryName, languageCode);

        ContentAds chosenContentAds = new ContentAds();
        chosenContentAds.top = getRandomContentAd(topContentAdsFiltered);
        // A slot with no qualifying ad is null, and Gson by default leaves null fields out, so
        // that key is absent from the returned string.
        chosenContentAds.bottom = getRandomContentAd(bottomContentAdsFiltered);

        Gson gson = new Gson();
        return gson.toJson(chosenContentAds);
    }

    private List<ContentAd> getQualifiedContentAds(List<ContentAd> contentAds, String category, String language) {
        List<ContentAd> qualifiedContentAds = new ArrayList<>();
        for (ContentAd contentAd : contentAds) {
            // An ad qualifies only when its categories include the exact category and its
            // languages include the current language; both lists must be non-null.
            if (contentAd.categories.contains(category) && contentAd.languages.contains(language)) {
                qualifiedContentAds.add(contentAd);
            }
        }

        return qualifiedContentAds;
    }

    private ContentAd getRandomContentAd(List<ContentAd> contentAds) {
        ContentAd randomContentAd;

        if (contentAds == null || contentAds.size() < 1) {
            randomContentAd = null;
        } else if (contentAds.size() == 1) {
            randomContentAd = contentAds.get(0);
        } else {
            // For three ads, nextInt(3) returns 0, 1 or 2 with equal chance.
            int idx = new Random().nextInt(contentAds.size());
            randomContentAd = contentAds.get(idx);
        }

        return randomContentAd;
    }

    private List<ContentAd> getContentAds(JSONArray jsonArray) {
        List<ContentAd> contentAds = new ArrayList<>();

        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            // Each element is expected to be a JSON object; it is re-serialized to text and parsed
            // by Gson into a ContentAd.
            Gson gson = new Gson();
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            contentAds.add(gson.fromJson(jsonObject.toString(), ContentAd.class));
        }

        return contentAds;
    }

}
