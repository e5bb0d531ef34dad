/*
 * Tests signing in and creating topics through the real screens, backed by the local backend. The
 * sign-in flow goes from the home screen's button through choosing a Google account, a secret name
 * and an avatar, with the server's answers awaited by idling the main looper. The topic tests fill
 * CreateTopicActivity as a user would, handing picked images back through activity results, then
 * read the topic back through the provider or check what the screen keeps and restores. Screens
 * are started from the intents other screens fire, so each step follows the one before.
 */
package com.melmevel.discussions;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.melmevel.activity.CreateTopicActivity;
import com.melmevel.activity.DiscussionPostActivity;
import com.melmevel.activity.FeedActivity;
import com.melmevel.activity.SignInActivity;
import com.melmevel.fragments.DiscussionHomeFragment;
import com.melmevel.model.Discussion;
import com.melmevel.model.Feed;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UserAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import jp.wasabeef.richeditor.RichEditor;

import static com.melmevel.discussions.Discussions.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5: signing in and creating a topic. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PostingTest {
    @Rule
    public final ExternalResource install = Discussions.freshInstall();

    @Test
    public void signInPagesShowInALanguageWithoutImagesOfItsOwn() throws Exception {
        // The content language starts as the device's, which the edition may not offer.
        SettingsUtils.getInstance().updateLanguagePref("zh");
        // The pager of sign-in pictures must still get pages when the chosen language has no
        // pictures of its own.
        SignInActivity signIn = start(new Intent(app(), SignInActivity.class));
        assertTrue(((ViewPager) signIn.findViewById(R.id.sign_in_images)).getChildCount() > 0);
    }

    @Test
    public void signedOutPosterSignsInWithGoogleAccountAndSetsSecretNameAndAvatar() throws Exception {
        // Commenting with no one signed in closes the comment screen at once and opens sign-in
        // instead.
        DiscussionPostActivity comment = start(new Intent(app(), DiscussionPostActivity.class).putExtra("discussionId", "d1"));
        assertTrue(comment.isFinishing());
        assertEquals(SignInActivity.class.getName(), shadowOf(comment).getNextStartedActivity().getComponent().getClassName());

        // An earlier start, with no Google account on the device, left the install's own record.
        UserAccount.updateUserProfile(null, "delivery settings");
        waitFor(() -> UserAccount.getInstance().getUserId() != null);
        // Starts the app as the launcher would, then waits for the identify log that the start
        // writes.
        FeedActivity home = start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        waitFor(() -> !ShadowLog.getLogsForTag("IdentifyAnalyticsThread").isEmpty());
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        ((ViewPager) home.findViewById(R.id.discussion_pager)).setCurrentItem(1);
        DiscussionHomeFragment.getInstance().getView().findViewById(R.id.fab).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The sign-in screen is told which action sent the user there.
        assertEquals("create topic", next.getStringExtra("EXTRA_SIGN_IN_REFERRER"));

        SignInActivity signIn = start(next);
        ViewPager pages = (ViewPager) signIn.findViewById(R.id.sign_in_pager);
        // Skip is hidden when sign-in was asked for by an action that needs it.
        assertFalse(signIn.findViewById(R.id.tvSkip).isShown());
        // With no account on the device a tap does nothing; once one is added, a tap signs in once.
        signIn.findViewById(R.id.btnGoogleSignIn).performClick();
        // nanoTime keeps the account new to the server even when the tests run again against the
        // same backend.
        String newbie = "newbie" + System.nanoTime() + "@mail.example"; // new to the server on a rerun too
        shadowOf(AccountManager.get(app())).addAccount(new Account(newbie, "com.google"));
        signIn.findViewById(R.id.btnGoogleSignIn).performClick();
        // Everything the tap set off answers before the main thread takes any answer: still signed in, and the server was told once.
        Thread.sleep(500);
        waitFor(() -> pages.getCurrentItem() == 1);
        // A new account starts at normal rank, and the sign-in must have told the server only
        // once.
        assertEquals("normal", UserAccount.getInstance().getUserRank());
        assertEquals(1, ShadowLog.getLogsForTag("UserAccount").stream().filter(log -> log.msg.contains("update account")).count());
        assertEquals(newbie, UserAccount.getInstance().getUserEmail());
        assertTrue(UserAccount.getInstance().checkUserLogin());

        EditText name = (EditText) signIn.findViewById(R.id.etSecretName);
        // Next with an empty secret name stays on the page and sets an error on the field.
        signIn.findViewById(R.id.btnNext).performClick();
        assertNotNull(name.getError());
        name.setText("Nasi Lover");
        signIn.findViewById(R.id.btnNext).performClick();
        // With a name set, Next goes on to the avatar page, page 2.
        assertEquals(2, pages.getCurrentItem());

        // Done stays disabled until an avatar is picked from the grid.
        assertFalse(signIn.findViewById(R.id.btnDone).isEnabled());
        ((GridView) signIn.findViewById(R.id.gvSecretImages)).getChildAt(1).findViewById(R.id.image_item).performClick();
        signIn.findViewById(R.id.btnDone).performClick();
        waitFor(signIn::isFinishing);
        assertEquals("Nasi Lover", UserAccount.getInstance().getSecretName());
        // The avatar is stored as a link the server gave, not as a local picture.
        assertTrue(UserAccount.getInstance().getSecretAvatar().startsWith("http"));
    }

    private static CreateTopicActivity create(Intent intent) throws Exception {
        // setClass keeps the given extras and action while aiming the intent at
        // CreateTopicActivity.
        return start(intent.setClass(app(), CreateTopicActivity.class));
    }

    private static EditText title(Activity topic) {
        return (EditText) topic.findViewById(R.id.tvTitle);
    }

    @Test
    public void topicIsPostedAndTheCongratulationOpensIt() throws Exception {
        // The Indonesian edition offers a Chat board for the topic.
        SettingsUtils.setPrefAppChannel("indonesia-news");
        signIn("writer@mail.example");
        FeedActivity home = open(FeedActivity.class);
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        ((ViewPager) home.findViewById(R.id.discussion_pager)).setCurrentItem(1);
        DiscussionHomeFragment.getInstance().getView().findViewById(R.id.fab).performClick();
        // The topic screen is started for a result, which the home screen later uses to show the
        // congratulation.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        CreateTopicActivity topic = start(request);

        topic.findViewById(R.id.tvSelectBoard).performClick();
        choose("Chat");
        title(topic).setText("Where to watch the final?");
        ((RichEditor) topic.findViewById(R.id.reContent)).setHtml("<b>Big screen</b> wanted");
        topic.findViewById(R.id.ivLink).performClick();
        ((EditText) dialog().findViewById(R.id.etUrl)).setText("http://example.com/final");
        // The link dialog adds one row below the content.
        button(DialogInterface.BUTTON_POSITIVE);
        topic.findViewById(R.id.ivImage).performClick();
        File picture = new File(topic.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 30 PNG written to the cache stands as the picture a gallery would return.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked picture comes back as the result of the image request, with its file URI as
        // data.
        shadowOf(topic).receiveResult(shadowOf(topic).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // One link row and one image row, so two children.
        assertEquals(2, ((LinearLayout) topic.findViewById(R.id.other_layouts)).getChildCount());
        topic.findViewById(R.id.tvSend).performClick();
        waitFor(topic::isFinishing);

        // The topic screen's result goes back to home, which shows the congratulation dialog.
        shadowOf(home).receiveResult(request, shadowOf(topic).getResultCode(), shadowOf(topic).getResultIntent());
        idle();
        dialog().findViewById(R.id.tvViewTopic).performClick();
        // Viewing the topic starts a screen carrying the new topic's id.
        String id = shadowOf(home).getNextStartedActivity().getStringExtra("ARGS_DISCUSSION_ID");
        Discussion posted = provider().getDiscussionById(id, "popular", "writer@mail.example");
        // Title, board, HTML body and one link and one image are all compared in one string, so a
        // mismatch shows every field at once.
        assertEquals("Where to watch the final? chat <b>Big screen</b> wanted 1 1",
                posted.title + " " + posted.board + " " + posted.body + " " + posted.links.size() + " " + posted.images.size());
    }

    @Test
    public void draftIsKeptAndOfferedAgain() throws Exception {
        signIn("drafter@mail.example");
        CreateTopicActivity topic = create(new Intent());
        // Done stays disabled until a board is chosen and a title is typed.
        assertFalse(topic.findViewById(R.id.action_done).isEnabled());
        topic.findViewById(R.id.tvSelectBoard).performClick();
        choose("Issues");
        title(topic).setText("Bus stops without shelter");
        assertTrue(topic.findViewById(R.id.action_done).isEnabled());
        topic.onBackPressed();
        // Going back offers to save the draft; saving closes the screen.
        dialog().findViewById(R.id.tvSave).performClick();
        assertTrue(topic.isFinishing());

        // A new topic screen with no extras offers the saved draft again: board, title and an
        // enabled Done.
        CreateTopicActivity again = create(new Intent());
        assertEquals("Issues", ((TextView) again.findViewById(R.id.tvSelectBoard)).getText().toString());
        assertEquals("Bus stops without shelter", title(again).getText().toString());
        assertTrue(again.findViewById(R.id.action_done).isEnabled());
    }

    @Test
    public void sharedTextFillsTitleAndLink() throws Exception {
        signIn("sharer@mail.example");
        CreateTopicActivity topic = create(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Flood warning for Klang").putExtra(Intent.EXTRA_TEXT, "http://example.com/flood"));
        assertEquals("Flood warning for Klang", title(topic).getText().toString());
        assertNotNull(text(topic.findViewById(R.id.other_layouts), "http://example.com/flood"));
    }

    @Test
    public void topicOnAnArticleTakesItsTitleAgainWhenTheBoardIsPickedAgain() throws Exception {
        signIn("reader@mail.example");
        Feed article = new Feed();
        article.setTitle("Flood");
        article.setUrl("http://example.com/flood");
        // A topic about an article starts from the article's title and link.
        CreateTopicActivity topic = create(new Intent().putExtra(CreateTopicActivity.EXTRA_FEED_ITEM, article));
        topic.findViewById(R.id.tvSelectBoard).performClick();
        choose("Chat");
        title(topic).setText("Flood warning for all of Klang");
        topic.findViewById(R.id.tvSelectBoard).performClick();
        // Picking the same board again puts the article's title back over the edited one.
        choose("Chat");
        assertEquals("Flood", title(topic).getText().toString());
    }

    @Test
    public void failedPostTellsTheUserAndLetsThemGoOn() throws Exception {
        // A signed-in account the server does not know, so the post fails.
        UserAccount.getInstance().saveUserInfo("ghost", "Ghost", null, "normal", null, null, null, null);
        UserAccount.getInstance().updateUserEmail("ghost@mail.example");
        CreateTopicActivity topic = create(new Intent().putExtra("board_id", "chat"));
        title(topic).setText("Nobody knows me");
        topic.findViewById(R.id.tvSend).performClick();
        // Waiting until the loading overlay hides covers the whole failed round trip.
        waitFor(() -> !topic.findViewById(R.id.rlLoading).isShown());
        assertTrue(ShadowToast.showedToast(topic.getString(R.string.error_other_app)));
        // After the error the screen stays open so the user can try again.
        assertFalse(topic.isFinishing());
    }
}
