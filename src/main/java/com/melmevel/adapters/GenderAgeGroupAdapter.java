/*
 * Shows a map of section groups as RecyclerView cards, each with an image, name, description and a
 * select button. The constructor copies the map's keys into a list once, so positions are resolved
 * through that list in the map's iteration order and each key is then looked up in the map. Every
 * card is sized to half the feeds page height minus four medium margins. Pressing a card's button
 * passes that group's key to the listener.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmevel.model.Channel.SectionGroup;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ImageUtils;
import com.melmevel.utils.SizeUtils;
import com.bumptech.glide.Priority;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gender and age group adapter class.
 */
public class GenderAgeGroupAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<String> mGroupKeys;
    private Map<String, SectionGroup> mGroupItems;

    /**
     * Static, so it is shared by every instance, and constructing a new adapter replaces the
     * listener used by any earlier one.
     */
    private static GenderAgeGroupListener mListener;

    public interface GenderAgeGroupListener {
        void onGroupClicked(final String groupKey);
    }

    public GenderAgeGroupAdapter(Context context,
                                 Map<String, SectionGroup> items, GenderAgeGroupListener listener) {
        mContext = context;
        // Display order is the passed map's iteration order at construction time; the list is not
        // rebuilt if the map changes later.
        mGroupKeys = new ArrayList<>(items.keySet());
        mGroupItems = items;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.gender_age_group_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position);
    }

    @Override
    public int getItemCount() {
        // The count comes from the map, while positions index the key list taken in the
        // constructor.
        return mGroupItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView buttonView, descView;
        public RelativeLayout packageView;

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.group_image);
            titleView = (TextView) view.findViewById(R.id.group_title);
            descView = (TextView) view.findViewById(R.id.group_desc);
            buttonView = (TextView) view.findViewById(R.id.btn_select);

            int pageHeight = SizeUtils.getFeedsPageHeight(mContext);
            // For example, a page height of 1600 px and a medium margin of 16 px give 800 − 64 =
            // 736 px per card.
            int sizeSpec = (pageHeight / 2) - (mContext.getResources().getDimensionPixelSize(R.dimen.margin_medium) * 4);

            packageView = (RelativeLayout) view.findViewById(R.id.package_item_layout);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, sizeSpec);
            packageView.setLayoutParams(params);
        }

        public void bind(int position) {
            final String key = mGroupKeys.get(position);
            // The position maps to a key through mGroupKeys, and the key to its group through the
            // map.
            final SectionGroup group = mGroupItems.get(key);

            ImageUtils.getInstance().loadImage(mContext, imageView, group.getImage(), 4, Priority.IMMEDIATE);

            titleView.setText(group.getName());
            descView.setText(group.getDescription());

            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener may be null if none was passed, so the click is ignored in that
                    // case.
                    if (mListener != null) {
                        mListener.onGroupClicked(key);
                    }
                }
            });
        }
    }
}
