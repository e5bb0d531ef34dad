/*
 * Records the chosen answer on the current quiz question and redraws the answer list so the choice
 * shows. It then enables the next button and gives it a darker text colour so the user can move
 * on.
 */
package com.melmevel.fragments;

import com.melmevel.adapters.QuizAnswerAdapter;
import com.melmevel.news.malaysia.R;

class QuizFragmentAnswerListener implements QuizAnswerAdapter.QuizAnswerListener {
    final QuizFragment fragment;

    QuizFragmentAnswerListener(QuizFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnswerSelected(String answerId) {
        fragment.mQuestion.setSelectedAnswer(answerId);
        fragment.mAdapter.notifyDataSetChanged();
        fragment.mNext.setEnabled(true);
        fragment.mNext.setTextColor(fragment.getResources().getColor(R.color.btn_dark_stroke));
    }
}
