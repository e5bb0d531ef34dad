/*
 * Gson model for one app version record; versionCode is numeric, and createdAt stays a raw string
 * with no date parsing.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

public class Version {

    @SerializedName("_id")
    public String id;

    @SerializedName("os")
    public String os;

    @SerializedName("versionName")
    public String versionName;

    @SerializedName("versionCode")
    public int versionCode;

    @SerializedName("createdAt")
    public String createdAt;


}
