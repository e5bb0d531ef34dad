/*
 * RecyclerView decoration for the board list that overrides none of the decoration callbacks, so
 * the base class defaults apply.
 */
package com.melmevel.fragments;

import android.support.v7.widget.RecyclerView;

class BoardItemDecoration extends RecyclerView.ItemDecoration {
    private final DiscussionBoardFragment discussionBoardFragment;

    BoardItemDecoration(DiscussionBoardFragment discussionBoardFragment) {
        this.discussionBoardFragment = discussionBoardFragment;
    }
}
