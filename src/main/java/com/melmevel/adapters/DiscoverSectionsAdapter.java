/*
 * Shows FeedSections either as a discover grid or as a plain list, chosen by gridLayout at
 * construction. In grid mode the first four sections share one header row of image tiles and each
 * later section gets its own text row. When hasHeader is set, a 50dp blank spacer row comes first.
 * In list mode each section is one text row: the constructor moves the current section to the top,
 * and that row is drawn bold in the highlight color. Taps on a section and on its action icon are
 * passed to the optional DiscoverSectionsListener as onOpenSection and onSubscribe.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevel.EumakhApplication;
import com.melmevel.model.FeedSection;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class DiscoverSectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEWTYPE_HEADER = 1;
    private final int VIEWTYPE_BODY = 2;
    private final int VIEWTYPE_EMPTY = 3;

    /**
     * Number of sections drawn in the single grid header row; body rows start at section index
     * HEADER_SIZE.
     */
    private final int HEADER_SIZE = 4;

    /**
     * When true, position 0 is a blank spacer and every other row shifts down by one.
     */
    private boolean mHasHeader;
    private boolean mGridLayout;

    private Context mContext;
    private List<FeedSection> mSections;
    /**
     * The section that list mode moves to the top and highlights; may be null.
     */
    private FeedSection mCurrSection;
    private DiscoverSectionsListener mListener;

    public DiscoverSectionsAdapter(Context context, List<FeedSection> sections, FeedSection currSection, boolean hasHeader, boolean gridLayout, DiscoverSectionsListener listener) {
        mContext = context;
        mListener = listener;
        mSections = sections;
        mCurrSection = currSection;
        mHasHeader = hasHeader;
        mGridLayout = gridLayout;

        // In list mode the current section is moved to the top
        if (!mGridLayout) {
            // Finds the index of the section whose id equals currSection's; if currSection or its
            // id is null, nothing matches and nothing moves.
            int index = 0;
            FeedSection tempSection = null;
            for (FeedSection feedSection : mSections) {
                if (currSection != null && currSection.getId() != null && currSection.getId().equals(feedSection.getId())) {
                    tempSection = feedSection;
                    break;
                }
                index++;
            }
            if (tempSection != null) {
                // Removes and reinserts on the very list passed in, so the caller's list is
                // reordered too; for example, [a, b, c] with current c becomes [c, a, b].
                mSections.remove(index);
                mSections.add(0, tempSection);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // List mode ignores viewType and uses the same holder for every row.
        if (mGridLayout) {
            switch (viewType) {
                case VIEWTYPE_HEADER:
                    View view = View.inflate(mContext,
                            R.layout.sections_discover_header_view_holder, null);
                    holder = new HeaderViewHolder(view);
                    break;
                case VIEWTYPE_BODY:
                    View bodyView = View.inflate(mContext,
                            R.layout.sections_discover_body_view_holder, null);
                    holder = new BodyViewHolder(bodyView);
                    break;
                case VIEWTYPE_EMPTY:
                    // A bare View with no layout, sized later by EmptyViewHolder.bind.
                    View view1 = new View(mContext);
                    holder = new EmptyViewHolder(view1);
                    break;
            }
        } else {
            View view = View.inflate(mContext, R.layout.sections_view_holder, null);
            holder = new SectionViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (mGridLayout) {
            switch (viewType) {
                case VIEWTYPE_HEADER:
                    // Subtracting the spacer makes the header bind from section 0 whether or not
                    // the spacer is shown.
                    int i = position;
                    if (mHasHeader)
                        i = position - 1;
                    ((HeaderViewHolder) holder).bind(i);
                    break;
                case VIEWTYPE_BODY:
                    // j is 1 for the first body row either way, and BodyViewHolder adds
                    // HEADER_SIZE - 1, so that row shows section 4, the fifth.
                    int j = position;
                    if (mHasHeader)
                        j = position - 1;
                    ((BodyViewHolder) holder).bind(j);
                    break;
                case VIEWTYPE_EMPTY:
                    // VIEWTYPE_EMPTY only occurs at position 0, where the spacer gets a 50dp
                    // height.
                    if (position == 0) {
                        int heightDp = 50;
                        ((EmptyViewHolder) holder).bind(heightDp);
                    }
                    break;
            }
        } else {
            ((SectionViewHolder) holder).bind(mSections.get(position), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the spacer only when hasHeader is set; the next position is the header row
        // and everything after is a body row. List mode receives these types too but does not use
        // them.
        if (mHasHeader && position == 0) {
            return VIEWTYPE_EMPTY;
        } else {
            return position == (mHasHeader ? 1 : 0) ? VIEWTYPE_HEADER : VIEWTYPE_BODY;
        }
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if (mGridLayout) {
            // The first HEADER_SIZE sections share a single header row
            if(mSections.size() < HEADER_SIZE) {
                // Fewer than four sections, even none, still give one header row, and its unused
                // tiles are hidden.
                size = 1;
            } else {
                // With 6 sections this gives 6 - 4 + 1 = 3 rows (the header, then sections 4 and
                // 5); the spacer adds one more when hasHeader is set.
                size = mSections.size() - HEADER_SIZE + 1;
            }
            if(mHasHeader) {
                size++;
            }
        } else {
            // List mode has one row per section and no spacer row, even when hasHeader is set.
            size = mSections.size();
        }
        return size;
    }

    /**
     * Swaps in the new list without the list-mode reordering done in the constructor, then redraws
     * every row.
     */
    public void setSections(List<FeedSection> feedSections) {
        mSections = feedSections;
        notifyDataSetChanged();
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout view1;
        private FrameLayout view2;
        private FrameLayout view3;
        private FrameLayout view4;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            view1 = (FrameLayout) itemView.findViewById(R.id.llDiscover1);
            view2 = (FrameLayout) itemView.findViewById(R.id.llDiscover2);
            view3 = (FrameLayout) itemView.findViewById(R.id.llDiscover3);
            view4 = (FrameLayout) itemView.findViewById(R.id.llDiscover4);
        }

        public void bind(int position) {
            // Each of the four tiles takes the next consecutive section, or null once the list
            // runs out.
            FeedSection section1 = mSections.size() > position ? mSections.get(position) : null;
            FeedSection section2 = mSections.size() > position + 1 ? mSections.get(position + 1) : null;
            FeedSection section3 = mSections.size() > position + 2 ? mSections.get(position + 2) : null;
            FeedSection section4 = mSections.size() > position + 3 ? mSections.get(position + 3) : null;

            setView(section1, view1, position);
            setView(section2, view2, position + 1);
            setView(section3, view3, position + 2);
            setView(section4, view4, position + 3);
        }

        /**
         * A null section hides the whole tile; otherwise the image, the name and both click
         * targets are set for that section.
         */
        private void setView(final FeedSection section, FrameLayout root, int position) {
            ImageView sectionImage = (ImageView) root.findViewById(R.id.ivSectionImage);
            TextView sectionName = (TextView) root.findViewById(R.id.tvSectionName);
            final ImageView mSectionActionIcon = (ImageView) root.findViewById(R.id.ivUnsub);
            mSectionActionIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_action_new));
            if (section == null) {
                root.setVisibility(View.GONE);
            } else {
                root.setVisibility(View.VISIBLE);
                // Glide loads the section image with disk caching, showing a colored placeholder
                // while loading and the same color if loading fails.
                Glide.with(mContext)
                        .load(section.getImage())
                        .placeholder(getImagePlaceholderColor(position))
                        .error(getImagePlaceholderColor(position))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .dontAnimate()
                        .into(sectionImage);

                sectionImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onOpenSection(section);
                        }
                    }
                });
                sectionName.setText(section.getName());

                mSectionActionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onSubscribe(section);
                        }
                    }
                });
            }
        }

        /**
         * Cycles through four placeholder colors by section index; for example, index 5 gives 5 %
         * 4 = 1, the second color.
         */
        private ColorDrawable getImagePlaceholderColor(int position) {
            int colorRes = 0;

            switch (position % 4) {
                case 0:
                    colorRes = R.color.sections_placeholder_1;
                    break;
                case 1:
                    colorRes = R.color.sections_placeholder_2;
                    break;
                case 2:
                    colorRes = R.color.sections_placeholder_3;
                    break;
                case 3:
                    colorRes = R.color.sections_placeholder_4;
                    break;
            }

            return new ColorDrawable(mContext.getResources().getColor(colorRes));
        }
    }

    private class BodyViewHolder extends RecyclerView.ViewHolder {

        private TextView mSectionName;
        private ImageView mSectionActionIcon;

        public BodyViewHolder(View itemView) {
            super(itemView);
            mSectionName = (TextView) itemView.findViewById(R.id.tvSectionName);
            mSectionActionIcon = (ImageView) itemView.findViewById(R.id.ivSub);
            mSectionActionIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_action_new));
        }

        public void bind(int position) {
            // Maps the body row index to a section past those in the header, so j = 1 reads index
            // 4.
            final FeedSection section = mSections.get(position + HEADER_SIZE - 1);
            mSectionName.setText(section.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onOpenSection(section);
                    }
                }
            });

            mSectionActionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSubscribe(section);
                    }
                }
            });
        }
    }

    private class SectionViewHolder extends RecyclerView.ViewHolder {

        private TextView mSectionName;
        private ImageView mSectionActionIcon;

        public SectionViewHolder(View itemView) {
            super(itemView);
            mSectionName = (TextView) itemView.findViewById(R.id.tvSectionName);
            // In list rows, the action icon is the view with the ivSectionImage id.
            mSectionActionIcon = (ImageView) itemView.findViewById(R.id.ivSectionImage);
            mSectionActionIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_action_new));
        }

        public void bind(final FeedSection feedSection, int pos) {
            mSectionName.setText(feedSection.getName());

            // The current section is drawn bold in the spot color and every other section in
            // normal weight and the tip color; both branches run on each bind because holders are
            // recycled.
            if (mCurrSection != null && mCurrSection.getId().equals(feedSection.getId())) {
                mSectionName.setTextColor(mContext.getResources().getColor(R.color.spot_color_text));
                mSectionName.setTypeface(EumakhApplication.getApplication(mContext).getLatoRegularTypeface(), Typeface.BOLD);
            } else {
                mSectionName.setTextColor(mContext.getResources().getColor(R.color.section_chooser_tip_text));
                mSectionName.setTypeface(EumakhApplication.getApplication(mContext).getLatoRegularTypeface(), Typeface.NORMAL);
            }

            mSectionActionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onSubscribe(feedSection);
                }
            });

            // Resolves the theme's selectableItemBackground to a drawable id for touch feedback;
            // getResourceId returns 0 if the attribute is unresolved, and the TypedArray is
            // recycled once read.
            int[] attrs = {android.support.design.R.attr.selectableItemBackground};
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs);
            int backgroundResource = typedArray.getResourceId(0, 0);
            itemView.setBackgroundResource(backgroundResource);
            typedArray.recycle();

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onOpenSection(feedSection);
                }
            });
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        private View mView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        public void bind(int dp) {
            // Width is 1 px and height is dp converted to pixels for this context, for example
            // 50dp for the spacer.
            mView.setLayoutParams(new LinearLayoutCompat.LayoutParams(1, SizeUtils.convertDipToPixels(mContext, dp)));
        }
    }

    /**
     * Receives open and subscribe taps from every row type; the adapter null-checks it before each
     * call, so it is optional.
     */
    public interface DiscoverSectionsListener {

        public void onOpenSection(FeedSection section);

        public void onSubscribe(FeedSection feedSection);
    }
}
