/*
 * Lists two welcome-setting types, each pairing a string key with an int value, read back through
 * getString and getValue.
 */
package com.melmevel.utils;

/**
 * Welcome Setting Type
 */
public enum WelcomeSettingTypeEnum {

    LANGUAGE("language", 0),
    NOTIFICATION("notification", 1);

    private final String type;
    private final int value;

    WelcomeSettingTypeEnum(String type, int val) {
        this.type = type;
        this.value = val;
    }

    public String getString() { return this.type; }

    public int getValue() { return this.value; }
}
