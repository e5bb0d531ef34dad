/*
 * Runs when the user finishes the extra-sections onboarding step. If the adapter's sub list has at
 * least one section, it saves the sections straight away. If the list is empty, it shows a
 * confirmation dialog whose cancel and continue buttons each get their own listener.
 */
package com.melmevel.fragments;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.melmevel.news.malaysia.R;

class OnboardingMoreSectionFragmentDoneClickListener implements View.OnClickListener {
    final OnboardingMoreSectionFragment fragment;

    OnboardingMoreSectionFragmentDoneClickListener(OnboardingMoreSectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // An empty sub list takes the confirmation path instead of saving at once.
        if (fragment.mMoreAdapter.getSubListSize() < 1) {

            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
            View doneView = View.inflate(fragment.getContext(), R.layout.sections_done_dialog, null);
            builder.setView(doneView);
            // show() both builds and displays the dialog and returns it, so the button listeners
            // can dismiss that same instance.
            AlertDialog dialog = builder.show();
            TextView cancel = (TextView) doneView.findViewById(R.id.tvCancel);
            TextView unsub = (TextView) doneView.findViewById(R.id.tvUnsub);

            cancel.setOnClickListener(new OnboardingMoreSectionFragmentCancelClickListener(this, dialog));

            unsub.setOnClickListener(new OnboardingMoreSectionFragmentUnsubClickListener(this, dialog));
        } else {
            fragment.saveSections();
        }
    }
}
