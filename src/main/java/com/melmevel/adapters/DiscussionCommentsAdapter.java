/*
 * Shows one discussion and its comments in a RecyclerView as a flat list. Position 0 is the
 * discussion header, position 1 is the sort bar, positions 2 onward are comments, and the last
 * slot is either an empty-state row (no comments) or a blank footer spacer. getItemViewType maps
 * each position to one of these kinds, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it from the shared mDiscussion field. Likes, shares, replies, sorting and
 * "more" taps go to the listener; like taps also change the model in place and rebind the affected
 * row. Until setDiscussion supplies a discussion, getItemCount reports zero rows, so none of the
 * position-based methods run.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.model.Comment;
import com.melmevel.model.Discussion;
import com.melmevel.model.ShareComment;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.DiscussionUtils;
import com.melmevel.utils.HtmlTagHandler;
import com.melmevel.utils.ImageUtils;
import com.melmevel.utils.SizeUtils;
import com.melmevel.utils.TimeUtils;
import com.melmevel.widget.SpotNewsLinkMovementMethod;
import com.bumptech.glide.Priority;

/**
 * Raw RecyclerView.Adapter, so holders are cast to their concrete type in onBindViewHolder
 * according to getItemViewType.
 */
public class DiscussionCommentsAdapter extends RecyclerView.Adapter {
    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; each must stay distinct.
     */
    private static final int ITEM_TYPE_HEADER = 1;
    private static final int ITEM_TYPE_BODY = 2;
    private static final int ITEM_TYPE_EMPTY = 3;
    private static final int ITEM_TYPE_FOOTER = 4;
    private static final int ITEM_TYPE_SORT = 5;
    /**
     * Sort keys sent to the listener by the sort bar and compared with mSortComment to decide
     * which tab starts selected.
     */
    public static final String TRENDING_DISCUSSION = "popular";
    public static final String RECENT_DISCUSSION = "latest";
    /**
     * Current sort key. It is read only when the sort bar binds and is replaced only by the
     * constructor or setDiscussion, not by sort taps.
     */
    private String mSortComment;

    private Context mContext;
    private DiscussionCommentAdapterListener mListener;

    /**
     * Shared by every holder. removeComment and the like handlers change it in place, so bound
     * rows and the adapter see the same objects.
     */
    private Discussion mDiscussion;

    public DiscussionCommentsAdapter(Context context, String sortComment, DiscussionCommentAdapterListener listener) {
        super();
        mContext = context;
        mListener = listener;
        mSortComment = sortComment;
    }

