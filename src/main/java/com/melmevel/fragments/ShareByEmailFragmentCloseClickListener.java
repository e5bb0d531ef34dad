/*
 * Closes the share-by-email screen by finishing the fragment's host activity when the close view
 * is tapped.
 */
package com.melmevel.fragments;

import android.view.View;

class ShareByEmailFragmentCloseClickListener implements View.OnClickListener {
    final ShareByEmailFragment fragment;

    ShareByEmailFragmentCloseClickListener(ShareByEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
