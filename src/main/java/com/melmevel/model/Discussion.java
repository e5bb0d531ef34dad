/*
 * Serializable Gson model for one discussion thread. It covers the ids, board, channel, title,
 * body, images and links, comment count and nested Comment list. It also holds the dates, the
 * author under created_by, the like and follow flags, the like count, the language and the online
 * user count. Discussions wraps a list of these under result.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Discussion implements Serializable
{
	@SerializedName("_id")
    public String id;
	
	@SerializedName("content_id")
    public String contentId;

	@SerializedName("board")
	public String board;

	@SerializedName("channel_id")
	public String channelId;

	@SerializedName("image")
	public String image;

	@SerializedName("title")
    public String title;

	@SerializedName("body")
	public String body;

	@SerializedName("images")
	public ArrayList<String> images;

	@SerializedName("links")
	public List<Link> links;

	/**
	 * The comment count is read from its own key, separate from the comments list, and nothing
	 * here keeps the two in step.
	 */
	@SerializedName("comments_count")
    public int commentsCount;

	@SerializedName("date_start")
    public String dateStart;

	@SerializedName("date_end")
    public String dateEnd;

	@SerializedName("notification_datetime")
	public String notificationDatetime;

	@SerializedName("today")
    public boolean today;

	@SerializedName("preview_url")
    public String previewUrl;

	@SerializedName("comments")
	public List<Comment> comments;

	/**
	 * The author is read from created_by, not from author as in Comment.
	 */
	@SerializedName("created_by")
    public Author author;

	@SerializedName("is_liked")
	public boolean isLike;

	@SerializedName("is_following")
	public boolean isFollowing;

	@SerializedName("likes_count")
	public int likesCount;

	@SerializedName("lang")
	public String lang;

	@SerializedName("users_online")
	public int usersOnline;
}
