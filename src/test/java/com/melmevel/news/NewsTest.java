/*
 * Exercises the feed and section screens against the local backend. prepare fixes the channel, the
 * English edition, six selected sections, the first-launch flag and the ad setting before each
 * test. The helpers read a feed by creating and binding a view holder for every adapter position,
 * outside layout, and flattening each one into tags and visible text, so tests assert on plain
 * strings. find and row locate a tagged row to click, waitFor polls while idling the main looper,
 * and next waits for a started activity.
 */
package com.melmevel.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.VerticalPagerLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevel.activity.FeedActivity;
import com.melmevel.activity.SectionActivity;
import com.melmevel.data.SectionDataHelper;
import com.melmevel.events.EditionLanguageChangeEvent;
import com.melmevel.model.FeedSection;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UsageStatsUtils;
import com.melmevel.utils.UserAccount;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import localbackend.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The news jobs: the flip feed, section feeds, reading an article. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Present in the English edition, and expected gone after the switch to ms.
     */
    static final String BUDGET = "Parliament passes the new budget";

    @Before
    public void setUp() {
        prepare();
    }

    static void prepare() {
        LocalBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        SettingsUtils.setPrefAppChannel("malaysia-news");
        SettingsUtils.getInstance().updateLanguagePref("en");
        SectionDataHelper.getInstance().setSelectedSections(Arrays.asList("politics", "business", "sports", "tech", "entertainment", "lifestyle"));
        UsageStatsUtils.getInstance().getFirstLaunch(true);
        UserAccount.getInstance().updatePremiumAdsFree(false);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 s. The condition is checked before each idle, so a
        // condition that already holds returns without running the looper.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** The texts and layout keys of every page the feed holds, each page bound off screen. */
    static String pages(RecyclerView feed) {
        StringBuilder out = new StringBuilder();
        RecyclerView.Adapter adapter = feed.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(feed, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            collect(holder.itemView, out.append("\n#").append(i));
        }
        return out.toString();
    }

    /**
     * Walks depth first. A String tag is added in brackets before that view's own text. Only the
     * TextView's own visibility is checked, so a visible TextView inside a hidden parent is still
     * collected.
     */
    static StringBuilder collect(View view, StringBuilder out) {
        if (view.getTag() instanceof String) {
            out.append(" [").append(view.getTag()).append("]");
        }
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(" | ").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** The row (a view tagged with its layout key) whose key or texts hold the key given. */
    static View find(View view, String key) {
        if (view.getTag() instanceof String && collect(view, new StringBuilder()).toString().contains(key)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The bound row of the first page holding a row with this layout key or text. */
    static View row(RecyclerView feed, String layoutKey) {
        // Stops at the first page whose bound holder contains a match; that holder is never
        // attached to the feed.
        RecyclerView.Adapter adapter = feed.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(feed, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = find(holder.itemView, layoutKey);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    static RecyclerView loadedFeed(Activity activity) throws InterruptedException {
        RecyclerView feed = activity.findViewById(R.id.rvFeed);
        // Requires both rows in the adapter and the loading box gone before the feed is treated as
        // loaded.
        waitFor(() -> feed.getAdapter().getItemCount() > 0
                && activity.findViewById(R.id.loadingBox).getVisibility() == View.GONE);
        return feed;
    }

    static Activity home() throws InterruptedException {
        return Robolectric.buildActivity(FeedActivity.class).setup().get();
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Intent next(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent, since getNextStartedActivity
        // removes it once returned.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void topStoriesFeedLoadsMoreOnFlipAndFollowsTheEdition() throws Exception {
        Activity home = home();
        RecyclerView feed = loadedFeed(home);
        String first = pages(feed);
        // The dump is the failure message, so a failing check shows every page.
        assertTrue(first, first.contains(BUDGET) && first.contains("[ad]"));
        assertFalse(first, first.contains("Dewan Rakyat") || first.contains("DPR sahkan"));

        int count = feed.getAdapter().getItemCount();
        ((VerticalPagerLayoutManager) feed.getLayoutManager()).scrollToPosition(count - 1);
        waitFor(() -> feed.getAdapter().getItemCount() > count);

        SettingsUtils.getInstance().updateLanguagePref("ms");
        // The preference is set first, so anything handling the event reads ms; the wait then
        // expects the Malay headline.
        EventBus.getDefault().post(new EditionLanguageChangeEvent());
        waitFor(() -> pages(feed).contains("Dewan Rakyat lulus bajet baharu"));
        assertFalse(pages(feed).contains(BUDGET));
    }

    @Test
    public void moreSectionsRowOpensTheSection() throws Exception {
        // With only politics selected, the feed must offer a recommended-sections row.
        SectionDataHelper.getInstance().setSelectedSections(Arrays.asList("politics"));
        RecyclerView feed = loadedFeed(home());
        View row = row(feed, "recommended_sections");
        row.findViewById(R.id.llSection1).performClick();
        Intent open = next(FeedActivity.getInstance());
        assertEquals(SectionActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getSerializableExtra(SectionActivity.EXTRA_FEED_SECTION) instanceof FeedSection);
    }

    @Test
    public void offlineShowsCachedPagesWithTheBar() throws Exception {
        RecyclerView feed = loadedFeed(home());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network models no connection, and checkOfflineMode is called directly to
        // recheck it.
        shadowOf(cm).setActiveNetworkInfo(null);
        FeedActivity.getInstance().checkOfflineMode();
        waitFor(() -> FeedActivity.getInstance().findViewById(R.id.tvOfflineBar).isShown());
        String cached = pages(feed);
        // The pages loaded before going offline must still show, alongside the offline bar.
        assertTrue(cached, cached.contains(BUDGET));
    }

    @Test
    public void sectionFeedSubscribesAndTheHomeFollows() throws Exception {
        SectionDataHelper.getInstance().setSelectedSections(Arrays.asList("business"));
        RecyclerView homeFeed = loadedFeed(home());
        assertFalse(pages(homeFeed).contains("New phones launched in KL"));

        Intent intent = new Intent().putExtra(SectionActivity.EXTRA_FEED_SECTION, new FeedSection("tech", "Tech", "Tech"));
        SectionActivity section = start(SectionActivity.class, intent);
        String tech = pages(loadedFeed(section));
        assertTrue(tech, tech.contains("New phones launched in KL"));
        assertFalse(tech, tech.contains("Harimau Malaya"));

        shadowOf(section).getOptionsMenu().performIdentifierAction(R.id.menu_subscribe, 0);
        assertTrue(SectionDataHelper.getInstance().isSectionSubscribed("tech"));
        // A new helper on the section's context must also report the subscription, so the choice
        // must reach storage and not only the singleton.
        assertTrue(new SectionDataHelper(section).isSectionSubscribed("tech"));
        waitFor(() -> pages(homeFeed).contains("New phones launched in KL"));

        shadowOf(section).getOptionsMenu().performIdentifierAction(R.id.menu_unsubscribe, 0);
        // Unsubscribing asks in a dialog, and tvUnsub confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvUnsub).performClick();
        assertFalse(new SectionDataHelper(section).isSectionSubscribed("tech"));
        waitFor(() -> !pages(homeFeed).contains("New phones launched in KL"));
    }

    @Test
    public void emptySectionShowsRetry() throws Exception {
        // A section with no content; its feed must show the no-content title text.
        Intent intent = new Intent().putExtra(SectionActivity.EXTRA_FEED_SECTION, new FeedSection("astrology", "Astrology", "Astrology"));
        String page = pages(loadedFeed(start(SectionActivity.class, intent)));
        assertTrue(page, page.contains(RuntimeEnvironment.getApplication().getString(R.string.no_content_title_text)));
    }

    static int files(File dir) {
        int count = dir.isFile() ? 1 : 0;
        for (File file : dir.isDirectory() ? dir.listFiles() : new File[0]) {
            count += files(file);
        }
        return count;
    }
}
