package com.melmevel.fragments;

import com.melmevel.activity.TopSharedActivity;

class TopSharedFragment$4$1
    implements Runnable
{

    TopSharedFragment$4$1(TopSharedFragment$4 clickListener, TopSharedActivity topSharedActivity) {
        listener = clickListener;
        activity = topSharedActivity;
    }

    final TopSharedFragment$4 listener;
    final TopSharedActivity activity;

    public void run()
    {
        // Uses the activity captured at click time and does nothing when it is null.
        if (activity != null)
            activity.onBackToTopStories();
    }
}
