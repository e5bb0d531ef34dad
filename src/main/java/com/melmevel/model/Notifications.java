/*
 * Gson target for a notification list: the "items" array plus "notification_count", which stays 0
 * when absent.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Notifications implements Serializable {

    @SerializedName("items")
    public ArrayList<NotificationItem> items;

    @SerializedName("notification_count")
    public int notificationCount;

}
