/*
 * Feeds a RecyclerView with a user's chosen feed sections, either as a grid of image tiles or as a
 * list of names with a close icon. The constructor and setSections copy the given list and drop
 * any "top-stories" entry, and in list mode the constructor also moves the current section to the
 * front. Blank spacer rows surround the sections: two trailing footer rows always, and two leading
 * header rows when hasHeader is set. getItemCount, getItemViewType and onBindViewHolder must agree
 * on that offset. Taps go to a SelectedSectionsListener as open or unsubscribe requests.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevel.EumakhApplication;
import com.melmevel.model.FeedSection;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ImageUtils;
import com.melmevel.utils.SizeUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectedSectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View type codes returned by getItemViewType and switched on in onCreateViewHolder to pick
	 * spacer or section rows.
	 */
	private final int VIEW_TYPE_HEADER = 1;
	private final int VIEW_TYPE_BODY = 2;
	private final int VIEW_TYPE_FOOTER = 3;
	
	private Context mContext;
	private List<FeedSection> mSectionList;
	/**
	 * Section to highlight in list mode; rows are matched to it by id, not by reference.
	 */
	private FeedSection mCurrSection;
	/**
	 * When true, two header spacer rows come before the sections, shifting every body position by
	 * two.
	 */
	private boolean mHasHeader;
	private SelectedSectionsListener mListener;
	/**
	 * Chooses both the row class (image tile or text row) and whether spacer rows get a fixed
	 * height.
	 */
	private boolean mGridLayout;
	

	/**
	 * Grid tiles show the unsubscribe button only while more than this many sections are in the
	 * list, so with 5 or fewer no tile offers removal.
	 */
	private final int MIN_SECTIONS = 5;

	public SelectedSectionsAdapter(Context context, List<FeedSection> sectionList, 
			FeedSection currentSection, boolean hasHeader, boolean gridLayout, SelectedSectionsListener listener) {
		mContext = context;
		// Copied so that removing or reordering entries here leaves the caller's list alone.
		mSectionList = new ArrayList<FeedSection>(sectionList);
		mCurrSection = currentSection;
		mListener = listener;
		mHasHeader = hasHeader;
		mGridLayout = gridLayout;
		// Runs before the reorder below, so the index found there is for the list without
		// top-stories.
		customizeSections();
		// Ends as the index of the matching section; if nothing matches it equals the list size
		// and is not used.
		int cnt = 0;
		if (!mGridLayout) {
		    FeedSection currSection = null;
		    for (FeedSection section : mSectionList) {
		        // A null current section or a null id matches nothing, so the order stays
		        // unchanged.
		        if (currentSection != null && currentSection.getId() != null && currentSection.getId().equals(section.getId())) {
		            currSection = section;
		            break;
		        }
		        cnt++;
		    }
		
		    if (currSection != null) {
		        // Moves the match to index 0; for example ids [a, b, c] with current section c
		        // become [c, a, b].
		        mSectionList.remove(cnt);
		        mSectionList.add(0, currSection);
		    }
		}
	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
        case VIEW_TYPE_HEADER: {
        	View emptyView = new View(mContext);
        	// In list mode the spacer gets no layout params of its own.
        	if (mGridLayout) {
                emptyView.setLayoutParams(new LinearLayoutCompat.LayoutParams(1, 
                        SizeUtils.convertDipToPixels(mContext, 50)));
        	}
            viewHolder = new EmptyViewHolder(emptyView);
        }
            break;
            
        case VIEW_TYPE_BODY:
        	if (mGridLayout) {
                viewHolder = new ImageSectionViewHolder(View.inflate(
                        mContext, R.layout.sections_image_view_holder, null));
        	} else {
                viewHolder = new SectionViewHolder(View.inflate(
                        mContext, R.layout.sections_view_holder, null));
        	}
            break;
        
        case VIEW_TYPE_FOOTER: {
        	View emptyView = new View(mContext);
        	if (mGridLayout) {
                emptyView.setLayoutParams(new LinearLayoutCompat.LayoutParams(1, 
                        SizeUtils.convertDipToPixels(mContext, 70)));
        	}
            viewHolder = new EmptyViewHolder(emptyView);
        }
            break;
            
        // Fallback for any other view type; getItemViewType only returns the three handled above.
        default:
            viewHolder = new ImageSectionViewHolder(View.inflate(mContext, R.layout.sections_image_view_holder, null));
        }
        
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        
        switch (viewType) {
        case VIEW_TYPE_BODY:
        	// The two header rows take positions 0 and 1, so subtracting two maps adapter position
        	// 2 to list index 0.
        	if (mHasHeader) {
        		--position;
        		--position;
        	}
        	// The cast matches the holder class that onCreateViewHolder built for the same
        	// mGridLayout value.
        	if (mGridLayout) {
        	    ((ImageSectionViewHolder) holder).bind(mSectionList.get(position), position);
        	} else {
                ((SectionViewHolder) holder).bind(mSectionList.get(position), position);
        	}
            break;
        }
    }
    
    @Override
    public int getItemCount() {
        // Sections plus two footer rows, plus two header rows with a header. For example, 3
        // sections with a header give 7 rows: 0-1 header, 2-4 body, 5-6 footer. An empty list
        // still yields 2 or 4 spacer rows.
        int size = mSectionList.size() + 2;
        if (mHasHeader) {
        	size += 2;
        }
        return size;
    }
    
    @Override
    public int getItemViewType(int position) {
    	super.getItemViewType(position);
    	// Without a header only the last two positions are footers, and every earlier position is
    	// a section.
    	if (!mHasHeader) {
    		if (position == getItemCount() - 1 || position == getItemCount() - 2) {
    			return VIEW_TYPE_FOOTER;
    		} else {
    		    return VIEW_TYPE_BODY;
    		}
    	}
    	if (position == 0 || position == 1) {
    		return VIEW_TYPE_HEADER;
    	} else if (position == getItemCount() - 1 || position == getItemCount() - 2) {
    		return VIEW_TYPE_FOOTER;
    	} else {
    		return VIEW_TYPE_BODY;
    	}
    	
    }
    
	/**
	 * Replaces the sections and redraws all rows. The top-stories entry is removed, but unlike the
	 * constructor this does not move the current section to the front.
	 */
	public void setSections(List<FeedSection> feedSections) {
		mSectionList = new ArrayList<FeedSection>(feedSections);
		customizeSections();
		notifyDataSetChanged();
	}
    
    /**
     * Removes the entry whose id is "top-stories"; if several share that id, only the last one
     * found is removed. A null list is left untouched.
     */
    private void customizeSections() {
        if (mSectionList != null) {
            int topStoriesIndex = -1;
            List<String> feedSectionIds = new ArrayList<String>();
            for (int i = 0; i < mSectionList.size(); i++) {
                FeedSection section = mSectionList.get(i);
                // Putting the constant first lets a section with a null id pass this check without
                // an exception.
                if ("top-stories".equals(section.getId())) {
                    topStoriesIndex = i;
                }
                feedSectionIds.add(section.getId());
            }
            if (topStoriesIndex > -1) {
                // Removal happens after the scan so that indices stay valid during the loop.
                mSectionList.remove(topStoriesIndex);
            }
            
            for (String id : feedSectionIds) {
                if (id.equals("videos")) {
                    continue;
                } else if (id.equals("images")) {
                }
            }
        }
    }

    // Empty ViewHolder
    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
        
    }
    
    private class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView mSectionName;
        private ImageView mSectionActionIcon;
        
        public SectionViewHolder(View itemView) {
            super(itemView);
            
            mSectionName = (TextView) itemView.findViewById(R.id.tvSectionName);
            mSectionActionIcon = (ImageView) itemView.findViewById(R.id.ivSectionImage);
            // The close icon is set once per holder because it is the same on every row.
            mSectionActionIcon.setImageDrawable(mContext.getResources().
                    getDrawable(R.mipmap.ic_action_close));
        }
        
        public void bind(final FeedSection feedSection, int position) {
            mSectionName.setText(feedSection.getName());
            // The current section gets the spot color in bold. Other rows are set back explicitly
            // because holders are reused and could still carry the highlight.
            if (mCurrSection != null && mCurrSection.getId().equals(feedSection.getId())) {
                mSectionName.setTextColor(mContext.getResources().getColor(R.color.spot_color_text));
                mSectionName.setTypeface(
                		EumakhApplication.getApplication(mContext).getLatoRegularTypeface(), Typeface.BOLD);
            } else {
                mSectionName.setTextColor(
                		mContext.getResources().getColor(R.color.section_chooser_tip_text));
                mSectionName.setTypeface(
                		EumakhApplication.getApplication(mContext).getLatoRegularTypeface(), Typeface.NORMAL);
            }
            
            // Forced sections cannot be removed, so the close icon's listener is cleared for them.
            if (feedSection.isForceSubscribe()) {
                mSectionActionIcon.setOnClickListener(null);
            } else {
                mSectionActionIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onUnsub(feedSection);
                    	}
                    }
                });
            }
            // Selectable item background from the theme
            int[] attrs = new int[] { android.support.design.R.attr.selectableItemBackground };
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs);
            // If the theme does not resolve the attribute the id is 0, and
            // setBackgroundResource(0) removes the background.
            int backgroundResource = typedArray.getResourceId(0, 0);
            itemView.setBackgroundResource(backgroundResource);
            // Recycled right after reading, since the array is only needed for this one lookup.
            typedArray.recycle();
            
            // A tap anywhere on the row opens the section; the close icon handles removal
            // separately.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onOpenSection(feedSection);
                	}
                    
                }
            });
        }
        
    }
    
    /**
     * Grid tile: section image and name, with an unsubscribe badge shown under the rule in bind.
     */
    public class ImageSectionViewHolder extends RecyclerView.ViewHolder {
        private ImageView mSectionImage;
        private TextView mSectionName;
        private ImageView mUnsub;
        
        public ImageSectionViewHolder(View itemView) {
            super(itemView);
            
            mSectionName = (TextView) itemView.findViewById(R.id.tvSectionName);
            mSectionImage = (ImageView) itemView.findViewById(R.id.ivSectionImage);
            mUnsub = (ImageView) itemView.findViewById(R.id.ivUnsub);
        }
        
        public void bind(final FeedSection feedSection, int position) {
            mSectionName.setText(feedSection.getName());
            // The placeholder color is drawn while the image loads and is picked from the list
            // index.
            ImageUtils.getInstance().loadImage(mContext, mSectionImage, 
                    feedSection.getImage(), getImagePlaceholderColor(position));
            
            mSectionImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onOpenSection(feedSection);
                	}
                }
            });
            
            // For example, with 6 sections every non-forced tile shows the badge; with exactly 5
            // it is hidden on all of them.
            if (!feedSection.isForceSubscribe() && mSectionList.size() > MIN_SECTIONS) {
                mUnsub.setVisibility(View.VISIBLE);
                mUnsub.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onUnsub(feedSection);
                    	}
                    }
                });
            } else {
                // Hiding it explicitly matters because a reused tile may still have it visible.
                mUnsub.setVisibility(View.GONE);
            }
        }

        /**
         * Cycles four placeholder colors by list index: index 5 gives 5 % 4 = 1, so
         * sections_placeholder_2. The index is already shifted past any header rows, so it is
         * never negative.
         */
        private ColorDrawable getImagePlaceholderColor(int position) {
            int colorId = 0;
            switch (position % 4) {
                case 0:
                    colorId = R.color.sections_placeholder_1;
                    break;
                    
                case 1:
                    colorId = R.color.sections_placeholder_2;
                    break;
                    
                case 2:
                    colorId = R.color.sections_placeholder_3;
                    break;
                    
                case 3:
                    colorId = R.color.sections_placeholder_4;
                    break;
            }
            return new ColorDrawable(mContext.getResources().getColor(colorId));
        }
        
    }
    
    /**
     * Callbacks to the owner. The adapter does not change its own list on unsubscribe; the owner
     * can pass a new list through setSections.
     */
    public interface SelectedSectionsListener {
        public void onUnsub(FeedSection feedSection);
        public void onOpenSection(FeedSection feedSection);
    }
    
}
