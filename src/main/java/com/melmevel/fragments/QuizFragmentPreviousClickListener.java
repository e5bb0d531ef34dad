/*
 * When previous is tapped, posts a ViewPagerEvent with step -1 on the default event bus. Moving
 * the pager is left to whichever subscriber handles that event.
 */
package com.melmevel.fragments;

import android.view.View;

import com.melmevel.events.ViewPagerEvent;

import org.greenrobot.eventbus.EventBus;

class QuizFragmentPreviousClickListener implements View.OnClickListener {
    final QuizFragment fragment;

    QuizFragmentPreviousClickListener(QuizFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new ViewPagerEvent(-1));
    }
}
