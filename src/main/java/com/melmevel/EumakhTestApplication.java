/*
 * Application class that exposes the same static helpers as EumakhApplication, backed by its own
 * static fields: context, endpoint strings, cached shared preferences, and the referrer and
 * contact-list accessors. Its onCreate assigns the static context before anything else and then
 * initializes ChannelsDataHelper with this instance. The static helpers therefore work for any
 * code that runs after that assignment. The referrer accessors keep their value in SettingsUtils,
 * with the same rules as the main application class.
 */
package com.melmevel;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.data.DatabaseHandler;
import com.melmevel.data.DatabaseProvider;
import com.melmevel.model.ShareFriendItem;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.AnalyticsExceptionParser;
import com.melmevel.utils.SettingsUtils;
import com.google.android.gms.analytics.ExceptionReporter;

import java.util.List;

/**
 * A lighter Application variant. onCreate only sets the static context and initializes channel data, so the analytics, GCM,
 * Realm and font setup done by EumakhApplication do not run here.
 */
public class EumakhTestApplication extends MultiDexApplication {

        // setup after creation of application object
        protected static Context context;

        public static final String BUGSENSE_KEY = "YOUR_MINT_API_KEY";
        public static final String CACHE_FOLDER = "/SpotNews";
        /**
         * Fallback that getAppReferrer returns after a reset or when the stored key is empty.
         */
        public static final String UNDEFINED = "undefined";
        /**
         * A cache separate from EumakhApplication's; both overloads here share it, and the first
         * caller's context opens it.
         */
        private static SharedPreferences sharedPreferences;
        private DatabaseHandler mDatabaseHandler;
        private String appReferrer;
        public static final String PREF_USER_SHOWED_FEATURE_PAGE = "showedFeaturePage";
	private List<ShareFriendItem> userFriendList;
	private List<ShareFriendItem> userContactList;

        /**
         * Persists the referrer and calls startAppReferrer; the field is overwritten by the next
         * getAppReferrer call.
         */
        public void setAppReferrer(String referrer) {
                appReferrer = referrer;
                SettingsUtils.getInstance().saveAppReferrer(referrer);
                SettingsUtils.getInstance().startAppReferrer();
        }

        /**
         * Returns "undefined" and resets the stored referrer when checkAppReferrer is true;
         * otherwise returns the stored key, or "undefined" when that key is empty.
         */
        public String getAppReferrer() {
                if(SettingsUtils.getInstance().checkAppReferrer()) {
                        appReferrer = UNDEFINED;
                        SettingsUtils.getInstance().resetAppReferrer();
                } else {
                        String appReferrerKey = SettingsUtils.getInstance().getAppReferrerKey();
                        if(!appReferrerKey.equals("")) {
                                appReferrer = appReferrerKey;
                        } else {
                                appReferrer = UNDEFINED;
                        }
                }

                return appReferrer;
        }

        /**
         * Assigns the context first, so ChannelsDataHelper's initialization, which runs before
         * super.onCreate(), already sees a non-null static context.
         */
        @Override
        public void onCreate(){
                Log.d("EumakhApplication", "Created!!");
                context = getApplicationContext();
                ChannelsDataHelper.getInstance(this).initialize();
        	super.onCreate();
        }

        /**
         * Installs multidex support before onCreate runs.
         */
        @Override
        protected void attachBaseContext(Context base) {
                super.attachBaseContext(base);
                MultiDex.install(this);
        }


        /**
         * Gives the handler AnalyticsExceptionParser only when the default uncaught-exception
         * handler is an ExceptionReporter.
         */
        private void initGoogleAnalytics() {
                Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                if (handler instanceof ExceptionReporter) {
                        ExceptionReporter reporter = (ExceptionReporter) handler;
                        reporter.setExceptionParser(new AnalyticsExceptionParser());
                }
        }

