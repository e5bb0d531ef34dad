/*
 * Robolectric tests that drive the discussion screens through their real views: opening a board
 * and its two topic tabs, liking, sharing and opening trending topics, refreshing and paging the
 * recent list, showing the offline bar, and reading, liking, commenting on, reporting and replying
 * to a topic opened from a share link. Each test sets up state through the statically imported
 * Discussions helpers, such as signing in and posting through the provider. It then starts
 * activities, taps rows found by their shown text, and polls with waitFor until the UI or the
 * provider reflects the action. The install rule wraps every test. A few tests switch channel or
 * language before any screen is opened.
 */
package com.melmevel.discussions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.melmevel.TestEumakhApplication;
import com.melmevel.activity.DiscussionBoardActivity;
import com.melmevel.activity.DiscussionBoardDetailActivity;
import com.melmevel.activity.DiscussionCommentReplyActivity;
import com.melmevel.activity.DiscussionDetailActivity;
import com.melmevel.activity.DiscussionPostActivity;
import com.melmevel.fragments.DiscussionHomeFragment;
import com.melmevel.model.Comment;
import com.melmevel.model.Discussion;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UserAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.melmevel.discussions.Discussions.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3 and 8: boards, topic lists, reading a topic, offline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ReadingTest {
    /**
     * JUnit runs this resource's before and after steps around each test method, so every test
     * starts from what Discussions.freshInstall() sets up.
     */
    @Rule
    public final ExternalResource install = Discussions.freshInstall();

    @Test
    public void boardsOpenTheirPopularAndLatestTopics() throws Exception {
        DiscussionBoardActivity home = open(DiscussionBoardActivity.class);
        RecyclerView boards = (RecyclerView) home.findViewById(R.id.rvBoards);
        // The board rows appear after the activity starts, so the test waits until both rows are
        // present instead of asserting at once.
        waitFor(() -> row(boards, "Issues") != null && row(boards, "Chat") != null);
        row(boards, "Issues").performClick();
        // The click only queues an intent on the home activity's shadow; start turns that intent
        // into a running board screen.
        DiscussionBoardDetailActivity board = start(shadowOf(home).getNextStartedActivity());
        // Tabs 0 and 1 of the board's pager are the two topic lists. Each must show the Issues
        // topic and must not show the topic that belongs to the other board.
        for (int tab = 0; tab < 2; tab++) {
            RecyclerView topics = list(page(board.getSupportFragmentManager(), R.id.discussion_pager, tab), R.id.rvDiscussion);
            waitFor(() -> row(topics, "Traffic jams on the federal highway") != null);
            assertNull(row(topics, "What's your favourite nasi lemak spot?"));
        }
    }

    @Test
    public void trendingTopicsAreLikedSharedAndOpened() throws Exception {
        // The language is set before any screen opens, so the home is built with it.
        SettingsUtils.getInstance().updateLanguagePref("ms");
        signIn("trend@mail.example");
        String title = "Roti canai atau nasi lemak?";
        // post returns the new topic's id, which is checked below against the provider, the shared
        // link and the opened topic.
        String id = post("chat", title);
        DiscussionBoardActivity home = open(DiscussionBoardActivity.class);
        RecyclerView trending = list(homePage(1), R.id.rvDiscussion);
        waitFor(() -> row(trending, title) != null);
        row(trending, title).findViewById(R.id.like_btn).performClick();
        idle();
        // The count is read from the row right after the click, before the provider confirms; the
        // wait on the next line then checks the stored like.
        assertEquals("1 likes", ((TextView) row(trending, title).findViewById(R.id.like_text)).getText().toString());
        waitFor(() -> provider().getDiscussionById(id, "popular", "trend@mail.example").isLike);

        // Installs the chat app first so the share dialog has a target to pick at grid position 0.
        TestEumakhApplication.installChatApp();
        row(trending, title).findViewById(R.id.share_btn).performClick();
        assertEquals(title, ((TextView) dialog().findViewById(R.id.share_title)).getText().toString());
        ((GridView) dialog().findViewById(R.id.share_grid)).performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The link handed to the chat app is opened back into the app, and that launch must name
        // the same topic id.
        start(TestEumakhApplication.openedLink(shadowOf(home).getNextStartedActivity()));
        assertEquals(id, shadowOf(app()).getNextStartedActivity().getStringExtra("ARGS_DISCUSSION_ID"));

        // Tapping the row body rather than its buttons opens the topic, with "popular" passed as
        // the referrer.
        row(trending, title).findViewById(R.id.discussion_layout).performClick();
        Intent topic = shadowOf(home).getNextStartedActivity();
        assertEquals(DiscussionDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(id, topic.getStringExtra("ARGS_DISCUSSION_ID"));
        assertEquals("popular", topic.getStringExtra("ARGS_REFERRER"));
        // Deletes the topic as its author, using the signed-in user's id.
        provider().deleteDiscussion(id, "trend@mail.example", UserAccount.getInstance().getUserId());
    }

    @Test
    public void recentTopicsRefreshAndLoadTheNextPage() throws Exception {
        SettingsUtils.setPrefAppChannel("indonesia-news");
        signIn("pager@mail.example");
        // Twenty topics, Topic 0 to Topic 19, are posted before the list opens; waiting for Topic
        // 19 waits for the last one posted.
        for (int i = 0; i < 20; i++) {
            post("chat", "Topic " + i);
        }
        open(DiscussionBoardActivity.class);
        RecyclerView recent = list(homePage(2), R.id.rvDiscussion);
        waitFor(() -> row(recent, "Topic 19") != null);

        // Topic 20 is posted after the list has loaded, so only the refresh can bring it in.
        post("chat", "Topic 20");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) recent.getParent();
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling onRefresh
        // on it does what a pull-down gesture would, without simulating touches.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Waits for both the new row and the spinner to stop, so the item count read next is the
        // refreshed one.
        waitFor(() -> row(recent, "Topic 20") != null && !swipe.isRefreshing());

        int shown = recent.getAdapter().getItemCount();
        // Scrolling to the last loaded row must bring in more rows, so the count has to grow past
        // the value taken just before.
        recent.scrollToPosition(shown - 1);
        waitFor(() -> recent.getAdapter().getItemCount() > shown);
    }

    @Test
    public void discussionsPageShowsWhenOffline() throws Exception {
        open(DiscussionBoardActivity.class);
        // The fragment instance is taken from DiscussionHomeFragment.getInstance() so its offline
        // bar can be read directly.
        View bar = DiscussionHomeFragment.getInstance().getView().findViewById(R.id.offline_bar);
        assertFalse(bar.isShown());
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline step.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network is how the shadow ConnectivityManager reports no connection.
        // Setting it sends no broadcast, which is why connectivityChanged is called next.
        shadowOf(manager).setActiveNetworkInfo(null);
        connectivityChanged();
        assertTrue(bar.isShown());
        shadowOf(manager).setActiveNetworkInfo(network);
        connectivityChanged();
        assertFalse(bar.isShown());
    }

    /** Delivers the system's broadcast to the receivers the manifest declares for it. */
    private static void connectivityChanged() throws Exception {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // queryBroadcastReceivers returns the receivers the manifest declares for the action. Each
        // one is built with its no-argument constructor and called on the test thread with the
        // application context, so receivers registered at runtime are not reached.
        for (ResolveInfo receiver : app().getPackageManager().queryBroadcastReceivers(change, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app(), change);
        }
    }

    private static Discussion server(String id) {
        // Reads the topic from the provider as the reader account sees it, so its isLike and
        // isFollowing flags belong to that account.
        return provider().getDiscussionById(id, "popular", "reader@mail.example");
    }

    private static boolean above(RecyclerView list, String upper, String lower) {
        // A smaller top means the row sits nearer the start of the list; both texts must be
        // showing in the list.
        return row(list, upper).getTop() < row(list, lower).getTop();
    }

    private static void reported(RecyclerView list, String text) throws Exception {
        // Clears earlier toasts so that the success toast from a previous report cannot satisfy
        // the wait below.
        ShadowToast.reset();
        // Report is picked from the row's more menu and confirmed with the dialog's positive
        // button.
        row(list, text).findViewById(R.id.btn_more).performClick();
        choose("Report");
        button(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.showedToast(app().getString(R.string.discussion_reporting_success)));
    }

    @Test
    public void commentPostedFromALinkWhoseTopicFailedToLoadIsTakenIn() throws Exception {
        signIn("reader@mail.example");
        // A share link whose topic id does not load and whose path asks to create a comment; the
        // activity still opens the composer for result.
        Uri link = Uri.parse(app().getString(R.string.discussion_share_endpoint) + "gone/create-comment");
        DiscussionDetailActivity topic = start(new Intent(Intent.ACTION_VIEW, link).setClass(app(), DiscussionDetailActivity.class));
        Intent composer = shadowOf(topic).getNextStartedActivityForResult().intent;
        // Hands back a comment as the composer would. The test has no assertion and passes as long
        // as nothing throws while the activity takes the result in.
        shadowOf(topic).receiveResult(composer, Activity.RESULT_OK,
                new Intent().putExtra("result", new Comment("Reader", null, null, null, "normal", null, "Hi")));
        idle();
    }

    @Test
    public void topicIsReadLikedFollowedCommentedReportedAndReplied() throws Exception {
        SettingsUtils.setPrefAppChannel("indonesia-news");
        signIn("asker@mail.example");
        // The topic and its first comment are created as one account through the provider; the
        // session then switches to another account, so every action below is by someone other than
        // the author.
        String id = post("chat", "Best teh tarik in town?");
        provider().postDiscussionComment(id, "Try Bangsar.", null, null, "asker@mail.example", UserAccount.getInstance().getUserId());
        signIn("reader@mail.example");
        Uri link = Uri.parse(app().getString(R.string.discussion_share_endpoint) + id);
        // Opens the share endpoint link with the topic id, which is the route a shared link takes
        // into the app.
        DiscussionDetailActivity topic = start(new Intent(Intent.ACTION_VIEW, link).setClass(app(), DiscussionDetailActivity.class));
        RecyclerView list = (RecyclerView) topic.findViewById(R.id.rvDiscussion);
        waitFor(() -> row(list, "Try Bangsar.") != null);

        // One like must also make the reader follow the topic. The second click removes the like,
        // and only isLike is checked after it.
        topic.findViewById(R.id.btnLike).performClick();
        waitFor(() -> server(id).isLike && server(id).isFollowing);
        topic.findViewById(R.id.btnLike).performClick();
        waitFor(() -> !server(id).isLike);

        topic.findViewById(R.id.btnReply).performClick();
        // peek, unlike get, leaves the intent in the queue for later calls.
        DiscussionPostActivity empty = start(shadowOf(topic).peekNextStartedActivityForResult().intent);
        empty.findViewById(R.id.btnPost).performClick();
        // Posting an empty comment must set an error on the comment field.
        assertNotNull(((EditText) empty.findViewById(R.id.etComment)).getError());
        write(topic, "Kedai Ali, by far.");
        // In the default order, the new comment must sit above the older one.
        waitFor(() -> row(list, "Kedai Ali, by far.") != null && above(list, "Kedai Ali, by far.", "Try Bangsar."));

        row(list, "Try Bangsar.").findViewById(R.id.like_btn).performClick();
        // Index 0 of the provider's comments is expected to be the liked comment, the same one
        // whose reply is read at the end.
        waitFor(() -> server(id).comments.get(0).isLike);
        // After the like, the sorting button must move the liked comment above the newer one.
        topic.findViewById(R.id.trending_sorting_button).performClick();
        waitFor(() -> above(list, "Try Bangsar.", "Kedai Ali, by far."));

        // Both the topic itself and one comment are reported from their own rows.
        reported(list, "Best teh tarik in town?");
        reported(list, "Kedai Ali, by far.");

        row(list, "Try Bangsar.").findViewById(R.id.reply_btn).performClick();
        // The reply button starts the reply screen with a plain start, not for result, so
        // getNextStartedActivity is used here.
        DiscussionCommentReplyActivity replies = start(shadowOf(topic).getNextStartedActivity());
        replies.findViewById(R.id.btnReply).performClick();
        write(replies, "Agreed, the one near the LRT.");
        waitFor(() -> row((RecyclerView) replies.findViewById(R.id.rvDiscussionReply), "Agreed, the one near the LRT.") != null);
        // The reply is stored as the first nested comment under the first comment.
        assertEquals("Agreed, the one near the LRT.", server(id).comments.get(0).comments.get(0).body);
    }
}
