/*
 * Applies the results of admin actions to the discussion feed. A deleted topic is removed from the
 * adapter, and a moved topic triggers a full reload. Both happen only while the fragment is added
 * to its activity; a deleted comment changes nothing here.
 */
package com.melmevel.fragments;

import com.melmevel.utils.DiscussionAdminActionsUtils;

class DiscussionMainFragmentAdminListener implements DiscussionAdminActionsUtils.DiscussionAdminActionListener {
    final DiscussionMainFragment fragment;

    DiscussionMainFragmentAdminListener(DiscussionMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDeletedDiscussion(String discussionId) {
        if (fragment.isAdded()) {
            fragment.mDiscussionAdapter.removeDiscussion(discussionId);
        }
    }

    @Override
    public void onDeletedComment(String commentId) {
    }

    /**
     * Reloads the list, so the moved topic shows its new board, or leaves a board's list.
     */
    @Override
    public void onMoveBoard(String discussionId) {
        if (fragment.isAdded()) {
            fragment.refreshDiscussion();
        }
    }
}
