/*
 * Drives the app's main feed screen: a tabbed pager paired with a five-item bottom bar, plus a
 * splash overlay, deep-link routing, Facebook login, location-based sections, push registration
 * and an ad-free subscription purchase. onCreate first calls isFirstLaunch, which may send the
 * user to WelcomeActivity and finish; in that case every other setup step is skipped. Static
 * fields (instance, ranFirstTimeFlow, splashShown, deepLinkContentId, screen size) outlive any one
 * activity object and are shared with later instances in the same process. Worker threads and
 * callbacks report back through mHandler or runOnUiThread, and lifecycle methods pair up
 * connect/disconnect, register/unregister and session open/close.
 */
package com.melmevel.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.melmevel.EumakhApplication;
import com.melmevel.adapters.FeedPagerAdapter;
import com.melmevel.api.SectionProvider;
import com.melmevel.api.TrackingProvider;
import com.melmevel.api.VersionProvider;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.data.SectionDataHelper;
import com.melmevel.events.EditionLanguageChangeEvent;
import com.melmevel.events.ExitAppEvent;
import com.melmevel.fragments.NewsFeedFragment;
import com.melmevel.fragments.PlacesListingFragment;
import com.melmevel.fragments.SectionsFragment;
import com.melmevel.model.FeedSection;
import com.melmevel.model.ReferrerItem;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.IdentifyAnalyticsThread;
import com.melmevel.threading.ThreadPoolManager;
import com.melmevel.utils.ABTestUtils;
import com.melmevel.utils.DeeplinkUtils;
import com.melmevel.utils.GCMServerUtilities;
import com.melmevel.utils.InviteFriendModuleUtils;
import com.melmevel.utils.PermissionUtils;
import com.melmevel.utils.PremiumUtils;
import com.melmevel.utils.ReviewModuleUtils;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UsageStatsUtils;
import com.melmevel.utils.UserAccount;
import com.melmevel.utils.in_app_purchase.IabHelper;
import com.melmevel.utils.in_app_purchase.IabResult;
import com.melmevel.utils.in_app_purchase.Inventory;
import com.melmevel.utils.in_app_purchase.Purchase;
import com.melmevel.widget.CustomViewPager;
import com.melmevel.widget.UpdateOverlay;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.newrelic.agent.android.NewRelic;
import com.segment.analytics.Properties;
import com.splunk.mint.Mint;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Observes the SettingsUtils singleton: it is added as an observer in onCreate on non-first
 * launches and removed in onDestroy, and any notification from it reloads top stories through
 * update.
 */
public class FeedActivity extends BaseActivity implements Observer  {

    /**
     * Keys for extras that onCreate reads from the launching intent when they are present.
     */
    public static final String ARGS_SECTION_IDS = "SECTION_IDS";
    public static final String ARGS_SECTION_CHANGE = "SECTION_CHANGE";
    public static final String ARGS_REFERRER = "REFERRER";
    public static final String ARGS_APP_REFERRER = "APP_REFERRER";
    public static final String SIGN_IN_DISPLAY = "SIGN_IN_DISPLAY";

    private static final String TAG = "FeedActivity";

    /**
     * Display modes computed by checkDisplayMode; a handset is locked to portrait, and tablets
     * pick landscape or portrait from SettingsUtils.checkOrientation.
     */
    public static final int DISPLAY_MODE_HANDSET = 0;
    public static final int DISPLAY_MODE_TABLET_LANDSCAPE = 1;
    public static final int DISPLAY_MODE_TABLET_PORTRAIT = 2;

    /**
     * Message codes for mHandler; worker threads send them so the dialogs are shown on the main
     * thread.
     */
    private static final int MESSAGE_SHOW_REVIEW_DIALOG = 3;
    private static final int MESSAGE_SHOW_VERSION_UPGRADE = 4;

    /**
     * Delay in milliseconds before the splash overlay slides out.
     */
    private static final long SPLASH_SCREEN_TIME_INTERVAL = 3000;
    /**
     * Two back presses no more than this many milliseconds apart finish the activity; see
     * onBackPressed.
     */
    private static final long PRESS_BACK_TIME_INTERVAL = 2000L;

    private AHBottomNavigation bottomNavigation;

    private CallbackManager callbackManager;

    /**
     * Pixel size of the display, written by setScreenSize from checkDisplayMode and onResume,
     * readable by other classes without an activity reference.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * A value of -1 means no pending orientation request; checkDisplayMode uses a landscape or
     * portrait value once on a tablet and then resets it to -1.
     */
    public static int screenOrientation = -1;

    private Context context;

    private boolean isForceOffline;
    private boolean mIsDestroyed = false;

    private String[] sectionIds;

    /**
     * Set when the GET_ACCOUNTS permission was not granted from the permission dialog, so the next
     * runUserEmailRelatedTasks call skips the dialog and calls getUserGoogleAccount directly.
     */
    private boolean getAccountDialogShown = false;
    /**
     * Most recently created FeedActivity, assigned at the start of onCreate and returned by
     * getInstance.
     */
    private static FeedActivity instance;

    private FeedPagerAdapter mFeedPagerAdapter;

    private CustomViewPager mViewPager;
    private ArrayList<AHBottomNavigationItem> mBottomNavigationItems = new ArrayList<>();
    private BroadcastReceiver newFeedsReceiver = null;

    public String referrer;
    public boolean checkSectionChange;

    private ArrayList<FeedSection> sectionItems;


    /**
     * Static, so the welcome redirect in isFirstLaunch runs at most once per process even if the
     * activity is recreated.
     */
    private static boolean ranFirstTimeFlow = false;
    /**
     * Static guard for showSplash; onBackPressed resets it so the splash shows again when the
     * activity is next created in the same process.
     */
    private static boolean splashShown = false;

    /**
     * Written by VersionChecker on a worker thread and read by mHandler on
     * MESSAGE_SHOW_VERSION_UPGRADE, which clears it after showing the overlay.
     */
    private boolean showVersionUpgrade;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Static id of the last content opened from a deep link; openDeepLinkContent ignores a repeat
     * of the same id.
     */
    private static String deepLinkContentId;

    /**
     * Assigned by getNewsFeedFragment, which builds a new instance on every call; event and
     * observer handlers create it on demand when it is still null.
     */
    public NewsFeedFragment mNewsFeedFragment;

