package com.melmevel.utils;

import android.content.SharedPreferences;

import com.melmevel.EumakhApplication;

/***
 * Helper class to manage data within shared preference.
 */
public class TooltipUtils {

    public static final String PREF_KEY_TOOLTIP_SHOWED_FEED_SECTION = "tooltip_feed_section";
    public static final String PREF_KEY_TOOLTIP_SHOWED_FEED_DISCUSSION = "tooltip_feed_discussion";
    public static final String PREF_KEY_TOOLTIP_SHOWED_CONTENT_SHARE = "tooltip_content_share";
    public static final String PREF_KEY_TOOLTIP_SHOWED_CONTENT_BOOKMARK = "tooltip_content_bookmark";
    public static final String PREF_KEY_TOOLTIP_SHOWED_CONTENT_ADD_SECTION = "tooltip_content_add_section";


    /***
     * Returns whether the tooltip has been shown
     * @param key tooltip key
     * @return boolean has been shown before or not.
     */
    public static boolean getTooltipShowed(String key) {
        // A key never written reads as false, so every tooltip counts as unshown until it is set.
        return EumakhApplication.getAppSharedPreferences().getBoolean(key, false);
    }

    /***
     * Sets whether the tooltip has been shown
     * @param key tooltip key
     */
    public static void setTooltipShowed(String key) {
        // Only ever writes true, so nothing in this class marks a tooltip unshown again.
        SharedPreferences.Editor editor = EumakhApplication.getAppSharedPreferences().edit();
        editor.putBoolean(key, true);
        // commit() writes synchronously, so the flag is stored before this returns.
        editor.commit();
    }
}
