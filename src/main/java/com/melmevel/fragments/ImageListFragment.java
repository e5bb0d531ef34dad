/*
 * Shows the same item images as a list, reusing ImageGridFragment's URL parsing and adapter, under
 * a header row that renders the item's title from HTML.
 */
package com.melmevel.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevel.model.Feed;
import com.melmevel.news.malaysia.R;

/**
 * The images of one item (argument "item") as a list under its title.
 */
public class ImageListFragment extends Fragment {
    Feed item;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        item = (Feed) getArguments().getSerializable("item");
        // The root of the inflated layout is the ListView itself, and it is what this method
        // returns.
        ListView list = (ListView) inflater.inflate(R.layout.image_list_fragment, container, false);
        TextView header = (TextView) inflater.inflate(R.layout.image_list_header, list, false);
        header.setText(Html.fromHtml(item.getTitle()));
        // The header becomes row 0, so positions reported to the click listener count the header
        // before the first image.
        list.addHeaderView(header);
        list.setAdapter(new ImageGridFragment.ImagesAdapter(getActivity(), ImageGridFragment.imageUrls(item)));
        list.setOnItemClickListener(new ImageListItemClickListener(this));
        return list;
    }
}
