/*
 * Checks that FeedButtonUtils' bookmark toggle stores the saved state of the article passed in and
 * updates the count text, going from saved to removed across two taps.
 */
package com.melmevel.utils;

import android.content.Context;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melmevel.data.RealmHandler;
import com.melmevel.model.Feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FeedButtonUtilsTest {

    /** A tap on a favourites row's bookmark saves or removes that row's article. */
    @Test
    public void bookmarkToggleActsOnTheTappedItem() {
        Context context = RuntimeEnvironment.getApplication();
        Feed feed = new Feed();
        feed.setItemType("news");
        feed.setContentId("c1");
        feed.setUrl("http://127.0.0.1:8765/s/malaysia-news/c1");
        // The article is stored in Realm first, so isSaved can find it by content id.
        RealmHandler.saveFeed(feed);
        ToggleButton button = new ToggleButton(context);
        TextView count = new TextView(context);
        // setContext returns the same utility, so it can be called in a chain.
        FeedButtonUtils utils = FeedButtonUtils.getInstance().setContext(context);

        // The first tap saves: isSaved gives 1 and the count shows "1".
        utils.toggleButton(feed, button, count, false, FeedButtonUtils.FeedButtonEnum.BOOKMARK);
        assertEquals(1, RealmHandler.isSaved("c1"));
        assertEquals("1", count.getText().toString());

        // The second tap reverses the first: isSaved gives 0 and the count is empty.
        utils.toggleButton(feed, button, count, false, FeedButtonUtils.FeedButtonEnum.BOOKMARK);
        assertEquals(0, RealmHandler.isSaved("c1"));
        assertEquals("", count.getText().toString());
    }
}
