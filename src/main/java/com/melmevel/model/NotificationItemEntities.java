package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A type and value pair that Realm stores inside a notification.
 */
public class NotificationItemEntities extends RealmObject {

    @SerializedName("type")
    public String type;
    @SerializedName("value")
    public String value;
}
