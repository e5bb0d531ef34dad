/*
 * Shows one content item in a swipeable pager. The item is found from the launch intent (list
 * position and content ID extras, a deep link URI or a short URL) by a background lookup that
 * checks the local Realm store first and then the feed API. The result goes back to the main
 * thread through mHandler, which fills the list behind ContentPagerAdapter, selects the item,
 * rebuilds the action bar and logs analytics. ContentPagerAdapter builds a video fragment or an
 * ArticleFragment for each item. Alongside the pager it runs a native ad, an interstitial and a
 * sticky ad container whose visibility follows DisplayStickyAdEvent posts on EventBus, registered
 * in onCreate and unregistered in onDestroy.
 */
package com.melmevel.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevel.EumakhApplication;
import com.melmevel.api.EumakhHttp;
import com.melmevel.api.FeedProvider;
import com.melmevel.api.TrackingProvider;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.data.RealmHandler;
import com.melmevel.events.DisplayStickyAdEvent;
import com.melmevel.fragments.ArticleFragment;
import com.melmevel.fragments.WebVideoFragment;
import com.melmevel.fragments.YoutubeVideoFragment;
import com.melmevel.model.ContentViewSpotInsert;
import com.melmevel.model.Feed;
import com.melmevel.model.PostDiscussionResult;
import com.melmevel.model.SpotInterstitial;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.ThreadPoolManager;
import com.melmevel.utils.ExternalAdUtils;
import com.melmevel.utils.FeedButtonUtils;
import com.melmevel.utils.FeedTypeEnum;
import com.melmevel.utils.PositionTranslationUtils;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.ShareUtils;
import com.melmevel.utils.TooltipUtils;
import com.melmevel.utils.TutorialUtils;
import com.melmevel.utils.UsageStatsUtils;
import com.melmevel.utils.UserAccount;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.appevents.AppEventsLogger;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.segment.analytics.Properties;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Implements ViewPager.OnPageChangeListener, so page selection and scroll-state callbacks land in
 * this class. Most of its state is filled in asynchronously: it stays empty until mHandler
 * receives a lookup result.
 */
public class ContentViewActivity extends BaseSwipeBackActivity implements ViewPager.OnPageChangeListener {

    /**
     * Keys for the argument Bundle that ContentPagerAdapter.getItem builds for each page fragment.
     */
    public static final String FRAGMENT_ARGS_APP_ID = "ARGS_APP_ID";
    public static final String FRAGMENT_ARGS_SELECTED_CONTENT_ID = "ARGS_SELECTED_CONTENT_ID";
    public static final String FRAGMENT_ARGS_SHARE_ARTICLE = "ARGS_SHARE_ARTICLE";
    public static final String FRAGMENT_ARGS_NOTIFICATION_FLAG = "ARGS_NOTIFICATION_FLAG";
    public static final String FRAGMENT_SPOT_INSERT = "ARGS_SPOT_INSERT";
    public static final String FRAGMENT_ARGS_BROWSER_FLAG = "ARGS_BROWSER_FLAG";
    /**
     * Intent extra holding a referrer string; onCreate copies it onto the application object when
     * it is present.
     */
    public static final String ARGS_APP_REFERRER = "APP_REFERRER";

    /**
     * Intent extras read by onCreate and setupFeedViewPaper to decide which item to load and how.
     */
    public static final String EXTRA_SELECTED_POSITION = "EXTRA_SELECTED_POSITION";
    public static final String EXTRA_SELECTED_CATEGORY_ID = "EXTRA_SELECTED_CATEGORY_ID";
    public static final String EXTRA_SELECTED_CONTENT_ID = "EXTRA_SELECTED_CONTENT_ID";
    public static final String EXTRA_SELECTED_ACTION_SHARE ="EXTRA_SELECTED_ACTION_SHARE";
    public static final String EXTRA_FAVORITE_CATEGORY = "EXTRA_FAVORITE_CATEGORY";
    public static final String EXTRA_SPOT_INSERT = "EXTRA_SPOT_INSERT";
    public static final String ITEM_CONTENT_ID = "ITEM_ID";
    public static final String EXTRA_LAUNCHER_TYPE = "EXTRA_LAUNCHER_TYPE";
    public static final String EXTRA_SPOT_INTERSTITIAL = "EXTRA_INTERSTITIAL";

    /**
     * Launcher types arrive in EXTRA_LAUNCHER_TYPE. setSelectedItem maps them to referrer labels
     * by literal case values 0 to 9, so these numbers and those case labels have to change
     * together.
     */
    public static final int CONTENT_LAUNCHER_TYPE_FEEDS = 0;
    public static final int CONTENT_LAUNCHER_TYPE_NOTIFICATION = 1;
    public static final int CONTENT_LAUNCHER_TYPE_IMAGE_GROUP = 2;
    public static final int CONTENT_LAUNCHER_TYPE_FAVORITES = 3;
    public static final int CONTENT_LAUNCHER_TYPE_DEEP_LINK = 4;
    public static final int CONTENT_LAUNCHER_TYPE_CONTENT_RELATED = 5;
    public static final int CONTENT_LAUNCHER_TYPE_CONTENT_POPULAR = 6;
    public static final int CONTENT_LAUNCHER_TYPE_TOP_SHARED_PAGE = 7;
    public static final int CONTENT_LAUNCHER_TYPE_SPOT_INSERTS = 8;
    public static final int CONTENT_LAUNCHER_TYPE_SPONSORED = 9;

    /**
     * Request code whose result in onActivityResult refreshes every page through
     * notifyDataSetChanged.
     */
    public static final int REQUEST_CODE_SIGN_IN = 1;

