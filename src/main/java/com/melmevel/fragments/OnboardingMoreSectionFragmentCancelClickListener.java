/*
 * Handles the cancel button of the dialog shown when the user finishes onboarding with no extra
 * sections. It records a tracking event for going back to the sections page and dismisses the
 * dialog. Nothing is saved, so the user stays on the step.
 */
package com.melmevel.fragments;

import android.app.AlertDialog;
import android.view.View;

import com.melmevel.api.TrackingProvider;
import com.segment.analytics.Properties;

class OnboardingMoreSectionFragmentCancelClickListener implements View.OnClickListener {
    final AlertDialog dialog;
    final OnboardingMoreSectionFragmentDoneClickListener listener;

    OnboardingMoreSectionFragmentCancelClickListener(OnboardingMoreSectionFragmentDoneClickListener listener, AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        //track
        Properties properties = new Properties();
        // The event is sent with an empty property set.
        TrackingProvider.track("Back to More Sections Page", properties);
        dialog.dismiss();
    }
}
