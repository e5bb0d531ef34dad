/*
 * Supplies four fixed discussion tabs to a ViewPager: getItem builds the fragment for each index,
 * while getPageTitle and getTabView give the matching title text and a custom tab view with an
 * icon. The trending and recent tabs both use DiscussionMainFragment, told apart by the "popular"
 * or "latest" key passed to newInstance. The PAGE_INDEX constants tie the three methods to the
 * same positions, and PAGE_COUNT has to match the cases handled.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevel.fragments.DiscussionActivitiesFragment;
import com.melmevel.fragments.DiscussionBoardFragment;
import com.melmevel.fragments.DiscussionMainFragment;
import com.melmevel.news.malaysia.R;

public class DiscussionHomePagerAdapter extends FragmentPagerAdapter {

    // four tabs: 0 - Board, 1 - Trending, 2 - Recent, 3 - Activity
    private static final int    PAGE_COUNT                  = 4;
    /**
     * Keys passed to DiscussionMainFragment.newInstance to choose the trending or recent listing.
     */
    public static final String  TRENDING_DISCUSSION         = "popular";
    public static final String  RECENT_DISCUSSION           = "latest";
    /**
     * Tab positions shared by getItem, getPageTitle and getTabView, so reordering tabs means
     * changing these values and keeping PAGE_COUNT in step.
     */
    public static final int     PAGE_INDEX_DISCUSSION_BOARD     = 0;
    public static final int     PAGE_INDEX_DISCUSSION_TRENDING  = 1;
    public static final int     PAGE_INDEX_DISCUSSION_RECENT    = 2;
    public static final int     PAGE_INDEX_DISCUSSION_ACTIVITY  = 3;

    private Context mContext;

    public DiscussionHomePagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        mContext = context;
    }

    @Override
    public int getCount() {
        // Fixed at four; a position outside 0..3 makes getItem, getPageTitle and getTabView fall
        // through their switches.
        return PAGE_COUNT;
    }

    // Create the fragment for each page
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment for the position is already held
        // by the FragmentManager, so each call builds a fresh instance.
        Fragment fragment = null;
        switch (position) {
            case PAGE_INDEX_DISCUSSION_BOARD: {
                // create the discussion board fragment
                fragment = DiscussionBoardFragment.newInstance();
                break;
            } case PAGE_INDEX_DISCUSSION_TRENDING: {
                // create the Discussion Trending fragment
                fragment = DiscussionMainFragment.newInstance(TRENDING_DISCUSSION);
                break;
            } case PAGE_INDEX_DISCUSSION_RECENT: {
                // create the Discussion Recent fragment
                fragment = DiscussionMainFragment.newInstance(RECENT_DISCUSSION);
                break;
            } case PAGE_INDEX_DISCUSSION_ACTIVITY: {
                // create the Discussion Activity fragment
                fragment = DiscussionActivitiesFragment.newInstance();
                break;
            }
        }
        return fragment;
    }

    // Return the tab title
    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same string resources as getTabView, so the pager titles and custom tab labels
        // match; an unknown position returns null.
        String title = null;
        switch (position) {
            case PAGE_INDEX_DISCUSSION_BOARD:
                title = mContext.getString(R.string.discussion_board_title);
                break;
            case PAGE_INDEX_DISCUSSION_TRENDING:
                title = mContext.getString(R.string.discussion_trending_title);
                break;
            case PAGE_INDEX_DISCUSSION_RECENT:
                title = mContext.getString(R.string.discussion_recent_title);
                break;
            case PAGE_INDEX_DISCUSSION_ACTIVITY:
                title = mContext.getString(R.string.discussion_activity_title);
                break;
        }
        return title;
    }

    public View getTabView(int position) {
        // Inflated with no parent, so the caller must attach the returned view to its tab.
        View tab = LayoutInflater.from(mContext).inflate(R.layout.discussion_tab, null);
        TextView tv = (TextView) tab.findViewById(R.id.tab_text);
        ImageView iv = (ImageView) tab.findViewById(R.id.tab_icon);
         // Each case sets the label and icon for one tab position; any other position returns the
         // inflated layout with neither set.
         switch (position) {
            case PAGE_INDEX_DISCUSSION_BOARD:
                tv.setText(mContext.getString(R.string.discussion_board_title));
                iv.setImageResource(R.drawable.discussion_board_selector);
                break;
            case PAGE_INDEX_DISCUSSION_TRENDING:
                tv.setText(mContext.getString(R.string.discussion_trending_title));
                iv.setImageResource(R.drawable.discussion_trending_selector);
                break;
            case PAGE_INDEX_DISCUSSION_RECENT:
                tv.setText(mContext.getString(R.string.discussion_recent_title));
                iv.setImageResource(R.drawable.discussion_recent_selector);
                break;
            case PAGE_INDEX_DISCUSSION_ACTIVITY:
                tv.setText(mContext.getString(R.string.discussion_activity_title));
                iv.setImageResource(R.drawable.discussion_activity_selector);
                break;
         }
        return tab;
    }

}
