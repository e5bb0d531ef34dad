package com.melmevel.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmevel.adapters.DiscussionActivitiesAdapter;
import com.melmevel.news.malaysia.R;

/**
 * Home page 3: the topics the user follows and created, and the reports for a moderator.
 */
public class DiscussionActivitiesFragment extends Fragment {
    private ViewPager mViewPager;
    private int mPageCount;

    public static DiscussionActivitiesFragment newInstance() {
        return new DiscussionActivitiesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discussion_activities_fragment, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.activities_pager);
        mViewPager.setAdapter(new DiscussionActivitiesAdapter(getChildFragmentManager(), getContext()));
        mPageCount = mViewPager.getAdapter().getCount();
        mViewPager.addOnPageChangeListener(new ActivitiesPageChangeListener(this));
        ((TabLayout) view.findViewById(R.id.activities_tabs)).setupWithViewPager(mViewPager);
        return view;
    }

    /** The reports page follows the rank, which a sign-in on another screen changes: the pager is told on return. */
    @Override
    public void onResume() {
        super.onResume();
        if (mViewPager.getAdapter().getCount() != mPageCount) {
            mPageCount = mViewPager.getAdapter().getCount();
            mViewPager.getAdapter().notifyDataSetChanged();
        }
    }
}
