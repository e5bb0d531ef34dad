/*
 * Robolectric tests for changing edition and language from the side menu. They check the saved
 * settings, the default sections picked for a language with no saved choice, how many
 * EditionLanguageChangeEvent posts reach the default EventBus, and the home that reloads
 * afterwards. The Changes subscriber is registered in setUp and unregistered in tearDown.
 */
package com.melmevel.sections;

import android.content.Intent;

import com.melmevel.activity.EditionContainerActivity;
import com.melmevel.activity.FeedActivity;
import com.melmevel.activity.SingleSelectionActivity;
import com.melmevel.data.SectionDataHelper;
import com.melmevel.events.EditionLanguageChangeEvent;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.SettingsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.melmevel.sections.Screens.ids;
import static com.melmevel.sections.Screens.start;
import static com.melmevel.sections.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditionLanguageTest {
    /**
     * EventBus needs the subscriber method to be public. Each event it receives adds one to count.
     */
    public static class Changes {
        int count;

        @Subscribe
        public void on(EditionLanguageChangeEvent event) {
            count++;
        }
    }

    /**
     * JUnit creates a new test instance for each test, so count starts at zero in every test.
     */
    private final Changes changes = new Changes();

    @Before
    public void setUp() {
        Screens.setUp("politics", "business", "tech");
        EventBus.getDefault().register(changes);
    }

    @After
    public void tearDown() {
        // Unregistering keeps the default bus from still holding this instance and counting events
        // in later tests.
        EventBus.getDefault().unregister(changes);
        Screens.tearDown();
    }

    /**
     * Opens the selection list from the given row, picks the entry by its text, and confirms. The
     * list finishing afterwards shows the confirm was accepted.
     */
    private static void pick(EditionContainerActivity container, int row, String choice) throws Exception {
        container.findViewById(row).performClick();
        SingleSelectionActivity list = start(shadowOf(container).getNextStartedActivity());
        text(list, choice).performClick();
        list.findViewById(R.id.btnConfirm).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void changedEditionIsSavedAnnouncedAndTheHomeReloadsForIt() throws Exception {
        FeedActivity home = Screens.homeTab(4);
        EditionContainerActivity container = start(Screens.openMenu(home, R.id.nav_language));
        // Opening the edition screen finishes the current home, so only the reloaded home below is
        // left.
        assertTrue(home.isFinishing());
        assertNotNull(text(container, "Malaysia"));
        assertNotNull(text(container, "English"));

        pick(container, R.id.llLanguage, "Bahasa Melayu");
        assertEquals("ms", SettingsUtils.getInstance().getCurrentContentLanguage());
        // Nothing chosen yet for the new language: its default sections are selected.
        assertEquals(Arrays.asList("politics", "sports"), ids(SectionDataHelper.getInstance().getSelectedSections()));
        // Indonesia has no Malay edition, so its first language takes over.
        pick(container, R.id.llEdition, "Indonesia");
        assertEquals("indonesia-news", SettingsUtils.getInstance().getPrefAppChannel());
        assertEquals("id", SettingsUtils.getInstance().getCurrentContentLanguage());
        assertNotNull(text(container, "Bahasa Indonesia"));
        // Each of the two picks posts exactly one change event, including the edition change that
        // also switched the language.
        assertEquals(2, changes.count);

        container.onBackPressed();
        Intent restart = shadowOf(container).getNextStartedActivity();
        // Pressing back starts the home with the section-change flag set, which makes the new home
        // reload for the new edition.
        assertTrue(restart.getBooleanExtra(FeedActivity.ARGS_SECTION_CHANGE, false));
        FeedActivity newHome = start(restart);
        Screens.waitFor(() -> Screens.feedShows(newHome, "DPR sahkan RUU baru"));
        assertEquals(Arrays.asList("politics", "sports"), ids(SectionDataHelper.getInstance().getSelectedSections()));
        assertFalse(Screens.feedShows(newHome, "Rupiah menguat"));
    }
}
