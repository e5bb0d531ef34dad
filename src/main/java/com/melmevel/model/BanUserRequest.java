/*
 * Gson request body for banning a user. Each field is written under its @SerializedName key, and
 * the constructor sets all seven.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

public class BanUserRequest
{
    @SerializedName("app_id")
    public String appId;

    @SerializedName("email")
    public String email;

    /**
     * The Java field banUserId is sent under the JSON key userId.
     */
    @SerializedName("userId")
    public String banUserId;

    @SerializedName("channel")
    public String channel;

    @SerializedName("lang")
    public String lang;

    @SerializedName("board")
    public String board;

    /**
     * banDuration is a primitive int, so it is always present in the JSON, as 0 when the caller
     * passes 0.
     */
    @SerializedName("banDuration")
    public int banDuration;

    public BanUserRequest(String appId, String email, String banUserId, String channel, String lang, String board, int banDuration)
    {
        this.appId = appId;
        this.email = email;
        this.banUserId = banUserId;
        this.channel = channel;
        this.lang = lang;
        this.board = board;
        this.banDuration = banDuration;
    }
}
