/*
 * Robolectric tests for the local places screens, run against a LocalBackend started once before
 * the class. setUp marks a first launch, clears the featured place, and waits until the place
 * categories are fetched, because the Local tab's header is built from them. Tests grant or deny
 * coarse location and simulate a fix with at. They then open the Local tab, the category, listing
 * and detail activities, and read rows through texts, which collects the text of one view id from
 * each child of a group.
 */
package com.melmevel.places;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.melmevel.TestEumakhApplication;
import com.melmevel.activity.FeedActivity;
import com.melmevel.activity.PlacesCategoryActivity;
import com.melmevel.activity.PlacesDetailActivity;
import com.melmevel.activity.PlacesListingActivity;
import com.melmevel.data.PlaceCategoriesDataHelper;
import com.melmevel.model.Place;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.UsageStatsUtils;
import com.melmevel.utils.UserAccount;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import localbackend.LocalBackend;

import static com.melmevel.TestEumakhApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    /**
     * Set before each test from the Robolectric application.
     */
    private Application app;

    @BeforeClass
    public static void startBackend() {
        // Before the app starts, so its start-up requests are answered.
        LocalBackend.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The featured place is cleared, so a value seen later must come from the shared link
        // opened in that test.
        UsageStatsUtils.getInstance().getFirstLaunch(true);
        UserAccount.getInstance().setFeaturedPlaceId(app, null);
        // The app fetches the place categories at start; the Local tab's header is built from them.
        waitFor(() -> PlaceCategoriesDataHelper.getInstance().getPlaceCategories() != null);
    }

    @Test
    public void localTabListsNearbyPlacesNearestFirstUnderPopularCategories() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // After this fix, the app is expected to store the position as "lng,lat", which is checked
        // below as 101.7123,3.1478.
        at(3.1478, 101.7123);
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        ((AHBottomNavigation) feed.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        RecyclerView list = placesList(feed);
        // The wait lasts for 8 adapter items. Row 0 holds the popular-categories header, and the
        // rows after it hold places.
        waitFor(() -> list.getAdapter().getItemCount() == 8);

        // The header must show four category cells, with Food first and the "more" label last.
        List<String> cells = texts((ViewGroup) list.getChildAt(0).findViewById(R.id.popular_place_categories), R.id.tvCatName);
        assertEquals(4, cells.size());
        assertEquals("Food", cells.get(0));
        assertEquals(app.getString(R.string.local_classified_more), cells.get(3));
        List<String> names = texts(list, R.id.tvBusinessName);
        assertEquals("Bintang Mall", names.get(0));
        assertEquals("Shopping", texts(list, R.id.tvCategory).get(0));
        // Each distance has " km away" stripped before parsing, so "1.2 km away" becomes 1.2, and
        // each value must be no smaller than the one before. Starting at -1 lets any first value
        // of 0 or more pass.
        double last = -1;
        for (String d : texts(list, R.id.tvDistance)) {
            double km = Double.parseDouble(d.replace(" km away", ""));
            assertTrue(km >= last);
            last = km;
        }
        assertEquals("101.7123,3.1478", UserAccount.getInstance().getLastKnownLngLat());
        // With location granted and a fix available, the enable-location prompt stays hidden.
        assertEquals(View.GONE, feed.findViewById(R.id.tvEnableLocation).getVisibility());
    }

    @Test
    public void moreCategoriesOpenOneCategoryEvenWithLocationRefused() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity categories = Robolectric.buildActivity(PlacesCategoryActivity.class,
                new Intent(app, PlacesCategoryActivity.class)).setup().get();
        RecyclerView rows = (RecyclerView) categories.findViewById(R.id.rvList);
        // Row 0 is the "popular" header, row 1 the first popular category.
        rows.getChildAt(1).performClick();
        Intent intent = shadowOf(categories).getNextStartedActivity();
        assertEquals(PlacesListingActivity.class.getName(), intent.getComponent().getClassName());

        PlacesListingActivity listing = Robolectric.buildActivity(PlacesListingActivity.class, intent).setup().get();
        assertEquals("Food", listing.getSupportActionBar().getTitle());
        // The listing screen requests a permission with request code 274. Answering it as denied
        // must still load four places, all in the Food category, and show the enable-location
        // prompt.
        String[] permissions = shadowOf(listing).getLastRequestedPermission().requestedPermissions;
        assertEquals(274, shadowOf(listing).getLastRequestedPermission().requestCode);
        listing.onRequestPermissionsResult(274, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        RecyclerView list = (RecyclerView) listing.findViewById(R.id.rvList);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        for (String category : texts(list, R.id.tvCategory)) {
            assertEquals("Food", category);
        }
        assertEquals(View.VISIBLE, listing.findViewById(R.id.tvEnableLocation).getVisibility());
    }

    @Test
    public void placeDetailFromItsSharedLinkAndFeedHandsCallAndNavigationOn() throws Exception {
        // A chat app is installed so the share grid has an entry at position 0 to tap.
        TestEumakhApplication.installChatApp();
        PlacesDetailActivity shared = Robolectric.buildActivity(PlacesDetailActivity.class,
                new Intent(app, PlacesDetailActivity.class).putExtra("placeId", "p1")).setup().get();
        // The share button gets its listener only once the place is loaded, so the test waits for
        // it.
        waitFor(() -> shared.findViewById(R.id.btnShare).hasOnClickListeners());
        shared.findViewById(R.id.btnShare).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid)).performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Opening the shared link in FeedActivity must start the detail screen for p1 and record
        // p1 as the featured place.
        Robolectric.buildActivity(FeedActivity.class, TestEumakhApplication.openedLink(shadowOf(app).getNextStartedActivity())).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("p1", intent.getStringExtra("placeId"));
        assertEquals("p1", UserAccount.getInstance().getFeaturedPlaceId());

        PlacesDetailActivity detail = Robolectric.buildActivity(PlacesDetailActivity.class, intent).setup().get();
        TextView name = (TextView) detail.findViewById(R.id.tvBusinessName);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Nasi Lemak Corner", name.getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.promo_tag)).getText().toString().contains("Free teh tarik before 8am"));

        // Call must dial the place's phone number.
        detail.findViewById(R.id.btnCall).performClick();
        assertEquals("tel:+60311112222", shadowOf(detail).getNextStartedActivity().getDataString());
        // With the maps package installed, navigate must send a geo: URI with the coordinates and
        // the URL-encoded name, where spaces become %20.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(app.getPackageManager()).installPackage(maps);
        detail.findViewById(R.id.btnNavigate).performClick();
        assertEquals("geo:3.1636,101.7003?q=Nasi%20Lemak%20Corner", shadowOf(detail).getNextStartedActivity().getDataString());

        // A feed place item hands the whole place on; one without a phone offers no call.
        Intent fromFeed = new Intent(app, PlacesDetailActivity.class)
                .putExtra("place", new Place(new JSONObject("{\"_id\":\"p6\",\"name\":\"Central Market\",\"images\":[],\"phones\":[]}")))
                .putExtra("referrer", "feed");
        // A place passed whole in the intent shows its name without any wait, and with an empty
        // phones array the call button is hidden.
        PlacesDetailActivity fed = Robolectric.buildActivity(PlacesDetailActivity.class, fromFeed).setup().get();
        assertEquals("Central Market", ((TextView) fed.findViewById(R.id.tvBusinessName)).getText().toString());
        assertEquals(View.GONE, fed.findViewById(R.id.btnCall).getVisibility());
    }

    private void at(double lat, double lng) {
        // A network-provider fix stamped with the current time, which the shadow LocationManager
        // passes to its listeners.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * Finds the Local tab's fragment by simple class name and returns its list, failing the test
     * when that fragment is not attached.
     */
    private static RecyclerView placesList(FeedActivity feed) {
        for (android.support.v4.app.Fragment f : feed.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals("PlacesListingFragment")) {
                return (RecyclerView) f.getView().findViewById(R.id.rvList);
            }
        }
        throw new AssertionError("no Local tab");
    }

    /**
     * Only laid-out children are read. A child without the given view is skipped, so the result
     * can be shorter than the child count.
     */
    private static List<String> texts(ViewGroup group, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView text = (TextView) group.getChildAt(i).findViewById(id);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }
}
