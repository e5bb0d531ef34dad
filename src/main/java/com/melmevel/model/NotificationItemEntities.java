/*
 * Holds one type/value string pair attached to a notification, read by Gson from "type" and
 * "value" and stored by Realm through accessors that read and write the same two fields.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import io.realm.NotificationItemEntitiesRealmProxyInterface;
import io.realm.RealmObject;

public class NotificationItemEntities extends RealmObject implements NotificationItemEntitiesRealmProxyInterface {

    @SerializedName("type")
    public String type;
    @SerializedName("value")
    public String value;

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }
}
