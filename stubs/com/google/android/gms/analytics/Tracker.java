// Stand-in for Google Analytics v4 of Play services (not served): hits go to the Android log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> params) {
        Log.d("GoogleAnalytics", "hit " + params);
    }
}
