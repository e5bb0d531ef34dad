/*
 * Toggles a friend's selection when the row is tapped and updates the fragment's tag list to
 * match. It then asks the fragment to refresh the tag display.
 */
package com.melmevel.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.melmevel.model.ShareFriendItem;

class ShareByFacebookFragmentItemClickListener implements AdapterView.OnItemClickListener {
    final ShareByFacebookFragment fragment;

    ShareByFacebookFragmentItemClickListener(ShareByFacebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShareFriendItem item = (ShareFriendItem) fragment.listAdapter.getItem(position);
        item.setSelected(!item.isSelected());
        // The flag is read after the toggle, so a newly selected friend's name is added and a
        // deselected friend's name is removed.
        if (item.isSelected())
            fragment.friendTagItems.add(item.getName());
        else
            fragment.friendTagItems.remove(item.getName());
        fragment.updateFriendTagItems();
    }
}
