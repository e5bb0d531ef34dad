/*
 * Feeds a pager one page per quiz question followed by a single result page, starting from an
 * empty quiz until setQuiz supplies a real one.
 */
package com.melmevel.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melmevel.fragments.QuizFragment;
import com.melmevel.fragments.QuizResultFragment;
import com.melmevel.model.Quiz;

public class QuizPagerAdapter extends FragmentPagerAdapter {
    private Quiz mQuiz;

    public QuizPagerAdapter(FragmentManager fm) {
        super(fm);
        mQuiz = new Quiz();
    }

    @Override
    public Fragment getItem(int position) {
        // Any position past the last question is the result page; with 3 questions getCount gives
        // 4, positions 0 to 2 are questions and position 3 lands here.
        if(position >= mQuiz.questions.size()) {
            return new QuizResultFragment();
        }
        return QuizFragment.newInstance(mQuiz.questions.get(position), position);
    }

    @Override
    public int getCount() {
        // An empty quiz yields no pages at all rather than a lone result page.
        return mQuiz.questions.size() < 1 ? 0 : mQuiz.questions.size() + 1;
    }

    /**
     * Replaces the quiz and asks the pager to recount and rebuild its pages from the new question
     * list.
     */
    public void setQuiz(Quiz quiz) {
        mQuiz = quiz;
        notifyDataSetChanged();
    }

    public Quiz getQuiz() {
        return mQuiz;
    }
}
