package com.melmevel.fragments;

import android.os.Message;

import com.melmevel.api.DiscussionProvider;

/**
 * Runs on a pool thread. It makes the report call synchronously, then posts the boolean result to
 * the fragment's handler.
 */
class DiscussionReportTask implements Runnable {
    final DiscussionReportClickListener reportClickListener;

    DiscussionReportTask(DiscussionReportClickListener reportClickListener) {
        this.reportClickListener = reportClickListener;
    }

    @Override
    public void run() {
        try {
            DiscussionProvider discussionProvider = new DiscussionProvider();
            boolean success = discussionProvider.reportDiscussion(reportClickListener.moreClickListener.discussion.id);

            // 12: report result message handled by the fragment's handler
            Message msg = reportClickListener.moreClickListener.adapterListener.fragment.mHandler.obtainMessage(12, success);
            reportClickListener.moreClickListener.adapterListener.fragment.mHandler.sendMessage(msg);
        } catch (Exception e) {
            // On an exception a failed result is posted, so the handler still receives a report result.
            e.printStackTrace();
            Message msg = reportClickListener.moreClickListener.adapterListener.fragment.mHandler.obtainMessage(12, false);
            reportClickListener.moreClickListener.adapterListener.fragment.mHandler.sendMessage(msg);
        }
    }
}
