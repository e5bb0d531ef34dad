/*
 * Gson model for a board entry with its channel, language, start and end dates and bannedBy value.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

public class Board
{
    /**
     * boardId comes from the JSON key board, while id below comes from _id, so the two must not be
     * confused.
     */
    @SerializedName("board")
    public String boardId;

    @SerializedName("_id")
    public String id;

    @SerializedName("channel")
    public String channel;

    @SerializedName("lang")
    public String lang;

    @SerializedName("startDate")
    public String startDate;

    @SerializedName("endDate")
    public String endDate;

    @SerializedName("bannedBy")
    public String bannedBy;
}
