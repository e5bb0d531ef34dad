/*
 * Lists the sections the user has not subscribed to and keeps that list current. The fragment
 * stays registered with the default EventBus from onCreate to onDestroy. On each
 * SectionSubscriptionEvent it replaces the adapter's data with a fresh getUnselectedSections
 * result.
 */
package com.melmevel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmevel.adapters.DiscoverSectionsAdapter;
import com.melmevel.data.SectionDataHelper;
import com.melmevel.events.SectionSubscriptionEvent;
import com.melmevel.news.malaysia.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * "Discover more" tab: the sections not subscribed yet, each with a subscribe action.
 */
public class DiscoverSectionFragment extends Fragment {

    SectionDataHelper mSectionDataHelper;
    private DiscoverSectionsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionDataHelper = SectionDataHelper.getInstance();
        // Registered for the fragment's whole life, not just while its view exists, so events can
        // arrive before any adapter is built.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_discover_section, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new DiscoverSectionsAdapter(getContext(), mSectionDataHelper.getUnselectedSections(),
                null, true, true, new DiscoverSectionListener(this));
        list.setAdapter(mAdapter);
        return list;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(SectionSubscriptionEvent event) {
        if (mAdapter != null) {
            mAdapter.setSections(mSectionDataHelper.getUnselectedSections());
        }
    }
}
