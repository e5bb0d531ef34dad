/*
 * Lists place categories in two sections, each under its own title row: row 0 titles the popular
 * section, rows 1 to P show the first P categories (at most seven) with icons, row P + 1 titles
 * the full section, and the remaining rows show every category without icons. With ten categories,
 * P is 7 and the count is 19: titles at 0 and 8, popular categories at rows 1 to 7, and the full
 * list at rows 9 to 18, read at index position - 9. addPlaceCategories replaces both sections and
 * refreshes the list, and every click goes to the listener.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevel.model.PlaceCategory;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ImageUtils;
import com.bumptech.glide.Priority;

import java.util.ArrayList;
import java.util.List;

public class PlacesListingCategoryAdapter extends RecyclerView.Adapter {

    /**
     * Interface Listener
     */
    public interface PlacesListingCategoryAdapterListener {
        void onCategoryClicked(PlaceCategory category);
    }

    /**
     * Global var
     */
    private Context context;
    /**
     * Called without a null check on each category click, so it must not be null.
     */
    private PlacesListingCategoryAdapterListener listener;
    /**
     * All categories in order; the popular list is always a prefix of this one, at most seven
     * long.
     */
    private List<PlaceCategory> mPlaceCategories;
    private List<PlaceCategory> mPlacePopularCategories;

    /**
     * View Type
     */
    private static final int HEADER_VIEWTYPE = 1;
    private static final int BODY_VIEWTYPE = 2;

    /**
     * Both lists start empty, so until categories arrive only the two title rows are shown.
     */
    public PlacesListingCategoryAdapter(Context context, PlacesListingCategoryAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        mPlaceCategories = new ArrayList<>();
        mPlacePopularCategories = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any other type; getItemViewType only returns the two handled here.
        RecyclerView.ViewHolder holder = null;
        if(viewType == BODY_VIEWTYPE) {
            View view = View.inflate(context, R.layout.local_classified_category_cell, null);
            holder = new BodyViewHolder(view);
        } else if(viewType == HEADER_VIEWTYPE) {
            View view = View.inflate(context, R.layout.local_classified_category_header_cell, null);
            holder = new HeaderViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlaceCategory category = null;

        if(holder instanceof BodyViewHolder && position <= mPlacePopularCategories.size()) {
            // Body rows never sit at position 0, so position - 1 is at least 0; row 1 shows the
            // first popular category.
            category = mPlacePopularCategories.get(position-1);
            ((BodyViewHolder) holder).bind(category, true);
        } else if(holder instanceof BodyViewHolder && position > mPlacePopularCategories.size()) {
            // Skips the P popular rows and both title rows: with P = 7, position 9 maps to index
            // 0.
            int currentPosition = position - mPlacePopularCategories.size() - 2;
            ((BodyViewHolder) holder).bind(mPlaceCategories.get(currentPosition), false);
        } else if (holder instanceof HeaderViewHolder && position == 0) {
            ((HeaderViewHolder)holder).bind(R.string.local_classified_popular_categories);
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder)holder).bind(R.string.local_classified_all_categories);
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the titles; with no categories the count is 2 and both rows are
        // titles.
        return mPlacePopularCategories.size() + mPlaceCategories.size() + 2;
    }


    @Override
    public int getItemViewType(int position) {
        // The base result is discarded; only the next line decides the type.
        super.getItemViewType(position);
        // Title rows sit at 0 and just after the popular section; with P = 0 they are rows 0 and
        // 1.
        return position != 0 && position != mPlacePopularCategories.size() + 1 ? BODY_VIEWTYPE : HEADER_VIEWTYPE;
    }

    /**
     * placeCategories must not be null, since addAll dereferences it.
     */
    public void addPlaceCategories(List<PlaceCategory> placeCategories) {
        mPlaceCategories.clear();
        mPlaceCategories.addAll(placeCategories);

        mPlacePopularCategories.clear();
        int i = 0;
        // Take up to the first 7 categories as popular ones
        try {
            // Ends through the caught IndexOutOfBoundsException when fewer than seven categories
            // exist, leaving all of them as popular.
            while(i < 7) {
                mPlacePopularCategories.add(mPlaceCategories.get(i));
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The whole list is refreshed because every position after the first title can shift when
        // P changes.
        notifyDataSetChanged();
    }

    /***
     * Holder
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.tvTitle);
        }

        /**
         * Sets the section title from a string resource chosen by position in onBindViewHolder.
         */
        public void bind(@StringRes int resId) {
            title.setText(resId);
        }
    }



    /**
     * Shows one category's name and, for the popular section only, its icon.
     */
    private class BodyViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private ImageView icon;
        private View root;

        public BodyViewHolder(View itemView) {
            super(itemView);

            root = itemView;
            icon = (ImageView) itemView.findViewById(R.id.ivCatIcon);
            name = (TextView) itemView.findViewById(R.id.tvCatName);
            // Hidden here for every row in this list, so no cell here shows the border view.
            itemView.findViewById(R.id.vBorder).setVisibility(View.INVISIBLE);
        }

        public void bind(final PlaceCategory category, boolean isImage){
            // isImage is false for every row in the full section, so those rows never show or load
            // an icon.
            if("".equals(category.image) || !isImage) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                ImageUtils.getInstance().loadImage(context, icon, category.image,0,Priority.IMMEDIATE);
            }

            name.setText(category.categoryName);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCategoryClicked(category);
                }
            });
        }

    }



}
