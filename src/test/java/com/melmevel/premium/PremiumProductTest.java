/*
 * Robolectric tests for the premium product list, the invite share screen, the grant an invitee
 * gets from an invite link, and the end-date check. Each test runs against the local backend with
 * a logged-in normal user, and tearDown clears that user. waitFor is also used by AdsFreeTest. It
 * repeatedly idles the main looper and sleeps until a condition holds, which lets backend replies
 * and posted UI work finish. rows() and row() bind product rows off screen so their visibility
 * marks can be compared as strings. monthsLeft() asks the provider directly what the server now
 * reports.
 */
package com.melmevel.premium;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.melmevel.TestEumakhApplication;
import com.melmevel.activity.FeedActivity;
import com.melmevel.activity.PremiumCongratulationActivity;
import com.melmevel.activity.PremiumProductActivity;
import com.melmevel.activity.PremiumShareActivity;
import com.melmevel.activity.WelcomeActivity;
import com.melmevel.api.PremiumProvider;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.PremiumUtils;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UserAccount;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import localbackend.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VIP products: their states, unlock at the store, extend by invite, and the invitee's grant. */
@RunWith(RobolectricTestRunner.class)
public class PremiumProductTest {

    @Before
    public void setUp() {
        LocalBackend.start();
        SettingsUtils.getInstance().deleteObservers();
        SettingsUtils.setPrefAppChannel("malaysia-news");
        SettingsUtils.getInstance().updateLanguagePref("en");
        UserAccount.getInstance().saveUserInfo("u2", "Ben Tan", null, "normal", null, null, null, null);
    }

    @After
    public void tearDown() {
        UserAccount.getInstance().clearUserInfo();
    }

