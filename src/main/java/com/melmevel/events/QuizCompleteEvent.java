package com.melmevel.events;

import com.melmevel.model.Quiz;

/**
 * Event fired to notify that the quiz completes.
 */
public class QuizCompleteEvent {
    /**
     * Stores the given quiz reference; subscribers get the same object, not a snapshot.
     */
    public Quiz quiz;

    public QuizCompleteEvent(Quiz quiz) {
        this.quiz = quiz;
    }
}
