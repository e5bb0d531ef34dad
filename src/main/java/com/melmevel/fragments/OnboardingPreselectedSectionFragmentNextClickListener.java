/*
 * Completes the preselected-sections onboarding step. It merges the sections left out here with
 * those the data helper already holds as unselected, and tracks the chosen section ids. It then
 * saves both lists to preferences and moves the welcome activity to its next page.
 */
package com.melmevel.fragments;

import android.view.View;

import com.melmevel.activity.WelcomeActivity;
import com.melmevel.api.TrackingProvider;
import com.melmevel.model.FeedSection;
import com.segment.analytics.Properties;

import java.util.List;

class OnboardingPreselectedSectionFragmentNextClickListener implements View.OnClickListener {
    final OnboardingPreselectedSectionFragment fragment;

    OnboardingPreselectedSectionFragmentNextClickListener(OnboardingPreselectedSectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // save Preferences
        List<FeedSection> selectedSections = fragment.mPreselectedAdapter.getSelectedSectionsList();
        List<FeedSection> unselectedSections = fragment.mPreselectedAdapter.getUnselectedSectionsList();
        List<FeedSection> moreSectionList = fragment.mSectionDataHelper.getUnselectedSections();
        // The contains check keeps each section once, so a section that is unselected both here
        // and in the helper is not added twice.
        for (FeedSection sections : moreSectionList) {
            if (!unselectedSections.contains(sections)) {
                unselectedSections.add(sections);
            }
        }
        // Each id is followed by a comma. Ids a and b give "a,b,", and an empty selection gives an
        // empty string.
        String sectionIds = "";
        for (FeedSection feedSections : selectedSections) {
            sectionIds += feedSections.getId() + ",";
        }

        Properties properties = new Properties();
        properties.put("referrer", "first time flow");
        properties.put("sectionIds", sectionIds);
        TrackingProvider.track("Selected Sections", properties);

        fragment.mSectionDataHelper.saveSelectedToPref(selectedSections, unselectedSections);
        // and move on
        ((WelcomeActivity) fragment.getActivity()).nextPage();
    }
}
