/*
 * Application subclass that starts the app's services on process start and then acts as a static
 * hub that other code reaches through getContext() and getApplication(). onCreate runs a fixed
 * sequence: the analytics exception parser, the Branch, InMobi, Mint and Facebook SDKs, the user
 * account, GCM registration, typeface loading, content-provider URIs, Realm, usage stats, channel
 * and place-category data, and the analytics identify and track calls. The static context is
 * assigned partway through that sequence. The static endpoint and preference helpers dereference
 * it, so they work only after that point. The typeface getters and the referrer accessors ask
 * SettingsUtils on every call instead of caching its answers.
 */
package com.melmevel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.melmevel.api.TrackingProvider;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.data.DatabaseHandler;
import com.melmevel.data.DatabaseProvider;
import com.melmevel.data.RealmHandler;
import com.melmevel.data.PlaceCategoriesDataHelper;
import com.melmevel.model.ShareFriendItem;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.IdentifyAnalyticsThread;
import com.melmevel.threading.ThreadPoolManager;
import com.melmevel.utils.AnalyticsExceptionParser;
import com.melmevel.utils.FontsOverride;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UsageStatsUtils;
import com.melmevel.utils.UserAccount;
import com.facebook.FacebookSdk;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.Tracker;
import com.inmobi.commons.InMobi;
import com.segment.analytics.Analytics;
import com.splunk.mint.Mint;

import io.branch.referral.Branch;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.List;

/**
 * Convinience class to keep app related stuff Gets the application context from anywhere.
 */
public class EumakhApplication extends MultiDexApplication {
        // setup after creation of application object
        protected static Context context;
        public static final String BUGSENSE_KEY = "YOUR_MINT_API_KEY";
        public static final String CACHE_FOLDER = "/SpotNews";
        /**
         * Returned by getAppReferrer when the stored referrer has just been reset or no non-empty
         * key is stored.
         */
        public static final String UNDEFINED = "undefined";
        /**
         * Key names for preference entries; no method in this class reads or writes them.
         */
        public static final String PREF_USER_LOGGED_IN = "loggedIn";
        public static final String PREF_USER_SIGNUP_DATE = "userSignupDate";
        public static final String PREF_USER_NAME = "name";
        public static final String PREF_USER_FIRST_NAME = "firstName";
        public static final String PREF_USER_LEVEL_HAPPY_CARD = "showedHappyLevel";
        public static final String PREF_USER_SHOWED_HAPPY_CARD = "showedHappyInDate";
        public static final String PREF_USER_SHOWED_HAPPY_CARD_FEED_ZERO = "showedHappyFeedZeroInDate";
        public static final String PREF_USER_SHOWED_FEATURE_PAGE = "showedFeaturePage";
        public static final String PREF_USER_LAST_NAME = "lastName";
        public static final String PREF_USER_EUMAKH_SESSION_KEY = "eumakhSessionKey";
        public static final String PREF_USER_FB_ACCESS_TOKEN = "fbAccessToken";
        /**
         * One preferences instance cached for both getAppSharedPreferences overloads; whichever
         * overload runs first decides which context opens it.
         */
        private static SharedPreferences sharedPreferences;
        /**
         * Each face is loaded from assets once in onCreate and stays null before that, so a getter
         * called earlier returns null.
         */
        private Typeface mLatoBoldTypeface;
        private Typeface mLatoRegularTypeface;
        private Typeface mLatoItalicTypeface;
        private Typeface mLatoLightTypeface;
        private Typeface mLatoLightItalicTypeface;
        /**
         * Handed out by every Lato getter in place of its own face when the content language is
         * "my".
         */
        private Typeface mZawgyiOneTypeface;
        /**
         * Created in onCreate; getDatabaseHandler returns null before that.
         */
        private DatabaseHandler mDatabaseHandler;
        /**
         * Overwritten from SettingsUtils on each getAppReferrer call, so it only mirrors the
         * stored value.
         */
        private String appReferrer;
        private List<ShareFriendItem> userFriendList;
        /**
         * Held in memory only and null until setContactList is called.
         */
        private List<ShareFriendItem> userContactList;

        /**
         * Keeps the referrer in the field, persists it through SettingsUtils and then calls
         * startAppReferrer; getAppReferrer ignores the field and rereads the stored key.
         */
        public void setAppReferrer(String referrer) {
                appReferrer = referrer;
                SettingsUtils.getInstance().saveAppReferrer(referrer);
                SettingsUtils.getInstance().startAppReferrer();
        }

