/*
 * Retrofit call that fetches the channel list.
 */
package com.melmevel.api;

import com.melmevel.model.Channels;

import retrofit2.Call;
import retrofit2.http.GET;

public interface IChannelProvider {
    @GET("app/channels")
    Call<Channels> getChannels();

}
