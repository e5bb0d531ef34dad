/*
 * Builds the record sent for a finished quiz: user id, score and one entry per question with the
 * chosen answer and its correctness.
 */
package com.melmevel.model;

import com.melmevel.utils.UserAccount;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QuizResponse {

    private class QuizResponseAnswer {
        @SerializedName("question")
        public String questionId;
        @SerializedName("answer")
        public String answerId;
        @SerializedName("is_correct")
        public boolean isCorrect;
    }

    @SerializedName("user")
    public String userId;
    @SerializedName("answers")
    public List<QuizResponseAnswer> answers;
    @SerializedName("score")
    public int score;

    public QuizResponse(Quiz quiz) {
        UserAccount userAccount = UserAccount.getInstance();

        // Falls back to the anonymous id when no user id is set.
        userId = userAccount.getUserId() == null ? userAccount.getAnonymousId() : userAccount.getUserId();
        // getScore gives 0 if any question is unanswered.
        score = quiz.getScore();
        answers = new ArrayList<>();

        for (QuizQuestion question : quiz.questions) {
            QuizResponseAnswer answer = new QuizResponseAnswer();
            answer.questionId = question.id;
            // With several selected the last id is kept and isCorrect is true if any was correct;
            // with none, answerId stays null.
            for (QuizAnswer quizAnswer : question.answers) {
                if (quizAnswer.isSelected) {
                    answer.answerId = quizAnswer.id;
                    if (quizAnswer.isAnswer)
                        answer.isCorrect = true;
                }
            }

            answers.add(answer);
        }
    }
}
