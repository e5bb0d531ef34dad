/*
 * Retrofit endpoint that fetches a news item as a raw body, taking the id in the path and query
 * values that the caller has already encoded.
 */
package com.melmevel.api;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface IBaseProvider {
    @GET("news/{contentId}")
    Call<ResponseBody> getHtml(
            @Path("contentId") String contentId,
            @QueryMap(encoded = true) Map<String, String> params
    );
}
