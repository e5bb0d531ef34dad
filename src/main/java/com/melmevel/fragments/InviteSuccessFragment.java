package com.melmevel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmevel.news.malaysia.R;

/**
 * Shown after the contest invites are sent: invite more friends or go back to the news.
 */
public class InviteSuccessFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_success, container, false);
        view.findViewById(R.id.invite_button).setOnClickListener(new InviteSuccessShareClickListener(this));
        view.findViewById(R.id.invite_feed_button).setOnClickListener(new InviteSuccessFeedClickListener(this));
        return view;
    }
}
