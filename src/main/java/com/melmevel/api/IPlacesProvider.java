/*
 * Retrofit endpoints for searching places, looking up one place and listing place categories.
 * Retrofit leaves out a query parameter whose value is null, so each search filter is optional.
 */
package com.melmevel.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melmevel.model.Place;
import com.melmevel.model.PlaceCategories;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IPlacesProvider {

    /**
     * The search overload: every argument is an optional query parameter.
     */
    @GET("place")
    Call<ResponseObject<List<Place>>> getPlace(
            @Query("q") @Nullable String query,
            @Query("lat") @Nullable Double latitude,
            @Query("lng") @Nullable Double longitude,
            @Query("category") @Nullable String categories,
            @Query("offset") @Nullable Integer offset,
            @Query("limit") @Nullable Integer limit,
            @Query("featured_place_id") @Nullable String featuredPlaceId
    );

    /**
     * The lookup overload: the place id goes into the path, and the language is optional.
     */
    @GET("place/{placeId}")
    Call<ResponseObject<Place>> getPlace(
            @Path("placeId") @NonNull String uri,
            @Query("lang") @Nullable String langCode
    );

    /**
     * Same path as ICategoriesProvider, but here the result is a PlaceCategories object instead of
     * a wrapped list.
     */
    @GET("placecategory")
    Call<PlaceCategories> getPlaceCategories(
            @Query("lang") @Nullable String langCode
    );

}
