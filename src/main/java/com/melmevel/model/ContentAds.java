/*
 * Pairs the top and bottom ContentAd; Gson leaves either null when its key is absent.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContentAds implements Serializable {
	@SerializedName("top")
	public ContentAd top;
	
	@SerializedName("bottom")
	public ContentAd bottom;
}
