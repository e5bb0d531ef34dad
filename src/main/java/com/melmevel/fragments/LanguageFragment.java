/*
 * Welcome page that lists the languages of the current channel. Picking one saves it as both the
 * language preference and the current content language, posts a LanguageChangedEvent, and rebuilds
 * the list so the highlight moves. mLanguageIds follows the order of the displayed names, so a row
 * position maps straight to a language id. The list is rebuilt when the view is created and
 * whenever the page becomes visible.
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

import com.melmevel.adapters.SelectionAdapter;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.events.LanguageChangedEvent;
import com.melmevel.model.Channel;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.SettingsUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Welcome page 1: the languages of the chosen edition.
 */
public class LanguageFragment extends Fragment implements SelectionAdapter.SelectionAdapterListener {
    /**
     * Refilled by refresh in the same order as the displayed names; onSelected indexes it by row
     * position.
     */
    private final ArrayList<String> mLanguageIds = new ArrayList<>();
    private RecyclerView mList;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_page_fragment, container, false);
        mList = (RecyclerView) view.findViewById(R.id.rvWelcomeChoices);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.findViewById(R.id.btnWelcomeNext).setOnClickListener(new LanguageNextClickListener(this));
        refresh();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The edition may have changed since this page was built.
        if (isVisibleToUser && mList != null) {
            refresh();
        }
    }

    private void refresh() {
        ArrayList<String> names = new ArrayList<>();
        mLanguageIds.clear();
        // Both lists are built from the channel's languages in one pass, keeping their indexes
        // aligned.
        for (Channel.ChannelLanguage language : ChannelsDataHelper.getInstance().getCurrentChannel().getChannelLanguages()) {
            mLanguageIds.add(language.getId());
            names.add(language.getName());
        }
        // A current language that the channel lacks gives -1, which is passed to the adapter as
        // is.
        int selected = mLanguageIds.indexOf(SettingsUtils.getInstance().getCurrentContentLanguage());
        // Only the display names go to the adapter, with null for ids; the ids stay in
        // mLanguageIds.
        mList.setAdapter(new SelectionAdapter(SelectionAdapter.SELECTION_LANGUAGE, getActivity(),
                null, names, selected, this));
    }

    @Override
    public void onSelected(String selection, int position) {
        String lang = mLanguageIds.get(position);
        SettingsUtils.getInstance().updateLanguagePref(lang);
        SettingsUtils.getInstance().updateCurrentContentLanguage(lang);
        EventBus.getDefault().post(new LanguageChangedEvent(lang));
        // Rebuilding recomputes the selected index, so the highlight moves to the newly picked
        // row.
        refresh();
    }
}
