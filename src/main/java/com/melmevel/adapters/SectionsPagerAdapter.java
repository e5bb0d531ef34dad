/*
 * Backs a two-tab pager, selected sections and discover more, mapping each tab index to a new
 * fragment and a title string. getCount fixes the pager at two pages, so only positions 0 and 1
 * are asked for; any other position would give a null fragment and a null title.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melmevel.fragments.DiscoverSectionFragment;
import com.melmevel.fragments.SelectedSectionsFragment;
import com.melmevel.news.malaysia.R;

public class SectionsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Public so callers can pick a tab by index; these values are also the switch cases below.
     */
    public static final int TAB_SELECTED_SECTIONS_INDEX = 0;
    public static final int TAB_DISCOVER_MORE_INDEX = 1;

    /**
     * Must equal the number of cases handled in getItem and getPageTitle.
     */
    private static final int TABS = 2;

    private Context context;

    public SectionsPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public int getCount() {
        return TABS;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call creates a new fragment, and the pager calls it when it needs that page's
        // fragment.
        Fragment fragment = null;
        switch (position) {
            case TAB_SELECTED_SECTIONS_INDEX: {
                fragment = new SelectedSectionsFragment();
                break;
            }
            case TAB_DISCOVER_MORE_INDEX: {
                fragment = new DiscoverSectionFragment();
                break;
            }
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from string resources through the stored context, so they follow the device
        // language.
        String label = null;
        switch (position) {
            case TAB_SELECTED_SECTIONS_INDEX: {
                label = context.getString(R.string.tab_your_sections);
                break;
            }
            case TAB_DISCOVER_MORE_INDEX: {
                label = context.getString(R.string.tab_discover_more);
                break;
            }
        }
        return label;
    }
}
