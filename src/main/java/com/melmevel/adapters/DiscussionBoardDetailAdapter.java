/*
 * Supplies a two-page pager for one discussion board: page 0 lists trending posts and page 1
 * recent ones. getItem builds a DiscussionMainFragment from the sort key "popular" or "latest" and
 * the board id given to the constructor. getPageTitle returns the matching localized tab title.
 * Positions other than 0 and 1 give null from both methods.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melmevel.fragments.DiscussionMainFragment;
import com.melmevel.news.malaysia.R;

public class DiscussionBoardDetailAdapter extends FragmentPagerAdapter {
    public static final int PAGE_INDEX_DISCUSSION_TRENDING = 0;
    public static final int PAGE_INDEX_DISCUSSION_RECENT = 1;
    public static final String TRENDING_DISCUSSION = "popular";
    public static final String RECENT_DISCUSSION = "latest";
    /**
     * Must match the indices handled in getItem and getPageTitle, because the pager asks for every
     * position below this count.
     */
    private static final int PAGE_COUNT = 2;
    private Context mContext;
    private String boardId;

    public DiscussionBoardDetailAdapter(FragmentManager fm, Context c, String boardID) {
        super(fm);
        mContext = c;
        boardId = boardID;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position) {
            case PAGE_INDEX_DISCUSSION_TRENDING:
                // Both pages pass the same board id and the same two false flags; only the sort
                // key differs.
                fragment = DiscussionMainFragment.newInstance(TRENDING_DISCUSSION, boardId, false, false);
                break;

            case PAGE_INDEX_DISCUSSION_RECENT:
                fragment = DiscussionMainFragment.newInstance(RECENT_DISCUSSION, boardId, false, false);
                break;

            default:
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;

        switch (position) {
            case PAGE_INDEX_DISCUSSION_TRENDING:
                title = mContext.getString(R.string.discussion_trending_title);
                break;

            case PAGE_INDEX_DISCUSSION_RECENT:
                title = mContext.getString(R.string.discussion_recent_title);
                break;

            default:
        }

        return title;
    }
}
