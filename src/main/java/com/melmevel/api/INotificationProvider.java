/*
 * Retrofit GET for the user's notifications, with query values encoded by the caller, wrapped in
 * ResponseObject.
 */
package com.melmevel.api;

import com.melmevel.model.Notifications;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface INotificationProvider {

    @GET("user/notifications")
    Call<ResponseObject<Notifications>> getNotifications(
            @QueryMap(encoded = true) Map<String, String> params
    );
}
