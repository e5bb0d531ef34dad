/*
 * Gson model for one reported item, holding either a discussion or a comment; the JSON key
 * "isDiscussionComment" fills isComment and "discussionComment" fills comment.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

public class Report {

    @SerializedName("isDiscussion")
    public boolean isDiscussion;

    @SerializedName("isDiscussionComment")
    public boolean isComment;

    @SerializedName("board")
    public String board;

    @SerializedName("reports_count")
    public int reportsCount;

    @SerializedName("discussion")
    public Discussion discussion;

    @SerializedName("discussionComment")
    public Comment comment;

}
