/*
 * Robolectric tests that check which ads a reader meets on the home feed and in articles,
 * depending on what the store reports and on the user's ads-free flag. setUp starts the local
 * backend, selects a fixed edition and section list, and clears the ads-free flag. tearDown
 * empties the static owned-SKU list and resets the flag and external ads, so no test sees
 * another's purchases. home() launches the feed and waits for its first load. pages() flattens
 * every feed position into tagged text. adsMet() combines that text with the logs written by two
 * article launches.
 */
package com.melmevel.premium;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StoreStandIn;
import com.melmevel.activity.ContentViewActivity;
import com.melmevel.activity.FeedActivity;
import com.melmevel.data.SectionDataHelper;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ExternalAdUtils;
import com.melmevel.utils.PremiumUtils;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UsageStatsUtils;
import com.melmevel.utils.UserAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import localbackend.LocalBackend;

import static com.melmevel.premium.PremiumProductTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads-free: the store's answer at home start decides the feed's ad pages, interstitials and the in-article ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsFreeTest {

    @Before
    public void setUp() {
        LocalBackend.start();
        // SettingsUtils is a shared instance, so observers registered during an earlier test are
        // dropped here; otherwise they would also react to this test's notifyChangesToObservers
        // calls.
        SettingsUtils.getInstance().deleteObservers();
        edition("malaysia-news", "en");
        UsageStatsUtils.getInstance().getFirstLaunch(true);
        UserAccount.getInstance().updatePremiumAdsFree(false);
    }

    @After
    public void tearDown() {
        // OWNED_SKUS is static, so a SKU added by one test would otherwise make the store report a
        // purchase in every later test.
        StoreStandIn.OWNED_SKUS.clear();
        UserAccount.getInstance().updatePremiumAdsFree(false);
        ExternalAdUtils.setExternalAdEnabled(false);
    }

    /**
     * Fixing the same four sections for every edition keeps the feed's shape comparable across
     * editions. Switching edition here does not reload an open feed by itself; the caller must
     * notify observers afterwards.
     */
    static void edition(String channel, String lang) {
        SettingsUtils.setPrefAppChannel(channel);
        SettingsUtils.getInstance().updateLanguagePref(lang);
        SectionDataHelper.getInstance().setSelectedSections(Arrays.asList("politics", "business", "sports", "tech"));
    }

    /**
     * Walks the view tree depth-first and appends " [tag]" for each String tag and " | text" for
     * each visible TextView. For example, a row tagged "ad" holding a visible TextView "Buy"
     * yields " [ad] | Buy". A hidden TextView still contributes its tag but not its text. Children
     * of hidden groups are still visited, because only TextViews are checked for visibility. The
     * instanceof test in the loop condition stops the cast from running on views that are not
     * groups.
     */
    static String texts(View view, StringBuilder out) {
        if (view.getTag() instanceof String) {
            out.append(" [").append(view.getTag()).append("]");
        }
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(" | ").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out.toString();
    }

    /** The feed's pages, each bound off screen; the rows tagged as given are clicked. */
    static String pages(RecyclerView feed, String click) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            // A fresh holder is created and bound for each adapter position, so positions beyond
            // what the RecyclerView has laid out are included whatever the screen size.
            RecyclerView.ViewHolder holder = feed.getAdapter().createViewHolder(feed, feed.getAdapter().getItemViewType(i));
            feed.getAdapter().bindViewHolder(holder, i);
            String page = texts(holder.itemView, new StringBuilder());
            // Only a page whose flattened text contains the bracketed tag is clicked, and
            // findViewWithTag clicks the first matching view in that page.
            if (click != null && page.contains("[" + click + "]")) {
                holder.itemView.findViewWithTag(click).performClick();
            }
            // The page text is captured before the click, so the output shows the state as bound,
            // not any change the click causes.
            out.append(page);
        }
        return out.toString();
    }

    /** A launch of the home whose feed is loaded once the store has answered. */
    static RecyclerView home() throws InterruptedException {
        Activity home = Robolectric.buildActivity(FeedActivity.class).setup().get();
        RecyclerView feed = home.findViewById(R.id.rvFeed);
        // Item count alone is not enough to wait on: the loading box must also be gone, so a
        // half-finished load is not read.
        waitFor(() -> feed.getAdapter().getItemCount() > 0 && home.findViewById(R.id.loadingBox).getVisibility() == View.GONE);
        return feed;
    }

    /** Which ads a reader meets: feed ad pages, the interstitial on the second article, the in-article ad. */
    static String adsMet(RecyclerView feed) throws InterruptedException {
        // The feed is scanned before external ads are switched on, so the feed result reflects the
        // state the home was launched with.
        String pages = pages(feed, null);
        // Clearing the log first means only messages written during the two article launches below
        // count as ads met.
        ShadowLog.clear();
        ExternalAdUtils.setExternalAdEnabled(true);
        SettingsUtils.getInstance().resetInterstitial();
        // Two articles are opened because the interstitial is expected on the second one, after
        // resetInterstitial has reset its counter.
        for (String id : new String[]{"i1", "i2"}) {
            Robolectric.buildActivity(ContentViewActivity.class, new Intent().putExtra("EXTRA_SELECTED_CONTENT_ID", id)).setup();
        }
        // Idling the main looper runs the posted ad work, so its log lines exist before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Produces a line such as "feed true, interstitial true, in-article true", with each flag
        // true when an ad page tag or the matching log tag appeared.
        return "feed " + pages.contains("[ad]") + ", interstitial " + !ShadowLog.getLogsForTag("fb interstitial").isEmpty()
                + ", in-article " + !ShadowLog.getLogsForTag("mopub ad").isEmpty();
    }

    @Test
    public void unpaidKeepsTheAdsAndBuyingEndsUnpaidWithTheStoreMessage() throws Exception {
        RecyclerView feed = home();
        assertEquals("feed true, interstitial true, in-article true", adsMet(feed));

        // The buy item is the Indonesian edition's ad; its short feed reaches the ad page on some layouts only.
        edition("indonesia-news", "id");
        View loading = FeedActivity.getInstance().findViewById(R.id.loadingBox);
        // The first round always notifies, so the new edition is applied. Later rounds keep
        // reloading, up to 20 times, until an ad page appears. If none ever appears, the click
        // below hits nothing and the dialog wait fails the test.
        for (int i = 0; i < 20 && (i == 0 || !pages(feed, null).contains("[ad]")); i++) {
            SettingsUtils.getInstance().notifyChangesToObservers();
            waitFor(() -> loading.getVisibility() == View.GONE);
        }
        pages(feed, "ad");
        // The purchase cannot complete, so the test expects the purchase error title, a message
        // naming the ads-free SKU, and no premium status afterwards.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog message = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(feed.getContext().getString(R.string.error_purchase), message.getTitle().toString());
        assertTrue(message.getMessage().toString().contains(PremiumUtils.SKU_PREMIUM_ADS_FREE));
        assertFalse(UserAccount.getInstance().isPremiumUser());
    }

    @Test
    public void paidStoreStillNeedsTheAppKeyAndAPremiumUserMeetsNoAds() throws Exception {
        // Set paid, the stand-in's purchase carries no signature the app's key can verify: it doesn't count.
        StoreStandIn.OWNED_SKUS.add(PremiumUtils.SKU_PREMIUM_ADS_FREE);
        home();
        // The dialog shown when the owned purchase fails verification shows that the store's
        // answer was read before the premium check below.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(UserAccount.getInstance().isPremiumUser());
        // A premium user, as a verified purchase makes one, meets no ads.
        UserAccount.getInstance().updatePremiumAdsFree(true);
        assertEquals("feed false, interstitial false, in-article false", adsMet(home()));
    }
}
