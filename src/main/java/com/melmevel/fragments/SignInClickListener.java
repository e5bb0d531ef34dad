/*
 * Starts Google sign-in from the contest sign-in screen on click.
 */
package com.melmevel.fragments;

import android.view.View;

class SignInClickListener implements View.OnClickListener {
    private final ContestSignInFragment contestSignInFragment;

    SignInClickListener(ContestSignInFragment contestSignInFragment) {
        this.contestSignInFragment = contestSignInFragment;
    }

    @Override
    public void onClick(View view) {
        // This flag is set on every click. mSignInClicked and resolveSignInError are only reached
        // while the Google API client is not already connecting.
        contestSignInFragment.isSignInClicked = true;
        if (!contestSignInFragment.mGoogleApiClient.isConnecting()) {
            contestSignInFragment.mSignInClicked = true;
            contestSignInFragment.resolveSignInError();
        }
    }
}
