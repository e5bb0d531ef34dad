/*
 * Tracks a section toggle in the preselected onboarding list, then redraws just the affected row.
 */
package com.melmevel.fragments;

import com.melmevel.adapters.OnboardingPreselectedSectionsAdapter;
import com.melmevel.api.TrackingProvider;
import com.melmevel.model.FeedSection;
import com.segment.analytics.Properties;

class OnboardingPreselectedSectionFragmentSectionsListener implements OnboardingPreselectedSectionsAdapter.SelectedSectionsListener {
    final OnboardingPreselectedSectionFragment fragment;

    OnboardingPreselectedSectionFragmentSectionsListener(final OnboardingPreselectedSectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUnsub(FeedSection feedSection, int position) {
        // The adapter has already toggled the selection; this listener tracks which way it went
        // and redraws the row at the given position.
        Properties properties = new Properties();
        properties.put("referrer", "first time flow");
        properties.put("sectionId", feedSection.getId());
        // Whether the section is in the selected list after the toggle decides the action. Present
        // gives subscribe, and absent gives unsubscribe.
        properties.put("action", fragment.mPreselectedAdapter.getSelectedSectionsList().contains(feedSection) ? "subscribe" : "unsubscribe");
        TrackingProvider.track("Changed Section", properties);

        // Only the row at the given position is redrawn, not the whole list.
        fragment.mPreselectedAdapter.notifyItemChanged(position);
    }
}
