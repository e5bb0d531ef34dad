/*
 * Builds the vertical list of boards, with the click handling and item spacing supplied by
 * BoardClickListener and BoardItemDecoration tied to this fragment, and wires the guidelines text
 * to GuidelinesClickListener. It keeps no state of its own.
 */
package com.melmevel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmevel.adapters.DiscussionBoardAdapter;
import com.melmevel.news.malaysia.R;

/**
 * Home page 0: the boards of the current edition and a link to the forum guidelines.
 */
public class DiscussionBoardFragment extends Fragment {

    public static DiscussionBoardFragment newInstance() {
        return new DiscussionBoardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discussion_board_fragment, container, false);
        RecyclerView boards = (RecyclerView) view.findViewById(R.id.rvBoards);
        boards.setLayoutManager(new LinearLayoutManager(getContext()));
        boards.setAdapter(new DiscussionBoardAdapter(getContext(), new BoardClickListener(this)));
        boards.addItemDecoration(new BoardItemDecoration(this));
        view.findViewById(R.id.tvGuidelines).setOnClickListener(new GuidelinesClickListener(this));
        return view;
    }
}
