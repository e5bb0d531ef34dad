/*
 * Static helpers that lay a full-screen loading view over an activity and remove it. show() reuses
 * an overlay already in the hierarchy or inflates one into the activity's content frame. It
 * optionally sets the message text and background colour, then starts the LoadingBox found in the
 * activity. dismiss() finds the overlay by its root id, fades out its LoadingBox and hides the
 * root.
 */
package com.melmevel.widget;

import android.app.Activity;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevel.news.malaysia.R;

public class LoadingOverlay {

    /**
     * Matches the root id that every shorter show overload passes, so the default dismiss()
     * removes what the default show() added.
     */
    private static final int DEFAULT_ROOT_ID = R.id.rlLoading;

    public static void show(Activity activity) {
        // A value of 0 for the colour or text resource means "leave the layout's own value".
        show(activity, R.layout.view_loading_overlay, R.id.rlLoading, 0, 0);
    }

    public static void show(Activity activity, @StringRes int loadingTextResId) {
        show(activity, R.layout.view_loading_overlay, R.id.rlLoading, 0, loadingTextResId);
    }

    public static void show(Activity activity, @ColorRes int backgroundResId, @StringRes int loadingTextResId) {
        show(activity, R.layout.view_loading_overlay, R.id.rlLoading, backgroundResId, loadingTextResId);
    }

    public static void show(Activity activity, int layout, int root, @ColorRes int backgroundResId, @StringRes int resId) {
        View loadingView = activity.findViewById(root);
        // The overlay is inflated only once per activity. Later calls find the existing root and
        // change only its text, colour and visibility.
        if (loadingView == null) {
            ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
            // View.inflate attaches the layout to the content frame and returns that frame, so the
            // root is looked up from the returned view.
            View inflatedView = View.inflate(activity, layout, viewGroup);
            loadingView = inflatedView.findViewById(root);
        }

        // Only positive ids are applied, so passing 0 keeps whatever text the overlay currently
        // shows.
        if (resId > 0) {
            TextView loadingText = (TextView) loadingView.findViewById(R.id.tvLoadingText);
            loadingText.setText(resId);
        }

        if (backgroundResId > 0) {
            loadingView.setBackgroundColor(activity.getResources().getColor(backgroundResId));
        }

        // Looked up across the whole activity, not only inside the overlay. A view with this id
        // must exist there, or loading() is called on null.
        LoadingBox loadingBox = (LoadingBox) activity.findViewById(R.id.loading_box);
        loadingBox.loading();
        loadingView.setVisibility(View.VISIBLE);
    }

    public static void dismiss(Activity activity) {
        dismiss(activity, DEFAULT_ROOT_ID);
    }

    public static void dismiss(Activity activity, int root) {
        if (activity != null) {
            View loadingView = activity.findViewById(root);
            // If no overlay was ever shown, nothing happens. A null activity is ignored too, so
            // this is callable after the screen has gone.
            if (loadingView != null) {
                LoadingBox loadingBox = (LoadingBox) activity.findViewById(R.id.loading_box);
                loadingBox.dismiss();
                loadingView.setVisibility(View.GONE);
            }

        }

    }

}
