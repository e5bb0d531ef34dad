/*
 * Gson request body for a discussion like or follow call that sends only the app_id and email
 * keys.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LikeFollowDiscussionRequest implements Serializable
{
	@SerializedName("app_id")
	public String	appId;

	@SerializedName("email")
	public String	email;
}
