/*
 * Binds pages, each a small group of feed items, to RecyclerView positions and builds the rows on
 * every page, sets their text and images, and wires their clicks. getItemViewType sends pages of
 * four or five items that are all news or video to fixed-slot holders, and a two-item page whose
 * first layout is an external ad to a holder that pairs one news card with a native ad. Every
 * other page goes to a holder that fills a LinearLayout with generated rows and separators. Row
 * views are pooled by layout key in one shared RecycledViews store: a custom holder puts its old
 * rows back before building new ones, and getCurrentTypeLayout takes from that pool. Most setup
 * methods register a one-shot layout listener that cuts a long title to a line limit with an
 * ellipsis. Clicks go through setupItemOnClick, and native ads come from a bank filled by
 * addNativeAd and are pinned to pages.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmevel.activity.ContentViewActivity;
import com.melmevel.activity.ContestActivity;
import com.melmevel.activity.DiscussionBoardActivity;
import com.melmevel.activity.DiscussionDetailActivity;
import com.melmevel.activity.FeedActivity;
import com.melmevel.activity.PlacesDetailActivity;
import com.melmevel.activity.PremiumProductActivity;
import com.melmevel.activity.WebviewActivity;
import com.melmevel.api.PopularityProvider;
import com.melmevel.api.TrackingProvider;
import com.melmevel.data.RealmHandler;
import com.melmevel.data.SectionDataHelper;
import com.melmevel.fragments.NewsFeedFragment;
import com.melmevel.model.ContentViewSpotInsert;
import com.melmevel.model.DiscussionCommentItem;
import com.melmevel.model.Feed;
import com.melmevel.model.FeedSection;
import com.melmevel.model.Page;
import com.melmevel.model.SectionMeta;
import com.melmevel.model.SpotInterstitial;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ExtraFeedTypeEnum;
import com.melmevel.utils.FeedButtonUtils;
import com.melmevel.utils.FeedLayoutEnum;
import com.melmevel.utils.FeedTypeEnum;
import com.melmevel.utils.ImageUtils;
import com.melmevel.utils.PlaceUtils;
import com.melmevel.utils.ShareUtils;
import com.melmevel.utils.SizeUtils;
import com.melmevel.utils.TimeUtils;
import com.melmevel.widget.EmptyLayout;
import com.melmevel.widget.FlowTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.segment.analytics.Properties;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

/**
 * Each adapter position is one Page from mPages, not one feed item. The raw RecyclerView.Adapter
 * type lets onCreateViewHolder return four unrelated holder classes, and onBindViewHolder tells
 * them apart with instanceof.
 */
public class FeedFlipAdapter extends RecyclerView.Adapter {

    private static final String TAG = FeedFlipAdapter.class.getSimpleName();

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder. The values
     * only have to differ from one another, because any id other than 4, 5 or 10 falls to the
     * default custom holder.
     */
    private final int FEED_CUSTOM_VIEW_TYPE = 1;
    private final int FEED_4_VIEW_TYPE = 4;
    private final int FEED_5_VIEW_TYPE = 5;
    private final int FEED_EXTERNAL_AD_VIEW_TYPE = 10;
    /**
     * Line limits shared by the title and publisher truncation listeners.
     */
    private final int MAX_LINES_FOUR = 4;
    private final int MAX_LINES_THREE = 3;
    private final int MAX_LINES_TWO = 2;

    /**
     * Held by reference, so the caller's list and this adapter see the same pages. Global item
     * positions are found by adding up the feed counts of all pages before a position.
     */
    private ArrayList<Page> mPages;
    private Context mContext;
    private Fragment mFragment;
    /**
     * Passed to ContentViewActivity as the selected category and to refreshNewsFeed when an
     * offline or broken page is retried.
     */
    private String mCategoryId;
    /**
     * Filled by addInterstitialAd and null until the first add. Only element 0 is ever attached to
     * a content-view intent.
     */
    private ArrayList<SpotInterstitial> mIntensities;
    private FeedFlipAdapterListener mListener;
    /**
     * Queue of native ads not yet shown. generateExternalAd removes from its head, and addNativeAd
     * appends to its tail.
     */
    private List<NativeAd> mNativeAdBank;
    /**
     * Maps a page position to the native ad pinned to it, so rebinding the same page shows the
     * same ad instead of taking a new one from the bank.
     */
    private HashMap<Integer, NativeAd> mNativeAds;
    private RecycledViews mRecycledViews;
    /**
     * Page position of the most recent generateExternalAd call, exposed through
     * getCurrentExternalAdPosition.
     */
    private int mCurrentExternalAdPosition;

    /**
     * Pools detached row views by their String tag, which is a layout key or "separator", so row
     * kinds that keep coming back are reused instead of inflated again.
     */
    private class RecycledViews {

        private HashMap<String, LinkedList<View>> mRecycleViews = new HashMap<>();

        public RecycledViews() {

        }

        /**
         * Drops every pool. Views already handed out by poll are not affected.
         */
        public void removeAll() {
            mRecycleViews.clear();
        }

        /**
         * Returns null both when the tag has never been pooled and when its list is empty.
         * LinkedList.poll removes the head and add appends to the tail, so the oldest pooled view
         * is reused first.
         */
        public View poll(String tag) {
            View v = null;
            if (!mRecycleViews.containsKey(tag)) {
                Log.d(TAG, "create new view:"+tag);
                v = null;
            } else {
                v = mRecycleViews.get(tag).poll();
                if (v != null) {
                    Log.d(TAG, "re-used "+tag);
                } else {
                    Log.d(TAG, "create new view:"+tag);
                }
            }
            return v;
        }

        /**
         * Creates the list when the first view for a tag arrives, and appends to it after that.
         */
        public void add(String tag, View v) {
            if (!mRecycleViews.containsKey(tag)) {
                LinkedList<View> views = new LinkedList<>();
                views.add(v);
                mRecycleViews.put(tag, views);
            } else {
                mRecycleViews.get(tag).add(v);
            }
        }
    }

    /**
     * Callbacks to the host. generateExternalAd fires loadMoreExternalAd when the ad bank is
     * empty. The more-sections rows and the popular-header subscribe button fire the section
     * callbacks.
     */
    public interface FeedFlipAdapterListener {
        void loadMoreExternalAd();
        void onSectionClicked(FeedSection section, boolean isSubscribed);
        void onSubscribeClicked(FeedSection section);
    }

