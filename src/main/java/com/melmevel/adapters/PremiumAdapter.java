/*
 * Lists premium products, each held as a Feed, with one row per item showing a name and an
 * expiration text built by PremiumUtils plus unlock and extend buttons. Button clicks go to a
 * listener kept in a static field, so every instance shares the listener of the most recently
 * constructed adapter. Each bind sets the crown and button visibility twice, and the end-date
 * check runs last and sets all three views in both branches.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevel.model.Feed;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.PremiumUtils;

import java.util.List;

/**
 * This class is adapter for list of Premium products.
 */
public class PremiumAdapter extends RecyclerView.Adapter {
	/**
	 * Kept as given; the size is read again on each getItemCount call.
	 */
	private List<Feed> mProducts;
	private Context mContext;

	/**
	 * Static so the static ViewHolder class can reach it; each new adapter replaces it for all
	 * instances.
	 */
	private static PremiumAdapterListener mListener;

	public PremiumAdapter(Context context, List<Feed> products, PremiumAdapterListener listener) {
		mProducts = products;
		mContext = context;

		mListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated against the parent without attaching, so the parent's layout parameters apply
		// and RecyclerView adds the view itself.
		View view = LayoutInflater.from(mContext).inflate(R.layout.premium_item, parent, false);

		ViewHolder viewHolder = new ViewHolder(view);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		// Positions map one to one onto mProducts, with no header or footer rows.
		viewHolder.bind(mContext, mProducts.get(position));
	}

	@Override
	public int getItemCount() {
		return mProducts.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView productNameView;
		public TextView productDescView;
		public TextView btnUnlock;
		public TextView btnExtend;
		public ImageView vipCrown;

		public ViewHolder(View view) {
			super(view);
			view.setOnClickListener(null);  //Clears the click listener

			productNameView = (TextView) view.findViewById(R.id.product_name);
			productDescView = (TextView) view.findViewById(R.id.product_desc);
			btnUnlock = (TextView) view.findViewById(R.id.btn_unlock);
			btnExtend = (TextView) view.findViewById(R.id.btn_extend);
			vipCrown = (ImageView) view.findViewById(R.id.vip_crown);
		}

		public void bind(final Context context, final Feed item) {
			// The name comes from the campaign id and is also passed into the expiration text.
			String productName = PremiumUtils.getPremiumVersionName(item.getExtraCampaignId());
			productNameView.setText(productName);

			String productExpiration = PremiumUtils.getPremiumExpiration(context, item.getExtraPremiumExpiration(), productName);
			productDescView.setText(productExpiration);

			// Both listeners capture this item and are replaced on every bind, so a recycled row
			// never reports an older item.
			btnUnlock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onUnlockClicked(item);
					}
				}
			});

			btnExtend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null)
						mListener.onExtendClicked(item);
				}
			});

			int state = PremiumUtils.getPremiumState(item.getExtraPremiumExpiration());
			// Values -1 and 0 show the buttons, 1 shows the crown, and any other value leaves the
			// visibility as it was.
			switch (state) {
				case -1:
				case 0:
					vipCrown.setVisibility(View.GONE);
					btnUnlock.setVisibility(View.VISIBLE);
					btnExtend.setVisibility(View.VISIBLE);
					break;
				case 1:
					//Hide buttons
					vipCrown.setVisibility(View.VISIBLE);
					btnUnlock.setVisibility(View.GONE);
					btnExtend.setVisibility(View.GONE);
					break;
			}

			//Disable buttons for premium users
			String endDate = PremiumUtils.getPremiumPreference(item.getExtraCampaignId());
			// When isPremiumDeadline returns false for the stored end date, the crown replaces the
			// buttons; otherwise the buttons replace the crown, whatever the state switch chose.
			if (!PremiumUtils.isPremiumDeadline(endDate)) {
				//Hide buttons
				vipCrown.setVisibility(View.VISIBLE);
				btnUnlock.setVisibility(View.GONE);
				btnExtend.setVisibility(View.GONE);
			} else {
				//Show buttons
				vipCrown.setVisibility(View.GONE);
				btnUnlock.setVisibility(View.VISIBLE);
				btnExtend.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Implemented by the owner of the adapter and set in the constructor.
	 */
	public interface PremiumAdapterListener {
		void onUnlockClicked(Feed feed);
		void onExtendClicked(Feed feed);
	}
}
