// Stand-in for the InMobi commons SDK (not served): no ad service runs here; initialize only logs.
package com.inmobi.commons;

import android.content.Context;
import android.util.Log;

public class InMobi {
    public static void initialize(Context context, String appId) {
        Log.d("InMobi", "initialize " + appId);
    }
}
