/*
 * Click handler that moves the WelcomeActivity to its next page by posting a
 * TopSharedFragmentNextPageRunnable through runOnUiThread. The runnable reads the activity back
 * from this listener's field.
 */
package com.melmevel.fragments;

import android.view.View;

import com.melmevel.activity.WelcomeActivity;

class TopSharedFragmentNextClickListener implements View.OnClickListener
{

    TopSharedFragmentNextClickListener(TopSharedFragment topSharedFragment, WelcomeActivity welcomeActivity) {
        fragment = topSharedFragment;
        activity = welcomeActivity;
    }

    final TopSharedFragment fragment;
    final WelcomeActivity activity;

    public void onClick(View view)
    {
        activity.runOnUiThread(new TopSharedFragmentNextPageRunnable(this));
    }
}
