/*
 * Shows the currently selected sections in a two-column grid during onboarding. The sections
 * listener and the confirm-button listener are each given this fragment, and the adapter and the
 * data helper are package-visible fields.
 */
package com.melmevel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmevel.adapters.OnboardingPreselectedSectionsAdapter;
import com.melmevel.data.SectionDataHelper;
import com.melmevel.news.malaysia.R;

/**
 * Onboarding page listing the preselected sections, each of which can be dropped or kept.
 */
public class OnboardingPreselectedSectionFragment extends Fragment {

    /**
     * Both fields are null until onCreateView runs.
     */
    OnboardingPreselectedSectionsAdapter mPreselectedAdapter;
    SectionDataHelper mSectionDataHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_sections, container, false);
        mSectionDataHelper = SectionDataHelper.getInstance();
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rvList);
        // The grid lays the sections out two per row.
        list.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mPreselectedAdapter = new OnboardingPreselectedSectionsAdapter(getContext(),
                mSectionDataHelper.getSelectedSections(), new OnboardingPreselectedSectionFragmentSectionsListener(this));
        list.setAdapter(mPreselectedAdapter);
        // No text is set on this button, unlike the shared layout's use on the more-sections page.
        view.findViewById(R.id.btnConfirm).setOnClickListener(new OnboardingPreselectedSectionFragmentNextClickListener(this));
        return view;
    }
}