    /**
     * Request code passed to launchPurchaseFlow; the result comes back through onActivityResult to
     * mIabHelper.
     */
    private static final int RC_REQUEST = 8888;
    private IabHelper mIabHelper;
    /**
     * True once inventory or a finished purchase shows the subscription SKU;
     * purchasePremiumAdsFree does nothing while it is true.
     */
    boolean mAdsFreeSubscribed = false;

    /**
     * Set only after the background fetch in getSection has stored the sections; while false,
     * getSection may run again.
     */
    private boolean mCustomSectionsRan;//make sure the custom sections are get for one launch
    private View mSplash;
    /**
     * Limits the exit interstitial to one load per activity instance.
     */
    private boolean mInterstitialCalled;
    /**
     * Time of the last back press that started the exit flow; starting at 0 makes the first press
     * always count as outside the double-press window.
     */
    private long startTime = 0;
    /**
     * Request codes handled in onRequestPermissionsResult; the places tab's own code is routed to
     * that fragment.
     */
    private static final int PERMISSIONS_REQUEST_GET_ACCOUNTS = 143;
    private static final int PERMISSIONS_REQUEST_COARSE_LOCATION = 243;

    public static FeedActivity getInstance(){
        return instance;
    }


    /**
     * Builds a top-stories NewsFeedFragment with feed_item_type set to "top-stories", stores it in
     * mNewsFeedFragment and returns it; any earlier instance in the field is replaced.
     */
    public NewsFeedFragment getNewsFeedFragment(){

        mNewsFeedFragment= new NewsFeedFragment();
        Bundle DefaultArguments= new Bundle();
        DefaultArguments.putString("feed_item_type", "top-stories");
        mNewsFeedFragment.setArguments(DefaultArguments);

        return mNewsFeedFragment;
    }


    /**
     * Created while the activity is constructed on the main thread, so its messages and the
     * delayed splash runnable run on the UI thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if(message != null){
                switch (message.what) {
                    // Shows the review dialog when the review module applies and records that it
                    // was shown; otherwise shows the invite dialog only when a review dialog
                    // choice was already stored (not -1) and the invite module applies.
                    case MESSAGE_SHOW_REVIEW_DIALOG:
                        if(ReviewModuleUtils.displayReviewModule()){
                            ReviewModuleUtils.showFlowDialog(context);
                            ReviewModuleUtils.saveReviewedFlag(true);
                        } else if (ReviewModuleUtils.getReviewFlowDialogChoice() != -1 && InviteFriendModuleUtils.displayInviteModule()) {
                            InviteFriendModuleUtils.showFlowDialog(context);
                        }
                        break;
                    case MESSAGE_SHOW_VERSION_UPGRADE:
                        // The flag is cleared after showing so one version check produces at most
                        // one overlay.
                        if(showVersionUpgrade){
                            UpdateOverlay.show(FeedActivity.this);
                            showVersionUpgrade = false;
                        }
                        break;
                }
            }
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        setContentView(R.layout.feed_activity);

        this.context = this;

        instance = this;

        sendLoginAnalytics();

        // isFirstLaunch also shows the splash; when it returns true the activity is already
        // finishing, so none of the setup below runs.
        if(!isFirstLaunch()) {
            NewRelic.withApplicationToken("YOUR_NEW_RELIC_APP_TOKEN")
                    .start(this.getApplication());

            Bundle extras = getIntent().getExtras();
            // Without extras checkSectionChange stays false, referrer stays null, and sectionIds
            // stays null, which makes checkOfflineMode use the user's selected sections.
            if (extras != null) {
                this.checkSectionChange = extras.getBoolean(FeedActivity.ARGS_SECTION_CHANGE);
                this.sectionIds = extras.getStringArray(FeedActivity.ARGS_SECTION_IDS);
                this.referrer = extras.getString(FeedActivity.ARGS_REFERRER);

                String appReferrer = extras.getString(FeedActivity.ARGS_APP_REFERRER);

                // The app referrer is stored on the application object only when the extra is
                // present, so an earlier value is not wiped.
                if(appReferrer != null){
                    EumakhApplication.getApplication(this.context).setAppReferrer(appReferrer);
                }
            }

            // The extras are read before runUserEmailRelatedTasks because it reads
            // checkSectionChange.
            this.setupComponent();

            checkDisplayMode();

            runUserEmailRelatedTasks();

            // Matched by deleteObserver in onDestroy; without it settings changes would not reload
            // the top-stories feed.
            SettingsUtils.getInstance().addObserver(this);

            checkFacebookLogin();

            // The client is built before setupPremiumAdsFree and the offline check; getSection
            // later reads the last location through it, and onStart/onStop connect and disconnect
            // it.
            buildGoogleApiClient();

            setupPremiumAdsFree();

            // The offline path runs only if no network is available at creation time; otherwise
            // the feed loads through its own fragment.
            if (!SettingsUtils.getInstance().checkNetworkConnected()) {
                checkOfflineMode();
            }

            tracking();
        }
    }

    private void tracking(){
        TrackingProvider.track("Viewed Top Stories Page");
    }

    /**
     * Builds the feed pager and the bottom navigation bar and wires them together; the whole body
     * is wrapped in one try, so a failure part way through leaves a partly set up UI and only logs
     * the exception.
     */
    private void setupComponent(){
        try {
            mFeedPagerAdapter = new FeedPagerAdapter(getSupportFragmentManager(), this);

            mViewPager = (CustomViewPager) findViewById(R.id.feed_pager);
            // Page changes are made by the tab listener calling setCurrentItem rather than by the
            // pager on its own.
            mViewPager.setPagingEnabled(false);


            mViewPager.setAdapter(mFeedPagerAdapter);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // On returning to page 0 with a pending section change, the page's fragment is
                    // found by the tag FragmentPagerAdapter assigns, "android:switcher:<pager
                    // id>:<position>"; for pager id 7 and position 0 the tag is
                    // "android:switcher:7:0".
                    if (position == 0) {
                        if (SectionsFragment.getInstance() != null) {
                            boolean changeSections = SectionsFragment.getInstance().changeSections;
                            if (changeSections) {
                                Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + mViewPager.getCurrentItem());
                                if (fragment instanceof NewsFeedFragment) {
                                    ((NewsFeedFragment) fragment).refreshNewsFeed("top-stories", true);

                                    boolean showDialog = SectionsFragment.getInstance().showCongratulationDialog;
                                    if (showDialog) {
                                        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FeedActivity.this.context);
                                        final View dialogView = View.inflate(FeedActivity.this.context, R.layout.section_change_dialog, null);

                                        TextView btnRead = (TextView) dialogView.findViewById(R.id.btn_read);

                                        dialogBuilder.setView(dialogView);
                                        final AlertDialog dialog = dialogBuilder.show();
                                        btnRead.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                    }
                                    // The backend update and the flag reset happen only when the
                                    // page-0 fragment was found as a NewsFeedFragment; otherwise
                                    // the change stays pending for the next visit.
                                    SectionDataHelper.getInstance().updateBackendSectionChange();
                                    SectionsFragment.getInstance().changeSections = false;
                                }
                            }
                        }
                        // Keeps the bottom bar highlight on tab 0 whenever page 0 is selected.
                        goBackTopStoriesPage();
                    }


