/*
 * Reacts to a section tap in the extra-sections onboarding list. The fragment handles the
 * subscribe or unsubscribe first. A tracking event then records the result, and the adapter
 * redraws the whole list.
 */
package com.melmevel.fragments;

import com.melmevel.adapters.OnboardingMoreSectionsAdapter;
import com.melmevel.api.TrackingProvider;
import com.melmevel.model.FeedSection;
import com.segment.analytics.Properties;

// Adapter listener
class OnboardingMoreSectionFragmentSectionsListener implements OnboardingMoreSectionsAdapter.SelectedSectionsListener {
    final OnboardingMoreSectionFragment fragment;

    OnboardingMoreSectionFragmentSectionsListener(final OnboardingMoreSectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSubClicked(FeedSection feedSection) {
        fragment.handleOnSubUnSub();
        Properties properties = new Properties();
        properties.put("referrer", "first time flow");
        properties.put("sectionId", feedSection.getId());
        // The action is read from the adapter's selected list after handleOnSubUnSub has run. If
        // the section is in the list, the event says subscribe; if it is not, it says unsubscribe.
        properties.put("action", fragment.mMoreAdapter.getSelectedSectionsList().contains(feedSection) ? "subscribe" : "unsubscribe");
        TrackingProvider.track("Changed Section", properties);

        fragment.mMoreAdapter.notifyDataSetChanged();
    }
}
