/*
 * Lists places from PlacesProvider around a coordinate, 20 at a time. The coordinate comes either
 * from the arguments or from the fused location provider, once coarse-location permission is
 * granted. Each new fix is saved on UserAccount and reloads the list from offset 0. Binding the
 * last row through onItemPosition asks for the next page, guarded by mLoading and mHasMore. Taps
 * open details, maps, the dialer or category listings. The GoogleApiClient is built lazily,
 * reused, and disconnected in onDestroy.
 */
package com.melmevel.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmevel.activity.PlacesCategoryActivity;
import com.melmevel.activity.PlacesDetailActivity;
import com.melmevel.activity.PlacesListingActivity;
import com.melmevel.adapters.PlacesAdapter;
import com.melmevel.api.PlacesProvider;
import com.melmevel.api.ResponseObject;
import com.melmevel.data.PlaceCategoriesDataHelper;
import com.melmevel.model.Place;
import com.melmevel.model.PlaceCategory;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.PermissionUtils;
import com.melmevel.utils.PlaceUtils;
import com.melmevel.utils.UserAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Places near the user's location, nearest first, optionally limited to one category and headed
 * by the popular categories row.
 */
public class PlacesListingFragment extends Fragment implements PlacesAdapter.LocalClassifiedAdapterListener,
        GoogleApiClient.ConnectionCallbacks, LocationListener {

    /**
     * This request code is passed to PermissionUtils and matched in onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_REQUEST_LOCATION = 274;
    /**
     * A reply holding exactly this many places is taken as a sign that more pages may follow.
     */
    private static final int PAGE_SIZE = 20;
    private static final String ARGS_QUERY = "ARGS_QUERY";
    private static final String ARGS_HAS_HEADER = "ARGS_HAS_HEADER";
    private static final String ARGS_LAT = "ARGS_LAT";
    private static final String ARGS_LNG = "ARGS_LNG";
    private static final String ARGS_CATEGORY = "ARGS_CATEGORY";

    private String mQuery;
    private boolean mHasHeader;
    /**
     * Boxed Double values, so null means no coordinate is known yet; loadPlaces sends them as they
     * are.
     */
    private Double mLat;
    private Double mLng;
    private String mCategory;

    private PlacesAdapter mAdapter;
    private View mEnableLocation;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Paging state: mLoading is true while a request is in flight, mHasMore records whether the
     * last page was full, and mOffset counts the places received since the last reset.
     */
    private boolean mLoading;
    private boolean mHasMore;
    private int mOffset;

    /**
     * The coordinates are stored as Serializable so that a null value survives the Bundle.
     */
    public static PlacesListingFragment newInstance(String query, boolean hasHeader, @Nullable Double lat,
                                                    @Nullable Double lng, @Nullable String category) {
        Bundle args = new Bundle();
        args.putString(ARGS_QUERY, query);
        args.putBoolean(ARGS_HAS_HEADER, hasHeader);
        args.putSerializable(ARGS_LAT, lat);
        args.putSerializable(ARGS_LNG, lng);
        args.putString(ARGS_CATEGORY, category);
        PlacesListingFragment fragment = new PlacesListingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments are assumed present, so the fragment must be built through newInstance or
        // this throws NullPointerException.
        mQuery = args.getString(ARGS_QUERY);
        mHasHeader = args.getBoolean(ARGS_HAS_HEADER);
        mLat = (Double) args.getSerializable(ARGS_LAT);
        mLng = (Double) args.getSerializable(ARGS_LNG);
        mCategory = args.getString(ARGS_CATEGORY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.places_listing_fragment, container, false);
        mEnableLocation = view.findViewById(R.id.tvEnableLocation);
        // Tapping the banner runs the permission check and the location lookup again.
        mEnableLocation.setOnClickListener(v -> getLocation());

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new PlacesAdapter(getContext(), null, mHasHeader, this);
        mAdapter.addPopularPlaceCategories(PlaceCategoriesDataHelper.getInstance().getPlaceCategories());
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tab that is not shown yet waits for its host to call getLocation().
        if (mLat != null && mLng != null) {
            // Coordinates given in the arguments skip the location lookup, and the first page
            // loads at once.
            loadPlaces(true);
        } else if (getUserVisibleHint()) {
            getLocation();
        }
    }

    /**
     * The banner is shown only while the permission is missing. The client is built once; when it
     * is already connected, onConnected is called directly, because connect() does nothing on a
     * connected client.
     */
    public void getLocation() {
        boolean granted = PermissionUtils.checkPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION,
                PERMISSIONS_REQUEST_LOCATION, R.string.permission_coarse_location);
        showEnableLocation(!granted);
        if (granted) {
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                        .addConnectionCallbacks(this)
                        .addApi(LocationServices.API)
                        .build();
            }
            if (mGoogleApiClient.isConnected()) {
                onConnected(null);
            } else {
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
            // An empty grantResults array arrives when the request is cancelled, and that is
            // treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else {
                // Without a location the places still show, unsorted.
                loadPlaces(true);
            }
        }
    }

    private void showEnableLocation(boolean show) {
        mEnableLocation.setVisibility(show ? View.VISIBLE : View.GONE);
        // The adapter is told as well, so its header state matches the banner.
        mAdapter.setHasEnableLocationHeader(show);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // getLastLocation can return null. In that case a single update is requested, which
        // arrives in onLocationChanged.
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (location != null) {
            onLocationChanged(location);
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    LocationRequest.create().setNumUpdates(1), this);
        }
    }

    /**
     * A suspended connection is ignored; no retry is made.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onDestroy() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                // Location updates are removed only while the client is connected, and before it
                // disconnects.
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        mLat = location.getLatitude();
        mLng = location.getLongitude();
        // Saved longitude first. For example, lat 3.1 and lng 101.7 are stored as "101.7,3.1".
        UserAccount.getInstance().updateLastKnownLngLat(mLng + "," + mLat);
        loadPlaces(true);
    }

    private void loadPlaces(final boolean reset) {
        mLoading = true;
        // A reset starts at offset 0; otherwise the request continues from the places already
        // received.
        final int offset = reset ? 0 : mOffset;
        new PlacesProvider().getPlaces(mQuery, mLat, mLng, mCategory, offset, PAGE_SIZE,
                UserAccount.getInstance().getFeaturedPlaceId(), new Callback<ResponseObject<List<Place>>>() {
                    @Override
                    public void onResponse(Call<ResponseObject<List<Place>>> call, Response<ResponseObject<List<Place>>> response) {
                        mLoading = false;
                        // A failed or empty response leaves places null, and that null is passed
                        // to the adapter as it is.
                        List<Place> places = response.isSuccessful() && response.body() != null ? response.body().result : null;
                        if (reset) {
                            // Clearing waits for the reply, so the old list stays visible while a
                            // reset request is loading.
                            mAdapter.clearPlaces();
                        }
                        mAdapter.addPlaces(places);
                        // For example, offset 20 with 20 places returned gives 40 and mHasMore
                        // true, while 7 returned gives 27 and mHasMore false.
                        mOffset = offset + (places != null ? places.size() : 0);
                        mHasMore = places != null && places.size() == PAGE_SIZE;
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<ResponseObject<List<Place>>> call, Throwable t) {
                        // Only mLoading is reset, so the offset and mHasMore stay as they were and
                        // the next bind of the last row asks for the same page again.
                        mLoading = false;
                    }
                });
    }

    private String getReferrer() {
        // This label goes with the detail and category intents and depends only on the header
        // flag.
        return mHasHeader ? "local page" : "places listing";
    }

    @Override
    public void onNavigationClicked(Place place) {
        PlaceUtils.openPlaceInGoogleMaps(getContext(), place);
    }

    @Override
    public void onClassifiedClicked(Place place) {
        Intent intent = new Intent(getContext(), PlacesDetailActivity.class);
        intent.putExtra("place", place);
        intent.putExtra("referrer", getReferrer());
        startActivity(intent);
    }

    @Override
    public void onPhoneClicked(String phone) {
        // Dashes and spaces are removed before dialing, so "12-345 678" becomes "tel:12345678".
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone.replace("-", "").replace(" ", ""))));
    }

    @Override
    public void onCategoryClicked(PlaceCategory category) {
        Intent intent = new Intent(getContext(), PlacesListingActivity.class);
        intent.putExtra("placeCategory", category);
        intent.putExtra("referrer", getReferrer());
        startActivity(intent);
    }

    @Override
    public void onMoreCategoryClicked() {
        startActivity(new Intent(getContext(), PlacesCategoryActivity.class));
    }

    @Override
    public void onItemPosition(int position) {
        // A page is requested only when the adapter's last position is bound, no request is in
        // flight and the previous page was full.
        if (!mLoading && mHasMore && position == mAdapter.getItemCount() - 1) {
            loadPlaces(false);
        }
    }
}
