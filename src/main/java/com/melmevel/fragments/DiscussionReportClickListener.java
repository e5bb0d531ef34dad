/*
 * Starts a discussion report once the user confirms. It first shows an indeterminate progress
 * dialog and keeps it on the fragment. It then hands DiscussionReportTask to the API thread pool,
 * and that task posts the result to the fragment's handler as message 12.
 */
package com.melmevel.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.melmevel.news.malaysia.R;
import com.melmevel.threading.ThreadPoolManager;

class DiscussionReportClickListener implements DialogInterface.OnClickListener {
    final DiscussionMoreClickListener moreClickListener;

    DiscussionReportClickListener(DiscussionMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // The dialog is stored in the fragment's mProgressDialog, not in a local variable, so it
        // stays reachable after this method returns.
        moreClickListener.adapterListener.fragment.mProgressDialog = new ProgressDialog(moreClickListener.adapterListener.fragment.getContext());
        moreClickListener.adapterListener.fragment.mProgressDialog.setIndeterminate(true);
        moreClickListener.adapterListener.fragment.mProgressDialog.setMessage(moreClickListener.adapterListener.fragment.getString(R.string.discussion_reporting));
        moreClickListener.adapterListener.fragment.mProgressDialog.show();

        Runnable runnable = new DiscussionReportTask(this);
        // The report runs as a task on ThreadPoolManager, and its result reaches the fragment
        // through mHandler rather than a return value.
        ThreadPoolManager.startApiRequestTask(runnable);
    }
}
