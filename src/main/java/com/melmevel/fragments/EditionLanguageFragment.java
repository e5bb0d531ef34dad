/*
 * Settings screen that shows the current edition and content language; its two rows open pickers
 * through their click listeners. Picks return over EventBus as SingleSelectionEvents and are told
 * apart by request code. A new edition may force the language back to the edition's first one.
 * Both preferences are then written, sections are reset, the labels are refreshed, and an
 * EditionLanguageChangeEvent is posted. Registration spans onCreate to onDestroy, so picks made
 * while the picker activity is in front are still received.
 */
package com.melmevel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.data.SectionDataHelper;
import com.melmevel.events.EditionLanguageChangeEvent;
import com.melmevel.events.SingleSelectionEvent;
import com.melmevel.model.Channel;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.SettingsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the current edition and content language; each row opens a SingleSelectionActivity whose
 * picks come back as SingleSelectionEvents (132 edition, 224 language).
 */
public class EditionLanguageFragment extends Fragment {

    /**
     * An event carrying any other request code is ignored by onEventMainThread.
     */
    private static final int REQUEST_EDITION = 132;
    private static final int REQUEST_LANGUAGE = 224;

    /**
     * Filled in parallel in onCreate, one entry per channel at the same index in both lists.
     */
    List<String> mChannelNames = new ArrayList<>();
    List<String> mChannelIds = new ArrayList<>();
    /**
     * Starts as the saved content language. It holds the language between events and is what both
     * preference writes use.
     */
    String mSelectedLanguageId;

    private TextView mEdition;
    private TextView mLanguage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Channel channel : ChannelsDataHelper.getInstance().getChannels()) {
            mChannelIds.add(channel.getId());
            mChannelNames.add(channel.getName());
        }
        mSelectedLanguageId = SettingsUtils.getInstance().getCurrentContentLanguage();
        // Registered in onCreate rather than onStart, because this fragment is stopped while the
        // picker activity is in front.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edition_language, container, false);
        mEdition = (TextView) view.findViewById(R.id.tvEdition);
        mLanguage = (TextView) view.findViewById(R.id.tvLanguage);
        view.findViewById(R.id.llEdition).setOnClickListener(new EditionChannelClickListener(this));
        view.findViewById(R.id.llLanguage).setOnClickListener(new EditionLanguagesClickListener(this));
        showSelection();
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showSelection() {
        Channel channel = ChannelsDataHelper.getInstance().getCurrentChannel();
        mEdition.setText(channel.getName());
        // getChannelLanguage can return null for a language the channel lacks (see the check
        // below), so this relies on mSelectedLanguageId belonging to the current channel.
        mLanguage.setText(channel.getChannelLanguage(mSelectedLanguageId).getName());
    }

    @Subscribe
    public void onEventMainThread(SingleSelectionEvent event) {
        if (event.requestCode == REQUEST_EDITION) {
            // Saved first so that getCurrentChannel on the next lines sees the newly picked
            // edition.
            SettingsUtils.setPrefAppChannel(event.value);
            // A language the new edition does not offer falls back to its first one.
            Channel channel = ChannelsDataHelper.getInstance().getCurrentChannel();
            if (channel.getChannelLanguage(mSelectedLanguageId) == null) {
                mSelectedLanguageId = channel.getChannelLanguages().get(0).getId();
            }
        } else if (event.requestCode == REQUEST_LANGUAGE) {
            mSelectedLanguageId = event.value;
        } else {
            return;
        }
        // The same id goes to both the language preference and the current content language, as on
        // the welcome pages.
        SettingsUtils.getInstance().updateLanguagePref(mSelectedLanguageId);
        SettingsUtils.getInstance().updateCurrentContentLanguage(mSelectedLanguageId);
        // Sections are kept per edition and language, so load the new pair's on next use.
        SectionDataHelper.getInstance().resetSections();
        // Labels are refreshed after the preferences are written, so they show the stored pair
        // before other screens hear of the change.
        showSelection();
        EventBus.getDefault().post(new EditionLanguageChangeEvent());
    }
}
