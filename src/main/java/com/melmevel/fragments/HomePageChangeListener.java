/*
 * Keeps the discussion home fragment's floating button and page tracking in step with the pager's
 * selected page.
 */
package com.melmevel.fragments;

import android.support.v4.view.ViewPager;

class HomePageChangeListener implements ViewPager.OnPageChangeListener {
    private final DiscussionHomeFragment discussionHomeFragment;

    HomePageChangeListener(DiscussionHomeFragment discussionHomeFragment) {
        this.discussionHomeFragment = discussionHomeFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The first page hides the button and any other page shows it; position 2, for example,
        // shows it.
        if (position == 0) {
            discussionHomeFragment.mFab.hide();
        } else {
            discussionHomeFragment.mFab.show();
        }
        // Called on every selection, after the button state has been updated.
        discussionHomeFragment.trackViewDiscussionPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
