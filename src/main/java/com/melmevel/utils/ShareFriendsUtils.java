package com.melmevel.utils;

import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.melmevel.EumakhApplication;

import org.json.JSONArray;

/**
 * Keeps the Facebook friend list fetched for the signed-in token, so a new login with the same
 * token shows it without another request.
 */
public class ShareFriendsUtils {

    private static final String PREF_FRIEND_LIST = "fb_friend_list";
    private static final String PREF_TOKEN_TIMESTAMP = "fb_friend_list_token_timestamp";

    private static SharedPreferences getPreferences() {
        return EumakhApplication.getAppSharedPreferences(EumakhApplication.getContext());
    }

    /**
     * The cached friends, or null when none are cached or the cache can't be read.
     */
    public static JSONArray getFriendListFromCache() {
        String json = getPreferences().getString(PREF_FRIEND_LIST, null);
        try {
            return json == null ? null : new JSONArray(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveFriendListToCache(JSONArray friends) {
        getPreferences().edit().putString(PREF_FRIEND_LIST, friends.toString()).apply();
    }

    /**
     * When the current token was refreshed since the friends were cached, the cache is dropped,
     * the new token time kept, and true returned: the friends must be fetched again.
     */
    public static boolean resetTokenTimestamp() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        long timestamp = token == null ? 0 : token.getLastRefresh().getTime();
        SharedPreferences preferences = getPreferences();
        if (preferences.getLong(PREF_TOKEN_TIMESTAMP, -1) == timestamp) {
            return false;
        }
        preferences.edit().putLong(PREF_TOKEN_TIMESTAMP, timestamp).remove(PREF_FRIEND_LIST).apply();
        return true;
    }
}
