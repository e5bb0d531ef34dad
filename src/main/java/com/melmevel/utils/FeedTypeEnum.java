/*
 * Defines feed item type strings with int codes, maps a string to its code, checks whether a
 * string is a handled type, and picks a localized label for a type. Codes are not consecutive (7,
 * 16 to 22, 99). The static helpers compare against each constant's string, not its enum name, so
 * OFFLINE matches "empty" and PREMIUM matches "vip_product".
 */
package com.melmevel.utils;

import android.content.Context;

import com.melmevel.news.malaysia.R;

public enum FeedTypeEnum {
    NEWS("news", 1),
    VIDEO("video", 2),
    SPONSORED("sponsored", 3),
    OTHER("other", 7),
    CONTENT_LIST("content_list", 8),
    DISCUSSION("discussion", 9),
    AD("ad", 10),
    OFFLINE("empty", 11),
    BROKEN("broken", 12),

    PREMIUM("vip_product", 16),
    MORE_DISCUSSION("more_discussion", 17),

    EXTERNAL_AD("external_ad", 18),
    HALF_AD("half_ad", 19),
    INTERSTITIAL_AD("interstitial", 20),

    PLACES_LIST("places_list", 21),
    PLACE("place", 22),

    MORE_SECTION("more_sections", 99);

    private final String type;
    private final int value;

    private FeedTypeEnum(String type, int val) {
        this.type = type;
        this.value = val;
    }

    public String getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    /**
     * Only eight types get their own code; every other string, including known ones such as
     * "sponsored" or "place", maps to OTHER's 7. For example, "video" gives 2 and "sponsored"
     * gives 7. A null t throws NullPointerException.
     */
    public static int typeToValue(String t){
        return t.equals(NEWS.type) ? NEWS.value :
               t.equals(VIDEO.type) ? VIDEO.value :
               t.equals(DISCUSSION.type) ? DISCUSSION.value :
               t.equals(CONTENT_LIST.type) ? CONTENT_LIST.value :
               t.equals(AD.type) ? AD.value :
               t.equals(HALF_AD.type) ? HALF_AD.value :
               t.equals(OFFLINE.type) ? OFFLINE.value :
               t.equals(BROKEN.type) ? BROKEN.value : OTHER.value;
    }

    /**
     * Null-safe; true for ten type strings only, so "sponsored", "place", "external_ad" and
     * "interstitial" return false.
     */
    public static boolean isValid(String s){
        return s!=null && (
                    s.equals(NEWS.type) ||
                    s.equals(VIDEO.type) ||
                    s.equals(DISCUSSION.type) ||
                    s.equals(AD.type) ||
                    s.equals(HALF_AD.type) ||
                    s.equals(CONTENT_LIST.type) ||
                    s.equals(OFFLINE.type) ||
                    s.equals(BROKEN.type) ||
                    s.equals(PREMIUM.type) ||
                    s.equals(MORE_DISCUSSION.type)
        );
    }

    /**
     * News, video, discussion and "vip_product" get their own labels; any other string, including
     * the ad types, gets the generic other label. A null t throws NullPointerException.
     */
    public static String getDisplayText(Context context, String t){
        return t.equals(NEWS.type) ? context.getResources().getString(R.string.fav_news) :
                t.equals(VIDEO.type) ? context.getResources().getString(R.string.fav_videos) :
                t.equals(DISCUSSION.type) ? context.getResources().getString(R.string.feed_type_discussions) :
                t.equals(PREMIUM.type) ? context.getResources().getString(R.string.feed_type_premium):
                context.getResources().getString(R.string.feed_type_other);
    }
}
