/*
 * One place category from the server: its id string, display name and image, parsed by Gson.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlaceCategory implements Serializable {

    @SerializedName("category")
    public String category;
    @SerializedName("category_name")
    public String categoryName;
    @SerializedName("image")
    public String image;

}
