package com.melmevel.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevel.EumakhApplication;
import com.melmevel.news.malaysia.R;

/**
 * Single-choice list of editions. mSelected is an index into mEditions, and a value outside the
 * array highlights no row.
 */
public class EditionSelectionAdapter extends RecyclerView.Adapter {

	private Context mContext;
	private String[] mEditions;
	private int mSelected;
	private EditionSelectionAdapterListener mListener;

	public interface EditionSelectionAdapterListener {
		/**
		 * Interface method that passes an edition and an index back into the app
		 * @param edition An edition put back to the app
		 * @param index The index the edition is selected, usually from the list of options
		 */
		public void onSelected(String edition, int index);
	}

	public EditionSelectionAdapter(Context context, String[] editions, int selected, EditionSelectionAdapterListener listener) {
		mEditions = editions;
		mSelected = selected;
		mContext = context;
		mListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new EditionViewHolder(View.inflate(mContext, R.layout.edition_selection_cell, null));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		EditionViewHolder editionHolder = (EditionViewHolder) holder;
		editionHolder.bind(position, (position == mSelected));
	}

	public int getItemCount() {
		// mEditions must be non-null.
		return mEditions.length;
	}

	private class EditionViewHolder extends RecyclerView.ViewHolder {

		private View mRoot;
		private TextView mText;

		public EditionViewHolder(View itemView) {
			super(itemView);
			mRoot = itemView;
			mText = (TextView) itemView.findViewById(R.id.tvText);
		}
		
		public void bind(final int index, boolean selected) {
			// set the texts
			final String text = mEditions[index];
			mText.setText(text);
			// set the text colors on selection
			mText.setTypeface(EumakhApplication.getApplication(mContext).getLatoLightTypeface());
			mText.setTextColor(mContext.getResources().getColor(R.color.spot_hint_text));
			if ( selected ) {
				mText.setTypeface(EumakhApplication.getApplication(mContext).getLatoRegularTypeface());
				mText.setTextColor(mContext.getResources().getColor(R.color.spot_secondary_text));
			}
            // set the click listener here
			mRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mark this edition into the current selection state
					mSelected = index;
					notifyDataSetChanged();
					// call the listener
					if ( mListener != null ) {
						mListener.onSelected(text, index);
					}
				}
			});
		}
	}

}
