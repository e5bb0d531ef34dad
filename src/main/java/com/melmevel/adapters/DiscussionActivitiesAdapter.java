/*
 * Supplies the pages of a discussion pager: topics followed, topics created and, for ranks that
 * can moderate, a reports page. The page count comes from the user rank stored in the UserAccount
 * singleton. Fragments and titles come from the fixed positions 0 to 2 named by the PAGE_INDEX
 * constants.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melmevel.fragments.DiscussionMainFragment;
import com.melmevel.fragments.ReportsFragment;
import com.melmevel.model.UserRank;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.UserAccount;

public class DiscussionActivitiesAdapter extends FragmentPagerAdapter {

    public static final String CREATED_DISCUSSION = "created";
    public static final String FOLLOW_DISCUSSION = "follow";

    private Context mContext;

    /**
     * Positions used by getItem and getPageTitle; the reports page is last, so leaving it out of
     * the count keeps the other two pages at the same positions.
     */
    public static final int PAGE_INDEX_FOLLOWING = 0;
    public static final int PAGE_INDEX_CREATED = 1;
    public static final int PAGE_INDEX_REPORT = 2;

    private static final int PAGE_COUNT = 3;

    public DiscussionActivitiesAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // This is re-evaluated whenever the pager asks for the count, so a change of rank changes
        // the page count; the pager must then be told, which DiscussionActivitiesFragment does on resume.
        String rank = UserAccount.getInstance().getUserRank();
        UserRank userRank = UserRank.getUserRank(rank);
        // The reports page is only shown to moderators
        return userRank.canModerate() ? PAGE_COUNT : PAGE_COUNT - 1;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment; the two discussion pages differ only in the boolean
        // flags passed. Any other position returns null.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = DiscussionMainFragment.newInstance(null, null, false, true);
                break;
            case 1:
                fragment = DiscussionMainFragment.newInstance(null, null, true, false);
                break;
            case 2:
                fragment = ReportsFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same positions as getItem; an unknown position gives null.
        String title = null;
        switch (position) {
            case 0:
                title = mContext.getString(R.string.discussion_following_topics);
                break;
            case 1:
                title = mContext.getString(R.string.discussion_topic_created);
                break;
            case 2:
                title = mContext.getString(R.string.discussion_report);
                break;
        }
        return title;
    }
}
