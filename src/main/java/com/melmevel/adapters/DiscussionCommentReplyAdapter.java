/*
 * Shows one discussion comment and its replies in a RecyclerView: position 0 is the comment
 * itself, and each later position is one entry of that comment's comments list. getItemCount and
 * getItemViewType map positions to the two holder types, onCreateViewHolder inflates the same body
 * layout for both, and onBindViewHolder hands each holder its Comment. The holders render the
 * author, relative time, HTML body and attachments, then wire like, share and more buttons to the
 * listener. Like clicks change the bound Comment in place and request a rebind, and removeComment
 * drops a reply from the shared list and refreshes everything.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevel.EumakhApplication;
import com.melmevel.model.Comment;
import com.melmevel.model.Discussion;
import com.melmevel.model.ShareComment;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.DiscussionUtils;
import com.melmevel.utils.HtmlTagHandler;
import com.melmevel.utils.ImageUtils;
import com.melmevel.utils.SizeUtils;
import com.melmevel.utils.TimeUtils;
import com.bumptech.glide.Priority;

public class DiscussionCommentReplyAdapter extends RecyclerView.Adapter {

	private Context mContext;
	/**
	 * The parent comment; its comments list is the reply data for positions 1..n and is changed in
	 * place by removeComment and the like handlers.
	 */
	private Comment mItem;
	private Discussion mDiscussion;
	private DiscussionCommentReplyAdapterListener mListener;

	private static final int ITEM_TYPE_FOOTER = 4;

	/**
	 * Callbacks the holders fire from their buttons; when no listener is given, no button click
	 * listeners are set.
	 */
	public interface DiscussionCommentReplyAdapterListener {
		public void onCommentLikedClicked(String commentID, boolean isLiked);
		public void onShareClicked(ShareComment shareComment);
		public void onCommentMoreButtonClicked(Discussion discussion, Comment comment);
	}

	public DiscussionCommentReplyAdapter(Context ctx, Comment item, Discussion discussion, DiscussionCommentReplyAdapterListener listener) {
		mContext = ctx;
		mListener = listener;
		mDiscussion = discussion;
		mItem = item;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Stays null for any view type not matched below.
		RecyclerView.ViewHolder holder = null;
        switch (viewType) {
	        case CommentViewHolder.VIEW_TYPE_ID:
	            View view = View.inflate(mContext, R.layout.discussion_comment_body, null);
	            holder = new CommentViewHolder(view);
	            break;
	        case ReplyViewHolder.VIEW_TYPE_ID:
	            View replyItem = View.inflate(mContext, R.layout.discussion_comment_body, null);
	            holder = new ReplyViewHolder(replyItem);
	            break;
        	// A blank spacer 1px wide and 60dp tall; ViewHolder is abstract, so it is wrapped in
        	// an empty anonymous subclass.
        	case DiscussionCommentReplyAdapter.ITEM_TYPE_FOOTER:
        		View footView = new View(mContext);
        		footView.setLayoutParams(new ViewGroup.LayoutParams(1, SizeUtils.convertDipToPixels(mContext, 60)));
                holder = new RecyclerView.ViewHolder(footView) { };
        		break;
        }
        return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Positions are offset by one for replies: with 3 replies, position 0 binds mItem and
		// position 2 binds mItem.comments.get(1).
		int viewType = getItemViewType(position);
        switch (viewType) {
	        case CommentViewHolder.VIEW_TYPE_ID:
	            ((CommentViewHolder) holder).bind(mItem, position);
	            break;
	        case ReplyViewHolder.VIEW_TYPE_ID:
	            ReplyViewHolder replyHolder = (ReplyViewHolder) holder;
	            replyHolder.bind(mItem.comments.get(position-1), position);
        }
	}

	public int getItemCount() {
		// Starts at 1 for the parent comment, so a null or empty reply list still yields one row.
		int count = 1;
		if (mItem.comments != null && mItem.comments.size() > 0) {
			count += mItem.comments.size();
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// The footer type is the fallback for any position past the last reply.
		int viewType = DiscussionCommentReplyAdapter.ITEM_TYPE_FOOTER;
		if (position == 0) {
			viewType = CommentViewHolder.VIEW_TYPE_ID;
		} else if (position < (mItem.comments.size() + 1) ) {
			viewType = ReplyViewHolder.VIEW_TYPE_ID;
		}
		return viewType;
	}

	/**
	 * Scans the whole list, so if several replies share the id, the last match is removed; ids
	 * that are not found or replies with null ids leave the data unchanged.
	 */
	public void removeComment(String commentId) {
		int removeIndex = -1;
		for ( int i = 0; i < mItem.comments.size(); i++ ) {
			Comment comment = mItem.comments.get(i);
			if (comment.id != null && comment.id.equals(commentId)) {
				removeIndex = i;
			}
		}
		if ( removeIndex > -1 ) {
			mItem.comments.remove(removeIndex);
			// A full refresh is used because every later position shifts down by one after the
			// removal.
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Renders the parent comment at position 0 from the shared discussion_comment_body layout.
	 */
	private class CommentViewHolder extends RecyclerView.ViewHolder {

		public static final int VIEW_TYPE_ID = 1;

		private View root;

		private ImageView avatarImageView;
		private TextView avatarNameView;
		private View liveLabelView;
		private TextView commentTimeView;
		private TextView commentTitleView;

		private LinearLayout otherLayouts;

		private LinearLayout btnLike;
		private LinearLayout btnShare;
		private ImageView btnLikeIcon;
		private TextView btnLikeText;
		private ImageView btnMoreView;

		public CommentViewHolder(View view) {
			super(view);

			liveLabelView = view.findViewById(R.id.live_label);
			// The live label in the shared layout is hidden for comments.
			liveLabelView.setVisibility(View.GONE);

			root = view;

			btnMoreView = (ImageView) view.findViewById(R.id.btn_more);
			avatarImageView = (ImageView) view.findViewById(R.id.avatar_image);
			avatarNameView = (TextView) view.findViewById(R.id.avatar_name);
			commentTimeView = (TextView) view.findViewById(R.id.post_time);
			commentTitleView = (TextView) view.findViewById(R.id.comment_title);

			otherLayouts = (LinearLayout) view.findViewById(R.id.other_layouts);

			btnLike = (LinearLayout) view.findViewById(R.id.like_btn);
			btnShare = (LinearLayout) view.findViewById(R.id.share_btn);
			btnLikeIcon = (ImageView) view.findViewById(R.id.like_icon);
			btnLikeText = (TextView) view.findViewById(R.id.like_text);

			// The like and share buttons are forced visible because this screen always offers both
			// actions.
			btnLike.setVisibility(View.VISIBLE);
			btnShare.setVisibility(View.VISIBLE);
		}

		public void bind(final Comment item, final int position) {
			// bind here
			// if there's no click action then disable this:
			root.setOnClickListener(null);

			if (item.author != null) {
				// Avatar source order: handleImage, then image, then the bundled default avatar;
				// the name likewise prefers handleName over name and falls back to empty text.
				if (item.author.handleImage != null) {
					ImageUtils.getInstance().loadImage(mContext, avatarImageView, item.author.handleImage, 0, Priority.IMMEDIATE);
				} else if (item.author.image != null) {
					ImageUtils.getInstance().loadImage(mContext, avatarImageView, item.author.image, 0, Priority.IMMEDIATE);
				} else {
					avatarImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.default_avatar_image));
				}
				if (item.author.handleName != null) {
					avatarNameView.setText(item.author.handleName);
				} else if (item.author.name != null) {
					avatarNameView.setText(item.author.name);
				} else {
					avatarNameView.setText("");
				}
			}

			if (item.datetime != null) {
				// The relative time is compared to the just_now string to choose the template: the
				// just-now case bolds the text alone in comment_time_last, and any other value
				// gets the ago suffix inside the bold tag in comment_time_ago; Html.fromHtml then
				// renders the bold markup.
				String udt = TimeUtils.getRelativeTimeFormat(item.datetime, mContext);
				if (udt != null) {
					String justNow = mContext.getString(R.string.just_now);
					String commentTimeText;
					if (udt.equals(justNow)) {
						commentTimeText = String.format(mContext.getString(R.string.comment_time_last), "<b>"+udt+"</b>");
					} else {
						String ago = mContext.getString(R.string.ago);
						commentTimeText = String.format(mContext.getString(R.string.comment_time_ago), "<b>"+udt+ago+"</b>");
					}
					commentTimeView.setText(Html.fromHtml(commentTimeText));
					commentTimeView.setVisibility(View.VISIBLE);
				} else {
					// A null relative time hides the time view rather than showing an empty line.
					commentTimeView.setVisibility(View.GONE);
				}
			} else {
				commentTimeView.setVisibility(View.GONE);
			}

			if (item.body != null) {
				// The body is parsed as HTML with HtmlTagHandler for tags the platform parser does
				// not handle itself; the parent comment also gets the bold Lato typeface.
				commentTitleView.setText(Html.fromHtml(item.body, null, new HtmlTagHandler()));
				commentTitleView.setTypeface(EumakhApplication.getApplication(mContext).getLatoBoldTypeface());
			}

			// Fills the other_layouts container from the comment's images and links.
			DiscussionUtils.setupOtherLayouts(mContext, otherLayouts, item.images, item.links, false, null);

			setupActionLayouts(item, position);
		}

		/**
		 * Sets the like label, icon and colour from likesCount and isLike, then attaches click
		 * handlers that capture this item and position.
		 */
		private void setupActionLayouts (final Comment item, final int position) {
			// like count, icon and color
			if ( item.likesCount > 0 ) {
				// With a positive count, the label is the formatted number inside
				// discussion_likes; at zero or below, it is the plain like string.
				String formatLikes = DiscussionUtils.formatNumbers(item.likesCount);
				String likes = String.format(mContext.getString(R.string.discussion_likes), formatLikes);
				btnLikeText.setText(likes);

				// Liked comments get the filled favourite icon and accent colour; the others get
				// the add icon and the default button colour.
				if ( item.isLike ) {
					btnLikeIcon.setImageResource(R.mipmap.feed__favorite);
					btnLikeText.setTextColor(mContext.getResources().getColor(R.color.spot_accent_button));
				} else {
					btnLikeIcon.setImageResource(R.mipmap.feed__add_to_favorite);
					btnLikeText.setTextColor(mContext.getResources().getColor(R.color.discussion_button));
				}
			} else {
				btnLikeText.setText(mContext.getString(R.string.like));

				if ( item.isLike ) {
					btnLikeIcon.setImageResource(R.mipmap.feed__favorite);
					btnLikeText.setTextColor(mContext.getResources().getColor(R.color.spot_accent_button));
				} else {
					btnLikeIcon.setImageResource(R.mipmap.feed__add_to_favorite);
					btnLikeText.setTextColor(mContext.getResources().getColor(R.color.discussion_button));
				}
			}

			if (mListener != null) {
				/// click like button here, keep track of the status
				btnLike.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean like;
						// Toggles the current state: an unliked comment becomes a like request and
						// a liked one becomes an unlike request.
						if ( !item.isLike ) {
							like = true;
						} else {
							like = false;
						}
						// The listener is told first, and the local Comment is updated right after
						// without waiting for a result.
						mListener.onCommentLikedClicked(item.id, like);
						// modify the data right after the action call
						if ( like ) {
							// Example: count 0 and not liked becomes count 1 and liked, so the
							// rebind shows the formatted 1; unliking from 1 drops back to 0 and
							// the label reverts to the like string.
							item.likesCount++;
						} else {
							item.likesCount--;
						}
						item.isLike = like;
						// Rebinding the captured position re-runs setupActionLayouts so the label
						// and icon reflect the new values.
						notifyItemChanged(position);
					}
				});
				// click share button here
				btnShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The share payload mixes comment fields (id, discussion, body) with the
						// adapter discussion's title and image.
						ShareComment shareComment = new ShareComment(item.id, item.discussion,
								mDiscussion.title, mDiscussion.image, item.body);
						mListener.onShareClicked(shareComment);
					}
				});
				// click more here
				btnMoreView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onCommentMoreButtonClicked(mDiscussion, item);
					}
				});
			}
		}
	}

	/**
	 * Renders one reply from mItem.comments, using the same layout and button wiring as the parent
	 * comment holder.
	 */
	private class ReplyViewHolder extends RecyclerView.ViewHolder {

		public static final int VIEW_TYPE_ID = 2;

		private View root;

		private ImageView avatarImageView;
		private TextView avatarNameView;
		private View liveLabelView;
		private TextView commentTimeView;
		private TextView commentTitleView;

		private LinearLayout otherLayouts;

		private LinearLayout btnLike;
		private LinearLayout btnShare;
		private ImageView btnLikeIcon;
		private TextView btnLikeText;
		private ImageView btnMoreView;

		public ReplyViewHolder(View view) {
			super(view);

			liveLabelView = view.findViewById(R.id.live_label);
			liveLabelView.setVisibility(View.GONE);

			root = view;

			btnMoreView = (ImageView) view.findViewById(R.id.btn_more);

			avatarImageView = (ImageView) view.findViewById(R.id.avatar_image);
			avatarNameView = (TextView) view.findViewById(R.id.avatar_name);
			commentTimeView = (TextView) view.findViewById(R.id.post_time);
			commentTitleView = (TextView) view.findViewById(R.id.comment_title);

			otherLayouts = (LinearLayout) view.findViewById(R.id.other_layouts);

			btnLike = (LinearLayout) view.findViewById(R.id.like_btn);
			btnShare = (LinearLayout) view.findViewById(R.id.share_btn);
			btnLikeIcon = (ImageView) view.findViewById(R.id.like_icon);
			btnLikeText = (TextView) view.findViewById(R.id.like_text);

			btnLike.setVisibility(View.VISIBLE);
			btnShare.setVisibility(View.VISIBLE);
		}

		/**
		 * Same steps as the parent bind, except both time cases use comment_time_ago and the body
		 * keeps the view's own typeface.
		 */
		public void bind(final Comment item, final int position) {
			// bind here
			// if there's no click action then disable this:
			root.setOnClickListener(null);

			if (item.author != null) {
				if (item.author.handleImage != null) {
					ImageUtils.getInstance().loadImage(mContext, avatarImageView, item.author.handleImage, 0, Priority.IMMEDIATE);
				} else if (item.author.image != null) {
					ImageUtils.getInstance().loadImage(mContext, avatarImageView, item.author.image, 0, Priority.IMMEDIATE);
				} else {
					avatarImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.default_avatar_image));
				}
				if (item.author.handleName != null) {
					avatarNameView.setText(item.author.handleName);
				} else if (item.author.name != null) {
					avatarNameView.setText(item.author.name);
				} else {
					avatarNameView.setText("");
				}
			}

			if (item.datetime != null) {
				String udt = TimeUtils.getRelativeTimeFormat(item.datetime, mContext);
				if (udt != null) {
					String justNow = mContext.getString(R.string.just_now);
					String commentTimeText;
					if (udt.equals(justNow)) {
						// Here the just-now case also uses comment_time_ago, with no ago suffix
						// appended.
						commentTimeText = String.format(mContext.getString(R.string.comment_time_ago), "<b>"+udt+"</b>");
					} else {
						String ago = mContext.getString(R.string.ago);
						commentTimeText = String.format(mContext.getString(R.string.comment_time_ago), "<b>"+udt+ago+"</b>");
					}
					commentTimeView.setText(Html.fromHtml(commentTimeText));
					commentTimeView.setVisibility(View.VISIBLE);
				} else {
					commentTimeView.setVisibility(View.GONE);
				}
			} else {
				commentTimeView.setVisibility(View.GONE);
			}

			if (item.body != null) {
				commentTitleView.setText(Html.fromHtml(item.body, null, new HtmlTagHandler()));
			}

			DiscussionUtils.setupOtherLayouts(mContext, otherLayouts, item.images, item.links, false, null);

			setupActionLayouts(item, position);
		}

		private void setupActionLayouts (final Comment item, final int position) {
			// like count, icon and color
			if ( item.likesCount > 0 ) {
				String formatLikes = DiscussionUtils.formatNumbers(item.likesCount);
				String likes = String.format(mContext.getString(R.string.discussion_likes), formatLikes);
				btnLikeText.setText(likes);

				if ( item.isLike ) {
					btnLikeIcon.setImageResource(R.mipmap.feed__favorite);
					btnLikeText.setTextColor(mContext.getResources().getColor(R.color.spot_accent_button));
				} else {
					btnLikeIcon.setImageResource(R.mipmap.feed__add_to_favorite);
					btnLikeText.setTextColor(mContext.getResources().getColor(R.color.discussion_button));
				}
			} else {
				btnLikeText.setText(mContext.getString(R.string.like));

				if ( item.isLike ) {
					btnLikeIcon.setImageResource(R.mipmap.feed__favorite);
					btnLikeText.setTextColor(mContext.getResources().getColor(R.color.spot_accent_button));
				} else {
					btnLikeIcon.setImageResource(R.mipmap.feed__add_to_favorite);
					btnLikeText.setTextColor(mContext.getResources().getColor(R.color.discussion_button));
				}
			}

			if (mListener != null) {
				/// click like button here, keep track of the status
				btnLike.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean like;
						if ( !item.isLike ) {
							like = true;
						} else {
							like = false;
						}
						// Reports the toggle, then updates this reply in the shared list and
						// rebinds its row, as in the parent holder.
						mListener.onCommentLikedClicked(item.id, like);
						// modify the data right after the action call
						if ( like ) {
							item.likesCount++;
						} else {
							item.likesCount--;
						}
						item.isLike = like;
						notifyItemChanged(position);
					}
				});
				// click share button here
				btnShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShareComment shareComment = new ShareComment(item.id, item.discussion,
								mDiscussion.title, mDiscussion.image, item.body);
						mListener.onShareClicked(shareComment);
					}
				});
				// click more here
				btnMoreView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onCommentMoreButtonClicked(mDiscussion, item);
					}
				});
			}
		}
	}

}
