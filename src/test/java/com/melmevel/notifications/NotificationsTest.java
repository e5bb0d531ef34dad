/*
 * Robolectric tests for the in-app notifications tab and for push messages, run against a
 * LocalBackend started once before the class. setUp deletes the stored NotificationItem rows and
 * marks a first launch. Tab tests open FeedActivity, switch to the notifications tab, and reload
 * it through refresh. Push tests pass GCM RECEIVE broadcasts to push, which gives each started
 * service to handle. handle runs GCMIntentService's onHandleIntent on a worker thread, after which
 * the tests inspect the posted notifications and the intents saved in their pending intents. gcm
 * posts to the backend's registration endpoint and reads back its device count.
 */
package com.melmevel.notifications;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.melmevel.activity.ContentViewActivity;
import com.melmevel.activity.DeliveryActivity;
import com.melmevel.activity.DiscussionDetailActivity;
import com.melmevel.activity.FeedActivity;
import com.melmevel.model.NotificationItem;
import com.melmevel.news.malaysia.R;
import com.melmevel.service.GCMIntentService;
import com.melmevel.utils.UsageStatsUtils;
import com.melmevel.utils.UserAccount;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import io.realm.Realm;
import localbackend.LocalBackend;

import static com.melmevel.TestEumakhApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Set before each test from the Robolectric application.
     */
    private Application app;
    /**
     * Used with its shadow to look up posted notifications by tag and id.
     */
    private NotificationManager manager;

    @BeforeClass
    public static void startBackend() {
        // Before the app starts, so its start-up requests are answered.
        LocalBackend.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fresh install (the test application starts the app's statics anew): no notification read before.
        UsageStatsUtils.getInstance().getFirstLaunch(true);
        // Deletes every stored notification item in one transaction, then closes the instance, so
        // read states from earlier tests do not carry over.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(NotificationItem.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    @Test
    public void inAppNotificationsListNewestFirstAndOpenedOnesStayRead() throws Exception {
        // Index 3 of the bottom navigation selects the notifications tab, and fragmentView then
        // finds that tab's fragment by class name.
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        ((AHBottomNavigation) feed.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        View tab = fragmentView(feed);
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.rvList);
        // The start-up posts this install's profile and keeps the user id the server answers.
        waitFor(() -> UserAccount.getInstance().getUserId() != null);
        // A user the server keeps no history for gets everyone's items, always unread.
        UserAccount.getInstance().saveUserInfo("reader-" + System.nanoTime(), "Reader", null, "normal", null, null, null, null);
        // After the refresh there must be two rows, newest first, and neither may be selected,
        // since the tests treat selection as read.
        refresh(tab);
        assertEquals(2, list.getChildCount());
        assertEquals(View.GONE, tab.findViewById(R.id.empty_layout).getVisibility());
        assertEquals("Parliament passes the new budget", title(list, 0));
        assertEquals("Featured: What's your favourite nasi lemak spot? by Aisyah Rahman", title(list, 1));
        assertFalse(list.getChildAt(0).isSelected() || list.getChildAt(1).isSelected());

        // The second row opens the discussion d1 with no comment id, and the first row opens
        // article n1.
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(feed).getNextStartedActivity();
        assertEquals(DiscussionDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("d1", opened.getStringExtra("ARGS_DISCUSSION_ID"));
        assertNull(opened.getStringExtra("ARGS_COMMENT_ID"));
        list.getChildAt(0).performClick();
        opened = shadowOf(feed).getNextStartedActivity();
        assertEquals(ContentViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("n1", opened.getStringExtra("EXTRA_SELECTED_CONTENT_ID"));

        // The server still calls them unread; the ones opened here stay read.
        refresh(tab);
        assertEquals(2, list.getChildCount());
        // A second refresh must show both rows selected, because tapping them marked them read
        // locally.
        assertTrue(list.getChildAt(0).isSelected() && list.getChildAt(1).isSelected());
    }

    @Test
    public void replyOpensItsCommentAndUpdateRowOpensTheStore() throws Exception {
        // As user u2, the list holds three rows, and the third is a reply. Tapping it opens
        // discussion d1 at comment c1.
        UserAccount.getInstance().saveUserInfo("u2", "Ben Tan", null, "normal", null, null, null, null);
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        View tab = fragmentView(feed);
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.rvList);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Aisyah Rahman replied to your comment", title(list, 2));
        list.getChildAt(2).performClick();
        Intent opened = shadowOf(feed).getNextStartedActivity();
        assertEquals("d1", opened.getStringExtra("ARGS_DISCUSSION_ID"));
        assertEquals("c1", opened.getStringExtra("ARGS_COMMENT_ID"));

        // As user u1, the third row gains an action view after refresh, and tapping it opens the
        // store page for this app's package.
        UserAccount.getInstance().saveUserInfo("u1", "Aisyah Rahman", null, "normal", null, null, null, null);
        refresh(tab);
        waitFor(() -> list.getChildCount() == 3 && list.getChildAt(2).findViewById(R.id.tvAction) != null);
        list.getChildAt(2).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(feed).getNextStartedActivity().getDataString());
    }

    @Test
    public void pushRegistersThenShowsEachMessageOpeningItsTargetOverHome() throws Exception {
        // Registering a placeholder id reads the server's device count, which includes that
        // placeholder.
        int devices = gcm("probe", true);
        shadowOf(Looper.getMainLooper()).idle();
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
        // Running the registration service adds the app's real id, making the count devices + 1.
        // Unregistering that exact id must bring it back to devices, which proves the id arrived
        // unchanged.
        handle(registration);
        // The id reached the server as it is: dropping it there takes the count back.
        assertEquals(devices, gcm(GCMRegistrar.getRegistrationId(app), false));

        // The image URL is derived from the GCM endpoint by replacing "gcm/" with "img/red.png",
        // so an endpoint ending ".../gcm/" gives ".../img/red.png". The notification is posted
        // under the appId tag with id 1 and uses the app name as its title.
        push("type", "news", "appId", "malaysia-news-app", "id", "n1", "title", "Budget", "text", "Parliament passes the budget",
                "image", app.getString(R.string.gcm_endpoint).replace("gcm/", "img/red.png"), "timingVar", "morning", "contentVar", "politics");
        Notification news = shadowOf(manager).getNotification("malaysia-news-app", 1);
        assertEquals(app.getString(R.string.app_name), news.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Parliament passes the budget", news.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.logo_white, news.getSmallIcon().getResId());
        assertNotNull(news.getLargeIcon());
        // The saved intents form a back stack: FeedActivity first and the article last, so leaving
        // the article returns to home. The timing and content variables are passed through to the
        // article.
        Intent[] stack = shadowOf(news.contentIntent).getSavedIntents();
        assertEquals(FeedActivity.class.getName(), stack[0].getComponent().getClassName());
        Intent content = stack[stack.length - 1];
        assertEquals(ContentViewActivity.class.getName(), content.getComponent().getClassName());
        assertEquals("n1", content.getStringExtra("EXTRA_SELECTED_CONTENT_ID"));
        assertEquals("morning", content.getStringExtra("EXTRA_NOTIFICATION_TIMING_VAR"));
        assertEquals("politics", content.getStringExtra("EXTRA_NOTIFICATION_CONTENT_VAR"));

        // The breaking-news push reuses the same tag and id, and its title becomes the message
        // title, a colon and the breaking-news suffix.
        push("type", "news", "item_type", "breaking_news", "appId", "malaysia-news-app", "id", "n2", "title", "Flood", "text", "Rivers rise");
        assertEquals("Flood: " + app.getString(R.string.notification_breaking_news),
                shadowOf(manager).getNotification("malaysia-news-app", 1).extras.getString(Notification.EXTRA_TITLE));

        // A discussion push is tagged with its channel_id. Only one notification is posted
        // afterwards, and it opens the discussion at comment c1 over home, marked with the
        // discussion type.
        push("type", "discussion", "item_type", "topic", "action_type", "comment", "count", "1", "author_name", "Aisyah Rahman",
                "channel_id", "malaysia-news", "discussion_id", "d1", "id", "c1");
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification discussion = shadowOf(manager).getNotification("malaysia-news", 1);
        assertEquals("Aisyah Rahman commented on your topic", discussion.extras.getString(Notification.EXTRA_TEXT));
        Intent[] saved = shadowOf(discussion.contentIntent).getSavedIntents();
        assertEquals(FeedActivity.class.getName(), saved[0].getComponent().getClassName());
        assertEquals(DiscussionDetailActivity.class.getName(), saved[saved.length - 1].getComponent().getClassName());
        assertEquals("c1", saved[saved.length - 1].getStringExtra("ARGS_COMMENT_ID"));
        assertEquals("discussion", saved[saved.length - 1].getStringExtra("EXTRA_NOTIFICATION_TYPE"));

        // A message without an app id is dropped.
        push("type", "news", "id", "n3", "text", "No app");
        // The message without an app id leaves the count at 1.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void notificationButtonsShareTheItemOrOpenDeliverySettings() throws Exception {
        push("type", "news", "appId", "malaysia-news-app", "id", "n1", "text", "Parliament passes the budget");
        Notification news = shadowOf(manager).getNotification("malaysia-news-app", 1);
        // The first action shares: sending it clears the notification and starts the article with
        // the share flag set.
        news.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(manager).getNotification("malaysia-news-app", 1));
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ContentViewActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("n1", share.getStringExtra("EXTRA_SELECTED_CONTENT_ID"));
        assertTrue(share.getBooleanExtra("EXTRA_SELECTED_ACTION_SHARE", false));

        // The second action opens the delivery settings with the notification referrer.
        news.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Started together, the delivery settings over home (the most recent comes first here).
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(DeliveryActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("notification", settings.getStringExtra("ARGS_REFERRER"));
        assertEquals(FeedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Broadcasts a GCM message as the GCM service would and lets the app's service handle it. */
    private void push(String... keyValues) throws Exception {
        // Keys and values alternate, so the argument count must be even.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < keyValues.length; i += 2) {
            message.putExtra(keyValues[i], keyValues[i + 1]);
        }
        app.sendBroadcast(message);
        // Idling lets the receiver run and start its service. The loop then handles every service
        // started until none is left.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            handle(started);
        }
    }

    /** Runs the service's work on a worker thread, as an IntentService does, while the main looper runs. */
    private void handle(Intent intent) throws Exception {
        // onHandleIntent is protected in IntentService, so it is reached through reflection on the
        // built and created service.
        IntentService service = Robolectric.buildIntentService(GCMIntentService.class, intent).create().get();
        Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        work.setAccessible(true);
        // Reflective failures, including exceptions thrown by the work itself, which arrive
        // wrapped in InvocationTargetException, are rethrown unchecked on the worker thread.
        Thread worker = new Thread(() -> {
            try {
                work.invoke(service, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        // Waiting with waitFor instead of join keeps the main looper running while the worker
        // finishes.
        waitFor(() -> !worker.isAlive());
    }

    /** Posts to the server's GCM registration and answers how many devices it then holds. */
    private int gcm(String regId, boolean register) throws Exception {
        // Posts a form body with the URL-encoded id and the register flag, then reads the whole
        // response and returns result.devices from its JSON.
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.gcm_endpoint) + "register").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("reg_id=" + URLEncoder.encode(regId, "UTF-8") + "&register=" + register).getBytes("UTF-8"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        return new JSONObject(body.toString("UTF-8")).getJSONObject("result").getInt("devices");
    }

    /**
     * Finds the notifications tab by its fragment's simple class name and fails the test if no
     * such fragment is attached.
     */
    private static View fragmentView(FeedActivity feed) {
        for (Fragment f : feed.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals("NotificationFragment")) {
                return f.getView();
            }
        }
        throw new AssertionError("no Notifications tab");
    }

    /** The pull-to-refresh gesture's end (the layout shows it refreshing and calls its listener), then its answer laid out. */
    private static void refresh(View tab) throws Exception {
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read. Refreshing is set to true first, so the wait ends only after the listener's work
        // has turned it off. The 100 ms idle then lets the answer be laid out.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab.findViewById(R.id.swipe_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Reads the title text of a laid-out row by its index among the list's children.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title_text)).getText().toString();
    }
}
