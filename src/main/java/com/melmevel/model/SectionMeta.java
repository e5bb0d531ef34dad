/*
 * Gson model for one section entry: an id, an array of source strings and an image string.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

public class SectionMeta {

    @SerializedName("id")
    public String id;

    @SerializedName("sources")
    public String[] sources;

    @SerializedName("image")
    public String image;

}
