/*
 * Retrofit endpoint that lists place categories for a language, wrapped in ResponseObject.
 */
package com.melmevel.api;

import com.melmevel.model.CategoriesList;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ICategoriesProvider {

    @GET("placecategory")
    Call<ResponseObject<List<CategoriesList>>> getCategories(
            @Query("lang") String langCode
    );
}
