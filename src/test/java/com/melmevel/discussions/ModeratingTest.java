/*
 * Tests how moderators and members act on discussions through the real screens, backed by the
 * local backend. Users are switched mid-test with signIn, which makes each one look like the only
 * user on its own device; topics and comments are posted through the provider and then found as
 * rows by their titles. Moderation steps open a row's more menu, pick an entry, confirm and then
 * wait for a toast or for the row to change. The later tests set ranks and boards on the stored
 * account directly and check menus, action rows and rights without any server.
 */
package com.melmevel.discussions;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.melmevel.activity.CreateTopicActivity;
import com.melmevel.activity.DiscussionBoardActivity;
import com.melmevel.activity.DiscussionDetailActivity;
import com.melmevel.activity.DiscussionPostActivity;
import com.melmevel.activity.FeedActivity;
import com.melmevel.activity.SignInActivity;
import com.melmevel.adapters.DiscussionAdapter;
import com.melmevel.adapters.DiscussionCommentsAdapter;
import com.melmevel.api.ResponseObject;
import com.melmevel.fragments.DiscussionHomeFragment;
import com.melmevel.fragments.ReportsFragment;
import com.melmevel.model.Author;
import com.melmevel.model.Board;
import com.melmevel.model.Comment;
import com.melmevel.model.Discussion;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.DiscussionAdminActionsUtils;
import com.melmevel.utils.DiscussionUtils;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UserAccount;
import com.melmevel.widget.EmptyLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.melmevel.discussions.Discussions.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 7, and the rank, ban and menu rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ModeratingTest {
    /**
     * Moderator of the boards used here; the sign-in test shows this account gets the user id
     * "u3".
     */
    private static final String MODERATOR = "chen@mail.example";
    /**
     * Toast text every ban waits for.
     */
    private static final String BANNED = "User banned for 1 day";

    @Rule
    public final ExternalResource install = Discussions.freshInstall();

    private static Fragment openHome(int position) throws Exception {
        open(DiscussionBoardActivity.class);
        return homePage(position);
    }

    private static void menu(RecyclerView list, String title) {
        // Opens the more menu of the row that shows the given title or comment text.
        row(list, title).findViewById(R.id.btn_more).performClick();
    }

    private static void ban(String userTopicOrComment, RecyclerView list) throws Exception {
        // Resetting first keeps a toast from an earlier ban from satisfying this wait.
        ShadowToast.reset();
        menu(list, userTopicOrComment);
        choose("Ban user");
        button(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.showedToast(BANNED));
    }

    @Test
    public void moderatorEditsMovesDeletesAndBansTheRightUser() throws Exception {
        signIn("troll@mail.example");
        // The troll posts two topics: one to be edited, banned and deleted, and one to be moved to
        // another board.
        String spam = post("chat", "Cheap watches for sale");
        String moved = post("chat", "Transfer rumours thread");
        signIn("heckler@mail.example");
        String heckle = provider().postDiscussionComment(moved, "You all know nothing", null, null, "heckler@mail.example", UserAccount.getInstance().getUserId()).id;

        signIn(MODERATOR, "Chen Wei");
        // Page 2 of the discussion home is the one listing both chat topics for the moderator.
        RecyclerView moderated = list(openHome(2), R.id.rvDiscussion);
        waitFor(() -> row(moderated, "Transfer rumours thread") != null);
        menu(moderated, "Transfer rumours thread");
        choose("Move to another board");
        choose("Issues");
        // The row's time line names the topic's board, so it ending with "in Issues" shows the
        // move reached the server and the row was redrawn.
        waitFor(() -> ((TextView) row(moderated, "Transfer rumours thread").findViewById(R.id.post_time)).getText().toString().endsWith("in Issues"));

        menu(moderated, "Cheap watches for sale");
        choose("Edit");
        // Edit does not change anything itself: it starts CreateTopicActivity with the whole topic
        // as the serialized "discussion" extra.
        Intent edit = shadowOf(DiscussionHomeFragment.getInstance().getActivity()).getNextStartedActivity();
        assertEquals(CreateTopicActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(spam, ((Discussion) edit.getSerializableExtra("discussion")).id);
        // Bans the troll from the spam topic's menu before the topic is deleted.
        ban("Cheap watches for sale", moderated);
        menu(moderated, "Cheap watches for sale");
        choose("Delete");
        button(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> row(moderated, "Cheap watches for sale") == null);

        // The comment is banned from inside the topic screen, which lists the topic's comments in
        // the same row id as the board list.
        DiscussionDetailActivity topic = start(new Intent(app(), DiscussionDetailActivity.class).putExtra("ARGS_DISCUSSION_ID", moved));
        RecyclerView comments = (RecyclerView) topic.findViewById(R.id.rvDiscussion);
        waitFor(() -> row(comments, "You all know nothing") != null);
        ban("You all know nothing", comments);
        signIn("heckler@mail.example");
        // Replying to the banned user's own comment must be refused with the banned error.
        DiscussionPostActivity reply = start(new Intent(app(), DiscussionPostActivity.class).putExtra("discussionId", moved).putExtra("commentId", heckle));
        ((EditText) reply.findViewById(R.id.etComment)).setText("Still nothing");
        reply.findViewById(R.id.btnPost).performClick();
        waitFor(() -> ShadowToast.showedToast(app().getString(R.string.discussion_banned_error)));
        // The moved topic is removed through the provider under the moderator's email and id.
        assertTrue(provider().deleteDiscussion(moved, MODERATOR, "u3"));

        signIn("heckler@mail.example");
        // The comment was on a topic that now sits in Issues, so the ban from the comment applies
        // to Issues.
        assertTrue(DiscussionUtils.checkUserBanned("issues"));
        signIn("troll@mail.example");
        // The ban from the spam topic applies to chat, where that topic was, and not to Issues.
        assertTrue(DiscussionUtils.checkUserBanned("chat"));
        assertFalse(DiscussionUtils.checkUserBanned("issues"));
    }

    @Test
    public void myActivityListsFollowedAndCreatedTopicsAndModeratorReviewsReports() throws Exception {
        signIn("spammer@mail.example");
        String spam = post("chat", "Free followers here");
        for (int i = 0; i < 3; i++) {
            // Three reports are filed so that the topic shows up in the moderator's reports list.
            assertTrue(provider().reportDiscussion(spam));
        }
        signIn("fan@mail.example");
        String mine = post("issues", "Potholes on Jalan Ampang");
        // The fan follows the spam topic and creates a topic of their own; the activities page
        // must show each in a different tab.
        Discussions.<ResponseObject<Void>>await(callback -> provider().followDiscussion(spam, "fan@mail.example", callback));

        Fragment activities = openHome(3);
        // A member's activities page has two tabs, followed topics and created topics.
        assertEquals(2, pager(activities).getAdapter().getCount());
        RecyclerView following = list(page(activities.getChildFragmentManager(), R.id.activities_pager, 0), R.id.rvDiscussion);
        RecyclerView created = list(page(activities.getChildFragmentManager(), R.id.activities_pager, 1), R.id.rvDiscussion);
        waitFor(() -> row(following, "Free followers here") != null && row(created, "Potholes on Jalan Ampang") != null);
        // The followed topic must not also appear among created topics.
        assertNull(row(created, "Free followers here"));

        signIn(MODERATOR, "Chen Wei");
        Fragment moderating = openHome(3);
        // A moderator gets a third tab, the reports list.
        assertEquals(3, pager(moderating).getAdapter().getCount());
        RecyclerView nothingFollowed = list(page(moderating.getChildFragmentManager(), R.id.activities_pager, 0), R.id.rvDiscussion);
        // The moderator follows nothing, so the list shows an EmptyLayout as its only child.
        waitFor(() -> nothingFollowed.getChildAt(0) instanceof EmptyLayout);
        pager(moderating).setCurrentItem(2);
        idle();
        RecyclerView reports = list(page(moderating.getChildFragmentManager(), R.id.activities_pager, 2), R.id.rvReports);
        waitFor(() -> row(reports, "Free followers here") != null);
        // The first button on a report bans its author once the dialog is confirmed.
        row(reports, "Free followers here").findViewById(R.id.btn1).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.showedToast(BANNED));
        // The second button, once confirmed, takes the entry off the reports list.
        row(reports, "Free followers here").findViewById(R.id.btn2).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> row(reports, "Free followers here") == null);
        // The fan's topic is removed through the provider under the moderator's email and id.
        assertTrue(provider().deleteDiscussion(mine, MODERATOR, "u3"));

        signIn("spammer@mail.example");
        assertTrue(DiscussionUtils.checkUserBanned("chat"));

        signIn(MODERATOR, "Chen Wei");
        SettingsUtils.setPrefAppChannel("indonesia-news"); // an edition where Chen moderates no board
        Fragment elsewhere = openHome(3);
        pager(elsewhere).setCurrentItem(2);
        idle();
        View noReports = page(elsewhere.getChildFragmentManager(), R.id.activities_pager, 2).getView();
        // The list is checked only once refreshing has stopped, so an empty list that is still
        // loading does not count.
        waitFor(() -> !((SwipeRefreshLayout) noReports.findViewById(R.id.swipe_refresh)).isRefreshing()
                && ((RecyclerView) noReports.findViewById(R.id.rvReports)).getChildAt(0) instanceof EmptyLayout);
    }

    @Test
    public void moderatorChoosesTheirAccountFromDiscussionsAndGetsTheReportsTab() throws Exception {
        // Gives the install its user id before any Google account is chosen.
        UserAccount.updateUserProfile(null, "delivery settings"); // the install's own record, as a first start posts it
        waitFor(() -> UserAccount.getInstance().getUserId() != null);
        shadowOf(AccountManager.get(app())).addAccount(new Account("reader@mail.example", "com.google"));
        shadowOf(AccountManager.get(app())).addAccount(new Account(MODERATOR, "com.google"));
        // The home screen has both accounts to offer; bottom tab 2 and pager page 3 reach the
        // activities page.
        ActivityController<FeedActivity> home = Robolectric.buildActivity(FeedActivity.class).setup();
        ((AHBottomNavigation) home.get().findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        ((ViewPager) home.get().findViewById(R.id.discussion_pager)).setCurrentItem(3);
        idle();
        Fragment activities = homePage(3);
        // Tapping the button while signed out sends the user to sign in; the home screen is paused
        // and stopped as it would be behind the sign-in screen.
        DiscussionHomeFragment.getInstance().getView().findViewById(R.id.fab).performClick();
        home.pause().stop();
        SignInActivity signIn = start(shadowOf(home.get()).getNextStartedActivity());
        signIn.findViewById(R.id.btnGoogleSignIn).performClick();
        // The account chooser lists the device's accounts by email; the moderator's is picked and
        // confirmed.
        choose(MODERATOR);
        button(DialogInterface.BUTTON_POSITIVE);
        // The sign-in pager moves to page 1 once the server has answered, by which time the
        // moderator's id is stored.
        waitFor(() -> ((ViewPager) signIn.findViewById(R.id.sign_in_pager)).getCurrentItem() == 1);
        assertEquals("u3", UserAccount.getInstance().getUserId());
        signIn.finish();
        // The home screen comes back to the front; the activities page, built before sign-in, must
        // now offer the reports tab.
        home.restart().resume();
        idle();
        pager(activities).setCurrentItem(2);
        idle();
        // Position 2 must now hold ReportsFragment, so the rank has to be picked up when the home
        // screen comes back, not only when the page was first built.
        assertTrue(page(activities.getChildFragmentManager(), R.id.activities_pager, 2) instanceof ReportsFragment);
    }

    private static ViewPager pager(Fragment activities) {
        return (ViewPager) activities.getView().findViewById(R.id.activities_pager);
    }

    private static void user(String rank, List<Board> banned, List<Board> moderating) {
        // Stores a signed-in user with id "u9", the given rank and board lists directly, with no
        // server call.
        UserAccount.getInstance().saveUserInfo("u9", "Member", null, rank, null, null, banned, moderating);
    }

    private static List<Board> boards(String id) {
        // A board carrying only its id, which is enough for the ban and moderator checks here.
        Board board = new Board();
        board.boardId = id;
        return Arrays.asList(board);
    }

    private static Discussion topic(String board, String authorId) {
        Discussion discussion = new Discussion();
        discussion.board = board;
        discussion.author = new Author();
        discussion.author.id = authorId;
        return discussion;
    }

    private static String more(Discussion discussion, Comment comment) {
        // A null comment asks for the topic's menu; otherwise the menu for that comment on the
        // topic.
        CharSequence[] texts = comment == null ? DiscussionAdminActionsUtils.getMoreButtons(app(), discussion).buttonTexts
                : DiscussionAdminActionsUtils.getMoreButtons(app(), discussion, comment).buttonTexts;
        // Joined with "|" so a whole menu compares as one string, with its entries in order.
        return String.join("|", texts);
    }

    @Test
    public void moreMenuFollowsRankOwnershipAndModeratedBoards() {
        // The comment's author id is set by hand, as a loaded comment would carry it.
        Comment comment = new Comment("Ben", null, null, null, "normal", null, "Hi");
        comment.author.id = "u2";
        user("normal", null, boards("chat"));
        // A normal member moderating chat gets every action on another member's chat topic.
        assertEquals("Report|Move to another board|Edit|Delete|Ban user", more(topic("chat", "u2"), null));
        // On a comment the move entry is left out, since only topics move between boards.
        assertEquals("Report|Edit|Delete|Ban user", more(topic("chat", "u2"), comment));
        // Outside the boards the member moderates, only Report remains.
        assertEquals("Report", more(topic("issues", "u2"), comment));
        // A reply just posted has no author id until the topic is loaded again.
        assertEquals("Report", more(topic("issues", "u2"), new Comment("Ben", null, null, null, "normal", null, "Hi")));
        // The member's own topic, "u9", may be edited but not moved, deleted or banned.
        assertEquals("Report|Edit", more(topic("issues", "u9"), null));
        user("admin", null, null);
        // Admin rank gets every action, even on a board it does not list as moderated.
        assertEquals("Report|Move to another board|Edit|Delete|Ban user", more(topic("issues", "u2"), null));
        user("beginner", null, boards("chat"));
        // Beginner rank gets only Report, even on a board it moderates.
        assertEquals("Report", more(topic("chat", "u2"), null));
    }

    @Test
    public void bannedBoardsShowTopicsWithoutActions() {
        // The user is banned in chat only.
        user("normal", boards("chat"), null);
        DiscussionAdapter adapter = new DiscussionAdapter(app(), "latest", false, false, null);
        adapter.addDiscussions(Arrays.asList(topic("chat", "u2"), topic("issues", "u2")));
        for (int position = 0; position < 2; position++) {
            // Each row is made and bound as the RecyclerView would, with a plain FrameLayout as
            // the parent.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app()), adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            // The chat topic, position 0, hides its action bar, while the Issues topic keeps it.
            assertEquals(position == 0 ? View.GONE : View.VISIBLE, holder.itemView.findViewById(R.id.llDiscussionAction).getVisibility());
        }
    }

    @Test
    public void commentRowsTakeAnImageOnlyCommentByANamelessMember() {
        user("normal", null, null);
        Discussion discussion = topic("chat", "u2");
        // The second comment has no author name and no text, as an image-only comment from a
        // member with no name would.
        discussion.comments = Arrays.asList(new Comment("Ben", null, null, null, "normal", null, "Hi"),
                new Comment(null, null, null, null, "normal", null, null));
        DiscussionCommentsAdapter adapter = new DiscussionCommentsAdapter(app(), "popular", null);
        adapter.setDiscussion(discussion, "popular");
        // The first comment is at position 2 of this adapter; one view holder is bound to it and
        // then to position 3.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app()), adapter.getItemViewType(2));
        adapter.onBindViewHolder(row, 2);
        // Binding the same holder again, as recycling does, must clear the first comment's name
        // and text rather than leave them on show.
        adapter.onBindViewHolder(row, 3);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.avatar_name)).getText().toString());
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.comment_title)).getText().toString());
    }

    @Test
    public void onlyMembersAboveBeginnerMayCreateTopics() throws Exception {
        // A null rank counts as below normal, like beginner.
        for (String rank : new String[]{"beginner", null, "normal"}) {
            user(rank, null, null);
            DiscussionBoardActivity boards = open(DiscussionBoardActivity.class);
            ((ViewPager) boards.findViewById(R.id.discussion_pager)).setCurrentItem(1);
            // The button on page 1 of the discussion home starts topic creation only for a normal
            // member.
            DiscussionHomeFragment.getInstance().getView().findViewById(R.id.fab).performClick();
            if ("normal".equals(rank)) {
                assertEquals(CreateTopicActivity.class.getName(), shadowOf(boards).getNextStartedActivity().getComponent().getClassName());
            } else {
                assertNull(shadowOf(boards).getNextStartedActivity());
                // Others get no new screen, only a dialog with the beginner message.
                assertNotNull(text(dialog().getWindow().getDecorView(), boards.getString(R.string.oops_discussion_beginner)));
            }
        }
    }
}
