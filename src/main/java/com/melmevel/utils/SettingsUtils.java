/*
 * Keeps the app's user settings in one private SharedPreferences file and offers typed getters and
 * setters for them, several of which write a computed default back the first time a key is
 * missing. The preferences handle is static and is set only when the singleton is built with a
 * non-null Context, so accessors that check it for null fall back to defaults before then, while
 * the rest would throw a NullPointerException. Defaults chain together: the channel falls back to
 * one derived from the content language, which falls back to the device locale and is also pushed
 * into the app resources. A notification-time dialog saves a comma-separated selection and
 * notifies Observers of the singleton. The class also holds timestamp-based expiry checks, device
 * and network probes, and a per-session interstitial counter.
 */
package com.melmevel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;

import com.melmevel.EumakhApplication;
import com.melmevel.api.TrackingProvider;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.data.DatabaseHandler;
import com.melmevel.data.SectionDataHelper;
import com.melmevel.model.FeedSection;
import com.melmevel.news.malaysia.R;
import com.segment.analytics.Properties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

/**
 * Extends Observable so that screens registered on the shared instance hear about settings changes
 * made through notifyChangesToObservers.
 */
public class SettingsUtils extends Observable {

    /**
     * Static and shared by every caller; assigned in the constructor and left untouched if that
     * constructor gets a null Context.
     */
    private static SharedPreferences preferences = null;

    private static final String PREF_APP_CHANNEL = "channel";

    private static final String SETTINGS_CONTENT_LANGUAGE_KEY = "settings_content_language";
    private static final String SETTINGS_NOTIFICATION_TIME = "settings_notification_time";

    public static final String PREF_FILE_NAME = "com.melmevel_preferences";
    private static final String PREF_APP_IGNORE_UNTIL_VERSION = "ignore_until_version";
    private static final String PREF_APP_IGNORE_LOCATION_CALLBACK = "ignore_location_callback";
    private static final String PREF_APP_REFERRER_KEY = "app_referrer_key";
    private static final String PREF_APP_REFERRER_FOREVER_KEY = "app_referrer_forever_key";
    private static final String PREF_CONTENT_FONT_SIZE_KEY = "content_font_size_key";
    private static final String PREF_APP_REFERRER_TIMESTAMP_KEY = "app_referrer_timestamp";
    private static final String PREF_APP_DISCUSSION_WELCOME = "app_discussion_welcome";
    private static final String PREF_APP_BREAKING_NEWS_ENABLED = "breaking_news_notification";
    private static final String PREF_APP_BREAKING_NEWS_FREQUENCY = "breaking_news_frequency";
    private static final String PREF_APP_BREAKING_NEWS_SECTIONS = "breaking_news_sections";
    private static final String PREF_CLEAN_DATABASE_TIMESTAMP_KEY = "clean_db_timestamp";
    boolean checkFirstViewAd = false;

    private static final String TAG = "SettingsUtils";

    /**
     * Created lazily by either getInstance overload; only the Context from the first call is kept.
     */
    private static SettingsUtils instance;
    /**
     * Static, so the count survives across screens until resetInterstitial sets it back to zero.
     */
    private static int articleViewThisSession = 0;

    private Context context;

    /**
     * Comma-separated entry values checked by default; they are compared as strings against
     * R.array.notification_time_entry_values.
     */
    public static final String defaultNotificationTime = "1,2,3";

    /**
     * One checked flag per notification-time entry; rebuilt each time the dialog opens and shared
     * by its click listeners, which read and write it.
     */
    private boolean[] arrPos;

