package com.melmevel.utils.in_app_purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it in its purchase data JSON.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSku;

    Purchase(String json) throws JSONException {
        mOriginalJson = json;
        mSku = new JSONObject(json).getString("productId");
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
