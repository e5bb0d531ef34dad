/*
 * On each broadcast it receives, it asks the live feed screen and the discussion home fragment,
 * through their static instances, to re-check offline mode. A missing instance is skipped, and so
 * is a feed activity that is already destroyed.
 */
package com.melmevel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melmevel.activity.FeedActivity;
import com.melmevel.fragments.DiscussionHomeFragment;

public class NetworkConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FeedActivity feedActivity = FeedActivity.getInstance();


        if (feedActivity != null && !feedActivity.isDestroyed()){
            FeedActivity.getInstance().checkOfflineMode();
        }


        DiscussionHomeFragment discussionHomeFragment = DiscussionHomeFragment.getInstance();
        if (discussionHomeFragment != null){
            DiscussionHomeFragment.getInstance().checkOffline();
        }
    }
}
