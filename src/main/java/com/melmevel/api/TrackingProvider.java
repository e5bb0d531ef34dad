/*
 * Sends each analytics event on a new background thread: every track() call starts an
 * EventTrackThread. The thread adds app, channel, language, location, referrer, network, OS
 * version, group, app version and A/B test values to the given Properties. It then reports the
 * event to Segment Analytics and to the Facebook app events logger. The caller's Properties object
 * itself is filled in on that worker thread. Any exception during enrichment or sending is
 * printed, and the event is dropped.
 */
package com.melmevel.api;

import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.melmevel.EumakhApplication;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ABTestUtils;
import com.melmevel.utils.FeatureUtils;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UserAccount;
import com.facebook.appevents.AppEventsLogger;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.Map;

public class TrackingProvider {
    private final static String EVENT_TRACK_ENDPOINT = "e";

    /**
     * Starts from empty Properties. It returns at once, because the work runs on its own thread.
     */
    public static void track(String name) {
        TrackingProvider eumakhProvider = new TrackingProvider();
        eumakhProvider.eumakhTrack(name, new Properties());
    }

    public static void track(String name, Properties properties) {
        TrackingProvider eumakhProvider = new TrackingProvider();
        eumakhProvider.eumakhTrack(name,properties);
    }

    private void eumakhTrack(String name, Properties properties) {

        EventTrackThread thread = new EventTrackThread(name, properties);
        thread.start();

    }

    /**
     * Non-static inner class, so each instance holds the TrackingProvider that created it. One
     * thread is started per event, and nothing orders events relative to each other.
     */
    private class EventTrackThread extends Thread {

        private String name;
        private Properties properties;
        public EventTrackThread(String eventName, Properties eventProperties) {
            name = eventName;
            properties = eventProperties;
        }
        public void run() {
            try {

                // Lowers this thread's priority so event work yields to foreground threads.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                properties.put("android_package", ChannelsDataHelper.getInstance().getAppId());
                properties.put("channel", SettingsUtils.getInstance().getPrefAppChannel().toLowerCase());
                properties.put("language", SettingsUtils.getInstance().getCurrentContentLanguage());

                // if location exists, put it to properties
                if (UserAccount.getInstance().getLastKnownLngLat() != null) {
                    // The stored value is split on commas. For example, "101.69,3.14" gives
                    // location_lng 101.69 and location_lat 3.14. Any other number of parts skips
                    // both keys.
                    String[] lnglat = UserAccount.getInstance().getLastKnownLngLat().split(",");
                    if (lnglat.length == 2) {
                        properties.put("location_lng", lnglat[0]);
                        properties.put("location_lat", lnglat[1]);
                    }
                }

                properties.put("anonymous_id", UserAccount.getInstance().getAnonymousId());

                String appReferrer = EumakhApplication.getApplication(EumakhApplication.getContext()).getAppReferrer();
                if (appReferrer != "undefined") {
                    properties.put("app_referrer", appReferrer);
                }

                String appReferrerForeverKey = SettingsUtils.getInstance().getAppReferrerForeverKey();
                if (appReferrerForeverKey != null && appReferrerForeverKey.length() > 0) {
                    properties.put("app_referrer_forever", appReferrerForeverKey);
                }

                // Stored as the inverse of the connectivity check. Because it is a Boolean, the
                // Facebook event receives it as text.
                boolean offlineMode = !SettingsUtils.getInstance().checkNetworkConnected();
                properties.put("offline", offlineMode);

                String sdkVersion = Build.VERSION.RELEASE;
                properties.put("sdkVersion", sdkVersion);

                String groupName = UserAccount.getInstance().getUserChannelGroup();
                if (groupName != null) {
                    properties.put("sectionsGroup", groupName);
                }

                String versionCode = FeatureUtils.getAppVersionCode();
                if (versionCode != "undefined") {
                    properties.put("appVersion", versionCode);
                }

                // Each of the three A/B test keys is added only when a variation is assigned. The
                // property key is the text of the string resource, and the value is the variation.
                if(ABTestUtils.getVariationByKey(R.string.test_interstitial_on_exit_key) != null) {
                    properties.put(EumakhApplication.getContext().getResources()
                        .getString(R.string.test_interstitial_on_exit_key),
                        ABTestUtils.getVariationByKey(R.string.test_interstitial_on_exit_key));
                }

                if(ABTestUtils.getVariationByKey(R.string.test_discussion_feed_ads_key) != null) {
                    properties.put(EumakhApplication.getContext().getResources()
                            .getString(R.string.test_discussion_feed_ads_key),
                            ABTestUtils.getVariationByKey(R.string.test_discussion_feed_ads_key));
                }

                if(ABTestUtils.getVariationByKey(R.string.test_feed_grouped_key) != null) {
                    properties.put(EumakhApplication.getContext().getResources()
                            .getString(R.string.test_feed_grouped_key),
                            ABTestUtils.getVariationByKey(R.string.test_feed_grouped_key));
                }

                // Segment receives the full enriched set. trackFacebook then reads the same object
                // and keeps only values of certain types.
                Analytics.with(EumakhApplication.getContext()).track(name, properties);

                trackFacebook(name, properties);

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Only String, Boolean and Integer values are copied into the Bundle, a Boolean as its text
         * (Facebook takes strings and numbers only). Other types, such as Long, Double or nested
         * maps, are left out of the Facebook event.
         */
        private void trackFacebook(String name, Properties properties) {

            Bundle fbParams = new Bundle();

            for (Map.Entry<String, Object> property : properties.entrySet()) {
                String key = property.getKey();
                Object val = property.getValue();

                if(val instanceof String) {
                    fbParams.putString(key, (String) val);
                }
                else if(val instanceof Boolean) {
                    fbParams.putString(key, val.toString());
                }
                else if(val instanceof Integer) {
                    fbParams.putInt(key, (int) val);
                }
            }

            // A new logger is created for each event from the application context.
            AppEventsLogger logger = AppEventsLogger.newLogger(EumakhApplication.getContext());
            logger.logEvent(name, fbParams);

        }



    }

}
