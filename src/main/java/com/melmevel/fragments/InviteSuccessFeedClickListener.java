/*
 * Returns to FeedActivity from the invite success screen. With FLAG_ACTIVITY_CLEAR_TOP, activities
 * above an existing FeedActivity in the task are finished, so the invite screens leave the back
 * stack.
 */
package com.melmevel.fragments;

import android.content.Intent;
import android.view.View;

import com.melmevel.activity.FeedActivity;

class InviteSuccessFeedClickListener implements View.OnClickListener {
    final InviteSuccessFragment fragment;

    InviteSuccessFeedClickListener(InviteSuccessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(),
                FeedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startActivity(intent);
    }
}