        /**
         * The result comes from SettingsUtils, not from the field. If checkAppReferrer reports
         * true, the stored referrer is reset and "undefined" is returned; otherwise the stored key
         * is returned, or "undefined" when that key is the empty string. Example: a stored key
         * "abc" gives "abc" when checkAppReferrer is false, but gives "undefined" and is reset
         * when it is true.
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

        @Override
        public void onCreate(){
                Log.d("EumakhApplication", "Created!!");
                super.onCreate();
                // Installs the analytics exception parser before any of the remaining start-up
                // steps run.
                initGoogleAnalytics();

                Branch.getAutoInstance(this);

                // From here on getContext() is non-null; the static endpoint and preference
                // helpers below dereference it and would throw NullPointerException if called
                // before this assignment.
                context = this;

                // Init InMobi ad service
                InMobi.initialize(this, getResources().getString(R.string.inmobi_id));

                Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

                FacebookSdk.sdkInitialize(getApplicationContext());
                // The returned instance is discarded; the call is made only for its side effects,
                // after the Facebook SDK has been initialized.
                UserAccount.getInstance();


                // Any exception from the GCM checks, the lookup or the registration is printed and
                // swallowed, so onCreate still finishes, only without push registration.
                try{
                        GCMRegistrar.checkDevice(this);
                        GCMRegistrar.checkManifest(this);

                        // Get GCM registration id
                        final String regId = GCMRegistrar.getRegistrationId(this);

                        Log.d("EumakhApplication", "Registration ID IS " + regId);

                        // Check if regid already presents
                        if (regId.equals("")) {
                                // Registration is not present, register now with GCM
                                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
                        } else {
                                // Device is already registered on GCM
                                Log.v("EumakhApplication", "Already registered");
                        }
                }catch(Exception e){
                        e.printStackTrace();
                }


                // Replaces the system MONOSPACE default with Lato Regular; the faces loaded next
                // are kept in fields and served by the typeface getters.
                FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/lato/Lato-Regular.ttf");
                mLatoBoldTypeface = Typeface.createFromAsset(getAssets(), "fonts/lato/Lato-Bold.ttf");
                mLatoRegularTypeface = Typeface.createFromAsset(getAssets(), "fonts/lato/Lato-Regular.ttf");
                mLatoItalicTypeface = Typeface.createFromAsset(getAssets(), "fonts/lato/Lato-Italic.ttf");
                mLatoLightTypeface = Typeface.createFromAsset(getAssets(), "fonts/lato/Lato-Light.ttf");
                mLatoLightItalicTypeface = Typeface.createFromAsset(getAssets(), "fonts/lato/Lato-LightItalic.ttf");
                mZawgyiOneTypeface = Typeface.createFromAsset(getAssets(), "fonts/zawgyi-one/zawgyi-one.ttf");

                // Created before the provider URIs are set and before Realm is configured.
                mDatabaseHandler = new DatabaseHandler(this);
                setupDatabaseProviderNamespaces();

                // Create Realm and Realm configs
                RealmConfiguration realmConfiguration = new RealmConfiguration.Builder(this)
                        .name("spotnews.realm")
                        .schemaVersion(10)
                        .deleteRealmIfMigrationNeeded()
                        .build();
                // With deleteRealmIfMigrationNeeded, a schema that differs from the one stored in
                // spotnews.realm (version 10 here) makes Realm delete and recreate the file
                // instead of migrating it, so local Realm data is lost on such a change. The
                // configuration becomes the default before the cleanup calls below run.
                Realm.setDefaultConfiguration(realmConfiguration);
                // Favourites of the legacy database move into Realm; unsaved feeds older than a day go.
                SettingsUtils.getInstance().removeSqliteDatabase();
                RealmHandler.cleanDatabase();

                // Start app stats collect
                UsageStatsUtils.getInstance().setLaunchStatsAtAppStart();

                // Init Channels Data
                ChannelsDataHelper.getInstance().initialize();

                PlaceCategoriesDataHelper.getInstance().initialize();

                // Init analytics data for user
                String email = UserAccount.getInstance().getUserEmail();
                String signUpDate = UserAccount.getUserSignupDate();
                // Identify runs on the thread pool only when both an email and a signup date are
                // known; a user missing either is not identified.
                if(email != null && signUpDate != null)
                {
                        ThreadPoolManager.startTask(new IdentifyAnalyticsThread(email, signUpDate, null), 1);
                }

                // Add app launch analytics tracking event
                TrackingProvider.track("Started App");

                // Registers a callback that runs once Segment's Google Analytics integration is
                // ready and enables advertising-ID collection on its Tracker. A failure while
                // registering is printed and logged to Mint instead of stopping start-up.
                try{
                        // Enable adId for Google Analytics tracking
                        Analytics.with(this).onIntegrationReady(Analytics.BundledIntegration.GOOGLE_ANALYTICS, new Analytics.Callback() {

                                @Override
                                public void onReady(Object instance) {
                                        Tracker tracker = (Tracker) instance;
                                        tracker.enableAdvertisingIdCollection(true);
                                }
                        });
                }catch (Exception e){
                        e.printStackTrace();
                        Mint.logException(e);
                }

        }

        /**
         * Installs multidex support on the base context before onCreate, so classes held in
         * secondary dex files can be loaded.
         */
        @Override
        protected void attachBaseContext(Context base) {
                super.attachBaseContext(base);
                MultiDex.install(this);
        }