    /**
     * Private so that instances come only from getInstance.
     */
    private SettingsUtils(Context context) {
        this.context = context;
        if (context != null)
            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Uses the application Context when it creates the singleton; if the singleton already exists,
     * it is returned as is.
     */
    @Deprecated
    public static SettingsUtils getInstance() {
        if (null == instance) {
            instance = new SettingsUtils(EumakhApplication.getContext());
        }

        return instance;
    }

    /**
     * A Context passed after the first construction is ignored.
     */
    public static SettingsUtils getInstance(Context context) {
        if (null == instance) {
            instance = new SettingsUtils(context);
        }

        return instance;
    }

    /**
     * Copies the current Configuration, sets its locale, and writes it back into the resources, so
     * text loaded afterwards uses that language. For example "id" selects Indonesian resources.
     * Any failure is printed and swallowed.
     */
    public void updateCurrentContentLanguage(String currentContentLanguage) {
        try {
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.locale = new Locale(currentContentLanguage);
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetAppLanguage(Context context) {
        Intent intent = ((Activity) context).getIntent();

        // Pass extra parameter into intent
        Bundle bundle = new Bundle();
        bundle.putBoolean("SECTION_CHANGE", true);

        intent.putExtras(bundle);

        ((Activity) context).finish();
        context.startActivity(intent);
    }

    /**
     * Observable.notifyObservers does nothing unless the changed flag is set first, so the two
     * calls must run in this order.
     */
    public void notifyChangesToObservers() {
        instance.setChanged();
        instance.notifyObservers();
    }

    /**
     * Each call reapplies the language to the resources as a side effect, not only the first.
     */
    public String getCurrentContentLanguage() {
        String currentContentLanguage = preferences.getString(SETTINGS_CONTENT_LANGUAGE_KEY, null);

        if (null == currentContentLanguage) {
            // Java's Locale can report the legacy code "in" for Indonesian, so it is normalised to
            // "id" before being saved and applied.
            currentContentLanguage = Locale.getDefault().getLanguage();
            if (currentContentLanguage.equalsIgnoreCase("in"))
                currentContentLanguage = "id";
            updateLanguagePref(currentContentLanguage);
        }
        updateCurrentContentLanguage(currentContentLanguage);
        return currentContentLanguage;
    }

    public void updateLanguagePref(String currentContentLanguage) {
        if (null != preferences) {
            SharedPreferences.Editor editor = preferences
                    .edit();
            editor.putString(SETTINGS_CONTENT_LANGUAGE_KEY, currentContentLanguage);
            // commit writes synchronously, so the saved language can be read back right after this
            // call.
            editor.commit();
        }
    }

    /**
     * Builds a four-entry multi-choice dialog in which the last entry means none; it saves the
     * confirmed choice and tells observers. All exceptions are printed and swallowed.
     */
    public void displayNotificationTimeSettingDialog(final Context context) {

        try {
            // getCurrentNotificationTime fills in and saves the default when nothing is stored
            // yet.
            final String time = getCurrentNotificationTime();

            final String[] values = context.getResources()
                    .getStringArray(R.array.notification_time_entry_values);

            if (time != null) {
                arrPos = new boolean[values.length];

                // An entry is checked when its value appears in the stored list; with "1,2,3",
                // entries whose values are "1", "2" and "3" are checked and the rest are not.
                String[] times = time.split(",");
                if (time != null) {
                    for (int i = 0; i < values.length; i++) {
                        boolean selectedTime = false;
                        for (int t = 0; t < times.length; t++) {
                            if (values[i].equals(times[t])) {
                                selectedTime = true;
                                break;
                            }
                        }
                        arrPos[i] = selectedTime;
                    }
                }

            } else {
                // Fallback state with only the fourth, none, entry checked.
                arrPos = new boolean[]{false, false, false, true};
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    context);


            builder.setMultiChoiceItems(R.array.notification_time_entries, arrPos,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which,
                                            boolean isChecked) {
                            // The list view and arrPos are updated together, because the confirm
                            // handler reads arrPos and not the list.
                            ListView list = ((AlertDialog) dialog).getListView();
                            if (which == 3) { //if user select "None" button then unselect all option(except "None" option)
                                for (int i = 0; i < 3; i++) {
                                    list.setItemChecked(i, false);
                                    arrPos[i] = false;
                                }
                            } else { //if user select first, second or third button then unselect "None" option
                                list.setItemChecked(3, false);
                                arrPos[3] = false;
                                // Picking any time entry clears none and records the new state of
                                // that entry.
                                arrPos[which] = isChecked;
                            }
                        }
                    });
            builder.setTitle(R.string.settings_notification_time_list_title);


            builder.setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialogInterface, int id) {
                            // Joins the values of checked entries. For example flags
                            // true,false,true,false over values v0..v3 give "v0,v2,", and the
                            // trailing comma is then trimmed. With nothing checked the result is
                            // an empty string.
                            String updateNotificationTimes = "";

                            for (int i = 0; i < arrPos.length; i++) {
                                if (arrPos[i]) {
                                    updateNotificationTimes += (values[i] + ",");
                                }
                            }
                            if (updateNotificationTimes.length() > 0)
                                updateNotificationTimes = updateNotificationTimes
                                        .substring(0,
                                                updateNotificationTimes.length() - 1);

                            if (null != updateNotificationTimes) {
                                // Update the notification time change
                                Properties props = new Properties();
                                props.put("time", updateNotificationTimes);
                                // The change is tracked before it is saved, then observers are
                                // notified after the save.
                                TrackingProvider.track("Changed notification time", props);

                                updateNotificationTimePref(updateNotificationTimes);

                                notifyChangesToObservers();
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialogInterface, int id) {
                            // Writes back the value read when the dialog opened, so the stored
                            // setting stays as it was; unsaved edits to arrPos are dropped because
                            // the next opening rebuilds them.
                            updateNotificationTimePref(time);
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDefaultNotificationTime() {
        return defaultNotificationTime;
    }

    /**
     * No null check on preferences, so this throws if no instance has been built yet. A missing
     * value is replaced by the default and stored.
     */
    public static String getCurrentNotificationTime() {
        String currentNotificationTime = preferences.getString(SETTINGS_NOTIFICATION_TIME, null);

        if (null == currentNotificationTime) {
            currentNotificationTime = getDefaultNotificationTime();
            updateNotificationTimePref(currentNotificationTime);
        }
        return currentNotificationTime;
    }

    public static void updateNotificationTimePref(String currentNotificationTime) {
        if (null != preferences) {
            SharedPreferences.Editor editor = preferences
                    .edit();
            editor.putString(SETTINGS_NOTIFICATION_TIME, currentNotificationTime);
            editor.commit();
        }
    }

    /**
     * Returns 0 both when no value is stored and when preferences are unavailable.
     */
    public static int getIgnoreUpdateVersion() {
        if (null != preferences) {
            return preferences.getInt(PREF_APP_IGNORE_UNTIL_VERSION, 0);
        }
        return 0;
    }

    /**
     * apply writes in the background, unlike the commit used elsewhere; the new value is visible
     * in memory right away.
     */
    public static void setIgnoreUpdateVersion(int ignoreUntil) {
        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(PREF_APP_IGNORE_UNTIL_VERSION, ignoreUntil);
            editor.apply();
        }
    }

    /**
     * Falls back to the channel that ChannelsDataHelper picks for the current content language and
     * stores it, so later calls read it straight from preferences.
     */
    public String getPrefAppChannel() {
        String channelId = null;
        if (null != preferences) {
            channelId = preferences.getString(PREF_APP_CHANNEL, null);
        }

        if (null == channelId) {
            String defaultLanguage = getCurrentContentLanguage();
            channelId = ChannelsDataHelper.getInstance(context).getCurrentChannel(defaultLanguage);
            setPrefAppChannel(channelId);
        }

        return channelId;
    }

    public static void setPrefAppChannel(String channel) {
        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PREF_APP_CHANNEL, channel);
            editor.apply();
        }
    }

    /**
     * Returns true when preferences are unavailable, but false when they exist and the key was
     * never set.
     */
    public static boolean getPrefIgnoreLocationCallback() {
        if (null != preferences) {
            return preferences.getBoolean(PREF_APP_IGNORE_LOCATION_CALLBACK, false);
        }
        return true;
    }

    public static void setPrefAppIgnoreLocationCallback(boolean ignore) {
        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(PREF_APP_IGNORE_LOCATION_CALLBACK, ignore);
            editor.apply();
        }
    }

