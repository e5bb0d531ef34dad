/*
 * Shows a list of the most shared feeds in a RecyclerView, with the first row as a larger cover
 * layout and the rest as normal rows. Each bind fills the image, title, source and section text,
 * wires the share button through FeedButtonUtils, and reports row clicks to the listener by
 * position.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.model.Feed;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.FeedButtonUtils;
import com.melmevel.utils.ImageUtils;

import java.util.ArrayList;

public class TopSharedListAdapter extends RecyclerView.Adapter {
	private static final int ITEM_TYPE_TOP_ONE_SHARED = 0;
	private static final int ITEM_TYPE_TOP_SHARED_ITEM = 1;
	
	private Context context;
	private Fragment fragment;
	private ArrayList<Feed> topSharedList;
	private TopSharedItemListener listener;
	
	public TopSharedListAdapter(Context context, Fragment fragment, ArrayList<Feed> topSharedList, TopSharedItemListener listener) {
		this.context = context;
		this.topSharedList = topSharedList;
		this.fragment = fragment;
		this.listener = listener;
	}

	/**
	 * Only the two types from getItemViewType reach here; any other type would return a null
	 * holder.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ItemView result = null;
		if (viewType == ITEM_TYPE_TOP_ONE_SHARED) {
			View view = View.inflate(context, R.layout.top_shared_cover_item, null);
			result = new ItemView(view);
		} else if (viewType == ITEM_TYPE_TOP_SHARED_ITEM) {
			View view = View.inflate(context, R.layout.top_shared_item, null);
			result = new ItemView(view);
		}
		
		return result;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int type = getItemViewType(position);
		if (type == ITEM_TYPE_TOP_ONE_SHARED) {
			((ItemView) holder).bind(position, true);
		} else if (type == ITEM_TYPE_TOP_SHARED_ITEM) {
			((ItemView) holder).bind(position, false);
		}
	}
	
	/**
	 * Position 0 is always the cover row, every other position a normal row.
	 */
	@Override
	public int getItemViewType(int position) {
	    super.getItemViewType(position);
	    
        if (position == 0) {
            return ITEM_TYPE_TOP_ONE_SHARED;
        } else {
            return ITEM_TYPE_TOP_SHARED_ITEM;
        }
    }
	
	@Override
	public int getItemCount() {
		return topSharedList.size();
	}
	
	private class ItemView extends RecyclerView.ViewHolder {
		ImageView image;
		TextView title;
		TextView source;
		TextView section;
		LinearLayout btnShare;
		
		View convertView;
		
		public ItemView(View convertView) {
			super(convertView);
			
			this.convertView = convertView;
			image = (ImageView) convertView.findViewById(R.id.top_shared_image);
			title = (TextView) convertView.findViewById(R.id.title);
			source = (TextView) convertView.findViewById(R.id.source);
			section = (TextView) convertView.findViewById(R.id.section);
			btnShare = (LinearLayout) convertView.findViewById(R.id.feed_item_image_layout);
		}
		
		/**
		 * Texts are cleared before being set because holders are reused across rows. The image is
		 * hidden when the thumbnail URL is null or empty, and the cover row loads it with a
		 * different numeric argument from normal rows.
		 */
		public void bind(final int position, boolean cover) {
			Feed item = topSharedList.get(position);
			
			String imageUrl = item.getThumbnailUrl();
			if (imageUrl != null && imageUrl.length() > 0) {
				if (cover) {
					ImageUtils.getInstance().loadImage(context, image, imageUrl, 2, ImageView.ScaleType.CENTER_CROP);
				} else {
					ImageUtils.getInstance().loadImage(context, image, imageUrl, 1, ImageView.ScaleType.CENTER_CROP);
				}
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.GONE);
			}
			
	    	source.setText("");
	    	if (item.getSourceName() != null) {
	    		String sourceName = item.getSourceName();
	    		try {
	    			// Keeps the part before the first "-", so "Star - Nation" shows "Star". A name
	    			// of "-" splits into an empty array, the index throws, and the catch shows the
	    			// full name.
	    			sourceName = item.getSourceName().split("-")[0].trim();
	    			source.setText(sourceName);
	    		} catch (Exception e) {
	    			source.setText(sourceName);
	    		}
	    	}
			
			title.setText("");
			if (item != null && item.getTitle() != null) {
				title.setText(Html.fromHtml(item.getTitle()));
			}
			
			section.setText("");
			if (item.getCategory() != null) {
		    	ChannelsDataHelper dataHelper = ChannelsDataHelper.getInstance();
		    	// The category is mapped to a section name for the current channel language. The
		    	// section text is cleared first and set to the name only when one is found.
		    	String sectionName = dataHelper.getCurrentChannelLanguage().getSectionName(item.getCategory());
				if (sectionName != null) {
					section.setText(sectionName);
				}
			}
			
			if (cover) {
				FeedButtonUtils.getInstance().setupShareImageButton(
						context, fragment, convertView, item, "top shared yesterday share button", true);
			} else {
				FeedButtonUtils.getInstance().setupShareImageButton(
						context, fragment, convertView, item, "top shared yesterday share button", false);
			}
			
			// The click reports the position captured at bind time, so a row must be rebound after
			// items move for the reported index to stay correct.
			convertView.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				if (listener != null) {
    					listener.onItemClick(position);
    				}
    			}
    		});
		}
	}
	
	/**
	 * Interface to listen item click event.
	 */
	public interface TopSharedItemListener {
		void onItemClick(int position);
	}
}
