package com.briravia.caigou.utils;

/**
 * Null-safe string helpers.
 */
public class StringUtil {

    /**
     * str, or "" for null.
     */
    public static String getString(String str) {
        return str == null ? "" : str;
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
