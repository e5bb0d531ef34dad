/*
 * Turns a list of Feed favorites into list rows, reusing each inflated row through a ViewHolder
 * kept in the view's tag. For every row it shows or hides the thumbnail area depending on whether
 * the feed has a thumbnail URL, then fills the title (parsed as HTML), the source name and the
 * display text for the item type. The finished row, this adapter, the list and the position are
 * then passed to FeedButtonUtils, and the view it returns is what the list displays.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevel.model.Feed;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.FeedButtonUtils;
import com.melmevel.utils.FeedTypeEnum;
import com.melmevel.utils.ImageUtils;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<Feed> favoritesList;

    private Context context;

    public FavoriteAdapter(Context context, List<Feed> favoritesList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.favoritesList = favoritesList;
    }

    @Override
    public int getCount() {
        return favoritesList.size();
    }

    @Override
    public Object getItem(int position) {
        return favoritesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final Feed feed = favoritesList.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.favorite_item, null);

            holder = new ViewHolder();
            holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.favoriteImage);
            holder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.thumbnailImage);
            holder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImage);
            holder.titleView = (TextView) convertView.findViewById(R.id.favoriteTitle);
            holder.descView = (TextView) convertView.findViewById(R.id.favoriteDescription);
            holder.typeView = (TextView) convertView.findViewById(R.id.favoriteType);

            // Keeping the holder as the tag lets recycled rows skip the findViewById lookups in
            // the else branch below.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so both branches must set the image area's visibility; otherwise a
        // reused row would keep whatever the previous feed left there.
        String url = feed.getThumbnailUrl();
        if (url != null) {
            ImageUtils.getInstance().loadImage(context, holder.thumbnailImageView, url,
                    0, ImageView.ScaleType.CENTER_CROP);
            holder.imageLayout.setVisibility(View.VISIBLE);
            // Always passes false, so in this list the thumbnail is shown and the avatar hidden.
            setFavoriteImage(holder, false);
        } else {
            holder.imageLayout.setVisibility(View.GONE);
        }

        holder.titleView.setText(Html.fromHtml(feed.getTitle()));
        holder.descView.setText(feed.getSourceName());
        holder.typeView.setText(FeedTypeEnum.getDisplayText(context, feed.getItemType()));
        // The view returned by setupFeedButton replaces convertView and is the one handed back to
        // the list.
        convertView = FeedButtonUtils.getInstance().setContext(context).setupFeedButton(FavoriteAdapter.this, convertView, feed, favoritesList, position);
        return convertView;
    }

    /**
     * Shows exactly one of the two image views: the avatar when isSocialType is true, otherwise
     * the thumbnail.
     */
    private void setFavoriteImage(ViewHolder holder, boolean isSocialType) {
        if (isSocialType) {
            holder.avatarImageView.setVisibility(View.VISIBLE);
            holder.thumbnailImageView.setVisibility(View.GONE);
        } else {
            holder.avatarImageView.setVisibility(View.GONE);
            holder.thumbnailImageView.setVisibility(View.VISIBLE);
        }
    }

    public class ViewHolder {
        LinearLayout imageLayout;
        ImageView thumbnailImageView;
        ImageView avatarImageView;
        TextView titleView;
        TextView descView;
        TextView typeView;
    }
}
