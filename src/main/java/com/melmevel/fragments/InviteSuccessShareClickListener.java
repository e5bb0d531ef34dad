/*
 * Shares the app from the invite success screen through InviteFriendUtils. It passes the contest
 * feed type string as the first and last arguments, "email" as the second, and null as the third.
 */
package com.melmevel.fragments;

import android.view.View;

import com.melmevel.utils.ExtraFeedTypeEnum;
import com.melmevel.utils.InviteFriendUtils;

class InviteSuccessShareClickListener implements View.OnClickListener {
    final InviteSuccessFragment fragment;

    InviteSuccessShareClickListener(InviteSuccessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        InviteFriendUtils.SharedApp(ExtraFeedTypeEnum.CONTEST.getString(),
                "email", null, ExtraFeedTypeEnum.CONTEST.getString());
    }
}
