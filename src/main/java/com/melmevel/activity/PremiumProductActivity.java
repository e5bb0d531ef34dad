/*
 * Lists premium products and runs Google Play in-app purchases for them. `onCreate` binds the Play
 * billing service, and only once it connects does `loadPremiumList` fetch the product JSON on the
 * thread pool. The result is handed through `mHandler` back to the main thread, where it refills
 * `productItems`, the list the adapter renders. From there, a purchase goes from
 * `unlockPremiumProduct` to the Play buy intent. It returns in `onActivityResult`, which reports
 * the purchase on a pool thread, opens the premium deep link and closes the screen. When the
 * screen was opened with an item and the unlock flag, the purchase can start automatically right
 * after the list loads.
 */
package com.melmevel.activity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.melmevel.adapters.PremiumAdapter;
import com.melmevel.api.PremiumProvider;
import com.melmevel.api.TrackingProvider;
import com.melmevel.model.Feed;
import com.melmevel.model.ReferrerItem;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.ThreadPoolManager;
import com.melmevel.utils.PremiumUtils;
import com.melmevel.utils.ReferrerEnum;
import com.melmevel.utils.UserAccount;
import com.melmevel.widget.EmptyLayout;
import com.melmevel.widget.LoadingBox;
import com.segment.analytics.Properties;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumProductActivity extends BaseActivity {

    /**
     * Together with `mPremiumItem`, this flag decides whether a purchase is launched automatically
     * once products arrive.
     */
    private boolean isUnlock = false;
    public static final String ARGS_PREMIUM_UNLOCK = "PREMIUM_UNLOCK";
    public static final String ARGS_PREMIUM_ITEM = "PREMIUM_ITEM";

    private Feed mPremiumItem;

    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    private static final String TAG = "PremiumProductActivity";
    private static final int MESSAGE_LOAD_PRODUCTS_COMPLETE = 10;
    /**
     * This is the same list instance given to the adapter, so it is mutated in place and followed
     * by `notifyDataSetChanged`. This only happens inside `mHandler`, on the main thread.
     */
    private ArrayList<Feed> productItems = new ArrayList<>();
    private PremiumAdapter mAdapter;
    private Snackbar mSnackBar;
    private EmptyLayout emptyView;

    private static final int REQUEST_BUY = 1001;

    private RecyclerView mList;
    private LoadingBox loadingBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_right, R.anim.zoom_out);
        setContentView(R.layout.premium_product_activity);

        Intent intent = getIntent();
        if (intent != null) {
            mPremiumItem = (Feed) intent.getSerializableExtra(ARGS_PREMIUM_ITEM);
            isUnlock = intent.getBooleanExtra(ARGS_PREMIUM_UNLOCK, false);
        }

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setTitle(R.string.activity_premium_unlock);
        }

        // Setup Empty Page
        setupEmptyPage();

        mList = (RecyclerView) findViewById(R.id.premium_list);
        mList.setLayoutManager(new LinearLayoutManager(this));
        mList.setItemAnimator(new DefaultItemAnimator());

        // "Unlock" starts the purchase flow. "Extend" opens the share screen for the item, tagging
        // it with the launch type "Premium page".
        mAdapter = new PremiumAdapter(this, productItems,
                new PremiumAdapter.PremiumAdapterListener() {

                    @Override
                    public void onUnlockClicked(Feed item) {
                        unlockPremiumProduct(item, "Premium page");
                    }

                    @Override
                    public void onExtendClicked(Feed item) {
                        Intent intent = new Intent(PremiumProductActivity.this, PremiumShareActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(PremiumShareActivity.ARGS_PREMIUM_ITEM, item);
                        bundle.putString(PremiumShareActivity.ARGS_LAUNCH_TYPE, "Premium page");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
        mList.setAdapter(mAdapter);

        loadingBox = (LoadingBox) findViewById(R.id.loading_box);
        loadingBox.loading();

        // Products are loaded only after the billing service connects, so neither the list nor any
        // automatic unlock can run before `mService` is set. A disconnect resets `mService` to
        // null.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                loadPremiumList();
            }
        };

        // The billing service is bound through its action, restricted to the Play Store package so
        // the intent is explicit.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean ret = false;

        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            ret = true;
        }

        return ret;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the back handling, the exit animation mirrors the slide-in used in `onCreate`.
        finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_right);
    }

    private void loadPremiumList() {
        // The network fetch runs on the API thread pool. If it throws, the exception is only
        // printed and no message is sent, so the handler never runs for that attempt.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {

                    final PremiumProvider provider = new PremiumProvider();
                    JSONArray products = provider.getPremiumProducts();

                    Message msg = mHandler.obtainMessage(MESSAGE_LOAD_PRODUCTS_COMPLETE, products);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ThreadPoolManager.startApiRequestTask(task);
    }

    /**
     * Created during construction on the main thread, so the handler is bound to the main looper
     * and touches views and the adapter safely.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) return;
            switch (msg.what) {
                case MESSAGE_LOAD_PRODUCTS_COMPLETE:
                    if (loadingBox != null) {
                        loadingBox.dismiss();
                    }
                    if (msg.obj != null) {
                        // The list is cleared before refilling so a second result replaces entries
                        // instead of duplicating them.
                        productItems.clear();
                        JSONArray data = (JSONArray) msg.obj;
                        try {
                            for (int i = 0; i < data.length(); i++) {
                                // Each entry is parsed separately, so a malformed one is skipped
                                // alone. For example, 5 entries with a bad third one yield 4
                                // products.
                                try {
                                    Feed item = Feed.fromExtraJSON(data.getJSONObject(i));
                                    productItems.add(item);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mAdapter.notifyDataSetChanged();

                        // Auto-unlock needs all three conditions: an item passed in, the deadline
                        // check on its stored end date passing, and the unlock flag. The launch
                        // type "Premium feed" separates it in tracking from the button path.
                        if (mPremiumItem != null) {
                            String endDate = PremiumUtils.getPremiumPreference(mPremiumItem.getExtraCampaignId());
                            if (PremiumUtils.isPremiumDeadline(endDate) && isUnlock) {
                                unlockPremiumProduct(mPremiumItem, "Premium feed");
                            }
                        }

                    } else {
                        // A null result means nothing to show, so the empty layout is revealed.
                        // Its button leads back out of the screen.
                        if (emptyView != null && emptyView.getVisibility() == View.GONE) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
            }
        }
    };

    /**
     * Setup empty layout
     */
    private void setupEmptyPage() {

        emptyView = (EmptyLayout) findViewById(R.id.emptyView);

        emptyView.setupEmptyLayout(2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        emptyView.setVisibility(View.GONE);
    }

    /**
     * Tracks the click, then asks billing API version 3 for an "inapp" buy intent, with a random
     * UUID as the developer payload. Launching the returned sender with `REQUEST_BUY` routes the
     * outcome to `onActivityResult`. Any exception, including a call made while `mService` is
     * null, is only printed.
     */
    private void unlockPremiumProduct(Feed item, String launchType) {
        try {
            Properties properties = new Properties();
            properties.put("referrer", "premium unlock button");
            properties.put("contentId", item.getExtraCampaignId());
            properties.put("purchaseMethod", "unlock");
            properties.put("launchType", launchType);
            TrackingProvider.track("Clicked Unlock Premium", properties);
            Log.d(TAG, "product_id=" + item.getExtraCampaignId());
            Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                    item.getExtraCampaignId(), "inapp", UUID.randomUUID().toString());
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent != null) {
                startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_BUY,
                        new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        // A billing response code of 0 means the purchase succeeded. The purchase JSON under
        // `INAPP_PURCHASE_DATA` supplies the product id.
        if (requestCode == REQUEST_BUY) {
            if (resultCode == RESULT_OK) {
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                if (responseCode == 0) {
                    try {
                        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                        JSONObject jsonObject = new JSONObject(purchaseData);
                        String productId = jsonObject.getString("productId");
                        Log.d(TAG, "purchased product_id=" + productId);

                        String purchaseDetail = jsonObject.toString();

                        // The server upgrade runs asynchronously on the pool. The deep link,
                        // tracking and `finish` happen immediately and do not wait for it.
                        postPremiumUnlock(productId, purchaseDetail);
                        PremiumUtils.openDeepLinkPremium(PremiumProductActivity.this, productId);

                        Properties properties = new Properties();
                        properties.put("referrer", "premium unlock button");
                        properties.put("contentId", productId);
                        properties.put("purchaseMethod", "unlock");
                        TrackingProvider.track("Unlocked Premium", properties);
                        finish();
                    } catch (JSONException e) {
                        mSnackBar = Snackbar.make(findViewById(android.R.id.content), R.string.unlock_premium_fail, Snackbar.LENGTH_LONG);
                        mSnackBar.show();

                        Mint.logException(e);
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Builds a VIP `ReferrerItem` from the current user id, the product id, the method "unlock"
     * and the default month count. It attaches the full purchase JSON, then hands it to
     * `PremiumUtils.upgradePremiumUser` off the main thread.
     */
    private void postPremiumUnlock(final String productId, final String purchaseDetail) {
        Runnable checkUserTask = new Runnable() {
            @Override
            public void run() {
                String userId = UserAccount.getInstance().getUserId();

                ReferrerItem referrerItem = new ReferrerItem(ReferrerEnum.VIP, userId, productId,
                        "unlock", PremiumUtils.DEFAULT_UNLOCK_MONTH);

                if (purchaseDetail != null) {
                    referrerItem.setPurchaseDetail(purchaseDetail);
                }

                PremiumUtils.upgradePremiumUser(referrerItem);
            }
        };
        ThreadPoolManager.startApiRequestTask(checkUserTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The service is unbound only while a connected reference is held. After a disconnect,
        // `mService` is null and unbinding is skipped.
        if (mService != null) {
            unbindService(mServiceConn);
        }

    }

}
