/*
 * Advances the edition setup pager after a country is chosen, and tracks a "Selected Country"
 * event with empty properties.
 */
package com.melmevel.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.melmevel.api.TrackingProvider;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.model.Channel;
import com.segment.analytics.Properties;

import java.util.List;

class EditionNextClickListener implements View.OnClickListener {
    final EditionFragment fragment;
    final ViewPager viewPager;

    EditionNextClickListener(EditionFragment fragment, ViewPager viewPager) {
        this.fragment = fragment;
        this.viewPager = viewPager;
    }

    @Override
    public void onClick(View view) {
        nextStep();
    }

    private void nextStep() {
        List<Channel.ChannelLanguage> languages = ChannelsDataHelper.getInstance().getCurrentChannel().getChannelLanguages();

        // A channel with zero or one language jumps to page 2 and skips page 1; a channel with two
        // or more languages goes to page 1. Both moves are animated.
        if (languages.size() <= 1) {
            viewPager.setCurrentItem(2, true);
        } else {
            viewPager.setCurrentItem(1, true);
        }
        Properties properties = new Properties();
        TrackingProvider.track("Selected Country", properties);
    }
}
