/*
 * Opens the forum guidelines page in the in-app web view when clicked.
 */
package com.melmevel.fragments;

import android.content.Intent;
import android.view.View;

import com.melmevel.activity.WebviewActivity;
import com.melmevel.news.malaysia.R;

class GuidelinesClickListener implements View.OnClickListener {
    private final DiscussionBoardFragment discussionBoardFragment;

    GuidelinesClickListener(DiscussionBoardFragment discussionBoardFragment) {
        this.discussionBoardFragment = discussionBoardFragment;
    }

    @Override
    public void onClick(View view) {
        Intent webIntent = new Intent(discussionBoardFragment.getContext(), WebviewActivity.class);
        // The title and the address both come from string resources. Changing the guidelines page
        // therefore needs only resource edits. WebviewActivity reads them under the keys "title"
        // and "url".
        webIntent.putExtra("title",
                discussionBoardFragment.getResources().getString(R.string.forum_guidelines));
        webIntent.putExtra("url",
                discussionBoardFragment.getResources().getString(R.string.forum_guide_remote_url));
        discussionBoardFragment.getContext().startActivity(webIntent);
    }
}
