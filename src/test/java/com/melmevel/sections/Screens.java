/*
 * Helpers that drive the app's screens under Robolectric for the section tests. setUp starts the
 * local backend, calls getFirstLaunch(true), restores the shared settings through tearDown, and
 * then stores the selection it is given. start, homeTab and openMenu open and navigate activities.
 * feedShows and text search the visible view tree for a string. After each step that posts UI
 * work, the main looper is idled so that work runs before the next check. All state lives in
 * process-wide singletons, so each test must pair setUp with tearDown.
 */
package com.melmevel.sections;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.melmevel.activity.FeedActivity;
import com.melmevel.data.SectionDataHelper;
import com.melmevel.model.FeedSection;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ABTestUtils;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UserAccount;
import com.melmevel.utils.UsageStatsUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import localbackend.LocalBackend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app's screens as their callers do, on the Malaysia edition in English. */
final class Screens {
    private Screens() {
    }

    /**
     * tearDown runs before the selection is stored, so the selection is saved only after the
     * channel and language are back at the Malaysia and English defaults, not under whatever an
     * earlier test left.
     */
    static void setUp(String... selected) {
        LocalBackend.start();
        UsageStatsUtils.getInstance().getFirstLaunch(true);
        tearDown();
        SectionDataHelper.getInstance().setSelectedSections(Arrays.asList(selected));
    }

    /** Puts back what the tests change in the app's process-wide settings. */
    static void tearDown() {
        SettingsUtils.setPrefAppChannel("malaysia-news");
        SettingsUtils.getInstance().updateLanguagePref("en");
        SectionDataHelper.getInstance().resetSections();
        UserAccount.getInstance().clearUserInfo();
        UserAccount.getInstance().updateUserChannelGroup(null);
        ABTestUtils.updateVariationBykey("test_interstitial_on_exit", null);
    }

    /**
     * Polls up to 200 times with a 25 ms sleep, about five seconds in all. Each turn idles the
     * main looper so results from background work are delivered. The sleep gives other threads
     * time to finish. If the condition still fails at the end, the closing assert fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        // openMenu returns null when the tap started nothing, and this assert turns that into a
        // plain test failure.
        assertNotNull(intent);
        // The activity class is read from the intent's component, so the intent must be explicit;
        // an implicit intent has no component and this line would throw.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The tab index goes straight to the bottom navigation. The tests use 0 for the news feed and
     * 4 before opening the My sections menu item.
     */
    static FeedActivity homeTab(int tab) throws Exception {
        FeedActivity home = start(new Intent(RuntimeEnvironment.getApplication(), FeedActivity.class));
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Opens a menu item of the home's Menu tab and returns the screen it started. */
    static Intent openMenu(FeedActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if the menu item started no activity.
        return shadowOf(home).getNextStartedActivity();
    }

    static View menuHeader(FeedActivity home) {
        // Index 0 is the navigation view's first header.
        return ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    /** Flips through the home's news feed for a page that shows the title. */
    static boolean feedShows(FeedActivity home, String title) {
        RecyclerView feed = home.findViewById(R.id.rvFeed);
        // Scrolls to each position in turn and idles so the RecyclerView lays that item out before
        // it is searched. The item count is read again on every pass, so items the adapter adds
        // during the loop are reached too. Returns at the first match.
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            if (text(feed, title) != null) {
                return true;
            }
        }
        return false;
    }

    /** The shown TextView whose text is exactly the given one, or null. */
    static TextView text(View view, String text) {
        // isShown() is false when this view or any ancestor is not visible, so whole hidden
        // subtrees are skipped. The search is depth-first in child order and returns the first
        // exact match.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }

    /**
     * Keeps list order, so the tests' comparisons of section lists check order as well as
     * membership.
     */
    static List<String> ids(List<FeedSection> sections) {
        List<String> ids = new ArrayList<>();
        for (FeedSection section : sections) {
            ids.add(section.getId());
        }
        return ids;
    }
}
