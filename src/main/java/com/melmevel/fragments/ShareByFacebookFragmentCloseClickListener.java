/*
 * Closes the share-by-Facebook screen by finishing the fragment's host activity when the close
 * view is tapped.
 */
package com.melmevel.fragments;

import android.view.View;

class ShareByFacebookFragmentCloseClickListener implements View.OnClickListener {
    final ShareByFacebookFragment fragment;

    ShareByFacebookFragmentCloseClickListener(ShareByFacebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
