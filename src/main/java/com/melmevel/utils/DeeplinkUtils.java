/*
 * Handles Branch deep link parameters: it may open a discussion, article, place or contest screen,
 * sends tracking events, stores a premium referrer, and performs a login from a link. process runs
 * these steps in that order inside one try block, so an exception in an earlier step skips every
 * later one. The referrer is kept as JSON in shared preferences; saveReferrerJSON writes it,
 * getReferrerItem parses it back and clearReferrerJSON removes it.
 */
package com.melmevel.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.melmevel.EumakhApplication;
import com.melmevel.activity.ContentViewActivity;
import com.melmevel.activity.DiscussionDetailActivity;
import com.melmevel.activity.PlacesDetailActivity;
import com.melmevel.api.TrackingProvider;
import com.melmevel.model.ReferrerItem;
import com.melmevel.news.malaysia.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.segment.analytics.Properties;

import java.lang.reflect.Type;
import java.util.Iterator;

import org.json.JSONObject;

public class DeeplinkUtils {

    /**
     * Lets the caller react after a URL login has reset the stored account.
     */
    public interface DeeplinkUtilsListener {
        void onUrlLogin();
    }

    private static final String TAG = "DeeplinkUtils";
    private static final String PREF_REFERRER_JSON = "PREF_REFERRER_JSON";

    /**
     * Opens content and passes no listener.
     */
    public static void process(Context context, JSONObject params) {
        process(context, params, true, null);
    }

