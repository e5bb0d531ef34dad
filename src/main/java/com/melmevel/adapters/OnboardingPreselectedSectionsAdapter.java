/*
 * Lists feed sections that arrive preselected during onboarding, one image row per section, and
 * lets the user deselect or reselect each one. mSubList starts as a copy of every section. Each
 * row's icon toggles its section in mSubList, then calls the listener with the section and its
 * bound position. Adapter positions 0 to size-1 map straight to list indices, and two trailing
 * positions are blank 80dp footers.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevel.model.FeedSection;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class OnboardingPreselectedSectionsAdapter extends RecyclerView.Adapter {

	/**
	 * getItemViewType never returns VIEWTYPE_HEADER, so only body and footer holders are created.
	 */
	private static final int VIEWTYPE_HEADER = 1;
	private static final int VIEWTYPE_BODY = 2;
	private static final int VIEWTYPE_FOOTER = 3;

	private Context mContext;
	private List<FeedSection> mSectionList;
	private List<FeedSection> mSubList;
	private SelectedSectionsListener mListener;

	public interface SelectedSectionsListener{
		void onUnsub(FeedSection section, int position);
	}

	public OnboardingPreselectedSectionsAdapter(Context context, List<FeedSection> sectionList, SelectedSectionsListener listener) {
		mContext = context;
		mSectionList = sectionList;
		// A copy, so toggling never changes mSectionList, and every section begins selected.
		mSubList = new ArrayList<>(sectionList);
		mListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder viewHolder = null;
		View view;

		switch (viewType) {

			case VIEWTYPE_HEADER:
				break;

			case VIEWTYPE_BODY:
				view = View.inflate(mContext, R.layout.sections_image_view_holder, null);
				viewHolder = new ImageSectionViewHolder(view);
				break;

			case VIEWTYPE_FOOTER:
				view = new View(mContext);
				// The height is fixed at creation, which is why binding a footer has nothing to
				// do.
				view.setLayoutParams(new LinearLayoutCompat.LayoutParams(1, SizeUtils.convertDipToPixels(mContext, 80.0F)));
				viewHolder = new EmptyViewHolder(view);
				break;

		}

		return viewHolder;
	}

	@Override
	public int getItemViewType(int position) {
		super.getItemViewType(position);
		int viewType = -1;
		// The last two positions are footers. With 5 sections getItemCount is 7, so positions 5
		// and 6 are spacers and 0 to 4 are rows.
		if (position == getItemCount() - 1 || position == getItemCount() - 2) {
			viewType = VIEWTYPE_FOOTER;
		} else{
			viewType = VIEWTYPE_BODY;
		}

		return viewType;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int
			position) {

		int viewType = getItemViewType(position);
		switch (viewType) {

			case VIEWTYPE_HEADER:
				break;

			case VIEWTYPE_BODY:
				((ImageSectionViewHolder) holder).Bind(mSectionList.get(position), position);
				break;

			case VIEWTYPE_FOOTER:
				break;

		}

	}

	@Override
	public int getItemCount() {
		// One item per section plus two footer spacers; an empty list still yields the two
		// spacers.
		return mSectionList.size() + 2;
	}

	public int getSubListSize(){
		return mSubList.size();
	}

	/**
	 * The live list, not a copy; a section that is reselected after being removed goes to its end.
	 */
	public List<FeedSection> getSelectedSectionsList(){
		return mSubList;
	}

	/**
	 * Sections the user has deselected, in list order, found with List.contains.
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

	private class EmptyViewHolder extends RecyclerView.ViewHolder {

		public EmptyViewHolder(View itemView) {
			super(itemView);
		}

	}

	public class ImageSectionViewHolder extends RecyclerView.ViewHolder {

		private TextView mSectionName;
		private ImageView mSectionImage;
		private ImageView mUnsub;

		public ImageSectionViewHolder(View itemView) {
			super(itemView);

			mSectionName = (TextView) itemView.findViewById(R.id.tvSectionName);
			mSectionImage = (ImageView) itemView.findViewById(R.id.ivSectionImage);
			mUnsub = (ImageView) itemView.findViewById(R.id.ivUnsub);

		}

		/**
		 * position sets the placeholder colour and is passed back through the listener as captured
		 * at bind time.
		 */
		public void Bind(final FeedSection feedSection, final int position) {

			if (mSubList.contains(feedSection)) {
				mUnsub.setImageResource(R.mipmap.ic_action_remove);
			} else {
				mUnsub.setImageResource(R.mipmap.ic_action_new);
			}

			mSectionName.setText(feedSection.getName());

			Glide.with(mContext).load(feedSection.getImage()).placeholder(getImagePlaceholderColor(position)).error
					(getImagePlaceholderColor(position)).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().dontAnimate()
					.into
							(mSectionImage);

			// Toggles even though the listener method is onUnsub: a second click adds the section
			// back at the end of mSubList.
			mUnsub.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (mSubList.contains(feedSection)) {
						mSubList.remove(feedSection);
					} else {
						mSubList.add(feedSection);
					}

					if (mListener != null){
						mListener.onUnsub(feedSection, position);
					}

				}
			});

		}

		/**
		 * Cycles four colours by position modulo 4; position 6 leaves remainder 2, giving
		 * sections_placeholder_3.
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

}
