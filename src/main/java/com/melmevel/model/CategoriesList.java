/*
 * Serializable Gson model for one category entry, holding its key, display name and image URL from
 * the category, category_name and image fields.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CategoriesList implements Serializable
{

    public CategoriesList()
    {
    }

    @SerializedName("category")
    public String category;

    @SerializedName("category_name")
    public String categoryName;

    @SerializedName("image")
    public String imageUrl;
}
