package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.List;

public class NotificationItem extends RealmObject {

    @PrimaryKey
    public Long primaryKey;

    @SerializedName("datetime")
    public Date datetime;
    public boolean read = false;

    public String type;

    /**
     * Realm skips this list, so its contents are not persisted; only realmEntities survives a
     * reload from the database.
     */
    @Ignore
    public List<NotificationItemEntities> entities;
    /**
     * This is the persisted counterpart of entities, and nothing here copies one list into the
     * other.
     */
    private RealmList<NotificationItemEntities> realmEntities;

    public RealmList<NotificationItemEntities> getRealmEntities() {
        return realmEntities;
    }

    public void setRealmEntities(RealmList<NotificationItemEntities> realmEntities) {
        this.realmEntities = realmEntities;
    }

    @SerializedName("content_id")
    public String contentId;

    @SerializedName("discussion_id")
    public String discussionId;
    @SerializedName("discussion_comment_id")
    public String discussionCommentId;
}
