package com.melmevel.utils.in_app_purchase;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases the store reports as owned, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
