/*
 * Closes the report confirmation dialog when the user cancels, so no report is sent; the dialog's
 * other button starts the report.
 */
package com.melmevel.fragments;

import android.content.DialogInterface;

class DiscussionReportCancelListener implements DialogInterface.OnClickListener {
    final DiscussionMoreClickListener moreClickListener;

    DiscussionReportCancelListener(DiscussionMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
