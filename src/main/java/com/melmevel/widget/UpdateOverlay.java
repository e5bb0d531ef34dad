/*
 * Adds a full-screen overlay to the activity's content frame, holding a header message view bound
 * to the update prompt. Both the close and the action callbacks remove the overlay; the action
 * then opens the app's store page, trying the market scheme before the web address.
 */
package com.melmevel.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melmevel.news.malaysia.R;

/**
 * Overlay on top of an activity's content view that asks the user to update the app. Its action
 * opens the app's store page; the close button removes it.
 */
public class UpdateOverlay {

    public static void show(final Activity activity) {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundResource(R.color.spot_overlay);
        // Clickable, so taps on the background are consumed and never reach the screen beneath.
        overlay.setClickable(true);

        View message = View.inflate(activity, R.layout.view_header_message, null);
        overlay.addView(message, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Bound after the overlay is attached; the listener captures content and overlay, so
        // either button can remove it.
        new HeaderMessageViewHolder(message).bind(R.mipmap.logo, 0, R.string.notification_update,
                R.string.notification_update_cta, true, true, new HeaderMessageViewHolder.HeaderMessageViewHolderListener() {
                    @Override
                    public void onCloseClicked() {
                        content.removeView(overlay);
                    }

                    @Override
                    public void onClicked() {
                        content.removeView(overlay);
                        openStorePage(activity);
                    }
                });
    }

    private static void openStorePage(Activity activity) {
        String id = activity.getPackageName();
        try {
            // The running package name picks the store page; the market scheme resolves only when
            // an app handles it, and otherwise the catch opens the web page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