    /**
     * Empty strings mark that no referrer is active; checkAppReferrer treats an empty timestamp as
     * not expired.
     */
    public void resetAppReferrer() {
        SharedPreferences.Editor editor = preferences
                .edit();
        editor.putString(PREF_APP_REFERRER_TIMESTAMP_KEY, "");
        editor.putString(PREF_APP_REFERRER_KEY, "");
        editor.commit();
    }

    /**
     * 3600000 ms is one hour. A timestamp stored at 10:00:00 checked at 11:00:01 gives 3601000 >
     * 3600000, so it is expired. Both times pass through TimeUtils string formatting, so precision
     * is limited to what that format keeps.
     */
    public boolean checkAppReferrer() {
        boolean expired = false;
        // expired when the referrer timestamp is more than an hour old
        String appReferrerTS = preferences.getString(PREF_APP_REFERRER_TIMESTAMP_KEY, "");
        if (!appReferrerTS.equals("")) {
            long last = TimeUtils.dateStringToMilliseconds(appReferrerTS);
            long current = TimeUtils.dateStringToMilliseconds(TimeUtils
                    .getCurrentDate());
            if (current - last > 3600000L) {
                expired = true;
            }
        }
        return expired;
    }

    public String getAppReferrerKey() {
        String appReferrer = preferences.getString(PREF_APP_REFERRER_KEY, "");
        return appReferrer;
    }

