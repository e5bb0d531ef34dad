/*
 * Runnable queued by TopSharedFragmentBackClickListener that returns the TopSharedActivity to its
 * top stories. run keeps the listener reference but does not read it.
 */
package com.melmevel.fragments;

import com.melmevel.activity.TopSharedActivity;

class TopSharedFragmentBackRunnable
    implements Runnable
{

    TopSharedFragmentBackRunnable(TopSharedFragmentBackClickListener clickListener, TopSharedActivity topSharedActivity) {
        listener = clickListener;
        activity = topSharedActivity;
    }

    final TopSharedFragmentBackClickListener listener;
    final TopSharedActivity activity;

    public void run()
    {
        // The null check skips the call when no activity was passed in.
        if (activity != null)
            activity.onBackToTopStories();
    }
}
