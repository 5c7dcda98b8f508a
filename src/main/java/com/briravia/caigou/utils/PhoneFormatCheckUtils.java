package com.briravia.caigou.utils;

import java.util.regex.Pattern;

/**
 * Mainland China mobile number check.
 */
public class PhoneFormatCheckUtils {

    /**
     * Eleven digits starting with 13, 14, 15, 16, 17, 18 or 19, for example "13812345678".
     */
    private static final Pattern CHINA_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isChinaPhoneLegal(String str) {
        return str != null && CHINA_PHONE.matcher(str).matches();
    }
}
