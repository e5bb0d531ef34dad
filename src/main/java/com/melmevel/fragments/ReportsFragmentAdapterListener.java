/*
 * Forwards moderation actions from the reports list to the fragment's admin actions helper. The
 * helper shows the flows for banning a user on a board and for deleting a discussion or a comment.
 */
package com.melmevel.fragments;

import com.melmevel.adapters.ReportAdapter;

class ReportsFragmentAdapterListener implements ReportAdapter.DiscussionAdapterListener {
    final ReportsFragment fragment;

    ReportsFragmentAdapterListener(ReportsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemPosition(int index) {
        if (fragment.mReports.size() - index < 3 && !fragment.mSwipeRefreshLayout.isRefreshing()) {
        }
    }

    @Override
    public void onBanUser(String userId, String board) {
        fragment.discussionAdminActionsUtils.showBanUser(userId, board);
    }

    @Override
    public void onRemoveDiscussion(String reportId) {
        // The report id, not a discussion id, is what the helper receives to find the discussion
        // to delete.
        fragment.discussionAdminActionsUtils.showDeleteDiscussion(reportId);
    }

    @Override
    public void onRemoveComment(String reportId, String commentId) {
        fragment.discussionAdminActionsUtils.showDeleteComment(reportId, commentId);
    }
}
