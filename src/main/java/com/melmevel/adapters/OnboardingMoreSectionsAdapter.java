/*
 * Shows an onboarding list of feed sections where the user picks which ones to follow. Adapter
 * position 0 is a header grid holding the first four sections as tiles. Each middle position is
 * one body row for a later section, and the last position is a blank 80dp spacer. Every tile and
 * row toggles its section in mSubList, the shared selection that starts empty, and then calls the
 * listener. Callers read the result through the getters, and an icon reflects mSubList only as of
 * its holder's last bind.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevel.model.FeedSection;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class OnboardingMoreSectionsAdapter extends RecyclerView.Adapter {

	/**
	 * View types returned by getItemViewType. onCreateViewHolder and onBindViewHolder switch on
	 * the literal values 1, 2 and 3, so these numbers must stay in step with those cases.
	 */
	private final int VIEWTYPE_HEADER = 1;
	private final int VIEWTYPE_BODY = 2;
	private final int VIEWTYPE_FOOTER = 3;

	/**
	 * Number of sections shown as header tiles; body rows start at list index HEADER_SIZE.
	 */
	private final int HEADER_SIZE = 4;

	/**
	 * The caller's list, kept by reference; every position and the item count are derived from its
	 * size.
	 */
	private List<FeedSection> mSectionList;
	/**
	 * Sections the user has selected, in click order. Membership is tested with List.contains, so
	 * it relies on FeedSection equality.
	 */
	private List<FeedSection> mSubList;
	private Context mContext;
	private SelectedSectionsListener mListener;

	public interface SelectedSectionsListener{
		void onSubClicked(FeedSection section);
	}

	public OnboardingMoreSectionsAdapter(Context context, List<FeedSection> sectionList, SelectedSectionsListener listener) {
		mContext = context;
		mSectionList = sectionList;
		mSubList = new ArrayList<FeedSection>();
		mListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int
			viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		View view;

		switch (viewType) {

			case 1:
				view = View.inflate(mContext, R.layout.sections_discover_header_view_holder, null);
				viewHolder = new HeaderViewHolder(view);
				break;

			case 2:
				view = View.inflate(mContext, R.layout.sections_discover_body_view_holder, null);
				viewHolder = new BodyViewHolder(view);
				break;

			case 3:
				// The footer is a bare View whose size is set each time it is bound, in
				// EmptyViewHolder.bind.
				view = new View(mContext);
				viewHolder = new EmptyViewHolder(view);
				break;

		}

		return viewHolder;
	}

	@Override
	public int getItemViewType(int position) {
		super.getItemViewType(position);
		int viewType = -1;
		// With 10 sections getItemCount is 8, so position 0 is the header, 7 is the footer and 1
		// to 6 are body rows. With four or fewer sections the count is 2, so only the header and
		// footer exist.
		if (position == 0) {
			viewType = VIEWTYPE_HEADER;
		} else if (position == getItemCount() - 1) {
			viewType = VIEWTYPE_FOOTER;
		} else {
			viewType = VIEWTYPE_BODY;
		}

		return viewType;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int
			position) {

		int viewType = getItemViewType(position);
		switch (viewType) {

			case 1:
				((HeaderViewHolder) holder).bind(position);
				break;

			case 2:
				((BodyViewHolder) holder).bind(position);
				break;

			// 80 is a height in dp, converted to pixels inside bind.
			case 3:
				((EmptyViewHolder) holder).bind(80);
				break;

		}

	}

	@Override
	public int getItemCount() {

		int itemCount;

		// One item for the header plus one per section past the first four; a short or empty list
		// still gets the header, whose tiles hide individually.
		if (mSectionList.size() < HEADER_SIZE) {
			itemCount = 1;
		} else {
			itemCount = (mSectionList.size() - HEADER_SIZE) + 1;
		}

		// Adds the footer spacer.
		itemCount += 1;
		return itemCount;
	}

	public int getSubListSize(){
		return mSubList.size();
	}

	/**
	 * Returns the live selection list rather than a copy, so caller changes alter what the icons
	 * show on the next bind.
	 */
	public List<FeedSection> getSelectedSectionsList(){
		return mSubList;
	}

	/**
	 * Keeps mSectionList order and scans mSubList once per section.
	 */
	public List<FeedSection> getUnselectedSectionsList(){
		List<FeedSection> unselectedSections = new ArrayList<>();

		for (FeedSection section : mSectionList){
			if (!mSubList.contains(section)){
				unselectedSections.add(section);
			}
		}

		return unselectedSections;
	}

	/**
	 * Binds the single header item as up to four image tiles taken from the front of the list.
	 */
	private class HeaderViewHolder extends RecyclerView.ViewHolder {

		private FrameLayout view1;
		private FrameLayout view2;
		private FrameLayout view3;
		private FrameLayout view4;

		public HeaderViewHolder(View itemView) {
			super(itemView);

			view1 = (FrameLayout) itemView.findViewById(R.id.llDiscover1);
			view2 = (FrameLayout) itemView.findViewById(R.id.llDiscover2);
			view3 = (FrameLayout) itemView.findViewById(R.id.llDiscover3);
			view4 = (FrameLayout) itemView.findViewById(R.id.llDiscover4);

		}

		/**
		 * Called only with position 0, so the tiles take list indices 0 to 3; a tile whose index
		 * is past the end of the list gets a null section.
		 */
		public void bind(int position) {

			FeedSection section1 = null;
			FeedSection section2 = null;
			FeedSection section3 = null;
			FeedSection section4 = null;

			if (mSectionList.size() > position){
				section1 = mSectionList.get(position);
			}

			if (mSectionList.size() > position + 1){
				section2 = mSectionList.get(position + 1);
			}

			if (mSectionList.size() > position + 2){
				section3 = mSectionList.get(position + 2);
			}

			if (mSectionList.size() > position + 3){
				section4 = mSectionList.get(position + 3);
			}

			setView(section1, view1, position);
			setView(section2, view2, position + 1);
			setView(section3, view3, position + 2);
			setView(section4, view4, position + 3);

		}

		private void setView(final FeedSection section, FrameLayout root, int position) {

			ImageView sectionImage = (ImageView) root.findViewById(R.id.ivSectionImage);
			TextView sectionName = (TextView) root.findViewById(R.id.tvSectionName);
			ImageView mSectionActionIcon = (ImageView) root.findViewById(R.id.ivUnsub);

			// A missing section hides its whole tile, so a list of two sections shows two tiles.
			if (section == null) {
				root.setVisibility(View.GONE);
			} else {

				// The icon shows the state at bind time; a click changes mSubList, but this icon
				// is not updated here.
				if (mSubList.contains(section)) {
					mSectionActionIcon.setImageResource(R.mipmap.ic_action_remove);
				} else {
					mSectionActionIcon.setImageResource(R.mipmap.ic_action_new);
				}

				// Placeholder and error both use the tile's slot colour, so each slot keeps a
				// fixed colour while its image loads or if it fails.
				Glide.with(mContext).load(section.getImage()).placeholder(getImagePlaceholderColor(position)).error
						(getImagePlaceholderColor(position)).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter()
						.dontAnimate()
						.into
								(sectionImage);

				// Tapping the image performs the same toggle as the action icon below.
				sectionImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (mSubList.contains(section)) {
							mSubList.remove(section);
						} else {
							mSubList.add(section);
						}

						if (mListener != null){
							mListener.onSubClicked(section);
						}

					}
				});

				sectionName.setText(section.getName());

				mSectionActionIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (mSubList.contains(section)) {
							mSubList.remove(section);
						} else {
							mSubList.add(section);
						}

						if (mListener != null){
							mListener.onSubClicked(section);
						}

					}
				});

			}

		}

		/**
		 * Positions 0 to 3 map in order to the four placeholder colours, one per tile slot.
		 */
		private ColorDrawable getImagePlaceholderColor(int position){

			int colorRes = 0;
			switch(position % 4){
				case 0: colorRes = R.color.sections_placeholder_1; break;
				case 1: colorRes = R.color.sections_placeholder_2; break;
				case 2: colorRes = R.color.sections_placeholder_3; break;
				case 3: colorRes = R.color.sections_placeholder_4; break;
			}

			return new ColorDrawable(mContext.getResources().getColor(colorRes));

		}

	}

	/**
	 * One row for a section that comes after the header tiles.
	 */
	private class BodyViewHolder extends RecyclerView.ViewHolder {

		private TextView mSectionName;
		private ImageView mSub;

		public BodyViewHolder(View itemView) {
			super(itemView);

			mSectionName = (TextView) itemView.findViewById(R.id.tvSectionName);
			mSub = (ImageView) itemView.findViewById(R.id.ivSub);

		}

		public void bind(int position) {

			// Body position 1 maps to index 4, the first section not in the header; in general
			// position p maps to index p + 3.
			final FeedSection section = mSectionList.get(position + HEADER_SIZE - 1);
			mSectionName.setText(section.getName());

			if (mSubList.contains(section)) {
				mSub.setImageResource(R.mipmap.ic_action_close);
			} else {
				mSub.setImageResource(R.mipmap.ic_action_new);
			}

			// Toggles the selection and notifies the listener; the row icon is chosen again only
			// on the next bind.
			mSub.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (mSubList.contains(section)) {
						mSubList.remove(section);
					} else {
						mSubList.add(section);
					}

					if (mListener != null){
						mListener.onSubClicked(section);
					}

				}
			});

		}

	}

	/**
	 * Footer spacer that adds blank space after the last row.
	 */
	private class EmptyViewHolder extends RecyclerView.ViewHolder {

		private View mView;

		public EmptyViewHolder(View itemView) {
			super(itemView);
			mView = itemView;
		}

		/**
		 * Gives the view a width of 1 pixel and a height of the given dp value in pixels, for
		 * example 80 from onBindViewHolder.
		 */
		public void bind(int height) {
			mView.setLayoutParams(new LinearLayoutCompat.LayoutParams(1, SizeUtils.convertDipToPixels(mContext,
					height)));
		}

	}

}
