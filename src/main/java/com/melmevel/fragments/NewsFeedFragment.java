/*
 * Shows one category's feed as vertically flipped pages. Batches of 10 are loaded on a background
 * pool and appended as pages as the reader nears the end. Each load captures a load id, and its
 * result is applied on the main thread only if no newer load or offline switch has bumped mLoadId
 * since, so stale responses are dropped. mPages is the list shared with FeedFlipAdapter;
 * feedsItems holds the raw items and its size is the next offset. Without network, or when
 * FeedActivity forces offline, pages come from the Realm cache instead.
 */
package com.melmevel.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.VerticalPagerLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAdsManager;
import com.melmevel.activity.FeedActivity;
import com.melmevel.activity.SectionActivity;
import com.melmevel.adapters.FeedFlipAdapter;
import com.melmevel.api.FeedProvider;
import com.melmevel.api.SectionProvider;
import com.melmevel.constant.FBAdsPlacement;
import com.melmevel.data.RealmHandler;
import com.melmevel.data.SectionDataHelper;
import com.melmevel.events.SectionMetasEvent;
import com.melmevel.events.SectionSubscriptionEvent;
import com.melmevel.model.Feed;
import com.melmevel.model.FeedSection;
import com.melmevel.model.Page;
import com.melmevel.model.SectionMetas;
import com.melmevel.model.SpotInterstitial;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.ThreadPoolManager;
import com.melmevel.utils.ContentAdUtils;
import com.melmevel.utils.FeedModeEnum;
import com.melmevel.utils.FeedTypeEnum;
import com.melmevel.utils.FeedsUtils;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UserAccount;
import com.melmevel.widget.LoadingBox;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The flip-page feed of one category ("top-stories" or a section id, argument "feed_item_type").
 */
