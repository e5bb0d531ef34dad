/*
 * Handles the two buttons that GCMIntentService adds to news and video notifications. It removes
 * the notification by the tag and id 1 it was posted under, and records the click through
 * TrackingProvider. It then opens either the content screen asking to share the carried Feed, or
 * the feed with the delivery settings screen on top. Any exception is printed and swallowed, so a
 * malformed intent does nothing.
 */
package com.melmevel.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melmevel.activity.ContentViewActivity;
import com.melmevel.activity.DeliveryActivity;
import com.melmevel.activity.FeedActivity;
import com.melmevel.api.TrackingProvider;
import com.melmevel.model.Feed;

public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                String notifyId = bundle.getString(GCMIntentService.ARGS_NOTIFICATION_ID);
                // Cancelling comes first, so the notification disappears even if the branch below
                // fails.
                mNotificationManager.cancel(notifyId, 1);
                // getInt returns 0 when the key is absent, which matches neither case, so nothing
                // opens.
                int actionType = bundle.getInt(GCMIntentService.ARGS_NOTIFICATION_ACTION);
                Feed feed = (Feed) bundle.getSerializable(GCMIntentService.ARGS_NOTIFICATION_ITEM);

                switch (actionType){
                    case GCMIntentService.ARGS_NOTIFICATION_ACTION_SHARE:

                        Log.d(TAG, "Clicked share button on notification");
                        TrackingProvider.track("Clicked Notification Share Button");

                        Intent shareReceiverIntent = new Intent(context, ContentViewActivity.class);
                        Bundle shareReceiverBundle = new Bundle();
                        shareReceiverBundle.putInt("EXTRA_LAUNCHER_TYPE", 1);
                        shareReceiverBundle.putBoolean("EXTRA_SELECTED_ACTION_SHARE", true);
                        shareReceiverBundle.putString("EXTRA_SELECTED_CONTENT_ID", feed.getContentId());
                        shareReceiverIntent.putExtras(shareReceiverBundle);
                        // A receiver's context is not an activity, so starting one requires a new
                        // task.
                        shareReceiverIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(shareReceiverIntent);

                        break;

                    case GCMIntentService.ARGS_NOTIFICATION_ACTION_NOTIFICATION:

                        Intent intent1 = new Intent(context, FeedActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        Log.d(TAG, "Clicked configure notification on notification");
                        TrackingProvider.track("Clicked Notification Configure Button");

                        Intent intent2 = new Intent(context, DeliveryActivity.class);
                        intent2.putExtra("ARGS_REFERRER", "notification");


                        // startActivities stacks the two screens, so Back from delivery settings
                        // returns to the feed. The first intent's NEW_TASK flag starts the task.
                        Intent[] intents = {intent1, intent2};
                        context.startActivities(intents);

                        break;

                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