    /**
     * The condition is checked once before any idling, then up to 600 times with 25 ms sleeps
     * between checks, roughly 15 seconds in all. If it never holds, the final assert fails the
     * test instead of it hanging.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 600 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    /** The products' rows as the list shows them: name, then C (crown) or U (unlock) and E (extend). */
    static String rows(RecyclerView list) {
        // Each row gives name, space, marks, semicolon. For example, "Exclusive reports UE;" means
        // the unlock and extend buttons are visible and the crown is not.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            out.append(((TextView) row.findViewById(R.id.product_name)).getText()).append(' ')
                    .append(shown(row, R.id.vip_crown, "C")).append(shown(row, R.id.btn_unlock, "U"))
                    .append(shown(row, R.id.btn_extend, "E")).append(';');
        }
        return out.toString();
    }

    static String shown(View row, int id, String mark) {
        return row.findViewById(id).getVisibility() == View.VISIBLE ? mark : "";
    }

    static View row(RecyclerView list, int position) {
        // View type 0 is always used, so this helper assumes the list has a single row type. Each
        // call binds into a new holder and returns a new view, and clicks on it reach the
        // listeners bound for that position.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    static int monthsLeft(int product) {
        try {
            // Checked exceptions from the provider call or the JSON are rethrown as
            // AssertionError, which lets this be used inside waitFor's BooleanSupplier lambdas.
            // Those lambdas cannot throw checked exceptions.
            return new PremiumProvider().getPremiumProducts().getJSONObject(product).getInt("months_left");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static RecyclerView products(Activity screen) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.premium_list);
        // Waiting for exactly two rows ensures both products have arrived before rows are read by
        // index.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        return list;
    }

    @Test
    public void productsShowTheirStateAndAnUnpaidUnlockGrantsNothing() throws Exception {
        Activity screen = Robolectric.buildActivity(PremiumProductActivity.class).setup().get();
        RecyclerView list = products(screen);
        // The first product is owned and shows only the crown. The second is not owned and offers
        // unlock and extend.
        assertEquals("Ad-free version C;Exclusive reports UE;", rows(list));
        assertEquals("You are a VIP: enjoy Ad-free version|Invite 12 more friends to get Exclusive reports",
                ((TextView) row(list, 0).findViewById(R.id.product_desc)).getText() + "|" + ((TextView) row(list, 1).findViewById(R.id.product_desc)).getText());

        row(list, 1).findViewById(R.id.btn_unlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no paid purchase, unlock starts no screen, and the server still reports -1 months
        // for that product.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(-1, monthsLeft(1));
    }

    @Test
    public void extendOpensTheProductsInviteShare() throws Exception {
        Activity screen = Robolectric.buildActivity(PremiumProductActivity.class).setup().get();
        row(products(screen), 1).findViewById(R.id.btn_extend).performClick();
        Intent extend = shadowOf(screen).getNextStartedActivity();

        // The intent started by extend is passed on, so the share screen receives whatever product
        // data the product screen put into it.
        Activity share = Robolectric.buildActivity(PremiumShareActivity.class, extend).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("In-depth reports every week", ((TextView) share.findViewById(R.id.title)).getText().toString());
        share.findViewById(R.id.btn_otherapps).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.share_grid) instanceof GridView);
    }

    @Test
    public void anInviteLinkGrantsTheProductOnTheInviteesFirstLaunchOnlyAndEnjoyRefreshesTheFeed() throws Exception {
        TestEumakhApplication.installChatApp();
        // A different logged-in user is the inviter here, so the invite is not sent by the user
        // from setUp.
        UserAccount.getInstance().saveUserInfo("u3", "Chen Wei", null, "normal", null, null, null, null);
        Activity screen = Robolectric.buildActivity(PremiumProductActivity.class).setup().get();
        row(products(screen), 0).findViewById(R.id.btn_extend).performClick();
        Activity share = Robolectric.buildActivity(PremiumShareActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        share.findViewById(R.id.btn_messenger).performClick();
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, so it is kept as the invite
        // that the invitee opens later.
        Intent sent = shadowOf(share).getNextStartedActivity();

        // The invitee's fresh install opens the link on its first launch, which onboards first.
        UserAccount.getInstance().saveUserInfo(null, null, null, null, null, null, null, null);
        UserAccount.getInstance().updateUserEmail("dewi@mail.example");
        Activity first = Robolectric.buildActivity(FeedActivity.class, TestEumakhApplication.openedLink(sent)).setup().get();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Ending the welcome pages starts the home again, and that second home is where the link's
        // grant is expected to run.
        welcome.endPage();
        Robolectric.buildActivity(FeedActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        // A one-element array lets the lambda store the intent it pops. Each call removes the
        // intent it reads, so earlier intents for other screens are discarded until the
        // congratulation intent comes up.
        Intent[] congratulation = new Intent[1];
        waitFor(() -> (congratulation[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && congratulation[0].getComponent().getClassName().equals(PremiumCongratulationActivity.class.getName()));
        // The grant is done once the server reports one month left on the first product.
        waitFor(() -> monthsLeft(0) == 1);
        assertEquals("Ad-free version C;Exclusive reports UE;", rows(products(
                Robolectric.buildActivity(PremiumProductActivity.class).setup().get())));

        Activity enjoy = Robolectric.buildActivity(PremiumCongratulationActivity.class, congratulation[0]).setup().get();
        assertEquals("You can now enjoy Ad-free version", ((TextView) enjoy.findViewById(R.id.desc)).getText().toString());
        enjoy.findViewById(R.id.btn_enjoy).performClick();
        assertEquals(FeedActivity.class.getName(), shadowOf(enjoy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(enjoy.isFinishing());

        // Opened again, after that first session, the link grants nothing more.
        Robolectric.buildActivity(FeedActivity.class, TestEumakhApplication.openedLink(sent)).setup();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(1, monthsLeft(0));
    }

    @Test
    public void aLapsedOrMissingEndDateShowsTheProductExpired() throws Exception {
        // Both products end far in the future, so neither counts as past its deadline.
        PremiumUtils.savePremiumPreference(new JSONArray()
                .put(new JSONObject().put("product_id", "ad_free_version").put("date_end", "2030-01-01T00:00:00.000Z"))
                .put(new JSONObject().put("product_id", "exclusive_reports").put("date_end", "2030-01-01T00:00:00.000Z")));
        assertFalse(PremiumUtils.isPremiumDeadline(PremiumUtils.getPremiumPreference("exclusive_reports")));

        // A past end date and a missing date_end field are both treated as past the deadline.
        PremiumUtils.savePremiumPreference(new JSONArray()
                .put(new JSONObject().put("product_id", "ad_free_version").put("date_end", "2016-01-01T00:00:00.000Z"))
                .put(new JSONObject().put("product_id", "exclusive_reports")));
        assertTrue(PremiumUtils.isPremiumDeadline(PremiumUtils.getPremiumPreference("ad_free_version")));
        assertTrue(PremiumUtils.isPremiumDeadline(PremiumUtils.getPremiumPreference("exclusive_reports")));
    }
}
