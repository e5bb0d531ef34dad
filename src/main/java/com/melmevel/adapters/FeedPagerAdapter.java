/*
 * Supplies the five pages of the feed screen's pager, addressed by the public TAB_*_INDEX
 * constants. The news feed, local listing, discussions and menu fragments are each created on
 * first request and kept in fields, so later calls for the same position return the same instance.
 * The news feed fragment is taken from FeedActivity's static instance, so that activity must exist
 * before position 0 is requested. The notifications page gets a new fragment on every call.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melmevel.activity.FeedActivity;
import com.melmevel.fragments.DiscussionHomeFragment;
import com.melmevel.fragments.MenuFragment;
import com.melmevel.fragments.NewsFeedFragment;
import com.melmevel.fragments.NotificationFragment;
import com.melmevel.fragments.PlacesListingFragment;

public class FeedPagerAdapter extends FragmentPagerAdapter {
    public static final int TAB_NEWS_FEED_INDEX = 0;
    public static final int TAB_LOCAL_INDEX = 1;
    public static final int TAB_DISCUSSIONS_INDEX = 2;
    public static final int TAB_NOTIFICATIONS_INDEX = 3;
    public static final int TAB_MENU_INDEX = 4;
    /**
     * Must equal the number of TAB_*_INDEX constants, since getCount reports it and every position
     * below it needs a case in getItem.
     */
    private static final int TABS = 5;
    private Context context;

    private NewsFeedFragment newsFeedFragment;
    private PlacesListingFragment localClassifiedListingFragment;
    private DiscussionHomeFragment discussionHomeFragment;
    private MenuFragment menuFragment;

    public FeedPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return TABS;
    }

    @Override
    public Fragment getItem(int position) {
        // A position with no matching case falls through the switch and returns null.
        Fragment fragment = null;
        switch (position) {
            case TAB_NEWS_FEED_INDEX:
                if (newsFeedFragment == null) {
                    newsFeedFragment = FeedActivity.getInstance().getNewsFeedFragment();
                }
                fragment = newsFeedFragment;
                break;
            case TAB_LOCAL_INDEX:
                if (localClassifiedListingFragment == null) {
                    localClassifiedListingFragment = PlacesListingFragment.newInstance("", true, null, null, null);
                }
                fragment = localClassifiedListingFragment;
                break;
            case TAB_DISCUSSIONS_INDEX:
                if (discussionHomeFragment == null) {
                    discussionHomeFragment = DiscussionHomeFragment.newInstance();
                }
                fragment = discussionHomeFragment;
                break;
            case TAB_NOTIFICATIONS_INDEX:
                // Not cached, so each call builds a fresh NotificationFragment.
                fragment = new NotificationFragment();
                break;
            case TAB_MENU_INDEX:
                if (menuFragment == null) {
                    menuFragment = new MenuFragment();
                }
                fragment = menuFragment;
                break;
        }
        return fragment;
    }
}
