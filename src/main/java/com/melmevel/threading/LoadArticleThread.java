/*
 * Opens ContentViewActivity for an article id on the given activity, with a launcher type chosen
 * from the type string, and then records a click event.
 */
package com.melmevel.threading;

import android.app.Activity;
import android.content.Intent;

import com.melmevel.EumakhApplication;
import com.melmevel.activity.ContentViewActivity;
import com.melmevel.api.TrackingProvider;
import com.segment.analytics.Properties;

public class LoadArticleThread extends Thread {

    private String id;
    private String type;
    private String jsonStr;
    private Activity activity;

    public LoadArticleThread(Activity activity, String id, String type, String jsonStr) {
        super();
        this.id = id;
        this.type = type;
        this.jsonStr = jsonStr;
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent i = new Intent();
        i.setClass(EumakhApplication.getContext(), ContentViewActivity.class);
        // CLEAR_TOP reuses an existing ContentViewActivity in the task by closing the activities
        // above it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("EXTRA_LAUNCHER_TYPE", 6);
        i.putExtra("EXTRA_SELECTED_CONTENT_ID", id);
        // type must not be null. "related" gives launcher type 5; "popular" and any other value
        // keep the default 6.
        if (type.equals("related")) {
            i.putExtra("EXTRA_LAUNCHER_TYPE", 5);
        }else if (type.equals("popular")){
            i.putExtra("EXTRA_LAUNCHER_TYPE", 6);
        }
        if (activity != null) {
            activity.startActivity(i);
        }

        // The event is tracked even when activity is null and nothing was opened, and it carries
        // no properties.
        Properties p = new Properties();
        TrackingProvider.track("Clicked related and popular article", p);
    }
}