    /**
     * Only stores references. The native-ad bank, the page-to-ad map and the interstitial list are
     * created later, on first use.
     */
    public FeedFlipAdapter(Context context, Fragment fragment, ArrayList<Page> pages,
                           String categoryId,
                           FeedFlipAdapterListener listener) {
        mContext = context;
        mCategoryId = categoryId;
        mFragment = fragment;
        mPages = pages;
        mListener = listener;
        mRecycledViews = new RecycledViews();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every layout is inflated with a null parent, so layout_ attributes on each layout's root
        // element are not applied.
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case FEED_4_VIEW_TYPE: {
                View feed4Page = View.inflate(mContext, R.layout.feeds_4_page, null);
                holder = new Feed4ViewHolder(feed4Page);
                break;
            }
            case FEED_5_VIEW_TYPE: {
                View feed5Page = View.inflate(mContext, R.layout.feeds_5_page, null);
                holder = new Feed5ViewHolder(feed5Page);
                break;
            }
            case FEED_EXTERNAL_AD_VIEW_TYPE: {
                View externalAdFeed = View.inflate(mContext, R.layout.feeds_external_ad_top_page, null);
                holder = new ExternalAdViewHolder(externalAdFeed);
                break;
            }
            default: {
                View tempView = View.inflate(mContext, R.layout.feed_page, null);
                holder = new CustomViewHolder(tempView);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, so the type chosen in getItemViewType decides how a
        // position is bound. Each holder receives the adapter position as its page number.
        if (holder instanceof Feed5ViewHolder) {
            Page page = mPages.get(position);
            ((Feed5ViewHolder) holder).bind(page, position);
        } else if (holder instanceof Feed4ViewHolder) {
            Page page = mPages.get(position);
            ((Feed4ViewHolder) holder).bind(page, position);
        } else if (holder instanceof ExternalAdViewHolder) {
            Page page = mPages.get(position);
            ((ExternalAdViewHolder) holder).bind(page, position);
        } else {
            Page page = mPages.get(position);
            ((CustomViewHolder) holder).bind(page, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // Example: five items that are all news or video give FEED_5_VIEW_TYPE, and four give
        // FEED_4_VIEW_TYPE. Two items whose first layout key is EXTERNAL_AD give
        // FEED_EXTERNAL_AD_VIEW_TYPE whether or not the page is all news. A five-item page
        // containing an ad, or any three-item page, gets FEED_CUSTOM_VIEW_TYPE.
        Page page = mPages.get(position);
        boolean isAllNews = page.isAllNewsOrVideos();
        int noOfRows = page.feeds.size();
        int newViewType = FEED_CUSTOM_VIEW_TYPE;

        if (isAllNews && noOfRows == 5) {
            newViewType = FEED_5_VIEW_TYPE;
        } else if (isAllNews && noOfRows == 4) {
            newViewType = FEED_4_VIEW_TYPE;
        } else if (noOfRows == 2) {
            List<FeedLayoutEnum> layoutEnums = page.layoutEnums;
            // Compares by key rather than by enum identity. A two-item page must have an entry at
            // index 0 of layoutEnums.
            if (FeedLayoutEnum.EXTERNAL_AD.getKey().equals(layoutEnums.get(0).getKey())) {
                newViewType = FEED_EXTERNAL_AD_VIEW_TYPE;
            } else {
                newViewType = FEED_CUSTOM_VIEW_TYPE;
            }

        } else {
            newViewType = FEED_CUSTOM_VIEW_TYPE;
        }
        return newViewType;
    }

    @Override
    public int getItemCount() {
        return mPages.size();
    }

    /**
     * Moves every child tagged with a String into the shared pool: rows from getCurrentTypeLayout
     * carry their layout key, and separators carry "separator". It then empties the container.
     * Untagged children, such as the offline or broken EmptyLayouts and GENERIC fallback views,
     * are dropped. CustomViewHolder calls this before populatePageViews so the new page can reuse
     * these views.
     */
    private void recycleViews(LinearLayout parentView) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View v = parentView.getChildAt(i);
            Object tag = v.getTag();
            if (tag != null && tag instanceof String) {
                Log.d(TAG, "recycling tag:"+tag);
                mRecycledViews.add((String)tag, v);
            }
        }
        parentView.removeAllViews();
    }

    /**
     * Captures the item and its global position when the row is built, so a later click reaches
     * setupItemOnClick with both values.
     */
    private class RowViewOnClickListener implements View.OnClickListener {

        private Feed item;
        private int itemPos;

        public RowViewOnClickListener(Feed item, int itemPos) {
            this.item = item;
            this.itemPos = itemPos;
        }

        @Override
        public void onClick(View view) {
            // Times setupItemOnClick only for the debug log. Starting activities and sending
            // tracking events happen inside that call.
            Date startTime = new Date();
            Log.d(TAG, "view content onclick");
            setupItemOnClick(item, itemPos);
            Date endTime = new Date();
            long timeElapsed = endTime.getTime() - startTime.getTime();
            Log.d(TAG, "view content onclick done, timeElapsed="+timeElapsed);
            // Only items with a content id are marked as viewed. The clicked row is recoloured at
            // once through setupItemCover, so the read colour shows without waiting for a rebind.
            // getCoverFlag reflects the flag set while the row was laid out.
            if (item.getContentId() != null) {
                RealmHandler.setViewed(item.getContentId());
                setupItemCover(view, item, item.getCoverFlag());
            }
        }
    }

    /**
     * Chooses the click action from the item type first and then from the extra action type. Every
     * branch either starts an activity, shares, calls FeedActivity, or does nothing.
     */
    private void setupItemOnClick(Feed item, int itemPos) {
        // A spot-insert item without a content id is not clickable at all, and no tracking is sent
        // for it.
        if (item.getExtraInserts() && item.getContentId() == null) {
            return;
        }

        // A premium item always opens the product screen, whatever its action type.
        if (FeedTypeEnum.PREMIUM.getType().equals(item.getItemType())) {
            Intent intent = new Intent();
            intent.setClass(mContext, PremiumProductActivity.class);
            mContext.startActivity(intent);
        } else if (!FeedTypeEnum.AD.getType().equals(item.getItemType())
                && !FeedTypeEnum.MORE_SECTION.getType().equals(item.getItemType())
                && !FeedTypeEnum.DISCUSSION.getType().equals(item.getItemType())
                && !FeedTypeEnum.MORE_DISCUSSION.getType().equals(item.getItemType())
                && !FeedTypeEnum.PREMIUM.getType().equals(item.getItemType())) {
            // Reached for any item type other than AD, MORE_SECTION, DISCUSSION, MORE_DISCUSSION
            // and PREMIUM. EXTRA_LAUNCHER_TYPE starts at 0 and is overwritten: 8 for a spot
            // insert, then 9 for sponsored. putExtra replaces the earlier value, so an item that
            // is both ends with 9.
            Intent intent = new Intent();
            intent.setClass(mContext, ContentViewActivity.class);
            intent.putExtra("EXTRA_LAUNCHER_TYPE", 0);
            // itemPos is the position across all pages, built from the counts of earlier pages,
            // not the index within this page.
            intent.putExtra("EXTRA_SELECTED_POSITION", itemPos);
            intent.putExtra("EXTRA_SELECTED_CONTENT_ID", item.getContentId());
            intent.putExtra("EXTRA_SELECTED_CATEGORY_ID", mCategoryId);
            if (item.getExtraInserts()) {
                ContentViewSpotInsert insert = new ContentViewSpotInsert(item);
                intent.putExtra("EXTRA_SPOT_INSERT", insert);
                intent.putExtra("EXTRA_LAUNCHER_TYPE", 8);
            }
            if (item.getExtraSponsored()) {
                intent.putExtra("EXTRA_LAUNCHER_TYPE", 9);
            }
            // Only the first queued interstitial is attached. The list is not consumed here, so
            // every content open carries the same one until the list changes.
            if (mIntensities != null && mIntensities.size() > 0) {
                intent.putExtra("EXTRA_INTERSTITIAL", mIntensities.get(0));
            }
            mContext.startActivity(intent);
            // Tracking runs after startActivity. The sponsored and spot-insert events are
            // independent, so an item with both flags sends two events.
            if (item.getExtraSponsored()) {
                Properties property = new Properties();
                property.put("adId", item.getExtraCampaignId());
                TrackingProvider.track("Clicked sponsored content", property);
            }
            if (item.getExtraInserts()) {
                Properties property = new Properties();
                property.put("contentId", item.getContentId());
                property.put("adId", item.getExtraCampaignId());
                TrackingProvider.track("Clicked Spot Inserts content", property);
            }
        } else {
            // Action types are tested before the DISCUSSION item type, so a discussion item whose
            // action type matches an earlier branch takes that branch. An item matching none of
            // the branches falls through to openInBrowser.
            if (ExtraFeedTypeEnum.BUY_PREMIUM.getString().equals(item.getExtraActionType())) {
                // When no FeedActivity instance is available, nothing happens for these two
                // actions, although the ad tracking below still runs for AD items.
                if (FeedActivity.getInstance() != null) {
                    FeedActivity.getInstance().purchasePremiumAdsFree();
                }
            } else if (ExtraFeedTypeEnum.OPEN_SECTION.getString().equals(item.getExtraActionType())) {
                if (FeedActivity.getInstance() != null) {
                    FeedActivity.getInstance().goToSection(item.getExtraActionSection());
                }
            } else if (ExtraFeedTypeEnum.APP_SHARE.getString().equals(item.getExtraActionType())) {
                ShareUtils.share(item, mContext, mFragment, "feed advertisement");
            } else if (ExtraFeedTypeEnum.CONTEST.getString().equals(item.getExtraActionType())) {
                Intent i = new Intent(mContext, ContestActivity.class);
                Bundle b = new Bundle();
                b.putString("ARGS_REFERRER", "feed advertisement");
                i.putExtras(b);
                mContext.startActivity(i);
            } else if (ExtraFeedTypeEnum.FB_APP_INVITE.getString().equals(item.getExtraActionType())) {
                ShareUtils.fbShareApp(mFragment);
            } else if (FeedTypeEnum.DISCUSSION.getType().equals(item.getItemType())) {
                // A non-empty preview URL opens the web view with the title, URL and whole item.
                // Otherwise the discussion detail screen opens, with the campaign id used as the
                // discussion id.
                if (item.getExtraPreviewUrl() != null && item.getExtraPreviewUrl().length() > 0) {
                    Intent intent = new Intent(mContext, WebviewActivity.class);
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("url", item.getExtraPreviewUrl());
                    intent.putExtra("item", item);
                    mContext.startActivity(intent);
                } else {
                    Intent i = new Intent(mContext, DiscussionDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putString("ARGS_REFERRER", "feed");
                    b.putString("ARGS_DISCUSSION_ID", item.getExtraCampaignId());
                    i.putExtras(b);
                    mContext.startActivity(i);
                }
            } else if (ExtraFeedTypeEnum.OPEN_PLACE.getString().equals(item.getExtraActionType())) {
                // The campaign id field is sent as the place id, with "ad" as referrer.
                Intent intent = new Intent(mContext, PlacesDetailActivity.class);
                intent.putExtra("placeId", item.getExtraCampaignId());
                intent.putExtra("referrer", "ad");
                mContext.startActivity(intent);
            } else {
                openInBrowser(item);
            }
            // AD tracking runs after whichever action branch ran, including the browser fallback.
            // The section id is added only for OPEN_SECTION ads.
            if (FeedTypeEnum.AD.getType().equals(item.getItemType())) {
                PopularityProvider popularityProvider = new PopularityProvider();
                popularityProvider.popularityTrackAdClick(item.getExtraCampaignId());
                Properties property = new Properties();
                property.put("adId", item.getExtraCampaignId());
                if (ExtraFeedTypeEnum.OPEN_SECTION.getString().equals(item.getExtraActionType())) {
                    property.put("sectionId", item.getExtraActionSection());
                }
                TrackingProvider.track("Clicked ad", property);
            }
        }
    }


    /**
     * Chooses one of four text colours from two inputs: whether RealmHandler.isViewed returns 1,
     * and whether the row sits over a cover image. Every view is looked up and null-checked,
     * because row layouts differ in which of the title, description and flow text they contain.
     * Example: a viewed row that is not a cover gets feed_text_main_read, and its flow text is set
     * to read.
     */
    private void setupItemCover(View rowView, Feed item, boolean isCover) {
        FlowTextView flowTextView = (FlowTextView) rowView
                .findViewById(R.id.flow_text_view);

        TextView titleText = (TextView) rowView
                .findViewById(R.id.title_text);

        TextView mDescText = (TextView) rowView
                .findViewById(R.id.desc_text);

        if (RealmHandler.isViewed(item.getContentId()) == 1) {
            if (isCover) {
                if (titleText != null) {
                    titleText.setTextColor(mContext.getResources().getColor(R.color.spot_feed_cover_text_color_read));
                }

                if (mDescText != null) {
                    mDescText.setTextColor(mContext.getResources().getColor(R.color.spot_feed_cover_text_color_read));
                }

                if(flowTextView != null) {
                    flowTextView.setItemRead();
                }
            } else {
                if (titleText != null) {
                    titleText.setTextColor(mContext.getResources().getColor(R.color.feed_text_main_read));
                }

                if (mDescText != null) {
                    mDescText.setTextColor(mContext.getResources().getColor(R.color.feed_text_main_read));
                }

                if(flowTextView != null) {
                    flowTextView.setItemRead();
                }
            }
        } else {
            if (isCover) {
                if (titleText != null) {
                    titleText.setTextColor(mContext.getResources().getColor(R.color.spot_feed_cover_text_color));
                }

                if (mDescText != null) {
                    mDescText.setTextColor(mContext.getResources().getColor(R.color.spot_feed_cover_text_color));
                }

                if(flowTextView != null) {
                    flowTextView.setItemUnRead();
                }
            } else {
                if (titleText != null) {
                    titleText.setTextColor(mContext.getResources().getColor(R.color.feed_text_main));
                }

                if (mDescText != null) {
                    mDescText.setTextColor(mContext.getResources().getColor(R.color.feed_text_main));
                }

                if(flowTextView != null) {
                    flowTextView.setItemUnRead();
                }
            }
        }
    }

    /**
     * Sends a generic ACTION_VIEW for the item's URL. A null URL does nothing. Any exception from
     * parsing or starting the activity, such as no app being able to handle it, is printed and
     * swallowed.
     */
    private void openInBrowser(Feed item) {
        try {
            String url = item.getUrl();
            if (url != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the custom holder: builds the rows with separators and appends them to the container
     * in page order.
     */
    private void populatePageViews(LinearLayout parentView, Page page, int pageNumber) {
        List<View> views = generateFeedViews(page, pageNumber);
        for (View v: views) {
            // addView throws IllegalStateException for a child that already has a parent, so any
            // view still attached elsewhere is detached first.
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            parentView.addView(v);
        }
    }

    /**
     * Used by the four- and five-slot holders: binds item i to pre-inflated slot i instead of
     * building views. Slots never change layout, so each layout kind is folded into one of the two
     * compact kinds these pages host.
     */
    private void populatePageViews(List<View> views, Page page, int pageNumber) {
        try {
            List<Feed> items = page.feeds;
            List<FeedLayoutEnum> layoutEnums = page.layoutEnums;
            int startPos = 0;
            // Example: if pages 0 and 1 hold 5 and 4 feeds, page 2 starts at 9, and its second
            // item gets position 10. This sum is repeated on every bind, so its cost grows with
            // the page number.
            for (int i = 0; i < pageNumber; i++) {
                Page p = mPages.get(i);
                startPos += p.feeds.size();
            }
            // Stops at whichever runs out first, the items or the slots. A page with more items
            // than slots leaves the extra items unbound.
            for (int i = 0; i < items.size()&&i<views.size(); i++) {
                Feed item = items.get(i);
                FeedLayoutEnum layoutEnum = layoutEnums.get(i);
                // Small kinds become NEWS_VIDEO_S_COMPACT without the cover flag. Medium, large
                // and cover kinds become NEWS_VIDEO_COVER_COMPACT with the cover flag. Any other
                // kind keeps its own layout code, which then runs on the slot view.
                if (layoutEnum.equals(FeedLayoutEnum.NEWS_S_NORMAL)
                        || layoutEnum.equals(FeedLayoutEnum.VIDEO_S)
                        || layoutEnum.equals(FeedLayoutEnum.NEWS_VIDEO_S_COMPACT) ) {
                    layoutEnum = FeedLayoutEnum.NEWS_VIDEO_S_COMPACT;
                    item.setCoverFlag(false);
                } else if (layoutEnum.equals(FeedLayoutEnum.NEWS_COVER) ||
                        layoutEnum.equals(FeedLayoutEnum.NEWS_L_TOP) ||
                        layoutEnum.equals(FeedLayoutEnum.NEWS_M_COMPACT) ||
                        layoutEnum.equals(FeedLayoutEnum.NEWS_M_NORMAL) ||
                        layoutEnum.equals(FeedLayoutEnum.NEWS_M_MULTI_IMAGES) ||
                        layoutEnum.equals(FeedLayoutEnum.VIDEO_M_COMPACT) ||
                        layoutEnum.equals(FeedLayoutEnum.VIDEO_M) ||
                        layoutEnum.equals(FeedLayoutEnum.VIDEO_L) ||
                        layoutEnum.equals(FeedLayoutEnum.NEWS_VIDEO_COVER_COMPACT)) {
                    layoutEnum = FeedLayoutEnum.NEWS_VIDEO_COVER_COMPACT;
                    item.setCoverFlag(true);
                }

                View rowView = views.get(i);
                // A slot is null when findViewById found no view for its id. That item is skipped,
                // and the later slots still bind.
                if (rowView == null) {
                    continue;
                }
                int itemPos = startPos+i;
                // The global position is passed so that half-ad call-to-action buttons report the
                // same position as a row click.
                setupPageLayout(item, layoutEnum, page.weightSum, rowView, page.getFeedWeight(i), itemPos);
                rowView.setOnClickListener(new RowViewOnClickListener(item, itemPos));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the rows of one page, with a separator before every row except the first. It stops
     * early on an offline or broken item.
     */
    private List<View> generateFeedViews(Page page, int pageNumber) {
        List<Feed> items = page.feeds;
        List<FeedLayoutEnum> layoutEnums = page.layoutEnums;
        List<View> views = new ArrayList<>();
        int startPos = 0;
        // Same prefix sum as in the slot version. Example: after pages of 5 and 4 feeds, item 0 of
        // page 2 gets position 9.
        for (int i = 0; i < pageNumber; i++) {
            Page p = mPages.get(i);
            startPos += p.feeds.size();
        }
        for (int i = 0; i < items.size(); i++) {
            Feed item = items.get(i);
            FeedLayoutEnum layoutEnum = layoutEnums.get(i);
            // Takes a pooled view for this layout key or inflates a new one. A view reused from
            // the pool still carries old text and visibility, which each setup method overwrites.
            View rowView = getCurrentTypeLayout(layoutEnum);
            if (rowView == null) {
                continue;
            }
            int itemPos = startPos+i;
            // Runs before the offline and broken checks, so for those items the view is set up and
            // then replaced.
            setupPageLayout(item, layoutEnum, page.weightSum, rowView, page.getFeedWeight(i), itemPos);
            // An OFFLINE or BROKEN item adds one full-page EmptyLayout and returns at once. Rows
            // already built stay ahead of it, later items are never built, and the pooled row set
            // up for this item is not returned.
            if (FeedTypeEnum.OFFLINE.getType().equals(item.getItemType())) {
                // offline page
                rowView = setupOfflinePage();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );
                rowView.setLayoutParams(layoutParams);
                views.add(rowView);
                return views;
            } else if (FeedTypeEnum.BROKEN.getType().equals(item.getItemType())) {
                // broken page
                rowView = setupBrokenPage();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );
                rowView.setLayoutParams(layoutParams);
                views.add(rowView);
                return views;
            }
            // The listener is set on the row itself. Inner buttons with their own listeners, such
            // as discussion or call-to-action buttons, take their own clicks.
            rowView.setOnClickListener(new RowViewOnClickListener(item, itemPos));
            // Index 0 gets no separator, so a page of n rows holds n-1 separators.
            if (i > 0) {
                LinearLayout separator = generateSeparator();
                views.add(separator);
            }
            views.add(rowView);
        }
        return views;
    }

    /**
     * Returns a pooled view for the layout key or inflates a new one. New views are tagged with
     * the key so recycleViews can pool them under it later.
     */
    private View getCurrentTypeLayout(FeedLayoutEnum layoutEnum) {
        LayoutInflater inflater;
        View rowView;
        try {
            // Polling by key keeps a view built for one layout from being reused for another,
            // because every setup method looks up ids specific to its layout.
            rowView = mRecycledViews.poll(layoutEnum.getKey());
            if (rowView == null) {
                inflater = LayoutInflater.from(mContext);
                rowView = inflater.inflate(layoutEnum.getLayoutId(), null);
                rowView.setTag(layoutEnum.getKey());
            }
        } catch (Exception e) {
            // Fallback for any failure above, such as a null layoutEnum or a failed inflate. The
            // GENERIC view is left untagged, so recycleViews drops it instead of pooling it under
            // a wrong key.
            inflater = LayoutInflater.from(mContext);
            rowView = inflater.inflate(FeedLayoutEnum.GENERIC.getLayoutId(), null);
        }
        return rowView;
    }

    private LinearLayout generateSeparator() {
        // Any pooled view tagged "separator" is reused as is, already sized and coloured.
        LinearLayout separator = (LinearLayout)mRecycledViews.poll("separator");
        if (separator != null) {
            return separator;
        }
        separator = new LinearLayout(mContext);
        // The height is given as 5 dp and turned into pixels by SizeUtils, so the separator looks
        // the same thickness across screen densities.
        int height = 5;
        height = SizeUtils.convertDipToPixels(mContext, height);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        height
                );

        separator.setLayoutParams(layoutParams);
        separator.setBackgroundColor(mContext.getResources().getColor(R.color.feed_separator));
        // This tag lets recycleViews return the separator to its own pool and generateSeparator
        // find it again.
        separator.setTag("separator");
        return separator;
    }


    /**
     * Dispatches to the setup method for one layout kind, then sets the row's weight in the page.
     * The ratio rowWeight/weightSum tells the setup methods how much of the page the row takes,
     * which they use to choose line limits.
     */
    private void setupPageLayout(Feed item, FeedLayoutEnum layoutEnum,
                                 int weightSum, View rowView, int rowWeight, int position) {
        switch (layoutEnum) {
            // Cover kinds set the cover flag here. The row click later passes that flag to
            // setupItemCover to choose cover colours.
            case NEWS_COVER:
                item.setCoverFlag(true);
                // The cast to float comes before the division to avoid integer division. Weight 1
                // of a sum of 5 gives 0.2F, where int division would give 0.
                setupCoverPage(rowView, item, (float)rowWeight/weightSum);
                break;
            case NEWS_VIDEO_COVER_COMPACT:
                item.setCoverFlag(true);
                setupNewsCoverCompactPage(rowView, item, (float)rowWeight/weightSum);
                break;
            case NEWS_L_TOP:
                setupNewsFullPage(rowView, item, (float)rowWeight/weightSum);
                break;
            case NEWS_M_NORMAL:
                setupNewsMediumNormalPage(rowView, item);
                break;
            case NEWS_M_COMPACT:
                setupNewsMediumCompactPage(rowView, item);
                break;
            case NEWS_M_MULTI_IMAGES:
                setupNewsMediumMultiImages(rowView, item);
                break;
            case NEWS_S_NORMAL:
                setupNewsSmallPage(rowView, item, (float)rowWeight/weightSum);
                break;
            case NEWS_VIDEO_S_COMPACT:
                setupNewsVideoSmallCompactPage(rowView, item, (float)rowWeight/weightSum);
                break;
            case VIDEO_M_COMPACT:
                setupVideoCompactPage(rowView, item, (float)rowWeight/weightSum);
                break;
            case VIDEO_M:
                setupVideoMediumPage(rowView, item);
                break;
            case VIDEO_L:
                setupVideoLargePage(rowView, item, (float) rowWeight / weightSum);
                break;
            case VIDEO_S:
                setupVideoSmallPage(rowView, item, (float)rowWeight/weightSum);
                break;
            case AD:
                setupAdPage(rowView, item);
                break;
            case HALF_AD:
                setupHalfAdPage(rowView, item, position);
                break;
            case DISCUSSION:
                setupDiscussionPage(rowView, item);
                break;
            case MORE_DISCUSSION:
                setupMoreDiscussionPage(rowView, item);
                break;
            case MORE_SECTIONS:
                setupMoreSectionsPage(rowView);
                break;
            case INSERTS_CAMPAIGN_HEADER:
                setupInsertsCampaignHeader(rowView, item);
                break;
            case INSERTS_CAMPAIGN_NEWS:
                setupInsertsCampaignFeed(rowView, item, false);
                break;
            case INSERTS_CAMPAIGN_VIDEO:
                setupInsertsCampaignFeed(rowView, item, true);
                break;
            case INSERTS_POPULAR_HEADER:
                setupInsertsPopularHeader(rowView, item);
                break;
            case INSERTS_POPULAR_NEWS:
                setupInsertsPopularFeed(rowView, item, false);
                break;
            case INSERTS_POPULAR_VIDEO:
                setupInsertsPopularFeed(rowView, item, true);
                break;
            case NEARBY_PLACES_HEADER:
                setupNearbyPlacesHeader(rowView, item);
                break;
            case NEARBY_PLACES_FEED:
                setupNearbyPlacesFeed(rowView, item);
                break;
            case GENERIC:
                setupCommonElements(rowView, item);
                setupOneRowView(rowView, item);
                break;
            // Kinds without a case, such as EXTERNAL_AD, get only the layout params below.
            default:
                break;
        }
        // A height of 0 with rowWeight as the weight makes the parent LinearLayout split its
        // height by weight. Example: weights 2,1,1,1 with sum 5 give 40%, 20%, 20% and 20% of the
        // space left after the fixed-height separators.
        if (rowView != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    rowWeight
            );
            rowView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Builds a new EmptyLayout on every call. Its retry click refreshes this category only when
     * the fragment is a NewsFeedFragment. The tracking event fires on every build, so rebinding a
     * broken page reports it again.
     */
    public View setupBrokenPage() {
        EmptyLayout emptyView = new EmptyLayout(mContext);
        emptyView.setupEmptyLayout(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragment instanceof NewsFeedFragment) {
                    ((NewsFeedFragment)mFragment).refreshNewsFeed(mCategoryId, true);
                }
            }
        });
        TrackingProvider.track("Shown Broken Page");
        return emptyView;
    }

    /**
     * Same as setupBrokenPage but with mode 3 and its own tracking event. A retry click forces a
     * refresh of mCategoryId.
     */
    public View setupOfflinePage() {
        EmptyLayout emptyView = new EmptyLayout(mContext);
        emptyView.setupEmptyLayout(3,
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragment instanceof NewsFeedFragment) {
                    ((NewsFeedFragment)mFragment).refreshNewsFeed(mCategoryId, true);
                }
            }
        });
        TrackingProvider.track("Shown Offline Page");
        return emptyView;
    }

