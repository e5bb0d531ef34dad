/*
 * Shows the user's selected feed sections in a list that DeliveryAdapter renders, and treats
 * leaving the screen as saving. onCreate reads an optional referrer from the launching intent,
 * passes it to the adapter and sends it with a page-shown tracking event. Both the Up button and
 * the back key end in onBackPressed, which sends the profile update and shows the saved toast.
 */
package com.melmevel.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

import com.melmevel.adapters.DeliveryAdapter;
import com.melmevel.api.TrackingProvider;
import com.melmevel.data.SectionDataHelper;
import com.melmevel.model.FeedSection;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.UserAccount;
import com.segment.analytics.Properties;

import java.util.List;

/**
 * Lists the selected feed sections for the delivery settings.
 */
public class DeliveryActivity extends AppCompatActivity {


	private static final String TAG = "DeliveryActivity";
	public static final String ARGS_REFERRER = "ARGS_REFERRER";

	private DeliveryAdapter mAdapter;
	private RecyclerView mList;
	/**
	 * Starts empty, but whenever an intent is present it is replaced by the ARGS_REFERRER extra,
	 * so it becomes null if the caller did not supply that extra.
	 */
	private String referrer = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_delivery_activity);
		overridePendingTransition(R.anim.slide_in_right, R.anim.zoom_out);
		if (getIntent() != null) {
			referrer = getIntent().getStringExtra(ARGS_REFERRER);
		}

		mList = (RecyclerView) findViewById(R.id.rvList);

        SectionDataHelper sectionDataHelper = SectionDataHelper.getInstance();
		// The adapter is built from whatever list the shared SectionDataHelper currently reports
		// as selected.
		List<FeedSection> sections = sectionDataHelper.getSelectedSections();
		mAdapter = new DeliveryAdapter(DeliveryActivity.this, sections, referrer);

		mList.setLayoutManager(new LinearLayoutManager(this));
		mList.setAdapter(mAdapter);

		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			actionbar.setTitle(R.string.delivery_title);
			actionbar.setDisplayHomeAsUpEnabled(true);
		}
		Properties props = new Properties();
		props.put("referrer",referrer);
		TrackingProvider.track("Shown Notification Delivery Page",props);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean handled = false;

		// Up is routed through onBackPressed so it takes the same save path as the back key; any
		// other item reports false.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			handled = true;
		}

		return handled;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
        // Runs after super.onBackPressed has already begun finishing the activity; the profile
        // update is sent with a null first argument and the delivery settings label.
        UserAccount.updateUserProfile(null, "delivery settings");
		Toast.makeText(DeliveryActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
		finish();

		overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_right);
	}
}
