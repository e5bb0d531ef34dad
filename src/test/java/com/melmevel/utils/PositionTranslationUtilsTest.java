/*
 * Checks on a plain Robolectric View that PositionTranslationUtils keeps a view's Y translation
 * within the given height.
 */
package com.melmevel.utils;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PositionTranslationUtilsTest {

    @Test
    public void toolbarSlideStaysWithinItsHeight() {
        View bar = new View(RuntimeEnvironment.getApplication());
        // From -80, sliding 30 more up would reach -110, so the expected -100 shows the slide is
        // capped at the 100 height.
        PositionTranslationUtils.translateYUp(30, 100, -80f, bar);
        assertEquals(-100f, bar.getTranslationY(), 0f);
        // From 90.6, sliding 20 down would reach 110.6, so the expected 100 shows the cap holds
        // downward too.
        PositionTranslationUtils.translateYDown(20, 100, 90.6f, bar);
        assertEquals(100f, bar.getTranslationY(), 0f);
        PositionTranslationUtils.translateYDown(-500, 100, bar);
        assertEquals(0f, bar.getTranslationY(), 0f);
    }
}
