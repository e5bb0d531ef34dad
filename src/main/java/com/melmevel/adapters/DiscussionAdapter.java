/*
 * Backs a RecyclerView feed of discussions, with an optional welcome header, an empty-state view
 * and, when enabled, native ads mixed into the list. One list, discussionsAndAds, holds both
 * Discussion and NativeAd objects. While showWelcomeMessage is true, adapter position 0 is the
 * header and each list index is one less than its adapter position, so getItemViewType, the bind
 * methods and the remove and update notifications all apply that shift. addDiscussions appends a
 * page and then inserts ads taken from a NativeAdsManager started in the constructor. Discussion
 * rows pass like, share and more taps to a DiscussionAdapterListener, and a row tap opens a detail
 * or web screen.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevel.activity.DiscussionDetailActivity;
import com.melmevel.activity.WebviewActivity;
import com.melmevel.api.TrackingProvider;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.model.Discussion;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.DiscussionUtils;
import com.melmevel.utils.ImageUtils;
import com.melmevel.utils.TimeUtils;
import com.melmevel.widget.EmptyLayout;
import com.melmevel.widget.HeaderMessageViewHolder;
import com.bumptech.glide.Priority;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiscussionAdapter extends RecyclerView.Adapter {

    /**
     * Callbacks the host implements; each call site checks that a non-null listener was supplied.
     */
    public interface DiscussionAdapterListener {
        void onDiscussionLikedClicked(Discussion item, boolean isLike);

        void onShareClicked(Discussion item);

        /**
         * Called on every bind with the raw adapter position, before the header shift is removed,
         * so header and empty positions are reported too.
         */
        void onItemPosition(int position);

        void onMoreClicked(Discussion item);
    }

    /**
     * Any position not given one of these codes returns super.getItemViewType, which
     * RecyclerView.Adapter reports as 0; onCreateViewHolder sends that to the discussion-row
     * branch.
     */
    private static final int ITEM_TYPE_EMPTY = 1;
    private static final int ITEM_TYPE_WELCOME = 2;
    private static final int ITEM_TYPE_AD = 3;

    private Context context;
    private String referrer;
    /**
     * Each element is either a Discussion or a NativeAd, told apart with instanceof before
     * casting; indexes here never include the welcome header.
     */
    private List<Object> discussionsAndAds;
    /**
     * Cleared by the header's close button; every index translation reads it at call time, so
     * flipping it renumbers all rows.
     */
    private boolean showWelcomeMessage;
    private DiscussionAdapterListener listener;
    /**
     * nativeAdManager is created only when this is true, and every path that uses the manager
     * first checks hasAds.
     */
    private boolean hasAds;
    private NativeAdsManager nativeAdManager;

    public DiscussionAdapter(Context context, String referrer, boolean showWelcomeMessage, boolean hasAds, DiscussionAdapterListener listener) {
        this.context = context;
        this.referrer = referrer;
        this.listener = listener;
        this.showWelcomeMessage = showWelcomeMessage;
        discussionsAndAds = new ArrayList<Object>();
        this.hasAds = hasAds;
        if (hasAds) {
            // Asks the manager for a batch of 5 ads; onAdsLoaded does nothing, so ads reach the
            // list only when addDiscussions pulls them with nextNativeAd.
            nativeAdManager = new NativeAdsManager(context, "YOUR_FACEBOOK_PLACEMENT_ID", 5);
            nativeAdManager.setListener(new NativeAdsManager.Listener() {
                public void onAdsLoaded() {
                }

                // Load failures are only logged; addDiscussions falls back to creating a single
                // NativeAd when the manager has none to hand out.
                public void onAdError(AdError error) {
                    Log.e("native ad", error.getErrorMessage());
                }
            });
            nativeAdManager.loadAds();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The empty state uses an EmptyLayout built in code, so unlike the other branches nothing
        // is inflated against parent.
        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_TYPE_EMPTY) {
            holder = new EmptyViewHolder(new EmptyLayout(context));
        } else if (viewType == ITEM_TYPE_WELCOME) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_header_message, parent, false);
            holder = new HeaderMessageViewHolder(view);
        } else if (viewType == ITEM_TYPE_AD) {
            // AdViewHolder looks up the native_ad_* and ivPrivacy ids in this layout.
            View view = LayoutInflater.from(context).inflate(R.layout.content_mopub_ad_layout, parent, false);
            holder = new AdViewHolder(view);
        } else {
            // The default view type falls through to a discussion row.
            View view = LayoutInflater.from(context).inflate(R.layout.feed_item_discussion, parent, false);
            holder = new DiscussionViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (listener != null) {
            listener.onItemPosition(position);
        }
        // Dispatch uses the holder's class, which onCreateViewHolder chose from getItemViewType
        // for this position.
        if (holder instanceof EmptyViewHolder) {
            ((EmptyViewHolder) holder).bind();
        } else if (holder instanceof DiscussionViewHolder) {
            ((DiscussionViewHolder) holder).bind(position);
        } else if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bind(position);
        } else if (holder instanceof HeaderMessageViewHolder) {
            ((HeaderMessageViewHolder) holder).bind(R.mipmap.logo, R.string.discussion_welcome, R.string.discussion_welcome_message, 0, true, true, new HeaderMessageViewHolder.HeaderMessageViewHolderListener() {
                @Override
                public void onCloseClicked() {
                    // Clearing the flag moves every later row up one adapter position;
                    // notifyItemRemoved(0) lets RecyclerView animate the header out and renumber
                    // the rest.
                    showWelcomeMessage = false;
                    notifyItemRemoved(0);
                }

                // Taps on the header body are ignored; only the close button has an effect.
                @Override
                public void onClicked() {
                }

            });
        }
    }

    @Override
    public int getItemViewType(int position) {

        // An empty list reports EMPTY regardless of position; getItemCount gives exactly one slot
        // in that case, even with the header flag set, so only position 0 is asked.
        if(discussionsAndAds.size() == 0){
            return ITEM_TYPE_EMPTY;
        }
        else if (showWelcomeMessage){
            if (position == 0){
                return ITEM_TYPE_WELCOME;
            }
        }
        // With the header showing and a list of [D, D, D, D, Ad], adapter position 5 maps to index
        // 4, a NativeAd, so it returns ITEM_TYPE_AD.
        if (hasAds) {
            if(discussionsAndAds.get(showWelcomeMessage ? position - 1 : position) instanceof NativeAd){
                return ITEM_TYPE_AD;
            }
        }


        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id moves to a different item after any insert or removal.
        return position;
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if (discussionsAndAds != null) {
            size = discussionsAndAds.size();
            // Adds one slot for the welcome header, matching the position shift in getItemViewType
            // and the bind methods, or for the empty view when there is nothing to list.
            if (showWelcomeMessage || size == 0) {
                size++;
            }
        }
        return size;
    }

    /**
     * A null or empty page skips the ad pass and goes straight to the full refresh at the end.
     */
    public void addDiscussions(List<Discussion> moreDiscussions) {
        if (moreDiscussions != null && moreDiscussions.size() > 0) {
            discussionsAndAds.addAll(moreDiscussions);
            if (!hasAds) {
                // Without ads there is nothing to insert; returning here also keeps the code away
                // from nativeAdManager, which is null in this mode.
                notifyDataSetChanged();
                return;
            }

            // With no ad in the list yet, -4 makes the first insertion land at index 1. For 10
            // discussions the loop inserts at 1 (size becomes 11), at 6 (size 12) and at 11 (size
            // 13), then stops at 16.
            int lastNullIndex = -4;

            // Finds the highest index holding an ad, so the ads in a new page keep the spacing set
            // by the last existing ad.
            for (int i = 0; i < discussionsAndAds.size(); i++) {
                if (discussionsAndAds.get(i) instanceof NativeAd) {
                    lastNullIndex = i;
                }
            }

            // Insert an ad at every fifth slot after the last existing ad
            for (int i = lastNullIndex + 5; i < discussionsAndAds.size(); i += 5) {
                // A cached ad that has no title yet has not finished loading, so it is asked to
                // load again.
                NativeAd nativeAd = nativeAdManager.nextNativeAd();
                if (nativeAd != null && nativeAd.getAdTitle() == null) {
                    nativeAd.loadAd();
                }
                // When the manager has nothing left, it is asked to fetch again and a standalone
                // NativeAd is created and loaded. It is inserted before its load finishes, and
                // AdViewHolder hides a row whose call to action is still null.
                if (nativeAd == null) {
                    nativeAdManager.loadAds();
                    nativeAd = new NativeAd(context, "YOUR_FACEBOOK_PLACEMENT_ID");
                    nativeAd.loadAd();
                }
                // Each insert pushes later items right by one; together with the step of 5 this
                // leaves four list items between consecutive ads. The loop bound re-reads size, so
                // it grows as ads go in.
                discussionsAndAds.add(i, nativeAd);
            }
        }
        // A full refresh is used because an append plus ad insertions can shift many positions at
        // once.
        notifyDataSetChanged();
    }

    /**
     * Ads are skipped; the loop does not break, so if an id appears twice the last match is
     * removed. Reaching a null element returns without removing anything.
     */
    public void removeDiscussion(String discussionId) {
        int removeIndex = -1;

        for (int i = 0; i < discussionsAndAds.size(); i++) {
            if (discussionsAndAds.get(i) instanceof NativeAd) {
                continue;
            }
            Discussion dis = (Discussion) discussionsAndAds.get(i);
            if (dis == null) {
                return;
            }

            if (dis.id.equals(discussionId)) {
                removeIndex = i;
            }
        }
        if (removeIndex > -1) {
            discussionsAndAds.remove(removeIndex);
            // Adds the header slot back to turn the list index into the adapter position
            // RecyclerView expects.
            notifyItemRemoved(showWelcomeMessage ? removeIndex + 1 : removeIndex);
        }
    }

    /**
     * Uses the same scan as removeDiscussion but changes no data; it only rebinds the matching row
     * so it shows whatever the shared Discussion object now holds.
     */
    public void updateDiscussion(String discussionId) {
        int updateIndex = -1;

        for (int i = 0; i < discussionsAndAds.size(); i++) {
            if (discussionsAndAds.get(i) instanceof NativeAd) {
                continue;
            }
            Discussion dis = (Discussion) discussionsAndAds.get(i);
            if (dis == null) {
                return;
            }

            if (dis.id.equals(discussionId)) {
                updateIndex = i;
            }
        }
        if (updateIndex > -1) {
            notifyItemChanged(showWelcomeMessage ? updateIndex + 1 : updateIndex);
        }
    }

    /**
     * Writes the new counts into the first Discussion whose id matches, then refreshes the whole
     * list; null elements are skipped. discussionId is dereferenced, so it must be non-null, while
     * discussion.id may be null.
     */
    public void updateLikeCount(String discussionId, int likesCount, boolean isLiked) {
        for (int i = 0; i < discussionsAndAds.size(); i++) {
            if (discussionsAndAds.get(i) instanceof NativeAd) {
                continue;
            }
            Discussion discussion = (Discussion) discussionsAndAds.get(i);
            if (discussion != null) {
                if (discussion == null) {
                    return;
                }

                if (discussionId.equals(discussion.id)) {
                    discussion.likesCount = likesCount;
                    discussion.isLike = isLiked;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Works like updateLikeCount, for the reply count: stops at the first matching id and
     * refreshes everything.
     */
    public void updateReplyCount(String discussionId, int repliesCount) {
        for (int i = 0; i < discussionsAndAds.size(); i++) {
            if (discussionsAndAds.get(i) instanceof NativeAd) {
                continue;
            }
            Discussion discussion = (Discussion) discussionsAndAds.get(i);
            if (discussion != null) {
                if (discussion == null) {
                    return;
                }

                if (discussionId.equals(discussion.id)) {
                    discussion.commentsCount = repliesCount;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    public void clearDiscussions(){
        // Once cleared, getItemCount reports a single slot, which binds as the empty view.
        discussionsAndAds.clear();
        notifyDataSetChanged();
    }

    //region Adview holder view
    private class AdViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views looked up once by id in the ad layout and reused on each rebind of this holder.
         */
        private View root;
        private TextView title;
        private TextView desc;
        private TextView callToAction;
        private ImageView icon;
        private ImageView privacy;

        public AdViewHolder(View itemView) {
            super(itemView);

            root = itemView;
            title = (TextView) itemView.findViewById(R.id.native_ad_title);
            desc = (TextView) itemView.findViewById(R.id.native_ad_text);
            callToAction = (TextView) itemView.findViewById(R.id.native_ad_call_to_action);
            icon = (ImageView) itemView.findViewById(R.id.native_ad_icon);
            privacy = (ImageView) itemView.findViewById(R.id.ivPrivacy);
        }

        /**
         * Converts the adapter position to a list index; getItemViewType has already confirmed
         * that this index holds a NativeAd.
         */
        public void bind(int position) {
            if (showWelcomeMessage) {
                position--;
            }
            final NativeAd nativeAd = (NativeAd) discussionsAndAds.get(position);
            if (nativeAd != null) {

                // Captured after the header shift, so tracking events report the list index, which
                // counts earlier ads as well as discussions.
                final int finalPosition = position;
                // Detaches the ad from any view it was registered with before, because recycled
                // holders and repeated binds reuse the same NativeAd; registerViewForInteraction
                // at the end attaches it to this row.
                nativeAd.unregisterView();
                nativeAd.setAdListener(new AbstractAdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        super.onError(ad, error);
                        Log.e("native ad", error.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        super.onAdLoaded(ad);
                        // When a late load completes, the whole list rebinds so this row picks up
                        // its title, body and call to action.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        super.onAdClicked(ad);
                        Properties props = new Properties();
                        props.put("type", "discussion feed");
                        props.put("position", finalPosition);
                        TrackingProvider.track("Clicked external ad", props);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        super.onLoggingImpression(ad);
                        Properties props = new Properties();
                        props.put("type", "discussion feed");
                        props.put("position", finalPosition);
                        TrackingProvider.track("Viewed external ad", props);
                    }
                });
                callToAction.setBackgroundResource(R.drawable.custom_accent_button);
                // A null call to action, as on an ad still loading, hides the row's root view; a
                // later bind shows it again once the text is present.
                if (nativeAd.getAdCallToAction() == null) {
                    root.setVisibility(View.GONE);
                } else {
                    root.setVisibility(View.VISIBLE);
                }
                callToAction.setText(nativeAd.getAdCallToAction());
                title.setText(nativeAd.getAdTitle());
                desc.setText(nativeAd.getAdBody());

                NativeAd.Image adIcon = nativeAd.getAdIcon();
                // The ad icon is fetched and shown by the SDK's own helper rather than ImageUtils.
                NativeAd.downloadAndDisplayImage(adIcon, icon);

                nativeAd.registerViewForInteraction(root);
            }
        }
    } // end AdViewHolder
    //endregion Adview holder view

    //region empty holder view
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        private EmptyLayout emptyLayout;

        public EmptyViewHolder(View view) {
            super(view);
            emptyLayout = (EmptyLayout) view;
        }

        public void bind() {
            emptyLayout.setupEmptyLayout(2, null);
        }
    }
    //endregion empty holder view

    //region Discussion holder view
    private class DiscussionViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views looked up once per holder and rebound with each Discussion; fields left unset on a
         * bind keep values from a previous item.
         */
        private View liveLabelView;
        private LinearLayout rowView;
        private ImageView btnMoreView;
        private ImageView avatarImageView;
        private TextView avatarNameView;
        private TextView postTimeView;
        private TextView titleView;
        private TextView descView;
        private LinearLayout otherLayouts;
        private LinearLayout actionLayout;
        private LinearLayout btnReply;
        private LinearLayout btnLike;
        private LinearLayout btnShare;
        private ImageView btnLikeIcon;
        private TextView btnReplyText;
        private TextView btnLikeText;

        public DiscussionViewHolder(View view) {
            super(view);

            liveLabelView = view.findViewById(R.id.live_label);
            rowView = (LinearLayout) view.findViewById(R.id.discussion_layout);
            btnMoreView = (ImageView) view.findViewById(R.id.btn_more);
            avatarImageView = (ImageView) view.findViewById(R.id.avatar_image);
            avatarNameView = (TextView) view.findViewById(R.id.avatar_name);
            postTimeView = (TextView) view.findViewById(R.id.post_time);
            titleView = (TextView) view.findViewById(R.id.discussion_title);
            descView = (TextView) view.findViewById(R.id.discussion_desc);
            otherLayouts = (LinearLayout) view.findViewById(R.id.other_layouts);

            actionLayout = (LinearLayout) view.findViewById(R.id.llDiscussionAction);
            btnReply = (LinearLayout) view.findViewById(R.id.reply_btn);
            btnLike = (LinearLayout) view.findViewById(R.id.like_btn);
            btnShare = (LinearLayout) view.findViewById(R.id.share_btn);
            btnLikeIcon = (ImageView) view.findViewById(R.id.like_icon);
            btnReplyText = (TextView) view.findViewById(R.id.reply_text);
            btnLikeText = (TextView) view.findViewById(R.id.like_text);

            // Reply, like and share are made visible once at creation; setupActionLayouts hides
            // the whole action bar for banned boards instead.
            btnReply.setVisibility(View.VISIBLE);
            btnLike.setVisibility(View.VISIBLE);
            btnShare.setVisibility(View.VISIBLE);
        }

        /**
         * Avatar source order is handleImage, then image, then the default drawable; name order is
         * handleName, then name, then an empty string. When author is null, both views keep
         * whatever an earlier bind put there.
         */
        public void bind(int position) {
            if (showWelcomeMessage) {
                position = position - 1;
            }
            final Discussion item = (Discussion) discussionsAndAds.get(position);
            if (item != null) {
                if (item.author != null) {
                    if (item.author.handleImage != null) {
                        ImageUtils.getInstance().loadImage(context, avatarImageView, item.author.handleImage, 0, Priority.IMMEDIATE);
                    } else if (item.author.image != null) {
                        ImageUtils.getInstance().loadImage(context, avatarImageView, item.author.image, 0, Priority.IMMEDIATE);
                    } else {
                        avatarImageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.default_avatar_image));
                    }

                    if (item.author.handleName != null) {
                        avatarNameView.setText(item.author.handleName);
                    } else if (item.author.name != null) {
                        avatarNameView.setText(item.author.name);
                    } else {
                        avatarNameView.setText("");
                    }
                }

                // The time line is shown only when both the board name and the relative time are
                // non-empty; otherwise postTimeView is hidden.
                String boardName = "";
                if (item.board != null) {
                    boardName = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().getBoardName(item.board);
                }

                String udt = "";
                if (item.dateStart != null) {
                    udt = TimeUtils.getRelativeTimeFormat(item.dateStart, context);
                }

                if (boardName != null && boardName.length() > 0 && udt != null && udt.length() > 0) {
                    String postTimeText = "";
                    // Past start times use the time-ago template and future ones the from-now
                    // template. A past time equal to the just_now string is used as is, while any
                    // other past time gets the ago suffix appended.
                    if (TimeUtils.compareDatetimeBeforeNow(item.dateStart)) {
                        String justNow = context.getString(R.string.just_now);
                        if (udt.equals(justNow)) {
                            postTimeText = String.format(context.getString(R.string.discussion_time_ago), "<b>" + udt + "</b>", "<b>" + boardName + "</b>");
                        } else {
                            String ago = context.getString(R.string.ago);
                            postTimeText = String.format(context.getString(R.string.discussion_time_ago), "<b>" + udt + ago + "</b>", "<b>" + boardName + "</b>");
                        }
                    } else {
                        String fromNow = context.getString(R.string.from_now);
                        postTimeText = String.format(context.getString(R.string.discussion_time_from_now), "<b>" + udt + fromNow + "</b>", "<b>" + boardName + "</b>");
                    }

                    if (postTimeText.length() > 0) {
                        postTimeView.setText(Html.fromHtml(postTimeText));
                        postTimeView.setVisibility(View.VISIBLE);
                    } else {
                        postTimeView.setVisibility(View.GONE);
                    }
                } else {
                    postTimeView.setVisibility(View.GONE);
                }

                // The live label appears only when at least one user is online.
                if (item.usersOnline > 0) {
                    liveLabelView.setVisibility(View.VISIBLE);
                } else {
                    liveLabelView.setVisibility(View.GONE);
                }

                // A null title leaves whatever text the recycled view already had.
                if (item.title != null) {
                    titleView.setText(Html.fromHtml(item.title));
                }

                descView.setVisibility(View.GONE);

                // Both the row and the reply button open screens through RowViewOnClickListener.
                rowView.setOnClickListener(new RowViewOnClickListener(item));
                DiscussionUtils.setupOtherLayouts(context, otherLayouts, item.images, item.links, false, item);

                setupActionLayouts(item, position);
            }
        }

        private void setupActionLayouts(final Discussion item, final int position) {
            // A banned board hides the whole action bar; labels and listeners below are still set.
            boolean isBanned = DiscussionUtils.checkUserBanned(item.board);

            if (isBanned) {
                actionLayout.setVisibility(View.GONE);
            } else {
                actionLayout.setVisibility(View.VISIBLE);
            }


            // Zero replies shows the plain reply label; otherwise the count is formatted by
            // DiscussionUtils.formatNumbers into the replies template.
            if (item.commentsCount > 0) {
                String formatReplies = DiscussionUtils.formatNumbers(item.commentsCount);
                String replies = String.format(context.getString(R.string.discussion_replies), formatReplies);
                btnReplyText.setText(replies);
            } else {
                btnReplyText.setText(context.getString(R.string.discussion_reply));
            }

            btnReply.setOnClickListener(new RowViewOnClickListener(item));

            // The count only chooses between the formatted likes text and the plain like label;
            // the icon and text color depend solely on isLike.
            if (item.likesCount > 0) {
                String formatLikes = DiscussionUtils.formatNumbers(item.likesCount);
                String likes = String.format(context.getString(R.string.discussion_likes), formatLikes);
                btnLikeText.setText(likes);
                if (item.isLike) {
                    btnLikeIcon.setImageResource(R.mipmap.feed__favorite);
                    btnLikeText.setTextColor(context.getResources().getColor(R.color.spot_accent_button));
                } else {
                    btnLikeIcon.setImageResource(R.mipmap.feed__add_to_favorite);
                    btnLikeText.setTextColor(context.getResources().getColor(R.color.discussion_button));
                }
            } else {
                btnLikeText.setText(context.getString(R.string.like));
                if (item.isLike) {
                    btnLikeIcon.setImageResource(R.mipmap.feed__favorite);
                    btnLikeText.setTextColor(context.getResources().getColor(R.color.spot_accent_button));
                } else {
                    btnLikeIcon.setImageResource(R.mipmap.feed__add_to_favorite);
                    btnLikeText.setTextColor(context.getResources().getColor(R.color.discussion_button));
                }
            }

            // With no listener, like, share and more get no click handlers from this bind.
            if (listener != null) {
                btnLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the like state. With isLike false and likesCount 3, the listener
                        // gets true, the count becomes 4 and isLike becomes true. The listener
                        // runs before these writes, so it still sees the old values on item.
                        boolean like = false;
                        if (!item.isLike) {
                            like = true;
                        }
                        listener.onDiscussionLikedClicked(item, like);
                        if (like) {
                            item.likesCount++;
                        } else {
                            item.likesCount--;
                        }
                        item.isLike = like;
                        // getAdapterPosition already includes the header slot, so no manual shift
                        // is needed here.
                        notifyItemChanged(getAdapterPosition());
                    }
                });

                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onShareClicked(item);
                    }
                });

                btnMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMoreClicked(item);
                    }
                });
            }
        }

    } // end DiscussionViewHolder
    //endregion Discussion holder view

    //region Row view on click listener
    private class RowViewOnClickListener implements View.OnClickListener {
        /**
         * The Discussion whose row or reply button was tapped; its fields are read when the tap
         * happens.
         */
        private Discussion item;

        public RowViewOnClickListener(Discussion item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            Date date = TimeUtils.stringToDate(item.dateStart);
            // A board of "ama" with a future start time and a non-empty previewUrl first tries an
            // outside browser, falling back to WebviewActivity with the url and item as extras.
            // Every other case, including an unparsable date, opens DiscussionDetailActivity.
            if ("ama".equals(item.board) && date != null && new Date().getTime() < date.getTime() && item.previewUrl != null && item.previewUrl.length() > 0) {
                boolean openBrowser = DiscussionUtils.openBrowser(context, item.previewUrl);
                if (!openBrowser) {
                    Intent intent = new Intent(context, WebviewActivity.class);
                    intent.putExtra("url", item.previewUrl);
                    intent.putExtra("item", item);
                    context.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(context, DiscussionDetailActivity.class);
                Bundle bundle = new Bundle();
                // Only the referrers "popular" and "latest" are forwarded; any other value, or
                // null, is left out of the bundle.
                if (referrer != null && "popular".equals(referrer)) {
                    bundle.putString("ARGS_REFERRER", "popular");
                } else if (referrer != null && "latest".equals(referrer)) {
                    bundle.putString("ARGS_REFERRER", "latest");
                }
                bundle.putString("ARGS_DISCUSSION_ID", item.id);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }
    }
    //endregion Row view on click listener
}