                    // Every page selection is tracked; the referrer from the launching intent is
                    // attached when one was given.
                    Properties props = new Properties();
                    if(referrer != null){
                        props.put("referrer",referrer);
                    }

                    // Positions map to the bottom bar order set below; a position outside 0 to 4
                    // is tracked with an empty name. For position 2 the referrer is overwritten
                    // with "trending", so a "push" referrer is reported as "trending".
                    String trackingName = "";
                    if(position == 0){
                        trackingName = "Viewed Top Stories Page";
                    }else if(position == 2){
                        trackingName = "Viewed Discussion Page";
                        props.put("referrer","trending");
                    }else if(position == 3){
                        trackingName = "Viewed Notification Page";
                    }else if(position == 4){
                        trackingName = "Viewed Menu Page";
                    }else if(position == 1){
                        trackingName = "Viewed Local Page";
                    }

                    TrackingProvider.track(trackingName,props);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Keeps up to four pages on either side of the current one attached, so moving between
            // the five tabs does not destroy page fragments.
            mViewPager.setOffscreenPageLimit(4);




            /**
             * AHBottomNavigationViewItems
             */
            bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

            // Create items
            AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.bottom_bar_news, R.mipmap.ic_action_feed, R.color.spot_accent_button);
            // Item order fixes the positions used everywhere else: 0 news, 1 local, 2 discussions,
            // 3 notifications, 4 menu.
            AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.bottom_bar_local, R.mipmap.ic_action_local, R.color.spot_accent_button);
            AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.bottom_bar_discussions, R.mipmap.ic_action_discussion, R.color.spot_accent_button);
            AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.bottom_bar_notifications, R.mipmap.ic_action_notification, R.color.spot_accent_button);
            AHBottomNavigationItem item5 = new AHBottomNavigationItem(R.string.bottom_bar_menu, R.mipmap.ic_action_menu, R.color.spot_accent_button);

            // Add items
            mBottomNavigationItems.add(item1);
            mBottomNavigationItems.add(item2);
            mBottomNavigationItems.add(item3);
            mBottomNavigationItems.add(item4);
            mBottomNavigationItems.add(item5);
            bottomNavigation.addItems(mBottomNavigationItems);

            // Always show the item titles
            bottomNavigation.setForceTitlesDisplay(true);

            bottomNavigation.setBehaviorTranslationEnabled(false);


            // Set notification margin left/right
            bottomNavigation.setNotificationMarginLeft(-50, -50);

            // Set notification bubble background
            bottomNavigation.setNotificationBackground(getResources().getDrawable(R.drawable.notification_bubble));

            // Shows a "1" badge on the discussions tab (index 2) when the flag is set; selecting
            // that tab clears it through setNotificationCount(0, 2).
            if (UserAccount.getInstance().getRedDotOnDiscussionTab()) {
                bottomNavigation.setNotification("1", 2);
            }
            // Change colors
            bottomNavigation.setAccentColor(getResources().getColor(R.color.spot_accent_button));

            // Set listeners
            bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
                @Override
                public boolean onTabSelected(int position, boolean wasSelected) {
                    switch (position){
                        case 0:
                            if(wasSelected){
                                NewsFeedFragment newsFragment = (NewsFeedFragment)mFeedPagerAdapter.getItem(position);
                                newsFragment.flipToTop();

                            }else {
                                mViewPager.setCurrentItem(position, false);
                            }
                            break;

                        case 1:
                            PlacesListingFragment placesListingFragment = (PlacesListingFragment)mFeedPagerAdapter.getItem(position);
                            placesListingFragment.getLocation();
                            mViewPager.setCurrentItem(position, false);
                            break;

                        case 2:
                        case 4:
                            // Clearing with count 0 sets an empty badge string on the tab that was
                            // selected.
                            setNotificationCount(0, position);
                            mViewPager.setCurrentItem(position, false);
                            break;

                        case 3:
                            setNotificationCount(0, 3);
                            mViewPager.setCurrentItem(position, false);
                            break;

                    }

                    return true;
                }
            });

            // Set current item programmatically
            bottomNavigation.setCurrentItem(0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Despite its name it sends nothing: it stores the first run's date, formatted as
     * year-month-day with hyphens, under "userSignupDate" in the private preferences file, and
     * only when no value is already stored.
     */
    private void sendLoginAnalytics(){
        SharedPreferences sp = getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
        if(sp != null) {
            String preferenceString = sp.getString("userSignupDate", null);

            if(preferenceString == null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String userSignupDate = sdf.format(new Date());

                SharedPreferences.Editor editor = sp.edit();
                editor.putString("userSignupDate", userSignupDate);
                editor.apply();
            }
        }
    }

    /**
     * Creates the callback manager that onActivityResult forwards every result to, so LoginManager
     * can report login outcomes to the callback registered here.
     */
    private void checkFacebookLogin()
    {
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i(TAG, "Facebook logged in");

                        // Two independent Graph requests follow a login; each updates the user
                        // profile separately.
                        getFacebookId();
                        getFacebookFriendIds();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if(exception != null) {
                            exception.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Asynchronously asks the Graph API for the current user and sends the returned id to the
     * profile as fb_id; an empty or missing id sends nothing, and response errors are only logged.
     */
    private void getFacebookId() {

        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject user, GraphResponse response) {
                        if(user != null && user.optString("id").length() > 0) {
                            try {
                                String userId = user.optString("id");
                                Map<String, String> params = new HashMap<>();
                                params.put("fb_id", userId);
                                UserAccount.updateUserProfile(params, "facebook id");
                            }catch (Exception e){ e.printStackTrace(); }
                        }
                        if(response.getError() != null){
                            Log.d(TAG, "facebook get me error:" + response.getError().toString());
                        }
                    }

                });
        request.executeAsync();
    }

    /**
     * Requests the current user's friends; the callback parses on a new thread, joins the ids with
     * commas and sends them to the profile as fb_friends_ids. For ids "11" and "22" the loop
     * builds "11,22," and the substring trims it to "11,22". With no friends the substring gets a
     * negative end, throws, the catch logs it and nothing is sent.
     */
    private void getFacebookFriendIds() {

        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + AccessToken.getCurrentAccessToken().getUserId()+ "/friends", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(final GraphResponse response) {
                Thread t = new Thread() {

                    @Override
                    public void run() {
                        try {
                            if(response != null) {
                                JSONObject dataJsonObj = response.getJSONObject();

                                Log.d("data", dataJsonObj.toString());
                                JSONArray jFriendDataArray = dataJsonObj.getJSONArray("data");

                                String fb_friend_ids = "";
                                for(int i=0; i<jFriendDataArray.length(); i++)
                                {
                                    JSONObject friendJsonObj = jFriendDataArray.getJSONObject(i);
                                    if(friendJsonObj != null) {
                                        fb_friend_ids += friendJsonObj.getString("id") + ",";
                                    }
                                }

                                fb_friend_ids = fb_friend_ids.substring(0, fb_friend_ids.length() - 1);
                                Log.d(TAG, "Get Facebook Friend Ids:" + fb_friend_ids);
                                Map<String, String> params = new HashMap<>();
                                params.put("fb_friends_ids", fb_friend_ids);
                                UserAccount.updateUserProfile(params, "facebook friend ids");
                            }
                        }catch (Exception e){ e.printStackTrace(); }
                    }
                };

                t.start();

            }
        });
        request.executeAsync();
    }

    /**
     * Builds a Location Services client; connecting is attempted only when the network is up, both
     * here and after a suspension, and connection failures are ignored.
     */
    private void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        if (SettingsUtils.getInstance().checkNetworkConnected()) {
                            mGoogleApiClient.connect();
                        }
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .addApi(LocationServices.API)
                .build();
        if (SettingsUtils.getInstance().checkNetworkConnected()) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Runs once per activity until the background fetch completes. With coarse location granted it
     * reverse-geocodes the last known location into a state name (admin area, else feature name),
     * stores the address position as "lng,lat", and fetches custom sections for that state; with
     * no location the state is an empty string.
     */
    private void getSection(){
        if(!mCustomSectionsRan) {
            // When permission is not granted this call returns false and nothing else happens
            // here; a later grant reaches onRequestPermissionsResult, which calls getSection
            // again.
            boolean granted = PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, PERMISSIONS_REQUEST_COARSE_LOCATION, R.string.permission_coarse_location);
            if (granted) {
                String state = "";
                Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (location != null) {
                    Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.ENGLISH);
                    List<Address> addresses;
                    try {
                        // Geocoder lookups block the calling thread; at most one address is
                        // requested. An IOException leaves the state empty but the section fetch
                        // still runs.
                        addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses != null && addresses.size() > 0) {
                            state = addresses.get(0).getAdminArea();
                            if (state == null) {
                                state = addresses.get(0).getFeatureName();
                            }

                            Address address = addresses.get(0);
                            if (address.hasLatitude() && address.hasLongitude()) {
                                double lat = address.getLatitude();
                                double lng = address.getLongitude();
                                // Longitude comes first; for lat 3.1 and lng 101.7 the stored
                                // string is "101.7,3.1".
                                UserAccount.getInstance().updateLastKnownLngLat(lng + "," + lat);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                final String mState = state;
                // The fetch runs at minimum priority; if it throws before setCustomSections
                // returns, the flag stays false so a later call tries again.
                ThreadPoolManager.startTask(new Runnable() {
                    @Override
                    public void run() {
                        SectionProvider sectionProvider = new SectionProvider();
                        List<FeedSection> feedSections = sectionProvider.getCustomSections(mState);
                        SectionDataHelper.getInstance().setCustomSections(feedSections);

                        mCustomSectionsRan = true;
                    }
                }, Thread.MIN_PRIORITY);
            }
        }
    }

    // Dispatches permission request results; the local tab's request goes to its fragment
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // If request is cancelled, the result arrays are empty.
            case PERMISSIONS_REQUEST_GET_ACCOUNTS: {
                // Once GET_ACCOUNTS is granted, the email tasks are rerun so the account can be
                // read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    runUserEmailRelatedTasks();
                }
                break;
            }

            case PERMISSIONS_REQUEST_COARSE_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getSection();
                }
                break;
            }

            // The places tab's location request is forwarded to the fragment at page 1 whatever
            // the result, and it handles grants and denials itself.
            case PlacesListingFragment.PERMISSIONS_REQUEST_LOCATION: {
                PlacesListingFragment fragment = (PlacesListingFragment) mFeedPagerAdapter.getItem(1);
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            }
        }
    }

    @Subscribe
    public void onEventMainThread(ExitAppEvent event){
        SettingsUtils.getInstance().resetInterstitial();
        this.finish();
    }

    @Subscribe
    public void onEventMainThread(EditionLanguageChangeEvent event){
        if(mNewsFeedFragment == null){
            mNewsFeedFragment = getNewsFeedFragment();
        }

        mNewsFeedFragment.refreshNewsFeed("top-stories", true);
    }

    /**
     * Opens the section screen for an id, using the current channel language's name for both name
     * fields of FeedSection; CLEAR_TOP brings an existing SectionActivity in the back stack to the
     * front instead of stacking another.
     */
    public void goToSection(String id){
        String name = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().getSectionName(id);
        FeedSection feedSection = new FeedSection(id, name, name);
        Intent i = new Intent(this.context, SectionActivity.class);
        i.putExtra("EXTRA_FEED_SECTION", feedSection);
        i.putExtra("EXTRA_SUBSCRIBE_FLAG", true);
        i.putExtra("EXTRA_REFERRER", "Open section from source name");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.context.startActivity(i);
    }

    /**
     * Does nothing before setupComponent has created the pager; otherwise highlights tab 2 and
     * scrolls the pager to it with animation.
     */
    public void goToDiscussionPage(){
        if(mViewPager != null){
            bottomNavigation.setCurrentItem(2);
            mViewPager.setCurrentItem(2, true);
        }
    }

    /**
     * Also called from onPageSelected for page 0, which keeps the bottom bar in step with the
     * pager.
     */
    public void goBackTopStoriesPage(){
        if(mViewPager != null){
            bottomNavigation.setCurrentItem(0);
            mViewPager.setCurrentItem(0, true);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable == SettingsUtils.getInstance()) {

            if(mNewsFeedFragment == null){
                mNewsFeedFragment = getNewsFeedFragment();
            }

            mNewsFeedFragment.refreshNewsFeed("top-stories", true);

        }
    }



    /**
     * Runs from onCreate and again after GET_ACCOUNTS is granted. Without a stored email it either
     * shows the permission dialog on first launch or reads the Google account directly; it then
     * starts push registration and analytics identification in the background, sends first-install
     * settings, and reports a section change. Any exception stops the remaining steps and is only
     * logged.
     */
    public void runUserEmailRelatedTasks(){
        try {
            boolean isFirstTime = UsageStatsUtils.getInstance().getFirstLaunch(true);
            String email = UserAccount.getInstance().getUserEmail();
            if (email == null) {

                // After one denied request the dialog is not shown again; the account lookup is
                // tried directly.
                if(getAccountDialogShown){
                    UserAccount.getInstance().getUserGoogleAccount(FeedActivity.this);
                }else {
                    if (isFirstTime) {
                        final Activity activity = this;
                        UserAccount.getInstance().showPermissionDialog(this, 10, new UserAccount.PermissionListener() {
                            @Override
                            public void onPermissionClicked() {
                                boolean granted = PermissionUtils.checkPermission(activity, Manifest.permission.GET_ACCOUNTS, PERMISSIONS_REQUEST_GET_ACCOUNTS, R.string.permission_get_accounts);
                                if (!granted) {
                                    getAccountDialogShown = true;
                                }
                            }
                        });
                    }
                }
            }

            // Push registration runs on every call, including the rerun after a permission grant.
            ThreadPoolManager.startTask(new GCMRegisterTask(this.context), Thread.MIN_PRIORITY);

            String userSignupDate = UserAccount.getUserSignupDate();
            // The Handler is created here on the UI thread, so the identify thread's reply is
            // handled on the main thread.
            ThreadPoolManager.startTask(new IdentifyAnalyticsThread(email, userSignupDate, new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    Bundle bundle = msg.getData();
                    if(bundle != null) {
                        // If the review flag is not stored locally, the server answer decides: not
                        // reviewed queues the review dialog, reviewed stores the flag. If it is
                        // stored, the message is queued only when the invite module applies, and
                        // mHandler then shows the invite dialog.
                        if(bundle.containsKey("reviewed")){
                            try{
                                boolean userReviewed = bundle.getBoolean("reviewed");
                                boolean alreadyReviewed = ReviewModuleUtils.getReviewedFlag();
                                if(!alreadyReviewed) {
                                    if (!userReviewed) {
                                        mHandler.sendEmptyMessage(MESSAGE_SHOW_REVIEW_DIALOG);
                                    }else if(userReviewed){
                                        ReviewModuleUtils.saveReviewedFlag(true);
                                    }
                                } else if (InviteFriendModuleUtils.displayInviteModule()) {
                                    mHandler.sendEmptyMessage(MESSAGE_SHOW_REVIEW_DIALOG);
                                }

                                // A pending referrer item upgrades the user, opens the premium
                                // deep link for its product, and is cleared so this happens once.
                                ReferrerItem referrerItem = DeeplinkUtils.getReferrerItem();
                                if(referrerItem != null){
                                    PremiumUtils.upgradePremiumUser(referrerItem);
                                    PremiumUtils.openDeepLinkPremium(EumakhApplication.getContext(), referrerItem.getProductId());

                                    DeeplinkUtils.clearReferrerJSON();
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }), Thread.MIN_PRIORITY);

            // update backend data on first time when app install
            if (isFirstTime) {
                Map<String, String> params = new HashMap<>();
                params.put("time_of_day", SettingsUtils.getCurrentNotificationTime());
                params.put("timezone", TimeZone.getDefault().getID());
                UserAccount.updateUserProfile(params, "delivery settings");
                UsageStatsUtils.getInstance().resetPrefLaunchTimes();
            }

            // Set from the ARGS_SECTION_CHANGE extra when the activity was started after a section
            // change.
            if(checkSectionChange) {
                SectionDataHelper.getInstance().updateBackendSectionChange();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean getForceOffline() {
        return isForceOffline;
    }

    /**
     * Posts its work to the UI thread so it can be called from any thread. It rebuilds
     * sectionItems in place, from the section ids passed in the intent or else from the selected
     * sections, then shows the offline bar when there is no network or offline mode is forced, and
     * otherwise reloads top stories.
     */
    public void checkOfflineMode() {

        FeedActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(sectionItems != null){
                    sectionItems.clear();
                }else{
                    sectionItems = new ArrayList<>();
                }

                // A SectionDataHelper built with this context is used here rather than the shared
                // getInstance one.
                SectionDataHelper helper = new SectionDataHelper(FeedActivity.this.context);

                if (sectionIds == null) {
                    sectionItems.addAll(helper.getSelectedSections());
                } else {
                    sectionItems.addAll(helper.getSectionsFromSectionIds(sectionIds));
                }

                if(!SettingsUtils.getInstance().checkNetworkConnected() || isForceOffline){
                    if(mNewsFeedFragment == null){
                        mNewsFeedFragment = getNewsFeedFragment();
                    }
                    mNewsFeedFragment.showOfflineBar(true);

                }else{
                    if(mNewsFeedFragment == null){
                        mNewsFeedFragment = getNewsFeedFragment();
                    }

                    mNewsFeedFragment.refreshNewsFeed("top-stories", true);
                }

            }
        });



    }

    /**
     * A handset is locked to portrait. On a tablet a pending screenOrientation is applied once and
     * reset: ORIENTATION_LANDSCAPE (2) locks landscape and the next call, seeing -1, leaves the
     * orientation unspecified.
     */
    private void checkDisplayMode() {
        int currentDisplayMode = DISPLAY_MODE_HANDSET;
        if (this.getResources().getBoolean(R.bool.screen_tablet)) {
            boolean isLandscape = SettingsUtils.getInstance().checkOrientation();
            if (isLandscape) {
                currentDisplayMode = DISPLAY_MODE_TABLET_LANDSCAPE;
            } else {
                currentDisplayMode = DISPLAY_MODE_TABLET_PORTRAIT;
            }
        }

        Log.d(TAG, "SETTING SCREEN ORIENTATION " + FeedActivity.screenOrientation + " 1");

        if (currentDisplayMode == DISPLAY_MODE_HANDSET) {
            FeedActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (FeedActivity.screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                FeedActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                FeedActivity.screenOrientation = -1;
            } else if (FeedActivity.screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                FeedActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                FeedActivity.screenOrientation = -1;
            } else {
                FeedActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }

        // Refreshes the static screen size after any orientation request.
        this.setScreenSize();
    }

    /**
     * Stores the current display width and height in pixels; onResume calls it again so the values
     * follow rotation.
     */
    private void setScreenSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        FeedActivity.screenWidth = metrics.widthPixels;
        FeedActivity.screenHeight = metrics.heightPixels;
    }

    /**
     * For an ACTION_VIEW intent whose last path segment is 24 characters long, it opens that
     * content and returns true. A last segment of "discussion" switches to the discussions tab
     * whatever the action, but still returns false. onStart passes the negated result to
     * DeeplinkUtils.process.
     */
    private boolean checkDeepLink(){
        boolean deepLinkOK = false;
        String action = getIntent().getAction();
        Uri data = getIntent().getData();
        if (data != null) {
            String id = data.getLastPathSegment();
            if (action != null && action.equals(Intent.ACTION_VIEW)) {
                if(id != null && id.length() == 24){
                    Log.d("DeepLink", "getIntent opening content, contentId="+id);
                    openDeepLinkContent(id);
                    deepLinkOK = true;
                }
            }
            if(id != null && id.equals("discussion")){
                goToDiscussionPage();
            }
        }
        return deepLinkOK;
    }

    /**
     * The same id is opened only once per process, so a later onStart with the unchanged intent
     * does not open the content screen a second time.
     */
    private void openDeepLinkContent(String contentId){
        if(!contentId.equals(deepLinkContentId)) {
            deepLinkContentId = contentId;

            Intent intent = new Intent();
            intent.setClass(this.context, ContentViewActivity.class);
            intent.putExtra("EXTRA_SELECTED_POSITION", 0);
            intent.putExtra("EXTRA_SELECTED_CONTENT_ID", contentId);
            intent.putExtra("EXTRA_LAUNCHER_TYPE", 4);
            this.context.startActivity(intent);
        }
    }

    /**
     * Tracks a tap on the home button; returns true for every item, so no menu item reaches the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            TrackingProvider.track("Clicked Settings Button");
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (SettingsUtils.getInstance().checkNetworkConnected() && mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }


        try {
            final boolean handled = checkDeepLink();

            Branch branch = Branch.getInstance(getApplicationContext());
            branch.initSession(new Branch.BranchReferralInitListener(){
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    if (error == null) {
                        DeeplinkUtils.process(FeedActivity.this.context, referringParams, !handled, new DeeplinkUtils.DeeplinkUtilsListener() {
                            @Override
                            public void onUrlLogin() {
                                // After a URL login, the feed is restarted 3000 ms later by
                                // finishing this instance and starting a fresh FeedActivity.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        FeedActivity.this.finish();
                                        Intent intent = new Intent(FeedActivity.this.context, FeedActivity.class);
                                        FeedActivity.this.startActivity(intent);
                                    }
                                }, 3000);

                            }

                        });

                    }
                }
            }, this.getIntent().getData(), this);

        }catch (Exception e){
            Mint.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setScreenSize();
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        try {
            Branch.getInstance(getApplicationContext()).closeSession();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {

        if (newFeedsReceiver != null) {
            unregisterReceiver(newFeedsReceiver);
        }

        AppEventsLogger.deactivateApp(this);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        boolean isTablet = SettingsUtils.getInstance().checkUserDevice();
        if (!isTablet) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        if(bottomNavigation != null && bottomNavigation.getCurrentItem() != 0){
            bottomNavigation.setCurrentItem(0);
        }else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - startTime > PRESS_BACK_TIME_INTERVAL) {
                startTime = currentTime;
                // When launched with explicit section ids, the first press finishes at once;
                // otherwise the A/B variation decides what the first press does.
                if (sectionIds == null || sectionIds.length == 0) {

                    splashShown = false; // to force showing splash screen on next launch

                    final String interstitialVersion = ABTestUtils.getVariation(R.string.test_interstitial_on_exit_key, R.array.test_interstitial_on_exit_vars);

                    // Variation "3a" loads one Facebook interstitial and finishes once it is shown
                    // or fails; "3b" opens TopSharedActivity without finishing; other variations,
                    // and "3a" after the ad was already requested, do nothing on the first press.
                    if(interstitialVersion.equals("3a") && !mInterstitialCalled){
                        mInterstitialCalled = true;

                        final InterstitialAd interstitialAd = new InterstitialAd(this, "YOUR_FB_PLACEMENT_ID");
                        interstitialAd.setAdListener(new AbstractAdListener() {

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                super.onError(ad, adError);
                                Log.e("fb interstitial", adError.getErrorMessage());
                                onFinish();
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                interstitialAd.show();

                                Properties props = new Properties();
                                props.put("type", "exit");
                                TrackingProvider.track("Viewed interstitial ad", props);

                                onFinish();
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                super.onAdClicked(ad);
                                Properties props = new Properties();
                                props.put("type", "exit");
                                TrackingProvider.track("Clicked interstitial ad",props);
                            }
                        });

                        interstitialAd.loadAd();
                    }else if(interstitialVersion.equals("3b")){
                        Intent intent = new Intent(this, TopSharedActivity.class);
                        intent.putExtra("EXTRA_TOP_SHARED_REFERRER", "exit app");
                        startActivity(intent);
                    }

                } else {
                    onFinish();
                }
            } else {
                onFinish();
            }

        }
    }

    /**
     * Finishes with a slide-in and zoom-out transition, then asks the runtime for garbage
     * collection.
     */
    private void onFinish(){
        this.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.zoom_out);
        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;

        // The current time is passed as the cutoff, so every cache file last changed before now is
        // deleted.
        clearCacheFolder(getCacheDir(), System.currentTimeMillis());

        Log.d(TAG, "Destroying helper.");
        if (mIabHelper != null) {
            mIabHelper.dispose();
            mIabHelper = null;
        }

        SettingsUtils.getInstance().deleteObserver(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Recursively deletes entries whose lastModified, in epoch milliseconds, is below numDays,
     * which is used as a cutoff time rather than a count of days. Subdirectories are emptied
     * first, so the directory itself can then be deleted, since File.delete fails on a non-empty
     * directory. Returns the number of successful deletions; a null listFiles result throws inside
     * the try, and the count gathered so far is returned.
     */
    private int clearCacheFolder(final File dir, final long numDays) {
        int deletedFiles = 0;
        if (dir!= null && dir.isDirectory()){
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            }catch (Exception e){e.printStackTrace();}
        }
        return deletedFiles;
    }



    @Override
    public boolean isDestroyed() {
        return mIsDestroyed;
    }



    /**
     * Always shows the splash first, if it has not been shown in this process. On a first launch
     * not yet handled in this process, it opens a Branch session to apply referral preferences,
     * starts WelcomeActivity and finishes; returning true makes onCreate skip all other setup.
     */
    private boolean isFirstLaunch(){
        boolean isFirstLaunch = false;

        showSplash();

        boolean isFirstTime = UsageStatsUtils.getInstance().getFirstLaunch(false);
        if (isFirstTime && !ranFirstTimeFlow) {

            try{
                Branch branch = Branch.getInstance(getApplicationContext());
                // The Branch callback may arrive after this activity has finished; it only writes
                // preferences and tracking.
                branch.initSession(new Branch.BranchReferralInitListener(){
                    @Override
                    public void onInitFinished(JSONObject referringParams, BranchError error) {
                        if (error == null) {
                            if (referringParams != null) {
                                try {
                                    Log.d(TAG, referringParams.toString());
                                    String campaignId;
                                    String country;
                                    String lang;
                                    String sectionIds;

                                    Properties props = new Properties();
                                    if (referringParams.has("campaignId")) {
                                        // Each value is cast to String; a non-string value throws,
                                        // and the catch below skips the remaining keys and the
                                        // tracking event.
                                        campaignId = (String)referringParams.get("campaignId");
                                        if (campaignId != null) {
                                            props.put("campaignId", campaignId);
                                        }
                                    }

                                    if (referringParams.has("country")) {
                                        country = (String)referringParams.get("country");
                                        if (country != null) {
                                            SettingsUtils.setPrefAppChannel(country.toLowerCase());
                                            props.put("country", country);
                                            Log.d(TAG, "setup country from deep link="+country);
                                        }
                                    }

                                    if (referringParams.has("lang")) {
                                        lang = (String)referringParams.get("lang");
                                        if (lang != null) {
                                            SettingsUtils.getInstance().updateLanguagePref(lang.toLowerCase());
                                            SettingsUtils.getInstance().updateCurrentContentLanguage(lang.toLowerCase());
                                            props.put("lang", lang);
                                            Log.d(TAG, "setup language from deep link="+lang);
                                        }
                                    }

                                    if (referringParams.has("sectionIds")) {
                                        sectionIds = (String)referringParams.get("sectionIds");
                                        if (sectionIds != null) {
                                            // A comma list such as "a,b" becomes ["a","b"]; custom
                                            // sections are replaced only if at least one id
                                            // matches a known section.
                                            String[] preselectedSectionIds = sectionIds.split(",");
                                            SectionDataHelper sectionDataHelper = SectionDataHelper.getInstance();
                                            List<FeedSection> preselectedSections = sectionDataHelper.getSectionsFromSectionIds(preselectedSectionIds);
                                            if(preselectedSections.size() > 0) {
                                                SectionDataHelper.getInstance().setCustomSections(preselectedSections);
                                            }
                                            props.put("sectionIds", sectionIds);
                                            Log.d(TAG, "setup section ids from deep link="+sectionIds);
                                        }
                                    }
                                    Log.d(TAG, "finish to setup preference from deep link");
                                    TrackingProvider.track("Setup preference from deep link", props);
                                }catch (Exception e){ e.printStackTrace(); }

                            }
                        }
                    }
                }, this.getIntent().getData(), this);
            }catch (Exception e){
                e.printStackTrace();
            }

            TrackingProvider.track("Starting Welcome Page");

            Intent intent = new Intent(this.context, WelcomeActivity.class);
            startActivity(intent);
            finish();

            // Recorded before returning so a recreated activity in the same process does not
            // redirect again.
            ranFirstTimeFlow = true;
            isFirstLaunch = true;
        }

        return isFirstLaunch;
    }

    /**
     * Makes the splash overlay visible once per process and schedules it to slide out after
     * SPLASH_SCREEN_TIME_INTERVAL.
     */
    public void showSplash(){
        if(!splashShown) {
            splashShown = true;

            if(mSplash == null){
                mSplash = findViewById(R.id.splash);
            }
            if (mSplash.getVisibility() != View.VISIBLE) {
                mSplash.setVisibility(View.VISIBLE);
            }
            dismissSplash();
        }
    }

    public void dismissSplash(){
        // Posts to mHandler, so the dismissal runs on the main thread 3000 ms later.
        mHandler.postDelayed(dismissSplashRunnable, SPLASH_SCREEN_TIME_INTERVAL);
    }

    /**
     * Slides the splash out only if it is still visible; when the animation ends, any pending post
     * of this runnable is removed and the view is hidden.
     */
    private Runnable dismissSplashRunnable = new Runnable() {
        @Override
        public void run() {
            if(mSplash == null){
                mSplash = findViewById(R.id.splash);
            }
            int visibility = mSplash.getVisibility();
            if ( visibility == View.VISIBLE) {
                Animation animationSlideOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
                animationSlideOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mHandler.removeCallbacks(dismissSplashRunnable);
                        mSplash.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mSplash.startAnimation(animationSlideOut);
            }
        }
    };

    /**
     * A count of 0 clears the badge with an empty string; 5 shows "5" on the tab at index.
     */
    public void setNotificationCount(int count, int index){
        String strCount = count == 0 ? "" : Integer.toString(count);
        bottomNavigation.setNotification(strCount, index);
    }


    /**
     * Registers the device for push on a background-priority thread: with no stored registration
     * id it starts a new registration, otherwise it sends the existing id to the app server as a
     * "gcm" registration. Device or manifest check failures throw and are only logged.
     */
    private class GCMRegisterTask implements Runnable {
        Context context;

        public GCMRegisterTask(Context context){
            this.context = context;
        }

        @Override
        public void run() {
            try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                GCMRegistrar.checkDevice(this.context);
                GCMRegistrar.checkManifest(this.context);
                String regId = GCMRegistrar.getRegistrationId(this.context);
                Log.d(TAG, "GCM checking if device already registered");

                if (regId.equals("")) {
                    GCMRegistrar.register(this.context, "YOUR_GCM_SENDER_ID");
                } else {
                    GCMServerUtilities.register(this.context, regId, "gcm");
                    Log.v(TAG, "GCM already registered, check register with server, regId="+regId);
                }
            }catch (Exception e){ e.printStackTrace(); }
        }
    }

    /**
     * Shows the upgrade overlay when the app has been launched more than once, the installed
     * versionCode is below the server's, and the server version is above the stored ignore value,
     * which it then stores. Example: installed 40, server 42, ignore 41, three launches: the
     * overlay shows and 42 is stored, so the next check sees 42 > 42 is false. The message is
     * always sent and mHandler checks the flag.
     */
    private class VersionChecker implements Runnable{
        @Override
        public void run(){
            VersionProvider provider = new VersionProvider();
            int version = provider.getCurrentVersion();

            int nextUpdateVersionCode = SettingsUtils.getInstance().getIgnoreUpdateVersion();

            try {
                int appLaunchTime = UsageStatsUtils.getInstance().getPrefLaunchTimes();
                int appCurrentVersion = FeedActivity.this.getPackageManager().getPackageInfo(FeedActivity.this.getPackageName(), 0).versionCode;
                if(appLaunchTime > 1 && appCurrentVersion < version && version > nextUpdateVersionCode){
                    SettingsUtils.setIgnoreUpdateVersion(version);
                    showVersionUpgrade = true;
                }else{
                    showVersionUpgrade = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                showVersionUpgrade = false;
            }

            mHandler.sendEmptyMessage(MESSAGE_SHOW_VERSION_UPGRADE);
        }
    }

//---------------------------------------------------------------------------------------------- Premium Ads Free Purchasing

    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Returns early if the helper was disposed; a failed query shows an error dialog.
        // Otherwise the user counts as subscribed exactly when the inventory holds a purchase for
        // the monthly SKU, and the result is pushed to UserAccount.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            if (mIabHelper == null){
                return;
            }

            if (result.isFailure()) {
                Log.e(TAG, "**** In-app purchase Failed to query inventory Error: " + result);
                showError(result.getMessage());
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            Purchase premiumPurchase = inventory.getPurchase("premium_my_month_1.99");
            mAdsFreeSubscribed = premiumPurchase != null;

            Log.d(TAG, "User is " + (mAdsFreeSubscribed ? "PREMIUM" : "NOT PREMIUM"));

            UserAccount.getInstance().updatePremiumAdsFree(mAdsFreeSubscribed);
        }
    };

    /**
     * Handles the result of purchasePremiumAdsFree after onActivityResult hands it to the helper;
     * only a successful purchase of the monthly SKU marks the user subscribed, shows thanks, and
     * is tracked.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // The helper is null after onDestroy, so a late callback stops here.
            if (mIabHelper == null) return;

            if (result.isFailure()) {
                showError(result.getMessage());
                return;
            }

            if (purchase == null) return;

            Log.d(TAG, "Purchase successful.");

            if ("premium_my_month_1.99".equals(purchase.getSku())) {
                Log.d(TAG, "Premium ads free subscription purchased.");
                showPremiumDialog();
                mAdsFreeSubscribed = true;

                UserAccount.getInstance().updatePremiumAdsFree(mAdsFreeSubscribed);

                Properties props = new Properties();
                props.put("referrer","feed");
                TrackingProvider.track("Purchased Premium Ads Free", props);
            }
        }
    };

    /**
     * Creates the billing helper and starts asynchronous setup; on success the inventory is
     * queried, and a setup failure shows an error dialog. Exceptions during creation are only
     * logged and leave the helper unset.
     */
    private void setupPremiumAdsFree(){
        try {
            String base64EncodedPublicKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
            mIabHelper = new IabHelper(this, base64EncodedPublicKey);

            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {

                    Log.d(TAG, "Setup finished.");
                    if (!result.isSuccess()) {
                        Log.e(TAG, "**** In-app purchase setting up billing Error: " + result);
                        showError(result.getMessage());
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mIabHelper == null) return;

                    Log.d(TAG, "Setup successful. Querying inventory.");
                    mIabHelper.queryInventoryAsync(mGotInventoryListener);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a billing error message under the purchase-error title.
     */
    private void showError(final String text) {
        String title = getResources().getString(R.string.error_purchase);
        String message = text;

        showDialog(title, message);
    }

    /**
     * The positive button is fetched after show because AlertDialog creates its buttons only when
     * shown; its listener replaces the default and dismisses the dialog explicitly.
     */
    private void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.close), null);
        final AlertDialog alert = builder.create();
        alert.show();

        Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.spot_accent_button));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        Log.d(TAG, "Showing dialog: " + message);
    }

    /**
     * Starts the subscription purchase only when not already subscribed; the result arrives
     * through onActivityResult with RC_REQUEST. If the helper was never created the call throws,
     * the exception is logged and no click is tracked.
     */
    public void purchasePremiumAdsFree(){
        try {
            if (!mAdsFreeSubscribed) {
                String payload = "";
                mIabHelper.launchPurchaseFlow(this, "premium_my_month_1.99", RC_REQUEST, mPurchaseFinishedListener, payload);

                Properties props = new Properties();
                props.put("referrer","content");
                TrackingProvider.track("Clicked Premium Ads Free", props);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Confirmation dialog shown after a successful subscription purchase.
     */
    private void showPremiumDialog() {
        String title = getResources().getString(R.string.thanks_purchase);
        String message = getResources().getString(R.string.thanks_message);
        showDialog(title, message);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (mIabHelper == null){
            return;
        }

        // Pass on the activity result to the helper for handling
        if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

}
