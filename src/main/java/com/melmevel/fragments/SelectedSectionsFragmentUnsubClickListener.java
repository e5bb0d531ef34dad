/*
 * Confirms unsubscribing from a section. It shows a toast with the section name, moves the section
 * from the selected list to the unselected list, and tracks the change. It then saves both lists
 * to preferences, posts a subscription event and closes the dialog.
 */
package com.melmevel.fragments;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.melmevel.api.TrackingProvider;
import com.melmevel.events.SectionSubscriptionEvent;
import com.melmevel.model.FeedSection;
import com.melmevel.news.malaysia.R;
import com.segment.analytics.Properties;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

class SelectedSectionsFragmentUnsubClickListener implements View.OnClickListener {
    final FeedSection feedSection;
    final AlertDialog dialog;
    final SelectedSectionsFragmentAdapterListener listener;

    SelectedSectionsFragmentUnsubClickListener(SelectedSectionsFragmentAdapterListener listener, FeedSection feedSection, AlertDialog dialog) {
        this.listener = listener;
        this.feedSection = feedSection;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The string resource is a format pattern that is filled with the section name.
        String toastText = String.format(listener.fragment.getContext().getResources().getString(R.string.unsubscribe_toast), feedSection.getName());
        Toast toast = Toast.makeText(listener.fragment.getContext(), toastText, Toast.LENGTH_SHORT);
        toast.show();

        List<FeedSection> selectedSections = listener.fragment.mSectionDataHelper.getSelectedSections();
        // Removing a section that is not in the list leaves the list unchanged. The contains check
        // below stops a duplicate entry in the unselected list.
        selectedSections.remove(feedSection);
        List<FeedSection> unselectedSections = listener.fragment.mSectionDataHelper.getUnselectedSections();
        if (!unselectedSections.contains(feedSection)) {
            unselectedSections.add(feedSection);
        }

        Properties properties = new Properties();
        properties.put("referrer", "my sections tab");
        properties.put("sectionId", feedSection.getId());
        properties.put("action", "unsubscribe");
        TrackingProvider.track("Changed Section", properties);

        // The lists are saved before the event is posted, so subscribers that read preferences
        // when they react see the updated lists.
        listener.fragment.mSectionDataHelper.saveSelectedToPref(selectedSections, unselectedSections);
        EventBus.getDefault().post(new SectionSubscriptionEvent(true));
        dialog.dismiss();
    }
}
