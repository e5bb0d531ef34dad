/*
 * Fetches a user's notifications asynchronously. The constructor points the shared Retrofit at
 * API_URL before creating the interface, and each request is enqueued with a callback supplied by
 * the caller.
 */
package com.melmevel.api;

import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.model.Notifications;
import com.melmevel.utils.UserAccount;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

/** Pulling notifications.
 * 
 *
 */
public class NotificationProvider extends RetrofitApi {
    private static final String TAG = "NotificationProvider";

    private INotificationProvider mProvider;

    public NotificationProvider() {
        changeApiBaseUrl(API_URL);
        mProvider = RetrofitApi.getInstance(). create(INotificationProvider.class);
    }

    /**
     * Sends the user id twice, as id and as user_id, together with the key and the app id; email
     * is added only when the account has one. Returns at once, and the result arrives through the
     * callback.
     */
    public void getNotifications(String userId, Callback<ResponseObject<Notifications>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", userId);
        params.put("api_key", API_KEY);
        params.put("user_id", userId);
        params.put("app_id", ChannelsDataHelper.getInstance(context).getAppId());
        if (UserAccount.getInstance(context).getUserEmail() != null)
            params.put("email", UserAccount.getInstance(context).getUserEmail());

        Call<ResponseObject<Notifications>> call = mProvider.getNotifications(params);
        call.enqueue(callback);
    }
}
