/*
 * Robolectric tests for the home's side menu: the screen or action each item leads to, saving
 * delivery settings, editing nickname and avatar, and picking an A/B test variation. Most tests
 * start from a home built by the shared Screens helpers. Server state is checked by reading the
 * user record from the local backend through serverUser.
 */
package com.melmevel.sections;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melmevel.EumakhApplication;
import com.melmevel.activity.DeliveryActivity;
import com.melmevel.activity.EditionContainerActivity;
import com.melmevel.activity.FavoritesActivity;
import com.melmevel.activity.FeedActivity;
import com.melmevel.activity.SectionsActivity;
import com.melmevel.activity.SettingsActivity;
import com.melmevel.activity.TopSharedActivity;
import com.melmevel.activity.UserSettingsActivity;
import com.melmevel.fragments.EditionLanguageFragment;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ABTestUtils;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UserAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.melmevel.sections.Screens.openMenu;
import static com.melmevel.sections.Screens.start;
import static com.melmevel.sections.Screens.text;
import static com.melmevel.sections.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Before
    public void setUp() {
        Screens.setUp("politics", "business", "tech");
    }

    @After
    public void tearDown() {
        Screens.tearDown();
    }

    /**
     * Returns the class name of the started screen, so a test can compare it with the expected
     * activity.
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static JsonObject serverUser(String id) {
        // Reads the user record over HTTP from the API endpoint and returns the result.user
        // object. An IOException becomes an unchecked exception so the method can be called inside
        // waitFor lambdas. The reader is closed by try-with-resources.
        try (InputStreamReader in = new InputStreamReader(new URL(EumakhApplication.getApiEndpoint() + "user/" + id).openStream())) {
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("result").getAsJsonObject("user");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void menuItemsDoWhatTheirListenerSays() throws Exception {
        UserAccount.getInstance().saveUserInfo("u2", "Ben Tan", null, "normal", null, null, null, null);
        FeedActivity home = Screens.homeTab(4);
        assertNotNull(text(home, "Ben Tan"));
        // The clear control logs the user out: the header falls back to the guest label, the
        // control is hidden, and login checks fail.
        Screens.menuHeader(home).findViewById(R.id.tvClear).performClick();
        assertNotNull(text(home, home.getString(R.string.menu_guest)));
        assertFalse(Screens.menuHeader(home).findViewById(R.id.tvClear).isShown());
        assertFalse(UserAccount.getInstance().checkUserLogin());
        Screens.menuHeader(home).performClick();
        assertEquals(UserSettingsActivity.class.getName(), screen(shadowOf(home).getNextStartedActivity()));

        assertEquals(SectionsActivity.class.getName(), screen(openMenu(home, R.id.nav_my_sections)));
        assertEquals(FavoritesActivity.class.getName(), screen(openMenu(home, R.id.nav_bookmark)));
        Intent delivery = openMenu(home, R.id.nav_notification);
        assertEquals(DeliveryActivity.class.getName(), screen(delivery));
        assertEquals("app sidebar", delivery.getStringExtra("ARGS_REFERRER"));
        assertEquals(SettingsActivity.class.getName(), screen(openMenu(home, R.id.nav_ab_testing)));
        assertEquals("market://details?id=" + home.getPackageName(), openMenu(home, R.id.nav_rate_app).getDataString());

        // Feedback, contact and share start no screen. Feedback and contact are checked through
        // the log: entry 0 and entry 2 under the UserVoice tag. Share is checked through the
        // dialog it opens.
        assertNull(openMenu(home, R.id.nav_feedback));
        assertTrue(ShadowLog.getLogsForTag("UserVoice").get(0).msg.startsWith("forum "));
        assertNull(openMenu(home, R.id.nav_contact_us));
        assertTrue(ShadowLog.getLogsForTag("UserVoice").get(2).msg.startsWith("contact us "));
        assertNull(openMenu(home, R.id.nav_share_app));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.share_grid));

        Intent edition = openMenu(home, R.id.nav_language);
        assertEquals(EditionContainerActivity.class.getName(), screen(edition));
        assertEquals(EditionLanguageFragment.class.getName(), edition.getStringExtra("fragment"));
        // Opening the edition entry also finishes the home, as the edition test relies on.
        assertTrue(home.isFinishing());
    }

    @Test
    public void deliverySettingsAreSavedAndPosted() throws Exception {
        // The starting state is delivery on, a frequency of 1 and a single section, so the changes
        // below are measurable.
        SettingsUtils.getInstance().setBreakingNewsDeliveryEnabled(true);
        SettingsUtils.getInstance().setBreakingNewsFrequency(1);
        SettingsUtils.getInstance().setBreakingNewsSections(Arrays.asList("politics"));
        DeliveryActivity delivery = start(openMenu(Screens.homeTab(4), R.id.nav_notification));
        waitFor(() -> ((RecyclerView) delivery.findViewById(R.id.rvList)).getChildCount() == 4);
        delivery.findViewById(R.id.rbtn5Times).performClick();
        ((View) text(delivery, "Tech").getParent()).performClick();
        delivery.onBackPressed();

        assertEquals(delivery.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertEquals(5, SettingsUtils.getInstance().getBreakingNewsFrequency());
        assertEquals(Arrays.asList("politics", "tech"), SettingsUtils.getInstance().getBreakingNewsSections());
        // The user id can be null until the user is registered, so the server is only queried once
        // an id exists, until it stores the same section list.
        waitFor(() -> UserAccount.getInstance().getUserId() != null && serverUser(UserAccount.getInstance().getUserId())
                .toString().contains("\"subNotificationCategories\":[\"politics\",\"tech\"]"));
    }

    @Test
    public void editedNicknameAndAvatarAreSavedOnTheServerAndShown() throws Exception {
        UserAccount.getInstance().saveUserInfo("u4", "Dewi Lestari", null, "normal", null, null, null, null);
        FeedActivity home = Screens.homeTab(4);
        Screens.menuHeader(home).performClick();
        UserSettingsActivity settings = start(shadowOf(home).getNextStartedActivity());
        ListView rows = settings.findViewById(R.id.list_view);

        // Each adapter change records which row shows a spinner: 0 for the nickname row, 1 for the
        // avatar row, or -1 for none. A save is then seen as a spinner followed by -1.
        List<Integer> spinning = new ArrayList<>();
        rows.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                spinning.add(spinner(rows, 0) == View.VISIBLE ? 0 : spinner(rows, 1) == View.VISIBLE ? 1 : -1);
            }
        });

        rows.getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Dewi L");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two changes are expected: the spinner appears on row 0 while saving, then disappears
        // once the new name shows.
        waitFor(() -> spinning.size() == 2 && text(settings, "Dewi L") != null);
        assertEquals(Arrays.asList(0, -1), spinning);
        assertEquals("Dewi L", serverUser("u4").get("name").getAsString());

        rows.getChildAt(1).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(settings.getCacheDir(), "photo.png");
        // A 900x600 PNG written to the cache directory is returned as the pick result. That starts
        // the avatar upload, which shows the spinner on row 1 and then clears it.
        Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> spinning.size() == 4);
        assertEquals(Arrays.asList(0, -1, 1, -1), spinning);
        // The avatar kept locally must equal the image URL the server stored.
        assertEquals(serverUser("u4").get("image").getAsString(), UserAccount.getInstance().getUserAvatar());
    }

    private static int spinner(ListView rows, int row) {
        // getView with a null convert view builds a new row from the adapter's current state, so
        // the check does not depend on which rows are attached.
        return rows.getAdapter().getView(row, null, rows).findViewById(R.id.progress_bar).getVisibility();
    }

    @Test
    public void abSettingsSetTheVariationTheCodeReads() throws Exception {
        // The variation starts at 3a, so picking position 1 in the dialog visibly changes it to
        // 3b.
        ABTestUtils.updateVariationBykey("test_interstitial_on_exit", "3a");
        SettingsActivity settings = start(openMenu(Screens.homeTab(4), R.id.nav_ab_testing));
        assertNotNull(text(settings, "test_interstitial_on_exit: 3a"));

        ListView tests = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        tests.performItemClick(tests.getChildAt(1), 1, 1);
        ListView variations = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        variations.performItemClick(variations.getChildAt(1), 1, 1);
        // The value is read back by resource key and variations array, the same lookup the app
        // code uses.
        assertEquals("3b", ABTestUtils.getVariation(R.string.test_interstitial_on_exit_key, R.array.test_interstitial_on_exit_vars));
        waitFor(() -> text(settings, "test_interstitial_on_exit: 3b") != null);

        FeedActivity home = Screens.homeTab(0);
        home.onBackPressed();
        // With variation 3b, pressing back on the home starts TopSharedActivity.
        assertEquals(TopSharedActivity.class.getName(), screen(shadowOf(home).getNextStartedActivity()));
    }
}
