/*
 * Drives the invite screens end to end under Robolectric. setUp starts the local backend and
 * installs a fresh contacts provider before each test. Each test fills that provider, starts the
 * share activity with a type and link, clicks through picking and sending, and polls with waitFor
 * while the main looper runs. Results are checked through started intents, toasts and labels. The
 * contest test chains sign-in, joining, two invites, opening each invite's link in the feed
 * activity, and the return to the feed.
 */
package com.melmevel.invite;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import com.melmevel.activity.ContestActivity;
import com.melmevel.activity.FeedActivity;
import com.melmevel.activity.ShareFriendsActivity;
import com.melmevel.model.Feed;
import com.melmevel.model.ShareFriendItem;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ShareFriendsUtils;
import com.melmevel.utils.UsageStatsUtils;
import com.melmevel.utils.UserAccount;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import localbackend.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    /**
     * Installed anew in setUp, so every test adds its own rows.
     */
    private ContactsProvider contacts;

    @Before
    public void setUp() {
        LocalBackend.start();
        // No Play services here: the Facebook SDK's advertising-id lookup must fail to bind.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        contacts = ContactsProvider.install();
    }

    /**
     * Polls up to 1200 rounds, idling the main looper and sleeping 25 ms each time, which is about
     * 30 s at most. The final assert fails the test if the condition still does not hold.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Takes the share activity through create, start and resume with the type and share URL
     * extras; the URL may be null, as the email test passes it.
     */
    static Activity share(String type, String url) {
        Intent intent = new Intent().putExtra(ShareFriendsActivity.FRAGMENT_ARGS_TYPE, type)
                .putExtra(ShareFriendsActivity.FRAGMENT_ARGS_SHARE_URL, url);
        return Robolectric.buildActivity(ShareFriendsActivity.class, intent).setup().get();
    }

    @Test
    public void smsInvitesPickedPhoneContacts() throws Exception {
        contacts.add("phones", 1, "Ben", "+60111").add("phones", 2, "Aisyah", "+60222").add("phones", 3, "Chen", "+60333");
        Activity activity = share("sms", "http://localhost:8765/invite");
        ListView list = activity.findViewById(R.id.share_friend_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // Sending with nothing picked must show the pick-friend toast and start no activity.
        activity.findViewById(R.id.share_send).performClick();
        assertEquals(activity.getString(R.string.invite_pick_friend), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        list.performItemClick(list, 0, 0);
        // A pick from the search results stays picked once the search closes.
        MenuItem search = ((Toolbar) activity.findViewById(R.id.share_toolbar)).getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("che", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list, 0, 0);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Aisyah, Chen", ((TextView) activity.findViewById(R.id.share_friend_label)).getText().toString());
        activity.findViewById(R.id.share_send).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Picked numbers follow smsto: joined by semicolons, in the same order as the label.
        assertEquals("smsto:+60222;+60333", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("http://localhost:8765/invite"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emailInvitesPickedContactsThroughServer() throws Exception {
        // The third contact has two addresses that differ only in letter case, and the fourth has
        // an empty one. The checks below expect three rows, with the lowercase address kept.
        contacts.add("emails", 1, "Ben", "ben@mail.example").add("emails", 2, "Aisyah", "aisyah@mail.example")
                .add("emails", 3, "Chen", "chen@mail.example").add("emails", 3, "Chen", "CHEN@mail.example")
                .add("emails", 4, "Dewi", "");
        Activity activity = share("email", null);
        ListView list = activity.findViewById(R.id.share_friend_list);
        waitFor(() -> list.getAdapter() != null);
        // A second row with the same address is left out, and so is an empty address.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Chen", ((ShareFriendItem) list.getAdapter().getItem(2)).getName());
        assertEquals("chen@mail.example", ((ShareFriendItem) list.getAdapter().getItem(2)).getEmail());

        list.performItemClick(list, 0, 0);
        // Positions 0 and 2 are picked, so the toast is invite_sent formatted with 2.
        list.performItemClick(list, 2, 2);
        activity.findViewById(R.id.share_send).performClick();
        // Finishing comes after the send completes, so it is polled rather than asserted at once.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.invite_sent, 2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookLogsInThenTagsPickedFriends() throws Exception {
        // The SDK's dialogs check the permission that a device grants on install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Activity activity = share("facebook", "http://localhost:8765/invite");
        // With no access token, the facebook type first starts the SDK's login activity for a
        // result.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());

        // Signed in before, with the friends fetched for this token.
        AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "10",
                Collections.singleton("user_friends"), null, null, null, null));
        ShareFriendsUtils.resetTokenTimestamp();
        ShareFriendsUtils.saveFriendListToCache(new JSONArray("[{\"id\":\"11\",\"name\":\"Ben\"},"
                + "{\"id\":\"12\",\"name\":\"Chen\"},{\"id\":\"13\",\"name\":\"Dewi\"}]"));
        // Launched again so the new screen reads the token and the cached friend list set above,
        // and lists those three friends.
        activity = share("facebook", "http://localhost:8765/invite");
        ListView list = activity.findViewById(R.id.share_friend_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(list, 1, 1);
        list.performItemClick(list, 2, 2);
        assertEquals("Chen, Dewi", ((TextView) activity.findViewById(R.id.share_friend_label)).getText().toString());
        activity.findViewById(R.id.share_send).performClick();
        // For facebook, sending opens another SDK activity for a result instead of finishing.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
    }

    @Test
    public void contestSignInJoinInviteAndBackToFeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Saving an empty user makes the contest screen start signed out, which is why the join
        // button is checked as hidden.
        UserAccount.getInstance().saveUserInfo(null, null, null, null, null, null, null, null);
        // Gives the sign-in flow an account on the device to use.
        shadowOf(AccountManager.get(app)).addAccount(new Account("farid@mail.example", "com.google"));
        contacts.add("emails", 1, "Ben", "ben@mail.example").add("emails", 2, "Chen", "chen@mail.example");
        Activity contest = Robolectric.buildActivity(ContestActivity.class).setup().get();

        contest.findViewById(R.id.contest_blog_link).performClick();
        // The blog link must start a view intent whose data is the contest blog string.
        assertEquals(app.getString(R.string.spot_blog_contest_en), shadowOf(contest).getNextStartedActivity().getDataString());

        View join = contest.findViewById(R.id.contest_join);
        assertEquals(View.GONE, join.getVisibility());
        contest.findViewById(R.id.btnSignIn).performClick();
        waitFor(() -> join.getVisibility() == View.VISIBLE);
        assertTrue(UserAccount.getInstance().checkUserLogin());
        join.performClick();
        // Runs the work the join click posted before the invite button is used.
        shadowOf(Looper.getMainLooper()).idle();

        contest.findViewById(R.id.invite_button).performClick();
        // The invite is started through the application, so the application's shadow is polled,
        // not the contest activity's.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent firstInvite = shadowOf(app).getNextStartedActivity();
        // Robolectric does not run a started intent, so the test builds the share activity from
        // it.
        Activity invite = Robolectric.buildActivity(ShareFriendsActivity.class, firstInvite).setup().get();
        ListView list = invite.findViewById(R.id.share_friend_list);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(list, 1, 1);
        invite.findViewById(R.id.share_send).performClick();
        // The invite-feed button appears only once sending has finished.
        waitFor(() -> invite.findViewById(R.id.invite_feed_button) != null);

        invite.findViewById(R.id.invite_button).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent contestInvite = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareFriendsActivity.class.getName(), contestInvite.getComponent().getClassName());
        // The invitee opens either contest invite's link: the launcher opens the contest.
        UsageStatsUtils.getInstance().getFirstLaunch(true);
        for (Intent sent : new Intent[]{firstInvite, contestInvite}) {
            // Each invite intent carries a Feed under ARGS_SOURCE; its URL, opened as a view
            // intent in the feed activity, must hand off to the contest screen with a deep link
            // referrer.
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(((Feed) sent.getSerializableExtra("ARGS_SOURCE")).getUrl()));
            Activity launcher = Robolectric.buildActivity(FeedActivity.class, link).setup().get();
            waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
            Intent opened = shadowOf(launcher).getNextStartedActivity();
            assertEquals(ContestActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("deep link", opened.getStringExtra("ARGS_REFERRER"));
        }

        invite.findViewById(R.id.invite_feed_button).performClick();
        Intent feed = shadowOf(invite).getNextStartedActivity();
        assertEquals(FeedActivity.class.getName(), feed.getComponent().getClassName());
        // Compared for equality, so any flag besides CLEAR_TOP fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, feed.getFlags());
    }
}
