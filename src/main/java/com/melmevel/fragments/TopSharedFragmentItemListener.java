/*
 * Opens the tapped top-shared story in ContentViewActivity. It looks up the Feed at the given
 * position in the fragment's topSharedList and starts the activity with three extras: a launcher
 * type of 7, the feed's content id and the position.
 */
package com.melmevel.fragments;

import android.content.Intent;

import com.melmevel.activity.ContentViewActivity;
import com.melmevel.adapters.TopSharedListAdapter;
import com.melmevel.model.Feed;

class TopSharedFragmentItemListener implements TopSharedListAdapter.TopSharedItemListener
{

    @Override
    public void onItemClick(int position)
    {
        // Any failure here is printed and the tap is dropped, for example a position outside the
        // list, an entry that is not a Feed, or a detached fragment.
        try {
        Feed feed = (Feed) fragment.topSharedList.get(position);
        Intent intent = new Intent(fragment.getActivity(), ContentViewActivity.class);
        intent.putExtra("EXTRA_LAUNCHER_TYPE", 7);
        intent.putExtra("EXTRA_SELECTED_CONTENT_ID", feed.getContentId());
        intent.putExtra("EXTRA_SELECTED_POSITION", position);
        fragment.getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final TopSharedFragment fragment;

    TopSharedFragmentItemListener(TopSharedFragment topSharedFragment) {
        fragment = topSharedFragment;
    }
}
