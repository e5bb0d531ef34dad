/*
 * Opens ContentViewActivity at the tapped grid position. It passes the JSON string given at
 * construction, that position, and the fragment's contentId.
 */
package com.melmevel.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melmevel.activity.ContentViewActivity;

class ImageGridItemClickListener implements AdapterView.OnItemClickListener {
    final ImageGridFragment fragment;
    final String jsonString;

    ImageGridItemClickListener(ImageGridFragment fragment, String jsonString) {
        this.fragment = fragment;
        this.jsonString = jsonString;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        Intent intent;
        intent = new Intent(fragment.getActivity(),
                ContentViewActivity.class);
        // The grid's data goes along as the raw JSON string. The position indexes into it
        // directly, with no offset, unlike the image list listener, which subtracts one.
        intent.putExtra("jsonString", jsonString);
        intent.putExtra("position", position);
        intent.putExtra("EXTRA_SELECTED_CONTENT_ID", fragment.contentId);
        fragment.startActivity(intent);

    }
}
