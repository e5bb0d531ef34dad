/*
 * Runnable that calls nextPage on the WelcomeActivity held by its
 * TopSharedFragmentNextClickListener, and does nothing when that activity is null.
 */
package com.melmevel.fragments;

class TopSharedFragmentNextPageRunnable
    implements Runnable
{

    TopSharedFragmentNextPageRunnable(TopSharedFragmentNextClickListener clickListener) {
        this.listener = clickListener;
    }

    final TopSharedFragmentNextClickListener listener;

    public void run()
    {
        if (listener.activity != null)
            listener.activity.nextPage();
    }
}
