/*
 * Request body for posting a discussion: app id, language, channel and board, plus title, body,
 * email and a links array, serialized by Gson under the shown keys.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

public class PostDiscussionItem {

    @SerializedName("app_id")
    public String appId;
    @SerializedName("lang")
    public String language;
    @SerializedName("channel")
    public String channel;
    @SerializedName("board")
    public String board;

    @SerializedName("title")
    public String title;
    @SerializedName("body")
    public String body;
    @SerializedName("email")
    public String email;
    @SerializedName("links")
    public String[] links;
}
