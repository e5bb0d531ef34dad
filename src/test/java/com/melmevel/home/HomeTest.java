/*
 * Robolectric tests that start the app from its launcher intent against a local backend and walk
 * it as a user does. They cover onboarding on a first launch, the splash and bottom tabs on later
 * launches, back-press exit under two A/B variants, VIEW links, an offline start, account tasks
 * and prompts, and each tap from the home to the screen it opens. LocalBackend starts once for the
 * class, and before each test Home.setUp waits for the channel list. Tests that skip onboarding
 * call onboarded to write its settings first, then start the launcher. Screens are found as
 * fragment pages, texts as visible TextViews, and opened screens as intents queued on activity
 * shadows.
 */
package com.melmevel.home;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.VerticalPagerLayoutManager;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.melmevel.activity.ContentViewActivity;
import com.melmevel.activity.FeedActivity;
import com.melmevel.activity.TopSharedActivity;
import com.melmevel.activity.WelcomeActivity;
import com.melmevel.fragments.DiscussionHomeFragment;
import com.melmevel.fragments.EditionFragment;
import com.melmevel.fragments.GenderFragment;
import com.melmevel.fragments.LanguageFragment;
import com.melmevel.fragments.MenuFragment;
import com.melmevel.fragments.NewsFeedFragment;
import com.melmevel.fragments.NotificationFragment;
import com.melmevel.fragments.PlacesListingFragment;
import com.melmevel.model.Feed;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ABTestUtils;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UsageStatsUtils;
import com.melmevel.utils.UserAccount;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import localbackend.LocalBackend;

