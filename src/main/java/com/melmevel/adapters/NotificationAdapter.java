/*
 * Displays stored notification items in a RecyclerView, using a header-message banner for upgrade
 * notifications and a regular row for every other type. The item list starts empty and is replaced
 * wholesale through setNotificationItems, which triggers a full rebind. Tapping a regular row
 * marks it selected, records it as read through RealmHandler and then calls the listener method
 * matching its type. The banner's tap goes to onUpdateAppClicked. Row titles are built from the
 * item's typed entities, with the format strings filled from their values.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevel.data.RealmHandler;
import com.melmevel.model.NotificationItem;
import com.melmevel.model.NotificationItemEntities;
import com.melmevel.model.NotificationTypes;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.TimeUtils;
import com.melmevel.widget.HeaderMessageViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification adapter class.
 */
public class NotificationAdapter extends RecyclerView.Adapter {

    public interface NotificationAdapterListener {
        void onFeaturedNewsClicked(final String contentId);
        void onFeaturedDiscussionClicked(final String discussionId);
        void onDisucssionReplyClicked(final String discussionId, final String discussionCommentId);
        void onUpdateAppClicked();
    }

    private List<NotificationItem> mNotificationItems;
    private Context mContext;

    /**
     * These values are returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int NOTIFICATION_VIEWHOLDER = 1;
    private final int HEADER_MESSAGE_VIEWHOLDER = 2;

    /**
     * Static, so it is shared by every adapter and the nested static ViewHolder can reach it; the
     * most recently constructed adapter's listener is the one used.
     */
    private static NotificationAdapterListener mListener;

    public NotificationAdapter(Context context, NotificationAdapterListener listener) {
        mContext = context;
        this.mNotificationItems = new ArrayList<NotificationItem>();
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any view type other than NOTIFICATION_VIEWHOLDER gets the header-message layout.
        if (viewType == NOTIFICATION_VIEWHOLDER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.notify_item, parent, false);

            viewHolder = new ViewHolder((LinearLayout) view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_header_message, parent, false);

            viewHolder = new HeaderMessageViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The kind of holder created by onCreateViewHolder decides how the item is bound.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bind(mContext, mNotificationItems.get(position));
        } else if (holder instanceof HeaderMessageViewHolder) {
            ((HeaderMessageViewHolder) holder).bind(R.mipmap.logo, 0,
                    R.string.notification_update, R.string.notification_update_cta,
                    false, false, new HeaderMessageViewHolder.HeaderMessageViewHolderListener() {
                        @Override
                        public void onCloseClicked() {
                            // No need to implement in this page.
                        }

                        @Override
                        public void onClicked() {
                            mListener.onUpdateAppClicked();
                        }
                    });
        }
    }

    @Override
    public int getItemCount() {
        return mNotificationItems.size();
    }

    /**
     * Upgrade notifications use the header message view holder, all others the notification view holder.
     *
     * @param position The index of the item
     * @return The view type for the item
     */
    @Override
    public int getItemViewType(final int position) {
        super.getItemViewType(position);
        NotificationItem item = mNotificationItems.get(position);
        // Calling equals on the constant's value means an item with a null type gets the regular
        // row rather than throwing.
        return NotificationTypes.UPGRADE.getValue().equals(item.realmGet$type()) ?
                HEADER_MESSAGE_VIEWHOLDER : NOTIFICATION_VIEWHOLDER;
    }

    public void setNotificationItems(List<NotificationItem> notificationItems) {
        // The passed list itself is kept, and notifyDataSetChanged rebinds every visible row.
        this.mNotificationItems = notificationItems;
        this.notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout root;
        public ImageView imageView;
        public TextView titleView;
        public TextView datetimeView;

        public ViewHolder(LinearLayout view) {
            super(view);
            root = view;
            imageView = (ImageView) view.findViewById(R.id.feed_image);
            titleView = (TextView) view.findViewById(R.id.title_text);
            datetimeView = (TextView) view.findViewById(R.id.feed_item_text_source_ago);
        }

        public void bind(Context context, final NotificationItem item) {
            final String datetime = TimeUtils.getChatMessageTimeFormat(item.realmGet$datetime());
            datetimeView.setText(datetime);

            // The selected state mirrors the stored read flag, so a recycled row shows the read
            // state of its current item.
            root.setSelected(item.realmGet$read());

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting immediately gives visual feedback without waiting for the list to
                    // be reloaded.
                    root.setSelected(true);
                    // The read flag is stored under the item's datetime, which serves as its key
                    // here.
                    RealmHandler.setNotificationRead(item.realmGet$datetime(), true);

                    if (mListener != null) {
                        // Types that match none of these four only get marked read; nothing is
                        // dispatched.
                        if (NotificationTypes.UPGRADE.getValue().equals(item.realmGet$type())) {
                            mListener.onUpdateAppClicked();
                        } else if (NotificationTypes.DISCUSSION_REPLY.getValue().equals(item.realmGet$type())) {
                            mListener.onDisucssionReplyClicked(item.realmGet$discussionId(), item.realmGet$discussionCommentId());
                        } else if (NotificationTypes.FEATURED_DISCUSSION.getValue().equals(item.realmGet$type())) {
                            mListener.onFeaturedDiscussionClicked(item.realmGet$discussionId());
                        } else if (NotificationTypes.FEATURED_NEWS.getValue().equals(item.realmGet$type())) {
                            mListener.onFeaturedNewsClicked(item.realmGet$contentId());
                        }
                    }
                }
            });

            if (NotificationTypes.DISCUSSION_REPLY.getValue().equals(item.realmGet$type())) {
                List<NotificationItemEntities> entities = item.entities;
                // Only the first entity is examined, so the list must not be empty; the title is
                // set only when that entity is "from_user".
                if (entities.get(0).realmGet$type().equals("from_user")) {
                    String text = String.format(context.getString(R.string.notification_discussion_reply), entities.get(0).realmGet$value());
                    Spanned result = Html.fromHtml(text);

                    titleView.setText(result);
                }
            } else if (NotificationTypes.FEATURED_DISCUSSION.getValue().equals(item.realmGet$type())) {
                String title = null;
                String author = null;

                List<NotificationItemEntities> entities = item.entities;
                // Scans every entity; if a type repeats, the last value wins.
                for (NotificationItemEntities entity : entities) {
                    if (entity.realmGet$type().equals("title")) {
                        title = entity.realmGet$value();
                    } else if (entity.realmGet$type().equals("author")) {
                        author = entity.realmGet$value();
                    }
                }

                // The title is filled in only when both a title and an author entity were found.
                if (title != null && author != null) {
                    String text = String.format(context.getString(R.string.notification_feature_discussion), title, author);
                    Spanned result = Html.fromHtml(text);

                    titleView.setText(result);
                }
            } else if (NotificationTypes.FEATURED_NEWS.getValue().equals(item.realmGet$type())) {
                List<NotificationItemEntities> entities = item.entities;
                // Each entity overwrites the text, so the last entity's value is shown, and an
                // empty list leaves the title unchanged.
                for (NotificationItemEntities entity : entities) {
                    titleView.setText(entity.realmGet$value());
                }
            }
        }
    }
}
