/*
 * Shows a congratulation screen after a premium product is unlocked, filling a string resource
 * with the product name that `PremiumUtils` derives from the product id passed in the intent. The
 * "enjoy" button, the toolbar home item and the back key all end in `refreshFeeds`. It posts a
 * `RefreshMainFeedEvent` and closes the screen. The activity is itself registered on the default
 * `EventBus` from `onCreate` until `onDestroy`, so it receives its own event and opens
 * `FeedActivity`.
 */
package com.melmevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.melmevel.events.RefreshMainFeedEvent;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.PremiumUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PremiumCongratulationActivity extends BaseActivity {

    private String productId;
    public static final String ARGS_PREMIUM_PRODUCT_ID = "PREMIUM_PRODUCT_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_bottom, R.anim.zoom_out);
        setContentView(R.layout.premium_congratulation_activity);

        getSupportActionBar().hide();

        Intent intent = getIntent();
        if (intent != null) {
            productId = intent.getStringExtra(ARGS_PREMIUM_PRODUCT_ID);
        }

        if (productId == null) finish();

        setupComponent();

        EventBus.getDefault().register(this);
    }

    private void setupComponent() {
        TextView mDescView = (TextView) findViewById(R.id.desc);
        String productName = PremiumUtils.getPremiumVersionName(productId);
        // The congratulation resource is a format string whose placeholder takes the product's
        // display name.
        String desc = String.format(getResources().getString(R.string.premium_congratulation), productName);
        if (desc != null) {
            mDescView.setText(desc);
        }

        TextView btnEnjoy = (TextView) findViewById(R.id.btn_enjoy);
        btnEnjoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshFeeds();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            refreshFeeds();
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        refreshFeeds();
    }

    /**
     * The post happens before `finish()`, so this still-registered activity receives its own event
     * and starts `FeedActivity` while closing.
     */
    private void refreshFeeds() {
        EventBus.getDefault().post(new RefreshMainFeedEvent());
        finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_bottom);
    }

    /**
     * With the default thread mode, delivery happens on the posting thread. Every post here comes
     * from a UI callback, so `startActivity` runs on the main thread.
     */
    @Subscribe
    public void onEventMainThread(RefreshMainFeedEvent event) {
        Intent i = new Intent(this, FeedActivity.class);
        startActivity(i);
    }

}
