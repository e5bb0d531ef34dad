/*
 * One quiz question with its answer options and a flag set once an answer is picked.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class QuizQuestion implements Serializable {
    @SerializedName("_id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("answers")
    public List<QuizAnswer> answers;

    public boolean answered;

    /**
     * Marks the first answer with a matching id; earlier selections stay set and an unknown id
     * changes nothing.
     */
    public void setSelectedAnswer(String answerId) {
        for (QuizAnswer answer : answers) {
            if (answer.id.equals(answerId)) {
                answer.isSelected = true;
                this.answered = true;
                break;
            }
        }
    }
}
