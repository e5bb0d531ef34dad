/*
 * One answer option; isAnswer comes from "is_correct" and isSelected starts false until the player
 * picks it.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuizAnswer implements Serializable {

    @SerializedName("_id")
    public String id;
    @SerializedName("image")
    public String imageUrl;
    @SerializedName("text")
    public String text;
    @SerializedName("is_correct")
    public boolean isAnswer;

    public boolean isSelected = false; // User modifiable
}
