/*
 * Moves the welcome flow to its next page and tracks a "Selected Language" event with empty
 * properties. The cast requires the fragment to be hosted by WelcomeActivity; any other host
 * throws ClassCastException.
 */
package com.melmevel.fragments;

import android.view.View;

import com.melmevel.activity.WelcomeActivity;
import com.melmevel.api.TrackingProvider;
import com.segment.analytics.Properties;

class LanguageNextClickListener implements View.OnClickListener {
    final LanguageFragment fragment;

    LanguageNextClickListener(LanguageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((WelcomeActivity) fragment.getActivity()).nextPage();
        Properties properties = new Properties();

        TrackingProvider.track(
                "Selected Language",
                properties);
    }
}
