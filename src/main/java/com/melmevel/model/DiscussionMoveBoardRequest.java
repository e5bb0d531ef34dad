/*
 * Gson request body that sends a board id under the board key.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DiscussionMoveBoardRequest implements Serializable
{
	@SerializedName("board")
	public String	board;
}
