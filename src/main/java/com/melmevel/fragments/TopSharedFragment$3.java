package com.melmevel.fragments;

import android.view.View;

import com.melmevel.activity.WelcomeActivity;

class TopSharedFragment$3 implements View.OnClickListener
{

    TopSharedFragment$3(TopSharedFragment topSharedFragment, WelcomeActivity welcomeActivity) {
        fragment = topSharedFragment;
        activity = welcomeActivity;
    }

    final TopSharedFragment fragment;
    final WelcomeActivity activity;

    public void onClick(View view)
    {
        // activity is dereferenced here, so it must be non-null. A click arrives on the UI thread,
        // so runOnUiThread runs the step at once.
        activity.runOnUiThread(new TopSharedFragment$3$1(this));
    }
}
