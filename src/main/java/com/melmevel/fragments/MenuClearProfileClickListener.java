/*
 * Clears the stored user info through UserAccount, then resets the menu fragment's profile display
 * through setupDefaultProfile. This order means the reset runs after the clearing.
 */
package com.melmevel.fragments;

import android.view.View;

import com.melmevel.utils.UserAccount;

class MenuClearProfileClickListener implements View.OnClickListener {
    final MenuFragment fragment;

    MenuClearProfileClickListener(MenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        UserAccount.getInstance().clearUserInfo();
        fragment.setupDefaultProfile();
    }
}
