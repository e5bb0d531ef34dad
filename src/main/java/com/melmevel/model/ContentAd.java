/*
 * Serializable Gson model for one content ad, with its ids, title, single image and image list,
 * categories, languages and target url. ContentAds holds a top and a bottom instance.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ContentAd implements Serializable
{
	@SerializedName("id")
	public String id;

	@SerializedName("content_id")
	public String contentId;

	@SerializedName("title")
	public String title;

	@SerializedName("image")
	public String image;

	@SerializedName("images")
	public List<String> images;

	@SerializedName("categories")
	public List<String> categories;

	@SerializedName("languages")
	public List<String> languages;

	@SerializedName("url")
	public String url;
}
