/*
 * Once layout is done, measures the quiz footer and passes its height to the answer adapter. The
 * listener removes itself first so this runs a single time.
 */
package com.melmevel.fragments;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

class QuizFragmentFooterLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final QuizFragment fragment;
    final LinearLayout footerLayout;

    QuizFragmentFooterLayoutListener(QuizFragment fragment, LinearLayout footerLayout) {
        this.fragment = fragment;
        this.footerLayout = footerLayout;
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed from the question text's observer, so it must be registered
        // there for the removal to stop later calls.
        fragment.mQuestionText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        fragment.mAdapter.setFooterHeight(footerLayout.getMeasuredHeight());
    }
}
