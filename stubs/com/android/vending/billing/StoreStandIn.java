// Stand-in for the Play Store billing service (not served). It answers unpaid: billing is
// supported, no product details, no purchases, and a buy never completes (ITEM_UNAVAILABLE,
// no BUY_INTENT). Only tests may add SKUs to OWNED_SKUS; getPurchases then reports them owned
// (unsigned), getBuyIntent answers ITEM_ALREADY_OWNED and consumePurchase removes them.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class StoreStandIn extends IInAppBillingService.Stub {
    public static final Set<String> OWNED_SKUS = new CopyOnWriteArraySet<>();

    private static final int OK = 0;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response(OWNED_SKUS.contains(sku) ? ITEM_ALREADY_OWNED : ITEM_UNAVAILABLE);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if ("inapp".equals(type)) {
            for (String sku : OWNED_SKUS) {
                skus.add(sku);
                data.add("{\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku
                        + "\",\"purchaseState\":0,\"purchaseToken\":\"" + token(sku) + "\"}");
                // Purchase data goes out with an empty signature and the continuation token is
                // ignored, unlike the Play Store, which signs each purchase with the key behind
                // the app's license key.
                signatures.add("");
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (String sku : OWNED_SKUS) {
            if (token(sku).equals(purchaseToken)) {
                OWNED_SKUS.remove(sku);
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    private static String token(String sku) {
        return "token-" + sku;
    }
}
