/*
 * Shows the sections that SectionDataHelper reports as selected in a two-column grid. It refreshes
 * them whenever a SectionSubscriptionEvent arrives on the EventBus, to which it is registered from
 * onCreate to onDestroy. Item actions and the subscribe-more button go to listener classes that
 * receive this fragment.
 */
package com.melmevel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmevel.adapters.SelectedSectionsAdapter;
import com.melmevel.data.SectionDataHelper;
import com.melmevel.events.SectionSubscriptionEvent;
import com.melmevel.news.malaysia.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * "Your sections" tab: the subscribed sections as a two-column grid, and a button to find more.
 */
public class SelectedSectionsFragment extends Fragment {

    SectionDataHelper mSectionDataHelper;
    private SelectedSectionsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionDataHelper = SectionDataHelper.getInstance();
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selected_sections, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rvList);
        list.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The selected list is read once here; later changes reach the adapter only through the
        // event handler below.
        mAdapter = new SelectedSectionsAdapter(getContext(), mSectionDataHelper.getSelectedSections(),
                null, true, true, new SelectedSectionsFragmentAdapterListener(this));
        list.setAdapter(mAdapter);
        view.findViewById(R.id.tvSubscribe).setOnClickListener(new SelectedSectionsFragmentSubscribeMoreClickListener(this));
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(SectionSubscriptionEvent event) {
        // Registration happens in onCreate, so events may arrive before onCreateView builds the
        // adapter; they are skipped then, and onCreateView reads the current list anyway.
        if (mAdapter != null) {
            mAdapter.setSections(mSectionDataHelper.getSelectedSections());
        }
    }
}
