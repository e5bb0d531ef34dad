/*
 * Loads the channel map from an IChannelProvider Retrofit service, unwrapping the Channels
 * response first to its result and then to its channels map. Both constructors call
 * changeApiBaseUrl(API_URL) before building the service; the Context one builds it through a new
 * RetrofitApi(context). getChannels blocks on the network call. It returns null when the status
 * fails, the body or result is missing, or an exception occurs.
 */
package com.melmevel.api;

import android.content.Context;
import android.util.Log;

import com.melmevel.model.Channel;
import com.melmevel.model.Channels;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 Fetches the channel list
 **/
public class ChannelProvider extends RetrofitApi{

    private static final String TAG = "ChannelProvider";

    private IChannelProvider mChannelProvider;

    public ChannelProvider(){

        changeApiBaseUrl(API_URL);

        mChannelProvider = (IChannelProvider) getInstance().create(IChannelProvider.class);

    }

    public ChannelProvider(Context context){
        super(context);

        changeApiBaseUrl(API_URL);
        mChannelProvider = (IChannelProvider) new RetrofitApi(context).create(IChannelProvider.class);
    }

    /**
     * Get Map of Channels
     * @return Map<String, Channel>
     */
    public Map<String, Channel> getChannels() {

        try {
            Call<Channels> channels = mChannelProvider.getChannels();
            // execute() is synchronous, so the calling thread waits for the response.
            Response<Channels> response = channels.execute();

            if (response.isSuccessful()) {
                try {

                    Channels.Result result = null;

                    if (response.body() != null && response.body() != null) {
                        // The body is a wrapper whose result field holds the data. A missing
                        // result is treated like a failure and falls through to null.
                        Channels.Result t = response.body().result;
                        if (t != null) {
                            result = t;
                            Log.d(TAG, "[GET] Channels");
                            // The map is returned as is, so it can itself be null if the result
                            // carried no channels.
                            return result.channels;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage());
                }
            } else {
                if (response.errorBody() != null) {
                    Log.e(TAG, response.errorBody().toString());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

            return null;
    }




}
