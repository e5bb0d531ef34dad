/*
 * Shows one place's details. If the intent carries a whole Place it is shown at once; otherwise it
 * is fetched by id through PlacesProvider with Retrofit. A failed or empty reply shows a network
 * toast and closes the screen. showPlace fills the views, builds the offers text and wires the
 * call, navigate and share buttons; navigate and share read the place stored in mPlace. A view
 * event is tracked on each creation.
 */
package com.melmevel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevel.api.PlacesProvider;
import com.melmevel.api.ResponseObject;
import com.melmevel.api.TrackingProvider;
import com.melmevel.model.Offer;
import com.melmevel.model.Place;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.PlaceUtils;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.ShareUtils;
import com.bumptech.glide.Glide;
import com.segment.analytics.Properties;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one place, given whole in the "place" extra or fetched by the "placeId" extra.
 */
public class PlacesDetailActivity extends AppCompatActivity {

    /**
     * Set only by showPlace; the navigate and share listeners read it, and those listeners exist
     * only once it is set.
     */
    private Place mPlace;
    private String mReferrer;
    /**
     * Set in onDestroy so that a reply arriving after the screen is gone changes no views.
     */
    private boolean mDestroyed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.places_detail_activity);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mReferrer = getIntent().getStringExtra("referrer");
        Place place = (Place) getIntent().getSerializableExtra("place");
        // A Place extra takes priority over placeId; its own id is what gets tracked.
        String placeId = place != null ? place.id : getIntent().getStringExtra("placeId");

        Properties props = new Properties();
        props.put("placeId", placeId);
        // The referrer is added to the event only when the extra is present.
        if (mReferrer != null) {
            props.put("referrer", mReferrer);
        }
        TrackingProvider.track("Viewed Place Page", props);

        if (place != null) {
            showPlace(place);
        } else {
            String lang = SettingsUtils.getInstance().getCurrentContentLanguage();
            // The request carries the current content language along with the id.
            new PlacesProvider().getPlace(placeId, lang, new Callback<ResponseObject<Place>>() {
                @Override
                public void onResponse(Call<ResponseObject<Place>> call, Response<ResponseObject<Place>> response) {
                    // Retrofit can deliver the reply after the screen is destroyed; this flag
                    // drops such late replies.
                    if (mDestroyed) {
                        return;
                    }
                    // Success needs a 2xx status, a body and a non-null result; anything else
                    // takes the same path as a network failure.
                    if (response.isSuccessful() && response.body() != null && response.body().result != null) {
                        showPlace(response.body().result);
                    } else {
                        // Reuses the failure path with a null Throwable, which that path never
                        // reads.
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<ResponseObject<Place>> call, Throwable t) {
                    Toast.makeText(PlacesDetailActivity.this, R.string.network_connection_problem, Toast.LENGTH_SHORT).show();
                    // Without a place there is nothing to show, so the screen closes after the
                    // toast.
                    finish();
                }
            });
        }
    }

    private void showPlace(final Place place) {
        mPlace = place;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(place.businessName);
        }
        ((TextView) findViewById(R.id.tvBusinessName)).setText(place.businessName);
        ((TextView) findViewById(R.id.tvCategory)).setText(place.categoryName);
        ((TextView) findViewById(R.id.tvDescription)).setText(place.description);
        ((TextView) findViewById(R.id.tvAddress)).setText(place.address);
        // The opening-hours and distance views keep their layout text unless there is a value; a
        // distance of 0 or less is not shown.
        if (place.openingHours != null) {
            ((TextView) findViewById(R.id.tvOpeningHours)).setText(getString(R.string.place_opening_hours, place.openingHours));
        }
        if (place.distance > 0) {
            ((TextView) findViewById(R.id.tvDistance)).setText(String.format(getString(R.string.local_classified_distance_away), place.distance));
        }

        // Puts the promo heading first and then one offer name per line; with offers A and B the
        // tag reads the heading, then A, then B. With no offers the tag keeps its layout
        // visibility.
        if (place.offers != null && place.offers.size() > 0) {
            StringBuilder offers = new StringBuilder(getString(R.string.feed_place_promo));
            for (Offer offer : place.offers) {
                offers.append('\n').append(offer.name);
            }
            TextView promo = (TextView) findViewById(R.id.promo_tag);
            promo.setText(offers);
            promo.setVisibility(View.VISIBLE);
        }

        ImageView image = (ImageView) findViewById(R.id.ivCompanyLogo);
        // The first image serves as the logo; the map image is used when there are no images.
        Glide.with(this).load(place.images != null && place.images.size() > 0 ? place.images.get(0) : place.mapImage).into(image);

        View call = findViewById(R.id.btnCall);
        if (place.phones != null && place.phones.size() > 0) {
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first number is dialled, with dashes and spaces removed; "03-1234
                    // 5678" becomes tel:0312345678.
                    String tel = place.phones.get(0).replace("-", "").replace(" ", "");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + tel)));
                }
            });
        } else {
            // A place without phone numbers hides the call button.
            call.setVisibility(View.GONE);
        }

        findViewById(R.id.btnNavigate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaceUtils.openPlaceInGoogleMaps(PlacesDetailActivity.this, mPlace);
            }
        });
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.share(mPlace, PlacesDetailActivity.this, "place page");
            }
        });
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like back and returns to the previous screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
