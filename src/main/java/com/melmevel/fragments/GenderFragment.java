/*
 * Welcome-pager page that lists the content packages of the current channel language. Tapping a
 * package stores its sections as the selected ones and moves the pager on. It reuses the shared
 * welcome layout but hides the next button, because a tap on a package advances by itself. The
 * language is chosen on an earlier page, so the list is rebuilt when the view is created and again
 * each time the page becomes visible.
 */
package com.melmevel.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmevel.activity.WelcomeActivity;
import com.melmevel.adapters.GenderAgeGroupAdapter;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.data.SectionDataHelper;
import com.melmevel.model.Channel;
import com.melmevel.news.malaysia.R;

/**
 * Welcome page 2: the content packages (preselected section sets) of the chosen language.
 */
public class GenderFragment extends Fragment implements GenderAgeGroupAdapter.GenderAgeGroupListener {
    private RecyclerView mList;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_page_fragment, container, false);
        mList = (RecyclerView) view.findViewById(R.id.rvWelcomeChoices);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.findViewById(R.id.btnWelcomeNext).setVisibility(View.GONE);
        refresh();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can run before onCreateView, while mList is still null; in that case
        // onCreateView does the refresh.
        if (isVisibleToUser && mList != null) {
            refresh();
        }
    }

    private void refresh() {
        Channel.ChannelLanguage language = ChannelsDataHelper.getInstance().getCurrentChannelLanguage();
        // A new adapter per refresh picks up the section sets of whatever language is current now.
        mList.setAdapter(new GenderAgeGroupAdapter(getActivity(), language.getPreselectedSectionSets(), this));
    }

    @Override
    public void onGroupClicked(String groupKey) {
        // Looked up again at click time rather than kept from refresh, so the sections match the
        // language current at the moment of the tap.
        Channel.ChannelLanguage language = ChannelsDataHelper.getInstance().getCurrentChannelLanguage();
        SectionDataHelper.getInstance().setSelectedSections(language.getPreselectedSections(groupKey));
        ((WelcomeActivity) getActivity()).nextPage();
    }
}
