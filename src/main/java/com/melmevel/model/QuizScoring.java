/*
 * One rating band: scores from minScore to maxScore get its text and image; scoreTo orders the
 * fallback in Quiz.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

public class QuizScoring {
    @SerializedName("_id")
    public String id;
    @SerializedName("maxScore")
    public int maxScore;
    @SerializedName("minScore")
    public int minScore;
    @SerializedName("scoreTo")
    public int scoreTo;
    @SerializedName("text")
    public String text;
    @SerializedName("image")
    public String image;
}
