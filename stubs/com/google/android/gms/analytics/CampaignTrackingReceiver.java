// Stand-in for Google Analytics v4 of Play services (not served): install-referrer receiver; it
// only logs the campaign.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("GoogleAnalytics", "campaign " + intent.getStringExtra("referrer"));
    }
}
