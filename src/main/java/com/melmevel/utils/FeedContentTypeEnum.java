/*
 * Three feed content kinds, each with a lowercase string and an int from 0 to 2, returned
 * unchanged by getString and getValue.
 */
package com.melmevel.utils;

public enum FeedContentTypeEnum {
    CAMPAIGN("campaign", 0),
    POPULAR("popular", 1),
    PLACE("place", 2);

    private final String type;
    private final int value;

    private FeedContentTypeEnum(String type, int val) {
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
