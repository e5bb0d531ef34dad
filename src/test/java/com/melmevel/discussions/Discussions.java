/*
 * Shared helpers for the Robolectric discussion tests. A rule starts the local backend and sets
 * the edition and language before each test, and a sign-in helper makes each user look like the
 * only one on a device. Asynchronous work is awaited by polling a condition while idling the main
 * looper, because callbacks queued there run only when it is idled. The view helpers find
 * fragments by their pager tag and rows and dialog entries by their shown text, so tests act on
 * what the screen shows.
 */
package com.melmevel.discussions;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevel.EumakhApplication;
import com.melmevel.activity.DiscussionPostActivity;
import com.melmevel.api.DiscussionProvider;
import com.melmevel.api.ResponseObject;
import com.melmevel.fragments.DiscussionHomeFragment;
import com.melmevel.model.PostDiscussionResult;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UsageStatsUtils;
import com.melmevel.utils.UserAccount;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import localbackend.LocalBackend;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the discussion screens as their callers do, on the Malaysia edition in English. */
final class Discussions {
    private Discussions() {
    }

    /** The app as installed and started for the test, on the Malaysia edition in English. */
    static ExternalResource freshInstall() {
        // JUnit calls before() ahead of each test that holds this rule, so every test gets the
        // backend running and the same starting settings.
        return new ExternalResource() {
            @Override
            protected void before() {
                LocalBackend.start();
                UsageStatsUtils.getInstance().getFirstLaunch(true);
                SettingsUtils.setPrefAppChannel("malaysia-news");
                SettingsUtils.getInstance().updateLanguagePref("en");
            }
        };
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static DiscussionProvider provider() {
        return new DiscussionProvider(app());
    }

    static void signIn(String email) {
        signIn(email, email.substring(0, email.indexOf('@')));
    }

    /** Signs in with a Google account's email as SignInFragment does, each user on a device of their own. */
    static void signIn(String email, String name) {
        // Clearing the stored user, its anonymous id and the singleton field, in that order, means
        // the next getInstance call cannot hand back the previous user's object or id.
        UserAccount.getInstance().clearUserInfo();
        EumakhApplication.getAppSharedPreferences().edit().remove(UserAccount.PREF_KEY_ANONYMOUS_ID).commit();
        ReflectionHelpers.setStaticField(UserAccount.class, "instance", null);
        UserAccount.getInstance().updateUserEmail(email);
        UserAccount.postUserSync(email, name, "", null, "google", "test");
        // Fails at once if the sync did not leave a logged-in account, rather than later inside a
        // screen.
        assertTrue(UserAccount.getInstance().checkUserLogin());
    }

    @SuppressWarnings("unchecked")
    static <T> Response<T> await(Consumer<Callback<T>> call) throws InterruptedException {
        // One slot holds either the Response or the Throwable; a failure makes the cast below
        // throw ClassCastException, so the test stops there.
        Object[] answer = new Object[1];
        call.accept(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                answer[0] = t;
            }
        });
        // Blocks until either callback has run, which happens only while the main looper is idled
        // inside waitFor.
        waitFor(() -> answer[0] != null);
        return (Response<T>) answer[0];
    }

    /** Posts a topic as the signed-in user and returns its id. */
    static String post(String board, String title) throws InterruptedException {
        UserAccount user = UserAccount.getInstance();
        Response<ResponseObject<PostDiscussionResult>> posted = await(callback -> provider().postDiscussion(board, title, "",
                null, null, null, user.getUserEmail(), user.getUserId(), callback));
        // The server's answer carries the new topic's id, which tests use to open, reply to or
        // delete the topic.
        return posted.body().result.id;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of idling plus 25 ms sleep, about 5 seconds; the final assertion
        // turns a timeout into a test failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        // The activity class is read from the intent's component, so intents captured from other
        // screens can be started as they are; setup() runs the activity through create, start and
        // resume.
        T activity = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T open(Class<T> screen) throws Exception {
        return start(new Intent(app(), screen));
    }

    /** The page fragment a FragmentPagerAdapter made for the pager with the given id. */
    static Fragment page(FragmentManager manager, int pagerId, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:" plus pager id plus position; for
        // example a pager with id 7 at position 2 gives "android:switcher:7:2". Null comes back if
        // that page has not been made.
        return manager.findFragmentByTag("android:switcher:" + pagerId + ":" + position);
    }

    static Fragment homePage(int position) {
        // Reads the child fragments of the last DiscussionHomeFragment instance, so a home screen
        // must have been opened first.
        return page(DiscussionHomeFragment.getInstance().getChildFragmentManager(), R.id.discussion_pager, position);
    }

    static RecyclerView list(Fragment fragment, int id) {
        return (RecyclerView) fragment.getView().findViewById(id);
    }

    /** The shown TextView whose text is the given one, or null. */
    static TextView text(View view, String text) {
        // A view that is not shown ends the search of its branch, so text in hidden tabs or
        // dialogs is never matched.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // A depth-first search in child order: the first shown match wins, and a leaf view ends
        // the loop at once because it is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of a list that shows the given text, or null. */
    static View row(RecyclerView list, String text) {
        // Only rows attached to the RecyclerView are searched, so a row scrolled out or not yet
        // laid out reads as absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the entry of the latest list dialog that reads the given text. */
    static void choose(String item) {
        // Entries are compared by their toString, which is the shown text for the string items
        // these dialogs use; every matching entry is clicked.
        ListView items = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(null, i, i);
            }
        }
        idle();
    }

    static void button(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        idle();
    }

    /** Writes the text in the DiscussionPostActivity the host started and hands its result back. */
    static void write(Activity host, String text) throws Exception {
        // Takes the host's next intent that expects a result, so this must follow the tap that
        // launched the post screen.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        DiscussionPostActivity post = start(intent);
        ((EditText) post.findViewById(R.id.etComment)).setText(text);
        post.findViewById(R.id.btnPost).performClick();
        // The post screen finishes only after the server has answered, so the wait covers the
        // network round trip.
        waitFor(post::isFinishing);
        // Hands the post screen's result code and data to the host as if Android had returned
        // them, so the host's result handler runs.
        shadowOf(host).receiveResult(intent, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        idle();
    }
}
