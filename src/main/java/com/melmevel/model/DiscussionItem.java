/*
 * Deprecated org.json parser for a discussion summary. It reads the id, image, title, body, start
 * and end dates, today flag, comment count and comments, each only when its key is present. Each
 * comment becomes a DiscussionCommentItem, which also parses that comment's replies.
 * createFeedDiscussion copies the id, image, title and body onto a new Feed.
 */
package com.melmevel.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class DiscussionItem implements Serializable
{
	private String discussionId;

	private String discussionImage;

	private String discussionTitle;

	private String discussionBody;

	private String discussionDateStart;

	private String discussionDateEnd;

	private boolean isDiscussionToday;

	private int discussionCommentCnt;

    public ArrayList<DiscussionCommentItem> discussionCommentItems;

	/**
	 * The no-argument constructor leaves every field at its default: null strings and list, false,
	 * and 0.
	 */
	public DiscussionItem(){}

	public DiscussionItem(JSONObject jsonObject) throws JSONException
	{

		// Each has check leaves the field at its default when the key is absent.
		if(jsonObject.has("_id"))
		{
			this.discussionId = jsonObject.getString("_id");
		}

		if(jsonObject.has("image"))
		{
			this.discussionImage = jsonObject.getString("image");
		}

		if(jsonObject.has("title"))
		{
			this.discussionTitle = jsonObject.getString("title");
		}

		if(jsonObject.has("body"))
		{
			this.discussionBody = jsonObject.getString("body");
		}

		if(jsonObject.has("date_start"))
		{
			this.discussionDateStart = jsonObject.getString("date_start");
		}

		if(jsonObject.has("date_end"))
		{
			this.discussionDateEnd = jsonObject.getString("date_end");
		}

		if(jsonObject.has("today"))
		{
			this.isDiscussionToday = jsonObject.getBoolean("today");
		}

		if(jsonObject.has("comments_count"))
		{
			this.discussionCommentCnt = jsonObject.getInt("comments_count");
		}

		// The comment list stays null when comments is absent, so callers of
		// getDiscussionCommentItems must handle null.
		if(jsonObject.has("comments"))
		{
            this.discussionCommentItems = new ArrayList<DiscussionCommentItem>();
            JSONArray discussionCommentArray = jsonObject.getJSONArray("comments");
            for(int x = 0; x < discussionCommentArray.length(); x++)
            {
                // getJSONObject throws JSONException for any entry that is not an object, which
                // aborts the whole parse, whereas DiscussionCommentItem skips such entries.
                JSONObject jsonObject2 = discussionCommentArray.getJSONObject(x);
                DiscussionCommentItem discussionCommentItem = new DiscussionCommentItem(jsonObject2);
                this.discussionCommentItems.add(discussionCommentItem);
            }
		}
	}
	
	public String getDiscussionId()
	{
		return this.discussionId;
	}

	public String getDiscussionImage()
	{
		return this.discussionImage;
	}

	public String getDiscussionTitle()
	{
		return this.discussionTitle;
	}

	public String getDiscussionBody()
	{
		return this.discussionBody;
	}

	public String getDiscussionDateStart()
	{
		return this.discussionDateStart;
	}

	public String getDiscussionDateEnd()
	{
		return this.discussionDateEnd;
	}

	public boolean isDiscussionToday()
	{
		return this.isDiscussionToday;
	}

	public int getDiscussionCommentsCount()
	{
		return this.discussionCommentCnt;
	}
	
	/**
	 * Only the comment count has a setter, and it overwrites the value read from comments_count.
	 */
	public void setDiscussionCommentsCount(int cnt) {
		this.discussionCommentCnt = cnt;
	}

	public ArrayList<DiscussionCommentItem> getDiscussionCommentItems()
	{
		return this.discussionCommentItems;
	}

	public Feed createFeedDiscussion() {
		Feed feed = new Feed();
		feed.setContentId(discussionId);
		// The discussion image goes into the feed's source image and the body into its summary.
		// All other Feed fields keep whatever the no-argument Feed constructor sets.
		feed.setSourceImage(discussionImage);
		feed.setTitle(discussionTitle);
		feed.setSummary(discussionBody);
		
		return feed;
	}
}
