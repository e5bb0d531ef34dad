/*
 * Three feed modes, each with a string key and an int from 0 to 2, returned unchanged by getString
 * and getValue.
 */
package com.melmevel.utils;

public enum FeedModeEnum {
    POPULAR("popular", 0),
    LATEST("latest", 1),
    OFFICIAL_MV("official_mv", 2);

    private final String type;
    private final int value;

    private FeedModeEnum(String type, int val) {
        this.type = type;
        this.value = val;
    }

    public String getString() {
        return type;
    }
    public int getValue() {
        return value;
    }
}
