/*
 * Turns taps in the notification list into navigation. An update prompt goes to the fragment's
 * store opener, and discussion items start the discussion detail screen with their ids as extras.
 * Featured news starts the content viewer for one content id.
 */
package com.melmevel.fragments;

import android.content.Intent;

import com.melmevel.activity.ContentViewActivity;
import com.melmevel.activity.DiscussionDetailActivity;
import com.melmevel.adapters.NotificationAdapter;

class NotificationFragmentAdapterListener implements NotificationAdapter.NotificationAdapterListener {
    final NotificationFragment fragment;

    NotificationFragmentAdapterListener(NotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUpdateAppClicked() {
        fragment.openPlaystore();
    }

    @Override
    public void onDisucssionReplyClicked(String discussionId, String commentId) {
        Intent discussionIntent = new Intent(fragment.getContext(), DiscussionDetailActivity.class);
        // Both ids are passed as extras, so the detail screen gets the comment being replied to.
        // The featured-discussion case below passes only the discussion id.
        discussionIntent.putExtra("ARGS_DISCUSSION_ID", discussionId);
        discussionIntent.putExtra("ARGS_COMMENT_ID", commentId);
        fragment.startActivity(discussionIntent);
    }

    @Override
    public void onFeaturedDiscussionClicked(String discussionId) {
        Intent discussionIntent = new Intent(fragment.getContext(), DiscussionDetailActivity.class);
        discussionIntent.putExtra("ARGS_DISCUSSION_ID", discussionId);
        fragment.startActivity(discussionIntent);
    }

    @Override
    public void onFeaturedNewsClicked(String contentId) {
        Intent contentIntent = new Intent(fragment.getContext(), ContentViewActivity.class);
        // The selected position is fixed at 0, alongside the single content id that was tapped.
        contentIntent.putExtra("EXTRA_SELECTED_POSITION", 0);
        contentIntent.putExtra("EXTRA_SELECTED_CONTENT_ID", contentId);
        fragment.startActivity(contentIntent);
    }
}