        /**
         * Acts only when the current default uncaught-exception handler is Google Analytics'
         * ExceptionReporter, and then gives it AnalyticsExceptionParser to format reported
         * crashes. With any other handler, or none, nothing changes.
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
                // The appended-path URIs extend CONTENT_URI_CATEGORIES and CONTENT_URI_ITEMS, so
                // those base URIs must be assigned before the lines that extend them.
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

        /**
         * When the current content language is "my", this getter and the other four Lato getters
         * all return the same Zawgyi-One face; otherwise each returns its own Lato variant. The
         * language is read on every call, so a language change applies to the next lookup without
         * reloading any font.
         */
        public Typeface getLatoBoldTypeface(){
                if (SettingsUtils.getInstance().getCurrentContentLanguage().equals("my")) {
                        return mZawgyiOneTypeface;
                }
                return mLatoBoldTypeface;
        }

        public Typeface getLatoRegularTypeface(){
                if (SettingsUtils.getInstance().getCurrentContentLanguage().equals("my")) {
                        return mZawgyiOneTypeface;
                }
                return mLatoRegularTypeface;
        }

        public Typeface getLatoItalicTypeface(){
                if (SettingsUtils.getInstance().getCurrentContentLanguage().equals("my")) {
                        return mZawgyiOneTypeface;
                }
                return mLatoItalicTypeface;
        }

        public Typeface getLatoLightTypeface(){
                if (SettingsUtils.getInstance().getCurrentContentLanguage().equals("my")) {
                        return mZawgyiOneTypeface;
                }
                return mLatoLightTypeface;
        }

        public Typeface getLatoLightItalicTypeface(){
                if (SettingsUtils.getInstance().getCurrentContentLanguage().equals("my")) {
                        return mZawgyiOneTypeface;
                }
                return mLatoLightItalicTypeface;
        }

        public DatabaseHandler getDatabaseHandler(){
                return mDatabaseHandler;
        }

        /**
         * Casts the application context, so it throws ClassCastException when the running
         * Application is another class, such as EumakhTestApplication.
         */
        public static EumakhApplication getApplication(Context context) {
                return (EumakhApplication) context.getApplicationContext();
        }

        /**
         * Null until onCreate assigns it.
         */
        public static Context getContext(){
                return EumakhApplication.context;
        }

        /** Check if String is null OR empty **/
        public static boolean isEmpty(String str) {
                // Example: null and "" both give true, while " " has length 1 and gives false.
                return str == null || str.length() == 0;
        }

        /**
         * Needs the static context set in onCreate; the Context overload below works without it.
         */
        public static String getApiEndpoint(){
                return getContext().getResources().getString(R.string.api_endpoint);
        }

        public static String getApiEndpoint(Context context){
                return context.getString(R.string.api_endpoint);
        }

        public static String getShareEndpoint(){
                String sharePoint = getContext().getResources().getString(R.string.share_endpoint);
                // Lowercases the app channel and appends it with a trailing slash. Example: a
                // share_endpoint of S/ with channel KL gives S/kl/.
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
         * Reads the static context, so calling it before onCreate throws; the instance it creates
         * is cached in the shared field.
         */
        @Deprecated
        public static SharedPreferences getAppSharedPreferences(){
                if (sharedPreferences == null){
                        sharedPreferences = context.getSharedPreferences("com.melmevel_preferences", MODE_PRIVATE);
                }
                return sharedPreferences;
        }

        /**
         * Uses the same cache as the overload above, so the context argument matters only when
         * nothing has been cached yet.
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
	 * Returns the list last passed to setContactList, or null if none was.
	 */
	public List <ShareFriendItem> getContactList(){
            return userContactList;
        }

        public void setContactList(List<ShareFriendItem> friends){
                userContactList = friends;
        }
}
