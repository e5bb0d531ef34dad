/*
 * Checks what the application's onCreate set up, after Robolectric created the application for
 * this class. It checks that the default monospace font is replaced, that the default Realm opens,
 * and that the launch count is one. It also checks that place categories are fetched from the
 * local backend and that a "Started App" event reaches the Facebook SDK's persisted event file.
 * Events are read from that file and filtered by time, so events logged before startSeconds do not
 * count.
 */
package com.melmevel.start;

import android.graphics.Typeface;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.melmevel.data.PlaceCategoriesDataHelper;
import com.melmevel.utils.UsageStatsUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.realm.Realm;
import localbackend.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The application from the manifest: what its onCreate sets up, checked after the start the runner made. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Whole seconds since the epoch, the same unit as the events' _logTime.
     */
    private static long startSeconds;

    @BeforeClass
    public static void freshStart() {
        LocalBackend.start();
        // Recorded before any test runs, so only events from this run can pass the _logTime check.
        startSeconds = System.currentTimeMillis() / 1000;
        // The SDK is to keep its events here rather than send them on a timer.
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
    }

    @Test
    public void onCreateRunsToItsEnd() throws Exception {
        // The shadow records the font file that replaced the system monospace face.
        assertEquals("fonts/lato/Lato-Regular.ttf", shadowOf(Typeface.MONOSPACE).getFontDescription().getFamilyName());
        // Opening the default instance throws if onCreate left no default configuration.
        Realm.getDefaultInstance().close();
        assertEquals(1, UsageStatsUtils.getInstance().getPrefLaunchTimes());

        // Waits up to 100 turns of at least 200 ms: this loop's sleep plus the one inside
        // startedAppTracked. The loop ends when both the categories and the event are present.
        for (int i = 0; i < 100 && !(PlaceCategoriesDataHelper.getInstance().getPlaceCategories() != null && startedAppTracked()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals("food", PlaceCategoriesDataHelper.getInstance().getPlaceCategories().get(0).category);
        assertTrue("Started App", startedAppTracked());
    }

    /** "Started App", logged to Facebook since this start with the properties TrackingProvider adds. */
    private static boolean startedAppTracked() throws Exception {
        // onContextStop has the SDK write pending events to its persisted file, and the sleep
        // gives that write time to finish.
        AppEventsLogger.onContextStop();
        Thread.sleep(100);
        File store = new File(FacebookSdk.getApplicationContext().getFilesDir(), "AppEventsLogger.persistedevents");
        if (!store.exists()) {
            return false;
        }
        // [^}]* stops at the first closing brace, so only flat event objects match. ISO-8859-1
        // maps every byte to a character, so reading the file cannot fail on its encoding.
        Matcher events = Pattern.compile("\\{\"_eventName\":\"Started App\"[^}]*\\}")
                .matcher(new String(Files.readAllBytes(store.toPath()), StandardCharsets.ISO_8859_1));
        while (events.find()) {
            JSONObject event = new JSONObject(events.group());
            // An event counts only if it is from this run, has the channel property and has
            // offline set to the string "false".
            if (event.getLong("_logTime") >= startSeconds && event.has("channel") && "false".equals(event.optString("offline"))) {
                return true;
            }
        }
        return false;
    }
}
