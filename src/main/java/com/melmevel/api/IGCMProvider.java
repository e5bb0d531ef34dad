/*
 * Retrofit form POST to register that sends each map entry as a form field; GCMProvider calls it
 * synchronously.
 */
package com.melmevel.api;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IGCMProvider {

    @FormUrlEncoded
    @POST("register")
    Call<ResponseBody> postGCM(
            @FieldMap Map<String, String> params
    );
}
