/*
 * Closes the share-by-SMS screen by finishing the activity that hosts the given
 * ShareBySmsFragment, so the fragment must still be attached when the click arrives.
 */
package com.melmevel.fragments;

import android.view.View;

class ShareBySmsFragmentCloseClickListener implements View.OnClickListener
{

    ShareBySmsFragmentCloseClickListener(ShareBySmsFragment shareBySmsFragment) {
        fragment = shareBySmsFragment;
    }

    final ShareBySmsFragment fragment;

    public void onClick(View view)
    {
        fragment.getActivity().finish();
    }
}
