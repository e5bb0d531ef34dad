/*
 * Starts an email invite from the fragment, labeled with the "first time flow" string that is
 * passed to inviteByEmail.
 */
package com.melmevel.fragments;

import android.view.View;

class InviteToAppClickListener implements View.OnClickListener {
    final InviteToAppFragment fragment;

    InviteToAppClickListener(InviteToAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.inviteByEmail("first time flow");
    }
}
