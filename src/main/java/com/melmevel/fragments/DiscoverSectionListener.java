/*
 * Reacts to section actions in the discover list. Subscribing shows a toast and moves the section
 * from the unselected list to the selected one. It then tracks the change, saves both lists and
 * posts a SectionSubscriptionEvent. Opening starts the section screen in non-subscribe mode.
 */
package com.melmevel.fragments;

import android.content.Intent;
import android.widget.Toast;

import com.melmevel.activity.SectionActivity;
import com.melmevel.adapters.DiscoverSectionsAdapter;
import com.melmevel.api.TrackingProvider;
import com.melmevel.events.SectionSubscriptionEvent;
import com.melmevel.model.FeedSection;
import com.melmevel.news.malaysia.R;
import com.segment.analytics.Properties;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

class DiscoverSectionListener implements DiscoverSectionsAdapter.DiscoverSectionsListener {

    private final DiscoverSectionFragment discoverSectionFragment;

    DiscoverSectionListener(DiscoverSectionFragment discoverSectionFragment) {
        this.discoverSectionFragment = discoverSectionFragment;
    }   

    @Override
    public void onSubscribe(FeedSection feedSection) {
        // The subscribe_toast string is a format pattern that receives the section name.
        String subscribeMessage = String.format(discoverSectionFragment.getContext().
                getResources().getString(R.string.subscribe_toast), feedSection.getName());
        Toast subscribeToast = Toast.makeText(discoverSectionFragment.getContext(), subscribeMessage, Toast.LENGTH_SHORT);
        subscribeToast.show();
                

        // Both lists come from the section data helper. They are changed in place here and then
        // handed back to it for saving.
        List<FeedSection> selectedFeedSections = discoverSectionFragment.mSectionDataHelper.getSelectedSections();
        List<FeedSection> unSelectedFeedSections = discoverSectionFragment.mSectionDataHelper.getUnselectedSections();

        // The contains check keeps a repeated subscribe from adding the section twice. Both
        // contains and remove match sections through FeedSection's equals.
        if (!selectedFeedSections.contains(feedSection)) {
            selectedFeedSections.add(feedSection);
        }

        // Does nothing if the section was not in the unselected list.
        unSelectedFeedSections.remove(feedSection);

        Properties parameters = new Properties();
        parameters.put("referrer", "discover more tab");
        parameters.put("sectionId", feedSection.getId());
        parameters.put("action", "subscribe");
        TrackingProvider.track("Changed Section", parameters);

        // Save to Pref
        discoverSectionFragment.mSectionDataHelper.saveSelectedToPref(selectedFeedSections, unSelectedFeedSections);

        // Posted after saving, so receivers read preferences that already hold the new
        // subscription; true asks for the congratulation dialog.
        EventBus.getDefault().post(new SectionSubscriptionEvent(true));
    }

    @Override
    public void onOpenSection(FeedSection feedSection) {

        // The subscribe flag false and the discover-specific referrer tell the section screen it
        // was only opened, not subscribed from here.
        Intent intent = new Intent(discoverSectionFragment.getContext(), SectionActivity.class);
        intent.putExtra("EXTRA_FEED_SECTION", feedSection);
        intent.putExtra("EXTRA_SUBSCRIBE_FLAG", false);
        intent.putExtra("EXTRA_REFERRER", "Open section from discover more");
        discoverSectionFragment.getContext().startActivity(intent);
    }
}
