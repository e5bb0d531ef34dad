/*
 * Listens for tab changes on the discussion activities pager. It maps the selected position to a
 * referrer label, posts a page-changed event with that label and records a tracking event.
 */
package com.melmevel.fragments;

import android.support.v4.view.ViewPager;

import com.melmevel.api.TrackingProvider;
import com.melmevel.events.DiscussionEvents;
import com.segment.analytics.Properties;

import org.greenrobot.eventbus.EventBus;

class ActivitiesPageChangeListener implements ViewPager.OnPageChangeListener {

    private final DiscussionActivitiesFragment discussionActivitiesFragment;

    ActivitiesPageChangeListener(DiscussionActivitiesFragment discussionActivitiesFragment) {
        this.discussionActivitiesFragment = discussionActivitiesFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Properties parameters = new Properties();
        // Positions other than 0, 1 and 2 leave this empty, and the empty label is still posted
        // and tracked.
        String currentPageReferrer = "";
        if (position == 0) {
            currentPageReferrer = "activities following";
        } else if (position == 1) {
            currentPageReferrer = "activities created";
        } else if (position == 2) {
            currentPageReferrer = "activities reports";
        }
        parameters.put("referrer", currentPageReferrer);
        // Posting builds a DiscussionPageChangedEvent, which also updates its static referrer.
        // DiscussionPageChangedEvent.getReferrer() therefore reports the most recently selected
        // tab.
        EventBus.getDefault().post(new DiscussionEvents.DiscussionPageChangedEvent(currentPageReferrer));
        TrackingProvider.track("Viewed Discussion Page", parameters);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
