/*
 * Back-button handler for a TopSharedFragment that posts a TopSharedFragmentBackRunnable through
 * runOnUiThread, and that runnable calls onBackToTopStories on the host.
 */
package com.melmevel.fragments;

import android.view.View;

import com.melmevel.activity.TopSharedActivity;

class TopSharedFragmentBackClickListener implements View.OnClickListener
{

    TopSharedFragmentBackClickListener(TopSharedFragment topSharedFragment) {
        fragment = topSharedFragment;
    }

    final TopSharedFragment fragment;

    public void onClick(View v)
    {
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // TopSharedActivity.
        TopSharedActivity activity = (TopSharedActivity)fragment.getActivity();
        activity.runOnUiThread(new TopSharedFragmentBackRunnable(this, activity));
    }
}