    /**
     * Returns the rendered native ad view for a page, or null when no ad is pinned to the page and
     * the bank is empty. The caller then hides the ad area.
     */
    private View generateExternalAd(int pageNumber, LinearLayout parentView) {
        if (mNativeAds == null) {
            mNativeAds = new HashMap<>();
        }
        // The first bind of a page takes the head of the bank and pins it to that page. Later
        // binds reuse it. Example: page 3 takes ad A; scrolling away and back shows A again, and
        // the bank is not touched.
        if (!mNativeAds.containsKey(pageNumber)) {
            if (mNativeAdBank != null && mNativeAdBank.size() > 0) {
                mNativeAds.put(pageNumber, mNativeAdBank.remove(0));
            }
        }
        NativeAd nativeAd = mNativeAds.get(pageNumber);
        // Set on every call, even when no ad is found, so it holds the page most recently asked
        // for an ad.
        mCurrentExternalAdPosition = pageNumber;
        LinearLayout view = null;
        if (nativeAd != null) {
            // A NativeAd is not tied to a specific view, so we can reuse this instance
            // for rendering multiple ads.  We start out by unregistering the
            // View that was previously rendering this ad, if it exists.
            nativeAd.unregisterView();
            // Inflated with the container as parent but not attached, so the root gets layout
            // params of the container's type. The holder adds the view itself.
            view = (LinearLayout) LayoutInflater.from(mContext).
                    inflate(R.layout.audience_network_ad_layout, parentView, false);

            ImageView nativeAdIcon = (ImageView) view.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = (TextView) view.findViewById(R.id.native_ad_title);
            TextView nativeAdBody = (TextView) view.findViewById(R.id.native_ad_text);
            MediaView nativeAdMedia = (MediaView) view.findViewById(R.id.native_ad_media);
            TextView nativeAdCallToAction = (TextView) view.findViewById(R.id.native_ad_call_to_action);
            // Each call inflates a new view, so the call-to-action background and texts are set
            // here every time.
            nativeAdCallToAction.setBackgroundResource(R.drawable.custom_accent_button);

            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            nativeAdTitle.setText(nativeAd.getAdTitle());
            nativeAdBody.setText(nativeAd.getAdBody());

            // Downloading and setting the ad icon.
            NativeAd.Image adIcon = nativeAd.getAdIcon();
            NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
            // MediaView renders the ad's main media from the NativeAd itself, not from a URL
            // handled by this code.
            nativeAdMedia.setNativeAd(nativeAd);

            // Register the whole ad view to listen for clicks.
            nativeAd.registerViewForInteraction(view);
        }
        // Asks the host for more ads whenever the bank is missing or empty after this call,
        // including right after taking the last ad from it. No request is made when the listener
        // is null.
        if (mListener != null && (mNativeAdBank == null || mNativeAdBank.size() < 1)) {
            mListener.loadMoreExternalAd();
        }
        return view;
    }

    /**
     * Appends to the bank. The page map is created here too, so generateExternalAd and
     * clearNativeAd can rely on it existing after the first ad arrives.
     */
    public void addNativeAd(NativeAd nativeAd) {
        if (mNativeAdBank == null) {
            mNativeAdBank = new ArrayList<>();
        }
        if (mNativeAds == null) {
            mNativeAds = new HashMap<>();
        }
        mNativeAdBank.add(nativeAd);
    }

    /**
     * Queues an interstitial. setupItemOnClick only ever reads element 0.
     */
    public void addInterstitialAd(SpotInterstitial interstitial) {
        if (mIntensities == null) {
            mIntensities = new ArrayList<>();
        }
        mIntensities.add(interstitial);
    }

    /**
     * Forgets which ad was pinned to which page, so pages bound afterwards take fresh ads from the
     * bank. Ads already taken from the bank are not returned to it.
     */
    public void clearNativeAd() {
        mNativeAds = new HashMap<>();
    }


    /**
     * Loads the ad image at IMMEDIATE priority, using the item's size type and fuzz setting. The
     * row click is handled by the listener set in generateFeedViews or populatePageViews.
     */
    private View setupAdPage(View rowView, Feed item) {
        ImageView imageView = (ImageView) rowView
                .findViewById(R.id.ad_image_view);
        ImageUtils.getInstance().loadImage(mContext, imageView, item.getThumbnailUrl(),
                item.getImageLoadingSizeType(), item.getImageShouldFuzz(),
                Priority.IMMEDIATE);
        return imageView;
    }

