/*
 * Lists reported discussions and comments in a RecyclerView, falling back to one empty-state row
 * when the list is empty. Each bind first reports its position to the listener, then the body
 * holder takes images, links, author and title from either the discussion or the comment, as
 * isDiscussion decides, and shows ban and remove buttons according to the user's rank for the
 * report's board. Button taps go to DiscussionAdapterListener, and once the host has acted it
 * calls removeDiscussion or removeComment to drop the row by id. Tapping a row opens
 * DiscussionDetailActivity on the reported discussion or comment.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevel.activity.DiscussionDetailActivity;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.model.Author;
import com.melmevel.model.Link;
import com.melmevel.model.Report;
import com.melmevel.model.UserRank;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.DiscussionUtils;
import com.melmevel.utils.HtmlTagHandler;
import com.melmevel.utils.ImageUtils;
import com.melmevel.utils.UserAccount;
import com.melmevel.widget.EmptyLayout;
import com.bumptech.glide.Priority;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter {
    /**
     * View type for the single placeholder row shown when there are no reports.
     */
    private static final int ITEM_TYPE_EMPTY = 1;
    /**
     * View type for a row backed by one Report.
     */
    private static final int ITEM_TYPE_BODY = 2;

    private Context context;
    private List<Report> reports;
    /**
     * Host callbacks; onBindViewHolder checks it for null before reporting positions.
     */
    private DiscussionAdapterListener listener;

    public ReportAdapter(Context context, List<Report> items, DiscussionAdapterListener listener) {
        this.context = context;
        this.reports = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The empty row is built in code as an EmptyLayout, while report rows are inflated from
        // feed_item_report without attaching to the parent.
        if(viewType == ITEM_TYPE_EMPTY) {
            View view = new EmptyLayout(context);
            holder = new EmptyViewHolder(view);
        }
        else if(viewType == ITEM_TYPE_BODY){
            View view = LayoutInflater.from(context).inflate(R.layout.feed_item_report, parent, false);
            holder = new ReportViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Called for every bound row, including the empty row at position 0, so the host sees each
        // position as it scrolls into view.
        if(listener != null) {
            listener.onItemPosition(position);
        }

        int viewType = getItemViewType(position);
        if(viewType == ITEM_TYPE_EMPTY){
            ((EmptyViewHolder)holder).bind();
        }
        else if(viewType == ITEM_TYPE_BODY) {
            ((ReportViewHolder)holder).bind(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty: with no reports the single row
        // counted by getItemCount is the empty row, otherwise every position is a report row.
        return reports.size() == 0 ? ITEM_TYPE_EMPTY : ITEM_TYPE_BODY;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so after a removal the rows that follow take new ids.
        return position;
    }

    @Override
    public int getItemCount() {
        // An empty list still gives one row, the empty state.
        return reports != null ? Math.max(reports.size(), 1) : 0;
    }

    /**
     * Wraps the EmptyLayout created in onCreateViewHolder, which is why the constructor cast
     * holds.
     */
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

    /**
     * Holds the views of one report row; bind refills all of them for whichever report the holder
     * is reused for.
     */
    private class ReportViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rowView;
        private ImageView avatarImageView;
        private TextView avatarNameView;
        private TextView avatarTitleView;
        private TextView boardView;
        private TextView userOnlineView;
        private TextView titleView;
        private TextView descView;
        private LinearLayout otherLayouts;

        private LinearLayout actionLayout;
        private TextView reportCount;
        private LinearLayout btn1;
        private LinearLayout btn2;

        public ReportViewHolder(View view) {
            super(view);
            rowView = (LinearLayout) view.findViewById(R.id.discussion_layout);
            avatarImageView = (ImageView) view.findViewById(R.id.avatar_image);
            avatarNameView = (TextView) view.findViewById(R.id.avatar_name);
            avatarTitleView = (TextView) view.findViewById(R.id.avatar_title);
            boardView = (TextView) view.findViewById(R.id.discussion_board);
            userOnlineView = (TextView) view.findViewById(R.id.discussion_user_online);
            titleView = (TextView) view.findViewById(R.id.discussion_title);
            descView = (TextView) view.findViewById(R.id.discussion_desc);
            otherLayouts = (LinearLayout) view.findViewById(R.id.other_layouts);

            actionLayout = (LinearLayout) view.findViewById(R.id.llDiscussionAction);
            reportCount = (TextView) view.findViewById(R.id.tvReportCount);
            btn1 = (LinearLayout) view.findViewById(R.id.btn1);
            btn2 = (LinearLayout) view.findViewById(R.id.btn2);
        }

        public void bind(int position) {
            final Report item = reports.get(position);
            ArrayList<String> images;
            List<Link> links;
            Author author;
            String title;

            // A discussion report uses the discussion's title, while a comment report uses the
            // comment body as its title text.
            if(item.isDiscussion) {
                images = item.discussion.images;
                links = item.discussion.links;
                author = item.discussion.author;
                title = item.discussion.title;
            }
            else {
                images = item.comment.images;
                links = item.comment.links;
                author = item.comment.author;
                title = item.comment.body;
            }

            if(author != null) {
                // The avatar prefers handleImage over image and falls back to the bundled default
                // picture when neither is set.
                if(author.handleImage != null) {
                    ImageUtils.getInstance().loadImage(context, avatarImageView, author.handleImage, 0, Priority.IMMEDIATE);
                }
                else if(author.image != null) {
                    ImageUtils.getInstance().loadImage(context, avatarImageView, author.image, 0, Priority.IMMEDIATE);
                }
                else {
                    avatarImageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.default_avatar_image));
                }

                // Name follows the same order, handleName then name, and is cleared otherwise so a
                // reused row does not keep the previous author's name.
                if(author.handleName != null) {
                    avatarNameView.setText(author.handleName);
                }
                else if(author.name != null) {
                    avatarNameView.setText(author.name);
                }
                else {
                    avatarNameView.setText("");
                }

                if(author.rank != null) {
                    avatarTitleView.setText(author.rank);
                }
            }

            if(item.board != null) {
                // The board key is turned into a display name through the current channel
                // language.
                String boardName = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().getBoardName(item.board);
                boardView.setText(boardName);
            }

            // Report rows never show the online marker or the description.
            userOnlineView.setVisibility(View.GONE);

            if(title != null) {
                // The title is rendered as HTML, with HtmlTagHandler handling tags that
                // Html.fromHtml does not.
                titleView.setText(Html.fromHtml(title, null, new HtmlTagHandler()));
            }

            descView.setVisibility(View.GONE);

            // A new listener is built on each bind around this item, so a recycled row opens the
            // report it now shows.
            rowView.setOnClickListener(new RowViewOnClickListener(item));

            // setup gallery
            DiscussionUtils.setupOtherLayouts(context, otherLayouts, images, links, true, null);

            // Action buttons are set up last, once the row's content views are filled.
            setupActionLayouts(item, position);
        }

        private void setupActionLayouts(final Report item, int position) {
            // The report count is formatted into the discussion_report_count string resource.
            final String reportCountString = String.format(context.getString(R.string.discussion_report_count), item.reportsCount);
            reportCount.setText(reportCountString);

            // Ban and remove rights are checked separately against the report's board. btn1 bans
            // the author, so it shows only when the reported item has one, and btn2 removes. Each
            // is shown or hidden on every bind so a reused holder never keeps the previous row's state.
            UserRank userRank = UserRank.getUserRank(UserAccount.getInstance().getUserRank());
            // The author check follows the same discussion-or-comment choice as bind, so the click
            // handler below can read author.id from the matching source.
            boolean canBanUser = userRank.canBanUser(item.board) && (item.isDiscussion ? item.discussion.author : item.comment.author) != null;
            boolean canDeleteTopic = userRank.canRemoveTopic(item.board);
            if(canBanUser) {
                btn1.setVisibility(View.VISIBLE);
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String userId;
                        // The banned user id comes from the author of whichever item was reported,
                        // and the board goes along so the ban is tied to it.
                        if(item.isDiscussion) {
                            userId = item.discussion.author.id;
                        }
                        else {
                            userId = item.comment.author.id;
                        }
                        listener.onBanUser(userId, item.board);
                    }
                });
            }
            else {
                btn1.setVisibility(View.GONE);
            }

            if(canDeleteTopic) {
                btn2.setVisibility(View.VISIBLE);
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A discussion is removed by its own id; a comment needs its parent
                        // discussion id, held in comment.discussion, as well as its own id.
                        if(item.isDiscussion) {
                            listener.onRemoveDiscussion(item.discussion.id);
                        }
                        else {
                            listener.onRemoveComment(item.comment.discussion, item.comment.id);
                        }
                    }
                });
            }
            else {
                btn2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the report captured at bind time and opens its discussion when the row is tapped.
     */
    private class RowViewOnClickListener implements View.OnClickListener {
        private Report item;

        public RowViewOnClickListener(Report item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ReportAdapter.this.context, DiscussionDetailActivity.class);
            Bundle bundle = new Bundle();
            // A discussion report passes only its id; a comment report opens the parent discussion
            // and adds the comment id so that comment can be targeted.
            if(item.isDiscussion) {
                bundle.putString("ARGS_DISCUSSION_ID", item.discussion.id);
            }
            else {
                bundle.putString("ARGS_DISCUSSION_ID", item.comment.discussion);
                bundle.putString("ARGS_COMMENT_ID", item.comment.id);
            }
            intent.putExtras(bundle);
            ReportAdapter.this.context.startActivity(intent);
        }
    }

    /**
     * Implemented by the host to carry out removals and bans and to follow bound positions; the
     * adapter only forwards taps to it.
     */
    public interface DiscussionAdapterListener {
        void onRemoveDiscussion(String id);
        void onRemoveComment(String discussionId, String id);
        void onBanUser(String id, String board);
        void onItemPosition(int position);
    }

    /**
     * Scans the whole list and keeps the last report whose discussion id matches, so a repeated id
     * removes only its final occurrence; when nothing matches the list is left untouched.
     */
    public void removeDiscussion(String id) {
        int removePosition = -1;
        for(int i=0; i<reports.size(); i++) {
            Report report = reports.get(i);
            // isDiscussion is tested first so discussion is only read on discussion reports.
            if(report.isDiscussion && report.discussion.id.equals(id)) {
                removePosition = i;
            }
        }

        if(removePosition > -1) {
            reports.remove(removePosition);
            // notifyItemRemoved is sent after the list removal, so the RecyclerView sees the
            // smaller count and animates just that row out.
            notifyItemRemoved(removePosition);
        }
    }

    /**
     * Same scan as removeDiscussion, but it matches by comment id on reports flagged isComment, a
     * flag separate from isDiscussion.
     */
    public void removeComment(String id) {
        int removePosition = -1;
        for(int i=0; i<reports.size(); i++) {
            Report report = reports.get(i);
            if(report.isComment && report.comment.id.equals(id)) {
                removePosition = i;
            }
        }

        if(removePosition > -1) {
            reports.remove(removePosition);
            notifyItemRemoved(removePosition);
        }
    }
}
