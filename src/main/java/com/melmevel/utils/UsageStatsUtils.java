package com.melmevel.utils;

import android.content.SharedPreferences;

import com.melmevel.EumakhApplication;

/**
 * Class to store the usage stats such as number of launch, number of article viewed.
 */
public class UsageStatsUtils {

    private SharedPreferences preferences;

    /**
     * Created when the class loads, so the application's shared preferences must be available by
     * then.
     */
    private static UsageStatsUtils instance = new UsageStatsUtils();

    private static final String PREF_KEY_LEGACY_FIRST_LAUNCH_KEY = "launch_times";
    private static final String PREF_KEY_FIRST_LAUNCH_DATE = "first_launch_date";
    private static final String PREF_KEY_APP_LAUNCH_TIMES = "app_launch_times";
    private static final String PREF_KEY_FIRST_LAUNCH_KEY = "is_first_launch";
    private static final String PREF_KEY_GENDER_SURVEY = "gender_survey";

    private static final String PREF_KEY_CONTENT_VIEW_TIMES = "content_view_times";
    private static final String PREF_KEY_FEED_FLIP_TIMES = "feed_flip_times";

    private UsageStatsUtils() {
        preferences = EumakhApplication.getAppSharedPreferences();
    }

    public static UsageStatsUtils getInstance() {
        return instance;
    }

    /**
     * Called during the app start; stores the first launch date if none is found and counts the launch
     */
    public void setLaunchStatsAtAppStart() {
        setPrefFirstLaunchDate();
        setPrefLaunchTimes();
    }

    /**
     * To keep the date the user start using the app
     */
    public void setPrefFirstLaunchDate() {
        // Treats a missing date (-1) or zero as unset. An existing date is never overwritten.
        if (preferences.getLong(PREF_KEY_FIRST_LAUNCH_DATE, -1) <= 0) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(PREF_KEY_FIRST_LAUNCH_DATE, System.currentTimeMillis());
            editor.commit();
        }
    }

    /**
     * Check if it is the first launch of app or not; optionally store false after checking.
     *
     * @return true if it is just the first launch of the app
     */
    public boolean getFirstLaunch(boolean setToFalseAfterGet) {
        // Legacy launch counter
        int launchTimes = preferences.getInt(PREF_KEY_LEGACY_FIRST_LAUNCH_KEY, 0);
        // Defaults to true when the flag has never been written.
        boolean isFirstLaunch = preferences.getBoolean(PREF_KEY_FIRST_LAUNCH_KEY, true);

        // The flag is written after it has been read, so this call still returns the earlier
        // state.
        if (setToFalseAfterGet) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(PREF_KEY_FIRST_LAUNCH_KEY, false);
            editor.commit();
        }

        // A nonzero legacy counter marks an older install, which is never reported as a first
        // launch.
        return (isFirstLaunch && launchTimes == 0);
    }

    public boolean getGenderSurvey() {
        return preferences.getBoolean(PREF_KEY_GENDER_SURVEY, false);
    }

    public void setGenderSurvey() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_GENDER_SURVEY, true);
        editor.commit();
    }


    /**
     * Get number of days since first launch
     *
     * @return number of days since first launch
     */
    public int getDaysSinceFirstLaunch() {
        long firstLaunch = preferences.getLong(PREF_KEY_FIRST_LAUNCH_DATE, -1);
        // Returns 0 when no first-launch date has been stored.
        if (firstLaunch < 0) {
            return 0;
        }

        // Whole days, truncated. For example, 36 hours gives 1. The divisor of 86,400,000 fits in
        // an int.
        return (int) ((System.currentTimeMillis() - firstLaunch) / (1000 * 60 * 60 * 24));
    }

    /**
     * Add the app launch times to preference
     */
    public void setPrefLaunchTimes() {
        int launchTimes = preferences.getInt(PREF_KEY_APP_LAUNCH_TIMES, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_APP_LAUNCH_TIMES, launchTimes + 1);
        editor.commit();
    }

    /**
     * Reset the launch times history
     */
    public void resetPrefLaunchTimes() {
        SharedPreferences.Editor editor = preferences.edit();
        // Set to 1 rather than 0 so that the current launch still counts.
        editor.putInt(PREF_KEY_APP_LAUNCH_TIMES, 1);
        editor.commit();
    }

    /**
     * Get the number of times the app is launched
     *
     * @return number of times the app is launched
     */
    public int getPrefLaunchTimes() {
        return preferences.getInt(PREF_KEY_APP_LAUNCH_TIMES, 0);
    }

    /**
     * Add the no. of news articles viewed to report
     */
    public void setPrefContentViewTimes() {
        int launchTimes = preferences.getInt(PREF_KEY_CONTENT_VIEW_TIMES, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_CONTENT_VIEW_TIMES, launchTimes + 1);
        editor.commit();
    }

    /**
     * Get the number of times the articles are viewed
     *
     * @return number of times articles viewed
     */
    public int getPrefContentViewTimes() {
        return preferences.getInt(PREF_KEY_CONTENT_VIEW_TIMES, 0);
    }

    /**
     * Add the no. of feed is flipped to report
     */
    public void setPrefFeedFlipTimes() {
        int swipeTimes = preferences.getInt(PREF_KEY_FEED_FLIP_TIMES, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_FEED_FLIP_TIMES, swipeTimes + 1);
        editor.commit();
    }

    /**
     * Get the number of times the feed is flipped
     *
     * @return number of times the feed is flipped
     */
    public int getPrefFeedFlipTimes() {
        return preferences.getInt(PREF_KEY_FEED_FLIP_TIMES, 0);
    }

}
