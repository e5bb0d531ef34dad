/*
 * Declares realmGet$ and realmSet$ accessor pairs for a notification's stored fields, one of which
 * holds a list of NotificationItemEntities.
 */
package io.realm;

import com.melmevel.model.NotificationItemEntities;

import java.util.Date;

public interface NotificationItemRealmProxyInterface {
    String realmGet$contentId();

    Date realmGet$datetime();

    String realmGet$discussionCommentId();

    String realmGet$discussionId();

    /**
     * The key is a boxed Long, so unlike the primitive read flag it can hold null.
     */
    Long realmGet$primaryKey();

    boolean realmGet$read();

    /**
     * Attached entities come back as a RealmList, and the matching setter takes a whole list
     * rather than single entries.
     */
    RealmList<NotificationItemEntities> realmGet$realmEntities();

    String realmGet$type();

    void realmSet$contentId(String contentId);

    void realmSet$datetime(Date datetime);

    void realmSet$discussionCommentId(String discussionCommentId);

    void realmSet$discussionId(String discussionId);

    void realmSet$primaryKey(Long primaryKey);

    void realmSet$read(boolean read);

    void realmSet$realmEntities(RealmList<NotificationItemEntities> realmEntities);

    void realmSet$type(String type);
}
