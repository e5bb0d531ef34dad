/*
 * Robolectric tests of the user's section selection. setUp stores politics, business and tech, and
 * tearDown restores the shared settings. The tests use three routes: the My sections screen
 * reached from the home, the onboarding pages inside WelcomeActivity, and SectionDataHelper called
 * directly. Each checks the resulting selection as an ordered id list. Where a page stores its
 * changes, resetSections reloads them before the check.
 */
package com.melmevel.sections;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.melmevel.activity.FeedActivity;
import com.melmevel.activity.SectionActivity;
import com.melmevel.activity.SectionsActivity;
import com.melmevel.activity.WelcomeActivity;
import com.melmevel.data.SectionDataHelper;
import com.melmevel.fragments.DiscoverSectionFragment;
import com.melmevel.fragments.OnboardingMoreSectionFragment;
import com.melmevel.fragments.OnboardingPreselectedSectionFragment;
import com.melmevel.fragments.SectionsFragment;
import com.melmevel.fragments.SelectedSectionsFragment;
import com.melmevel.model.FeedSection;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UserAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.melmevel.sections.Screens.ids;
import static com.melmevel.sections.Screens.start;
import static com.melmevel.sections.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest {
    /**
     * The process-wide helper, fetched after Screens.setUp has stored the starting selection.
     */
    private SectionDataHelper helper;

    @Before
    public void setUp() {
        Screens.setUp("politics", "business", "tech");
        helper = SectionDataHelper.getInstance();
    }

    @After
    public void tearDown() {
        Screens.tearDown();
    }

    /**
     * Looks among the child fragments of the SectionsFragment singleton. Returns the view of the
     * first fragment of the given type, or null if there is none.
     */
    private static View page(Class<? extends Fragment> type) {
        for (Fragment fragment : SectionsFragment.getInstance().getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** The tile or row that shows the section's name, or null. */
    private static View tile(View list, String name) {
        // Idles first so pending list updates are drawn before the search. The label's direct
        // parent is taken as the tile, so ivUnsub and ivSectionImage are looked up inside that
        // parent.
        shadowOf(Looper.getMainLooper()).idle();
        View label = text(list, name);
        return label != null ? (View) label.getParent() : null;
    }

    @Test
    public void mySectionsChangesReloadTheHomeWithACongratulation() throws Exception {
        // Tab 0 is the feed. The broadband story comes from the starting sections, and the squad
        // story must be absent until sports is subscribed.
        FeedActivity home = Screens.homeTab(0);
        Screens.waitFor(() -> Screens.feedShows(home, "Faster broadband for rural areas"));
        assertFalse(Screens.feedShows(home, "Harimau Malaya squad named"));
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        // The My sections menu item starts SectionsActivity, whose pager holds the selected and
        // discover pages.
        SectionsActivity sections = start(Screens.openMenu(home, R.id.nav_my_sections));
        View selected = page(SelectedSectionsFragment.class);
        // At most five sections can't lose one: the grid offers no unsubscribe yet.
        assertEquals(View.GONE, tile(selected, "Politics").findViewById(R.id.ivUnsub).getVisibility());
        assertNotNull(text(selected, "Business"));
        assertNotNull(text(selected, "Tech"));

        // Tapping a selected section's image opens SectionActivity with that section and a
        // subscribe flag of true.
        tile(selected, "Politics").findViewById(R.id.ivSectionImage).performClick();
        Intent open = shadowOf(sections).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("politics", ((FeedSection) open.getSerializableExtra("EXTRA_FEED_SECTION")).getId());
        assertTrue(open.getBooleanExtra("EXTRA_SUBSCRIBE_FLAG", false));

        // tvSubscribe moves the pager to page 1, the discover page.
        selected.findViewById(R.id.tvSubscribe).performClick();
        assertEquals(1, ((ViewPager) sections.findViewById(R.id.sections_pager)).getCurrentItem());
        View discover = page(DiscoverSectionFragment.class);
        // Each tap subscribes, shows a toast and takes the tile off the discover page. The new ids
        // are appended in tap order after the starting three, giving six.
        for (String name : new String[]{"Sports", "Entertainment", "Lifestyle"}) {
            tile(discover, name).findViewById(R.id.ivUnsub).performClick();
            assertEquals("Subscribed to " + name, ShadowToast.getTextOfLatestToast());
        }
        assertNull(tile(discover, "Sports"));
        assertEquals(Arrays.asList("politics", "business", "tech", "sports", "entertainment", "lifestyle"), ids(helper.getSelectedSections()));

        // The first tap is cancelled in the confirmation dialog, so six remain. The second tap is
        // confirmed, which drops business from the list and moves its tile back to discover.
        tile(selected, "Business").findViewById(R.id.ivUnsub).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.tvCancel).performClick();
        assertEquals(6, helper.getSelectedSections().size());
        tile(selected, "Business").findViewById(R.id.ivUnsub).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvUnsub).performClick();
        assertEquals(Arrays.asList("politics", "tech", "sports", "entertainment", "lifestyle"), ids(helper.getSelectedSections()));
        assertNotNull(tile(discover, "Business"));
        assertNull(tile(selected, "Business"));
        // Both flags are set by the changes and are read when the home is shown again.
        assertTrue(SectionsFragment.getInstance().changeSections);
        assertTrue(SectionsFragment.getInstance().showCongratulationDialog);

        // Back finishes the screen. Returning to tab 0 shows the congratulation dialog with its
        // btn_read button, clears changeSections and reloads the feed, which now carries sports.
        sections.onBackPressed();
        assertTrue(sections.isFinishing());
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_read));
        assertFalse(SectionsFragment.getInstance().changeSections);
        Screens.waitFor(() -> Screens.feedShows(home, "Harimau Malaya squad named"));
    }

    @Test
    public void moreSectionsRowNamesTheSectionsPublishersFromTheServer() throws Exception {
        // With these five sections the feed shows a row whose text is served by the local backend.
        helper.setSelectedSections(Arrays.asList("politics", "business", "sports", "tech", "entertainment"));
        FeedActivity home = Screens.homeTab(0);
        Screens.waitFor(() -> Screens.feedShows(home, "Read from Rojak Daily"));
    }

    @Test
    public void subscribingAndUnsubscribingKeepTheSelection() {
        // Each call returns true only when it changes the selection. A second subscribe or
        // unsubscribe of the same id gives false, and so does "weather".
        assertTrue(helper.subscribeSection("sports"));
        assertFalse(helper.subscribeSection("sports"));
        assertFalse(helper.subscribeSection("weather"));
        assertTrue(helper.unsubscribeSection("business"));
        assertFalse(helper.unsubscribeSection("business"));
        assertFalse(helper.isSectionSubscribed("business"));

        // Reloaded from the store: sports comes after politics and tech, and the unselected list
        // holds the other three in the order shown.
        helper.resetSections();
        assertEquals(Arrays.asList("politics", "tech", "sports"), ids(helper.getSelectedSections()));
        assertEquals(Arrays.asList("business", "entertainment", "lifestyle"), ids(helper.getUnselectedSections()));

        // Sections for where the user is come on top of the stored selection.
        helper.resetSections();
        // Custom sections are appended after the stored ones.
        helper.setCustomSections(Arrays.asList(new FeedSection("kuala-lumpur", "Kuala Lumpur", "Kuala Lumpur")));
        assertEquals(Arrays.asList("politics", "tech", "sports", "kuala-lumpur"), ids(helper.getSelectedSections()));
    }

    @Test
    public void eachEditionAndLanguageKeepsItsOwnSelection() {
        // In Malay no selection is stored yet. With channel group "santai" the preset is sports
        // and entertainment, and unsubscribing sports is stored for Malay only.
        SettingsUtils.getInstance().updateLanguagePref("ms");
        helper.resetSections();
        UserAccount.getInstance().updateUserChannelGroup("santai");
        // Nothing chosen yet for this language: the account's preset applies.
        assertEquals(Arrays.asList("sports", "entertainment"), ids(helper.getSelectedSections()));
        helper.unsubscribeSection("sports");

        // English still returns its three sections, and Malay keeps its own change.
        SettingsUtils.getInstance().updateLanguagePref("en");
        helper.resetSections();
        assertEquals(Arrays.asList("politics", "business", "tech"), ids(helper.getSelectedSections()));
        SettingsUtils.getInstance().updateLanguagePref("ms");
        helper.resetSections();
        assertEquals(Arrays.asList("entertainment"), ids(helper.getSelectedSections()));
    }

    @Test
    public void onboardingPagesSubscribeAndUnsubscribe() throws Exception {
        // The onboarding fragment is added straight into WelcomeActivity's content view. Business
        // is tapped once and Tech twice, off and back on, so confirming stores politics and tech
        // and starts FeedActivity.
        WelcomeActivity welcome = start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        OnboardingPreselectedSectionFragment preselected = new OnboardingPreselectedSectionFragment();
        welcome.getSupportFragmentManager().beginTransaction().add(android.R.id.content, preselected).commitNow();
        View page = preselected.getView();
        for (String name : new String[]{"Business", "Tech", "Tech"}) {
            tile(page, name).findViewById(R.id.ivUnsub).performClick();
        }
        page.findViewById(R.id.btnConfirm).performClick();
        helper.resetSections();
        assertEquals(Arrays.asList("politics", "tech"), ids(helper.getSelectedSections()));
        assertEquals(FeedActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // On the second page, the first confirm raises a dialog, and cancelling it keeps the page
        // for more taps. Sports is tapped on, Lifestyle on and then off, so only sports is added.
        OnboardingMoreSectionFragment more = new OnboardingMoreSectionFragment();
        welcome.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, more).commitNow();
        page = more.getView();
        page.findViewById(R.id.btnConfirm).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvCancel).performClick();
        tile(page, "Sports").findViewById(R.id.ivUnsub).performClick();
        tile(page, "Lifestyle").findViewById(R.id.ivUnsub).performClick();
        tile(page, "Lifestyle").findViewById(R.id.ivUnsub).performClick();
        assertNotNull(text(page, welcome.getString(R.string.section_onboard_confirm)));
        page.findViewById(R.id.btnConfirm).performClick();
        helper.resetSections();
        assertEquals(Arrays.asList("politics", "tech", "sports"), ids(helper.getSelectedSections()));
    }
}