    /**
     * True when the selected item opens in web view by default. setSelectedItem sets it, and
     * onPageSelected reads it.
     */
    public boolean browserFlag = false;
    /**
     * Read from EXTRA_SELECTED_ACTION_SHARE only on the default launch path in setupFeedViewPaper.
     * Every page fragment receives it as FRAGMENT_ARGS_SHARE_ARTICLE.
     */
    private boolean actionShare = false;

    /**
     * App/web toggle views. They are re-inflated on each setupActionBar call, so they always point
     * at the latest custom action bar view, which is the one browserSwitcherListener updates.
     */
    public TextView toggleApp;
    public TextView toggleWeb;

    private static final String TAG = "ContentViewActivity";
    private ViewPager contentViewPager;
    private ContentPagerAdapter mContentPagerAdapter;
    private FragmentManager mFragmentManager;
    /**
     * Item currently shown. It stays null until mHandler delivers a lookup result, and
     * updateMenuIconStates and setupActionBar depend on it.
     */
    private Feed selectedItem;
    private int selectedPosition;
    private String selectedContentId;
    private String selectedCategoryId;
    /**
     * Backing list for the pager. It is null until getFeedItemById creates it or clears it on its
     * background thread, and getCount reports 0 while it is null.
     */
    private ArrayList<Feed> feedsItems = null;
    private Toolbar mToolbar;
    private LinearLayout mToolbarLayout;
    /**
     * Zero means the toolbar has not been measured yet. onViewScrolled reads the height lazily on
     * its first call.
     */
    private int mToolbarHeight = 0;
    private ImageView mPremiumButton;

    private Menu menu;

    /**
     * Menu item ID that updateMenuIconStates removes from the options menu on every refresh.
     */
    private static final int DL_ITEM_ID = 0;

    /**
     * Message code for a finished item lookup. The message obj is the Feed, or null on failure.
     */
    private static final int HANDLER_MSG_GET_FEED_ITEM = 0;

    // advertising
    private FrameLayout mStickyAd;
    /**
     * Set once an external ad view has been handled, so showExternalAd and showBannerAd act at
     * most once. Nothing in this class resets it.
     */
    private boolean isExternalAdAdded;

    private MoPubNative mMoPubNative;
    private NativeAd mNativeAd;
    private ViewBinder viewBinder;
    private InterstitialAd interstitialAd;
    /**
     * Interstitial passed in through the intent. When it is present, loadInterstitialAd opens
     * InterstitialActivity instead of loading a Facebook interstitial.
     */
    private SpotInterstitial spotInterstitial;
    private LinearLayout mAdContainer;

    /**
     * Optional spot insert from the intent. It is passed to article pages as FRAGMENT_SPOT_INSERT.
     */
    private ContentViewSpotInsert spotInsert;

    /**
     * Notification analytics values. They are read from the intent only when mHandler handles a
     * notification launch.
     */
    private String notificationTimingVar;
    private String notificationContentVar;
    private String notificationType;


