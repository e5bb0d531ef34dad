/*
 * Gson wrapper for a channels response, where the map of Channel objects keyed by string sits
 * inside a nested result object.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class Channels {
    @SerializedName("result")
    public Result result;

    public class Result{
        @SerializedName("channels")
        public Map<String, Channel> channels;
    }
}
