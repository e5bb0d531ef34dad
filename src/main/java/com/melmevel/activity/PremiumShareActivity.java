/*
 * Lets a user extend a premium product by sharing it, showing the product image, title and a
 * priced description. `onCreate` reads the item and launch type and sets the title, closing the
 * screen if no item was passed. It then binds the Play billing service. On connection,
 * `getPremiumPrice` looks up the item's price synchronously, and only then does `setupComponent`
 * build the views, so the description can include the fetched price. Share buttons for Facebook,
 * Messenger and WhatsApp appear only when those apps are installed. The other-apps button is
 * always wired.
 */
package com.melmevel.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.melmevel.model.Feed;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ImageUtils;
import com.melmevel.utils.PremiumUtils;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.ShareUtils;
import com.bumptech.glide.Priority;

import java.util.ArrayList;

import org.json.JSONObject;

public class PremiumShareActivity extends BaseActivity {

    private Feed mPremiumItem;
    public static final String ARGS_PREMIUM_ITEM = "PREMIUM_ITEM";
    public static final String ARGS_LAUNCH_TYPE = "LAUNCH_TYPE";

    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    /**
     * These stay null until a details entry matching the campaign id is returned. In that case the
     * description falls back to fixed price text.
     */
    private String mPremiumPrice;
    private String mPremiumCurrency;

    private String mLaunchType;

    private TextView mTitleView;
    private TextView mDescView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_right, R.anim.zoom_out);
        setContentView(R.layout.premium_share_activity);

        Intent intent = getIntent();
        if (intent != null) {
            mPremiumItem = (Feed) intent.getSerializableExtra(ARGS_PREMIUM_ITEM);
            mLaunchType = intent.getStringExtra(ARGS_LAUNCH_TYPE);
        }

        // Without an item there is nothing to show or share, so the screen closes.
        if (mPremiumItem != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            String versionName = PremiumUtils.getPremiumVersionSubTitle(mPremiumItem.getExtraCampaignId());
            getSupportActionBar().setTitle(versionName);

        } else {
            finish();
        }

        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            // Order matters here: the price lookup finishes before the views are filled, since
            // `setupComponent` reads `mPremiumPrice`.
            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                getPremiumPrice();
                setupComponent();

            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    /**
     * Queries Play for the details of the single campaign id. On response code 0, it scans
     * `DETAILS_LIST` and keeps the price and currency of the entry whose productId matches. Any
     * failure is only printed, leaving both fields null.
     */
    private void getPremiumPrice() {
        try {
            ArrayList<String> skuList = new ArrayList<String>();
            skuList.add(mPremiumItem.getExtraCampaignId());
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> responseList
                        = skuDetails.getStringArrayList("DETAILS_LIST");
                for (Object thisResponse : responseList) {
                    JSONObject object = new JSONObject(thisResponse.toString());
                    String skuId = object.getString("productId");
                    if (skuId != null && skuId.equals(mPremiumItem.getExtraCampaignId())) {
                        mPremiumPrice = object.getString("price");
                        mPremiumCurrency = object.getString("price_currency_code");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupComponent() {
        ImageView imageView = (ImageView) findViewById(R.id.premium_image);
        // The image view is shown only for a non-empty thumbnail URL, loaded with the item's own
        // size type and fuzz setting.
        if (mPremiumItem.getThumbnailUrl() != null && mPremiumItem.getThumbnailUrl().length() > 0) {
            int loadingSize = mPremiumItem.getImageLoadingSizeType();
            boolean shouldFuzz = mPremiumItem.getImageShouldFuzz();

            ImageUtils.getInstance().loadImage(this, imageView, mPremiumItem.getThumbnailUrl(),
                    loadingSize, shouldFuzz, Priority.IMMEDIATE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        mTitleView = (TextView) findViewById(R.id.title);
        mDescView = (TextView) findViewById(R.id.desc);
        String title = PremiumUtils.getPremiumVersionTitle(mPremiumItem.getExtraCampaignId());
        if (title != null) {
            mTitleView.setText(title);
        }

        // The description template takes one placeholder for the price. For example, currency
        // "MYR" and price "4.90" insert "MYR 4.90". The result is rendered as HTML.
        String desc = PremiumUtils.getPremiumVersionDescription(mPremiumItem.getExtraCampaignId());
        if (desc != null) {
            String formatDesc = "";
            if (mPremiumPrice != null) {
                formatDesc = String.format(desc, mPremiumCurrency  + " " + mPremiumPrice);
            } else {
                formatDesc = String.format(desc, "SGD 2.58");
            }
            mDescView.setText(Html.fromHtml(formatDesc));

        }

        RelativeLayout btnFacebook = (RelativeLayout) findViewById(R.id.btn_facebook);
        // Each channel button is shown only when its app's package is installed. The listener is
        // given the channel name and the launch type for tracking.
        if (ShareUtils.appExists("com.facebook.katana")) {
            btnFacebook.setOnClickListener(new PremiumUtils.PremiumShareListener(PremiumShareActivity.this, mPremiumItem, "facebook", mLaunchType));
            btnFacebook.setVisibility(View.VISIBLE);
        } else {
            btnFacebook.setVisibility(View.GONE);
        }

        RelativeLayout btnMessenger = (RelativeLayout) findViewById(R.id.btn_messenger);
        if (ShareUtils.appExists("com.facebook.orca")) {
            btnMessenger.setOnClickListener(new PremiumUtils.PremiumShareListener(PremiumShareActivity.this, mPremiumItem, "messenger", mLaunchType));
            btnMessenger.setVisibility(View.VISIBLE);
        } else {
            btnMessenger.setVisibility(View.GONE);
        }

        RelativeLayout btnWhatsapp = (RelativeLayout) findViewById(R.id.btn_whatsapp);
        if (ShareUtils.appExists("com.whatsapp")) {
            btnWhatsapp.setOnClickListener(new PremiumUtils.PremiumShareListener(PremiumShareActivity.this, mPremiumItem, "whatsapp", mLaunchType));
            btnWhatsapp.setVisibility(View.VISIBLE);
        } else {
            btnWhatsapp.setVisibility(View.GONE);
        }

        RelativeLayout btnInvite = (RelativeLayout) findViewById(R.id.btn_otherapps);
        // The other-apps button is never hidden and passes a null channel.
        btnInvite.setOnClickListener(new PremiumUtils.PremiumShareListener(PremiumShareActivity.this, mPremiumItem,  null, mLaunchType));
    }

    /**
     * The toolbar home item and the back key both leave through `onFinish`, which plays the
     * reverse of the entry animation.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onFinish();
        }

        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onFinish();
    }

    private void onFinish() {
        finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_right);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // On devices the settings check does not report as tablets, orientation is locked to
        // portrait after any configuration change.
        boolean isTablet = SettingsUtils.getInstance().checkUserDevice();
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


}
