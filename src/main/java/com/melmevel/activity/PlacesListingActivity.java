/*
 * Lists the places of one category with PlacesListingFragment and titles the bar with the
 * category's name. The category extra is required: its name sets the title and its code is passed
 * to the fragment. Permission results that reach the activity are passed on to the fragment in the
 * container.
 */
package com.melmevel.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.melmevel.api.TrackingProvider;
import com.melmevel.fragments.PlacesListingFragment;
import com.melmevel.model.PlaceCategory;
import com.melmevel.news.malaysia.R;
import com.segment.analytics.Properties;

/**
 * The places of one category ("placeCategory" extra), nearest first.
 */
public class PlacesListingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.places_listing_activity);

        // Every launch must supply this extra; both the title and the fragment read it without a
        // null check.
        PlaceCategory category = (PlaceCategory) getIntent().getSerializableExtra("placeCategory");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(category.categoryName);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Tracking sits in this block with the fragment, so it is sent once per launch and not
        // again when the screen is recreated.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, PlacesListingFragment.newInstance("", false, null, null, category.category))
                    .commit();

            Properties props = new Properties();
            props.put("category", category.category);
            props.put("referrer", getIntent().getStringExtra("referrer"));
            TrackingProvider.track("Viewed Places Listing Page", props);
        }
    }

    // The fragment asks for the location permission through this activity (request 274).
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The superclass handles the result first; it is then also given to the fragment currently
        // in the container, if there is one.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
