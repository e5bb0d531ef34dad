/*
 * Shows the images of a Feed, passed as the "item" argument, in a grid, with a source label whose
 * listener receives the item's URL. imageUrls turns the item's multi-thumbnail JSON into a URL
 * list. ImageListFragment reuses both imageUrls and ImagesAdapter. Grid taps go to a listener that
 * is given the raw JSON string.
 */
package com.melmevel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevel.model.Feed;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ImageUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of one item (argument "item") as a grid, with a link to their source.
 */
public class ImageGridFragment extends Fragment {
    String contentId;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_grid_fragment, container, false);
        // Requires an arguments bundle holding a serializable Feed under "item"; otherwise this
        // line or the next one throws.
        Feed item = (Feed) getArguments().getSerializable("item");
        contentId = item.getContentId();
        GridView grid = (GridView) view.findViewById(R.id.gvImages);
        grid.setAdapter(new ImagesAdapter(getActivity(), imageUrls(item)));
        grid.setOnItemClickListener(new ImageGridItemClickListener(this, item.getThumbnailMultiUrl()));
        TextView source = (TextView) view.findViewById(R.id.tvImageSource);
        // When the item has no source name, the label shows its URL instead.
        source.setText(item.getSourceName() != null ? item.getSourceName() : item.getUrl());
        source.setOnClickListener(new ImageGridSourceClickListener(this, item.getUrl()));
        return view;
    }

    /**
     * The item's images (a JSON array), or its thumbnail alone.
     */
    static List<String> imageUrls(Feed item) {
        List<String> urls = new ArrayList<>();
        try {
            // Expects an array of objects with a "url" key. For example, [{"url":"a"},{"url":"b"}]
            // gives ["a","b"], and an element without "url" gives "" through optString.
            JSONArray array = new JSONArray(item.getThumbnailMultiUrl());
            for (int i = 0; i < array.length(); i++) {
                urls.add(array.getJSONObject(i).optString("url"));
            }
        } catch (Exception e) {
            // On any exception the thumbnail is appended, and URLs read before the failure remain.
            // For example, a valid first element and a non-object second give [first url,
            // thumbnail].
            urls.add(item.getThumbnailUrl());
        }
        return urls;
    }

    static class ImagesAdapter extends ArrayAdapter<String> {
        ImagesAdapter(Context context, List<String> urls) {
            // Resource id 0 is passed because getView inflates its own cell layout and never uses
            // ArrayAdapter's default view creation.
            super(context, 0, urls);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused. The cast requires the root of image_grid_cell to be an
            // ImageView.
            ImageView image = convertView != null ? (ImageView) convertView
                    : (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.image_grid_cell, parent, false);
            ImageUtils.getInstance().loadImage(getContext(), image, getItem(position));
            return image;
        }
    }
}
