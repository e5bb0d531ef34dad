/*
 * Tests FeedsUtils.breakItemsIntoPages with a one-entry grouping map. Each test builds pages and
 * compares the id of each page's first feed with an expected order. setUp resets FeedsUtils' data
 * control and fixes the test_feed_grouped variation to "10a". tearDown turns the premium and
 * external-ad flags back off, since both are process-wide.
 */
package com.melmevel.utils;

import com.melmevel.model.Feed;
import com.melmevel.model.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Feed page building: every item placed once and in order, ads only in their page slots. */
@RunWith(RobolectricTestRunner.class)
public class FeedsUtilsTest {
    /**
     * The single entry maps 1 to 1f. With it, each news item leads its own page, as
     * everyItemGetsAPageInOrder shows.
     */
    private static final HashMap<Integer, Float> ONE_PER_PAGE = new HashMap<>(Collections.singletonMap(1, 1f));

    @Before
    public void setUp() {
        FeedsUtils.getInstance().resetDataControl();
        ABTestUtils.updateVariationBykey("test_feed_grouped", "10a");
    }

    @After
    public void tearDown() {
        UserAccount.getInstance().updatePremiumAdsFree(false);
        ExternalAdUtils.setExternalAdEnabled(false);
    }

    private static Feed feed(String type, String id) {
        Feed f = new Feed();
        f.setItemType(type);
        f.setContentId(id);
        // The feed's id also serves as its campaign id, and the extra size is always 4.
        f.setExtraCampaignId(id);
        f.setExtraSize(4);
        return f;
    }

    private static List<Feed> news(int n) {
        List<Feed> items = new ArrayList<>();
        for (int i = 0; i < n; i++) items.add(feed("news", "n" + i));
        return items;
    }

    /** Content id of each page's first feed. */
    private static List<String> build(List<Feed> items, List<Feed> extras) {
        List<String> firsts = new ArrayList<>();
        for (Page p : FeedsUtils.getInstance().breakItemsIntoPages(false, items, extras, ONE_PER_PAGE, true)) {
            // Generated ad pages have no content id, so their item type is used instead, which
            // yields "external_ad".
            firsts.add(p.feeds.get(0).getContentId() == null ? p.feeds.get(0).getItemType() : p.feeds.get(0).getContentId());
        }
        return firsts;
    }

    @Test
    public void everyItemGetsAPageInOrder() {
        List<String> pages = new ArrayList<>();
        // This overload takes no extras, and every page's first feed is one of the five news items
        // in order.
        for (Page p : FeedsUtils.getInstance().breakItemsIntoPages(false, news(5), ONE_PER_PAGE, false)) {
            pages.add(p.feeds.get(0).getContentId());
        }
        assertEquals(Arrays.asList("n0", "n1", "n2", "n3", "n4"), pages);
    }

    @Test
    public void adsFillPages2And6ThenEverySixthInHouseFirst() {
        ExternalAdUtils.setExternalAdEnabled(true);
        // Thirteen news items and one in-house ad. ad1 leads page index 2, and external_ad leads
        // indexes 6 and 12. n5 and n11 lead no page.
        List<String> pages = build(news(13), Collections.singletonList(feed("ad", "ad1")));
        assertEquals(Arrays.asList("n0", "n1", "ad1", "n2", "n3", "n4", "external_ad", "n6", "n7", "n8", "n9",
                "n10", "external_ad", "n12"), pages);
    }

    @Test
    public void premiumUserGetsNoAdPages() {
        ExternalAdUtils.setExternalAdEnabled(true);
        UserAccount.getInstance().updatePremiumAdsFree(true);
        // With the premium ads-free flag on, the seven news items fill seven pages and no ad is
        // placed, even though external ads are on.
        assertEquals(Arrays.asList("n0", "n1", "n2", "n3", "n4", "n5", "n6"),
                build(news(7), Collections.singletonList(feed("ad", "ad1"))));
    }
}
