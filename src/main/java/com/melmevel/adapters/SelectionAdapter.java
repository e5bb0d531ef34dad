/*
 * Shows a single-choice list of strings, followed by one 80dp spacer row at the end. The
 * highlighted row is the one whose position equals mSelectedIdx. Tapping a row updates that index,
 * rebinds every row and reports the choice's text and position to the listener. The selection
 * type, fixed at construction, decides per row whether a country flag, a check image or larger
 * centered text is shown. For editions, mChannelIds is read at the same index as mItems, so it
 * needs an entry for each item.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melmevel.EumakhApplication;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.SizeUtils;

import java.util.ArrayList;

public class SelectionAdapter extends RecyclerView.Adapter {
    /**
     * Callers pass one of these as selectionType to choose how rows are dressed in bind.
     */
    public static final int SELECTION_EDITION = 1;
    public static final int SELECTION_LANGUAGE = 2;
    public static final int SELECTION_GENDER = 3;
    public static final int SELECTION_AGE_GROUP = 4;
    
    /**
     * Row kinds returned by getItemViewType: choice rows, then one spacer footer at the end.
     */
    private final static int VIEW_TYPE_BODY = 1;
    private final static int VIEW_TYPE_FOOTER = 2;
    
    private Context mContext;
    private int mSelectionType;
    /**
     * Parallel to mItems by index; only read for SELECTION_EDITION, to pick a flag.
     */
    private ArrayList<String> mChannelIds;
    private ArrayList<String> mItems;
    /**
     * Index of the highlighted row; a value outside 0 to items minus 1 highlights nothing.
     */
    private int mSelectedIdx;
    private SelectionAdapterListener mListener;
    
    public SelectionAdapter(int selectionType, Context context, 
            ArrayList<String> channelIds, ArrayList<String> items, 
            int selectedIdx, SelectionAdapterListener listener) {
        mSelectionType = selectionType;
        mContext = context;
        // The lists are stored as passed, not copied.
        mChannelIds = channelIds;
        mItems = items;
        mSelectedIdx = selectedIdx;
        mListener = listener;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
        case VIEW_TYPE_BODY:
            View view = LayoutInflater.from(mContext).
                inflate(R.layout.choice_item, parent, false);
            viewHolder = new ViewHolder(view);
            break;
            
        // The footer is a 1px-wide, 80dp-tall blank view that leaves space below the last choice.
        case VIEW_TYPE_FOOTER:
            View v = new View(mContext);
            v.setLayoutParams(new LinearLayoutCompat.LayoutParams(1, 
                    SizeUtils.convertDipToPixels(mContext, 80)));
            viewHolder = new EmptyViewHolder(v);
            break;
            
        }
        // Stays null only for a view type other than the two getItemViewType produces.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case VIEW_TYPE_BODY:
                ViewHolder viewHolder = (ViewHolder) holder;
                // The selected flag is worked out per row from the stored index.
                viewHolder.bind(position, (position == mSelectedIdx) ? true : false);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer; an empty item list gives only the footer.
        return mItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // Only the last position is the footer; for example, 3 items give positions 0-2 as choices
        // and 3 as the footer.
        if (position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_BODY;
        }
    }

    /**
     * Maps a known edition channel id to its flag image; any other id leaves the image as it was.
     */
    private void setupEditionFlag(ImageView flagView, int position) {
        String channelId = mChannelIds.get(position);
        if (channelId.equals("indonesia-news")) {
            flagView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.flag_id));
            
        } else if (channelId.equals("malaysia-news")) {
            flagView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.flag_ms));
            
        } else if (channelId.equals("myanmar-news")) {
            flagView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.flag_my));
            
        } else if (channelId.equals("philippines-news")) {
            flagView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.flag_ph));
            
        } else if (channelId.equals("singapore-news")) {
            flagView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.flag_sg));
            
        } else if (channelId.equals("thai-news")) {
            flagView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.flag_th));
            
        } else if (channelId.equals("vietnam-news")) {
            flagView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.flag_vi));
        }
    }
    
    /**
     * Receives the chosen item's text and its index in mItems.
     */
    public interface SelectionAdapterListener {
        public void onSelected(String selection, int position);
    }
    
    private class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mChoiceLayout;
        private RadioButton mRadioButton;
        private ImageView mFlag;
        private ImageView mSelection;
        private TextView mChoice;

        public ViewHolder(View view) {
            super(view);
            
            mChoiceLayout = (LinearLayout) view.findViewById(R.id.choice_layout);
            mRadioButton = (RadioButton) view.findViewById(R.id.rdoButton);
            mFlag = (ImageView) view.findViewById(R.id.ivFlag);
            mSelection = (ImageView) view.findViewById(R.id.ivSelection);
            mChoice = (TextView) view.findViewById(R.id.tvChoice);
        }

        /**
         * Every row is first reset to the unselected look and then changed if selected, because
         * holders are reused and could still show another row's highlight.
         */
        public void bind(final int position, boolean selected) {
            final String choiceName = mItems.get(position);
            mRadioButton.setChecked(false);
            mChoice.setText(choiceName);
            mChoice.setTextColor(mContext.getResources().
                    getColor(R.color.spot_secondary_text));
            mSelection.setImageDrawable(mContext.getResources().
                getDrawable(R.mipmap.ic_action_uncheck));
            mChoiceLayout.setBackgroundColor(mContext.getResources().
                    getColor(R.color.spot_primary_background));
            if (selected) {
                mRadioButton.setChecked(true);
                mChoice.setTextColor(mContext.getResources().
                        getColor(R.color.custom_highlight_btn_normal_background));
                mSelection.setImageDrawable(mContext.getResources().
                    getDrawable(R.mipmap.ic_action_checked));
                mChoiceLayout.setBackgroundColor(mContext.getResources().
                        getColor(R.color.spot_item_background));
            }
            // The position and choice name are captured at bind time, so a tap reports the item
            // this holder last showed.
            mChoiceLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinds every row, so the old choice loses its selected look and this one
                    // takes it.
                    mSelectedIdx = position;
                    notifyDataSetChanged();
                    if (mListener != null) {
                        mListener.onSelected(choiceName, position);
                    }
                }
            });
            
            // 设置flag
            switch (mSelectionType) {
                // The selection type is fixed for the adapter, so views hidden below never need to
                // be shown again on the same holder.
                case SELECTION_EDITION: {
                    mFlag.setVisibility(View.VISIBLE);
                    setupEditionFlag(mFlag, position);
                }
                break;
                
                case SELECTION_LANGUAGE:
                case SELECTION_GENDER:
                    mFlag.setVisibility(View.GONE);
                    break;
                    
                // Age groups show only the text, centered and larger, with neither a check image
                // nor a flag.
                case SELECTION_AGE_GROUP:
                    mSelection.setVisibility(View.GONE);
                    mFlag.setVisibility(View.GONE);
                    mChoice.setTypeface(
                    		EumakhApplication.getApplication(mContext).getLatoRegularTypeface());
                    mChoice.setGravity(Gravity.CENTER);
                    // The size is in scaled pixels, the unit TextView.setTextSize(float) uses.
                    mChoice.setTextSize(18);
                default:
                    break;
            }
        }
    }
    
    // Empty ViewHolder
    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
        
    }
    
}
