/*
 * Gson model for a response's numeric status and its "msg" text.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

public class ResponseMeta {

	@SerializedName("status")
	public int status;

	@SerializedName("msg")
	public String msg;

}