    /**
     * Starts as the feed launch type. onCreate overwrites it from the intent, and
     * setupFeedViewPaper forces the deep-link type when the intent is an ACTION_VIEW with data.
     */
    private int launcherType = CONTENT_LAUNCHER_TYPE_FEEDS;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so handleMessage can touch views. The background lookups only post results
     * here.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch(msg.what) {
                    // msg.obj is null whenever getFeedItemById or getFeedItemIdFromShortUrl
                    // failed, either through an exception or because the API returned nothing.
                    case HANDLER_MSG_GET_FEED_ITEM:
                        Feed retrievedFeed = (Feed) msg.obj;

                        if (retrievedFeed == null) {
                            // An indefinite Snackbar stays on screen until its action is used. Its
                            // Back action finishes the activity, since there is no content to
                            // show.
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.content_error_retry, Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction(R.string.back, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                            snackbar.setActionTextColor(getResources().getColor(R.color.spot_accent_button));
                            snackbar.show();
                        } else {
                            // A URL link sets no selectedContentId, so it is taken from the item.
                            selectedContentId = retrievedFeed.getContentId();
                            // Reads the stored copy by content ID instead of using retrievedFeed
                            // directly. Items fetched from the API were saved with
                            // RealmHandler.saveFeed before getFeedItemById posted them.
                            Feed item = RealmHandler.getItemByContentId(selectedContentId);
                            // getFeedItemById cleared or created the list before the lookup, so
                            // after this add the pager holds this item at index 0. That is why
                            // selectedPosition is set to 0 below.
                            feedsItems.add(item);
                            selectedItem = item;
                            // updateMenuIconStates does nothing until both menu and selectedItem
                            // are set. Calling it here covers a menu that was created before the
                            // item arrived, and onCreateOptionsMenu covers the reverse order.
                            updateMenuIconStates();
                            selectedPosition = 0;
                            setSelectedItem(selectedPosition);
                            // The list changed size, so the adapter must be told. Otherwise
                            // getCount stays stale and getItem is never asked for the new page.
                            mContentPagerAdapter.notifyDataSetChanged();
                            setupActionBar();

                            // The notification-click event is sent here, after the item is
                            // resolved, so that it can carry the item's contentType and contentId.
                            if (launcherType == CONTENT_LAUNCHER_TYPE_NOTIFICATION && selectedItem != null) {
                                // Content opened by notification
                                Properties props = new Properties();
                                props.put("contentType", selectedItem.getItemType());
                                props.put("contentId", selectedItem.getContentId());

                                // All three notification extras are optional, and each is added to
                                // the event only when the intent carries it.
                                notificationContentVar = getIntent().getStringExtra("EXTRA_NOTIFICATION_CONTENT_VAR");
                                notificationTimingVar = getIntent().getStringExtra("EXTRA_NOTIFICATION_TIMING_VAR");
                                notificationType = getIntent().getStringExtra("EXTRA_NOTIFICATION_TYPE");

                                if (notificationType != null) {
                                    props.put("notificationType", notificationType);
                                }
                                if (notificationTimingVar != null) {
                                    props.put("notificationTimingVar", notificationTimingVar);
                                }
                                if (notificationContentVar != null) {
                                    props.put("notificationContentVar", notificationContentVar);
                                }

                                TrackingProvider.track("Clicked notification", props);
                            }
                        }

                        break;
                }
            }
        }
    };

    /**
     * Registers with EventBus before any content loads, so DisplayStickyAdEvent posts from
     * setSelectedItem and browserSwitcherListener reach onEvent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        overridePendingTransition(R.anim.slide_in_right, R.anim.zoom_out);

        // Initialized before any page is built, because getItem reads ChannelsDataHelper's app ID
        // for the fragment arguments.
        ChannelsDataHelper.getInstance().initialize();

        Intent intent = getIntent();

        if ( intent != null ) {
            // The launcher type is read before setupFeedViewPaper, because that method both uses
            // it to pick a lookup route and may overwrite it.
            launcherType = getIntent().getIntExtra(EXTRA_LAUNCHER_TYPE, CONTENT_LAUNCHER_TYPE_FEEDS);
            String appReferrer = getIntent().getStringExtra(ARGS_APP_REFERRER);

            if (appReferrer != null) {
                EumakhApplication.getApplication(getApplicationContext()).setAppReferrer(appReferrer);
            }

            if (intent.hasExtra(EXTRA_SPOT_INSERT)) {
                // Serializable extras are cast to their model types. ContentPagerAdapter and
                // loadInterstitialAd read these fields later.
                spotInsert = (ContentViewSpotInsert) intent.getSerializableExtra(EXTRA_SPOT_INSERT);
            }

            if (intent.hasExtra(EXTRA_SPOT_INTERSTITIAL)) {
                spotInterstitial = (SpotInterstitial) intent.getSerializableExtra(EXTRA_SPOT_INTERSTITIAL);
            }

            // Only runs when there is an intent. Without one, no layout is set and no lookup
            // starts.
            setupFeedViewPaper();
        }

        updateMenuIconStates();

        // The interstitial is loaded only when SettingsUtils allows it. loadInterstitialAd then
        // chooses between the passed-in spot interstitial and a Facebook ad.
        if (SettingsUtils.getInstance(this).shouldShowInterstitial()) {
            loadInterstitialAd();
        }
    }

    /**
     * Records the browser hand-off, opens the URL in another app and finishes this activity, so
     * coming back from the browser skips this screen. If Uri.parse fails on a null URL or no app
     * can handle the intent, the exception is printed and the activity stays open.
     */
    private void openBrowser(String url) {
        try {
            // Track Browser Usage
            Properties props = new Properties();
            props.put("referrer", "content_detail");
            TrackingProvider.track("Open In Browser", props);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the action bar: it clears the title, enables Up and inflates a fresh custom toggle
     * view. Only NEWS items get the custom view, which starts on app or web mode according to
     * isWebViewDefault, or hands off to the browser when isOpenBrowser is set. Any exception, for
     * example a null selectedItem, lands in the catch block, which turns the custom view off.
     */
    private void setupActionBar() {

        try {

            // Set action bar title
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().show();
            }

            // Inflate the custom view
            View actionbarLayout = getLayoutInflater().inflate(R.layout.actionbar_contents, null);

            toggleApp = (TextView) actionbarLayout.findViewById(R.id.toggle_app);
            toggleWeb = (TextView) actionbarLayout.findViewById(R.id.toggle_web);

            // Set the custom view
            if (selectedItem.getItemType() != null && (FeedTypeEnum.NEWS.getType()).equals(selectedItem.getItemType())) {

                if (selectedItem.isOpenBrowser()) {
                    Log.d(TAG, "open browser flag = true");
                    openBrowser(selectedItem.getUrl());
                } else {
                    if (selectedItem.isWebViewDefault()) {
                        Log.d(TAG, "open web view flag = true");
                        toggleApp.setSelected(false);
                        toggleWeb.setSelected(true);
                    } else {
                        toggleApp.setSelected(true);
                        toggleWeb.setSelected(false);
                    }
                }

                // Both toggles share the same behaviour: a tap flips the fragment's current mode,
                // and the listener does not check which toggle was pressed.
                toggleApp.setOnClickListener(new browserSwitcherListener());
                toggleWeb.setOnClickListener(new browserSwitcherListener());

                ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                getSupportActionBar().setCustomView(actionbarLayout, layoutParams);
                getSupportActionBar().setDisplayShowCustomEnabled(true);
            } else {
                getSupportActionBar().setDisplayShowCustomEnabled(false);
            }
        } catch (Exception e) {
            getSupportActionBar().setDisplayShowCustomEnabled(false);
        }
    }

    /**
     * Reports app activation to Facebook app events on every resume. A native ad is requested
     * again on each resume whenever ExternalAdUtils reports an external ad.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this);

        if (ExternalAdUtils.HasExternalAd()) {
            requestMoPub();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Logs 'app deactivate' App Event.
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * The exit animation mirrors the slide-in and zoom-out transition set in onCreate.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_right);
    }

    /**
     * Releases the Facebook interstitial and unregisters from EventBus before the base class is
     * torn down, so no event is delivered to a destroyed activity.
     */
    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Expands a short URL on a background thread and treats the last path segment as the content
     * ID. For a path "/a/b/12345" the split gives ["", "a", "b", "12345"], so the ID is "12345".
     * String.split drops trailing empty strings, so "/a/b/" gives "b".
     */
    private void getFeedItemIdFromShortUrl(final String shortUrl) {
        ThreadPoolManager.startTask(new Runnable() {
            @Override
            public void run() {
                try {
                    String fullURL = EumakhHttp.getUrlFromShortUrl(shortUrl);

                    URI uri = new URI(fullURL);
                    String[] segments = uri.getPath().split("/");
                    String itemId = segments[segments.length-1];

                    // Starts a second background task. This task ends here, and the result reaches
                    // mHandler from getFeedItemById.
                    getFeedItemById(itemId);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while expanding or parsing the URL posts a null result, which
                    // shows the retry Snackbar.
                    Message msg = mHandler.obtainMessage(HANDLER_MSG_GET_FEED_ITEM, null);
                    mHandler.sendMessage(msg);
                }
            }
        }, 25);
    }

    /**
     * Resolves an item by ID on a background thread: it tries the Realm store first, and otherwise
     * fetches JSON from FeedProvider, builds a Feed, saves it and updates its popularity. It
     * clears feedsItems before the lookup, so the pager ends up with only the item that mHandler
     * adds.
     */
    private void getFeedItemById(final String id) {
        ThreadPoolManager.startTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Feed feedItem;

                    if (feedsItems != null) {
                        feedsItems.clear();
                    } else {
                        feedsItems = new ArrayList<Feed>();
                    }

                    feedItem = RealmHandler.getItemByContentId(id);

                    if (feedItem != null) {
                        Message msg = mHandler.obtainMessage(HANDLER_MSG_GET_FEED_ITEM, feedItem);
                        mHandler.sendMessage(msg);
                    } else {
                        // A null JSON response means the API had no item, and it is reported the
                        // same way as an error: a null message.
                        JSONObject jsonObject = new FeedProvider().getFeedItem(id);

                        if (jsonObject != null) {
                            Feed item = new Feed(jsonObject);
                            // The item is saved before posting, because mHandler reads it back
                            // from Realm by its content ID.
                            RealmHandler.saveFeed(item);
                            RealmHandler.updatePopularity(item);

                            Message msg = mHandler.obtainMessage(HANDLER_MSG_GET_FEED_ITEM, item);
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = mHandler.obtainMessage(HANDLER_MSG_GET_FEED_ITEM, null);
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // Exceptions also end in a null message, so the screen shows the retry
                    // Snackbar instead of staying blank.
                    Message msg = mHandler.obtainMessage(HANDLER_MSG_GET_FEED_ITEM, null);
                    mHandler.sendMessage(msg);
                }
            }
        }, 25);
    }

    /**
     * Applies the item at position: it sets browserFlag, shows or hides the sticky ad through
     * EventBus, logs "Viewed content" with a referrer and may start a tutorial. Every failure is
     * printed and ignored. An empty or null list makes it do nothing.
     */
    private void setSelectedItem(int position) {

        try {
            if(feedsItems != null && feedsItems.size() > 0){
                Feed selectedItem;

                try {
                    // An out-of-range position throws, and the catch block falls back to the first
                    // item instead.
                    selectedItem = feedsItems.get(position);
                } catch (Exception e) {
                    // Fall back to the first item
                    selectedItem = feedsItems.get(0);
                }

                if(selectedItem != null) {
                    // Check for web view default
                    if (selectedItem.isWebViewDefault()) {
                        browserFlag = true;
                        contentViewPager.setOffscreenPageLimit(1);
                        // Web-view items hide the sticky ad: onEvent receives false and sets
                        // mStickyAd to GONE. App-view items post true and show it again.
                        EventBus.getDefault().post(new DisplayStickyAdEvent(false));
                    } else {
                        browserFlag = false;
                        contentViewPager.setOffscreenPageLimit(1);
                        EventBus.getDefault().post(new DisplayStickyAdEvent(true));
                    }

                    Properties propertiesViewedContent = new Properties();
                    // Add Content Type
                    propertiesViewedContent.put("contentType", selectedItem.getItemType());
                    // Add Content ID
                    propertiesViewedContent.put("contentId", selectedItem.getContentId());
                    // Add Category
                    propertiesViewedContent.put("contentCategory", selectedItem.getCategory());
                    propertiesViewedContent.put("categoryId", this.selectedCategoryId);
                    // For Referrer
                    String referrer = "undefined";

                    switch (launcherType) {
                        case 0:
                            referrer = "feed";
                            break;
                        case 1:
                            referrer = "notification";
                            break;
                        case 2:
                            referrer = "image group";
                            break;
                        case 3:
                            referrer = "favorites";
                            break;
                        case 4:
                            referrer = "deep link";
                            break;
                        case 5:
                            referrer = "content related";
                            break;
                        case 6:
                            referrer = "content popular";
                            break;
                        case 7:
                            referrer = "top shared page";
                            break;
                        case 8:
                            referrer = "spot inserts";
                            break;
                        case 9:
                            referrer = "sponsored content";
                            break;
                    }

                    propertiesViewedContent.put("referrer", referrer);

                    propertiesViewedContent.put("Shown Content Share Tutorial", TooltipUtils.getTooltipShowed("tooltip_content_share"));
                    propertiesViewedContent.put("Shown Content Save Article Tutorial", TooltipUtils.getTooltipShowed("tooltip_content_bookmark"));
                    propertiesViewedContent.put("Shown Add Section Tutorial", TooltipUtils.getTooltipShowed("tooltip_content_add_section"));

                    TrackingProvider.track("Viewed content", propertiesViewedContent);

                    // Records this content view before the counts are read below, so the current
                    // view is included.
                    UsageStatsUtils.getInstance().setPrefContentViewTimes();

                    if (selectedItem != null && ((FeedTypeEnum.VIDEO.getType()).equals(selectedItem.getItemType()) ||
                            (FeedTypeEnum.NEWS.getType()).equals(selectedItem.getItemType()))) {
                        int times = UsageStatsUtils.getInstance().getPrefContentViewTimes();
                        int launchTimes = UsageStatsUtils.getInstance().getPrefLaunchTimes();

                        // Chooses a tutorial from the launch count and the view count. For
                        // example, on launch 1 with a second view (times 2), the share tutorial,
                        // step 1, is shown unless it was already seen. On launch 2 the bookmark
                        // tutorial, step 2, is shown instead. Other launch counts, or a first
                        // view, show nothing.
                        if (launchTimes == 2 && times > 1) {
                            if (!TooltipUtils.getTooltipShowed("tooltip_content_bookmark")) {
                                TutorialUtils.setupContentTutorial(this, 2);
                            }
                        } else if (launchTimes == 1 && times > 1) {
                            if (!TooltipUtils.getTooltipShowed("tooltip_content_share")) {
                                TutorialUtils.setupContentTutorial(this, 1);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first Menu passed in is stored, and updateMenuIconStates uses it later. After
     * inflating, the save icon and the share action are set up against the current selectedItem.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (this.menu == null) {
            this.menu = menu;
        }

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.article_menu, menu);

        updateMenuIconStates();

        MenuItem shareBtn = menu.findItem(R.id.menu_share);
        shareBtn.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Properties prop = new Properties();
                prop.put("referrer", "content detail action bar");

                // Shares whichever item is selected when the share action is tapped, not when the
                // menu was built.
                ShareUtils.share(selectedItem, ContentViewActivity.this, prop);
                return true;
            }
        });

        return true;
    }

    /**
     * Needs both the menu and the selected item, and is a no-op until both exist. It rebuilds the
     * action bar, sets the save icon from the item's saved state, hides saving for DISCUSSION
     * items and removes the DL_ITEM_ID entry.
     */
    private void updateMenuIconStates() {
        if (menu != null && selectedItem != null) {
            setupActionBar();

            MenuItem savedArticleItem = menu.findItem(R.id.menu_save);
            FeedButtonUtils.getInstance().initialActionbarIcon(savedArticleItem, selectedItem);

            if (FeedTypeEnum.DISCUSSION.getType().equals(selectedItem.getItemType())) {
                savedArticleItem.setVisible(false);
            } else {
                savedArticleItem.setVisible(true);
            }

            menu.removeItem(DL_ITEM_ID);
        }
    }

    /**
     * Up navigation behaves like Back. Save opens FeedButtonUtils' toggle dialog. Browser opens
     * the item URL but, unlike openBrowser, keeps this activity open. Every selection is reported
     * as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home) {
            // Return to previous activity
            onBackPressed();
        } else if (id == R.id.menu_save) {

            FeedButtonUtils.newInstance(this).setupToggleButtonDialog(item, selectedItem);

        } else if (id == R.id.menu_browser) {

            if (selectedItem != null) {
                String URL = selectedItem.getUrl();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                startActivity(intent);

                // Track Browser Usage
                Properties props = new Properties();
                props.put("referrer", "content_detail");
                TrackingProvider.track("Open In Browser", props);
            }
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sets the layout and attaches the adapter while the list is still empty, then wires the
     * toolbar and ad views. It then chooses one of three lookup routes: deep-link data, ID-only
     * launcher types, or the default feed launch with position, category and share extras.
     */
    private void setupFeedViewPaper() {
        setContentView(R.layout.content_pager);
        contentViewPager = (ViewPager) findViewById(R.id.contentPager);
        mFragmentManager = getSupportFragmentManager();

        mContentPagerAdapter = new ContentPagerAdapter(mFragmentManager);

        contentViewPager.setAdapter(mContentPagerAdapter);

        // Setup toolbar
        mToolbar = (Toolbar) findViewById(R.id.tbToolbar);
        mToolbar.setNavigationIcon(R.mipmap.action__back);
        // Setup toolbar layout
        mToolbarLayout = (LinearLayout) findViewById(R.id.llToolbar);
        mStickyAd = (FrameLayout) findViewById(R.id.vStickyAd);
        mPremiumButton = (ImageView) findViewById(R.id.premium_button);
        // The premium button is always hidden in this screen.
        mPremiumButton.setVisibility(View.GONE);
        mAdContainer = (LinearLayout) findViewById(R.id.ad_container);

        setSupportActionBar(mToolbar);
        setupSwipeBackLayout();

        String action = getIntent().getAction();
        Uri data = getIntent().getData();

        // An ACTION_VIEW intent with a URI is a deep link, whatever launcher type was passed in.
        if (action != null && action.equals(Intent.ACTION_VIEW) && data != null) {
            Log.d("deep_link", data.toString());

            List<String> segments = data.getPathSegments();

            // Discussion links go to DiscussionDetailActivity. finish() does not return from this
            // method, so the lines below still run for that URI.
            if (segments.contains("discussion")) {
                // discussion
                Intent intent = new Intent(this, DiscussionDetailActivity.class);

                intent.setData(data);
                startActivity(intent);
                finish();
            }

            launcherType = CONTENT_LAUNCHER_TYPE_DEEP_LINK;
            // A link counts as a short URL when its full text contains the short URL host string.
            // Any other link uses its last path segment as the content ID, so ".../content/12345"
            // gives "12345".
            if (data.toString().contains(getString(R.string.short_url_host))) {
                getFeedItemIdFromShortUrl(data.toString());
            } else {
                getFeedItemById(data.getLastPathSegment());
            }
        } else if (launcherType == CONTENT_LAUNCHER_TYPE_DEEP_LINK
                || launcherType == CONTENT_LAUNCHER_TYPE_CONTENT_RELATED
                || launcherType == CONTENT_LAUNCHER_TYPE_CONTENT_POPULAR
                || launcherType == CONTENT_LAUNCHER_TYPE_TOP_SHARED_PAGE) {
            // These launcher types carry only a content ID, with no list position or category.
            selectedContentId  = getIntent().getStringExtra(EXTRA_SELECTED_CONTENT_ID);
            getFeedItemById(selectedContentId);
        } else {
            // The position read here is replaced by 0 once mHandler delivers the item, since the
            // pager holds a single entry.
            selectedPosition = getIntent().getIntExtra(EXTRA_SELECTED_POSITION, 0);
            selectedContentId = getIntent().getStringExtra(EXTRA_SELECTED_CONTENT_ID);
            selectedCategoryId = getIntent().getStringExtra(EXTRA_SELECTED_CATEGORY_ID);
            actionShare = getIntent().getBooleanExtra(EXTRA_SELECTED_ACTION_SHARE, false);
            getFeedItemById(selectedContentId);
        }

        // Premium users get no native ad object at all.
        if (!UserAccount.getInstance().isPremiumUser()) {
            setupExternalAd();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Whenever scrolling settles, this reselects position 0 and so logs another "Viewed content"
     * event. The menu icons are refreshed on every scroll-state change.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            selectedPosition = 0;
            setSelectedItem(selectedPosition);
        }

        updateMenuIconStates();
    }

    /**
     * For article pages it pushes the item's web-view default into the fragment and redraws it.
     * instantiateItem returns the fragment already created for that position, or creates one.
     * Video pages are left untouched, and an index outside the list is caught and printed.
     */
    @Override
    public void onPageSelected(int position) {
        try {
            if (feedsItems != null) {
                Feed item = feedsItems.get(position);

                if (!browserFlag) {
                    Object obj = mContentPagerAdapter.instantiateItem(contentViewPager, position);
                    if (obj != null) {
                        if (obj instanceof ArticleFragment) {
                            ((ArticleFragment) obj).browserFlag = item.isWebViewDefault();
                            ((ArticleFragment) obj).displayArticle();
                        }
                    }
                } else {
                    Object obj = mContentPagerAdapter.instantiateItem(contentViewPager, position);
                    if (obj != null) {
                        if (obj instanceof ArticleFragment) {
                            ((ArticleFragment) obj).browserFlag = item.isWebViewDefault();
                            ((ArticleFragment) obj).displayArticle();
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Exceptions thrown while dispatching a touch are printed, and the event is reported as not
     * handled (false) instead of crashing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean b = false;
        try {
            b = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * A sign-in result rebuilds the pages. Request code 3982 with a "result" extra maps the
     * current content ID to the new discussion ID and shows a dialog that can open that
     * discussion. The base class sees every result afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                mContentPagerAdapter.notifyDataSetChanged();
                break;
            case 3982:
                if (data != null && data.hasExtra("result")) {
                    final PostDiscussionResult result = (PostDiscussionResult) data.getSerializableExtra("result");
                    RealmHandler.updateDiscussionMapping(this.selectedContentId, result.id);

                    AlertDialog.Builder builder = new AlertDialog.Builder(ContentViewActivity.this);
                    View customDialogView = View.inflate(ContentViewActivity.this, R.layout.discussion_congratulation_dialog, null);
                    final ImageView close = (ImageView) customDialogView.findViewById(R.id.ivClose);
                    final TextView viewTopic = (TextView) customDialogView.findViewById(R.id.tvViewTopic);
                    builder.setView(customDialogView);
                    // show() returns the dialog, and both click listeners need that reference to
                    // dismiss it.
                    final AlertDialog alertDialog = builder.show();
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    viewTopic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            Intent intent = new Intent(ContentViewActivity.this, DiscussionDetailActivity.class);
                            intent.putExtra("ARGS_DISCUSSION_ID", result.id);
                            startActivity(intent);
                        }
                    });
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * State-saving pager adapter backed by feedsItems. registeredFragments tracks the live
     * fragment at each position: instantiateItem adds it and destroyItem removes it.
     */
    public class ContentPagerAdapter extends FragmentStatePagerAdapter {
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = null;
            try {
                // If the base class throws while instantiating, the error is swallowed and null is
                // returned, which is why callers check for null.
                fragment = (Fragment) super.instantiateItem(container, position);
                registeredFragments.put(position, fragment);
            } catch (Exception e) {
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Returns null for any position that is not currently instantiated.
         */
        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public int getCount() {
            // Follows the list size directly, so notifyDataSetChanged is needed after each change
            // to feedsItems.
            return (feedsItems != null) ? feedsItems.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment detailFragment = null;

            if (feedsItems != null && feedsItems.size() > 0) {
                Feed item;

                try {
                    // An out-of-range position falls back to the first item, the same rule
                    // setSelectedItem uses.
                    item = feedsItems.get(position);
                } catch (Exception exception) {
                    // Fall back to the first item
                    item = feedsItems.get(0);
                }

                if (item != null) {
                    String videoId = item.getVideoId();

                    if (videoId != null) {
                        // Check if video launcher is from notification
                        if (launcherType == CONTENT_LAUNCHER_TYPE_NOTIFICATION) {
                            WebVideoFragment webVideoFragment = (WebVideoFragment) Fragment.instantiate(ContentViewActivity.this,
                                    WebVideoFragment.class.getName());
                            Bundle args = new Bundle();
                            // The later putString under the same key replaces this value, so the
                            // fragment receives selectedContentId rather than the item's content
                            // ID.
                            args.putSerializable(FRAGMENT_ARGS_SELECTED_CONTENT_ID, item.getContentId());
                            args.putString(FRAGMENT_ARGS_APP_ID, ChannelsDataHelper.getInstance().getAppId());
                            args.putBoolean(FRAGMENT_ARGS_SHARE_ARTICLE, actionShare);
                            args.putString(FRAGMENT_ARGS_SELECTED_CONTENT_ID, selectedContentId);
                            args.putBoolean(FRAGMENT_ARGS_NOTIFICATION_FLAG, true);
                            webVideoFragment.setArguments(args);
                            detailFragment = webVideoFragment;
                        } else {
                            // Unlike the notification branch, the YouTube fragment gets no app ID,
                            // and its notification flag is explicitly false.
                            YoutubeVideoFragment mYoutubeVideoFragment = (YoutubeVideoFragment) Fragment.instantiate(ContentViewActivity.this,
                                    YoutubeVideoFragment.class.getName());
                            Bundle args = new Bundle();
                            args.putSerializable(FRAGMENT_ARGS_SELECTED_CONTENT_ID, item.getContentId());
                            args.putBoolean(FRAGMENT_ARGS_SHARE_ARTICLE, actionShare);
                            args.putString(FRAGMENT_ARGS_SELECTED_CONTENT_ID, selectedContentId);
                            args.putBoolean(FRAGMENT_ARGS_NOTIFICATION_FLAG, false);
                            mYoutubeVideoFragment.setArguments(args);
                            detailFragment = mYoutubeVideoFragment;
                        }
                    } else {
                        ArticleFragment fragment = (ArticleFragment) Fragment.instantiate(ContentViewActivity.this, ArticleFragment.class.getName());
                        Bundle args = new Bundle();
                        // put application id
                        args.putString(FRAGMENT_ARGS_APP_ID, ChannelsDataHelper.getInstance().getAppId());
                        // put browser flag
                        args.putBoolean(FRAGMENT_ARGS_BROWSER_FLAG, item.isWebViewDefault());
                        // is article share
                        args.putBoolean(FRAGMENT_ARGS_SHARE_ARTICLE, actionShare);
                        // put selected content id
                        args.putString(FRAGMENT_ARGS_SELECTED_CONTENT_ID, selectedContentId);

                        // The notification flag is only written for notification launches, so on
                        // other launches the key is absent from the Bundle rather than false.
                        if (launcherType == CONTENT_LAUNCHER_TYPE_NOTIFICATION) {
                            args.putBoolean(FRAGMENT_ARGS_NOTIFICATION_FLAG, true);
                        }

                        // put spot inserts
                        if (spotInsert != null) {
                            args.putSerializable(FRAGMENT_SPOT_INSERT, spotInsert);
                        }

                        fragment.setArguments(args);
                        detailFragment = (Fragment) fragment;
                    }
                }
            }
            return detailFragment;
        }

    }

    /**
     * Flips the ArticleFragment at selectedPosition between app and web view, updates both
     * toggles, shows or hides the sticky ad through EventBus and redraws the article. Non-article
     * pages and errors are ignored.
     */
    private class browserSwitcherListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            try {
                Object obj = mContentPagerAdapter.instantiateItem(contentViewPager, selectedPosition);

                if (obj != null) {
                    if (obj instanceof ArticleFragment) {
                        boolean flag = ((ArticleFragment) obj).browserFlag;

                        if (!flag) {
                            TrackingProvider.track("Switch to Web View");
                            Log.d(TAG, "switch to web view");
                            toggleWeb.setSelected(true);
                            toggleApp.setSelected(false);
                            ((ArticleFragment) obj).browserFlag = true;
                            EventBus.getDefault().post(new DisplayStickyAdEvent(false));
                        } else {
                            TrackingProvider.track("Switch to App View");
                            Log.d(TAG, "switch to app view");
                            toggleWeb.setSelected(false);
                            toggleApp.setSelected(true);
                            ((ArticleFragment) obj).browserFlag = false;
                            EventBus.getDefault().post(new DisplayStickyAdEvent(true));
                        }

                        ((ArticleFragment) obj).displayArticle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the toolbar with content scrolling. When oldY is 0 the toolbar is reset to fully
     * shown. Otherwise PositionTranslationUtils receives the scroll delta, the toolbar height and
     * the current translation.
     */
    public void onViewScrolled(int offsetDeltaY, int oldY){

        // Views report a height of 0 before layout, so the height is measured lazily, and a 0
        // reading is retried on the next call.
        if (mToolbarHeight == 0) {
            mToolbarHeight = mToolbar.getHeight();
        }

        if (oldY == 0) {
            mToolbarLayout.setTranslationY(0);
        } else {
            PositionTranslationUtils.translateYUp(offsetDeltaY, mToolbarHeight, mToolbarLayout.getTranslationY(), mToolbarLayout);
        }
    }

    /**
     * Creates the MoPub native loader for the content ad unit and registers a static renderer. No
     * request is made here, because requestMoPub does that on resume. On load it attaches
     * impression and click tracking and calls showExternalAd. On failure it only logs the error
     * code.
     */
    public void setupExternalAd() {
        mMoPubNative = new MoPubNative(this, ExternalAdUtils.getAdId(ExternalAdUtils.ExternalAdType.CONTENT),
                new MoPubNative.MoPubNativeNetworkListener() {
                    @Override
                    public void onNativeLoad(final NativeAd nativeAd) {
                        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                            @Override
                            public void onImpression(View view) {
                                Properties props = new Properties();
                                props.put("type", "content");
                                props.put("contentId", selectedContentId);
                                TrackingProvider.track("Viewed external ad", props);
                            }

                            @Override
                            public void onClick(View view) {
                                Properties props = new Properties();
                                props.put("type", "content");
                                props.put("contentId", selectedContentId);
                                TrackingProvider.track("Clicked external ad", props);
                            }
                        });
                        mNativeAd = nativeAd;
                        showExternalAd();
                    }

                    @Override
                    public void onNativeFail(final NativeErrorCode nativeErrorCode) {
                        Log.e("mopub ad", nativeErrorCode.toString());
                    }
                });

        // The same viewBinder maps the ad layout's IDs here and again in showExternalAd, where the
        // ad view is built.
        viewBinder = new ViewBinder.Builder(R.layout.content_mopub_ad_layout)
                .mainImageId(R.id.native_ad_main_image)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_text)
                .callToActionId(R.id.native_ad_call_to_action)
                .iconImageId(R.id.native_ad_icon)
                .build();

        MoPubStaticNativeAdRenderer moPubStaticNativeRenderer = new MoPubStaticNativeAdRenderer(
                viewBinder);

        mMoPubNative.registerAdRenderer(moPubStaticNativeRenderer);
    }


    /**
     * Builds the native ad view at most once. The view is attached to mAdContainer only when the
     * sticky ad area is visible, but isExternalAdAdded is set in either case, so an ad loaded
     * while the area was hidden is not attached later.
     */
    private void showExternalAd() {
        if (!isExternalAdAdded && mNativeAd != null) {
            AdapterHelper adapterHelper = new AdapterHelper(this, 0, 2);
            View nativeAdView = adapterHelper.getAdView(null, null, mNativeAd, viewBinder);

            if (mStickyAd.getVisibility() == View.VISIBLE) {
                mAdContainer.addView(nativeAdView);
            }

            isExternalAdAdded = true;
        }
    }

    /**
     * Adds a Facebook banner to the sticky ad container, logs its load and click events and marks
     * the external ad as added.
     */
    @Deprecated
    private void showBannerAd() {
        if (!isExternalAdAdded) {
            AdView adView = new AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

            // Set an ad listener to get notified when an ad is loaded or an error occurs
            adView.setAdListener(new com.facebook.ads.AbstractAdListener() {

                @Override public void onAdLoaded(Ad ad) {
                    super.onAdLoaded(ad);
                    Properties props = new Properties();
                    props.put("type", "content");
                    props.put("contentId", selectedContentId);
                    TrackingProvider.track("Viewed external ad", props);
                }

                @Override public void onAdClicked(Ad ad) {
                    super.onAdClicked(ad);
                    Properties props = new Properties();
                    props.put("type", "content");
                    props.put("contentId", selectedContentId);
                    TrackingProvider.track("Clicked external ad", props);
                }
            });

            mStickyAd.addView(adView);
            // Initiate a request to load an ad.
            adView.loadAd();

            isExternalAdAdded = true;
        }
    }

    /**
     * Sends a native ad request, adding a location when a last-known "lng,lat" string exists. For
     * "10.5,20.25", the latitude is 20.25 and the longitude is 10.5, with 300 m accuracy. Strings
     * without exactly two parts are ignored. A non-numeric part makes Double.valueOf throw, and
     * nothing here catches it.
     */
    private void requestMoPub() {
        Location location = null;
        String lastKnownLngLat = UserAccount.getInstance().getLastKnownLngLat();

        if (lastKnownLngLat != null && lastKnownLngLat.length() > 0) {
            String[] latLngArray = lastKnownLngLat.split(",");

            if (latLngArray.length == 2) {
                location = new Location("current");
                location.setLatitude(Double.valueOf(latLngArray[1]));
                location.setLongitude(Double.valueOf(latLngArray[0]));
                location.setAccuracy(300);
            }
        }

        RequestParameters.Builder builder = new RequestParameters.Builder();

        if (location != null) {
            builder.location(location);
        }

        final RequestParameters parameters = builder.build();
        mMoPubNative.makeRequest(parameters);

        Properties props = new Properties();
        props.put("type", "content");
        props.put("contentId", selectedContentId);
        TrackingProvider.track("Request external ad", props);
    }

    /**
     * A passed-in spot interstitial is logged as viewed at once and shown by InterstitialActivity.
     * Otherwise a Facebook interstitial loads, is shown as soon as it loads and logs view and
     * click events. onDestroy releases it.
     */
    private void loadInterstitialAd() {
        if (spotInterstitial != null) {
            Properties props = new Properties();
            props.put("type", "content");
            props.put("contentId", selectedContentId);
            TrackingProvider.track("Viewed interstitial ad", props);

            Intent intent = new Intent(this, InterstitialActivity.class);
            intent.putExtra("interstitial", spotInterstitial);
            startActivity(intent);
        } else {
            interstitialAd = new InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
            // Set the listener to use the callbacks below
            interstitialAd.setAdListener(new com.facebook.ads.AbstractAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    super.onError(ad, adError);
                    Log.e("fb interstitial", adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Show the ad once it has loaded
                    if (interstitialAd != null) {
                        interstitialAd.show();
                    }

                    Properties props = new Properties();
                    props.put("type", "content");
                    props.put("contentId", selectedContentId);
                    TrackingProvider.track("Viewed interstitial ad", props);
                }

                @Override public void onAdClicked(Ad ad) {
                    super.onAdClicked(ad);
                    Properties props = new Properties();
                    props.put("type", "content");
                    props.put("contentId", selectedContentId);
                    TrackingProvider.track("Clicked interstitial ad", props);
                }
            });

            interstitialAd.loadAd();
        }
    }

    /**
     * EventBus subscriber using the default posting thread mode, so it runs on whichever thread
     * posted the event, which in this class is the main thread. It changes visibility only when
     * the state differs, and the null check covers the case where setupFeedViewPaper never ran.
     */
    @Subscribe
    public void onEvent(DisplayStickyAdEvent event){
        boolean isDisplayStickyAd = event.isDisplay;
        if (isDisplayStickyAd) {
            if (mStickyAd != null && mStickyAd.getVisibility() == View.GONE) {
                mStickyAd.setVisibility(View.VISIBLE);
            }
        } else {
            if (mStickyAd != null && mStickyAd.getVisibility() == View.VISIBLE) {
                mStickyAd.setVisibility(View.GONE);
            }
        }
    }
}
