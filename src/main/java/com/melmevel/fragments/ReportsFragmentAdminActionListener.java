/*
 * Receives results from the discussion admin helper and removes the deleted discussion or comment
 * from the reports adapter. Moving a board changes nothing here.
 */
package com.melmevel.fragments;

import com.melmevel.utils.DiscussionAdminActionsUtils;

class ReportsFragmentAdminActionListener implements DiscussionAdminActionsUtils.DiscussionAdminActionListener {
    final ReportsFragment fragment;

    ReportsFragmentAdminActionListener(ReportsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMoveBoard(String reportId) {
        // no implementation
    }

    @Override
    public void onDeletedDiscussion(String reportId) {
        // The isAdded check skips the adapter update if the result arrives after the fragment has
        // left its activity.
        if (fragment.isAdded()) {
            fragment.mReportAdapter.removeDiscussion(reportId);
        }
    }

    @Override
    public void onDeletedComment(String reportId) {
        if (fragment.isAdded()) {
            fragment.mReportAdapter.removeComment(reportId);
        }
    }

}
