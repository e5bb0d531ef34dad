/*
 * Splits a flat list of feed items into pages of weighted slots and mixes in extra items
 * (content-list inserts, sponsored posts, discussions, ads, place lists) at scheduled page
 * positions. One shared instance keeps the paging state between calls. currentFeedItems holds
 * items still to be placed. createPageIndex counts every page built so far and picks which extra
 * item a new page opens with. insertedExtraItems records the ids already placed so
 * pickNonRepeatingFeed skips them. resetDataControl must run before a fresh feed. The class also
 * parses feed JSON into Feed objects, saves them through RealmHandler, starts CachingService, and
 * offers placeholder-page, thumbnail and avatar-URL helpers.
 */
package com.melmevel.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.util.Log;

import com.melmevel.EumakhApplication;
import com.melmevel.data.RealmHandler;
import com.melmevel.model.Feed;
import com.melmevel.model.Page;
import com.melmevel.model.ShareFriendItem;
import com.melmevel.news.malaysia.R;
import com.melmevel.service.CachingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedsUtils {
    private static final String TAG = "FeedsUtils";

    /**
     * Created lazily by getInstance, so every caller shares one page counter, one set of
     * extra-item buckets and one record of inserted ids.
     */
    private static FeedsUtils instance;

    /**
     * Page positions read by checkFixedFeedIndex, compared against createPageIndex. With the gaps
     * below, place lists fall on pages 3, 8, 13. Sponsored posts fall on pages 1, 5, 9. Ads fall
     * on pages 2 and 6, then every FIXED_ADS_REPEATING_GAP_SIZE pages after 6. The content-list
     * insert only falls on page 0.
     */
    private static final int FIRST_FIXED_INSERT_INDEX = 0;
    private static final int FIRST_FIXED_SPONSOR_INDEX = 1;
    private static final int FIRST_FIXED_PLACE_INDEX = 3;
    private static final int FIRST_FIXED_ADS_INDEX = 2;
    private static final int SECOND_FIXED_ADS_INDEX = 6;

    /**
     * Page positions for the schedule in checkSpotFeedIndex, kept apart from the fixed schedule
     * above.
     */
    private static final int FIRST_INSERT_NEWS_INDEX = 0;
    private static final int FIRST_SPONSOR_NEWS_INDEX = 1;
    private static final int TODAY_DISCUSSION_INDEX = 3;
    private static final int MORE_DISCUSSION_INDEX = 24;
    private static final int FIRST_ADS_INDEX = 4;

    private static final int INSERT_NEWS_GAP_SIZE = 9;
    private static final int SPONSOR_NEWS_GAP_SIZE = 6;
    private static final int FIXED_SPONSOR_GAP_SIZE = 4;
    private static final int ADS_REPEATING_GAP_SIZE = 8;
    private static final int FIXED_PLACE_GAP_SIZE = 5;
    /**
     * Not final because checkFixedFeedIndex resets it from the A/B test variation every time it
     * runs. It is 5 for variation "10b" and 6 otherwise.
     */
    private int FIXED_ADS_REPEATING_GAP_SIZE = 6;

    /**
     * Buckets of extra items sorted by type. They stay null until breakItemsIntoPages first gets a
     * non-empty extraItems list, and are cleared back to null by resetDataControl.
     */
    private List<Feed> insertsNews = null;
    private List<Feed> sponsoredNews = null;
    private List<Feed> discussions = null;
    private List<Feed> moreDiscussions = null;
    private List<Feed> ads = null;
    private List<Feed> places = null;
    /**
     * Set once the buckets are filled. Later extraItems arguments are ignored until
     * resetDataControl clears it.
     */
    private boolean extraItemsReady = false;
    /**
     * Counts pages built across all breakItemsIntoPages calls, not per call. The extra-item
     * schedules therefore continue across paged loads.
     */
    private int createPageIndex = 0;
    /**
     * Items waiting to be paged. breakItemsIntoPages removes each one as it places it, so the list
     * is left empty after a call completes.
     */
    private ArrayList<Feed> currentFeedItems = new ArrayList<>();
    /**
     * Campaign ids (or content ids for more-discussion items) already placed on a page. The
     * sorting step and pickNonRepeatingFeed read it to avoid repeats.
     */
    private ArrayList<String> insertedExtraItems = new ArrayList<>();

    public static FeedsUtils getInstance() {
        if (instance == null) {
            instance = new FeedsUtils();
        }
        return instance;
    }

    /**
     * Returns the instance to its starting state so the next breakItemsIntoPages call refills the
     * buckets and the schedules restart at page 0.
     */
    public void resetDataControl() {
        insertsNews = null;
        sponsoredNews = null;
        discussions = null;
        moreDiscussions = null;
        ads = null;
        places = null;
        extraItemsReady = false;
        createPageIndex = 0;
        currentFeedItems.clear();
        insertedExtraItems.clear();
    }

    /**
     * Parses each JSON object into a Feed. Any failure, even on the last element, discards
     * everything parsed so far and returns an empty list. If the moreDiscussions argument (which
     * shadows the field) has at least four entries, it is shuffled in place and its first four
     * non-null entries are appended. Example: three parsed items plus a list of ten discussions
     * gives seven items. A list of three discussions adds none.
     */
    public ArrayList<Feed> getExtraFeeds(JSONArray extraItemsJson, @Nullable List<Feed> moreDiscussions) {
        ArrayList<Feed> extraItems = new ArrayList<Feed>();
        try {
            for (int i = 0; i < extraItemsJson.length(); i++) {
                JSONObject obj = extraItemsJson.getJSONObject(i);
                Feed extraItem = Feed.fromExtraJSON(obj);
                extraItems.add(extraItem);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            extraItems = new ArrayList<>();
            return extraItems;
        }

        if (moreDiscussions != null && moreDiscussions.size() >= 4) {
            // Shuffles the caller's own list, so the caller sees the reordering too.
            Collections.shuffle(moreDiscussions, new Random(System.nanoTime()));
            List<Feed> random4Discussions = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                Feed moreDiscussion = moreDiscussions.get(i);
                if (moreDiscussion != null) {
                    random4Discussions.add(moreDiscussion);
                }
            }
            extraItems.addAll(random4Discussions);
        }
        return extraItems;
    }

    @Nullable
    public List<Page> breakItemsIntoPages(boolean liveUpdate,
                                          List<Feed> items,
                                          @Nullable HashMap<Integer, Float> layoutDistributionSpec,
                                          boolean createExtraItems) {
        // Passes no extra items, so buckets are not filled on this call, though buckets filled by
        // an earlier call are still used.
        return breakItemsIntoPages(liveUpdate, items, null, layoutDistributionSpec, createExtraItems);
    }

    @Nullable
    public List<Page> breakItemsIntoPages(boolean liveUpdate,
                                          List<Feed> items,
                                          List<Feed> extraItems,
                                          @Nullable HashMap<Integer, Float> layoutDistributionSpec,
                                          boolean createExtraItems) {
        // Live updates prepend new items ahead of any leftovers, while paged loads append them.
        List<Page> pages = new ArrayList<>();
        if (liveUpdate) {
            currentFeedItems.addAll(0, items);
        } else {
            currentFeedItems.addAll(items);
        }
        if (currentFeedItems != null) {
            // Sorts extra items into buckets once, skipping any whose id is already recorded as
            // inserted. More-discussion items are matched on content id and place lists are not
            // filtered. Items of any other type are dropped. The ready flag is set even if every
            // bucket ends up empty.
            if (!extraItemsReady && extraItems != null && extraItems.size() > 0) {
                insertsNews = new ArrayList<>();
                sponsoredNews = new ArrayList<>();
                discussions = new ArrayList<>();
                moreDiscussions = new ArrayList<>();
                ads = new ArrayList<>();
                places = new ArrayList<>();

                for (Feed item : extraItems) {
                    if (item.getItemType() != null) {
                        if (FeedTypeEnum.CONTENT_LIST.getType().equals(item.getItemType())
                                && !insertedExtraItems.contains(item.getExtraCampaignId())) {
                            insertsNews.add(item);
                        } else if ((FeedTypeEnum.NEWS.getType().equals(item.getItemType())
                                || FeedTypeEnum.VIDEO.getType().equals(item.getItemType()))
                                && !insertedExtraItems.contains(item.getExtraCampaignId())) {
                            sponsoredNews.add(item);
                        } else if (FeedTypeEnum.DISCUSSION.getType().equals(item.getItemType())
                                && !insertedExtraItems.contains(item.getExtraCampaignId())) {
                            discussions.add(item);
                        } else if (FeedTypeEnum.MORE_DISCUSSION.getType().equals(item.getItemType())
                                && !insertedExtraItems.contains(item.getContentId())) {
                            moreDiscussions.add(item);
                        } else if (FeedTypeEnum.AD.getType().equals(item.getItemType())
                                && !insertedExtraItems.contains(item.getExtraCampaignId())) {
                            ads.add(item);
                        } else if (FeedTypeEnum.PLACES_LIST.getType().equals(item.getItemType())) {
                            places.add(item);
                        }
                    }
                }
                extraItemsReady = true;
            }
            Page.Builder builder = new Page.Builder();
            // Starts empty so the first pass treats the current page as full and opens a new one.
            int[] currentPageWeightDistribution = new int[0];
            int weightSum = 0;
            // Never advances, because each placed item is removed from the head of
            // currentFeedItems. The loop ends when that list is empty.
            int feedIndex = 0;
            // Slot position inside the current page's weight array. Passing the last slot triggers
            // a new page.
            int feedCurrentIndex = 0;
            FeedTypeEnum type = null;
            while (feedIndex < currentFeedItems.size()) {
                if (feedCurrentIndex > currentPageWeightDistribution.length - 1) {
                    feedCurrentIndex = 0;
                    builder = new Page.Builder();
                    // Live updates and calls without extra items never get scheduled extra items.
                    // Such pages take a random layout, yet still advance createPageIndex.
                    if (!liveUpdate && createExtraItems) {
                        type = checkFixedFeedIndex();
                    } else {
                        type = null;
                    }

                    if (type != null) {
                        currentPageWeightDistribution = getPageLayout(type);
                    } else {
                        currentPageWeightDistribution = getPageLayout(layoutDistributionSpec);
                    }
                    weightSum = 0;
                    for (int weight : currentPageWeightDistribution) {
                        weightSum += weight;
                    }
                }

                // Runs on every pass while the page has a type, not only when the page opens.
                // Slots left unfilled by the extra items are then taken by regular items. Example:
                // a HALF_AD page {1, 1} gets the ad in slot 0 and one feed item in slot 1.
                if (type != null) {
                    feedCurrentIndex = getSpotFeed(builder, feedCurrentIndex, createPageIndex, type);
                }

                // Adds the next regular item at the weight of the current slot, but only while the
                // page still has room. A place-list page whose extra items already weigh 10
                // against a sum of 1 takes no regular item.
                if (builder.getWeightSum() < weightSum) {
                    int currentFeedWeight = currentPageWeightDistribution[feedCurrentIndex];
                    Feed item = currentFeedItems.get(feedIndex);
                    builder.addFeed(item, currentFeedWeight);
                    currentFeedItems.remove(feedIndex);
                    feedCurrentIndex++;
                }

                // Closes the page once its weight is reached. The builder is replaced only on the
                // next pass, so the check after the loop sees a full builder and does not add that
                // page twice.
                if (builder.getWeightSum() >= weightSum) {
                    pages.add(builder.build());
                    createPageIndex++;
                }
            }
            // The last page may fall short of its layout; its items are shown, not dropped.
            if (builder.getWeightSum() > 0 && builder.getWeightSum() < weightSum) {
                pages.add(builder.build());
                createPageIndex++;
            }
        }
        return pages;
    }

    @Nullable
    private FeedTypeEnum checkFixedFeedIndex() {
        String variation = ABTestUtils.getVariation(R.string.test_feed_grouped_key, R.array.test_feed_grouped);
        if (variation.equals("10b")) {
            FIXED_ADS_REPEATING_GAP_SIZE = 5;
        } else {
            FIXED_ADS_REPEATING_GAP_SIZE = 6;
        }

        // createPageIndex below 3 gives a negative remainder in Java, so pages 0 to 2 never match
        // this branch.
        if (places != null && places.size() > 0 && (createPageIndex == FIRST_FIXED_PLACE_INDEX || (createPageIndex - FIRST_FIXED_PLACE_INDEX) % FIXED_PLACE_GAP_SIZE == 0)) {
            Feed place = pickNonRepeatingFeed(places, true);
            if (place != null) {
                if ((place.getExtraPlaceList() != null && place.getExtraPlaceList().size() == 3)) {
                    return FeedTypeEnum.PLACES_LIST;
                }
            }
        } else if (insertsNews != null && insertsNews.size() > 0 && (createPageIndex == FIRST_FIXED_INSERT_INDEX)) {
            Feed insert = pickNonRepeatingFeed(insertsNews, true);
            if (insert != null) {
                if ((insert.getExtraContentList() != null && insert.getExtraContentList().size() == 5)) {
                    return FeedTypeEnum.CONTENT_LIST;
                }
            }
        } else if (sponsoredNews != null && sponsoredNews.size() > 0 && (createPageIndex == FIRST_FIXED_SPONSOR_INDEX || (createPageIndex - FIRST_FIXED_SPONSOR_INDEX) % FIXED_SPONSOR_GAP_SIZE == 0)) {
            Feed sponsored = pickNonRepeatingFeed(sponsoredNews, true);
            if (sponsored != null) {
                return FeedTypeEnum.SPONSORED;
            }
        } else if (!UserAccount.getInstance().isPremiumUser()
                && (createPageIndex == FIRST_FIXED_ADS_INDEX
                || createPageIndex == SECOND_FIXED_ADS_INDEX
                || (createPageIndex > SECOND_FIXED_ADS_INDEX && (createPageIndex - SECOND_FIXED_ADS_INDEX) % FIXED_ADS_REPEATING_GAP_SIZE == 0))) {
            // Premium users skip this whole branch. Otherwise an unused ad of size 2 gives HALF_AD
            // and one of size 4 gives AD. Failing that, an external ad is used when one is
            // available.
            if (ads != null && ads.size() > 0) {
                Feed ad = pickNonRepeatingFeed(ads, true);
                if (ad != null) {
                    if (ad.getExtraSize() == 2) {
                        return FeedTypeEnum.HALF_AD;
                    } else if (ad.getExtraSize() == 4) {
                        return FeedTypeEnum.AD;
                    }
                }
            }
            if (ExternalAdUtils.HasExternalAd()) {
                return FeedTypeEnum.EXTERNAL_AD;
            }
        }
        return null;
    }

    @Nullable
    private FeedTypeEnum checkSpotFeedIndex() {
        if (insertsNews != null && insertsNews.size() > 0
                && (createPageIndex == FIRST_INSERT_NEWS_INDEX
                || (createPageIndex > FIRST_INSERT_NEWS_INDEX && (createPageIndex + FIRST_INSERT_NEWS_INDEX) % INSERT_NEWS_GAP_SIZE == 0))) {
            Feed insert = pickNonRepeatingFeed(insertsNews, true);
            if (insert != null) {
                if ((insert.getExtraContentList() != null && insert.getExtraContentList().size() == 5)) {
                    return FeedTypeEnum.CONTENT_LIST;
                }
            }
        } else if (sponsoredNews != null && sponsoredNews.size() > 0
                && (createPageIndex == FIRST_SPONSOR_NEWS_INDEX || (createPageIndex > FIRST_SPONSOR_NEWS_INDEX && (createPageIndex - FIRST_SPONSOR_NEWS_INDEX) % SPONSOR_NEWS_GAP_SIZE == 0))) {
            Feed sponsored = pickNonRepeatingFeed(sponsoredNews, true);
            if (sponsored != null) {
                return FeedTypeEnum.SPONSORED;
            }
        } else if (discussions != null && discussions.size() > 0 && createPageIndex == TODAY_DISCUSSION_INDEX) {
            Feed discussion = pickNonRepeatingFeed(discussions, true);
            if (discussion != null) {
                return FeedTypeEnum.DISCUSSION;
            }
        } else if (moreDiscussions != null && moreDiscussions.size() > 0 && createPageIndex == MORE_DISCUSSION_INDEX) {
            return FeedTypeEnum.MORE_DISCUSSION;
        } else if (createPageIndex == FIRST_ADS_INDEX || (createPageIndex > FIRST_ADS_INDEX && (createPageIndex - FIRST_ADS_INDEX) % ADS_REPEATING_GAP_SIZE == 0)) {
            if (ads != null && ads.size() > 0) {
                Feed ad = pickNonRepeatingFeed(ads, true);
                if (ad != null) {
                    return ad.getExtraSize() == 2 ? FeedTypeEnum.HALF_AD : FeedTypeEnum.AD;
                }
            }
            if (ExternalAdUtils.HasExternalAd()) {
                return FeedTypeEnum.EXTERNAL_AD;
            }
        }
        return null;
    }

    /**
     * Adds the extra items of the given type to the builder and returns the slot index advanced by
     * one for each item added. It relies on pickNonRepeatingFeed returning the first unused feed
     * in list order, so it takes the same feed that checkFixedFeedIndex validated.
     */
    private int getSpotFeed(Page.Builder builder, int feedCurrentIndex, int currentPageIndex, FeedTypeEnum type) {
        // A place page gets a header at weight 1 plus its three places at weight 3 each, a total
        // weight of 10. Its campaign id is recorded even when the content type is not PLACE and
        // nothing was added.
        if (FeedTypeEnum.PLACES_LIST.equals(type)) {
            Feed place = pickNonRepeatingFeed(places, true);
            if (place != null) {
                if ((place.getExtraPlaceList() != null && place.getExtraPlaceList().size() == 3)) {
                    if (FeedContentTypeEnum.PLACE.getString().equals(place.getExtraContentType())) {
                        builder.addFeed(place, 1);
                        feedCurrentIndex++;
                        for (Feed feed : place.getExtraPlaceList()) {
                            builder.addFeed(feed, 3);
                            feedCurrentIndex++;
                        }
                    }
                    insertedExtraItems.add(place.getExtraCampaignId());
                    Log.d(TAG, "inserted spot places, index=" + currentPageIndex + ", id=" + place.getExtraCampaignId());
                }
            }
        } else if (FeedTypeEnum.CONTENT_LIST.equals(type)) {
            // A content-list page gets the header plus five contents, all at weight 1, filling the
            // six slots of its layout. Contents are flagged as inserts and saved to Realm. Popular
            // lists also number them 1 to 5.
            Feed insert = pickNonRepeatingFeed(insertsNews, true);
            if (insert != null) {
                if ((insert.getExtraContentList() != null && insert.getExtraContentList().size() == 5)) {
                    if (FeedContentTypeEnum.CAMPAIGN.getString().equals(insert.getExtraContentType())) {
                        insert.setExtraInserts(true);
                        builder.addFeed(insert, 1);
                        feedCurrentIndex++;
                        for (Feed content : insert.getExtraContentList()) {
                            content.setExtraInserts(true);
                            RealmHandler.saveFeed(content);
                            builder.addFeed(content, 1);
                            feedCurrentIndex++;
                        }
                    } else if (FeedContentTypeEnum.POPULAR.getString().equals(insert.getExtraContentType())) {
                        insert.setExtraInserts(true);
                        builder.addFeed(insert, 1);
                        feedCurrentIndex++;
                        int rank = 1;
                        for (Feed content : insert.getExtraContentList()) {
                            content.setExtraInserts(true);
                            content.setRank(rank);
                            RealmHandler.saveFeed(content);
                            builder.addFeed(content, 1);
                            feedCurrentIndex++;
                            rank++;
                        }
                    }
                    insertedExtraItems.add(insert.getExtraCampaignId());
                    Log.d(TAG, "inserted spot insert, index=" + currentPageIndex + ", id=" + insert.getExtraCampaignId());
                }
            }
        } else if (FeedTypeEnum.SPONSORED.equals(type)) {
            Feed sponsored = pickNonRepeatingFeed(sponsoredNews, true);
            if (sponsored != null) {
                builder.addFeed(sponsored, 1);
                feedCurrentIndex++;
                RealmHandler.saveFeed(sponsored);
                RealmHandler.updatePopularity(sponsored);
                insertedExtraItems.add(sponsored.getExtraCampaignId());
                Log.d(TAG, "inserted sponsored article, index=" + currentPageIndex + ", id=" + sponsored.getExtraCampaignId());
            }
        } else if (FeedTypeEnum.DISCUSSION.equals(type)) {
            if (discussions.size() > 0) {
                Feed discussion = pickNonRepeatingFeed(discussions, true);
                if (discussion != null) {
                    builder.addFeed(discussion, 1);
                    feedCurrentIndex++;
                    insertedExtraItems.add(discussion.getExtraCampaignId());
                    Log.d(TAG, "inserted today discussion, index=" + currentPageIndex + ", id=" + discussion.getExtraCampaignId());
                }
            }
        } else if (FeedTypeEnum.MORE_DISCUSSION.equals(type)) {
            // Tries four picks by content id, recording each one, so fewer than four unused
            // discussions leave the remaining slots to regular items.
            if (moreDiscussions.size() > 0) {
                for (int i = 0; i < 4; i++) {
                    Feed moreDiscussion = pickNonRepeatingFeed(moreDiscussions, false);
                    if (moreDiscussion != null) {
                        builder.addFeed(moreDiscussion, 1);
                        feedCurrentIndex++;
                        insertedExtraItems.add(moreDiscussion.getContentId());
                        Log.d(TAG, "inserted more discussion, index=" + currentPageIndex + ", id=" + moreDiscussion.getContentId());
                    }
                }
            }
        } else if (FeedTypeEnum.EXTERNAL_AD.equals(type)) {
            // A synthetic placeholder feed with a fixed id. Its id is not recorded in
            // insertedExtraItems, so it can appear on every ad page.
            Feed externalAd = new Feed();
            externalAd.setItemType(FeedTypeEnum.EXTERNAL_AD.getType());
            externalAd.setExtraCampaignId("external_ad");
            builder.addFeed(externalAd, 1);
            feedCurrentIndex++;
            Log.d(TAG, "inserted external ad, index=" + currentPageIndex + ", id=" + externalAd.getExtraCampaignId());
        } else if ((FeedTypeEnum.AD.equals(type) || FeedTypeEnum.HALF_AD.equals(type)) && ads.size() > 0) {
            Feed ad = pickNonRepeatingFeed(ads, true);
            if (ad != null) {
                builder.addFeed(ad, 1);
                feedCurrentIndex++;
                insertedExtraItems.add(ad.getExtraCampaignId());
                Log.d(TAG, "inserted spot ad, index=" + currentPageIndex + ", id=" + ad.getExtraCampaignId());
            }
        }
        return feedCurrentIndex;
    }

    /**
     * Picks a key with probability given by its value by adding values in the map's iteration
     * order until the running sum reaches a random number in [0, 1). Keys after the sum passes 1
     * can never be chosen.
     */
    private int getWeightedRand(HashMap<Integer, Float> spec) {
        float sum = 0f;
        float random = new Random().nextFloat();
        for (int value : spec.keySet()) {
            sum = sum + spec.get(value);
            if (random <= sum) {
                return value;
            }
        }
        // Reached when the values never add up to the random draw, for example with an empty map.
        return 1;
    }

    /**
     * Slot weights for a page opened by an extra item. Types without their own entry, such as
     * PLACES_LIST, get one slot of weight 1.
     */
    private int[] getPageLayout(FeedTypeEnum type) {
        if (FeedTypeEnum.CONTENT_LIST.equals(type)) {
            return new int[]{1, 1, 1, 1, 1, 1};
        } else if (FeedTypeEnum.SPONSORED.equals(type)) {
            return new int[]{1};
        } else if (FeedTypeEnum.DISCUSSION.equals(type)) {
            return new int[]{1};
        } else if (FeedTypeEnum.MORE_DISCUSSION.equals(type)) {
            return new int[]{1, 1, 1, 1};
        } else if (FeedTypeEnum.AD.equals(type)) {
            return new int[]{1};
        } else if (FeedTypeEnum.HALF_AD.equals(type)) {
            return new int[]{1, 1};
        } else if (FeedTypeEnum.EXTERNAL_AD.equals(type)) {
            return new int[]{1, 1};
        } else {
            return new int[]{1};
        }
    }

    /**
     * When no spec is given, the defaults total 1.75. If they are visited as 1 to 5, the running
     * sums are 0.25, 0.5, 0.75 and 1.25, so 5 is never picked.
     */
    private int[] getPageLayout(@Nullable HashMap<Integer, Float> spec) {
        if (spec == null) {
            spec = new HashMap<>();
            spec.put(1, 0.25f);
            spec.put(2, 0.25f);
            spec.put(3, 0.25f);
            spec.put(4, 0.5f);
            spec.put(5, 0.5f);
        }
        // The chosen item count becomes slot weights. Example: 4 gives {2, 1, 1, 1}, a weight sum
        // of 5 filled by four items with the first one at double weight.
        int numberOfContent = getWeightedRand(spec);
        int[] content;
        switch (numberOfContent) {
            case 1:
                content = new int[]{1};
                break;
            case 2:
                content = new int[]{1, 1};
                break;
            case 3:
                content = generate3ContentPage();
                break;
            case 4:
                content = new int[]{2, 1, 1, 1};
                break;
            case 5:
                content = new int[]{2, 1, 1, 1, 1};
                break;
            default:
                content = new int[]{1, 1};
                break;
        }
        return content;
    }

    private int[] generate3ContentPage() {
        // nextInt(2)+1 yields 1 or 2 with equal odds, choosing {1, 1, 1} or {2, 1, 1}.
        int option = new Random().nextInt(2) + 1;
        int[] option1 = {1, 1, 1};
        int[] option2 = {2, 1, 1};
        int[] content;

        switch (option) {
            case 2:
                content = option2;
                break;
            default:
                content = option1;
        }

        return content;
    }

    /**
     * Returns one of three four-slot weight patterns, each shuffled in place.
     */
    private int[] generate4ContentPage() {
        int option = new Random().nextInt(3) + 1;
        int[] option1 = {2, 1, 1, 1};
        int[] option2 = {2, 2, 1, 1};
        int[] option3 = {3, 1, 1, 1};
        int[] content;

        switch (option) {
            case 1:
                content = shuffleArray(option1);
                break;
            case 2:
                content = shuffleArray(option2);
                break;
            case 3:
                content = shuffleArray(option3);
                break;
            default:
                content = shuffleArray(option1);
        }

        return content;
    }

    /**
     * Fisher–Yates shuffle that rearranges the given array in place and returns that same array.
     */
    private int[] shuffleArray(int[] ar) {
        Random rnd = new Random();
        for (int i = ar.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            int a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
        return ar;
    }

    /**
     * Keeps input order and drops ads, half ads, more-section, more-discussion, premium and
     * interstitial-ad items.
     */
    public ArrayList<Feed> flattenPages(ArrayList<Feed> insertItems) {
        ArrayList<Feed> items = new ArrayList<>();
        for(Feed feed : insertItems) {
            if(!FeedTypeEnum.AD.getType().equals(feed.getItemType()) &&
                    !FeedTypeEnum.HALF_AD.getType().equals(feed.getItemType()) &&
                    !FeedTypeEnum.MORE_SECTION.getType().equals(feed.getItemType()) &&
                    !FeedTypeEnum.MORE_DISCUSSION.getType().equals(feed.getItemType()) &&
                    !FeedTypeEnum.PREMIUM.getType().equals(feed.getItemType()) &&
                    !FeedTypeEnum.INTERSTITIAL_AD.getType().equals(feed.getItemType())) {
                items.add(feed);
            }
        }
        return items;
    }

    /**
     * Returns the first feed in list order whose id has not been inserted, or null if none
     * qualifies or the list is null. The id checked is the campaign id when checkCampaignId is
     * true and the content id otherwise. Feeds whose relevant id is null are skipped.
     */
    @Nullable
    private Feed pickNonRepeatingFeed(List<Feed> feeds, boolean checkCampaignId) {
        if (feeds != null) {
            Feed feed = null;
            boolean nonRepeat = false;
            for (int i = 0; i < feeds.size(); i++) {
                feed = feeds.get(i);
                if (feed.getExtraCampaignId() != null && checkCampaignId
                        && !insertedExtraItems.contains(feed.getExtraCampaignId())) {
                    nonRepeat = true;
                    break;
                }
                if (feed.getContentId() != null && !checkCampaignId
                        && !insertedExtraItems.contains(feed.getContentId())) {
                    nonRepeat = true;
                    break;
                }
            }
            if (!nonRepeat) feed = null;
            return feed;
        } else {
            return null;
        }
    }

    /**
     * Picks a random feed and gives it a random thumbnail for the device's current orientation.
     */
    @Nullable
    @Deprecated
    private Feed pickRandomFeed(List<Feed> feeds) {
        if (feeds != null && feeds.size() >= 0) {
            Feed selectedFeed;
            if (feeds.size() == 1) {
                selectedFeed = feeds.get(0);
                int orientation = EumakhApplication.getContext().getResources().getConfiguration().orientation;
                FeedsUtils.randomizeThumbnail(selectedFeed, orientation);
            } else {
                int randomIndex = new Random().nextInt(feeds.size());
                selectedFeed = feeds.get(randomIndex);
                int orientation = EumakhApplication.getContext().getResources().getConfiguration().orientation;
                FeedsUtils.randomizeThumbnail(selectedFeed, orientation);
            }
            return selectedFeed;
        } else {
            return null;
        }
    }

    /**
     * One page holding a single OFFLINE placeholder feed at weight 1. If building it throws, an
     * empty list is returned.
     */
    public ArrayList<Page> insertOfflinePages() {
        ArrayList<Page> pages = new ArrayList<>();
        try {
            Feed item = new Feed();
            item.setItemType(FeedTypeEnum.OFFLINE.getType());
            Page.Builder builder = new Page.Builder();
            builder.addFeed(item, 1);
            pages.add(builder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return pages;
    }

    /**
     * Same as insertOfflinePages but with a BROKEN placeholder feed.
     */
    public ArrayList<Page> insertBrokenPages() {
        ArrayList<Page> pages = new ArrayList<>();
        try {
            Feed item = new Feed();
            item.setItemType(FeedTypeEnum.BROKEN.getType());
            Page.Builder builder = new Page.Builder();
            builder.addFeed(item, 1);
            pages.add(builder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return pages;
    }

    /**
     * Parses the "feed" array, keeping only the first item for each content id. It saves to Realm
     * only the items not already stored there under that content id and updates popularity for all
     * kept items. The kept items are handed to CachingService. Any exception, including a missing
     * "feed" key, returns null.
     */
    public ArrayList<Feed> retrieveFeedsFromData(Context context, JSONObject data, String feedFilter) {
        try {
            ArrayList<Feed> items = new ArrayList<>();
            JSONArray feeds = data.getJSONArray("feed");
            ArrayList<String> contentIdItems = new ArrayList<>();
            for (int i = 0; i < feeds.length(); i++) {
                Feed feed = new Feed(feeds.getJSONObject(i));
                if (!contentIdItems.contains(feed.getContentId())) {
                    items.add(feed);
                    contentIdItems.add(feed.getContentId());
                }
            }
            if (items == null) {
                return null;
            } else {
                ArrayList<Feed> saveFeedItems = new ArrayList<>();
                for (Feed item : items) {
                    Feed foundFeed = RealmHandler.getItemByContentId(item.getContentId());
                    if ((foundFeed == null) && !saveFeedItems.contains(item)) {
                        saveFeedItems.add(item);
                    }
                }
                // The save goes through the feed filter, while the popularity update covers every
                // kept item, including those already stored.
                RealmHandler.saveFeeds(saveFeedItems, feedFilter);
                RealmHandler.updatePopularityList(items);

                // Starts the caching service only when the response held at least one item.
                if (items.size() > 0) {
                    Intent intent = new Intent(context, CachingService.class);
                    intent.putExtra("newItems", items);
                    context.startService(intent);
                }
                return items;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a Gravatar URL from the MD5 hash of the email. Without an email it hashes a synthetic
     * address built from the phone number, and a null phone number becomes the text "null". The
     * query asks for a 200-pixel image with an identicon fallback.
     */
    public static String createGavatarImageUrl(ShareFriendItem item) {
        String imageUri;
        String email = item.getEmail();
        if (item.getEmail() == null) {
            email = item.getPhoneNumber() + "@mail.example";
        }
        imageUri = "http://www.gravatar.com/avatar/" + DecodeUtils.MD5(email) + "?s=200&d=identicon";
        return imageUri;
    }

    /**
     * Sets the thumbnail to a random image from the orientation's image list. An empty or missing
     * list, or any orientation other than landscape or portrait, leaves the feed unchanged.
     */
    public static void randomizeThumbnail(Feed feed, int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE
                && (feed.getExtraImagesLandscape() == null
                || feed.getExtraImagesLandscape().size() < 1)) {
            return;
        }

        if (orientation == Configuration.ORIENTATION_PORTRAIT
                && (feed.getExtraImagesPortrait() == null
                || feed.getExtraImagesPortrait().size() < 1)) {
            return;
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int randomIndex = new Random().nextInt(feed.getExtraImagesLandscape().size());
            feed.setThumbnailUrl(feed.getExtraImagesLandscape().get(randomIndex));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int randomIndex = new Random().nextInt(feed.getExtraImagesPortrait().size());
            feed.setThumbnailUrl(feed.getExtraImagesPortrait().get(randomIndex));
        }
    }
}