    /**
     * Stores only the key; the expiry clock starts separately in startAppReferrer.
     */
    public void saveAppReferrer(String appReferrer) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_APP_REFERRER_KEY, appReferrer);
        editor.commit();
    }

    public void startAppReferrer() {
        String currentDate = TimeUtils.getCurrentDate();
        SharedPreferences.Editor editor = preferences
                .edit();
        editor.putString(PREF_APP_REFERRER_TIMESTAMP_KEY, currentDate);
        editor.commit();
    }

    /**
     * Stored under its own key, so resetAppReferrer does not clear it.
     */
    public String getAppReferrerForeverKey() {
        String appReferrer = preferences.getString(PREF_APP_REFERRER_FOREVER_KEY, "");
        return appReferrer;
    }

    public void saveAppReferrerForever(String appReferrer) {
        SharedPreferences.Editor editor = preferences
                .edit();
        editor.putString(PREF_APP_REFERRER_FOREVER_KEY, appReferrer);
        editor.commit();
    }

    /**
     * Returns "normal" until a size has been saved.
     */
    public String getContentFontSize() {
        String currentFontSize = preferences.getString(PREF_CONTENT_FONT_SIZE_KEY, "normal");
        return currentFontSize;
    }

    public void saveContentFontSize(String size) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_CONTENT_FONT_SIZE_KEY, size);
        editor.commit();
    }

    /**
     * Delivery counts as enabled until the user turns it off.
     */
    public boolean isBreakingNewsDeliveryEnabled() {
        return preferences.getBoolean(PREF_APP_BREAKING_NEWS_ENABLED, true);
    }

    public void setBreakingNewsDeliveryEnabled(boolean enable) {
        SharedPreferences.Editor editor = preferences
                .edit();
        editor.putBoolean(PREF_APP_BREAKING_NEWS_ENABLED, enable);
        editor.commit();
    }

    /**
     * Defaults to 3 when no frequency has been saved.
     */
    public int getBreakingNewsFrequency() {
        return preferences.getInt(PREF_APP_BREAKING_NEWS_FREQUENCY, 3);
    }

    public void setBreakingNewsFrequency(int frequency) {
        SharedPreferences.Editor editor = preferences
                .edit();
        editor.putInt(PREF_APP_BREAKING_NEWS_FREQUENCY, frequency);
        editor.apply();
    }

    /**
     * Splitting the stored string: "a,b" gives [a, b], while an empty string gives a one-element
     * list holding "".
     */
    public ArrayList<String> getBreakingNewsSections() {
        String sectionsString = getPrefAppBreakingNewsSectionsString();
        String[] sections = sectionsString.split(",");
        return new ArrayList<>(Arrays.asList(sections));
    }

    /**
     * Read-once flag: the first call returns true and stores false, so every later call returns
     * false.
     */
    public boolean getDiscussionWelcome() {
        boolean showDiscussionWelcome = preferences.getBoolean(PREF_APP_DISCUSSION_WELCOME, true);
        if (showDiscussionWelcome) setDiscussionWelcome(false);

        return showDiscussionWelcome;
    }

    public void setDiscussionWelcome(boolean discussionWelcome) {
        SharedPreferences.Editor editor = preferences
                .edit();
        editor.putBoolean(PREF_APP_DISCUSSION_WELCOME, discussionWelcome);
        editor.apply();
    }

    /**
     * On first use, seeds the setting from the selected feed sections minus "top-stories". Once
     * seeded, even an empty list is saved as "", so the key exists and seeding is not repeated.
     */
    public String getPrefAppBreakingNewsSectionsString() {
        if (!preferences.contains(PREF_APP_BREAKING_NEWS_SECTIONS)) {
            SectionDataHelper sectionDataHelper = SectionDataHelper.getInstance();
            List<FeedSection> sections = sectionDataHelper.getSelectedSections();
            // Works on a copy so that removing entries does not change the list returned by
            // SectionDataHelper.
            List<FeedSection> copySections = new ArrayList<>(Arrays.asList(sections.toArray(new FeedSection[sections.size()])));
            if (copySections.size() > 0) {
                for (int i = 0; i < copySections.size(); i++) {
                    FeedSection section = copySections.get(i);
                    if (null != section && "top-stories".equals(section.getId())) {
                        copySections.remove(i);
                    }
                }
            }

            List<String> sectionIds = new ArrayList<>();
            for (FeedSection section : copySections) {
                sectionIds.add(section.getId());
            }
            setBreakingNewsSections(sectionIds);
        }
        // apply updates the in-memory map at once, so this read sees the value just seeded.
        return preferences.getString(PREF_APP_BREAKING_NEWS_SECTIONS, "");
    }

    public void setBreakingNewsSections(List<String> sections) {
        // An empty list joins to "", which still creates the key.
        String breakingNewsSections = TextUtils.join(",", sections);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_APP_BREAKING_NEWS_SECTIONS, breakingNewsSections);
        editor.apply();
    }

    /**
     * Asks the application's DatabaseHandler to clean up only when the named database file exists
     * and opens.
     */
    public void removeSqliteDatabase() {
        Log.d(TAG, "Checking sqlite database exist");
        boolean isDatabaseExists = checkDatabaseExists();
        if (isDatabaseExists) {
            Log.d(TAG, "Should remove old database, remove it now");
            DatabaseHandler database = EumakhApplication.getApplication(context).getDatabaseHandler();
            database.cleanDatabase();
        }
    }

    /**
     * Returns true only when the file exists and opens read-only. An SQLiteException counts as not
     * found, and the handle is closed in finally either way.
     */
    private boolean checkDatabaseExists() {
        SQLiteDatabase dbChecker = null;
        try {
            File database = EumakhApplication.getContext().getDatabasePath
                    ("bbcnewsreader.db");
            if (database.exists()) {
                Log.d(TAG, "Database founded");
                String dbPath = database.getAbsolutePath();
                Log.d(TAG, dbPath);
                dbChecker = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
            } else {
                Log.d(TAG, "Database not found");
            }
        } catch (SQLiteException e) {
            Log.d("SettingUtils", "Database not found");
        } finally {
            if (null != dbChecker) dbChecker.close();
        }

        return null == dbChecker ? false : true;
    }

    /**
     * 86400000 ms is 24 hours. A missing timestamp forces a clean, and a clean saved 25 hours ago
     * also returns true.
     */
    public boolean checkLastCleanTimestamp() {
        boolean clean = false;
        String lastCleanTS = preferences.getString(PREF_CLEAN_DATABASE_TIMESTAMP_KEY, "");
        if (lastCleanTS.equals("")) {
            clean = true;
        } else {
            long last = TimeUtils.dateStringToMilliseconds(lastCleanTS);
            long current = TimeUtils.dateStringToMilliseconds(TimeUtils
                    .getCurrentDate());
            if (current - last > 86400000L) {
                clean = true;
            }
        }
        return clean;
    }

    /**
     * Pairs with checkLastCleanTimestamp, which measures from the time saved here.
     */
    public void saveCleanDatabaseTimestamp() {
        String currentDate = TimeUtils.getCurrentDate();
        SharedPreferences.Editor editor = preferences
                .edit();
        editor.putString(PREF_CLEAN_DATABASE_TIMESTAMP_KEY, currentDate);
        editor.commit();
    }

    /**
     * Counts as a tablet when the smallest screen width is at least 600dp. That field exists only
     * from API 13, hence the version check. Any exception leaves the result false.
     */
    public boolean checkUserDevice() {

        boolean isTablet = false;
        try {
            Configuration config = EumakhApplication.getContext().getResources().getConfiguration();

            if (Build.VERSION.SDK_INT >= 13
                    && config.smallestScreenWidthDp >= 600)
                isTablet = true;
        } catch (Exception e) {
        }

        return isTablet;
    }

    /**
     * Only landscape returns true; portrait, undefined and any other orientation return false.
     */
    public boolean checkOrientation() {
        boolean showLandscape = false;
        Configuration config = EumakhApplication.getContext().getResources().getConfiguration();

        if (config == null) {
            showLandscape = false;

        } else {
            switch (config.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    showLandscape = true;
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    showLandscape = false;
                    break;
                default:
                    break;
            }
        }

        return showLandscape;
    }

    /**
     * Reports on the Wi-Fi network type alone, whatever network is currently active.
     */
    public boolean checkWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return (mWifi != null && mWifi.isConnected());
    }

    /**
     * A network that is still connecting also counts as connected.
     */
    public boolean checkNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        if(netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Premium users never advance the counter. Otherwise the counter increments on each call and
     * only the second call returns true; for example calls one, two and three return false, true
     * and false, until resetInterstitial restarts the count.
     */
    public boolean shouldShowInterstitial() {
        boolean show = false;
        if (!UserAccount.getInstance().isPremiumUser()) {
            int showAfter = 2;
            articleViewThisSession++;
            if (articleViewThisSession == showAfter) show = true;
        }
        return show;
    }

    /**
     * Lets the next second article view show an interstitial again.
     */
    public void resetInterstitial() {
        articleViewThisSession = 0;
    }
}