    /**
     * The call-to-action button gets its own RowViewOnClickListener with the global position, so
     * tapping it follows the same path as tapping the row. The icon and banner are loaded from
     * their own extra URLs, not from the thumbnail.
     */
    private View setupHalfAdPage(View rowView, Feed item, int position) {
        ImageView iconView = (ImageView) rowView.findViewById(R.id.native_ad_icon);
        ImageView bannerView = (ImageView) rowView.findViewById(R.id.native_ad_main_image);
        TextView titleView = (TextView) rowView.findViewById(R.id.native_ad_title);
        TextView descView = (TextView) rowView.findViewById(R.id.native_ad_text);
        TextView ctaButtonView = (TextView) rowView.findViewById(R.id.native_ad_call_to_action);

        ctaButtonView.setOnClickListener(new RowViewOnClickListener(item, position));

        titleView.setText(Html.fromHtml(item.getTitle()));
        descView.setText(Html.fromHtml(item.getSummary()));
        ctaButtonView.setText(item.getExtraCallToAction());
        ctaButtonView.setOnClickListener(new RowViewOnClickListener(item, position));

        ImageUtils.getInstance().loadImage(mContext, iconView, item.getExtraIcon(),
                item.getImageLoadingSizeType(), item.getImageShouldFuzz(),
                Priority.IMMEDIATE);
        ImageUtils.getInstance().loadImage(mContext, bannerView, item.getExtraBannerImage(),
                item.getImageLoadingSizeType(), item.getImageShouldFuzz(),
                Priority.IMMEDIATE);

        return rowView;
    }