import static com.melmevel.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: launcher, onboarding, the home and its tabs, and what the home runs and opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Passed to onboarded when a test needs all six sections selected.
     */
    private static final String[] ALL_SECTIONS = {"politics", "business", "sports", "tech", "entertainment", "lifestyle"};
    private Application app;

    @BeforeClass
    public static void startBackend() {
        // Started once for the class, before any per-test setUp waits for channels.
        LocalBackend.start();
    }

    @Before
    public void setUp() throws Exception {
        // Waits for the channel list before each test, then keeps the application for resource
        // strings and system services.
        Home.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstLaunchOnboardsOntoTheChosenEditionsTopStories() throws Exception {
        // On a first launch, the launcher activity finishes and starts the welcome flow instead.
        FeedActivity first = start(launcher());
        assertTrue(first.isFinishing());
        WelcomeActivity welcome = next(first);
        View editions = page(welcome, EditionFragment.class);
        // Editions are listed with Malaysia first and Indonesia second.
        assertTrue(texts(editions).startsWith("Malaysia|Indonesia|"));
        // Back on the first page keeps the welcome flow on page 0.
        welcome.onBackPressed();
        assertEquals(0, welcome.mViewPager.getCurrentItem());
        // An edition in one language skips the language page; back from the packages returns to the editions.
        tap(editions, "Singapore");
        tap(editions, "Next");
        assertEquals(app.getString(R.string.choose_content_package), welcome.getSupportActionBar().getTitle());
        welcome.onBackPressed();
        assertEquals(0, welcome.mViewPager.getCurrentItem());

        tap(editions, "Indonesia");
        tap(editions, "Next");
        assertEquals(app.getString(R.string.edition_language_preference), welcome.getSupportActionBar().getTitle());
        View languages = page(welcome, LanguageFragment.class);
        tap(languages, "Bahasa Indonesia");
        tap(languages, "Next");
        assertEquals(app.getString(R.string.choose_content_package), welcome.getSupportActionBar().getTitle());
        // Confirm is searched for only inside the row holding Gaya hidup, so the tap hits that
        // row's own button.
        tap(row(page(welcome, GenderFragment.class), "Gaya hidup"), "Confirm");

        FeedActivity home = next(welcome);
        // The chosen edition is saved as the app channel.
        assertEquals("indonesia-news", SettingsUtils.getInstance().getPrefAppChannel());
        View news = page(home, NewsFeedFragment.class);
        // The feed must show the first two stories and must not show the third.
        waitFor(() -> texts(news).contains("Startup Jakarta raih pendanaan"));
        assertTrue(texts(news).contains("Timnas lolos ke semifinal"));
        assertFalse(texts(news).contains("DPR sahkan RUU baru"));
    }

    @Test
    public void laterLaunchGoesHomeAfterTheSplashAndEachTabShowsItsPage() throws Exception {
        onboarded(ALL_SECTIONS);
        locatedInKualaLumpur();
        FeedActivity home = start(launcher());
        assertEquals(View.VISIBLE, home.findViewById(R.id.splash).getVisibility());
        // The splash hides only after its delay; 4000 ms of looper time is enough for it here.
        later(4000);
        assertEquals(View.GONE, home.findViewById(R.id.splash).getVisibility());

        View tabs = home.findViewById(R.id.bottom_navigation);
        View news = page(home, NewsFeedFragment.class);
        waitFor(() -> texts(news).contains("Parliament passes the new budget"));
        tap(tabs, "Local");
        waitFor(() -> texts(page(home, PlacesListingFragment.class)).contains("Bintang Mall|Shopping|"));
        tap(tabs, "Discussions");
        waitFor(() -> texts(page(home, DiscussionHomeFragment.class)).contains("What's your favourite nasi lemak spot?"));
        tap(tabs, "Notifications");
        waitFor(() -> texts(page(home, NotificationFragment.class)).contains("Featured: What's your favourite nasi lemak spot?"));
        tap(tabs, "Menu");
        assertTrue(texts(page(home, MenuFragment.class)).startsWith("Guest|My sections|"));
        // Menu is the fifth tab, which is pager index 4.
        assertEquals(4, ((ViewPager) home.findViewById(R.id.feed_pager)).getCurrentItem());

        tap(tabs, "News");
        VerticalPagerLayoutManager pages = (VerticalPagerLayoutManager) ((RecyclerView) news.findViewById(R.id.rvFeed)).getLayoutManager();
        // Scrolls the feed to position 2; tapping the already selected News tab must then bring it
        // back to position 0.
        pages.scrollToPosition(2);
        idle();
        tap(tabs, "News");
        later(1000);
        assertEquals(0, pages.getCurrentPosition());
    }

    @Test
    public void backTwiceOnNewsLeavesAfterTheExitVariant() throws Exception {
        onboarded("politics", "business");
        String exitTest = app.getString(R.string.test_interstitial_on_exit_key);
        // Under variant 3b, back from Menu first returns to News. A second back opens
        // TopSharedActivity without finishing, and a third back a second later finishes.
        ABTestUtils.updateVariationBykey(exitTest, "3b");
        FeedActivity home = start(launcher());
        AHBottomNavigation tabs = home.findViewById(R.id.bottom_navigation);
        tap(tabs, "Menu");
        home.onBackPressed();
        assertEquals(0, tabs.getCurrentItem());
        home.onBackPressed();
        assertEquals(TopSharedActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(home.isFinishing());
        later(1000);
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // Under variant 3a, a single back press finishes at once and starts nothing.
        ABTestUtils.updateVariationBykey(exitTest, "3a");
        FeedActivity again = start(launcher());
        again.onBackPressed();
        idle();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void viewLinksHandedToTheLauncherOpenWhatTheyName() throws Exception {
        onboarded("politics", "business");
        String id = "5a1b2c3d4e5f60718293a4b5";
        // An id after open/ opens that article in ContentViewActivity, with the id passed as an
        // extra.
        Intent article = shadowOf((FeedActivity) start(link("melmevel://open/" + id))).getNextStartedActivity();
        assertEquals(ContentViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(id, article.getStringExtra("EXTRA_SELECTED_CONTENT_ID"));

        // This form of link starts no activity.
        assertNull(shadowOf((FeedActivity) start(link("melmevel://open/n1"))).getNextStartedActivity());

        FeedActivity home = start(link("melmevel://open/discussion"));
        // The discussion link selects index 2 in both the pager and the bottom bar, keeping the
        // two in step.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.feed_pager)).getCurrentItem());
        assertEquals(2, ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).getCurrentItem());
    }

    @Test
    public void offlineAtStartShowsCachedPagesAndReloadsBackOnline() throws Exception {
        onboarded("politics", "business");
        // A first start while online loads the feed before the network is removed.
        View before = page(start(launcher()), NewsFeedFragment.class);
        waitFor(() -> texts(before).contains("Parliament passes the new budget"));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the next start is offline; the network info is kept so it can be
        // restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        FeedActivity home = start(launcher());
        View news = page(home, NewsFeedFragment.class);
        assertTrue(home.findViewById(R.id.tvOfflineBar).isShown());
        assertTrue(texts(news).contains("What's your favourite nasi lemak spot?"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // sendBroadcast reaches receivers registered with the context. The bar must then hide and
        // the online story must show.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !home.findViewById(R.id.tvOfflineBar).isShown());
        assertTrue(texts(news).contains("Parliament passes the new budget"));
    }

    @Test
    public void homeStartRunsTheAccountTasks() throws Exception {
        // A Google account on the device is what the home reads the email from once permission is
        // granted.
        shadowOf(AccountManager.get(app)).addAccount(new Account("reader@mail.example", "com.google"));
        WelcomeActivity welcome = next(start(launcher()));
        // endPage finishes onboarding directly instead of tapping through its pages.
        welcome.endPage();
        FeedActivity home = next(welcome);
        // Okay in the explanation dialog triggers the permission request, which the shadow
        // records.
        tap(dialog(app.getString(R.string.permission_get_account_title)), "Okay");
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.GET_ACCOUNTS, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The grant is applied to the app and then reported to the activity's callback, as the
        // system does after the user accepts.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("reader@mail.example", UserAccount.getInstance().getUserEmail());
        // The three account tasks are checked through their log lines, each under its own tag.
        waitFor(() -> logged("GCMProvider", "[POST] GCM") && logged("IdentifyAnalyticsThread", "sign up date")
                && logged("UserAccount", "delivery settings"));

        // Two more recorded launches make the next launch the one that asks the enjoy question.
        UsageStatsUtils.getInstance().setLaunchStatsAtAppStart();
        UsageStatsUtils.getInstance().setLaunchStatsAtAppStart();
        start(launcher());
        waitFor(() -> dialog(app.getString(R.string.ask_for_enjoy)) != null);
        // Once the review prompt is answered, the next start asks for an invite.
        tap(dialog(app.getString(R.string.ask_for_enjoy)), "No");
        tap(dialog(app.getString(R.string.ask_for_feedback)), "No, thanks");
        FeedActivity again = start(launcher());
        waitFor(() -> dialog(app.getString(R.string.ask_for_invite)) != null);
        tap(dialog(app.getString(R.string.ask_for_invite)), "Invite");
        Intent[] invite = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so polling skips any other
        // screens started earlier until ShareFriendsActivity appears.
        waitFor(() -> (invite[0] = shadowOf(again).getNextStartedActivity()) != null && invite[0].getComponent() != null
                && invite[0].getComponent().getClassName().endsWith("ShareFriendsActivity"));
        assertEquals("invite after reviewed", invite[0].getStringExtra("ARGS_REFERRER"));
        // Its link, opened, opens no contest.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(((Feed) invite[0].getSerializableExtra("ARGS_SOURCE")).getUrl()));
        FeedActivity opened = start(link.setClass(app, FeedActivity.class));
        // The deep link must be logged with the app_share source.
        assertTrue(logged("DeepLink", "\"app_share\""));
        // Drains every intent the opened home started; none of them may be a contest screen.
        for (Intent started; (started = shadowOf(opened).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(started.getComponent()).contains("ContestActivity"));
        }
    }

    @Test
    @Config(qualifiers = "h720dp")
    public void fromTheHomeEachTapOpensItsScreen() throws Exception {
        onboarded(ALL_SECTIONS);
        locatedInKualaLumpur();
        FeedActivity home = start(launcher());
        RecyclerView feed = page(home, NewsFeedFragment.class).findViewById(R.id.rvFeed);
        waitFor(() -> texts(feed).contains("Parliament passes the new budget"));
        // Each step gives the bottom tab label, the shown text to tap on that tab's page, and the
        // simple name of the activity the tap must start.
        String[][] walk = {
                {"News", "Parliament passes the new budget", "ContentViewActivity"}, {"News", "Join", "ContestActivity"},
                {"News", "Unlock premium", "PremiumProductActivity"},
                {"Local", "Bintang Mall", "PlacesDetailActivity"}, {"Local", "More", "PlacesCategoryActivity"},
                {"Discussions", "Chat", "DiscussionBoardDetailActivity"},
                {"Discussions", "What's your favourite nasi lemak spot?", "DiscussionDetailActivity"},
                {"Notifications", "Parliament passes the new budget", "ContentViewActivity"},
                {"Menu", "Guest", "UserSettingsActivity"}, {"Menu", "My sections", "SectionsActivity"},
                {"Menu", "Bookmarks", "FavoritesActivity"}, {"Menu", "Notification delivery", "DeliveryActivity"},
                {"Menu", "A/B settings", "SettingsActivity"}, {"Menu", "Edition and language", "EditionContainerActivity"}};
        for (String[] step : walk) {
            tap(home.findViewById(R.id.bottom_navigation), step[0]);
            int tab = ((ViewPager) home.findViewById(R.id.feed_pager)).getCurrentItem();
            // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
            // the current tab's fragment is looked up by that tag.
            View page = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.feed_pager + ":" + tab).getView();
            // The feed's last rows come with later answers, so the feed is scrolled through again until they do.
            waitFor(() -> {
                // Only on News, the feed is scrolled row by row until the text is bound in a
                // visible row or the adapter's end is reached; other tabs just poll.
                for (int i = 0; step[0].equals("News") && find(page, step[1]) == null && i < feed.getAdapter().getItemCount(); i++) {
                    feed.getLayoutManager().scrollToPosition(i);
                    idle();
                }
                return find(page, step[1]) != null;
            });
            tap(page, step[1]);
            // The step's text is the failure message. started waits for the intent this tap queued
            // and consumes it.
            assertEquals(step[1], "com.melmevel.activity." + step[2], started(home).getComponent().getClassName());
        }
    }

    private void locatedInKualaLumpur() {
        // Coarse location is granted before a network-provider fix, stamped with the current time,
        // is simulated.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(3.1478);
        here.setLongitude(101.7123);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** A VIEW link as the system hands it to the app: to the activity whose filter takes it. */
    private Intent link(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.getPackageName());
        // resolveActivity picks the app's activity whose intent filter accepts the link, and its
        // name becomes the explicit component that start needs.
        android.content.pm.ActivityInfo target = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        return intent.setClassName(target.packageName, target.name);
    }

    private static View dialog(String text) {
        // Returns the decor view of the first showing dialog whose visible texts contain the text,
        // or null, so callers can poll for it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog.getWindow().getDecorView();
            }
        }
        return null;
    }

    private static boolean logged(String tag, String text) {
        // True when any message logged under the tag contains the text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
