package com.melmevel.fragments;

class TopSharedFragment$3$1
    implements Runnable
{

    TopSharedFragment$3$1(TopSharedFragment$3 clickListener) {
        this.listener = clickListener;
    }

    final TopSharedFragment$3 listener;

    public void run()
    {
        // Skips nextPage when the listener was built without a WelcomeActivity.
        if (listener.activity != null)
            listener.activity.nextPage();
    }
}
