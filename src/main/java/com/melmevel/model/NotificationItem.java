/*
 * Holds one notification as both a Gson-parsed JSON record and a Realm-stored object. The
 * realmGet$/realmSet$ pairs implement NotificationItemRealmProxyInterface by reading and writing
 * the same public fields, so Realm and the app share one set of values. The entity list exists
 * twice: a plain List that Realm skips and a RealmList that Realm stores.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import io.realm.NotificationItemRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.List;

public class NotificationItem extends RealmObject implements NotificationItemRealmProxyInterface {

    /**
     * Realm primary key, so each stored notification needs a distinct value; with no serialized
     * name, Gson only fills it from a "primaryKey" key.
     */
    @PrimaryKey
    public Long primaryKey;

    @SerializedName("datetime")
    public Date datetime;
    /**
     * Starts false and has no serialized name, so Gson only changes it from a "read" key.
     */
    public boolean read = false;

    public String type;

    @Ignore
    public List<NotificationItemEntities> entities;
    /**
     * The getter and setter here and the realmGet$/realmSet$ pair all read or write this one
     * field.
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

    /**
     * Each realmGet$ accessor returns its field directly, so a value set on a public field is what
     * Realm reads.
     */
    @Override
    public String realmGet$contentId() {
        return contentId;
    }

    @Override
    public Date realmGet$datetime() {
        return datetime;
    }

    @Override
    public String realmGet$discussionCommentId() {
        return discussionCommentId;
    }

    @Override
    public String realmGet$discussionId() {
        return discussionId;
    }

    @Override
    public Long realmGet$primaryKey() {
        return primaryKey;
    }

    @Override
    public boolean realmGet$read() {
        return read;
    }

    @Override
    public RealmList<NotificationItemEntities> realmGet$realmEntities() {
        return realmEntities;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    /**
     * Each realmSet$ accessor overwrites its field without checks; null is kept as given.
     */
    @Override
    public void realmSet$contentId(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public void realmSet$datetime(Date datetime) {
        this.datetime = datetime;
    }

    @Override
    public void realmSet$discussionCommentId(String discussionCommentId) {
        this.discussionCommentId = discussionCommentId;
    }

    @Override
    public void realmSet$discussionId(String discussionId) {
        this.discussionId = discussionId;
    }

    @Override
    public void realmSet$primaryKey(Long primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public void realmSet$read(boolean read) {
        this.read = read;
    }

    @Override
    public void realmSet$realmEntities(RealmList<NotificationItemEntities> realmEntities) {
        this.realmEntities = realmEntities;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
