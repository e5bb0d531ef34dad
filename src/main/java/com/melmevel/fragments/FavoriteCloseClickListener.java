/*
 * Closes the favorites screen by finishing the fragment's activity, then sets zoom-in and
 * slide-out-right as the exit animation. overridePendingTransition must follow finish for the
 * animation to apply.
 */
package com.melmevel.fragments;

import android.view.View;

import com.melmevel.news.malaysia.R;

class FavoriteCloseClickListener implements View.OnClickListener {
    final FavoriteFragment fragment;

    FavoriteCloseClickListener(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getActivity().finish();
        fragment.getActivity().overridePendingTransition(R.anim.zoom_in,
                R.anim.slide_out_right);
    }
}
