/*
 * Maps each referrer type to a string code and an integer; its single constant, VIP, has code vip
 * and value 0.
 */
package com.melmevel.utils;

public enum ReferrerEnum {
    VIP("vip", 0);

    private final String type;
    private final int value;

    private ReferrerEnum(String value, int priority) {
        this.type = value;
        this.value = priority;
    }

    public String getString() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