    public static void process(Context context, JSONObject params, boolean openContent,
                               @Nullable DeeplinkUtilsListener deeplinkUtilsListener) {
        try {
            // Nothing happens unless the link was a clicked Branch link; optBoolean gives false
            // when the key is absent.
            if (params.optBoolean("+clicked_branch_link")) {
                Log.i("DeepLink", "Branch Metrics deep link data: " + params.toString());

                if (openContent) {
                    if (params.has("$deeplink_path")) {
                        // Segment 1 picks the screen: "/discussion/42/7" splits into "",
                        // "discussion", "42" and "7", so segment 3 becomes the comment id. The id
                        // opened comes from contentId, not from the path.
                        String[] deeplinkPathArray = params.getString("$deeplink_path").split("/");
                        // With a path but no contentId, or fewer than two segments, nothing is
                        // opened, and the contentId-only and contest branches are not tried.
                        if (deeplinkPathArray.length > 1 && params.has("contentId")) {
                            String contentId = (String) params.get("contentId");
                            if ("discussion".equals(deeplinkPathArray[1])) {
                                String commentId = null;

                                try {
                                    if (deeplinkPathArray.length > 3) {
                                        commentId = deeplinkPathArray[3];
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                openDeepLinkDiscussion(context, contentId, commentId);
                            } else if ("content".equals(deeplinkPathArray[1])) {
                                openDeepLinkContent(context, contentId);
                            } else if ("place".equals(deeplinkPathArray[1])) {
                                openDeepLinkPlace(context, contentId);
                            }
                        }
                    } else if (params.has("contentId")) {
                        // Without a path, a contentId alone always opens it as an article.
                        String contentId = (String) params.get("contentId");

                        openDeepLinkContent(context, contentId);
                    } else if (params.optString("~tags").contains("\"" + ExtraFeedTypeEnum.CONTEST.getString() + "\"")) {
                        // A contest invite's link, tagged with the contest as its campaign
                        InviteFriendUtils.openDeepLinkContest(context);
                    }
                }

                // names() is non-empty here because +clicked_branch_link was found, so this test
                // always passes.
                if (params.names().length() > 0) {
                    Properties properties;
                    Iterator<String> keyList = params.keys();

                    properties = new Properties();

                    while (keyList.hasNext()) {
                        String key = keyList.next();
                        // Keys beginning with $ are left out of the tracked properties; keys
                        // beginning with + or ~ are kept.
                        if (!key.startsWith("$")) {
                            properties.put(key, params.get(key));
                        }
                    }

                    //Record to Segment "Clicked deep link" event
                    TrackingProvider.track("Clicked deep link", properties);
                    // getBoolean throws if +is_first_session is missing, and the outer catch then
                    // skips the referrer and login steps; +clicked_branch_link is already known to
                    // be true here.
                    if (params.getBoolean("+is_first_session") && params.getBoolean("+clicked_branch_link")) {
                        //Record to Segment "Installed from branch referrer" event
                        TrackingProvider.track("Installed from branch referrer", properties);
                    }
                }

                if (ExtraFeedTypeEnum.PREMIUM.getString().equals(params.optString("type"))
                    && params.getBoolean("+clicked_branch_link")
                    && params.getBoolean("+is_first_session")) {
                    // A missing userId, productId or purchaseMethod throws and aborts the rest of
                    // process, since only the months parse has its own catch.
                    String sourceUserId = (String) params.get("userId");
                    String productId = (String) params.get("productId");
                    String purchaseMethodId = (String) params.get("purchaseMethod");
                    int extendMonths;
                    try {
                        // For example, months "3" gives 3, while a missing or non-numeric value
                        // falls back to the default.
                        extendMonths = Integer.parseInt(params.get("months").toString());
                    } catch (Exception e) {
                        extendMonths = PremiumUtils.DEFAULT_EXTEND_MONTH;
                    }

                    ReferrerItem referrerItem = new ReferrerItem(ReferrerEnum.VIP, sourceUserId, productId, purchaseMethodId, extendMonths);
                    Log.d(TAG, "referrer item=" + referrerItem);

                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ReferrerItem>() {
                        }.getType();
                        String json = gson.toJson(referrerItem, type);
                        Log.d(TAG, "create referrer json=" + json);
                        // Only one referrer is stored; a later premium link overwrites it.
                        saveReferrerJSON(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "create referrer json error=" + e.getMessage());
                    }
                }

                // url login
                if ("login".equals(params.optString("action"))) {
                    Log.d(TAG, "url login");

                    UserAccount.getInstance().clearUserInfo();

                    // optString gives an empty string for a missing key, so an absent email,
                    // channel or lang is stored as an empty string.
                    String email = params.optString("email");
                    String channelId = params.optString("channel");
                    String lang = params.optString("lang");
                    UserAccount.getInstance().updateUserEmail(email);
                    SettingsUtils.setPrefAppChannel(channelId);
                    SettingsUtils.getInstance().updateLanguagePref(lang);
                    SettingsUtils.getInstance().updateCurrentContentLanguage(lang);
                    UserAccount.updateUserProfile(null, "url login");

                    // The listener is called after the account and settings are updated, before
                    // the restart toast is shown.
                    if (deeplinkUtilsListener != null) {
                        deeplinkUtilsListener.onUrlLogin();
                    }

                    Toast.makeText(context, context.getString(R.string.login_with_url_restart), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openDeepLinkContent(Context context, String contentId) {
        Log.d(TAG, "open deeplink content");

        Intent intent = new Intent();
        intent.setClass(context, ContentViewActivity.class);
        // Opens the article alone at position 0 with launcher type 4, unlike the 5 and 6 used when
        // an article is picked from a list.
        intent.putExtra("EXTRA_SELECTED_POSITION", 0);
        intent.putExtra("EXTRA_SELECTED_CONTENT_ID", contentId);
        intent.putExtra("EXTRA_LAUNCHER_TYPE", 4);
        context.startActivity(intent);
    }

    public static void openDeepLinkPlace(Context context, String placeId) {
        Log.d(TAG, "open deeplink place");

        // The place id is saved as the featured place before the detail screen opens.
        UserAccount.getInstance(context).setFeaturedPlaceId(context, placeId);
        Intent intent = new Intent(context, PlacesDetailActivity.class);
        intent.putExtra("placeId", placeId);
        intent.putExtra("referrer", "deep link");
        context.startActivity(intent);
    }

    private static void openDeepLinkDiscussion(Context context, String discussionId, @Nullable String commentId) {
        Log.d(TAG, "open deeplink discussion");

        Intent intent = new Intent(context, DiscussionDetailActivity.class);
        Bundle bundle = new Bundle();
        // ARGS_COMMENT_ID is added only when the path had a fourth segment.
        if (commentId != null) {
            bundle.putString("ARGS_COMMENT_ID", commentId);
        }
        bundle.putString("ARGS_REFERRER", "deeplink");
        bundle.putString("ARGS_DISCUSSION_ID", discussionId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private static void saveReferrerJSON(String json) {
        SharedPreferences preferences = EumakhApplication.getAppSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_REFERRER_JSON, json);
        // commit writes synchronously, so the referrer is on disk before process returns.
        editor.commit();
        Log.d(TAG, "save referrer json=" + json);
    }

    public static ReferrerItem getReferrerItem() {
        ReferrerItem referrerItem = null;
        SharedPreferences preferences = EumakhApplication.getAppSharedPreferences();
        String json = preferences.getString(PREF_REFERRER_JSON, null);
        if (json != null) {
            Log.d(TAG, "get referrer json=" + json);
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<ReferrerItem>() {
                }.getType();
                // A string that Gson cannot parse is logged and gives null, the same as no stored
                // referrer.
                referrerItem = gson.fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "get referrer item error=" + e.getMessage());
            }
        }

        return referrerItem;
    }

    public static void clearReferrerJSON() {
        SharedPreferences preferences = EumakhApplication.getAppSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        // Putting null for a key removes it from SharedPreferences, so getReferrerItem then
        // returns null.
        editor.putString(PREF_REFERRER_JSON, null);
        editor.commit();
        Log.d(TAG, "clear referrer json");
    }
}
