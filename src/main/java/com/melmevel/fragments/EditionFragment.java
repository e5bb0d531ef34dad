/*
 * Lists every channel from ChannelsDataHelper as a selectable row and saves the chosen one as the
 * app channel. A choice comes either from a row tap or from a CountryResultEvent whose country
 * matches a channel name. Both paths go through selectChannel, which stores the channel, switches
 * the content language when the channel lacks the current one, and rebuilds the adapter so the
 * highlight moves. EventBus registration spans onStart to onStop, so country results are received
 * only while the fragment is started.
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
import com.melmevel.adapters.SelectionAdapter;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.events.CountryResultEvent;
import com.melmevel.events.LanguageChangedEvent;
import com.melmevel.model.Channel;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.SettingsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Welcome page 0: the edition (channel) list.
 */
public class EditionFragment extends Fragment implements SelectionAdapter.SelectionAdapterListener {
    /**
     * Filled in parallel with mChannelNames, so index i in both lists is the same channel;
     * onSelected and onEvent rely on this.
     */
    private final ArrayList<String> mChannelIds = new ArrayList<>();
    private final ArrayList<String> mChannelNames = new ArrayList<>();
    private RecyclerView mList;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_page_fragment, container, false);
        mList = (RecyclerView) view.findViewById(R.id.rvWelcomeChoices);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The final lists outlive a recreated view, so without clearing them a second onCreateView
        // would append every channel twice.
        mChannelIds.clear();
        mChannelNames.clear();
        List<Channel> channels = ChannelsDataHelper.getInstance().getChannels();
        // A null channel list leaves both lists empty, which gives an empty selection list.
        if (channels != null) {
            for (Channel channel : channels) {
                mChannelIds.add(channel.getId());
                mChannelNames.add(channel.getName());
            }
        }
        showSelection();
        // The cast requires the host to be WelcomeActivity, whose pager the next-button listener
        // receives.
        view.findViewById(R.id.btnWelcomeNext).setOnClickListener(
                new EditionNextClickListener(this, ((WelcomeActivity) getActivity()).mViewPager));
        return view;
    }

    private void showSelection() {
        // The saved channel is lowercased before the lookup. No match gives -1, which is passed on
        // as the selected index.
        int selected = mChannelIds.indexOf(SettingsUtils.getInstance().getPrefAppChannel().toLowerCase());
        // A new adapter is built on each call; this is how the highlighted row gets updated.
        mList.setAdapter(new SelectionAdapter(SelectionAdapter.SELECTION_EDITION, getActivity(),
                mChannelIds, mChannelNames, selected, this));
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onSelected(String selection, int position) {
        selectChannel(mChannelIds.get(position));
    }

    @Subscribe
    public void onEvent(CountryResultEvent event) {
        // Matches the event's country against channel display names, not ids. An unknown country
        // gives -1 and is ignored.
        int position = mChannelNames.indexOf(event.country);
        if (position >= 0) {
            selectChannel(mChannelIds.get(position));
        }
    }

    /**
     * Saves the edition. A language the edition doesn't offer gives way to its first language.
     */
    private void selectChannel(String channelId) {
        SettingsUtils.setPrefAppChannel(channelId);
        SettingsUtils settings = SettingsUtils.getInstance();
        Channel channel = ChannelsDataHelper.getInstance().getChannel(channelId);
        // Example: if the current language is "zh" and the channel offers only ["ms", "en"], the
        // language switches to "ms".
        if (channel.getChannelLanguage(settings.getCurrentContentLanguage()) == null) {
            String lang = channel.getChannelLanguages().get(0).getId();
            settings.updateLanguagePref(lang);
            settings.updateCurrentContentLanguage(lang);
            // Posted only when this method changed the language, so listeners are not told of an
            // unchanged one.
            EventBus.getDefault().post(new LanguageChangedEvent(lang));
        }
        // Guards calls made while no view has been built yet.
        if (mList != null) {
            showSelection();
        }
    }
}
