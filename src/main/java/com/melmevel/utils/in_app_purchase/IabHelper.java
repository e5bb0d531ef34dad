/*
 * Talks to the store's billing service through its AIDL interface, for one-time inapp products.
 * startSetup binds the service. mService is set as soon as the connection arrives, and until then
 * queryInventoryAsync and launchPurchaseFlow report IABHELPER_NOT_SET_UP. A purchase spans two
 * calls. launchPurchaseFlow stores the request code and listener. The activity then passes its
 * result to handleActivityResult, which clears the listener and verifies the returned purchase.
 * dispose unbinds the service and suppresses pending callbacks. Results carry the store's response
 * codes, and failures detected locally use the negative IABHELPER_ codes.
 */
package com.melmevel.utils.in_app_purchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * In-app billing (store API version 3) for one-time products: binds to the store's billing
 * service, lists the owned products and runs the purchase flow. A purchase counts only when its
 * data carries a signature that verifies against the app's public key.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * The store's codes used here are non-negative and the helper's own codes are negative, so the
     * two never clash.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_NOT_SET_UP = -1005;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * The application context is held, so the binding does not hold on to an activity.
     */
    private final Context mContext;
    private final String mPublicKey;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set and cleared on the main thread by the connection callbacks and read from the inventory
     * worker thread, hence volatile; null before the connection and after a disconnect or dispose.
     */
    private volatile IInAppBillingService mService;
    private ServiceConnection mServiceConnection;
    /**
     * Checked by callbacks that can arrive after dispose, such as a late connection or a posted
     * inventory result.
     */
    private volatile boolean mDisposed;
    /**
     * Together with mPurchaseListener, marks the pending purchase flow; handleActivityResult acts
     * only when the code matches and a listener is set.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and no setup result is
                // reported.
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    // mService stays set even when inapp billing is unsupported; the listener
                    // decides from the response code it receives.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "In-app billing is not supported.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service error during setup.");
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, later calls report not set up until onServiceConnected runs
                // again.
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricts the intent to the store app's package, which bindService needs for a service
        // intent on recent Android releases.
        intent.setPackage("com.android.vending");
        // false means nothing was bound, so setup fails at once with billing unavailable.
        if (!mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Lists the owned products on a worker thread and reports on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // getPurchases is a blocking remote call, so it runs on a new thread and the result is
        // posted back to the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                final IabResult result = queryPurchases(inventory);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After dispose, the result is dropped.
                        if (!mDisposed) {
                            listener.onQueryInventoryFinished(result, inventory);
                        }
                    }
                });
            }
        }).start();
    }

    private IabResult queryPurchases(Inventory inventory) {
        // The volatile field is read once, so a dispose during the query cannot make it null
        // between the check and its use.
        IInAppBillingService service = mService;
        if (service == null) {
            return new IabResult(IABHELPER_NOT_SET_UP, "In-app billing is not set up.");
        }
        String token = null;
        try {
            // Results come in pages. Each page carries a continuation token for the next, and the
            // loop ends when the token is null or empty. An error stops the loop and leaves the
            // purchases already read in the inventory.
            do {
                Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, token);
                int response = responseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory.");
                }
                List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Data and signatures pair by index, so lists of unequal length are rejected.
                if (data == null || signatures == null || data.size() != signatures.size()) {
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response from the billing service.");
                }
                for (int i = 0; i < data.size(); i++) {
                    // The purchase is parsed before the check so the message can name its sku; one
                    // bad signature fails the whole query.
                    Purchase purchase = new Purchase(data.get(i));
                    if (!verify(data.get(i), signatures.get(i))) {
                        return new IabResult(IABHELPER_VERIFICATION_FAILED,
                                "Signature verification failed for " + purchase.getSku() + ".");
                    }
                    inventory.addPurchase(purchase);
                }
                token = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(token));
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service error while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data from the billing service.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String payload) {
        IInAppBillingService service = mService;
        if (service == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "In-app billing is not set up."), null);
            return;
        }
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            int response = responseCode(buy);
            // The buy intent can be missing even with an OK response; that case is reported as a
            // bad response, not as OK.
            PendingIntent buyIntent = buy == null ? null : (PendingIntent) buy.getParcelable("BUY_INTENT");
            if (response != BILLING_RESPONSE_RESULT_OK || buyIntent == null) {
                listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
                        ? IABHELPER_BAD_RESPONSE : response, "Unable to buy " + sku + "."), null);
                return;
            }
            // Stored only once the flow is about to start, for handleActivityResult to match
            // against.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service error while buying."), null);
        } catch (IntentSender.SendIntentException e) {
            // No flow started, so the stored listener is cleared and a later activity result
            // cannot call it.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Could not start the purchase."), null);
        }
    }

    /**
     * Finishes a purchase flow started by launchPurchaseFlow; false when the result is not its.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Results with another request code, or arriving after the flow finished or after dispose,
        // return false and are left to the caller.
        if (requestCode != mRequestCode || listener == null) {
            return false;
        }
        // Cleared before the listener runs, so each flow reports at most once.
        mPurchaseListener = null;
        // If the user backs out, resultCode is not RESULT_OK, so the response is user canceled.
        // RESULT_OK with no data is a bad response. Otherwise the code in the extras decides.
        int response = resultCode != Activity.RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED
                : data == null ? IABHELPER_BAD_RESPONSE : responseCode(data.getExtras());
        String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        if (response != BILLING_RESPONSE_RESULT_OK || json == null) {
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
                    ? IABHELPER_BAD_RESPONSE : response, "The purchase was not completed."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(json);
            // The purchase reaches the listener even when verification fails, with
            // IABHELPER_VERIFICATION_FAILED as its result, so the listener must check the result
            // before granting anything.
            boolean verified = verify(json, data.getStringExtra("INAPP_DATA_SIGNATURE"));
            listener.onIabPurchaseFinished(verified
                    ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.")
                    : new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed for " + purchase.getSku() + "."), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data."), null);
        }
        return true;
    }

    /**
     * After this, no setup, inventory or purchase listener given to this helper gets a further
     * result. A second call finds no connection and only clears the fields again.
     */
    public void dispose() {
        mDisposed = true;
        mPurchaseListener = null;
        if (mServiceConnection != null) {
            try {
                mContext.unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Billing service was not bound", e);
            }
            mServiceConnection = null;
        }
        mService = null;
    }

    /**
     * A missing RESPONSE_CODE counts as OK, while a null bundle or a non-numeric value counts as a
     * bad response. A number of any boxed type is read as an int.
     */
    private static int responseCode(Bundle bundle) {
        if (bundle == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
    }

    /**
     * True only when the signature is an RSA (SHA1withRSA) signature of the data by the app's key.
     */
    private boolean verify(String data, String signature) {
        // Without a key or a signature nothing can be checked, so the purchase counts as
        // unverified.
        if (TextUtils.isEmpty(mPublicKey) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase has no signature or the app has no public key");
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            // The key is a Base64 X.509 encoded public key; a malformed key or malformed Base64
            // throws, and the method returns false.
            verifier.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            // The signature covers the exact purchase JSON string as UTF-8 bytes, so the data must
            // reach this check unchanged.
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Purchase signature not verified", e);
            return false;
        }
    }
}
