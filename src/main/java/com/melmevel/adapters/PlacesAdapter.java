/*
 * Shows a list of places in a RecyclerView, optionally with one header row at position 0 that
 * holds up to seven popular category cells, a trailing "more" cell and a padding view. When the
 * header is on, every row after it reads mPlaces one index lower, so all positions are shifted by
 * one. Clicks in the header and body rows are forwarded to the LocalClassifiedAdapterListener, and
 * onItemPosition is reported on every bind. addPlaces and clearPlaces change the list without
 * notifying the adapter, so the caller must notify afterwards; addPopularPlaceCategories refreshes
 * the whole list itself.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevel.model.Place;
import com.melmevel.model.PlaceCategory;
import com.melmevel.model.PlaceCategoryType;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import java.util.ArrayList;
import java.util.List;

public class PlacesAdapter extends RecyclerView.Adapter {

    /**
     * Interface Listener
     */
    public interface LocalClassifiedAdapterListener {
        void onNavigationClicked(Place place);
        void onClassifiedClicked(Place place);
        void onPhoneClicked(String phone);
        void onCategoryClicked(PlaceCategory category);
        void onMoreCategoryClicked();
        /**
         * Receives the adapter position, not the mPlaces index, for every bound row, the header
         * included.
         */
        void onItemPosition(int position);
    }

    /**
     * Global Variable
     */
    private LayoutInflater mInflater;
    /**
     * Fixed at construction; when true, row 0 is the header and body row p shows mPlaces index p -
     * 1.
     */
    private boolean hasHeader;
    /**
     * Starts false; only read by the header bind, so a change takes effect once row 0 is rebound.
     */
    private boolean hasEnableLocationHeader;

    /**
     * Holds the caller's list itself rather than a copy, so changes made through either reference
     * appear in the adapter.
     */
    private List<Place> mPlaces;
    /**
     * Filled from the first entries of the latest non-empty list passed to
     * addPopularPlaceCategories, seven at most.
     */
    private List<PlaceCategory> mPopularPlaceCategories;
    private List<PlaceCategory> mAllPlaceCategories;

    private Context mContext;
    private LocalClassifiedAdapterListener mListener;



    /**
     * View Type
     */
    private static final int HEADER_VIEWTYPE = 11;
    private static final int BODY_VIEWTYPE = 12;

    /**
     * A null places list becomes an empty one, so getItemCount and addPlaces never meet null. Both
     * category lists start empty, so the header first shows only the "more" cell.
     */
    public PlacesAdapter(Context context, @Nullable List<Place> places, boolean hasHeader, LocalClassifiedAdapterListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mListener = listener;
        if(places != null) {
            mPlaces = places;
        } else {
            mPlaces = new ArrayList<>();
        }
        this.hasHeader = hasHeader;
        mPopularPlaceCategories = new ArrayList<>();
        mAllPlaceCategories = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any other type; getItemViewType only returns the two types handled here.
        RecyclerView.ViewHolder holder = null;
        if(viewType == HEADER_VIEWTYPE) {
            View view = View.inflate(mContext, R.layout.local_classified_header_cell, null);
            holder = new PlaceHeaderViewHolder(view);
        } else if(viewType == BODY_VIEWTYPE) {
            View view = View.inflate(mContext, R.layout.local_classified_cell, null);
            holder = new PlaceBodyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Called before binding and without a null check, so the listener given to the constructor
        // must not be null.
        mListener.onItemPosition(position);
        if(holder instanceof PlaceBodyViewHolder) {
            PlaceBodyViewHolder viewHolder = (PlaceBodyViewHolder) holder;
            // With a header, position 3 binds mPlaces.get(2); without one it binds mPlaces.get(3).
            viewHolder.bind(mPlaces.get(hasHeader ? position -1 : position));
        } else if(holder instanceof PlaceHeaderViewHolder) {
            PlaceHeaderViewHolder viewHolder = (PlaceHeaderViewHolder) holder;
            viewHolder.bind();
        };
    }

    @Override
    public int getItemViewType(int position) {
        // The base result is discarded; the type comes only from the next line.
        super.getItemViewType(position);
        return hasHeader && position == 0 ? HEADER_VIEWTYPE : BODY_VIEWTYPE;
    }

    @Override
    public int getItemCount() {
        // Five places with a header give six rows; with a header and no places, only the header
        // row is shown.
        return hasHeader ? mPlaces.size() + 1 : mPlaces.size();
    }

    /**
     * A null argument is ignored. Nothing is notified here, so the caller must refresh the
     * adapter.
     */
    public void addPlaces(List<Place> morePlaces) {
        if(morePlaces != null) mPlaces.addAll(morePlaces);
    }

    public void clearPlaces() {
        mPlaces.clear();
    }

    /**
     * Rebinds row 0 so the header's padding view picks up the new flag; without a header, row 0 is
     * the first place and is rebound instead.
     */
    public void setHasEnableLocationHeader(boolean hasEnableLocationHeader) {
        this.hasEnableLocationHeader = hasEnableLocationHeader;
        notifyItemChanged(0);
    }

    /**
     * Only a non-null, non-empty list replaces the stored categories; otherwise the old ones stay,
     * but the list is still refreshed below.
     */
    public void addPopularPlaceCategories(List<PlaceCategory> placeCategories) {
        if(mAllPlaceCategories != null && placeCategories != null && placeCategories.size() > 0) {
            mAllPlaceCategories.clear();
            mAllPlaceCategories.addAll(placeCategories);

            mPopularPlaceCategories.clear();
            int i = 0;

            // Take up to the first 7 categories as popular ones
            try {
                // The loop ends through an exception when fewer than seven categories exist: with
                // four, get(4) throws IndexOutOfBoundsException, which is caught and printed,
                // leaving four popular entries.
                while(i < 7) {
                    mPopularPlaceCategories.add(placeCategories.get(i));
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }



        }
        // Runs even when the input was rejected, so the header is rebuilt from the current lists
        // either way.
        notifyDataSetChanged();
    }

    /**
     * Holder
     */
    private class PlaceHeaderViewHolder extends RecyclerView.ViewHolder {

        /**
         * Shown or hidden on each bind according to hasEnableLocationHeader.
         */
        private View enableLocationPadding;
        private LinearLayout mPopularPlaceCategoryLayout;

        public PlaceHeaderViewHolder(View itemView) {
            super(itemView);

            enableLocationPadding = itemView.findViewById(R.id.vEnableLocationPadding);
            mPopularPlaceCategoryLayout = (LinearLayout) itemView.findViewById(R.id.popular_place_categories);
        }

        /**
         * The category cells are built again on each bind, from mPopularPlaceCategories as it is
         * then, so categories added later show.
         */
        public void bind() {
            // Cells are collected first and then swapped in, so the container ends up with the
            // popular cells in list order followed by one "more" cell.
            List<View> popularCategoriesCell = new ArrayList<>();
            for (PlaceCategory category: mPopularPlaceCategories) {
                View cell = mInflater.inflate(R.layout.local_classified_category_cell, null);
                // The helper object is not kept; its constructor fills the cell and attaches the
                // click listener, which holds the category.
                PlaceCategoryHeader categoryHeader = new PlaceCategoryHeader(cell, category);
                popularCategoriesCell.add(cell);
            }

            View cell = mInflater.inflate(R.layout.local_classified_category_cell, null);
            PlaceMoreCategoryHeader moreCategoryHeader = new PlaceMoreCategoryHeader(cell, PlaceCategoryType.MORE);
            popularCategoriesCell.add(cell);

            // Clearing first keeps repeated binds from piling up duplicate cells.
            mPopularPlaceCategoryLayout.removeAllViews();
            for (View vCell: popularCategoriesCell) {
                mPopularPlaceCategoryLayout.addView(vCell);
            }

            if(hasEnableLocationHeader) {
                enableLocationPadding.setVisibility(View.VISIBLE);
            } else {
                enableLocationPadding.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills one inflated category cell with a category's icon and name and routes its clicks to
     * the listener.
     */
    private class PlaceCategoryHeader {

        private TextView categoryName;
        private ImageView categoryIcon;

        public PlaceCategoryHeader(View view, final PlaceCategory placeCategory) {
            categoryIcon = (ImageView) view.findViewById(R.id.ivCatIcon);
            categoryName = (TextView) view.findViewById(R.id.tvCatName);


            // Only an exact empty string hides the icon; any other value, null included, is passed
            // to the image loader.
            if("".equals(placeCategory.image)) {
                categoryIcon.setVisibility(View.GONE);
            } else {
                categoryIcon.setVisibility(View.VISIBLE);
                ImageUtils.getInstance().loadImage(mContext, categoryIcon, placeCategory.image,0,Priority.IMMEDIATE);
            }

            categoryName.setText(placeCategory.categoryName);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is not null-checked here, unlike in the body row handlers.
                    mListener.onCategoryClicked(placeCategory);
                }
            });

        }
    }

    /**
     * Fills the "more" cell from the enum constant's drawable and string resources.
     */
    private class PlaceMoreCategoryHeader {

        private TextView categoryName;
        private ImageView categoryIcon;

        public PlaceMoreCategoryHeader(View view, final PlaceCategoryType placeCategoryType) {
            categoryIcon = (ImageView) view.findViewById(R.id.ivCatIcon);
            categoryName = (TextView) view.findViewById(R.id.tvCatName);

            categoryIcon.setImageResource(placeCategoryType.drawableRes);
            categoryName.setText(placeCategoryType.stringRes);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the MORE constant forwards a click; any other constant leaves the cell
                    // inert.
                    if(placeCategoryType.equals(PlaceCategoryType.MORE)) {
                        mListener.onMoreCategoryClicked();
                    }
                }
            });

        }
    }

    /**
     * Holds the views of one place row and rebinds them to whichever place the row shows.
     */
    private class PlaceBodyViewHolder extends RecyclerView.ViewHolder {

        private View mRoot;
        private TextView mPromoTag;
        private TextView mBusinessName;
        private TextView mAddress;
        private TextView mCategory;
        private TextView mCompanyName;
        private ImageView mCompanyLogo;
        private TextView mDistance;
        private ImageView mPhone;
        private ImageView mDirection;

        /**
         * Lookups that miss the layout return null; mCategory is the only view checked for that
         * before use.
         */
        public PlaceBodyViewHolder(View itemView) {
            super(itemView);
            mRoot = itemView;
            mPromoTag = (TextView) mRoot.findViewById(R.id.promo_tag);
            mBusinessName = (TextView) mRoot.findViewById(R.id.tvBusinessName);
            mAddress = (TextView) mRoot.findViewById(R.id.tvAddress);
            mCompanyName = (TextView) mRoot.findViewById(R.id.tvCompanyName);
            mCategory = (TextView) mRoot.findViewById(R.id.tvCategory);
            mDistance = (TextView) mRoot.findViewById(R.id.tvDistance);
            mCompanyLogo = (ImageView) mRoot.findViewById(R.id.ivCompanyLogo);
            mPhone = (ImageView) mRoot.findViewById(R.id.ivPhone);
            mDirection = (ImageView) mRoot.findViewById(R.id.ivNavigation);
        }

        /**
         * Promo tag and phone visibility are set in both directions on every bind, so a recycled
         * holder keeps no state from the previous place.
         */
        public void bind(final Place places) {
            mBusinessName.setText(places.businessName);
            // The description is preferred over the address; a null or empty description falls
            // back to the address.
            if(!TextUtils.isEmpty(places.description)) {
                mAddress.setText(places.description);
            } else {
                mAddress.setText(places.address);
            }

            if(mCategory != null) {
                mCategory.setText(places.categoryName);
            }

            if(places.offers != null && places.offers.size() > 0) {
                mPromoTag.setVisibility(View.VISIBLE);
            } else {
                mPromoTag.setVisibility(View.GONE);
            }

            // The distance is inserted into the format string resource, so that resource needs one
            // placeholder that fits the type of distance.
            mDistance.setText(String.format(mContext.getString(R.string.local_classified_distance_away), places.distance));

            // images must not be null; its first entry is shown, and the map image is used when
            // the list is empty.
            if(places.images.size() > 0) {
                Glide.with(mContext).load(places.images.get(0)).into(mCompanyLogo);
            } else {
                Glide.with(mContext).load(places.mapImage).into(mCompanyLogo);
            }

            mRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked when the click happens, not when the row is bound.
                    if(mListener != null) mListener.onClassifiedClicked(places);
                }
            });

            // The phone icon is shown only when a listener exists and the place has at least one
            // phone; only the first phone is passed on.
            if(mListener != null && places.phones.size() > 0) {
                mPhone.setVisibility(View.VISIBLE);
                mPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onPhoneClicked(places.phones.get(0));
                    }
                });
            } else {
                mPhone.setVisibility(View.GONE);
            }

            // Attached on every bind whatever the place data, so the direction icon always
            // responds.
            mDirection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) mListener.onNavigationClicked(places);
                }
            });
        }
    }


}
