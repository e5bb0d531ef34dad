package com.melmevel.utils;

/**
 * Whether ads from outside networks may be shown. The news feed turns them on once its native
 * ads load and off when loading fails; premium users get none.
 */
public class ExternalAdUtils {

    public enum ExternalAdType {
        CONTENT
    }

    private static final String CONTENT_AD_UNIT_ID = "YOUR_CONTENT_AD_UNIT_ID";

    private static boolean externalAdEnabled = false;

    public static boolean HasExternalAd() {
        return externalAdEnabled && !UserAccount.getInstance().isPremiumUser();
    }

    public static void setExternalAdEnabled(boolean enabled) {
        externalAdEnabled = enabled;
    }

    public static String getAdId(ExternalAdType type) {
        return CONTENT_AD_UNIT_ID;
    }
}
