/*
 * Receives the install-referrer broadcast and first hands the same intent to the InMobi, Google
 * Analytics campaign and Branch receivers, in that order. It then splits the referrer string into
 * query pairs, stores utm_source under install_referrer in shared preferences, and sends all pairs
 * in one tracking event. Any exception is printed and dropped.
 */
package com.melmevel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.melmevel.EumakhApplication;
import com.melmevel.api.TrackingProvider;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.inmobi.commons.analytics.androidsdk.IMAdTrackerReceiver;
import com.segment.analytics.Properties;

import io.branch.referral.InstallListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReferrerCatcher extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            Bundle bundle = intent.getExtras();

            // The library receivers share the outer try, so an exception in one skips the later
            // receivers and this class's own handling.
            IMAdTrackerReceiver inmobiReceiver = new IMAdTrackerReceiver();
            inmobiReceiver.onReceive(context, intent);

            CampaignTrackingReceiver googleReceiver = new CampaignTrackingReceiver();
            googleReceiver.onReceive(context, intent);

            InstallListener branchReceiver = new InstallListener();
            branchReceiver.onReceive(context, intent);

            SharedPreferences app_preferences = EumakhApplication.getAppSharedPreferences();

            if (bundle != null) {

                String referrer = bundle.getString("referrer");

                if (referrer != null) {

                    Log.d("ReferrerCatcher", "Received install_referrer intent, referrerString="+referrer);
                    Properties referrerParams = new Properties();
                    referrerParams.put("referrerString", referrer);

                    try {
                        // If parsing fails or returns null, the event carries only referrerString.
                        Map<String,String> queries = parseQueryString(referrer);

                        if (queries !=null){
                            Iterator it = queries.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry pairs = (Map.Entry)it.next();
                                referrerParams.put((String) pairs.getKey(), (String)pairs.getValue());
                                Log.d("ReferrerCatcher", "key="+pairs.getKey()+" value="+pairs.getValue());
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }


                    SharedPreferences.Editor editor = app_preferences.edit();
                    // For a referrer such as "utm_source=store&utm_medium=ad", "store" is saved.
                    // Without a utm_source pair, "any" is saved.
                    String utm_source = (String) referrerParams.get("utm_source");
                    if (utm_source == null)
                        utm_source = "any";
                    editor.putString("install_referrer", utm_source);
                    // apply writes the preference asynchronously.
                    editor.apply();

                    TrackingProvider.track("Installed from referrer", referrerParams);
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Splits on & and then on =. The key is the text before the first =, and the value is the text
     * between the first and second =, so "a=b=c" gives "b" and "a=" gives an empty value. Values
     * are not URL-decoded, and a repeated key keeps its last value. Any piece without =, an empty
     * string or null input makes the whole result null.
     */
    public static Map<String, String> parseQueryString(String data) {
        Map<String, String> mappedQueries;
        try{
            String queries[] = data.split("&");
            mappedQueries = new HashMap<>();
            for (String query : queries) {
                String key = query.split("=")[0];
                String value = query.split("=", -1)[1];
                mappedQueries.put(key, value);
            }
        } catch(Exception e){
            mappedQueries = null;
        }

        return mappedQueries;
    }
}
