/*
 * Opens the detail activity for a board when the board adapter reports a click, passing the board
 * id along.
 */
package com.melmevel.fragments;

import android.content.Intent;

import com.melmevel.activity.DiscussionBoardDetailActivity;
import com.melmevel.adapters.DiscussionBoardAdapter;

class BoardClickListener implements DiscussionBoardAdapter.DiscussionBoardListener {
    private final DiscussionBoardFragment discussionBoardFragment;

    BoardClickListener(DiscussionBoardFragment discussionBoardFragment) {
        this.discussionBoardFragment = discussionBoardFragment;
    }

    @Override
    public void onBoardClicked(String boardId) {
        Intent intent = new Intent(discussionBoardFragment.getContext(), DiscussionBoardDetailActivity.class);
        // The id travels under the extra key "boardId", so the detail activity must read it under
        // that same name.
        intent.putExtra("boardId", boardId);
        discussionBoardFragment.startActivity(intent);
    }
}
