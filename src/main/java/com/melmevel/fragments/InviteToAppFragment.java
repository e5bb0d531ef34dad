/*
 * Screen with one invite button whose listener invites friends. inviteByEmail forwards a referrer
 * to InviteFriendUtils as an email invite tagged with the contest extra type.
 */
package com.melmevel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ExtraFeedTypeEnum;
import com.melmevel.utils.InviteFriendUtils;

/**
 * Shown once the user joins the contest: asks them to invite friends by e-mail.
 */
public class InviteToAppFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_to_app, container, false);
        view.findViewById(R.id.invite_button).setOnClickListener(new InviteToAppClickListener(this));
        return view;
    }

    void inviteByEmail(String referrer) {
        // Only the referrer varies; the email invite type and the contest type string are fixed
        // here.
        InviteFriendUtils.SharedApp(referrer, InviteFriendUtils.INVITE_TYPE_BY_EMAIL, null,
                ExtraFeedTypeEnum.CONTEST.getString());
    }
}
