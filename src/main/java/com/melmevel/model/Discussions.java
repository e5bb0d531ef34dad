/*
 * Gson wrapper for a discussions response, with the Discussion list nested inside a result object.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Discussions implements Serializable
{
	@SerializedName("result")
	public Result result;

	public class Result{
		@SerializedName("discussions")
		public List<Discussion> discussions;
	}
}
