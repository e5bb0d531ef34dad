/*
 * Lists the notification kinds, each paired with the lowercase string that getValue returns for
 * matching.
 */
package com.melmevel.model;

public enum NotificationTypes {
    UPGRADE("upgrade"),
    DISCUSSION_REPLY("discussion_reply"),
    FEATURED_DISCUSSION("featured_discussion"),
    FEATURED_NEWS("featured_news");

    String value;

    NotificationTypes(String s) {
        this.value = s;
    }

    public String getValue() {
        return value;
    }
}
