/*
 * Gson model for a reply: each field is filled from the JSON key named in its annotation, so "_id"
 * lands in id and "likes_count" in likesCount. Keys missing from the JSON leave object fields null
 * and likesCount at 0.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Reply implements Serializable {
	@SerializedName("author")
	public Author author;

	@SerializedName("body")
	public String body;

	@SerializedName("datetime")
	public String datetime;

	@SerializedName("_id")
	public String id;

	@SerializedName("images")
	public ArrayList<String> images;

    @SerializedName("discussion")
    public String discussion;

    @SerializedName("comment")
    public String comment;

    @SerializedName("likes_count")
    public int likesCount;


    @SerializedName("links")
    public List<Link> links;

    @SerializedName("comments")
    public List<Comment> comments;
}
