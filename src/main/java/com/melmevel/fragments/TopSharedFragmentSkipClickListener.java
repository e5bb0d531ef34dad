/*
 * Skip-button handler that jumps the given ViewPager to page index 3 with a smooth scroll. The
 * fragment reference is stored but not used.
 */
package com.melmevel.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;

class TopSharedFragmentSkipClickListener implements View.OnClickListener
{

    TopSharedFragmentSkipClickListener(TopSharedFragment topSharedFragment, ViewPager viewPage) {
        fragment = topSharedFragment;
        viewPager = viewPage;
    }

    final TopSharedFragment fragment;
    final ViewPager viewPager;

    public void onClick(View view)
    {
        viewPager.setCurrentItem(3, true);
    }
}
