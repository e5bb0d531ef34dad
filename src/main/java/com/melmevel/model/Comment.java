/*
 * Serializable Gson model for a discussion comment, with its author, body, images, links, like
 * state and nested replies in comments. The constructor fills the author and date for a comment
 * built in the app, and addReply appends replies.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Comment implements Serializable
{
	@SerializedName("_id")
	public String id;

	@SerializedName("author")
	public Author author = new Author();

	@SerializedName("datetime")
	public String datetime;

	@SerializedName("body")
	public String body;

	@SerializedName("images")
	public ArrayList<String> images;

	@SerializedName("discussion")
	public String discussion;

	@SerializedName("comments")
	public List<Comment> comments;

	@SerializedName("links")
	public List<Link> links;

	@SerializedName("is_liked")
    public boolean isLike;

	@SerializedName("likes_count")
	public int likesCount;
	
	public void addReply(Comment reply) {
		// The reply list is created lazily, so a comment parsed without a comments key can still
		// take replies.
		if (comments == null)
			comments = new ArrayList<Comment>();
		
		comments.add(reply);
	}

	public Comment(String authorName, String authorHandle, String authorImage, String authorImageHandle, String authorRank, String date, String body)
	{
		author.name = authorName;
		author.handleName = authorHandle;
		author.image = authorImage;
		author.handleImage = authorImageHandle;
		author.rank = authorRank;
		datetime = date;
		this.body = body;
	}
}