    /**
     * Leaves mContext, mListener and mSortComment null, and inflation and binding read mContext.
     */
    public DiscussionCommentsAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View layout = null;
        switch (viewType) {
            case ITEM_TYPE_HEADER:
                // Each case inflates with attachToRoot false so that RecyclerView, not the
                // inflater, adds the view to the parent.
                layout = LayoutInflater.from(mContext).inflate(R.layout.feed_item_discussion, parent, false);
                holder = new DiscussionHeaderViewHolder(layout);
                break;
            case ITEM_TYPE_BODY:
                layout = LayoutInflater.from(mContext).inflate(R.layout.discussion_comment_body, parent, false);
                holder = new DiscussionBodyViewHolder(layout);
                break;
            // The empty-state row has no data to bind, so a plain anonymous ViewHolder is enough
            // and onBindViewHolder skips this type.
            case ITEM_TYPE_EMPTY:
                layout = LayoutInflater.from(mContext).inflate(R.layout.discussion_comment_now, parent, false);
                holder = new RecyclerView.ViewHolder(layout){};
                break;
            case ITEM_TYPE_FOOTER:
                // The footer is an unbound blank view 1 pixel wide and 60 dp tall, converted to
                // pixels, that leaves space under the last comment.
                layout = new View(mContext);
                ViewGroup.LayoutParams layoutParam =
                        new ViewGroup.LayoutParams(1, SizeUtils.convertDipToPixels(mContext, 60));
                layout.setLayoutParams(layoutParam);
                holder = new RecyclerView.ViewHolder(layout){};
                break;
            case ITEM_TYPE_SORT:
                // Inflated without a parent, so the XML root's layout params are not applied;
                // explicit match-parent width and wrap-content height are set instead.
                layout = LayoutInflater.from(mContext).inflate(R.layout.discussion_sort_layout, null);
                layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new DiscussionSortViewHolder(layout);
                break;
        }
        // Stays null for a view type outside the five constants.
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        int itemViewType = ITEM_TYPE_HEADER;
        // With no comments there are three rows: header at 0, sort bar at 1, and the empty-state
        // row at 2.
        if (mDiscussion.comments == null || mDiscussion.comments.size() == 0) {
            if (position == 0) {
                itemViewType = ITEM_TYPE_HEADER;
            } else if (position == 1) {
                itemViewType = ITEM_TYPE_SORT;
            } else {
                itemViewType = ITEM_TYPE_EMPTY;
            }
        } else {
            // With comments, rows 2 through size+1 are comment bodies and the row after them is
            // the footer. Example: 4 comments give bodies at 2..5 (5 <= 4+1) and the footer at 6,
            // matching a count of 7.
            if (position == 0) {
                itemViewType = ITEM_TYPE_HEADER;
            } else if (position == 1) {
                itemViewType = ITEM_TYPE_SORT;
            } else {
                if (mDiscussion != null && mDiscussion.comments != null) {
                    if (position <= mDiscussion.comments.size() + 1) {
                        itemViewType = ITEM_TYPE_BODY;
                    } else {
                        itemViewType = ITEM_TYPE_FOOTER;
                    }
                } else {
                    itemViewType = ITEM_TYPE_FOOTER;
                }
            }
        }
        return itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position with the same rules that picked the holder, so
        // each cast below matches the holder that was created.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case ITEM_TYPE_HEADER:
                ((DiscussionHeaderViewHolder) holder).bind();
                break;
            case ITEM_TYPE_BODY:
                ((DiscussionBodyViewHolder) holder).bind(mDiscussion.comments.get(position - 2), position);
                break;
            case ITEM_TYPE_SORT:
                ((DiscussionSortViewHolder) holder).bind();
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Three fixed rows (header, sort, then either empty-state or footer) plus one per comment.
        // Example: 5 comments give 8 rows; a null list gives 3.
        int count = 3;
        if (mDiscussion == null) {
            count = 0;
        } else {
            if (mDiscussion.comments != null) {
                count += mDiscussion.comments.size();
            }
        }
        return count;
    }

    /**
     * Finds the adapter position of a comment by id. The +2 offset mirrors onBindViewHolder. When
     * nothing matches it returns 0, which is also the header's position.
     */
    public int getCommentPosition(String commentId) {
        int position = 0;
        if (mDiscussion == null || mDiscussion.comments == null || mDiscussion.comments.size() == 0) {
            return position;
        }
        for (int i = 0; i < mDiscussion.comments.size(); i++) {
            Comment comment = mDiscussion.comments.get(i);
            // Comments with a null id are skipped, and a null commentId never matches because
            // equals(null) is false.
            if (comment.id != null && comment.id.equals(commentId)) {
                return i + 2;
            }
        }
        return position;
    }

    /**
     * Same search as getCommentPosition, but returns the Comment itself, or null when there is no
     * discussion, no comments or no matching id.
     */
    public Comment getComment(String commentId) {
        if (mDiscussion == null || mDiscussion.comments == null || mDiscussion.comments.size() == 0) {
            return null;
        }
        for (int i = 0; i < mDiscussion.comments.size(); i++) {
            Comment comment = mDiscussion.comments.get(i);
            if (comment.id != null && comment.id.equals(commentId)) {
                return comment;
            }
        }
        return null;
    }

    /**
     * Replaces the whole discussion and sort key and then refreshes every row, because the row
     * count and all positions may change.
     */
    public void setDiscussion(Discussion discussion, String sortComment) {
        mDiscussion = discussion;
        mSortComment = sortComment;

        notifyDataSetChanged();
    }

    /**
     * Needs a non-null discussion and comments list. The loop runs to the end, so with duplicate
     * ids the last match is the one removed, and only that one.
     */
    public void removeComment(String commentId) {
        int removeIndex = -1;
        for (int i = 0; i < mDiscussion.comments.size(); i++) {
            Comment c = mDiscussion.comments.get(i);
            if (c.id != null && c.id.equals(commentId)) {
                removeIndex = i;
            }
        }
        if (removeIndex > -1) {
            mDiscussion.comments.remove(removeIndex);
            // Every later comment shifts up one position, so the whole list is refreshed instead
            // of a single row.
            notifyDataSetChanged();
        }
    }

    /**
     * Tells the listener to follow the given discussion id, always with follow set to true. Both
     * like handlers call it before toggling a like, including when unliking.
     */
    public void followTopic(String uuid) {
        mListener.onFollowClicked(uuid, true);
    }

    /**
     * Callbacks through which the rows hand user actions to the host, which does the actual
     * network or navigation work.
     */
    public interface DiscussionCommentAdapterListener {
        void onDiscussionLikedClicked(String id, int count, boolean like);
        void onCommentLikedClicked(String id, String uuid, boolean like);
        void onFollowClicked(String uuid, boolean follow);
        void onShareClicked(Discussion cm);
        void onReplyCommentClicked(Comment comment);
        void onDiscussionMoreButtonClicked(Discussion discussion);
        void onCommentMoreButtonClicked(Discussion d, Comment c);
        void onShareCommentClicked(ShareComment sc);
        void onSortCommentClicked(String sort);
    }

    /**
     * Binds the discussion itself at position 0: author, post time with board name, live label,
     * title, HTML body, attachments and the like/share/more actions.
     */
    private class DiscussionHeaderViewHolder extends RecyclerView.ViewHolder {
        private View liveLabelView;
        private ImageView avatarImageView;
        private ImageView btnMoreView;
        private TextView avatarNameView;
        private TextView postTimeView;
        private TextView titleView;
        private TextView descView;
        private LinearLayout otherLayouts;
        private LinearLayout actionLayout;

        private LinearLayout btnLike, btnShare;
        private ImageView btnLikeIcon;
        private TextView btnLikeText;

        public DiscussionHeaderViewHolder(View root) {
            super(root);
            liveLabelView = root.findViewById(R.id.live_label);
            btnMoreView = (ImageView) root.findViewById(R.id.btn_more);
            avatarImageView = (ImageView) root.findViewById(R.id.avatar_image);
            avatarNameView = (TextView) root.findViewById(R.id.avatar_name);
            postTimeView = (TextView) root.findViewById(R.id.post_time);
            titleView = (TextView) root.findViewById(R.id.discussion_title);
            descView = (TextView) root.findViewById(R.id.discussion_desc);
            otherLayouts = (LinearLayout) root.findViewById(R.id.other_layouts);

            actionLayout = (LinearLayout) root.findViewById(R.id.llDiscussionAction);
            btnLike = (LinearLayout) root.findViewById(R.id.like_btn);
            btnShare = (LinearLayout) root.findViewById(R.id.share_btn);
            btnLikeIcon = (ImageView) root.findViewById(R.id.like_icon);
            btnLikeText = (TextView) root.findViewById(R.id.like_text);

            // Like and share buttons are forced visible once, when the holder is created; binding
            // does not change them.
            btnLike.setVisibility(View.VISIBLE);
            btnShare.setVisibility(View.VISIBLE);
        }

        public void bind() {
            // Avatar source order is handle image, then author image, then the bundled default.
            // Name order is handle name, then name; if both are null the name text is left
            // unchanged. Nothing here runs when the author is null.
            if (mDiscussion.author != null) {
                if (mDiscussion.author.handleImage != null) {
                    ImageUtils.getInstance().loadImage(mContext, avatarImageView,
                            mDiscussion.author.handleImage, 0, Priority.IMMEDIATE);
                }else if (mDiscussion.author.image != null) {
                    ImageUtils.getInstance().loadImage(mContext, avatarImageView,
                            mDiscussion.author.image, 0, Priority.IMMEDIATE);
                } else {
                    avatarImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.default_avatar_image));
                }

                if (mDiscussion.author.handleName != null) {
                    avatarNameView.setText(mDiscussion.author.handleName);
                } else if (mDiscussion.author.name != null) {
                    avatarNameView.setText(mDiscussion.author.name);
                }
            }

            String channelChannel = "";
            if (mDiscussion.board != null) {
                // The board id is turned into a display name through the current channel language.
                channelChannel = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().getBoardName(mDiscussion.board);
            }

            String time = "";
            if (mDiscussion.dateStart != null) {
                time = TimeUtils.getRelativeTimeFormat(mDiscussion.dateStart, mContext);
            }

            String postTimeFormated = "";
            // The time line is shown only when both the board name and the relative time are
            // non-empty; otherwise it is hidden.
            if (   (channelChannel != null && channelChannel.length() > 0)
                && (time != null && time.length() > 0)) {

                // A true result uses the "time ago" template and a false one uses the "from now"
                // template. In both, the time and board name are wrapped in bold tags before
                // formatting.
                boolean timeStatus = TimeUtils.compareDatetimeBeforeNow(mDiscussion.dateStart);
                if (timeStatus) {
                    String justNow = mContext.getString(R.string.just_now);
                    // A "just now" time is shown bold without the "ago" suffix. Any other value
                    // gets the suffix appended inside the bold tag.
                    if (time.equals(justNow)) {
                        time = "<b>" + time + "</b>";
                        channelChannel = "<b>" + channelChannel + "</b>";
                        postTimeFormated = String.format(mContext.getString(R.string.discussion_time_ago), time, channelChannel);
                    } else {
                        String ago = mContext.getString(R.string.ago);
                        time = "<b>" + time + ""+ago+"</b>";
                        channelChannel = "<b>" + channelChannel + "</b>";
                        postTimeFormated = String.format(mContext.getString(R.string.discussion_time_ago), time,
                                channelChannel);
                    }
                } else {
                    String fromNow = mContext.getString(R.string.from_now);
                    time = "<b>" + time + ""+fromNow+"</b>";
                    channelChannel = "<b>" + channelChannel + "</b>";
                    postTimeFormated = String.format(mContext.getString(R.string.discussion_time_from_now), time, channelChannel);
                }

                if (postTimeFormated.length() > 0) {
                    // The template output contains bold tags, so it is parsed as HTML rather than
                    // set as plain text.
                    postTimeView.setText(Html.fromHtml(postTimeFormated));
                    postTimeView.setVisibility(View.VISIBLE);
                } else {
                    postTimeView.setVisibility(View.GONE);
                }
            } else {
                postTimeView.setVisibility(View.GONE);
            }

            // The live label is shown whenever at least one user is online in the discussion.
            if (mDiscussion.usersOnline > 0) {
                liveLabelView.setVisibility(View.VISIBLE);
            } else {
                liveLabelView.setVisibility(View.GONE);
            }

            // The title is parsed as HTML. When it is null the view keeps whatever text it already
            // had.
            if (mDiscussion.title != null) {
                titleView.setText(Html.fromHtml(mDiscussion.title));
            }

            if (mDiscussion.body != null) {
                // The body is parsed with a custom tag handler and given a link movement method so
                // that links inside it respond to taps.
                Spanned cmt = Html.fromHtml(mDiscussion.body, null, new HtmlTagHandler());
                MovementMethod textMovement = new SpotNewsLinkMovementMethod(mContext);
                descView.setMovementMethod(textMovement);
                descView.setText(cmt);
            }
            // Attachments are built from the discussion's images and links; this call passes the
            // discussion as the last argument, whereas comment rows pass null.
            DiscussionUtils.setupOtherLayouts(mContext, otherLayouts, mDiscussion.images, mDiscussion.links, false, mDiscussion);
            setupActionLayouts(mDiscussion);
        }

        private void setupActionLayouts(final Discussion discussion) {
            // The whole action bar is hidden when checkUserBanned reports the board as blocked.
            boolean checkBlocked = DiscussionUtils.checkUserBanned(discussion.board);
            if (checkBlocked) {
                actionLayout.setVisibility(View.GONE);
            } else {
                actionLayout.setVisibility(View.VISIBLE);
            }
            // A positive count shows the formatted number inside the likes template; zero or less
            // shows the plain "like" label. In both cases the icon and text color follow isLike.
            if (discussion.likesCount > 0) {
                String numberLikeFormat = DiscussionUtils.formatNumbers(discussion.likesCount);
                String like = String.format(mContext.getString(R.string.discussion_likes), numberLikeFormat);
                btnLikeText.setText(like);
                if (discussion.isLike) {
                    btnLikeIcon.setImageResource(R.mipmap.feed__favorite);
                    btnLikeText.setTextColor(mContext.getResources().getColor(R.color.spot_accent_button));
                } else {
                    btnLikeIcon.setImageResource(R.mipmap.feed__add_to_favorite);
                    btnLikeText.setTextColor(mContext.getResources().getColor(R.color.discussion_button));
                }
            } else {
                String like = mContext.getString(R.string.like);
                btnLikeText.setText(like);
                if (discussion.isLike) {
                    btnLikeIcon.setImageResource(R.mipmap.feed__favorite);
                    btnLikeText.setTextColor(mContext.getResources().getColor(R.color.spot_accent_button));
                } else {
                    btnLikeIcon.setImageResource(R.mipmap.feed__add_to_favorite);
                    btnLikeText.setTextColor(mContext.getResources().getColor(R.color.discussion_button));
                }
            }
            // These handlers call mListener without a null check. The like handler captures the
            // bound discussion object.
            btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order of a like tap: follow the discussion, flip the like, adjust the count,
                    // report the new count to the listener, store the new state, then rebind row
                    // 0. Example: 3 likes and not liked become 4, and the listener gets (id, 4,
                    // true).
                    followTopic(discussion.id);
                    boolean liked = discussion.isLike;
                    liked = !liked;
                    if (liked)
                        discussion.likesCount++;
                    else
                        discussion.likesCount--;
                    mListener.onDiscussionLikedClicked(discussion.id, discussion.likesCount, liked);
                    discussion.isLike = liked;
                    notifyItemChanged(0);
                }
            });
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the mDiscussion field, which is the same object bind passed in as the
                    // captured discussion.
                    mListener.onShareClicked(mDiscussion);
                }
            });
            btnMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDiscussionMoreButtonClicked(discussion);
                }
            });
        }
    }

    /**
     * Two-tab sort bar at position 1. Each tap reports the chosen key to the listener and
     * highlights that tab at once, without waiting for new data.
     */
    private class DiscussionSortViewHolder extends RecyclerView.ViewHolder {
        private TextView btnTrendingSorting;
        private TextView btnRecentSorting;
        private View trendingIndicator;
        private View recentIndicator;

        public DiscussionSortViewHolder(View root) {
            super(root);
            btnTrendingSorting = (TextView) root.findViewById(R.id.trending_sorting_button);
            btnRecentSorting = (TextView) root.findViewById(R.id.recent_sorting_button);
            trendingIndicator = root.findViewById(R.id.trending_sorting_indicator);
            recentIndicator = root.findViewById(R.id.recent_sorting_indicator);
        }

        public void bind() {
            // Labels and click listeners are set again on every bind, replacing any earlier ones.
            btnTrendingSorting.setText(mContext.getString(R.string.discussion_top_comment));
            btnTrendingSorting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSortCommentClicked(TRENDING_DISCUSSION);
                        updateSortState(true);
                    }
                }
            });
            btnRecentSorting.setText(mContext.getString(R.string.discussion_most_recent_comment));
            btnRecentSorting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSortCommentClicked(RECENT_DISCUSSION);
                        updateSortState(false);
                    }
                }
            });


            // If mSortComment matches neither key, updateSortState is not called and the tabs keep
            // the selection they already had.
            if (TRENDING_DISCUSSION.equals(mSortComment)) {
                updateSortState(true);
            } else if (RECENT_DISCUSSION.equals(mSortComment)) {
                updateSortState(false);
            }
        }

        /**
         * Clears all four selected states first, so exactly one button and its indicator end up
         * selected.
         */
        private void updateSortState(boolean isTrending) {
            btnTrendingSorting.setSelected(false);
            btnRecentSorting.setSelected(false);
            trendingIndicator.setSelected(false);
            recentIndicator.setSelected(false);

            if (isTrending) {
                btnTrendingSorting.setSelected(true);
                trendingIndicator.setSelected(true);
            } else {
                btnRecentSorting.setSelected(true);
                recentIndicator.setSelected(true);
            }
        }
    }

    /**
     * One comment row: the comment itself plus at most one highlighted reply shown beneath it.
     */
    private class DiscussionBodyViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private CommentItemView commentView, replyToReplyView;
        public DiscussionBodyViewHolder(View view) {
            super(view);
            root = view;
            commentView = new CommentItemView(view.findViewById(R.id.llReply));
            replyToReplyView = new CommentItemView(view.findViewById(R.id.llReplyToReply));
        }

        public void bind(final Comment item, final int position) {
            // The row's own click listener is cleared each time, so a recycled view does not keep
            // one.
            root.setOnClickListener(null);
            commentView.bind(item, position, false);
            if (item.comments != null && item.comments.size() > 0) {
                // Replies are highlighted only when the discussion's board is "ama"; on any other
                // board the reply view is hidden even when replies exist.
                if (!"ama".equals(mDiscussion.board)) {
                    replyToReplyView.setVisibility(View.GONE);
                    return;
                }
                // On AMA boards, show the first reply written by the discussion author
                for (Comment reply : item.comments) {
                    // Picks the first reply whose author id equals the discussion author's id. Any
                    // null author or id along the way means that reply is skipped.
                    if (reply.author != null && mDiscussion.author != null
                            && reply.author.id != null && mDiscussion.author.id != null && reply.author.id.equals(mDiscussion.author.id)) {
                        replyToReplyView.setVisibility(View.VISIBLE);
                        replyToReplyView.bind(reply, position, true);
                        return;
                    }
                }
            }
            // Reached when the comment has no replies or no reply by the discussion author on an
            // "ama" board.
            replyToReplyView.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps one comment layout. A body row holds two of these: one for the comment and one for the
     * highlighted reply.
     */
    public class CommentItemView {
        private View root, liveLabelView;
        private ImageView avatarImageView;
        private ImageView btnMoreView;
        private TextView avatarNameView;
        private TextView commentTimeView;
        private TextView commentTitleView;
        private LinearLayout otherLayouts;
        private LinearLayout actionLayout;

        private LinearLayout btnReply, btnLike, btnShare;
        private ImageView btnLikeIcon;
        private TextView btnReplyText;
        private TextView btnLikeText;

        public CommentItemView(View view) {
            liveLabelView = view.findViewById(R.id.live_label);
            // Comment layouts reuse the discussion item's live label, which is hidden once here
            // and never shown for comments.
            liveLabelView.setVisibility(View.GONE);

            root = view;
            btnMoreView = (ImageView) view.findViewById(R.id.btn_more);
            avatarImageView = (ImageView) view.findViewById(R.id.avatar_image);
            avatarNameView = (TextView) view.findViewById(R.id.avatar_name);
            commentTimeView = (TextView) view.findViewById(R.id.post_time);
            commentTitleView = (TextView) view.findViewById(R.id.comment_title);
            otherLayouts = (LinearLayout) view.findViewById(R.id.other_layouts);

            actionLayout = (LinearLayout) view.findViewById(R.id.llDiscussionAction);
            btnReply = (LinearLayout) view.findViewById(R.id.reply_btn);
            btnLike = (LinearLayout) view.findViewById(R.id.like_btn);
            btnShare = (LinearLayout) view.findViewById(R.id.share_btn);
            btnLikeIcon = (ImageView) view.findViewById(R.id.like_icon);
            btnReplyText = (TextView) view.findViewById(R.id.reply_text);
            btnLikeText = (TextView) view.findViewById(R.id.like_text);

            btnReply.setVisibility(View.VISIBLE);
            btnLike.setVisibility(View.VISIBLE);
            btnShare.setVisibility(View.VISIBLE);
        }

        /**
         * isReplyToReply marks the highlighted reply, which gets no reply button. position is the
         * adapter position of the whole body row and is used only to rebind it after a like.
         */
        public void bind(final Comment item, final int position, boolean isReplyToReply) {
            if (item.author != null) {
                if (item.author.handleImage != null) {
                    ImageUtils.getInstance().loadImage(mContext, avatarImageView,
                            item.author.handleImage, 0, Priority.IMMEDIATE);
                } else if (item.author.image != null) {
                    ImageUtils.getInstance().loadImage(mContext, avatarImageView,
                            item.author.image, 0, Priority.IMMEDIATE);
                } else {
                    avatarImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.default_avatar_image));
                }

                if (item.author.handleName != null) {
                    avatarNameView.setText(item.author.handleName);
                } else if (item.author.name != null) {
                    avatarNameView.setText(item.author.name);
                } else {
                    // The name is cleared when neither name is set, so a recycled view does not
                    // keep the previous author. If the author itself is null, avatar and name are
                    // left unchanged.
                    avatarNameView.setText("");
                }
            }

            // The time line is hidden when the comment has no datetime or the relative format
            // returns null. "Just now" is shown bold alone; any other value is shown bold with the
            // "ago" suffix inside the comment_time_ago template.
            if (item.datetime != null) {
                String udt = TimeUtils.getRelativeTimeFormat(item.datetime, mContext);
                if (udt != null) {
                    String commentTime = "";
                    String justNow = mContext.getString(R.string.just_now);
                    if (udt.equals(justNow)) {
                        udt = "<b>" + udt + "</b>";
                        commentTime = String.format(mContext.getString(R.string.comment_time_last), udt);
                    } else {
                        String ago = mContext.getString(R.string.ago);
                        udt = "<b>" + udt + ""+ago+"</b>";
                        commentTime = String.format(mContext.getString(R.string.comment_time_ago), udt);
                    }
                    commentTimeView.setText(Html.fromHtml(commentTime));
                    commentTimeView.setVisibility(View.VISIBLE);
                } else {
                    commentTimeView.setVisibility(View.GONE);
                }
            } else {
                commentTimeView.setVisibility(View.GONE);
            }
            // A null body becomes an empty string so that recycled rows do not keep old text.
            commentTitleView.setText(item.body != null ? Html.fromHtml(item.body, null, new HtmlTagHandler()) : "");
            // Unlike the header, no discussion is passed when building a comment's attachments.
            DiscussionUtils.setupOtherLayouts(mContext, otherLayouts, item.images, item.links, false, null);

            setupActionLayouts(item, position, isReplyToReply);
        }

        private void setupActionLayouts(final Comment item, final int position, boolean isReplyToReply) {
            // The ban check uses the discussion's board, not a field of the comment.
            boolean checkBlocked = DiscussionUtils.checkUserBanned(mDiscussion.board);
            if (checkBlocked) {
                actionLayout.setVisibility(View.GONE);
            } else {
                actionLayout.setVisibility(View.VISIBLE);
            }
            // The highlighted reply hides the reply button. Otherwise the label shows the reply
            // count, for example 3 replies give formatNumbers(3) inside the replies template, or
            // the plain "reply" label when there are none.
            if (isReplyToReply) {
                btnReply.setVisibility(View.GONE);
            } else {
                btnReply.setVisibility(View.VISIBLE);
                if (item.comments != null && item.comments.size() > 0) {
                    String numberRepliesFormat = DiscussionUtils.formatNumbers(item.comments.size());
                    String replies = String.format(mContext.getString(R.string.discussion_replies), numberRepliesFormat);
                    btnReplyText.setText(replies);
                } else {
                    String reply = mContext.getString(R.string.discussion_reply);
                    btnReplyText.setText(reply);
                }
                // This listener is attached only when the reply button is visible; a hidden button
                // keeps any listener it already had.
                btnReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onReplyCommentClicked(item);
                        }
                    }
                });
            }
            if (item.likesCount > 0) {
                String numberLikeFormat = DiscussionUtils.formatNumbers(item.likesCount);
                String like = String.format(mContext.getString(R.string.discussion_likes), numberLikeFormat);
                btnLikeText.setText(like);
                if (item.isLike) {
                    btnLikeIcon.setImageResource(R.mipmap.feed__favorite);
                    btnLikeText.setTextColor(mContext.getResources().getColor(R.color.spot_accent_button));
                } else {
                    btnLikeIcon.setImageResource(R.mipmap.feed__add_to_favorite);
                    btnLikeText.setTextColor(mContext.getResources().getColor(R.color.discussion_button));
                }
            } else {
                String like = mContext.getString(R.string.like);
                btnLikeText.setText(like);
                if (item.isLike) {
                    btnLikeIcon.setImageResource(R.mipmap.feed__favorite);
                    btnLikeText.setTextColor(mContext.getResources().getColor(R.color.spot_accent_button));
                } else {
                    btnLikeIcon.setImageResource(R.mipmap.feed__add_to_favorite);
                    btnLikeText.setTextColor(mContext.getResources().getColor(R.color.discussion_button));
                }
            }

            // Like, share and more listeners are attached only when a listener exists. Without
            // one, the buttons keep any listeners attached earlier.
            if (mListener != null) {
                btnLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Follows the discussion, then reports the comment's discussion id, the
                        // comment id and the new like state before adjusting the count. It then
                        // rebinds the row at the captured position, which for a highlighted reply
                        // is its parent comment's row.
                        followTopic(mDiscussion.id);
                        boolean isLiked = item.isLike;
                        isLiked = !isLiked;
                        mListener.onCommentLikedClicked(item.discussion, item.id, isLiked);
                        if (isLiked)
                            item.likesCount++;
                        else
                            item.likesCount--;
                        item.isLike = isLiked;
                        notifyItemChanged(position);
                    }
                });
                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share payload combines the comment's id, discussion id and body with
                        // the discussion's title and image.
                        ShareComment shareComment = new ShareComment(item.id, item.discussion, mDiscussion.title, mDiscussion.image, item.body);
                        mListener.onShareCommentClicked(shareComment);
                    }
                });
                btnMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onCommentMoreButtonClicked(mDiscussion, item);
                    }
                });
            }
        }

        /**
         * Shows or hides the whole wrapped comment layout; the body row uses this to hide the
         * reply slot.
         */
        public void setVisibility(int visibility) {
            root.setVisibility(visibility);
        }
    }
}
