/*
 * Builds the row list for a RecyclerView of discussion boards from the current channel language in
 * ChannelsDataHelper, then draws those rows. The constructor fills boardItems once: a front-desk
 * header entry first, then pinned boards whose id is chat, issues or ama. getItemViewType turns
 * each item's isHeader flag into a view type, onCreateViewHolder picks the layout for that type,
 * and onBindViewHolder hands the item to the matching holder. A tap on a board row is passed to
 * the DiscussionBoardListener with that board's id.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.news.malaysia.R;

import java.util.ArrayList;
import java.util.List;

public class DiscussionBoardAdapter extends RecyclerView.Adapter {
    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder: 0 for the
     * header row, 1 for board rows.
     */
    private static final int VIEWTYPE_HEADER = 0;
    private static final int VIEWTYPE_BODY = 1;

    /**
     * Starts empty, so getItemCount returns 0 instead of failing if the constructor throws before
     * the list is rebuilt.
     */
    private List<BoardItem> boardItems = new ArrayList<>();
    private Context context;
    private DiscussionBoardListener listener;

    public DiscussionBoardAdapter(Context c, DiscussionBoardListener l) {
        // Any exception during setup is printed and swallowed, so the adapter may keep only the
        // entries added before the failure.
        try {
            /* Init */
            context = c;
            listener = l;

            List<String> boards = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().getBoards();
            List<String> pinnedBoards = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().getPinnedBoards();

            // Null lists from the data helper become empty lists, so removeAll and the loop below
            // can run without null checks.
            if (boards == null) {
                boards = new ArrayList<>();
            }

            if (pinnedBoards == null) {
                pinnedBoards = new ArrayList<>();
            }

            /* Filter duplicate */
            boards.removeAll(pinnedBoards);

            boardItems = new ArrayList<>();

            /* Front desk */
            boardItems.add(new BoardItem("", c.getString(R.string.discussion_board_front_desk), null, true, false));

            /* Pinned board */
            for (String boardID : pinnedBoards) {
                String boardName = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().getBoardName(boardID);
                String boardDescription = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().getBoardDesc(boardID);

                // Only pinned ids chat, issues and ama become rows, marked pinned and not header;
                // for example, pinned ["chat", "news"] gives the rows front desk, then chat.
                if ("chat".equals(boardID) || "issues".equals(boardID) || "ama".equals(boardID)) {
                    boardItems.add(new BoardItem(boardID, boardName, boardDescription, false, true));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Views are inflated with no parent, so the layout parameters set on each layout's root are
     * not attached.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == VIEWTYPE_HEADER) {
            View view = View.inflate(context, R.layout.view_board_header, null);
            holder = new BoardHeaderViewHolder(view);
        } else {
            View view = View.inflate(context, R.layout.view_board_list, null);
            holder = new BoardViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class: the header holder gets the item's name, and the board
        // holder looks up its own item by position.
        if (holder instanceof BoardHeaderViewHolder) {
            String groundName = boardItems.get(position).name;
            ((BoardHeaderViewHolder) holder).bind(groundName);
        } else if (holder instanceof BoardViewHolder) {
            ((BoardViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The base result is ignored; the type comes only from the item's isHeader flag.
        super.getItemViewType(position);

        BoardItem boardItem = boardItems.get(position);

        return boardItem.isHeader ? VIEWTYPE_HEADER : VIEWTYPE_BODY;
    }

    @Override
    public int getItemCount() {
        return boardItems.size();
    }

    private class BoardHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView header;

        public BoardHeaderViewHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.tvboardHeader);
        }

        public void bind(String name) {
            // Only a name equal to the front-desk string is handled: its text is set and the
            // header is hidden, so the front-desk row takes no space. Any other name leaves the
            // view as inflated.
            if (context.getString(R.string.discussion_board_front_desk).equals(name)) {
                header.setText(name);
                header.setVisibility(View.GONE);
            }
        }
    }

    private class BoardViewHolder extends RecyclerView.ViewHolder {
        private TextView boardName;
        private TextView boardDesc;
        private View boardIndicator;
        private View root;

        public BoardViewHolder(View itemView)
        {
            super(itemView);

            boardName = (TextView) itemView.findViewById(R.id.tvBoardName);
            boardDesc = (TextView) itemView.findViewById(R.id.tvBoardDesc);
            boardIndicator = itemView.findViewById(R.id.vBoardIndicator);
            root = itemView;
        }

        public void bind(int position) {
            final BoardItem boardItem = boardItems.get(position);

            // A no-op listener replaces any listener left from an earlier binding of this reused
            // holder. It stays in place when no DiscussionBoardListener was given.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


            /* Indicator */
            if (boardItem.isPinned) {
                boardIndicator.setBackgroundResource(R.drawable.discussion_board_indicator_pinned);
            } else {
                boardIndicator.setBackgroundResource(R.drawable.discussion_board_indicator_unpinned);
            }

            /* Only the chat, issues and ama boards are shown */
            if(!"chat".equals(boardItem.id) && !"issues".equals(boardItem.id) && !"ama".equals(boardItem.id)) {
                // Every view is set hidden or visible on each bind because holders are reused: a
                // row hidden for another id must be made visible again when it later shows chat,
                // issues or ama.
                boardIndicator.setVisibility(View.GONE);
                boardName.setVisibility(View.GONE);
                boardDesc.setVisibility(View.GONE);
                root.setVisibility(View.GONE);
            }else{
                boardName.setText(boardItem.name);
                boardDesc.setText(boardItem.desc);
                boardName.setVisibility(View.VISIBLE);
                boardDesc.setVisibility(View.VISIBLE);
                boardIndicator.setVisibility(View.VISIBLE);
                root.setVisibility(View.VISIBLE);
            }


            /* Listener */
            if (listener != null) {
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the id captured for this binding, so a reused row reports the
                        // board it now shows.
                        listener.onBoardClicked(boardItem.id);
                    }
                });
            }
        }
    }

    /**
     * One list row. The front-desk entry has an empty id, a null desc and isHeader set, which
     * selects the header layout.
     */
    private class BoardItem {
        public String id;
        public String name;
        public String desc;
        public boolean isHeader;
        public boolean isPinned;

        public BoardItem(String i, String n, String d, boolean isHeader, boolean isPinned) {
            this.id = i;
            this.name = n;
            this.desc = d;
            this.isHeader = isHeader;
            this.isPinned = isPinned;
        }
    }

    /**
     * Implemented by the host to react to a board row tap, receiving that board's id.
     */
    public interface DiscussionBoardListener {
        public void onBoardClicked(String boardID);
    }

}
