package com.melmevel.utils;

import java.security.MessageDigest;

public class DecodeUtils {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, or null if hashing fails.
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
