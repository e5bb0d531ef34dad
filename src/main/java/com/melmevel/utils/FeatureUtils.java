/*
 * Reads the installed app's version code as a string, and returns EumakhApplication.UNDEFINED when
 * the package lookup throws.
 */
package com.melmevel.utils;

import android.content.Context;

import com.melmevel.EumakhApplication;

public class FeatureUtils {

    /**
     * The installed version code, or EumakhApplication.UNDEFINED when it can't be read.
     */
    public static String getBuildVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return EumakhApplication.UNDEFINED;
        }
    }

    /**
     * Does the same lookup through the application context, for callers that have no Context.
     */
    public static String getAppVersionCode() {
        return getBuildVersionCode(EumakhApplication.getContext());
    }
}
