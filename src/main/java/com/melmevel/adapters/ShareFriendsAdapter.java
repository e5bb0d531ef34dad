/*
 * Backs a list of contacts for sharing, interleaving section-header rows with selectable friend
 * rows drawn from a list of ShareFriendItem. getView builds one of two layouts per row and loads
 * each friend's circular avatar from the device contacts photo, a generated fallback URL, or the
 * item's picture URL. The filter always searches the application-wide contact list and swaps the
 * filtered result into friendList, which is what getCount, getItem and getView read. The selection
 * getters also read the application-wide list, so the selected state set on those item objects is
 * seen even while a filtered subset is shown.
 */
package com.melmevel.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevel.EumakhApplication;
import com.melmevel.model.ShareFriendItem;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.FeedsUtils;
import com.melmevel.utils.ImageUtils;
import com.bumptech.glide.Priority;

import java.util.ArrayList;
import java.util.List;

/**
 * The two type constants are the only values getItemViewType returns, and they must stay below
 * getViewTypeCount for ListView recycling.
 */
public class ShareFriendsAdapter extends BaseAdapter implements Filterable {
	private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
	
    private LayoutInflater inflater;
	/**
	 * Replaced wholesale by publishResults after each filter run, so it may hold a subset of the
	 * application contact list rather than the list passed in.
	 */
	private List<ShareFriendItem> friendList;
	private Context context;
	
