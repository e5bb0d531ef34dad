/*
 * Lists the sections the user has not selected, which can be picked during onboarding. The button
 * label switches between skip and confirm depending on how many sections are picked. saveSections
 * merges the picks into the already selected sections without duplicates, saves both lists through
 * SectionDataHelper and moves the WelcomeActivity on to its next page.
 */
package com.melmevel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevel.activity.WelcomeActivity;
import com.melmevel.adapters.OnboardingMoreSectionsAdapter;
import com.melmevel.data.SectionDataHelper;
import com.melmevel.model.FeedSection;
import com.melmevel.news.malaysia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Onboarding page offering the sections not subscribed yet; those picked here join the selection.
 */
public class OnboardingMoreSectionFragment extends Fragment {

    OnboardingMoreSectionsAdapter mMoreAdapter;
    private SectionDataHelper mSectionDataHelper;
    private TextView mDone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_sections, container, false);
        mSectionDataHelper = SectionDataHelper.getInstance();
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rvList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        mMoreAdapter = new OnboardingMoreSectionsAdapter(getContext(),
                mSectionDataHelper.getUnselectedSections(), new OnboardingMoreSectionFragmentSectionsListener(this));
        list.setAdapter(mMoreAdapter);
        mDone = (TextView) view.findViewById(R.id.btnConfirm);
        mDone.setOnClickListener(new OnboardingMoreSectionFragmentDoneClickListener(this));
        // This runs only after mDone is assigned, because it reads both the button and the
        // adapter.
        handleOnSubUnSub();
        return view;
    }

    /**
     * The done button reads "skip" until a section is picked.
     */
    void handleOnSubUnSub() {
        mDone.setText(mMoreAdapter.getSubListSize() > 0 ? R.string.section_onboard_confirm : R.string.section_onboard_skip);
    }

    void saveSections() {
        // The helper's selected list is copied, so adding picks here does not change it directly.
        List<FeedSection> selected = new ArrayList<>(mSectionDataHelper.getSelectedSections());
        for (FeedSection section : mMoreAdapter.getSelectedSectionsList()) {
            // contains relies on FeedSection equality. For example, selected [A, B] and picks [B,
            // C] give [A, B, C].
            if (!selected.contains(section)) {
                selected.add(section);
            }
        }
        // The host is cast to WelcomeActivity, so any other host throws ClassCastException here.
        mSectionDataHelper.saveSelectedToPref(selected, mMoreAdapter.getUnselectedSectionsList());
        ((WelcomeActivity) getActivity()).nextPage();
    }
}
