/*
 * Pairs each feed row style with a string key and the layout resource it inflates; getKey and
 * getLayoutId return them unchanged. Every key is distinct, but layout ids are not: several styles
 * inflate the same layout and differ only in how the caller fills it. The fields are set only in
 * the constructor.
 */
package com.melmevel.utils;

import com.melmevel.news.malaysia.R;

public enum FeedLayoutEnum {
    GENERIC("generic", R.layout.feed_item_generic),
    NEWS_COVER("news_cover", R.layout.feed_item_news_cover_page),
    NEWS_VIDEO_COVER_COMPACT("news_cover_compact", R.layout.feed_item_news_video_cover_compact),
    NEWS_L_TOP("news_top", R.layout.feed_item_news_full_image_page),
    NEWS_M_NORMAL("news_normal", R.layout.feed_item_news_medium_normal),
    NEWS_M_COMPACT("news_normal_compact", R.layout.feed_item_news_medium_compact),
    NEWS_M_MULTI_IMAGES("news_normal_multi_images", R.layout.feed_item_news_medium_multi_images),
    NEWS_S_NORMAL("news_small", R.layout.feed_item_news_small),
    NEWS_VIDEO_S_COMPACT("news_small_compact", R.layout.feed_item_news_video_small_compact),
    VIDEO_L("video_large", R.layout.feed_item_video_large),
    VIDEO_M("video_medium", R.layout.feed_item_video_medium),
    VIDEO_M_COMPACT("video_compact", R.layout.feed_item_video_compact),
    VIDEO_S("video_small", R.layout.feed_item_video_small),
    AD("ad", R.layout.feed_item_ad),
    /**
     * HALF_AD and EXTERNAL_AD inflate the same ad layout, so code that branches on the layout id
     * cannot tell them apart; use the constant or the key instead.
     */
    HALF_AD("half_ad", R.layout.mopub_ad_layout),
    EXTERNAL_AD("external_ad", R.layout.mopub_ad_layout),
    DISCUSSION("discussion", R.layout.feed_item_discussion_full),
    MORE_DISCUSSION("more_discussion", R.layout.feed_item_discussion_row),
    /**
     * The key "recommended_sections" does not follow the constant name, so lookups by key must use
     * that exact string.
     */
    MORE_SECTIONS("recommended_sections", R.layout.feed_more_sections),
    @Deprecated PREMIUM("premium", R.layout.feed_item_premium),
    INSERTS_CAMPAIGN_HEADER("inserts_campaign_header",R.layout.feed_item_insert_campaign_header),
    /**
     * The campaign news and video rows share one layout, as do the popular news and video rows
     * below; the constant is what separates them.
     */
    INSERTS_CAMPAIGN_NEWS("inserts_campaign_news",R.layout.feed_item_insert_campaign_feed),
    INSERTS_CAMPAIGN_VIDEO("inserts_campaign_video",R.layout.feed_item_insert_campaign_feed),
    INSERTS_POPULAR_HEADER("inserts_popular_header",R.layout.feed_item_insert_popular_header),
    INSERTS_POPULAR_NEWS("inserts_popular_news",R.layout.feed_item_insert_popular_feed),
    INSERTS_POPULAR_VIDEO("inserts_popular_video",R.layout.feed_item_insert_popular_feed),
    NEARBY_PLACES_HEADER("nearby_places_header",R.layout.feed_item_nearby_places_header),
    NEARBY_PLACES_FEED("nearby_places_feed",R.layout.feed_item_nearby_places_feed)
    ;

    private int value;
    private String key;

    private FeedLayoutEnum(String key, int val) {
        this.value = val;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public int getLayoutId() {
        return value;
    }
}