	public ShareFriendsAdapter(Context context, List<ShareFriendItem> friendList) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.friendList = friendList;
	}
	
	/**
	 * A row is a header when its header text is non-null and non-empty, for example a header of
	 * "A" gives TYPE_HEADER (1); null or "" gives TYPE_ITEM (0).
	 */
	@Override
	public int getItemViewType(int position) {
        String header = friendList.get(position).getHeader();
        return (header != null && !header.equals("")) ? TYPE_HEADER : TYPE_ITEM;
    }

	/**
	 * Must equal the number of distinct row types so ListView only hands back a convertView
	 * inflated for the same type, which keeps the ViewHolder cast and its fields valid.
	 */
	@Override
	public int getViewTypeCount() {
	    return 2;
	}
	
	@Override
	public int getCount() {
		return friendList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return friendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * A new view is inflated only when no recycled one is given; otherwise the holder stored in
	 * the view's tag is reused, and the row is then re-filled from the item at this position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int rowType = getItemViewType(position);
		
		if (convertView == null) {
            holder = new ViewHolder();
            switch (rowType) {
                case TYPE_ITEM:
                	convertView = inflater.inflate(R.layout.share_friend_item, null);
	                holder.myFriendPicture = (ImageView)convertView.findViewById(R.id.my_friend_picture);
	                holder.myFriendName = (TextView)convertView.findViewById(R.id.my_friend_name);
	                holder.myFriendDesc = (TextView)convertView.findViewById(R.id.my_friend_desc);
	                holder.tagFriend = (CheckBox) convertView.findViewById(R.id.checkboxTag);
	                break;
	                
                case TYPE_HEADER:
                	convertView = inflater.inflate(R.layout.share_friend_header_item, null);
                	holder.myHeaderName = (TextView) convertView.findViewById(R.id.my_header_name);
                	break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		ShareFriendItem item = friendList.get(position);
		switch (rowType) {
	        case TYPE_ITEM:
        	    // Clears any picture left from a recycled row before the new image loads, so a
        	    // stale avatar is not shown meanwhile.
        	    holder.myFriendPicture.setImageBitmap(null);
        	    
				//load profile picture
        	    if (item.getPhotoType().equals("type_uri")) {
        	    	//load profile picture from device
        	    	Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, item.getPhotoId());
     	            // Reads the photo blob of the contacts Data row whose id is the item's photo
     	            // id; a null cursor, no row, or a null blob each fall back to the generated
     	            // avatar URL.
     	            Cursor cursor = context.getContentResolver().query(uri,new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
     	            if (cursor != null) {
     	                try {
     	                	if (cursor.moveToFirst()) {
     	                    	byte[] data = cursor.getBlob(0);
     	                    	if (data != null) {
     	                    		ImageUtils.getInstance().loadCircleImage(holder.myFriendPicture, data, Priority.IMMEDIATE);
     	                    	} else {
     	                    		String gavatarUrl = FeedsUtils.getInstance().createGavatarImageUrl(item);
     	                    		ImageUtils.getInstance().loadCircleImage(holder.myFriendPicture, gavatarUrl, 1, Priority.IMMEDIATE);
     	                    	}
     	                    } else {
     	                    	String gavatarUrl = FeedsUtils.getInstance().createGavatarImageUrl(item);
 	                    		ImageUtils.getInstance().loadCircleImage(holder.myFriendPicture, gavatarUrl, 1, Priority.IMMEDIATE);
     	                    }
     	                } finally {
     	                    // Closed in finally so the cursor is released even if reading the blob
     	                    // or starting the image load throws.
     	                    cursor.close();
     	                }
     	            } else {
     	            	String gavatarUrl = FeedsUtils.getInstance().createGavatarImageUrl(item);
	                    ImageUtils.getInstance().loadCircleImage(holder.myFriendPicture, gavatarUrl, 1, Priority.IMMEDIATE);
     	            }
        	    } else {
        	    	//load profile picture from url
        	    	String thumbnailUrl = item.getPictureUrl();
        	    	ImageUtils.getInstance().loadCircleImage(holder.myFriendPicture, thumbnailUrl, 1, Priority.IMMEDIATE);
        	    }
        	    
        	    holder.myFriendName.setText(item.getName());
        	    // The description line is hidden when there is no email, but its text is still set
        	    // on the next line so a recycled row never keeps an old email.
        	    if (item.getEmail() != null) {
        	    	holder.myFriendDesc.setVisibility(View.VISIBLE);
        	    } else {
        	    	holder.myFriendDesc.setVisibility(View.GONE);
        	    }
        	    holder.myFriendDesc.setText(item.getEmail());
        	    
        	    // The checkbox carries its row index in the current, possibly filtered, list so
        	    // code handling it can find the matching item.
        	    holder.tagFriend.setTag(Integer.valueOf(position));
                if (friendList.size() > 0) {
                	holder.tagFriend.setChecked(friendList.get(position).isSelected());
                }
	            break;
	            
	        case TYPE_HEADER:
	        	holder.myHeaderName.setText(item.getHeader());
	        	break;
		}
        
        return convertView;
	}
	
	/**
	 * Collects ids of every selected item in the application contact list, not in friendList, so
	 * rows hidden by the filter still count; returns an empty list when the contact list is null.
	 */
	public List<String> getSelectedFriendIds() {
		List<ShareFriendItem> userFriends = EumakhApplication.getApplication(context).getContactList();
		List<String> friends = new ArrayList<String>();
		
		if (userFriends != null) {
			for (ShareFriendItem item : userFriends) {
				if (item.isSelected()) {
					friends.add(item.getId());
				}
			}
		}
		
		return friends;
	}
	
	/**
	 * Same walk as getSelectedFriendIds but returns names, so the two lists line up in the same
	 * order.
	 */
	public List<String> getSelectedFriendNames() {
		List<ShareFriendItem> userFriends = EumakhApplication.getApplication(context).getContactList();
		List<String> friends = new ArrayList<String>();
		
		if (userFriends != null) {
			for (ShareFriendItem item : userFriends) {
				if (item.isSelected()) {
					friends.add(item.getName());
				}
			}
		}
		
		return friends;
	}
	
	@Override
	public android.widget.Filter getFilter() {
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence searchString, Filter.FilterResults results) {
				if (results == null || results.values == null) {
	    			return;
	    		}
				
				friendList = (ArrayList<ShareFriendItem>) results.values;
				if (friendList != null) {
					notifyDataSetChanged();
				}
			}

	    	@Override
	    	protected FilterResults performFiltering(CharSequence searchString) {
	    		FilterResults results = null;
	    		try {
	    			List<ShareFriendItem> userFriends = EumakhApplication.getApplication(context).getContactList();
	    			results = new FilterResults();
	    	    	List<ShareFriendItem> arrFilteredFriends = new ArrayList<ShareFriendItem>();

	    	        for (int i = 0 ; i < userFriends.size() ; i++) {
	    	        	ShareFriendItem filterItem = userFriends.get(i);
	    	        	if (filterItem.getHeader() != null && !filterItem.getHeader().equals("") && searchString.equals("")) {
	    	        		arrFilteredFriends.add(filterItem);
	    	        	} else if (filterItem.getName() != null &&
	    	        			filterItem.getName().toLowerCase().contains(searchString.toString().toLowerCase())) {
	    	        		arrFilteredFriends.add(filterItem);
	    	        	}
	    	        }
	    	        
	    	        results.count = arrFilteredFriends.size();
	    	        results.values = arrFilteredFriends;
				} catch (Exception e) {
					e.printStackTrace();
					results = null;
				}
	            
	            return results;
	    	}
		};
		
		return filter;
	}
	
	/**
	 * Holds the views of one row; friend rows fill the four friend fields and header rows fill
	 * only myHeaderName.
	 */
	public class ViewHolder {
		ImageView myFriendPicture;
		TextView myFriendName;
		TextView myFriendDesc;
		TextView myHeaderName;
		CheckBox tagFriend;
	}
}
