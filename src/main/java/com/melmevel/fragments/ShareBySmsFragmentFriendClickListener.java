/*
 * Handles taps on a ShareBySmsFragment's friend list by toggling the tapped friend's selection and
 * keeping the fragment's shared state in step. It reads the ShareFriendItem from the fragment's
 * list adapter and flips its selected flag. It then adds the item to, or removes it from, both
 * selectedItems and friendLabels, closes any open search view, and asks the fragment to redraw its
 * label and list.
 */
package com.melmevel.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.melmevel.model.ShareFriendItem;

class ShareBySmsFragmentFriendClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    ShareBySmsFragmentFriendClickListener(ShareBySmsFragment shareBySmsFragment) {
        fragment = shareBySmsFragment;
    }

    final ShareBySmsFragment fragment;

    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // The adapter entry is cast directly, so every row at a tapped position must be a
        // ShareFriendItem.
        ShareFriendItem item = (ShareFriendItem)fragment.listAdapter.getItem(position);
        // Header rows are not selectable
        if (item.getHeader() == null)
        {
            boolean selected;
            if (!item.isSelected())
                selected = true;
            else
                selected = false;
            item.setSelected(selected);
            // The flag is read back after it is set, so in this handler the item and its name are
            // added to, or removed from, both collections together.
            if (item.isSelected())
            {
                fragment.selectedItems.add(item);
                fragment.friendLabels.add(item.getName());
            } else
            {
                fragment.selectedItems.remove(item);
                fragment.friendLabels.remove(item.getName());
            }
            // The search view is collapsed before the label and list are refreshed.
            if (fragment.mSearchView.isActionViewExpanded())
                fragment.mSearchView.collapseActionView();
            fragment.updateFriendLabel();
            fragment.refreshFriends();
        }
    }
}
