/*
 * Robolectric tests that drive the reading screens from entry to follow-up. Each test reaches
 * ContentViewActivity through an intent built by open, a feed or list tap, or a view link. It then
 * waits in read until the pager holds its one item and the page is either flagged as browser mode
 * or loaded as HTML. After that it taps links, menu items and buttons and checks the next started
 * intent or the stored state in RealmHandler. The helpers work as a chain: html reads what the
 * page loaded, firstLink picks a link of one scheme out of that HTML, and click follows it through
 * the page's own WebViewClient. setUp hands the start state of every test to NewsTest.prepare.
 */
package com.melmevel.news;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevel.EumakhApplication;
import com.melmevel.TestEumakhApplication;
import com.melmevel.activity.ContentViewActivity;
import com.melmevel.activity.FavoritesActivity;
import com.melmevel.activity.FeedActivity;
import com.melmevel.activity.ImageDetailActivity;
import com.melmevel.activity.ImageGroupActivity;
import com.melmevel.activity.InterstitialActivity;
import com.melmevel.activity.MultiImageDetailActivity;
import com.melmevel.activity.TopSharedActivity;
import com.melmevel.activity.WebviewActivity;
import com.melmevel.api.EumakhHttp;
import com.melmevel.data.RealmHandler;
import com.melmevel.model.Feed;
import com.melmevel.model.SpotInterstitial;
import com.melmevel.news.malaysia.R;
import com.melmevel.service.CachingService;
import com.melmevel.utils.ExternalAdUtils;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UserAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.melmevel.activity.ContentViewActivity.EXTRA_LAUNCHER_TYPE;
import static com.melmevel.activity.ContentViewActivity.EXTRA_SELECTED_CONTENT_ID;
import static com.melmevel.news.NewsTest.BUDGET;
import static com.melmevel.news.NewsTest.loadedFeed;
import static com.melmevel.news.NewsTest.next;
import static com.melmevel.news.NewsTest.start;
import static com.melmevel.news.NewsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading: articles, videos, saved articles, images, top shared, caching, VIEW links. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    /**
     * Runs before each test, so every test begins from whatever NewsTest.prepare sets up.
     */
    @Before
    public void setUp() {
        NewsTest.prepare();
    }

    /**
     * Builds the article screen's start intent from an application context, since no activity is
     * needed to start it. The launcher type selects the entry path, and the video test gets two
     * different players from 0 and 1. The content id selects the item.
     */
    static Intent open(String contentId, int launcher) {
        return new Intent(RuntimeEnvironment.getApplication(), ContentViewActivity.class)
                .putExtra(EXTRA_LAUNCHER_TYPE, launcher).putExtra(EXTRA_SELECTED_CONTENT_ID, contentId);
    }

    /**
     * Returns the HTML last passed to loadDataWithBaseURL on the article WebView. It returns null
     * when that view is missing or nothing was loaded that way yet, so a page shown only by URL
     * also gives null. read treats that null as "not ready yet".
     */
    static String html(Activity article) {
        WebView page = article.findViewById(R.id.wvArticle);
        return page == null || shadowOf(page).getLastLoadDataWithBaseURL() == null ? null
                : shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    /** The article screen once its item is loaded and, for an app-view article, its page shown. */
    static ContentViewActivity read(Intent intent) throws Exception {
        // Polls until the pager holds exactly one page and the activity has either set browserFlag
        // or loaded HTML. Without this wait, the assertions that follow would race the item's
        // fetch.
        ContentViewActivity article = start(ContentViewActivity.class, intent);
        ViewPager pager = article.findViewById(R.id.contentPager);
        waitFor(() -> pager.getAdapter().getCount() == 1 && (article.browserFlag || html(article) != null));
        return article;
    }

    /**
     * Follows a link as a tap inside the page would. The page's WebViewClient must claim the URL
     * by returning true, or the test fails, and the intent the activity then started is returned.
     */
    static Intent click(Activity article, String link) throws Exception {
        WebView page = article.findViewById(R.id.wvArticle);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        return next(article);
    }

    /**
     * The pattern matches the scheme, a colon and every character up to the next double quote,
     * which is the value of an href. For example, with scheme "related" and a page containing
     * href="related:n3", it returns "related:n3". If no match is found, the test fails with the
     * whole HTML as the message.
     */
    static String firstLink(String html, String scheme) {
        Matcher link = Pattern.compile(scheme + ":[^\"]*").matcher(html);
        assertTrue(html, link.find());
        return link.group();
    }

    @Test
    public void feedTapReadsTheArticleWithItsLinksToggleAndSave() throws Exception {
        // Taps the budget row of the loaded home feed, and the article is then read from the
        // intent that FeedActivity.getInstance started.
        RecyclerView feed = loadedFeed(NewsTest.home());
        NewsTest.row(feed, BUDGET).performClick();
        ContentViewActivity article = read(next(FeedActivity.getInstance()));
        String html = html(article);
        // Both the article body and a second text block must be in the loaded HTML, which shows
        // the page carries its related links as well as the story.
        assertTrue(html, html.contains("approved the budget on Thursday") && html.contains("Budget 2016 special"));

        // A popular: link must open another article with the popular launcher type, and that
        // article must still get an action bar.
        Intent popular = click(article, firstLink(html, "popular"));
        assertEquals(ContentViewActivity.CONTENT_LAUNCHER_TYPE_CONTENT_POPULAR, popular.getIntExtra(EXTRA_LAUNCHER_TYPE, -1));
        assertTrue(read(popular).getSupportActionBar() != null);
        String related = firstLink(html, "related");
        // substring(8) drops the 8 characters of "related:", so the id after the scheme must be
        // exactly the content id in the new article's intent.
        assertEquals(related.substring(8), click(article, related).getStringExtra(EXTRA_SELECTED_CONTENT_ID));

        WebView page = article.findViewById(R.id.wvArticle);
        // The toggle swaps the loaded HTML for the item's web page, whose URL ends in the item's
        // share path.
        article.toggleWeb.performClick();
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/s/malaysia-news/n1"));

        // The first save tap stores the item at once, giving isSaved 1. The second tap only asks
        // for confirmation, and the main looper must be idled after the positive button so its
        // handler has run before the state is checked.
        shadowOf(article).clickMenuItem(R.id.menu_save);
        assertEquals(1, RealmHandler.isSaved("n1"));
        shadowOf(article).clickMenuItem(R.id.menu_save);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, RealmHandler.isSaved("n1"));

        // The share menu must show a dialog. It is dismissed here and kept as a reference, so the
        // check after the selection menu can tell a new dialog from this one.
        shadowOf(article).getOptionsMenu().performIdentifierAction(R.id.menu_share, 0);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.dismiss();
        // Starts a text-selection action mode whose callback adds Select all, Copy and Share with
        // ids 1 to 3. The callback itself only returns true on a click, so the final assertion
        // shows that the page must turn Share (id 3) into a new, showing share dialog.
        ActionMode selection = page.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add(0, 1, 0, "Select all");
                menu.add(0, 2, 0, "Copy");
                menu.add(0, 3, 0, "Share");
                return true;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return true;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        selection.getMenu().performIdentifierAction(3, 0);
        assertTrue(ShadowDialog.getLatestDialog() != share && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anArticleSharedToAChatAppSendsALinkThatOpensIt() throws Exception {
        // A chat app is installed first, so the share grid has an entry at position 0 to tap.
        TestEumakhApplication.installChatApp();
        ContentViewActivity article = read(open("n1", 0));
        shadowOf(article).getOptionsMenu().performIdentifierAction(R.id.menu_share, 0);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid)).performItemClick(null, 0, 0);
        // The share intent sent to the chat app is turned back into the link a recipient would
        // open. Starting FeedActivity with that link must lead to the same article.
        Intent link = TestEumakhApplication.openedLink(next(article));
        ContentViewActivity opened = read(next(start(FeedActivity.class, link)));
        assertTrue(html(opened).contains("approved the budget on Thursday"));
    }

    @Test
    public void everySecondArticleMeetsTheInterstitial() throws Exception {
        Feed ad = new Feed();
        ad.setTitle("Go ad-free");
        ad.setUrl("http://example.invalid/vip");
        // The interstitial counter is reset so this test's two reads are the first two counted.
        SettingsUtils.getInstance().resetInterstitial();
        Activity first = read(open("n3", 0).putExtra(ContentViewActivity.EXTRA_SPOT_INTERSTITIAL, new SpotInterstitial(ad)));
        // The first article read after a reset starts nothing.
        assertNull(shadowOf(first).getNextStartedActivity());
        Activity second = read(open("n1", 0).putExtra(ContentViewActivity.EXTRA_SPOT_INTERSTITIAL, new SpotInterstitial(ad)));
        // The second article starts InterstitialActivity, carrying the spot interstitial built
        // from the ad feed.
        Intent shown = shadowOf(second).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), shown.getComponent().getClassName());

        InterstitialActivity interstitial = start(InterstitialActivity.class, shown);
        assertEquals("Go ad-free", ((TextView) interstitial.findViewById(R.id.tvInterstitialTitle)).getText().toString());
        // The call-to-action button must open WebviewActivity, with the ad's URL as its target
        // page, and finish the interstitial.
        interstitial.findViewById(R.id.btnInterstitialCta).performClick();
        Intent cta = shadowOf(interstitial).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), cta.getComponent().getClassName());
        assertTrue(interstitial.isFinishing());
    }

    @Test
    public void premiumReaderMeetsNoInterstitial() throws Exception {
        // Premium ad-free status is set while external ads are enabled and the counter is reset.
        // The ad needs no URL here because neither read may start any activity.
        UserAccount.getInstance().updatePremiumAdsFree(true);
        ExternalAdUtils.setExternalAdEnabled(true);
        SettingsUtils.getInstance().resetInterstitial();
        Feed ad = new Feed();
        ad.setTitle("Go ad-free");
        for (String id : new String[]{"n3", "n1"}) {
            Activity article = read(open(id, 0).putExtra(ContentViewActivity.EXTRA_SPOT_INTERSTITIAL, new SpotInterstitial(ad)));
            assertNull(shadowOf(article).getNextStartedActivity());
        }
    }

    @Test
    public void videoPlaysInYoutubeOrInItsPageFromANotification() throws Exception {
        // Launcher type 0 builds an in-page player frame. NewsTest.collect gathers text from that
        // frame, and the wait lasts until the collected text names the video id.
        Activity fromFeed = start(ContentViewActivity.class, open("n6", 0));
        waitFor(() -> fromFeed.findViewById(R.id.flYoutubePlayer) != null
                && NewsTest.collect(fromFeed.findViewById(R.id.flYoutubePlayer), new StringBuilder()).toString().contains("vid-goal-01"));
        assertEquals("Goal of the week", ((TextView) fromFeed.findViewById(R.id.tvVideoTitle)).getText().toString());

        // Launcher type 1 shows the video through a WebView that loads the item's share page
        // instead.
        Activity fromNotification = start(ContentViewActivity.class, open("n6", 1));
        waitFor(() -> fromNotification.findViewById(R.id.wvVideo) != null);
        WebView page = fromNotification.findViewById(R.id.wvVideo);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/s/malaysia-news/n6"));
    }

    @Test
    public void savedArticlesListAndRemove() throws Exception {
        // Every saved item is toggled off first, so the list below holds exactly the two saved
        // here.
        for (Feed feed : RealmHandler.getSavedArticles(null)) {
            RealmHandler.toggleSaved(feed.getContentId());
        }
        // Both articles are read before they are toggled, so their items are in place when
        // toggleSaved marks them.
        read(open("n1", 0));
        read(open("n3", 0));
        RealmHandler.toggleSaved("n1");
        RealmHandler.toggleSaved("n3");
        FavoritesActivity saved = start(FavoritesActivity.class, new Intent());
        ListView list = saved.findViewById(R.id.lvFavorites);
        assertEquals(2, list.getAdapter().getCount());

        // Tapping the first row must open it with the favorites launcher type, and its id is kept
        // to check its unsaved state later.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent read = next(saved);
        assertEquals(ContentViewActivity.CONTENT_LAUNCHER_TYPE_FAVORITES, read.getIntExtra(EXTRA_LAUNCHER_TYPE, -1));
        String first = read.getStringExtra(EXTRA_SELECTED_CONTENT_ID);

        // The row's toggle unsaves the item and drops it from the list at once, so the count goes
        // from 2 to 1. The second toggle empties the list, and the empty view shows.
        list.getAdapter().getView(0, null, list).findViewById(R.id.feed_item_toggle_layout).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, RealmHandler.isSaved(first));
        list.getAdapter().getView(0, null, list).findViewById(R.id.feed_item_toggle_layout).performClick();
        assertTrue(saved.findViewById(R.id.favoriteEmpty).isShown());
    }

    @Test
    public void articleImagesOpenTheDetailToDownloadAndTheGallery() throws Exception {
        ContentViewActivity article = read(open("n7", 0));
        // An images: link opens the gallery with the full URL list, and its third entry (index 2)
        // must end with the teal image.
        Intent gallery = click(article, firstLink(html(article), "images"));
        assertTrue(((List<?>) gallery.getSerializableExtra(MultiImageDetailActivity.ARGS_IMAGE_URLS)).get(2).toString().endsWith("/img/teal.png"));
        start(MultiImageDetailActivity.class, gallery);

        // An image: link opens the single-image detail screen instead.
        Intent detail = click(article, firstLink(html(article), "image"));
        // The storage permission is granted before the detail screen starts, and external storage
        // is mounted before the download tap. The wait then lasts until the public Pictures
        // directory holds at least one file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageDetailActivity image = start(ImageDetailActivity.class, detail);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        image.findViewById(R.id.btn_download).performClick();
        waitFor(() -> pictures.exists() && NewsTest.files(pictures) > 0);
        // Sharing from the detail screen must show a dialog.
        image.findViewById(R.id.btn_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void imageGridAndListOpenTheirContent() throws Exception {
        // n7 is read first so its item is stored and getItemByContentId can return it.
        read(open("n7", 0));
        Feed item = RealmHandler.getItemByContentId("n7");
        // The same checks run for the grid layout and then for the list layout. In each, the last
        // image must be the teal one, and tapping position 1 must open article n7 with its HTML
        // loaded.
        for (boolean grid : new boolean[]{true, false}) {
            Activity host = start(ImageGroupActivity.class, new Intent().putExtra("item", item).putExtra("grid", grid));
            AdapterView<?> images = host.findViewById(grid ? R.id.gvImages : R.id.lvImages);
            assertTrue(images.getItemAtPosition(images.getCount() - 1).toString().endsWith("/img/teal.png"));
            images.performItemClick(null, 1, 1);
            Intent content = next(host);
            assertEquals("n7", content.getStringExtra(EXTRA_SELECTED_CONTENT_ID));
            assertTrue(html(read(content)).contains("New phones launched in KL"));
        }
    }

    @Test
    public void topSharedReadsAnItemAndBackLeavesTheApp() throws Exception {
        // Home is started first, so the test can see that the back press with the exit referrer
        // also finishes it.
        Activity home = NewsTest.home();
        TopSharedActivity top = start(TopSharedActivity.class, new Intent().putExtra("EXTRA_TOP_SHARED_REFERRER", "exit app"));
        RecyclerView list = top.findViewById(R.id.rvTopShared);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        // The first row's holder is created and bound by hand, and its item view is clicked
        // directly.
        RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(first, 0);
        first.itemView.performClick();
        Intent read = next(top);
        assertEquals(ContentViewActivity.CONTENT_LAUNCHER_TYPE_TOP_SHARED_PAGE, read.getIntExtra(EXTRA_LAUNCHER_TYPE, -1));
        read(read);

        // With the "exit app" referrer, back must finish both the top-shared screen and home.
        top.onBackPressed();
        assertTrue(top.isFinishing() && home.isFinishing());
    }

    @Test
    public void cachingServiceStoresTheHtmlOfNewItems() throws Exception {
        // Loading the home feed starts services, and the loop discards each started service until
        // it finds the CachingService intent.
        loadedFeed(NewsTest.home());
        Intent caching;
        do {
            caching = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (caching.getComponent() == null || !CachingService.class.getName().equals(caching.getComponent().getClassName()));
        List<String> cachable = new ArrayList<>();
        for (Object feed : (List<?>) caching.getSerializableExtra(CachingService.EXTRA_NEWS_ITEMS)) {
            String id = ((Feed) feed).getContentId();
            // Only news items with 24-character ids are kept as the ones whose HTML should be
            // cached.
            if ("news".equals(((Feed) feed).getItemType()) && id.length() == 24) {
                cachable.add(id);
            }
        }
        assertFalse(cachable.isEmpty());
        // The service runs with the captured intent (flags 0, startId 1), and the wait lasts until
        // the first cachable item has stored HTML.
        Robolectric.buildService(CachingService.class, caching).create().startCommand(0, 1);
        waitFor(() -> RealmHandler.getItemByContentId(cachable.get(0)).getHtml() != null);
    }

    @Test
    public void viewLinksOpenTheArticle() throws Exception {
        // The share endpoint followed by an id forms a full link, which must open the article
        // directly.
        String full = EumakhApplication.getShareEndpoint() + "n3";
        Activity byUrl = read(new Intent(Intent.ACTION_VIEW, Uri.parse(full)));
        assertTrue(html(byUrl).contains("oil prices rose"));

        // The backend's url endpoint returns a short form of the full link. The manifest must
        // route that short URL to ContentViewActivity, which then opens the same article.
        String shortUrl = EumakhHttp.post(EumakhApplication.getApiEndpoint() + "url", "url=" + URLEncoder.encode(full, "UTF-8"))
                .getJSONObject("result").getString("url");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(shortUrl));
        assertEquals(ContentViewActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Activity byShortLink = read(link);
        assertTrue(html(byShortLink).contains("oil prices rose"));
    }
}
