/*
 * Opens ContentViewActivity for the tapped item in the image list, using launcher type 2 and the
 * fragment item's content id.
 */
package com.melmevel.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melmevel.activity.ContentViewActivity;

class ImageListItemClickListener implements AdapterView.OnItemClickListener {
    final ImageListFragment fragment;

    ImageListItemClickListener(ImageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 opens nothing. The other rows are shifted down by one; for example, row 3 sends
        // position 2, so positions count from the row after the first.
        if (position == 0) {
            return;
        }
        Intent intent;
        intent = new Intent(fragment.getActivity(), ContentViewActivity.class);
        intent.putExtra("EXTRA_LAUNCHER_TYPE",
                2);
        intent.putExtra("position", position - 1);
        intent.putExtra("EXTRA_SELECTED_CONTENT_ID", fragment.item.getContentId());

        fragment.startActivity(intent);
    }

}
