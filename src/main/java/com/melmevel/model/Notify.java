/*
 * Gson target for a notification record with an id, a type and the name and image URL of an
 * avatar, all as strings.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Deprecated
public class Notify implements Serializable {

    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    @SerializedName("avatar_name")
    public String avatar_name;
    @SerializedName("avatar_url")
    public String avatar_url;
}
