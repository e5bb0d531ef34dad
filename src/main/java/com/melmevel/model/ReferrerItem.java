/*
 * Holds one referral record: the constructor stores the type, user, product, purchase method and
 * month count, and logs them at debug level. After construction, only purchaseDetail can change,
 * through its setter. The class is Serializable, so instances can be written with Java
 * serialization.
 */
package com.melmevel.model;

import android.util.Log;

import com.melmevel.utils.ReferrerEnum;

import java.io.Serializable;

/**
 * Referrer model class
 */
public class ReferrerItem implements Serializable {

    private static final String TAG = ReferrerItem.class.getSimpleName();

    private ReferrerEnum type;
    private String userId;
    private String productId;
    private String purchaseMethod;
    private String purchaseDetail;
    /**
     * Month count as passed in; the constructor applies no range check, so zero or negative values
     * are stored unchanged.
     */
    private int months;

    public ReferrerItem(ReferrerEnum type, String userId, String productId, String purchaseMethod, int months) {
        this.type = type;
        this.userId = userId;
        this.productId = productId;
        this.purchaseMethod = purchaseMethod;
        this.months = months;

        Log.d(TAG, "type=" + type + ", userId=" + userId + ", productId=" + productId + ", purchaseMethod="
                + purchaseMethod + ", months=" + months);
    }

    public ReferrerEnum getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseMethod() {
        return purchaseMethod;
    }

    /**
     * purchaseDetail is the one field the constructor leaves out, so it stays null until this is
     * called.
     */
    public void setPurchaseDetail(String purchaseDetail) {
        this.purchaseDetail = purchaseDetail;
    }

    public String getPurchaseDetail() {
        return purchaseDetail;
    }


    public int getMonths() {
        return months;
    }
}