	/**
         * Setups default namespaces for database provider content URI's
         */
        private void setupDatabaseProviderNamespaces(){
                String authority = getApplicationContext().getPackageName();
                DatabaseProvider.AUTHORITY = authority;
                DatabaseProvider.CONTENT_URI = Uri.parse("content://" + authority);
                DatabaseProvider.CONTENT_URI_CATEGORIES = Uri.parse("content://" + authority + "/categories");
                DatabaseProvider.CONTENT_URI_ENABLED_CATEGORIES = Uri.withAppendedPath(DatabaseProvider.CONTENT_URI_CATEGORIES, "enabled");
                DatabaseProvider.CONTENT_URI_CATEGORY_BY_ID = Uri.withAppendedPath(DatabaseProvider.CONTENT_URI_CATEGORIES, "id");
                DatabaseProvider.CONTENT_URI_CATEGORY_BY_NAME = Uri.withAppendedPath(DatabaseProvider.CONTENT_URI_CATEGORIES, "name");
                DatabaseProvider.CONTENT_URI_ITEMS = Uri.parse("content://" + authority + "/items");
                DatabaseProvider.CONTENT_URI_ITEMS_BY_CATEGORY = Uri.withAppendedPath(DatabaseProvider.CONTENT_URI_ITEMS, "category");
                DatabaseProvider.CONTENT_URI_ITEMS_BY_CONTENT = Uri.withAppendedPath(DatabaseProvider.CONTENT_URI_ITEMS, "content");
                DatabaseProvider.CONTENT_URI_ITEMS_FAVORITES = Uri.withAppendedPath(DatabaseProvider.CONTENT_URI_ITEMS, "favorites");
                DatabaseProvider.CONTENT_URI_UNDOWNLOADED_ITEMS = Uri.withAppendedPath(DatabaseProvider.CONTENT_URI_ITEMS, "undownloaded");
                DatabaseProvider.CONTENT_URI_RELATIONSHIPS = Uri.parse("content://" + authority + "/relationships");
                DatabaseProvider.CONTENT_URI_LYRICS_ALBUMS = Uri.parse("content://" + authority + "/lyrics/albums");
                DatabaseProvider.CONTENT_URI_LYRICS_TRACKS = Uri.parse("content://" + authority + "/lyrics/tracks");
                DatabaseProvider.CONTENT_URI_LYRICS_CONTENTS = Uri.parse("content://" + authority + "/lyrics/contents");
                DatabaseProvider.CONTENT_URI_OFFICIAL_MVS = Uri.parse("content://" + authority + "/officialmvs");

                // setup content provider matchers
                DatabaseProvider.setupUriMatcher();
        }

        public DatabaseHandler getDatabaseHandler(){
                return mDatabaseHandler;
        }

        /**
         * Throws ClassCastException when the running Application is not this class.
         */
        public static EumakhTestApplication getApplication(Context context) {
                return (EumakhTestApplication) context.getApplicationContext();
        }

        /**
         * Null until onCreate runs.
         */
        public static Context getContext(){
                return EumakhTestApplication.context;
        }

        /** Check if String is null OR empty **/
        public static boolean isEmpty(String str) {
                // null and "" give true; a single space gives false.
                return str == null || str.length() == 0;
        }

        /**
         * Needs the static context set in onCreate; the Context overload does not.
         */
        public static String getApiEndpoint(){
                return getContext().getResources().getString(R.string.api_endpoint);
        }

        public static String getApiEndpoint(Context context){
                return context.getString(R.string.api_endpoint);
        }

        public static String getShareEndpoint(){
                String sharePoint = getContext().getResources().getString(R.string.share_endpoint);
	        // Example: S/ with channel KL gives S/kl/, because the channel is lowercased and a
	        // slash appended.
	        return sharePoint + SettingsUtils.getInstance().getPrefAppChannel().toLowerCase()+ "/";
        }

        public static String getDiscussionShareEndpoint(){
                return getContext().getResources().getString(R.string.discussion_share_endpoint);
        }

        public static String getCdnEndpoint(){
                return getContext().getResources().getString(R.string.cdn_endpoint);
        }

        public static String getGcmEndpoint(){
                return getContext().getResources().getString(R.string.gcm_endpoint);
        }

        public static String getGcmEndpoint(Context context){
                return context.getResources().getString(R.string.gcm_endpoint);
        }

        /**
         * Reads the static context, so it needs onCreate to have run; the instance it creates is
         * cached.
         */
        @Deprecated
        public static SharedPreferences getAppSharedPreferences(){
                if (sharedPreferences == null){
                        sharedPreferences = context.getSharedPreferences("com.melmevel_preferences", MODE_PRIVATE);
                }
                return sharedPreferences;
        }

        /**
         * The argument is used only when nothing is cached yet; after that the cached instance is
         * returned whatever context is passed.
         */
        public static SharedPreferences getAppSharedPreferences(Context context){
                if (sharedPreferences == null){
                        sharedPreferences = context.getSharedPreferences("com.melmevel_preferences", MODE_PRIVATE);
                }
                return sharedPreferences;
	}

	 public void setUserFriends(List<ShareFriendItem> friends){
		 userFriendList = friends;
	}

	/**
	 * Null until setContactList is called.
	 */
	public List <ShareFriendItem> getContactList(){
            return userContactList;
        }

        public void setContactList(List<ShareFriendItem> friends){
                userContactList = friends;
        }
}
