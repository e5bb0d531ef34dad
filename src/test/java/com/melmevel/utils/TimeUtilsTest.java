package com.melmevel.utils;

import android.content.Context;

import com.melmevel.news.malaysia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {
    private static final long MINUTE = 60000L;
    private final TimeZone zone = TimeZone.getDefault();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SettingsUtils.getInstance().updateLanguagePref("en");
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private String ago(long minutes) {
        return TimeUtils.getRelativeTimeFormat(TimeUtils.millisecondsToDateString(System.currentTimeMillis() - minutes * MINUTE), context);
    }

    private String text(int quantity, int unit) {
        return context.getString(R.string.ago_prefix) + quantity + context.getString(unit) + (quantity > 1 ? "s" : "");
    }

    /** A saved article migrated from the legacy database keeps its age in any time zone. */
    @Test
    public void migratedDateKeepsItsAge() {
        assertEquals("1970-01-01T00:00:00.000Z", TimeUtils.millisecondsToDateString(0));
        assertEquals(text(2, R.string.hour_singular), ago(121));
    }

    /** The largest whole unit is shown, plural only above one; a future date is "just now". */
    @Test
    public void relativeTimeUsesLargestWholeUnit() {
        assertEquals(text(2, R.string.day_singular), ago(3000));
        assertEquals(text(1, R.string.minute_singular), ago(1));
        assertEquals(context.getString(R.string.just_now), ago(-5));
    }

    /** A chat message of today shows its time alone; one of this day a year ago keeps its date. */
    @Test
    public void chatMessageTimeNamesItsDayUnlessToday() {
        Calendar day = Calendar.getInstance();
        assertFalse(TimeUtils.getChatMessageTimeFormat(day.getTime()).contains(", "));
        day.add(Calendar.YEAR, -1);
        assertTrue(TimeUtils.getChatMessageTimeFormat(day.getTime()).contains(", "));
    }
}
