/*
 * Hosts the selected and discover section tabs in a ViewPager linked to a TabLayout, and listens
 * on the EventBus from onCreate to onDestroy. A section subscription event sets changeSections and
 * records whether the congratulation dialog should show. A subscribe-more event switches the pager
 * to the discover tab.
 */
package com.melmevel.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmevel.adapters.SectionsPagerAdapter;
import com.melmevel.events.SectionSubscriptionEvent;
import com.melmevel.events.SubscribeMoreEvent;
import com.melmevel.news.malaysia.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * "My sections": the selected and discover tabs. The last instance stays reachable through
 * getInstance() after its screen closes, so the home can read whether the sections changed.
 */
public class SectionsFragment extends Fragment {

    private static SectionsFragment instance;

    /**
     * Only ever set to true here; whoever reads it decides when to reset it.
     */
    public boolean changeSections;
    /**
     * Copied from the latest subscription event, so a later event can turn it off again.
     */
    public boolean showCongratulationDialog;

    TabLayout mTabLayout;
    private ViewPager mViewPager;

    public static SectionsFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Registered in onCreate rather than onCreateView, so subscription changes are recorded
        // across view rebuilds; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sections, container, false);
        mTabLayout = (TabLayout) view.findViewById(R.id.sections_tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.sections_pager);
        mViewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager(), getContext()));
        // Page changes go to a listener that holds this fragment.
        mViewPager.addOnPageChangeListener(new SectionsFragmentPageChangeListener(this));
        // Linking after the adapter is set lets the tabs take their titles and count from the
        // pager.
        mTabLayout.setupWithViewPager(mViewPager);
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(SectionSubscriptionEvent event) {
        changeSections = true;
        showCongratulationDialog = event.isShowCongratulationDialog();
    }

    @Subscribe
    public void onEventMainThread(SubscribeMoreEvent event) {
        // Scrolls with animation to the discover tab, whose index the pager adapter defines.
        mViewPager.setCurrentItem(SectionsPagerAdapter.TAB_DISCOVER_MORE_INDEX, true);
    }
}