public class NewsFeedFragment extends Fragment implements FeedFlipAdapter.FeedFlipAdapterListener,
        VerticalPagerLayoutManager.OnPageChangedListener {
    /**
     * The home feed's category is the only one that sends the selected section ids and fetches
     * section metas.
     */
    private static final String TOP_STORIES = "top-stories";
    /**
     * Sent as the request limit. The offset for later batches is the number of items held, not a
     * multiple of this value.
     */
    private static final int FEED_BATCH_SIZE = 10;
    // pages left before the last one when the next batch is requested
    private static final int LOAD_MORE_PAGES_LEFT = 2;

    /**
     * Set by loadFeeds and cleared once a result is applied or offline mode takes over; while
     * true, no load-more starts.
     */
    boolean isLoading;
    /**
     * Null until the first successful or offline load; its size is the offset of the next batch.
     */
    List<Feed> feedsItems;

    private String mCategoryId;
    /**
     * Handed to FeedFlipAdapter by reference, so it is changed in place and the adapter is
     * notified after each change.
     */
    private final ArrayList<Page> mPages = new ArrayList<>();
    private FeedFlipAdapter feedAdapter;
    private VerticalPagerLayoutManager mLayoutManager;
    private LoadingBox loadingBox;
    private View offlineBar;
    /**
     * Remembers the requested bar state so a view created later can apply it.
     */
    private boolean mShowOfflineBar;
    private NativeAdsManager mAdsManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Incremented by every load and every offline switch. A background result is applied only if
     * this still equals the id captured when its load started.
     */
    private int mLoadId;
    /**
     * Sent to the provider as the page index. It goes back to 0 on refresh and advances once per
     * applied batch.
     */
    private int mPageIndex;
    /**
     * Becomes false after a batch with no items, which stops further load-more requests.
     */
    private boolean mHasMore = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to top stories when there are no arguments or no "feed_item_type" key.
        mCategoryId = getArguments() != null ? getArguments().getString("feed_item_type", TOP_STORIES) : TOP_STORIES;
        EventBus.getDefault().register(this);
        // The home feed fetches the server's section metas once per launch; the install referrer goes with them.
        if (TOP_STORIES.equals(mCategoryId)) {
            ThreadPoolManager.startApiRequestTask(new Runnable() {
                @Override
                public void run() {
                    SectionMetas metas = new SectionProvider().getUserSection(null);
                    if (metas != null) {
                        // The metas are handed to the main thread through the SectionMetasEvent
                        // subscriber below.
                        EventBus.getDefault().post(new SectionMetasEvent(metas));
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_feed_fragment, container, false);
        offlineBar = view.findViewById(R.id.tvOfflineBar);
        // Applies any showOfflineBar call made before this view existed.
        offlineBar.setVisibility(mShowOfflineBar ? View.VISIBLE : View.GONE);
        loadingBox = (LoadingBox) view.findViewById(R.id.loadingBox);
        loadingBox.setOnTimeoutListener(new NewsFeedFragmentTimeoutListener(this));

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvFeed);
        mLayoutManager = new VerticalPagerLayoutManager(recyclerView);
        mLayoutManager.setOnPageChangedListener(this);
        recyclerView.setLayoutManager(mLayoutManager);
        feedAdapter = new FeedFlipAdapter(getActivity(), this, mPages, mCategoryId, this);
        recyclerView.setAdapter(feedAdapter);

        if (!UserAccount.getInstance().isPremiumUser()) {
            // Requests up to 5 native ads for this placement; users with premium accounts get no
            // ads manager at all.
            mAdsManager = new NativeAdsManager(getActivity(), FBAdsPlacement.SPOT_NEWS_FEED, 5);
            mAdsManager.setListener(new NewsFeedFragmentAdsListener(this));
            mAdsManager.loadAds();
        }
        // Without force, a recreated view over a feed that already has items keeps its pages
        // instead of reloading.
        refreshNewsFeed(mCategoryId, false);
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reloads from the first batch. Without force, a feed that already has items is kept. Before
     * the view exists this does nothing: the feed loads when the view is created.
     */
    public void refreshNewsFeed(String categoryId, boolean force) {
        // Before onCreateView, feedAdapter is null and this returns; the load then starts from
        // onCreateView.
        if (feedAdapter == null || getActivity() == null || (!force && feedsItems != null && feedsItems.size() > 0)) {
            return;
        }
        mCategoryId = categoryId;
        boolean forceOffline = FeedActivity.getInstance() != null && FeedActivity.getInstance().getForceOffline();
        if (!SettingsUtils.getInstance().checkNetworkConnected() || forceOffline) {
            setupOfflineMode();
            return;
        }
        // The first batch is requested with page index 0; loadFeeds(true) also sets offset 0.
        mPageIndex = 0;
        loadFeeds(true);
    }

    public void flipToTop() {
        if (mLayoutManager != null && mPages.size() > 0) {
            mLayoutManager.fastScrollToTop();
        }
    }

    public void showOfflineBar(boolean show) {
        mShowOfflineBar = show;
        if (offlineBar != null) {
            offlineBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void loadFeeds(final boolean reset) {
        // Incrementing first makes any load still in flight stale, so only the newest result is
        // applied.
        final int loadId = ++mLoadId;
        // Example: after two applied batches of 10, the next request asks from offset 20.
        final int offset = reset ? 0 : feedsItems.size();
        final int pageIndex = mPageIndex;
        // Values are captured on the main thread, so the worker does not read fields that may
        // change while it runs.
        final Context context = getActivity().getApplicationContext();
        final String categoryId = mCategoryId;
        // Only the home feed sends the selected section ids; other categories send null.
        final String categories = TOP_STORIES.equals(categoryId) ? selectedSectionIds() : null;
        isLoading = true;
        if (reset) {
            // The loading box is shown only for a first batch; a load-more runs without it.
            loadingBox.loading();
        }
        ThreadPoolManager.startApiRequestTask(new Runnable() {
            @Override
            public void run() {
                ArrayList<Feed> items = null;
                ArrayList<Feed> extras = null;
                // Any exception leaves items null, which onFeedsLoaded treats as a failed load.
                try {
                    FeedProvider provider = new FeedProvider(context);
                    provider.setPageIndex(pageIndex).setLimit(FEED_BATCH_SIZE);
                    JSONObject result = provider.getFeeds(categoryId, FeedModeEnum.POPULAR.getString(),
                            offset, "", "", categories, null);
                    if (result != null) {
                        items = FeedsUtils.getInstance().retrieveFeedsFromData(context, result, categoryId);
                        if (result.has("extra")) {
                            extras = FeedsUtils.getInstance().getExtraFeeds(result.getJSONArray("extra"), null);
                        }
                        if (result.has("content_ads")) {
                            // Content ads are stored from the worker thread, before the result is
                            // checked for staleness.
                            ContentAdUtils.getInstance().setContentAds(result.getJSONObject("content_ads"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ArrayList<Feed> loaded = items;
                final ArrayList<Feed> loadedExtras = extras;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A stale result, or one arriving while there is no adapter, is dropped
                        // here without touching isLoading.
                        if (loadId == mLoadId && feedAdapter != null) {
                            onFeedsLoaded(loaded, loadedExtras, reset);
                        }
                    }
                });
            }
        });
    }

    /**
     * A failed or empty first batch shows the broken page; a failed later batch is dropped.
     */
    private void onFeedsLoaded(ArrayList<Feed> items, ArrayList<Feed> extras, boolean reset) {
        // Example: a first batch returning [] shows the retry page, while a load-more returning []
        // passes this check and sets mHasMore to false.
        if (items == null || (reset && items.isEmpty())) {
            isLoading = false;
            loadingBox.dismiss();
            if (reset) {
                showRetry();
            }
            return;
        }
        // A first batch replaces everything: items, pages, the native ad, and the page-splitting
        // state in FeedsUtils.
        if (reset) {
            feedsItems = new ArrayList<>();
            mPages.clear();
            feedAdapter.clearNativeAd();
            FeedsUtils.getInstance().resetDataControl();
        }
        // Advances only when a batch is applied, so a dropped load-more is retried with the same
        // page index.
        mPageIndex++;
        mHasMore = items.size() > 0;
        feedsItems.addAll(items);
        if (extras != null) {
            for (Feed extra : extras) {
                // Interstitial extras also go to the adapter separately; all extras still go to
                // breakItemsIntoPages below.
                if (FeedTypeEnum.INTERSTITIAL_AD.getType().equals(extra.getItemType())) {
                    feedAdapter.addInterstitialAd(new SpotInterstitial(extra));
                }
            }
        }
        // Only the new items are split into pages and appended, so pages already shown keep their
        // positions.
        mPages.addAll(FeedsUtils.getInstance().breakItemsIntoPages(false, items, extras, null, true));
        feedAdapter.notifyDataSetChanged();
        if (reset) {
            mLayoutManager.scrollToPosition(0);
        }
        // A successful online load hides any offline bar left from an earlier offline display.
        showOfflineBar(false);
        completeLoadNewFeeds();
    }

    private String selectedSectionIds() {
        List<String> ids = new ArrayList<>();
        for (FeedSection section : SectionDataHelper.getInstance().getSelectedSections()) {
            ids.add(section.getId());
        }
        // Example: sections "a" and "b" give "a,b"; with no selected sections the value is "".
        return TextUtils.join(",", ids);
    }

    /**
     * Shows the broken page, whose button reloads the feed. The load keeps running, so its result
     * still replaces this page.
     */
    void showRetry() {
        // Replaces every page, including batches already loaded.
        mPages.clear();
        mPages.addAll(FeedsUtils.getInstance().insertBrokenPages());
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * The pages cached in Realm for this category, or the offline page when there are none.
     */
    void setupOfflineMode() {
        // Bumping the id drops any online result still in flight, so it cannot overwrite the
        // cached pages.
        mLoadId++;
        isLoading = false;
        loadingBox.dismiss();
        List<Feed> cached = RealmHandler.getFeeds(mCategoryId);
        feedsItems = cached != null ? cached : new ArrayList<Feed>();
        mPages.clear();
        if (feedsItems.size() > 0) {
            // The page-splitting state is reset before the cached items are split, as for a first
            // online batch.
            FeedsUtils.getInstance().resetDataControl();
            mPages.addAll(FeedsUtils.getInstance().breakItemsIntoPages(false, feedsItems, null, false));
        } else {
            mPages.addAll(FeedsUtils.getInstance().insertOfflinePages());
        }
        feedAdapter.notifyDataSetChanged();
        showOfflineBar(true);
    }

    void completeLoadNewFeeds() {
        isLoading = false;
        loadingBox.dismiss();
    }

    void requestNativeAd() {
        if (mAdsManager != null && feedAdapter != null) {
            // Each call adds the manager's next ad to the adapter.
            feedAdapter.addNativeAd(mAdsManager.nextNativeAd());
        }
    }

    @Override
    public void onCurrentPageChanged(int currentReadingPage) {
        // Load-more needs no load in flight, more items expected, and at least one item held, so a
        // broken or offline page with no items never triggers it.
        if (!isLoading && mHasMore && feedsItems != null && feedsItems.size() > 0
                && currentReadingPage >= mPages.size() - 1 - LOAD_MORE_PAGES_LEFT) {
            loadFeeds(false);
        }
    }

    @Override
    public void loadMoreExternalAd() {
        if (mAdsManager != null) {
            // Called by the adapter when it needs more ads; this asks the manager to load another
            // set.
            mAdsManager.loadAds();
        }
    }

    @Override
    public void onSectionClicked(FeedSection section, boolean isSubscribed) {
        Intent intent = new Intent(getActivity(), SectionActivity.class);
        intent.putExtra(SectionActivity.EXTRA_FEED_SECTION, section);
        intent.putExtra(SectionActivity.EXTRA_SUBSCRIBE_FLAG, isSubscribed);
        intent.putExtra(SectionActivity.EXTRA_REFERRER, "feed more sections");
        startActivity(intent);
    }

    @Override
    public void onSubscribeClicked(FeedSection section) {
        SectionDataHelper helper = SectionDataHelper.getInstance();
        // Toggles the subscription: a subscribed section is left, any other is subscribed.
        if (helper.isSectionSubscribed(section.getId())) {
            helper.unsubscribeSection(section.getId());
        } else {
            helper.subscribeSection(section.getId());
        }
    }

    /**
     * A section subscribed or left in its own screen changes what the home feed asks for.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SectionSubscriptionEvent event) {
        // Only the home feed's request depends on subscriptions; force bypasses the
        // keep-existing-items check in refreshNewsFeed.
        if (TOP_STORIES.equals(mCategoryId)) {
            refreshNewsFeed(mCategoryId, true);
        }
    }

    /**
     * Keeps the server's section metas, whose publisher line the "more sections" row shows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SectionMetasEvent event) {
        SectionDataHelper.getInstance().setSectionImages(event.sectionMetas);
        if (feedAdapter != null) {
            // Rebinds the visible pages so rows pick up the new section images and metas.
            feedAdapter.notifyDataSetChanged();
        }
    }
}
