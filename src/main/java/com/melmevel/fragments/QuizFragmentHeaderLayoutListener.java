/*
 * Once the question text has been laid out, gives its measured height to the answer adapter as the
 * header height. The listener unregisters itself first so this happens once.
 */
package com.melmevel.fragments;

import android.view.ViewTreeObserver;

class QuizFragmentHeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final QuizFragment fragment;

    QuizFragmentHeaderLayoutListener(QuizFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        fragment.mQuestionText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        fragment.mAdapter.setHeaderHeight(fragment.mQuestionText.getMeasuredHeight());
    }
}
