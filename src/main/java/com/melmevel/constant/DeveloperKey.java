package com.melmevel.constant;

/**
 * Constants for the API Keys.
 */
public class DeveloperKey {

    /**
     * Compile-time constants are inlined into calling classes, so rebuild those callers after
     * changing a value.
     */
    public final static String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";

    public final static String GCM_SENDER_ID= "YOUR_GCM_SENDER_ID";
}
