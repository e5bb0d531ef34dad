/*
 * Opens SingleSelectionActivity to choose a channel. It passes the fragment's channel names and
 * ids as name and value arrays, a title, and request code 132. The current channel, in lower case,
 * is sent as the preselected value. mChannelNames and mChannelIds must have the same length and
 * order, because they are passed as matching arrays.
 */
package com.melmevel.fragments;

import android.content.Intent;
import android.view.View;

import com.melmevel.activity.SingleSelectionActivity;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.SettingsUtils;

class EditionChannelClickListener implements View.OnClickListener {
    final EditionLanguageFragment fragment;

    EditionChannelClickListener(EditionLanguageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(),
                SingleSelectionActivity.class);
        intent.putExtra("nameArrayRes", fragment.mChannelNames.toArray(new String[fragment.mChannelNames.size()]));
        intent.putExtra("valueArrayRes", fragment.mChannelIds.toArray(new String[fragment.mChannelIds.size()]));
        intent.putExtra("titleRes",
                R.string.edition_edition_preference);
        // The code travels only as an extra: startActivity is used, so no result comes back to an
        // onActivityResult here.
        intent.putExtra("requestCode", 132);
        // The stored channel is lower-cased before it is passed; for example, a stored MY becomes
        // my.
        intent.putExtra("selectedValue", SettingsUtils
                .getInstance().getPrefAppChannel().toLowerCase());
        fragment.startActivity(intent);
    }
}
