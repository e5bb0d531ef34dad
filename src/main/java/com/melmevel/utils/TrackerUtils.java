/*
 * Deprecated analytics helpers. A lazily created Google Analytics tracker is what TimeTracker
 * sends its timing hits through. An ad-click hook reports revenue via TrackingProvider, and a
 * device identifier is built by hashing telephony and Android IDs into a UUID. Category, action
 * and timer names and payout rates are shared as constants.
 */
package com.melmevel.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melmevel.EumakhApplication;
import com.melmevel.api.TrackingProvider;
import com.melmevel.news.malaysia.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.segment.analytics.Properties;

import java.util.UUID;

@Deprecated
public class TrackerUtils {

    /**
     * Category for merchandise
     */
    public static final String TRACKER_CATEGORY_MERCHANDISE = "Merchandise";

    /**
     * Category for notifications
     */
    public static final String TRACKER_CATEGORY_NOTIFICATIONS = "Notifications";

    /**
     * Category for other K-pop apps
     */
    public static final String TRACKER_CATEGORY_OTHER_APPS = "Other Kpop Apps";

	/**
	 * Category for ads in the app
	 */
	public static final String TRACKER_CATEGORY_FLOATING_AD = "Floating Ad";
	/**
	 * Action labels that go with the floating-ad category above.
	 */
	public static final String TRACKER_ACTION_AD_CLICK = "Click";
	public static final String TRACKER_ACTION_AD_OPENED = "Open Link";
	public static final String TRACKER_ACTION_AD_CLOSE = "Close";
	public static final String TRACKER_ACTION_AD_SHOW = "Show";

    /**
     * Tracker Events
     */
    public static final String TRACKER_CATEGORY_EVENT = "Events & Tweets";

    public static final String TRACKER_ACTION_PAGE_OPENED = "Page Opened";

    public static final String TRACKER_ACTION_ITEM_CLICKED = "Item Clicked";

    /**
     * Timer names; a TimeTracker sends whatever name it is given as the timing hit's variable.
     */
    public static final String TRACKER_TIMER_IMAGE_LOAD = "Image Load";
    public static final String TRACKER_TIMER_NEWS_LOAD = "News Load";
    public static final String TRACKER_TIMER_FEED_LOAD = "Feed Load";
    public static final String TRACKER_TIMER_VIDEO_LOAD = "Video Load";


    /**
     * Google transaction categories
     */
    public static final String TRANS_CATEGORY_ADS = "Ads";
    public static final String TRANS_CATEGORY_MERCHANDISE = "Merchandise";

    /**
     * Merchandise payout rate per click
     */
    public static final double MERCHANDISE_PAY_PER_CLICK_RATE = 0.0015;

    /**
     * AdMob ad pay per click rate is 5 cents per click
     */
    public static final double ADS_PAY_PER_CLICK = 0.05;

    /**
     * Holds the single wrapper; stays null until the first getGoogleTracker call.
     */
    private static TrackerUtils instance;

    private Tracker googleTracker;

    /**
     * Get the shared Google Analytics tracker, creating it on first use
     */
    public static Tracker getGoogleTracker() {
        // The first call builds the tracker from the global_tracker XML config with advertising-ID
        // collection turned on; later calls skip this block and return the same Tracker.
        if(instance == null) {
            instance = new TrackerUtils();

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(EumakhApplication.getContext());
            instance.googleTracker = analytics.newTracker(R.xml.global_tracker);
            instance.googleTracker.enableAdvertisingIdCollection(true);
        }

        return instance.googleTracker;
    }

    /**
     * Measures one interval in milliseconds and reports it once as a Google Analytics timing hit.
     * The clock starts in the constructor, and start() restarts it. Example: created at 1000 ms
     * and stopped at 1350 ms, it sends a value of 350.
     */
    public static class TimeTracker {
        private String name;
        private long startTime;

        private long endTime = System.currentTimeMillis();
        private long elaspedTime = 0;
        /**
         * Set only after a hit is sent, so repeated stop() calls send nothing more.
         */
        private boolean completed = false;

        public TimeTracker(String name) {
            startTime = System.currentTimeMillis();
            this.name = name;
        }

        public TimeTracker start() {
            startTime = System.currentTimeMillis();
            return this;
        }

        public TimeTracker stop() {
            if (completed) {
                return this;
            }

            try {
                endTime = System.currentTimeMillis();
                elaspedTime = endTime - startTime;

                Tracker tracker = getGoogleTracker();

                tracker.send(new HitBuilders.TimingBuilder()
                        .setCategory(null)
                        .setValue(elaspedTime)
                        .setVariable(name)
                        .setLabel(null)
                        .build());

                Log.d("TimeTracker", "Timer " + name + " complete, elaspedTime=" + elaspedTime + "ms");


                // Set last, so if getting the tracker or sending throws, completed stays false and
                // a later stop() tries again, measuring from the same start time.
                completed = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return this;
        }
    }

    /**
     * Track when user clicks on the ad
     */
    public static void trackAdsClickTransaction(Context context) {
        // Passes the click to sendTransaction, which is empty, then records it through
        // TrackingProvider with a revenue property of 0.05.
        String affiliate = "AdMob";
        String category = TRANS_CATEGORY_ADS;
        String skuName = "ads_click";
        String itemName = "Ads click";
        double price = 0.05;

        sendTransaction(context, affiliate, category, skuName, itemName, price);

        Properties props = new Properties();
        props.put("revenue", price);
        TrackingProvider.track("Clicked advertisement", props);
    }

    /**
     * Does nothing; Google transactions are no longer sent
     */
    public static void sendTransaction(Context context, String affiliation,
                                        String category, String skuId,
                                        String itemName, double price) {
    }

    public static String getUniqueDeviceID(Context context) {
        // The cast requires a ContextWrapper such as an Activity or Application; any other Context
        // throws ClassCastException. Reading the device ID and SIM serial needs the phone-state
        // permission, without which the platform throws SecurityException.
        TelephonyManager tm = (TelephonyManager) ((ContextWrapper) context).getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // String concatenation turns a null result into the text "null", so the hashCode calls
        // below never see null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The Android ID hash fills the high 64 bits. For the low 64 bits, the device-ID hash is
        // shifted left 32 and combined by OR with the SIM-serial hash. The same three inputs
        // always give the same UUID string.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();
        return deviceId;
    }
}
