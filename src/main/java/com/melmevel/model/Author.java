/*
 * Holds an author as Gson maps it: each public field is a string filled from the JSON key of the
 * same name, or null when that key is missing.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Author implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("handleName")
    public String handleName;

    @SerializedName("image")
    public String image;

    @SerializedName("handleImage")
    public String handleImage;

    @SerializedName("rank")
    public String rank;
}
