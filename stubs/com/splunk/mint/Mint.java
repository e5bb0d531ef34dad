// Stand-in for Splunk MINT (not served): sessions and handled exceptions go to the Android log.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {
    private static final String TAG = "Mint";

    public static void initAndStartSession(Context context, String apiKey) {
        Log.d(TAG, "session started");
    }

    public static void logException(Exception exception) {
        Log.e(TAG, "handled exception", exception);
    }
}