    /**
     * Full-bleed cover row: a thumbnail behind a title of 3 or 4 lines, with the description
     * hidden and the bottom bar in cover colours.
     */
    private void setupCoverPage(View rowView, Feed item, float ratio) {
        try {
            ImageView imageView = (ImageView) rowView
                    .findViewById(R.id.feed_image);

            setupImageView(imageView, null, item.getThumbnailUrl());

            final TextView titleText = (TextView) rowView
                    .findViewById(R.id.title_text);

            // Example: weight 1 of a sum of 5 gives exactly 0.2, so 3 lines. Weight 2 of 5 gives
            // 0.4, so 4 lines.
            if (ratio <= 0.2F) {
                titleText.setMaxLines(3);
            } else {
                titleText.setMaxLines(4);
            }
            final int[] screenReso = SizeUtils.getScreenSize(mContext);

            // The second value from SizeUtils.getScreenSize caps the title at 3 lines when it is
            // 800 or less. The length check protects against a shorter array.
            if (screenReso.length > 1 && screenReso[1] <= 800) {
                titleText.setMaxLines(3);
            }
            if (item.getTitle() != null) {
                titleText.setText(Html.fromHtml(item.getTitle()));
            }

            // Line count is only known after layout, so truncation is deferred to a global layout
            // listener.
            ViewTreeObserver vto = titleText.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    // The listener removes itself first, so the layout pass triggered by its own
                    // setText does not truncate again. removeGlobalOnLayoutListener is the older
                    // name used below API 16.
                    ViewTreeObserver obs = titleText.getViewTreeObserver();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }

                    int maxlines = 0;

                    if (ratio <= 0.2F) {
                        maxlines = 3;
                    } else {
                        maxlines = 4;
                    }

                    if (screenReso.length > 1 && screenReso[1] <= 800) {
                        maxlines = 3;
                    }

                    // Cuts the text at the end of the last allowed line, minus three characters,
                    // and adds "...". Example: with 3 lines and the third line ending at offset
                    // 120, the first 117 characters are kept, giving 120 in total.
                    if (titleText.getLineCount() >= maxlines) {
                        int lineEndIndex = titleText
                                .getLayout()
                                .getLineEnd(maxlines - 1);

                        // The shortened text is passed through Html.fromHtml again before it is
                        // set.
                        String text = titleText.getText()
                                .subSequence(0, lineEndIndex - 3) + "...";
                        titleText.setText(Html.fromHtml(text));
                    }

                }
            });

            TextView mDescText = (TextView) rowView
                    .findViewById(R.id.desc_text);
            // Cover rows never show a description, even when a reused view last showed one.
            mDescText.setVisibility(View.GONE);

            // isCover=true gives the source, time and separator the cover text colour.
            setupBottomView(rowView, item, true);
            setupItemCover(rowView, item, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compact cover row, used by the folded slot layouts and by the external-ad holder. It follows
     * setupCoverPage's title rules but has no description handling and uses the compact bottom
     * line.
     */
    private void setupNewsCoverCompactPage(View rowView, Feed item, float ratio) {
        try {
            ImageView imageView = (ImageView) rowView
                    .findViewById(R.id.feed_image);

            setupImageView(imageView, null, item.getThumbnailUrl());

            ImageView mPlayIcon = (ImageView) rowView.findViewById(R.id.ivPlay);
            // The play icon shows only for VIDEO items and is hidden otherwise, so a reused view
            // never keeps an icon from an earlier video item.
            if (mPlayIcon != null && FeedTypeEnum.VIDEO.getType().equals(item.getItemType())) {
                mPlayIcon.setVisibility(View.VISIBLE);
            } else if (mPlayIcon != null) {
                mPlayIcon.setVisibility(View.GONE);
            }
            final TextView titleText = (TextView) rowView
                    .findViewById(R.id.title_text);

            if (ratio <= 0.2F) {
                titleText.setMaxLines(3);
            } else {
                titleText.setMaxLines(4);
            }
            final int[] screenReso = SizeUtils.getScreenSize(mContext);

            if (screenReso.length > 1 && screenReso[1] <= 800) {
                titleText.setMaxLines(3);
            }
            if (item.getTitle() != null) {
                titleText.setText(Html.fromHtml(item.getTitle()));
            }

            ViewTreeObserver vto = titleText.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    ViewTreeObserver obs = titleText.getViewTreeObserver();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }

                    int maxlines = 0;

                    if (ratio <= 0.2F) {
                        maxlines = 3;
                    } else {
                        maxlines = 4;
                    }

                    if (screenReso.length > 1 && screenReso[1] <= 800) {
                        maxlines = 3;
                    }

                    if (titleText.getLineCount() >= maxlines) {
                        int lineEndIndex = titleText
                                .getLayout()
                                .getLineEnd(maxlines - 1);

                        String text = titleText.getText()
                                .subSequence(0, lineEndIndex - 3) + "...";
                        titleText.setText(Html.fromHtml(text));
                    }

                }
            });

            setupBottomViewCompact(rowView, item);
            setupItemCover(rowView, item, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Large row with the image on top and the title and description below, each truncated after
     * layout.
     */
    private void setupNewsFullPage(View rowView, Feed item, float ratio) {
        try {
            ImageView imageView = (ImageView) rowView
                    .findViewById(R.id.feed_image);

            // A missing image view or thumbnail URL hides the image, so the text can take the
            // space.
            if (imageView == null ||
                    item.getThumbnailUrl() == null) {
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
            } else {
                // The image height is fixed at half the feeds page height. Example: a 900 px page
                // gives a 450 px image, whatever the row weight.
                int totalHeight = SizeUtils.getFeedsPageHeight(mContext);
                int imgHeight = totalHeight / 2;

                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, imgHeight));
                ImageUtils.getInstance().loadImage(mContext, imageView,
                        item.getThumbnailUrl(), item.getImageLoadingSizeType(), Priority.IMMEDIATE);
                imageView.setVisibility(View.VISIBLE);
            }

            final TextView titleText = (TextView) rowView
                    .findViewById(R.id.title_text);

            if (ratio <= 0.2F) {
                titleText.setMaxLines(3);
            } else {
                titleText.setMaxLines(4);
            }
            final int[] screenReso = SizeUtils.getScreenSize(mContext);

            if (screenReso.length > 1 && screenReso[1] <= 800) {
                titleText.setMaxLines(3);
            }
            if (item.getTitle() != null) {
                titleText.setText(Html.fromHtml(item.getTitle()));
            }

            ViewTreeObserver vtoTitle = titleText.getViewTreeObserver();
            vtoTitle.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    ViewTreeObserver obs = titleText.getViewTreeObserver();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }

                    int maxlines = 0;
                    if (ratio <= 0.2F) {
                        maxlines = 3;
                    } else {
                        maxlines = 4;
                    }

                    if (screenReso.length > 1 && screenReso[1] <= 800) {
                        maxlines = 3;
                    }

                    if (titleText.getLineCount() >= maxlines) {
                        int lineEndIndex = titleText
                                .getLayout()
                                .getLineEnd(maxlines - 1);

                        String text = titleText.getText()
                                .subSequence(0, lineEndIndex - 3) + "...";
                        titleText.setText(Html.fromHtml(text));
                    }
                }
            });

            TextView descText = (TextView) rowView
                    .findViewById(R.id.desc_text);

            // A null summary leaves whatever text a reused view already held. A null title above
            // works the same way.
            if (item.getSummary() != null) {
                descText.setText(Html.fromHtml(item.getSummary()));
            }
            // The description listener allows 4 lines at ratio 0.2 or below and 5 above. Screens
            // at or below the 800 threshold get 5 lines as well. The view's max lines is not set
            // here, so the listener is what shortens it.
            ViewTreeObserver vtoDesc = descText.getViewTreeObserver();
            vtoDesc.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    ViewTreeObserver obs = descText.getViewTreeObserver();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }

                    int maxlines = 0;
                    if (ratio <= 0.2F) {
                        maxlines = 4;
                    } else {
                        maxlines = 5;
                    }

                    if (screenReso.length > 1 && screenReso[1] <= 800) {
                        maxlines = 5;
                    }

                    if (descText.getLineCount() >= maxlines) {
                        int lineEndIndex = descText
                                .getLayout()
                                .getLineEnd(maxlines - 1);

                        String text = descText.getText()
                                .subSequence(0, lineEndIndex - 3) + "...";
                        descText.setText(Html.fromHtml(text));
                    }
                }
            });
            // Shown explicitly because the same view type may have been hidden by other code that
            // reused it.
            descText.setVisibility(View.VISIBLE);

            setupBottomView(rowView, item, false);
            setupItemCover(rowView, item, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title and summary go into a FlowTextView that wraps text around an optional image. The
     * text is filled only after layout, when the row height is known.
     */
    private void setupNewsMediumNormalPage(View rowView, Feed item) {
        try {
            final FlowTextView flowTextView = (FlowTextView) rowView
                    .findViewById(R.id.flow_text_view);

            // An image is shown only when there is a thumbnail URL. It is loaded into the
            // FlowTextView's own ImageView with CENTER_CROP.
            if (item.getThumbnailUrl() != null) {
                ImageUtils
                        .getInstance()
                        .loadImage(mContext, flowTextView.getImageView(),
                                item.getThumbnailUrl(),
                                item.getImageLoadingSizeType(), Priority.IMMEDIATE);

                flowTextView.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                flowTextView.showImage();
            } else {
                flowTextView.hideImage();
            }

            // setContents needs a pixel height that exists only after layout, so it runs in a
            // one-shot layout listener.
            ViewTreeObserver vto = flowTextView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    try {
                        ViewTreeObserver obs = flowTextView.getViewTreeObserver();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            obs.removeOnGlobalLayoutListener(this);
                        } else {
                            obs.removeGlobalOnLayoutListener(this);
                        }
                        // The text area is three quarters of the row height minus one vertical
                        // padding. Multiplying before dividing keeps int precision. Example: a 400
                        // px row with 20 px padding gives (380*3)/4 = 285 px.
                        int flowTextHeight = (rowView.getHeight() -
                                mContext.getResources().getDimensionPixelOffset(R.dimen.feed_item_padding_vertical)) * 3 / 4;

                        flowTextView.setContents(flowTextHeight,
                                item.getTitle(),
                                item.getSummary(),
                                null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            setupBottomView(rowView, item, false);
            setupItemCover(rowView, item, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Medium compact row: an image and a title truncated to 3 lines, or 2 on small screens.
     */
    private void setupNewsMediumCompactPage(View rowView, Feed item) {
        try {
            final ImageView imageView = (ImageView) rowView
                    .findViewById(R.id.feed_image);

            setupImageView(imageView, null, item.getThumbnailUrl());

            final TextView titleText = (TextView) rowView
                    .findViewById(R.id.title_text);

            if (item.getTitle() != null) {
                titleText.setText(Html.fromHtml(item.getTitle()));
            }

            // setMaxLines is only called for small screens. On other screens the limit comes from
            // the layout, and the listener truncates at 3 lines.
            int[] screenReso = SizeUtils.getScreenSize(mContext);
            if (screenReso.length > 1 && screenReso[1] <= 800) {
                titleText.setMaxLines(MAX_LINES_TWO);
            }

            ViewTreeObserver vtoTitle = titleText.getViewTreeObserver();
            vtoTitle.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    ViewTreeObserver obs = titleText.getViewTreeObserver();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }

                    int maxlines = MAX_LINES_THREE;

                    if (screenReso.length > 1 && screenReso[1] <= 800) {
                        maxlines = MAX_LINES_TWO;
                    }

                    if (titleText.getLineCount() >= maxlines) {
                        int lineEndIndex = titleText
                                .getLayout()
                                .getLineEnd(maxlines - 1);

                        String text = titleText.getText()
                                .subSequence(0, lineEndIndex - 3) + "...";
                        titleText.setText(Html.fromHtml(text));
                    }
                }
            });

            setupBottomView(rowView, item, false);
            setupItemCover(rowView, item, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Medium row with a title and up to three images parsed from a JSON array of objects with a
     * "url" field.
     */
    private void setupNewsMediumMultiImages(View rowView, Feed item) {
        try {
            final TextView titleText = (TextView) rowView
                    .findViewById(R.id.title_text);

            if (item.getTitle() != null) {
                titleText.setText(Html.fromHtml(item.getTitle()));
            }

            ViewTreeObserver vtoTitle = titleText.getViewTreeObserver();
            vtoTitle.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    ViewTreeObserver obs = titleText.getViewTreeObserver();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }

                    // The title is always cut to two lines here, whatever the row ratio or screen.
                    if (titleText.getLineCount() >= MAX_LINES_TWO) {
                        int lineEndIndex = titleText
                                .getLayout()
                                .getLineEnd(MAX_LINES_TWO - 1);

                        String text = titleText.getText()
                                .subSequence(0, lineEndIndex - 3) + "...";
                        titleText.setText(Html.fromHtml(text));
                    }
                }
            });

            final ImageView imageView1 = (ImageView) rowView
                    .findViewById(R.id.feed_image1);

            final ImageView imageView2 = (ImageView) rowView
                    .findViewById(R.id.feed_image2);

            final ImageView imageView3 = (ImageView) rowView
                    .findViewById(R.id.feed_image3);

            // All three images are hidden before loading, so slots beyond this item's image count
            // do not show images left from a reused view.
            imageView1.setVisibility(View.GONE);
            imageView2.setVisibility(View.GONE);
            imageView3.setVisibility(View.GONE);

            List<ImageView> imageViews = new ArrayList<>();
            imageViews.add(imageView1);
            imageViews.add(imageView2);
            imageViews.add(imageView3);

            // A malformed JSON string throws here, and the catch below leaves the images hidden.
            // The bottom line and colours are then also skipped.
            JSONArray images = new JSONArray(item.getThumbnailMultiUrl());
            if (images.length() > 0) {
                // Shows at most three images. Example: an array of five URLs fills all three
                // slots, and an array of one fills only feed_image1.
                for (int i = 0; i < images.length() && i < 3; i++) {
                    String imageUrl = images.getJSONObject(i).optString("url");
                    setupImageView(imageViews.get(i), null, imageUrl);
                }
            }

            setupBottomViewCompact(rowView, item);
            setupItemCover(rowView, item, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Small row with a thumbnail and a title of 2 or 3 lines. The bottom bar is set up in compact
     * mode.
     */
    private void setupNewsSmallPage(View rowView, Feed item, float ratio) {
        try {
            final ImageView imageView = (ImageView) rowView
                    .findViewById(R.id.feed_image);

            setupImageView(imageView, null, item.getThumbnailUrl());

            final TextView titleText = (TextView) rowView
                    .findViewById(R.id.title_text);
            Log.d("ratio", Float.toString(ratio));

            // Example: weight 1 of 5 gives 0.2, so 2 lines. Weight 2 of 5 gives 3 lines. Small
            // screens are capped at 2.
            if (ratio <= 0.2F) {
                titleText.setMaxLines(2);
            } else {
                titleText.setMaxLines(3);
            }
            final int[] screenReso = SizeUtils.getScreenSize(mContext);

            if (screenReso.length > 1 && screenReso[1] <= 800) {
                titleText.setMaxLines(2);
            }

            if (item.getTitle() != null) {
                titleText.setText(Html.fromHtml(item.getTitle()));
            }

            ViewTreeObserver vtoTitle = titleText.getViewTreeObserver();
            vtoTitle.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    ViewTreeObserver obs = titleText.getViewTreeObserver();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }

                    int maxlines = 0;

                    if (ratio <= 0.2F) {
                        maxlines = 2;
                    } else {
                        maxlines = 3;
                    }

                    if (screenReso.length > 1 && screenReso[1] <= 800) {
                        maxlines = 2;
                    }

                    if (titleText.getLineCount() >= maxlines) {
                        int lineEndIndex = titleText
                                .getLayout()
                                .getLineEnd(maxlines - 1);

                        String text = titleText.getText()
                                .subSequence(0, lineEndIndex - 3) + "...";
                        titleText.setText(Html.fromHtml(text));
                    }
                }
            });

            // The fourth argument is passed to FeedButtonUtils as isCompact. The source and time
            // are still set the usual way.
            setupBottomView(rowView, item, false, true);
            setupItemCover(rowView, item, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Folded small slot used by the four- and five-slot pages. The image and its wrapper layout
     * hide together when there is no thumbnail or loading fails.
     */
    private void setupNewsVideoSmallCompactPage(View rowView, Feed item, float ratio) {
        try {
            final ImageView imageView = (ImageView) rowView
                    .findViewById(R.id.feed_image);

            final View imageViewLayout = rowView.findViewById(R.id.feed_image_layout);

            setupImageView(imageView, imageViewLayout, item.getThumbnailUrl());

            ImageView mPlayIcon = (ImageView) rowView.findViewById(R.id.ivPlay);
            // The play icon is shown for VIDEO items and hidden otherwise.
            if (FeedTypeEnum.VIDEO.getType().equals(item.getItemType())) {
                mPlayIcon.setVisibility(View.VISIBLE);
            } else if (mPlayIcon != null){
                mPlayIcon.setVisibility(View.GONE);
            }
            final TextView titleText = (TextView) rowView
                    .findViewById(R.id.title_text);
            Log.d("ratio", Float.toString(ratio));

            // This check uses "<=" like the listener, so the view and truncation agree on the
            // line limit.
            if(ratio <= 0.2F) {
                titleText.setMaxLines(MAX_LINES_TWO);
            } else {
                titleText.setMaxLines(MAX_LINES_THREE);
            }
            final int[] screenReso = SizeUtils.getScreenSize(mContext);

            if (screenReso.length > 1 && screenReso[1] <= 800) {
                titleText.setMaxLines(MAX_LINES_TWO);
            }

            if (item.getTitle() != null) {
                titleText.setText(Html.fromHtml(item.getTitle()));
            }

            ViewTreeObserver vtoTitle = titleText.getViewTreeObserver();
            vtoTitle.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    ViewTreeObserver obs = titleText.getViewTreeObserver();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }

                    int maxlines = 0;

                    if (ratio <= 0.2F) {
                        maxlines = MAX_LINES_TWO;
                    } else {
                        maxlines = MAX_LINES_THREE;
                    }

                    if (screenReso.length > 1 && screenReso[1] <= 800) {
                        maxlines = MAX_LINES_TWO;
                    }

                    // This listener truncates only when the line count is strictly greater than
                    // the limit, not when it equals it as in the others.
                    if (titleText.getLineCount() > maxlines) {
                        int lineEndIndex = titleText
                                .getLayout()
                                .getLineEnd(maxlines - 1);

                        String text = titleText.getText()
                                .subSequence(0, lineEndIndex - 3) + "...";
                        titleText.setText(Html.fromHtml(text));
                    }
                }
            });

            setupBottomViewCompact(rowView, item);
            setupItemCover(rowView, item, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the image and its optional wrapper and starts a center-cropped load. It hides both
     * when the view or URL is null, or later when the load fails.
     */
    private void setupImageView(final ImageView imageView, @Nullable final View imageViewLayout,
                                String url) {
        try {
            if (imageView == null ||
                    url == null) {
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                    if (imageViewLayout != null) {
                        imageViewLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                ImageUtils.getInstance().loadImage(mContext, imageView,
                        url, Priority.IMMEDIATE, ImageView.ScaleType.CENTER_CROP, new RequestListener() {

                    @Override
                    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                        imageView.setVisibility(View.GONE);
                        if (imageViewLayout != null) {
                            imageViewLayout.setVisibility(View.GONE);
                        }
                        // Returning false from either callback leaves Glide's normal handling in
                        // place, so Glide still updates the target itself.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                });
                // Set visible right after the load starts. A reused view that an earlier item hid
                // shows again until a failure callback hides it.
                imageView.setVisibility(View.VISIBLE);
                if (imageViewLayout != null) {
                    imageViewLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Large video row with a title of 2 or 3 lines, an image, and the regular bottom bar.
     */
    private void setupVideoLargePage(View rowView, Feed item, float ratio) {
        try {
            final TextView titleText = (TextView) rowView
                    .findViewById(R.id.title_text);

            // At 0.2 or below the title allows 2 lines, otherwise 3. Screens at or below the 800
            // threshold are capped at 2.
            if (ratio <= 0.2F) {
                titleText.setMaxLines(MAX_LINES_TWO);
            } else {
                titleText.setMaxLines(MAX_LINES_THREE);
            }
            final int[] screenReso = SizeUtils.getScreenSize(mContext);

            if (screenReso.length > 1 && screenReso[1] <= 800) {
                titleText.setMaxLines(MAX_LINES_TWO);
            }

            if (item.getTitle() != null && titleText != null) {
                titleText.setText(Html.fromHtml(item.getTitle()));
            }

            ViewTreeObserver vtoTitle = titleText.getViewTreeObserver();
            vtoTitle.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    ViewTreeObserver obs = titleText.getViewTreeObserver();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }

                    int maxlines = 0;

                    if (ratio <= 0.2F) {
                        maxlines = MAX_LINES_TWO;
                    } else {
                        maxlines = MAX_LINES_THREE;
                    }

                    if (screenReso.length > 1 && screenReso[1] <= 800) {
                        maxlines = MAX_LINES_TWO;
                    }

                    if (titleText.getLineCount() >= maxlines) {
                        int lineEndIndex = titleText
                                .getLayout()
                                .getLineEnd(maxlines - 1);

                        String text = titleText.getText()
                                .subSequence(0, lineEndIndex - 3) + "...";
                        titleText.setText(Html.fromHtml(text));
                    }
                }
            });

            ImageView imageView = (ImageView) rowView
                    .findViewById(R.id.feed_image);

            setupImageView(imageView, null, item.getThumbnailUrl());
            setupBottomView(rowView, item, false);
            setupItemCover(rowView, item, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compact video row. There is no try block here, so an exception reaches the caller: in the
     * slot path it stops the remaining rows, and in generateFeedViews it reaches onBindViewHolder.
     */
    private void setupVideoCompactPage(View rowView, Feed item, float ratio) {
        ImageView imageView = (ImageView) rowView
                .findViewById(R.id.feed_image);

        if (imageView == null ||
                item.getThumbnailUrl() == null) {
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
        } else {
            // Loads with the item's size type but without the failure listener, so a failed load
            // leaves the image view visible.
            ImageUtils.getInstance().loadImage(mContext, imageView,
                    item.getThumbnailUrl(), item.getImageLoadingSizeType(), Priority.IMMEDIATE);
            imageView.setVisibility(View.VISIBLE);
        }
        final TextView titleText = (TextView) rowView
                .findViewById(R.id.title_text);

        if (ratio <= 0.2F) {
            titleText.setMaxLines(MAX_LINES_TWO);
        } else {
            titleText.setMaxLines(MAX_LINES_THREE);
        }
        final int[] screenReso = SizeUtils.getScreenSize(mContext);

        if (screenReso.length > 1 && screenReso[1] <= 800) {
            titleText.setMaxLines(MAX_LINES_TWO);
        }
        if (item.getTitle() != null) {
            titleText.setText(Html.fromHtml(item.getTitle()));
        }

        ViewTreeObserver vtoTitle = titleText.getViewTreeObserver();
        vtoTitle.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = titleText.getViewTreeObserver();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }

                int maxlines = 0;

                if (ratio <= 0.2F) {
                    maxlines = MAX_LINES_TWO;
                } else {
                    maxlines = MAX_LINES_THREE;
                }

                if (screenReso.length > 1 && screenReso[1] <= 800) {
                    maxlines = MAX_LINES_TWO;
                }

                if (titleText.getLineCount() >= maxlines) {
                    int lineEndIndex = titleText
                            .getLayout()
                            .getLineEnd(maxlines - 1);

                    String text = titleText.getText()
                            .subSequence(0, lineEndIndex - 3) + "...";
                    titleText.setText(Html.fromHtml(text));
                }
            }
        });

        setupBottomViewCompact(rowView, item);
        setupItemCover(rowView, item, false);
    }

    /**
     * Medium video row. The title is cut to 3 lines whatever the ratio or screen. Like
     * setupVideoCompactPage, it has no try block.
     */
    private void setupVideoMediumPage(View rowView, Feed item) {
        final TextView titleText = (TextView) rowView
                .findViewById(R.id.title_text);

        if (item.getTitle() != null && titleText != null) {
            titleText.setText(Html.fromHtml(item.getTitle()));
        }

        ViewTreeObserver vtoTitle = titleText.getViewTreeObserver();
        vtoTitle.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = titleText.getViewTreeObserver();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }

                if (titleText.getLineCount() >= MAX_LINES_THREE) {
                    int lineEndIndex = titleText
                            .getLayout()
                            .getLineEnd(MAX_LINES_THREE - 1);

                    String text = titleText.getText()
                            .subSequence(0, lineEndIndex - 3) + "...";
                    titleText.setText(Html.fromHtml(text));
                }
            }
        });

        ImageView imageView = (ImageView) rowView
                .findViewById(R.id.feed_image);

        if (imageView == null ||
                item.getThumbnailUrl() == null) {
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
        } else {
            ImageUtils.getInstance().loadImage(mContext, imageView,
                    item.getThumbnailUrl(), item.getImageLoadingSizeType(), Priority.IMMEDIATE);
            imageView.setVisibility(View.VISIBLE);
        }

        setupBottomView(rowView, item, false);
        setupItemCover(rowView, item, false);
    }

    /**
     * Small video row. The title gets 1 line at ratio 0.2 or below or on small screens, and 2
     * lines otherwise.
     */
    private void setupVideoSmallPage(View rowView, Feed item, float ratio) {
        try {
            final TextView titleText = (TextView) rowView
                    .findViewById(R.id.title_text);

            if (ratio <= 0.2F) {
                titleText.setMaxLines(1);
            } else {
                titleText.setMaxLines(MAX_LINES_TWO);
            }
            final int[] screenReso = SizeUtils.getScreenSize(mContext);

            if (screenReso.length > 1 && screenReso[1] <= 800) {
                titleText.setMaxLines(1);
            }

            if (item.getTitle() != null && titleText != null) {
                titleText.setText(Html.fromHtml(item.getTitle()));
            }

            ViewTreeObserver vtoTitle = titleText.getViewTreeObserver();
            vtoTitle.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    ViewTreeObserver obs = titleText.getViewTreeObserver();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }

                    int maxlines = 0;

                    if (ratio <= 0.2F) {
                        maxlines = 1;
                    } else {
                        maxlines = MAX_LINES_TWO;
                    }

                    if (screenReso.length > 1 && screenReso[1] <= 800) {
                        maxlines = 1;
                    }

                    // With a limit of 1, getLineEnd(0) is the end of the first line, so a title
                    // that wraps becomes that line minus three characters plus "...".
                    if (titleText.getLineCount() >= maxlines) {
                        int lineEndIndex = titleText
                                .getLayout()
                                .getLineEnd(maxlines - 1);

                        String text = titleText.getText()
                                .subSequence(0, lineEndIndex - 3) + "...";
                        titleText.setText(Html.fromHtml(text));
                    }
                }
            });

            ImageView imageView = (ImageView) rowView
                    .findViewById(R.id.feed_image);

            setupImageView(imageView, null, item.getThumbnailUrl());
            setupBottomView(rowView, item, false, true);
            setupItemCover(rowView, item, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Discussion card with an image, title, a join button showing the comment count, and either
     * the top comment or a prompt to comment.
     */
    private void setupDiscussionPage(View rowView, final Feed item) {
        try {
            final ImageView imageView = (ImageView) rowView
                    .findViewById(R.id.discussion_image);

            setupImageView(imageView, null, item.getThumbnailUrl());

            TextView title = (TextView) rowView
                    .findViewById(R.id.discussion_title);
            if (title != null) {
                title.setText(Html.fromHtml(item.getTitle()));
            }

            int comments = item.getExtraCommentsCount();
            TextView discussBtn = (TextView) rowView
                    .findViewById(R.id.discussion_btn);
            // The count is formatted with the default locale's integer format. Example: 1234
            // comments give "(1,234)" in an English locale. A count of zero or less shows the bare
            // join label.
            if (comments > 0) {
                discussBtn.setText(mContext.getResources().getString(R.string.discussion_join) + " (" +
                        (NumberFormat.getIntegerInstance().format(comments)) + ")");
            } else {
                discussBtn.setText(mContext.getResources().getString(R.string.discussion_join));
            }
            // The join button opens the discussion board. A tap elsewhere on the row goes through
            // setupItemOnClick's DISCUSSION branch, which opens a preview or the detail screen
            // instead.
            discussBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, DiscussionBoardActivity.class);
                    Bundle b = new Bundle();
                    b.putString("ARGS_REFERRER", "feed");
                    b.putString("ARGS_DISCUSSION_ID", item.getExtraCampaignId());
                    i.putExtras(b);
                    mContext.startActivity(i);
                }
            });

            final LinearLayout topComment = (LinearLayout) rowView.findViewById(R.id.llComment);
            final LinearLayout commentNow = (LinearLayout) rowView.findViewById(R.id.llCommentNow);
            // With a top comment, its author image, name and body are shown and the comment prompt
            // is hidden. Without one, the layouts are swapped. Both layouts must exist for either
            // to change.
            if (item.getExtraComment() != null) {
                ImageView avatarImage = (ImageView) rowView.findViewById(R.id.avatar_image);
                TextView avatarName =  (TextView) rowView.findViewById(R.id.avatar_name);
                TextView comment = (TextView) rowView.findViewById(R.id.comment_body);

                DiscussionCommentItem commentItem = item.getExtraComment();

                if (topComment != null && commentNow != null) {
                    topComment.setVisibility(View.VISIBLE);
                    commentNow.setVisibility(View.GONE);
                }

                // The avatar is hidden when the comment has no author image, so a reused view does
                // not show an earlier author's picture.
                if (commentItem.getAuthorImage() != null && avatarImage != null) {
                    ImageUtils.getInstance().loadCircleImage(mContext, avatarImage,
                            commentItem.getAuthorImage(), item.getImageLoadingSizeType());
                    avatarImage.setVisibility(View.VISIBLE);
                } else if (avatarImage != null){
                    avatarImage.setVisibility(View.GONE);
                }
                if (commentItem.getAuthorName() != null && avatarName != null) {
                    avatarName.setText(commentItem.getAuthorName());
                }
                if (commentItem.getCommentBody() != null && comment != null) {
                    comment.setText(Html.fromHtml(commentItem.getCommentBody()));
                }
            } else {
                if (topComment != null && commentNow != null) {
                    topComment.setVisibility(View.GONE);
                    commentNow.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Card that links to more discussion. Its title is cut to four lines, and its button opens the
     * discussion detail screen for the campaign id.
     */
    private void setupMoreDiscussionPage(View rowView, final Feed item) {
        try {
            final TextView titleText = (TextView) rowView
                    .findViewById(R.id.discussion_title);
            if (titleText != null) {
                titleText.setText(Html.fromHtml(item.getTitle()));
            }
            ViewTreeObserver vtoTitle = titleText.getViewTreeObserver();
            vtoTitle.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = titleText.getViewTreeObserver();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }

                    // Four lines is written as literals here: a count of 4 or more cuts at
                    // getLineEnd(3), the end of the fourth line.
                    if (titleText.getLineCount() >= 4) {
                        int lineEndIndex = titleText
                                .getLayout()
                                .getLineEnd(3);

                        String text = titleText.getText()
                                .subSequence(0, lineEndIndex - 3) + "...";
                        titleText.setText(Html.fromHtml(text));
                    }

                }
            });
            TextView discussBtn = (TextView) rowView
                    .findViewById(R.id.discussion_btn);
            discussBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, DiscussionDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putString("ARGS_REFERRER", "feed");
                    b.putString("ARGS_DISCUSSION_ID", item.getExtraCampaignId());
                    i.putExtras(b);
                    mContext.startActivity(i);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Suggests sections the user has not selected: one when the list holds at most one, otherwise
     * two different sections chosen at random on every bind.
     */
    private void setupMoreSectionsPage(View rowView) {
        try {
            // Both lists come from the SectionDataHelper singleton, so the suggestions follow its
            // current state each time the row is bound.
            List<FeedSection> sections = SectionDataHelper.getInstance().getUnselectedSections();
            List<SectionMeta> sectionMetas = SectionDataHelper.getInstance().getSectionMetas();
            // Without stored section metas the sections show with no publisher line.
            if (sectionMetas == null) {
                sectionMetas = new ArrayList<>();
            }

            TextView sectionTitle1 = (TextView) rowView.findViewById(R.id.tvSectionTitle1);
            TextView sectionTitle2 = (TextView) rowView.findViewById(R.id.tvSectionTitle2);
            TextView sectionPublisher1 = (TextView) rowView.findViewById(R.id.tvSectionPublisher1);
            TextView sectionPublisher2 = (TextView) rowView.findViewById(R.id.tvSectionPublisher2);
            TextView subscribe1 = (TextView) rowView.findViewById(R.id.btnSubscribe1);
            TextView subscribe2 = (TextView) rowView.findViewById(R.id.btnSubscribe2);
            LinearLayout sectionLayout1 = (LinearLayout) rowView.findViewById(R.id.llSection1);
            LinearLayout sectionLayout2 = (LinearLayout) rowView.findViewById(R.id.llSection2);
            View separator = rowView.findViewById(R.id.vSeparator);

            // With one unselected section, the second block and the separator are hidden. The
            // first block shows that section.
            if (sections.size() <= 1) {
                FeedSection section1 = sections.get(0);
                setupMoreSectionPage(section1, sectionMetas,
                        sectionLayout1, sectionTitle1, sectionPublisher1, subscribe1);
                separator.setVisibility(View.GONE);
                sectionLayout2.setVisibility(View.GONE);
            } else {
                // The second pick is told the first, so the two blocks never show the same section
                // id.
                FeedSection section1 = pickNonRepeatingSections(sections, null);
                FeedSection section2 = pickNonRepeatingSections(sections, section1);

                separator.setVisibility(View.VISIBLE);
                sectionLayout2.setVisibility(View.VISIBLE);

                setupMoreSectionPage(section1, sectionMetas,
                        sectionLayout1, sectionTitle1, sectionPublisher1, subscribe1);
                setupMoreSectionPage(section2, sectionMetas,
                        sectionLayout2, sectionTitle2, sectionPublisher2, subscribe2);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a random section. With a section to avoid, it keeps drawing until the drawn
     * section's id differs from it.
     */
    private FeedSection pickNonRepeatingSections(List<FeedSection> sections,
                                                 @Nullable FeedSection selectedsection) {
        FeedSection selected = null;
        boolean found = false;
        Random random = new Random();

        if (selectedsection == null) {
            // nextInt(size) returns 0 to size - 1, so any section can be the first pick. The
            // caller only comes here with two or more sections.
            int position = random.nextInt(sections.size());
            selected = sections.get(position);
        } else {
            // Each draw is independent, so the number of draws varies. Example: with two sections
            // and one to avoid, each draw succeeds with probability one half.
            while (!found) {
                int position = random.nextInt(sections.size());
                if (position <= sections.size()-1) {
                    FeedSection section = sections.get(position);
                    if (!selectedsection.getId().equals(section.getId())) {
                        selected = section;
                        found = true;
                    }
                }
            }
        }

        return selected;
    }

    /**
     * Fills one suggestion block: a question title with the section name, an optional "Read from"
     * publisher line, and click handlers for the block and its subscribe button.
     */
    private void setupMoreSectionPage(final FeedSection section,
                                      List<SectionMeta> sectionMetas,
                                      LinearLayout sectionLayout,
                                      TextView sectionTitle,
                                      TextView sectionPublisher,
                                      final TextView subscribe) {
        try {
            String publishers = "";
            // Every meta whose id matches is used, and a later match with sources overwrites an
            // earlier one. Without a match, publishers stays empty and the line is hidden.
            for (SectionMeta sectionMeta : sectionMetas) {
                if (sectionMeta.id.equals(section.getId())) {
                    List<String> displaySourceName = new ArrayList<>();
                    for (String sourceName : sectionMeta.sources) {
                        // Keeps the text before the first "-". Example: "Daily News - Sport" gives
                        // "Daily News". A name without "-" is kept whole, only trimmed.
                        displaySourceName.add(sourceName.split("-")[0].trim());
                    }
                    if (displaySourceName.size() > 0) {
                        publishers = "Read from " + TextUtils.join(", ", displaySourceName);
                    }

                }
            }
            // The section name is wrapped in underline and font tags and parsed as HTML, so it
            // shows underlined and in colour inside the localized question.
            Spanned sectionTitleText = Html.fromHtml(
                    mContext.getString(R.string.feed_more_sections_do_you_love)
                    + " <u><font color=\"#BD3B49\">"+section.getName()+"</font></u>?"
            );
            sectionTitle.setText(sectionTitleText);
            // The label is reset to subscribe on every bind, even for a section the user has
            // subscribed to since.
            subscribe.setText(R.string.subscribe);
            if (sectionPublisher != null && publishers.length() > 0) {
                sectionPublisher.setVisibility(View.VISIBLE);
                sectionPublisher.setText(publishers);
                // Small screens also limit the publisher view itself to two lines. The listener
                // below truncates to two lines on every screen.
                int[] screenReso = SizeUtils.getScreenSize(mContext);
                if (screenReso.length > 1 && screenReso[1] <= 800) {
                    sectionPublisher.setMaxLines(MAX_LINES_TWO);
                }

                ViewTreeObserver vtoTitle = sectionPublisher.getViewTreeObserver();
                vtoTitle.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        ViewTreeObserver obs = sectionPublisher.getViewTreeObserver();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            obs.removeOnGlobalLayoutListener(this);
                        } else {
                            obs.removeGlobalOnLayoutListener(this);
                        }

                        int maxlines = MAX_LINES_TWO;

                        if (sectionPublisher.getLineCount() >= maxlines) {
                            int lineEndIndex = sectionPublisher
                                    .getLayout()
                                    .getLineEnd(maxlines-1);

                            String text = sectionPublisher.getText()
                                    .subSequence(0, lineEndIndex - 3) + "...";
                            sectionPublisher.setText(Html.fromHtml(text));
                        }
                    }
                });

            } else if (sectionPublisher != null) {
                sectionPublisher.setVisibility(View.GONE);
            }
            // The current subscription state is read at click time, not at bind time, so the host
            // receives the state as it is when the block is tapped.
            sectionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        boolean isSectionSubscribed = SectionDataHelper.getInstance()
                                .isSectionSubscribed(section.getId());
                        mListener.onSectionClicked(section, isSectionSubscribed);
                    }
                }
            });

            subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        boolean isSectionSubscribed = SectionDataHelper.getInstance()
                                .isSectionSubscribed(section.getId());
                        // The label flips before the host is called, based on the state read
                        // before the click. A subscribed section shows "subscribe" again. Nothing
                        // changes when the listener is null.
                        if (isSectionSubscribed) {
                            subscribe.setText(R.string.subscribe);
                        } else {
                            subscribe.setText(R.string.unsubscribe);
                        }
                        mListener.onSubscribeClicked(section);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Header row of a campaign insert: a title cut to two lines and two borders sharing one
     * randomly chosen colour.
     */
    private void setupInsertsCampaignHeader(final View rowView, final Feed item) {
        try {
            final TextView titleText = (TextView) rowView.findViewById(R.id.title_text);
            if (item.getTitle() != null) {
                titleText.setText(Html.fromHtml(item.getTitle()));
            }

            ViewTreeObserver vtoTitle = titleText.getViewTreeObserver();
            vtoTitle.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    try {
                        ViewTreeObserver obs = titleText.getViewTreeObserver();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            obs.removeOnGlobalLayoutListener(this);
                        } else {
                            obs.removeGlobalOnLayoutListener(this);
                        }

                        if (titleText.getLineCount() >= MAX_LINES_TWO) {
                            int lineEndIndex = titleText
                                    .getLayout()
                                    .getLineEnd(MAX_LINES_TWO - 1);

                            String text = titleText.getText()
                                    .subSequence(0, lineEndIndex - 3) + "...";
                            titleText.setText(Html.fromHtml(text));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            View border1 = rowView.findViewById(R.id.border_1);
            View border2 = rowView.findViewById(R.id.border_2);
            int colorId = R.color.spot_inserts_border_3;

            Random random = new Random();

            // nextInt(4) gives 0..3, so the index is 1..4 and each case is reachable. The colour
            // is chosen again on every bind, so a header can change colour when it is rebound.
            int randomIdx = random.nextInt(4)+1;
            switch (randomIdx) {
                case 1:
                    colorId = R.color.spot_inserts_border_1;
                    break;
                case 2:
                    colorId = R.color.spot_inserts_border_2;
                    break;
                case 3:
                    colorId = R.color.spot_inserts_border_3;
                    break;
                case 4:
                    colorId = R.color.spot_inserts_border_4;
                    break;
            }

            border1.setBackgroundColor(mContext.getResources().getColor(colorId));
            border2.setBackgroundColor(mContext.getResources().getColor(colorId));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page position given to the last generateExternalAd call, or 0 before any call.
     */
    public int getCurrentExternalAdPosition() {
        return mCurrentExternalAdPosition;
    }

    /**
     * Campaign insert item with a two-line title, an image and a play icon. The icon follows the
     * isVideo argument, which setupPageLayout derives from the layout kind, not from the item
     * type.
     */
    public void setupInsertsCampaignFeed(View rowView, final Feed item, boolean isVideo) {
        try {
            final TextView titleText = (TextView) rowView.findViewById(R.id.title_text);
            if (item.getTitle() != null) {
                titleText.setText(Html.fromHtml(item.getTitle()));
            }

            ViewTreeObserver vtoTitle = titleText.getViewTreeObserver();
            vtoTitle.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = titleText.getViewTreeObserver();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }

                    if (titleText.getLineCount() >= MAX_LINES_TWO) {
                        int lineEndIndex = titleText
                                .getLayout()
                                .getLineEnd(MAX_LINES_TWO - 1);

                        String text = titleText.getText()
                                .subSequence(0, lineEndIndex - 3) + "...";
                        titleText.setText(Html.fromHtml(text));
                    }
                }
            });
            ImageView imageView = (ImageView) rowView.findViewById(R.id.feed_image);
            setupImageView(imageView, null, item.getThumbnailUrl());

            ImageView mPlayIcon = (ImageView) rowView.findViewById(R.id.play_icon);
            if (isVideo) {
                mPlayIcon.setVisibility(View.VISIBLE);
            } else {
                mPlayIcon.setVisibility(View.GONE);
            }
            setupItemCover(rowView, item, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Header of a popular-inserts group. A subscribe button appears only for SUBSCRIBE_SECTION
     * items, and the title is cut to three lines.
     */
    private void setupInsertsPopularHeader(final View rowView, final Feed item) {
        try {
            final TextView titleText = (TextView) rowView.findViewById(R.id.title_text);
            if (item.getTitle() != null) {
                titleText.setText(Html.fromHtml(item.getTitle()));
            }

            final TextView btnSubscribe = (TextView) rowView.findViewById(R.id.tvSubscribe);
            if (btnSubscribe != null &&
                    ExtraFeedTypeEnum.SUBSCRIBE_SECTION.getString()
                            .equals(item.getExtraActionType())) {
                btnSubscribe.setVisibility(View.VISIBLE);
                btnSubscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The section is built from the item's category alone, since only its id
                        // is needed for the lookup and the host callback. Nothing happens without
                        // a category.
                        if (mListener != null && item.getCategory() != null) {
                            FeedSection section = new FeedSection(item.getCategory(), null, null);
                            boolean isSubscribed = SectionDataHelper.getInstance()
                                    .isSectionSubscribed(section.getId());
                            // As in setupMoreSectionPage, the label shows the opposite of the
                            // state read before the click, because the host is expected to toggle
                            // it.
                            if (isSubscribed) {
                                btnSubscribe.setText(R.string.subscribe);
                            } else {
                                btnSubscribe.setText(R.string.unsubscribe);
                            }
                            // The title moves to left alignment only after a click. A freshly
                            // bound header with a visible button keeps whatever gravity the view
                            // already had.
                            titleText.setGravity(Gravity.LEFT|Gravity.CENTER);
                            mListener.onSubscribeClicked(section);

                        }
                    }
                });
                FeedSection section = new FeedSection(item.getCategory(), null, null);
                boolean isSubscribed = SectionDataHelper.getInstance()
                        .isSectionSubscribed(section.getId());
                // At bind time the label matches the current state: a subscribed section shows
                // "unsubscribe".
                if (isSubscribed) {
                    btnSubscribe.setText(R.string.unsubscribe);
                } else {
                    btnSubscribe.setText(R.string.subscribe);
                }
            } else if (btnSubscribe != null) {
                // Without the subscribe action, the button is hidden and the title is centred. The
                // title is left as it was when the layout has no button at all.
                titleText.setGravity(Gravity.CENTER);
                btnSubscribe.setVisibility(View.GONE);
            }

            ViewTreeObserver vtoTitle = titleText.getViewTreeObserver();
            vtoTitle.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    ViewTreeObserver obs = titleText.getViewTreeObserver();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }

                    if (titleText.getLineCount() >= MAX_LINES_THREE) {
                        int lineEndIndex = titleText
                                .getLayout()
                                .getLineEnd(MAX_LINES_THREE - 1);

                        String text = titleText.getText()
                                .subSequence(0, lineEndIndex - 3) + "...";
                        titleText.setText(Html.fromHtml(text));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Popular item with a rank number, a two-line title, an image, a play icon chosen by isVideo,
     * and the compact source line.
     */
    public void setupInsertsPopularFeed(View rowView, final Feed item, boolean isVideo) {
        try {
            final TextView titleText = (TextView) rowView.findViewById(R.id.title_text);
            if (item.getTitle() != null) {
                titleText.setText(Html.fromHtml(item.getTitle()));
            }

            ViewTreeObserver vtoTitle = titleText.getViewTreeObserver();
            vtoTitle.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    ViewTreeObserver obs = titleText.getViewTreeObserver();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }

                    if (titleText.getLineCount() >= MAX_LINES_TWO) {
                        int lineEndIndex = titleText
                                .getLayout()
                                .getLineEnd(MAX_LINES_TWO - 1);

                        String text = titleText.getText()
                                .subSequence(0, lineEndIndex - 3) + "...";
                        titleText.setText(Html.fromHtml(text));
                    }
                }
            });
            ImageView imageView = (ImageView) rowView.findViewById(R.id.feed_image);
            setupImageView(imageView, null, item.getThumbnailUrl());

            TextView rankText = (TextView) rowView.findViewById(R.id.tvRank);
            // The empty string forces string concatenation, so the rank is shown as its decimal
            // text and not treated as a string resource id.
            rankText.setText("" + item.getRank());

            ImageView mPlayIcon = (ImageView) rowView.findViewById(R.id.play_icon);
            if (isVideo) {
                mPlayIcon.setVisibility(View.VISIBLE);
            } else {
                mPlayIcon.setVisibility(View.GONE);
            }

            setupBottomViewCompact(rowView, item);

            setupItemCover(rowView, item, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Header of the nearby places group. It only sets the title and cuts it to two lines after
     * layout.
     */
    private void setupNearbyPlacesHeader(final View rowView, final Feed item) {
        try {
            final TextView titleText = (TextView) rowView.findViewById(R.id.title_text);
            if (item.getTitle() != null) {
                titleText.setText(Html.fromHtml(item.getTitle()));
            }

            ViewTreeObserver vtoTitle = titleText.getViewTreeObserver();
            vtoTitle.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    try {
                        ViewTreeObserver obs = titleText.getViewTreeObserver();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            obs.removeOnGlobalLayoutListener(this);
                        } else {
                            obs.removeGlobalOnLayoutListener(this);
                        }

                        if (titleText.getLineCount() >= MAX_LINES_TWO) {
                            int lineEndIndex = titleText
                                    .getLayout()
                                    .getLineEnd(MAX_LINES_TWO - 1);

                            String text = titleText.getText()
                                    .subSequence(0, lineEndIndex - 3) + "...";
                            titleText.setText(Html.fromHtml(text));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a place card: name, description or address, category, distance, logo, phone and
     * directions buttons, and a promo tag. A tap on the card opens place details.
     */
    public void setupNearbyPlacesFeed(final View rowView, final Feed item) {
        try {
            LinearLayout mLayout = (LinearLayout) rowView.findViewById(R.id.feed_place_layout);
            TextView mBusinessName = (TextView) rowView.findViewById(R.id.tvBusinessName);
            TextView mAddress = (TextView) rowView.findViewById(R.id.tvAddress);
            TextView mCompanyName = (TextView) rowView.findViewById(R.id.tvCompanyName);
            TextView mCategory = (TextView) rowView.findViewById(R.id.tvCategory);
            TextView mDistance = (TextView) rowView.findViewById(R.id.tvDistance);
            final ImageView mCompanyLogo = (ImageView) rowView.findViewById(R.id.ivCompanyLogo);
            final ImageView mPhone = (ImageView) rowView.findViewById(R.id.ivPhone);
            final ImageView mDirection = (ImageView) rowView.findViewById(R.id.ivNavigation);
            TextView mPromoTag = (TextView) rowView.findViewById(R.id.promo_tag);

            // Everything is skipped for an item without place data, so a reused view keeps the
            // earlier place's text and listeners.
            if (item.getPlaces() != null) {
                mBusinessName.setText(item.getPlaces().businessName);
                // A null or empty description selects the address.
                if (!TextUtils.isEmpty(item.getPlaces().description)) {
                    mAddress.setText(item.getPlaces().description);
                } else {
                    mAddress.setText(item.getPlaces().address);
                }
                if (mCategory != null) {
                    mCategory.setText(item.getPlaces().categoryName);
                }

                // The distance is inserted into a localized format string exactly as the place
                // object holds it.
                mDistance.setText(String.format(mContext.getString(R.string.local_classified_distance_away),
                        item.getPlaces().distance));

                // The first listed image is used as the logo. Without images, the map image is
                // loaded into the same view instead.
                if (item.getPlaces().images.size() > 0) {
                    Glide.with(mContext)
                            .load(item.getPlaces().images.get(0))
                            .into(mCompanyLogo);
                } else {
                    Glide.with(mContext)
                            .load(item.getPlaces().mapImage)
                            .into(mCompanyLogo);
                }

                if (item.getPlaces().phones.size() > 0) {
                    mPhone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Dashes and spaces are removed before building a tel: URI. Example:
                            // "03-1234 5678" becomes "tel:0312345678", and ACTION_VIEW hands that
                            // to the dialer.
                            String tel = item.getPlaces().phones.get(0)
                                    .replace("-","")
                                    .replace(" ", "");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + tel));
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    // The listener is cleared when there is no phone, so a reused view cannot dial
                    // the number of a place shown before.
                    mPhone.setOnClickListener(null);
                }

                // Directions always go through PlaceUtils with the whole place object.
                mDirection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PlaceUtils.openPlaceInGoogleMaps(mContext, item.getPlaces());
                    }
                });

                // The promo tag shows only when the offers list is non-null and non-empty.
                if (item.getPlaces().offers != null && item.getPlaces().offers.size() > 0) {
                    mPromoTag.setVisibility(View.VISIBLE);
                } else {
                    mPromoTag.setVisibility(View.GONE);
                }

                // The detail screen receives the whole place object with "feed" as referrer,
                // unlike ad items, which send only a place id.
                mLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PlacesDetailActivity.class);
                        intent.putExtra("place", item.getPlaces());
                        intent.putExtra("referrer", "feed");
                        mContext.startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * GENERIC row: puts a square thumbnail into the left container, replacing anything the
     * container held.
     */
    private void setupOneRowView(View rowView, Feed item) {
        try {
            // Rows without a thumbnail URL, or with an empty one, are left unchanged, including
            // any image a reused view already had.
            if (item.getThumbnailUrl() != null && item.getThumbnailUrl().length() > 0) {
                ImageView imageView = new ImageView(mContext);
                if (item.getThumbnailUrl() == null) {
                    imageView
                            .setVisibility(View.GONE);
                } else {
                    // The side of the square is the feeds page height minus twice the vertical
                    // padding. Example: a 900 px page with 16 px padding gives 868 × 868 px.
                    int totalHeight = SizeUtils.getFeedsPageHeight(mContext);
                    int imgHeight = totalHeight -
                            mContext.getResources().getDimensionPixelOffset(R.dimen.feed_item_padding_vertical) * 2;

                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(imgHeight,
                            imgHeight));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setBackgroundColor(mContext.getResources().getColor(R.color.spot_feed_image_default_bg));

                    RelativeLayout holder = (RelativeLayout) rowView
                            .findViewById(R.id.feed_item_left_container);
                    int paddingRight = SizeUtils.convertDipToPixels(mContext, 10);
                    holder.setPadding(0, 0, paddingRight, 0);
                    // The container is cleared first, so binding a reused view again does not
                    // stack a second image beside the first.
                    holder.removeAllViews();
                    holder.addView(imageView);
                    ImageUtils.getInstance().loadImage(mContext, imageView,
                            item.getThumbnailUrl(), item.getImageLoadingSizeType(),
                            Priority.IMMEDIATE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Title, bottom bar and read colours for GENERIC rows. The title is cut to two lines after
     * layout.
     */
    private void setupCommonElements(View rowView, Feed item) {
        try {
            final TextView title = (TextView) rowView
                    .findViewById(R.id.title_text);
            if (title != null) {
                if (item.getTitle() != null) {
                    title.setText(Html.fromHtml(item.getTitle()));
                }

                ViewTreeObserver vto = title.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        try {
                            ViewTreeObserver obs = title.getViewTreeObserver();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                obs.removeOnGlobalLayoutListener(this);
                            } else {
                                obs.removeGlobalOnLayoutListener(this);
                            }

                            if (title.getLineCount() >= MAX_LINES_TWO) {
                                int lineEndIndex = title
                                        .getLayout()
                                        .getLineEnd(MAX_LINES_TWO - 1);

                                String text = title.getText()
                                        .subSequence(0, lineEndIndex - 3) + "...";
                                // Unlike the other truncation listeners, this sets the shortened
                                // text directly without passing it through Html.fromHtml again.
                                title.setText(text);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            setupBottomView(rowView, item, false);
            setupItemCover(rowView, item, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Regular-size bottom bar. Same as passing isCompact=false.
     */
    private void setupBottomView(View rowView, Feed item, boolean isCover) {
        setupBottomView(rowView, item, isCover, false);
    }

    /**
     * Fills the source and time line, colours it for cover or normal rows, and hands the row to
     * FeedButtonUtils for its buttons.
     */
    private void setupBottomView(View rowView, Feed item,
                                 boolean isCover, boolean isCompact) {
        try {

            TextView source = (TextView) rowView
                    .findViewById(R.id.feed_item_text_source);
            TextView ago = (TextView) rowView
                    .findViewById(R.id.feed_item_text_ago);
            View separator = (View) rowView
                    .findViewById(R.id.feed_item_text_separator);
            if (item.getSourceName() != null) {
                String sourceName = item.getSourceName();
                try {
                    // Keeps the text before the first "-", trimmed. Example: "City Times - World"
                    // shows "City Times". The inner catch falls back to the full name.
                    sourceName = item.getSourceName().split("-")[0].trim();
                    source.setText(sourceName);
                } catch (Exception e) {
                    source.setText(sourceName);
                }
            }
            // Sponsored items show the sponsored label in place of a relative time. A null
            // relative time leaves the earlier text in place.
            if (item.getExtraSponsored()) {
                ago.setText(R.string.feed_item_sponsored);
            } else {
                String udt = TimeUtils.getRelativeTimeFormat(item.getDateString(), mContext);
                if (udt != null) {
                    ago.setText(udt);
                }
            }
            // Cover rows put all three views in the cover text colour so they read over the image.
            // Other rows use the meta colour.
            if (isCover) {
                separator.setBackgroundColor(mContext.getResources().getColor(R.color.spot_feed_cover_text_color));
                source.setTextColor(mContext.getResources().getColor(R.color.spot_feed_cover_text_color));
                ago.setTextColor(mContext.getResources().getColor(R.color.spot_feed_cover_text_color));
            } else {
                separator.setBackgroundColor(mContext.getResources().getColor(R.color.feed_text_meta));
                source.setTextColor(mContext.getResources().getColor(R.color.feed_text_meta));
                ago.setTextColor(mContext.getResources().getColor(R.color.feed_text_meta));
            }

            // The FeedButtonUtils singleton is given this adapter's context before each call.
            FeedButtonUtils.getInstance()
                    .setContext(mContext)
                    .setupFeedButton(rowView, mFragment, item,
                            isCover, isCompact);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compact bottom line: the source name and relative time joined into one underlined text, plus
     * a hot-share badge for popular items.
     */
    private void setupBottomViewCompact(View rowView, Feed item) {
        try {
            // Starts empty, so an item with no source and no time shows an empty line. With only a
            // time, the line starts with " | ".
            String category = "";
            if (item.getSourceName() != null) {
                String sourceName = item.getSourceName();
                try {
                    sourceName = item.getSourceName().split("-")[0].trim();
                    category = sourceName;
                } catch (Exception e) {
                    category = sourceName;
                }
            }
            String udt = TimeUtils.getRelativeTimeFormat(item.getDateString(), mContext);
            if (udt != null) {
                // Example: source "Metro - Local" and time "5m" give "Metro | 5m".
                category = category + " | " + udt;
            }
            TextView source = (TextView) rowView
                    .findViewById(R.id.feed_item_text_source_ago);
            SpannableString content = new SpannableString(category);
            // The underline spans the whole text, from 0 to its length.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            source.setText(content);

            int cnt = RealmHandler.getPopularityNumber(item.getContentId());
            TextView hotShare = (TextView) rowView.findViewById(R.id.tvHotShare);
            if (hotShare != null) {
                // The badge shows only for a popularity count above 500. Example: 742 shows the
                // formatted hot-share text, and 500 hides the badge.
                if (cnt > 500) {
                    hotShare.setVisibility(View.VISIBLE);
                    hotShare.setText(String.format(mContext.getResources()
                            .getString(R.string.feed_hot_share), cnt));
                } else {
                    hotShare.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder for pages that are not fixed-slot or external-ad pages. Its rows are generated into
     * content_container on every bind.
     */
    private class CustomViewHolder extends RecyclerView.ViewHolder {

        View mRoot;
        LinearLayout mWrapper;

        public CustomViewHolder(View itemView) {
            super(itemView);
            mRoot = itemView;
            mWrapper = (LinearLayout) itemView.findViewById(R.id.content_container);
        }

        /**
         * The old rows go back to the pool before new ones are built, so this page can reuse them.
         * The root is tagged with the page position.
         */
        public void bind(Page page, int position) {
            recycleViews(mWrapper);
            populatePageViews(mWrapper, page, position);
            mRoot.setTag(position);
        }
    }

    /**
     * Holder for two-item pages whose first layout is an external ad. It shows the second item as
     * a compact cover next to a native ad.
     */
    private class ExternalAdViewHolder extends RecyclerView.ViewHolder {
        private View mRoot;
        private View divider;
        private View newsView;
        private LinearLayout externalAdContainer;

        public ExternalAdViewHolder(View itemView) {
            super(itemView);
            mRoot = itemView;

            divider = itemView.findViewById(R.id.vDivider);
            newsView = itemView.findViewById(R.id.vLayout1);
            externalAdContainer = (LinearLayout) itemView.findViewById(R.id.vLayout2);
        }

        /**
         * The prefix sum gives the global index of this page's first feed, which is used for the
         * news card's click position.
         */
        public void bind(Page page, int position) {
            int startPos = 0;
            for (int i = 0; i < position; i++) {
                Page p = mPages.get(i);
                startPos += p.feeds.size();
            }
            // Index 0 is the external ad slot, so the news card always shows the feed at index 1.
            Feed feed = page.feeds.get(1);
            // Old ad views are removed first, because a new ad view is inflated on every bind.
            externalAdContainer.removeAllViews();
            View externalAdView = generateExternalAd(position, externalAdContainer);
            if (externalAdView != null) {
                feed.setCoverFlag(true);
                // Both ratios are above 0.2, so the title allows 4 lines either way unless the
                // screen falls under the 800 threshold. Without an ad, the news card takes the
                // whole page.
                setupNewsCoverCompactPage(newsView, feed, 0.5f);
                divider.setVisibility(View.VISIBLE);
                externalAdContainer.setVisibility(View.VISIBLE);
                externalAdContainer.addView(externalAdView);
            } else {
                setupNewsCoverCompactPage(newsView, feed, 1f);
                divider.setVisibility(View.GONE);
                externalAdContainer.setVisibility(View.GONE);
            }
            // The click reports the global position of the shown feed, at index 1 of the page.
            newsView.setOnClickListener(new RowViewOnClickListener(feed, startPos + 1));
            mRoot.setTag(position);
        }
    }

    /**
     * Holder for four-item all-news pages. It keeps its four pre-inflated slots in order, so item
     * i always binds to slot i.
     */
    private class Feed4ViewHolder extends RecyclerView.ViewHolder {
        private View mRoot;
        private View view1;
        private View view2;
        private View view3;
        private View view4;
        private List<View> views;

        public Feed4ViewHolder(View itemView) {
            super(itemView);
            mRoot = itemView;

            view1 = itemView.findViewById(R.id.vLayout1);
            view2 = itemView.findViewById(R.id.vLayout2);
            view3 = itemView.findViewById(R.id.vLayout3);
            view4 = itemView.findViewById(R.id.vLayout4);
            views = new ArrayList<>();
            views.add(view1);
            views.add(view2);
            views.add(view3);
            views.add(view4);
        }

        /**
         * Binds into the existing slots instead of generating rows, so nothing goes through the
         * recycled-view pool.
         */
        public void bind(Page page, int position) {
            populatePageViews(views, page, position);
            mRoot.setTag(position);
        }
    }

    /**
     * Five-slot form of Feed4ViewHolder for all-news pages of five items.
     */
    private class Feed5ViewHolder extends RecyclerView.ViewHolder {
        private View mRoot;
        private View view1;
        private View view2;
        private View view3;
        private View view4;
        private View view5;
        private List<View> views;

        public Feed5ViewHolder(View itemView) {
            super(itemView);
            mRoot = itemView;

            view1 = itemView.findViewById(R.id.vLayout1);
            view2 = itemView.findViewById(R.id.vLayout2);
            view3 = itemView.findViewById(R.id.vLayout3);
            view4 = itemView.findViewById(R.id.vLayout4);
            view5 = itemView.findViewById(R.id.vLayout5);
            views = new ArrayList<>();
            views.add(view1);
            views.add(view2);
            views.add(view3);
            views.add(view4);
            views.add(view5);
        }

        /**
         * Items map to slots by index through populatePageViews, which folds each layout into one
         * of the two compact kinds.
         */
        public void bind(Page page, int position) {
            populatePageViews(views, page, position);
            mRoot.setTag(position);
        }
    }
}
