/*
 * Turns a click into a JoinContestEvent on the default EventBus. Whichever subscriber is
 * registered handles joining the contest.
 */
package com.melmevel.fragments;

import android.view.View;

import com.melmevel.events.JoinContestEvent;

import org.greenrobot.eventbus.EventBus;

class JoinContestClickListener implements View.OnClickListener {

    private final ContestSignInFragment contestSignInFragment;

    JoinContestClickListener(ContestSignInFragment contestSignInFragment) {
        this.contestSignInFragment = contestSignInFragment;
    }

    @Override
    public void onClick(View view) {
        EventBus.getDefault().post(new JoinContestEvent());
    }
}
