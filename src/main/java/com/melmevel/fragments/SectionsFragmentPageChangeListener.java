/*
 * Keeps the sections tab bar in step with the pager. Each selected page selects the tab at the
 * same index. Reaching page 1 may also start a content tutorial.
 */
package com.melmevel.fragments;

import android.support.v4.view.ViewPager;

import com.melmevel.utils.TooltipUtils;
import com.melmevel.utils.TutorialUtils;

class SectionsFragmentPageChangeListener implements ViewPager.OnPageChangeListener {
    final SectionsFragment fragment;

    SectionsFragmentPageChangeListener(SectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The tutorial starts only while the add-section tooltip is not yet marked as shown, and
        // it is passed step 3.
        if (position == 1 && !TooltipUtils.getTooltipShowed("tooltip_content_add_section")) {
            TutorialUtils.setupContentTutorial(fragment.getContext(), 3);
        }
        fragment.mTabLayout.getTabAt(position).select();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
