/*
 * Tests two things that happen after an install. Legacy SQLite rows are inserted through the
 * content provider, and removeSqliteDatabase moves only the favourited ones into Realm and deletes
 * the database file. An install referrer broadcast is then expected to reach the local backend on
 * the next launch, which records its source in REFERRERS. The backend is started once for the
 * whole class.
 */
package com.melmevel.start;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.melmevel.activity.FeedActivity;
import com.melmevel.data.DatabaseProvider;
import com.melmevel.model.Feed;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UsageStatsUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import localbackend.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What an install brings along: saved articles of the legacy database, and the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    @Test
    public void favouritedLegacyItemsMoveToRealmAndTheDatabaseGoes() {
        Application app = RuntimeEnvironment.getApplication();
        // Two rows that differ only in favorited, so the migration's filter can be seen.
        legacyItem(app, "legacy-saved", 1);
        legacyItem(app, "legacy-plain", 0);

        SettingsUtils.getInstance().removeSqliteDatabase();

        Realm realm = Realm.getDefaultInstance();
        Feed saved = realm.where(Feed.class).equalTo("contentId", "legacy-saved").findFirst();
        assertEquals("Title legacy-saved", saved.getTitle());
        // The moved article keeps its saved state as 1.
        assertEquals(1, saved.getSaved());
        // The pubdate in epoch milliseconds comes back as this ISO-8601 UTC string.
        assertEquals("2017-03-01T04:00:00.000Z", saved.getDateString());
        // The unfavourited row is not carried over.
        assertNull(realm.where(Feed.class).equalTo("contentId", "legacy-plain").findFirst());
        // The legacy file must be gone once the rows are moved.
        assertFalse(app.getDatabasePath("bbcnewsreader.db").exists());
        // The store lives as long as the process: leave no saved article to the other tests.
        realm.beginTransaction();
        realm.where(Feed.class).equalTo("contentId", "legacy-saved").findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Column names are those of the legacy items table. pubdate is in epoch milliseconds, and
     * favorited is 1 for saved and 0 otherwise.
     */
    private static void legacyItem(Application app, String contentId, int favorited) {
        ContentValues values = new ContentValues();
        values.put("content_id", contentId);
        values.put("title", "Title " + contentId);
        values.put("item_type", "news");
        values.put("pubdate", 1488340800000L);
        values.put("favorited", favorited);
        // The insert goes through DatabaseProvider, which writes to the legacy database the
        // migration reads.
        app.getContentResolver().insert(DatabaseProvider.CONTENT_URI_ITEMS, values);
    }

    @Test
    public void installReferrerGoesOutWithTheNextLaunchsSectionRequest() throws Exception {
        // A parameter may come with no value.
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to the app's own receivers. utm_term is sent empty on
        // purpose.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=newsletter&utm_term=&utm_medium=email"));
        // Idling lets the receiver run before the launch.
        shadowOf(Looper.getMainLooper()).idle();

        // The next launch, once the onboarding is done.
        UsageStatsUtils.getInstance().getFirstLaunch(true);
        Robolectric.buildActivity(FeedActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Polls about five seconds, 200 turns of 25 ms, for the backend to record the source from
        // the section request.
        for (int i = 0; i < 200 && !LocalBackend.REFERRERS.contains("newsletter"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(LocalBackend.REFERRERS.contains("newsletter"));
    }
}
