// Stand-in for the UserVoice SDK (not served): its forum and contact screens don't exist here, so
// launching them and tracking only log.
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.util.Log;

public class UserVoice {
    private static final String TAG = "UserVoice";
    private static Config config;

    public static void init(Config config, Context context) {
        UserVoice.config = config;
    }

    public static void launchForum(Context context) {
        Log.d(TAG, "forum " + config.site + " for " + config.getEmail());
    }

    public static void launchContactUs(Context context) {
        Log.d(TAG, "contact us " + config.site + " for " + config.getEmail());
    }

    public static void track(String event) {
        Log.d(TAG, "track " + event);
    }
}
