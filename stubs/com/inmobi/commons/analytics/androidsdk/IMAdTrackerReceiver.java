// Stand-in for the InMobi commons SDK (not served): install-referrer receiver; it only logs.
package com.inmobi.commons.analytics.androidsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IMAdTrackerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("InMobi", "referrer " + intent.getStringExtra("referrer"));
    }
}
