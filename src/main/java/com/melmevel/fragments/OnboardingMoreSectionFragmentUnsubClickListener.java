/*
 * Handles the continue button of the no-extra-sections confirmation dialog. It records a tracking
 * event, saves the sections through the fragment, then dismisses the dialog.
 */
package com.melmevel.fragments;

import android.app.AlertDialog;
import android.view.View;

import com.melmevel.api.TrackingProvider;
import com.segment.analytics.Properties;

class OnboardingMoreSectionFragmentUnsubClickListener implements View.OnClickListener {
    final AlertDialog dialog;
    final OnboardingMoreSectionFragmentDoneClickListener listener;

    OnboardingMoreSectionFragmentUnsubClickListener(OnboardingMoreSectionFragmentDoneClickListener listener, AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        //track
        Properties properties = new Properties();
        TrackingProvider.track("Clicked Continue", properties);

        // The fragment is reached through the done listener that created this listener, and the
        // save runs before the dialog closes.
        listener.fragment.saveSections();
        dialog.dismiss();
    }
}
