/*
 * Holds a quiz with its questions and scoring bands, and computes the score and rating text from
 * the answers selected on each question.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Quiz {
    @SerializedName("_id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("image")
    public String image;
    @SerializedName("date_start")
    public String dateStart;
    @SerializedName("questions")
    public List<QuizQuestion> questions;
    @SerializedName("results")
    public List<QuizScoring> scorings;
    @SerializedName("channel_id")
    public String channelId;
    @SerializedName("responses_count")
    public String responsesCount;
    @SerializedName("lang")
    public String lang;

    public int score; // score to be calculated

    /**
     * True for an empty question list; false as soon as one question is unanswered.
     */
    public boolean allQuestionsAnswered() {
        for (QuizQuestion question : questions) {
            if (!question.answered)
                return false;
        }

        return true;
    }

    /**
     * Recomputes from zero: 0 if any question is unanswered, else one point per selected correct
     * answer, e.g. 3 answered questions with 2 correct picks give 2.
     */
    public int getScore() {
        this.score = 0;

        for (QuizQuestion question : questions) {
            if (!question.answered)
                return this.score = 0;

            for (QuizAnswer answer : question.answers) {
                if (answer.isAnswer && answer.isSelected)
                    this.score++;
            }
        }

        return this.score;
    }

    /**
     * Refreshes score, then keeps the text of the last band whose min and max enclose it.
     */
    public String getScoreRating() {
        getScore();

        String scoringText = "";

        for (QuizScoring scoring : scorings) {
            if (score >= scoring.minScore && score <= scoring.maxScore)
                scoringText = scoring.text;
        }

        // Force to lowest
        int lowestScore = 999;
        // With no match or empty text, takes the band with the smallest scoreTo; 999 marks none
        // picked yet, so the first band is always taken.
        if (scoringText.length() < 1) {
            for (QuizScoring scoring : scorings) {
                if (lowestScore == 999 || scoring.scoreTo < lowestScore) {
                    scoringText = scoring.text;
                    lowestScore = scoring.scoreTo;
                }
            }
        }

        return scoringText;
    }
}
