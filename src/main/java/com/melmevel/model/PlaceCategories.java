/*
 * Gson target for a response whose "result" array holds place categories.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlaceCategories {
    @SerializedName("result")
    public List<PlaceCategory> result;
}
