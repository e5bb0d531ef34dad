/*
 * Lists the place categories and opens PlacesListingActivity for the one tapped. The categories
 * are taken once from the PlaceCategoriesDataHelper singleton while the screen is created, and the
 * adapter is filled before it is attached to the list. The action bar's up arrow acts like the
 * back button.
 */
package com.melmevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.melmevel.adapters.PlacesListingCategoryAdapter;
import com.melmevel.data.PlaceCategoriesDataHelper;
import com.melmevel.model.PlaceCategory;
import com.melmevel.news.malaysia.R;

public class PlacesCategoryActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private PlacesListingCategoryAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_classified_category_listing_activity);
        // Configuring list view
        recyclerView = (RecyclerView) findViewById(R.id.rvList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The tapped category travels as an extra under "placeCategory", tagged with the referrer
        // "category list". The listing screen must read the same keys.
        adapter = new PlacesListingCategoryAdapter(this, new PlacesListingCategoryAdapter.PlacesListingCategoryAdapterListener() {
            @Override
            public void onCategoryClicked(PlaceCategory category) {
                Intent intent = new Intent(PlacesCategoryActivity.this, PlacesListingActivity.class);
                intent.putExtra("placeCategory", category);
                intent.putExtra("referrer", "category list");
                startActivity(intent);
            }
        });
        // Filled once here; later changes in the data helper do not reach this list unless the
        // activity is created again.
        adapter.addPlaceCategories(PlaceCategoriesDataHelper.getInstance().getPlaceCategories());
        recyclerView.setAdapter(adapter);

        ActionBar actionBar = getSupportActionBar();
        // The action bar from the theme is used directly, with a title and an up arrow.
        actionBar.setTitle(R.string.local_classified_more);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
