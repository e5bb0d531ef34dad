/*
 * Reads places and place categories. Place listings and single-place lookups run asynchronously
 * through callbacks, while categories are fetched synchronously and returned directly, with null
 * signalling failure.
 */
package com.melmevel.api;

import android.support.annotation.Nullable;
import android.util.Log;

import com.melmevel.model.Place;
import com.melmevel.model.PlaceCategories;
import com.melmevel.model.PlaceCategory;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlacesProvider extends RetrofitApi {
	private static final String TAG = "PlacesProvider";

	private IPlacesProvider mPlacesProvider;

	/**
	 * The shared Retrofit has to be rebuilt for API_URL before create is called, because create
	 * builds the interface on whichever Retrofit is current.
	 */
	public PlacesProvider() {
		changeApiBaseUrl(API_URL);
		mPlacesProvider = RetrofitApi.getInstance(). create(IPlacesProvider.class);
	}

	public void getPlaces(@Nullable String query, @Nullable Double lat, @Nullable Double lng,
	                      @Nullable String category, @Nullable Integer offset, @Nullable Integer limit,
	                      @Nullable String featuredPlaceId,
	                      Callback<ResponseObject<List<Place>>> callback) {
		Call<ResponseObject<List<Place>>> call = mPlacesProvider.getPlace(query, lat, lng, category, offset, limit, featuredPlaceId);
		call.enqueue(callback);
	}

	public void getPlace(String placeId, @Nullable String lang, Callback<ResponseObject<Place>> callback) {
		Call<ResponseObject<Place>> call = mPlacesProvider.getPlace(placeId, lang);
		call.enqueue(callback);
	}

	/**
	 * Blocks on execute, so it must be called off the main thread. Returns the list only for a 2xx
	 * answer whose body and result are both non-null; error statuses, empty bodies and any thrown
	 * exception all give null.
	 */
	public List<PlaceCategory> getPlaceCategories(@Nullable String lang) {
		try {
			Call<PlaceCategories> call = mPlacesProvider.getPlaceCategories(lang);
			Response<PlaceCategories> response = call.execute();
			if (response.isSuccessful()) {
				try {
					if ((response.body() != null) && (response.body().result != null)) {
						List<PlaceCategory> placeCats = response.body().result;
						if (placeCats != null) {
							Log.d(TAG, "[GET] place categories");
							return placeCats;
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage());
				}
			} else if (response.errorBody() != null) {
				Log.e(TAG, response.errorBody().toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
