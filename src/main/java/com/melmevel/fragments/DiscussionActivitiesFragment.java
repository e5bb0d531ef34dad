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

    public static DiscussionActivitiesFragment newInstance() {
        return new DiscussionActivitiesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discussion_activities_fragment, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.activities_pager);
        viewPager.setAdapter(new DiscussionActivitiesAdapter(getChildFragmentManager(), getContext()));
        viewPager.addOnPageChangeListener(new ActivitiesPageChangeListener(this));
        ((TabLayout) view.findViewById(R.id.activities_tabs)).setupWithViewPager(viewPager);
        return view;
    }
}
