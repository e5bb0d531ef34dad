/*
 * Arranges feeds for one page and picks a layout for each. A Builder adds feeds with integer
 * weights, keeping feeds and feedWeights aligned by index and weightSum as their total. build()
 * then fills layoutEnums by passing each feed, its weight and the total to getLayoutEnum in list
 * order. getLayoutEnum chooses by item type, extra content type, image shape and the feed's share
 * of the total, and sets the shared hasCover flag so that, in several branches, only the first
 * qualifying feed gets a cover layout.
 */
package com.melmevel.model;

import com.melmevel.utils.FeedContentTypeEnum;
import com.melmevel.utils.FeedLayoutEnum;
import com.melmevel.utils.FeedTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class Page {
    public int weightSum = 0;
    public List<Feed> feeds;
    public List<Integer> feedWeights;
    public List<FeedLayoutEnum> layoutEnums;

    // Set once a cover layout has been assigned to a feed on this page
    private boolean hasCover;

    private Page() {
        this.weightSum = 0;
        this.feeds = new ArrayList<>();
        this.feedWeights = new ArrayList<>();
        this.layoutEnums = new ArrayList<>();
        this.hasCover = false;
    }

    /**
     * Returns 0 for any index outside feedWeights, such as -1 or size(), instead of throwing.
     */
    public int getFeedWeight(int index) {

        if (index >= 0 && index <= feedWeights.size() - 1)
            return feedWeights.get(index);
        else
            return 0;
    }

    /**
     * True only when no feed has extra inserts and every item type is news or video; an empty page
     * gives true.
     */
    public boolean isAllNewsOrVideos() {
        boolean isAllNewsVideos = true;

        for (Feed feed : this.feeds) {
            if (
                    feed.getExtraInserts()
                            ||
                            (
                                    !FeedTypeEnum.NEWS.getType().equals(feed.getItemType())
                                            && !FeedTypeEnum.VIDEO.getType().equals(feed.getItemType())
                            )
                    )
                isAllNewsVideos = false;
        }

        return isAllNewsVideos;
    }

    public static class Builder {
        private Page page;

        public Builder() {
            page = new Page();
        }

        /**
         * Resumes editing an existing page in place; hasCover keeps what an earlier build set,
         * because build() never resets it.
         */
        public Builder(Page page) {
            this.page = page;
        }

        public void addFeed(Feed feed, int weight) {
            page.feeds.add(feed);
            page.feedWeights.add(weight);
            page.weightSum += weight;
        }

        /**
         * Drops the feed and its weight at one position so the lists stay aligned; a position
         * outside the list throws from ArrayList.
         */
        public void removePage(int position) {
            page.feeds.remove(position);
            // The weight is read before its entry is removed; reversing these would subtract the
            // next feed's weight.
            page.weightSum -= page.feedWeights.get(position);
            page.feedWeights.remove(position);
        }

        public Page build() {
            page.layoutEnums = new ArrayList<>();

            // Feeds are visited in list order, so an earlier feed claims the cover before later
            // ones are checked.
            for (int index = 0; index < page.feeds.size(); index++)
                page.layoutEnums.add(getLayoutEnum(
                        page.feeds.get(index),
                        page.feedWeights.get(index),
                        page.weightSum
                ));

            return page;
        }

        public int getWeightSum() {
            return page.weightSum;
        }

        // Picks the layout from the item type and its share of the page's total weight
        private FeedLayoutEnum getLayoutEnum(Feed item, int weight, int totalWeightSum) {

            FeedLayoutEnum layoutEnum;

            if (FeedTypeEnum.PLACES_LIST.getType().equals(item.getItemType())) {

                if (FeedContentTypeEnum.PLACE.getString().equals(item.getExtraContentType())) {
                    layoutEnum = FeedLayoutEnum.NEARBY_PLACES_HEADER;
                } else {
                    layoutEnum = FeedLayoutEnum.GENERIC;
                }

            } else if (FeedTypeEnum.PLACE.getType().equals(item.getItemType())) {
                layoutEnum = FeedLayoutEnum.NEARBY_PLACES_FEED;

            } else if (FeedTypeEnum.CONTENT_LIST.getType().equals(item.getItemType())) {

                if (FeedContentTypeEnum.CAMPAIGN.getString().equals(item.getExtraContentType())) {
                    layoutEnum = FeedLayoutEnum.INSERTS_CAMPAIGN_HEADER;

                } else if (FeedContentTypeEnum.POPULAR.getString().equals(item.getExtraContentType())) {
                    layoutEnum = FeedLayoutEnum.INSERTS_POPULAR_HEADER;

                } else {
                    layoutEnum = FeedLayoutEnum.GENERIC;
                }

            } else if (FeedTypeEnum.NEWS.getType().equals(item.getItemType())) {

                // News with inserts returns at once only for campaign or popular content; any
                // other content type falls through to the weight rules.
                if (item.getExtraInserts()) {
                    if (FeedContentTypeEnum.CAMPAIGN.getString().equals(item.getExtraContentType())) {
                        return FeedLayoutEnum.INSERTS_CAMPAIGN_NEWS;

                    } else if (FeedContentTypeEnum.POPULAR.getString().equals(item.getExtraContentType())) {
                        return FeedLayoutEnum.INSERTS_POPULAR_NEWS;
                    }
                }

                // Float share of the total, e.g. weight 2 of 6 gives 0.33333334; weight 0 of total
                // 0 gives NaN, which fails every test below and ends in NEWS_M_NORMAL.
                float ratioWeight = (float) weight / totalWeightSum;

                // A ratio of exactly 1 means this feed holds the whole page weight; portrait
                // images get NEWS_COVER, the rest NEWS_L_TOP.
                if (ratioWeight == 1 && item.getImageWidth() < item.getImageHeight()) {
                    layoutEnum = FeedLayoutEnum.NEWS_COVER;
                } else if (ratioWeight == 1) {
                    layoutEnum = FeedLayoutEnum.NEWS_L_TOP;
                } else if (ratioWeight >= 0.5 && item.getImageWidth() > item.getImageHeight() && totalWeightSum == 6) {
                    page.hasCover = true;
                    layoutEnum = FeedLayoutEnum.NEWS_VIDEO_COVER_COMPACT;
                } else if (ratioWeight >= 0.5 && item.getImageWidth() > item.getImageHeight() && !page.hasCover) {
                    page.hasCover = true;
                    layoutEnum = FeedLayoutEnum.NEWS_COVER;
                } else if (ratioWeight >= 0.5 && item.getThumbnailMultiUrl() != null) {
                    layoutEnum = FeedLayoutEnum.NEWS_M_MULTI_IMAGES;
                } else if (ratioWeight >= 0.5) {
                    layoutEnum = FeedLayoutEnum.NEWS_M_NORMAL;
                } else if (ratioWeight >= 0.4 && item.getImageWidth() > item.getImageHeight() && !page.hasCover) {
                    page.hasCover = true;
                    layoutEnum = FeedLayoutEnum.NEWS_COVER;
                } else if (ratioWeight >= 0.4 && item.getThumbnailMultiUrl() != null) {
                    layoutEnum = FeedLayoutEnum.NEWS_M_MULTI_IMAGES;
                } else if (ratioWeight >= 0.4) {
                    layoutEnum = FeedLayoutEnum.NEWS_M_COMPACT;
                } else if (ratioWeight >= 0.333333334 && item.getImageWidth() > item.getImageHeight() && !page.hasCover && totalWeightSum == 6) {
                    page.hasCover = true;
                    layoutEnum = FeedLayoutEnum.NEWS_VIDEO_COVER_COMPACT;
                } else if (ratioWeight >= 0.333333334 && item.getImageWidth() > item.getImageHeight() && !page.hasCover && totalWeightSum != 6) {
                    page.hasCover = true;
                    layoutEnum = FeedLayoutEnum.NEWS_COVER;
                } else if (ratioWeight >= 0.333333334 && item.getThumbnailMultiUrl() != null) {
                    layoutEnum = FeedLayoutEnum.NEWS_M_MULTI_IMAGES;
                } else if (ratioWeight >= 0.333333334) {
                    layoutEnum = FeedLayoutEnum.NEWS_M_COMPACT;
                } else if (ratioWeight >= 0.25) {
                    layoutEnum = FeedLayoutEnum.NEWS_S_NORMAL;
                } else if (ratioWeight >= 0.2) {
                    layoutEnum = FeedLayoutEnum.NEWS_S_NORMAL;
                } else if (ratioWeight >= 0.166666666666667) {
                    layoutEnum = FeedLayoutEnum.NEWS_VIDEO_S_COMPACT;
                } else {
                    layoutEnum = FeedLayoutEnum.NEWS_M_NORMAL;
                }
            } else if (
                    FeedTypeEnum.AD.getType().equals(item.getItemType())
                            || FeedTypeEnum.HALF_AD.getType().equals(item.getItemType())
                    ) {
                // Ad and half-ad types share this branch; only extra sizes 2 and 4 get a specific
                // ad layout.
                int extraSize = item.getExtraSize();

                if (extraSize == 2) {
                    layoutEnum = FeedLayoutEnum.HALF_AD;
                } else if (extraSize == 4) {
                    layoutEnum = FeedLayoutEnum.AD;
                } else {
                    layoutEnum = FeedLayoutEnum.GENERIC;
                }

            } else if (FeedTypeEnum.DISCUSSION.getType().equals(item.getItemType())) {
                layoutEnum = FeedLayoutEnum.DISCUSSION;

            } else if (FeedTypeEnum.MORE_DISCUSSION.getType().equals(item.getItemType())) {
                layoutEnum = FeedLayoutEnum.MORE_DISCUSSION;

            } else if (FeedTypeEnum.PREMIUM.getType().equals(item.getItemType())) {
                layoutEnum = FeedLayoutEnum.PREMIUM;

            } else if (FeedTypeEnum.EXTERNAL_AD.getType().equals(item.getItemType())) {
                layoutEnum = FeedLayoutEnum.EXTERNAL_AD;

            } else if (FeedTypeEnum.VIDEO.getType().equals(item.getItemType())) {

                // Same early return as news: only campaign or popular inserts skip the weight
                // rules.
                if (item.getExtraInserts()) {
                    if (FeedContentTypeEnum.CAMPAIGN.getString().equals(item.getExtraContentType())) {
                        return FeedLayoutEnum.INSERTS_CAMPAIGN_VIDEO;

                    } else if (FeedContentTypeEnum.POPULAR.getString().equals(item.getExtraContentType())) {
                        return FeedLayoutEnum.INSERTS_POPULAR_VIDEO;
                    }
                }

                float ratioWeight = (float) weight / totalWeightSum;

                // At half or more on a page totalling 6 a landscape video takes the compact cover
                // even if one was given; otherwise landscape from a third up takes it only while
                // none has been given.
                if (ratioWeight >= 0.5 && item.getImageWidth() > item.getImageHeight() && totalWeightSum == 6) {
                    page.hasCover = true;
                    layoutEnum = FeedLayoutEnum.NEWS_VIDEO_COVER_COMPACT;

                } else if (ratioWeight >= 0.33333334 && item.getImageWidth() > item.getImageHeight() && !page.hasCover) {
                    page.hasCover = true;
                    layoutEnum = FeedLayoutEnum.NEWS_VIDEO_COVER_COMPACT;
                } else if (ratioWeight >= 0.33333334) {
                    layoutEnum = FeedLayoutEnum.VIDEO_M_COMPACT;
                } else if (ratioWeight >= 0.166666666666667) {
                    layoutEnum = FeedLayoutEnum.NEWS_VIDEO_S_COMPACT;
                } else {
                    layoutEnum = FeedLayoutEnum.NEWS_VIDEO_S_COMPACT;
                }

            } else if (FeedTypeEnum.MORE_SECTION.getType().equals(item.getItemType())) {
                layoutEnum = FeedLayoutEnum.MORE_SECTIONS;

            } else {
                layoutEnum = FeedLayoutEnum.GENERIC;
            }

            return layoutEnum;
        }
    }
}
