/*
 * Static helpers the home tests call to start the app as the launcher would and to tap through it
 * by shown text. Activities are started from intents through Robolectric's controller. Every wait
 * runs the main looper between polls so that posted work and callbacks happen. Text lookups walk
 * only visible views, depth first. Screens queue the intents they start on their shadows, and
 * started and next take the next one from that queue, so each call consumes it.
 */
package com.melmevel.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.data.SectionDataHelper;
import com.melmevel.threading.IdentifyAnalyticsThread;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UsageStatsUtils;
import com.melmevel.utils.UserAccount;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as a device does, from its launcher, and taps through it as a user does. */
final class Home {
    private Home() {
    }

    /** A fresh install, once the bundled editions are read. */
    static void setUp() throws Exception {
        // Tests begin only once more than one channel is loaded.
        waitFor(() -> ChannelsDataHelper.getInstance().getChannels() != null
                && ChannelsDataHelper.getInstance().getChannels().size() > 1);
    }

    /** An earlier launch did the onboarding (Malaysia in English, these sections) and identified the install. */
    static void onboarded(String... sections) throws Exception {
        // Writes the settings a finished onboarding leaves straight into the stores, instead of
        // going through the welcome screens.
        UsageStatsUtils.getInstance().getFirstLaunch(true);
        SettingsUtils.setPrefAppChannel("malaysia-news");
        SettingsUtils.getInstance().updateLanguagePref("en");
        SectionDataHelper.getInstance().setSelectedSections(Arrays.asList(sections));
        // run() executes on the test thread rather than starting a new thread. The user id may
        // still arrive later, hence the wait.
        new IdentifyAnalyticsThread(null, "2016-05-01", null).run();
        waitFor(() -> UserAccount.getInstance().getUserId() != null);
    }

    static Intent launcher() {
        // The launch intent the manifest gives the package, which is what tapping the app icon
        // sends.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        assertNotNull(intent);
        // The class comes from the intent's explicit component, so an intent without one cannot be
        // started here. Because of the unchecked cast, the caller's T must match that class.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible; idle then runs
        // what those steps posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen the given one starts next, started. */
    static <T extends Activity> T next(Activity activity) throws Exception {
        return start(started(activity));
    }

    static Intent started(Activity activity) throws Exception {
        // A one-element array lets the lambda store the intent it took, since captured locals must
        // be effectively final.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void later(long millis) {
        // Advances the main looper's clock by millis and runs the tasks that fall due; for
        // example, later(4000) lets a task delayed by four seconds run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Makes up to 1200 checks with 25 ms of real sleep each, about 30 seconds plus idling,
        // before it fails. The looper is idled each round so results posted to the main thread are
        // delivered.
        for (int i = 0; i < 1200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idle();
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    static View page(FragmentActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments the activity's own manager holds, and only those with a view, count;
            // the first match wins.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The shown texts under a view. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Each text is followed by '|'; for example, a page showing Malaysia then Indonesia
            // yields "Malaysia|Indonesia|", which tests match with startsWith or contains.
            out.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Taps the shown text (the clickable view holding it) under a view. */
    static void tap(View root, String text) {
        View found = find(root, text);
        assertNotNull(text, found);
        // Climbs from the text view to the nearest ancestor with a click listener, such as a row
        // whose label is a child TextView.
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        found.performClick();
        idle();
    }

    /** The list row showing the text. */
    static View row(View root, String text) {
        View found = find(root, text);
        // Climbs to the direct child of the RecyclerView, which is the row's item view.
        while (!(found.getParent() instanceof RecyclerView)) {
            found = (View) found.getParent();
        }
        return found;
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches only the exact full text. The search is depth first, so the first match in child
        // order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
