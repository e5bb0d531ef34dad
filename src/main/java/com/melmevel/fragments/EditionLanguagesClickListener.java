/*
 * Opens SingleSelectionActivity to choose a language of the current channel. It copies each
 * channel language's id and name into two lists in the same order. It then passes them as value
 * and name arrays with a title and request code 224, and marks the fragment's mSelectedLanguageId
 * as selected.
 */
package com.melmevel.fragments;

import android.content.Intent;
import android.view.View;

import com.melmevel.activity.SingleSelectionActivity;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.model.Channel;
import com.melmevel.news.malaysia.R;

import java.util.ArrayList;
import java.util.List;

class EditionLanguagesClickListener implements View.OnClickListener {
    final EditionLanguageFragment fragment;

    EditionLanguagesClickListener(EditionLanguageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), SingleSelectionActivity.class);


        // A channel with no languages yields two empty arrays, so the selection screen gets no
        // choices.
        List<Channel.ChannelLanguage> channelLanguages = ChannelsDataHelper.getInstance().getCurrentChannel().getChannelLanguages();
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // A single pass fills both lists, so index i of names and index i of ids always describe
        // the same language. For example, languages A and B give ids [A's id, B's id] and names
        // [A's name, B's name].
        for (Channel.ChannelLanguage language : channelLanguages) {
            ids.add(language.getId());
            names.add(language.getName());
        }

        intent.putExtra("nameArrayRes", names.toArray(new String[names.size()]));
        intent.putExtra("valueArrayRes", ids.toArray(new String[ids.size()]));
        intent.putExtra("titleRes",
                R.string.edition_language_preference);
        // The channel picker uses 132 and this one uses 224, so the two pickers carry different
        // codes.
        intent.putExtra("requestCode",
                224);
        intent.putExtra("selectedValue", fragment.mSelectedLanguageId);
        fragment.startActivity(intent);
    }

}
