package com.briravia.caigou.utils;

import java.math.BigDecimal;

/**
 * Formats amounts with a fixed number of decimals, rounding half up, as a plain number without
 * grouping or currency sign (callers parse the text back): kp2Num(37.5) gives "37.50",
 * kp1Num(2.25) gives "2.3", kp0Num(99.5) gives "100".
 */
public class NumberUitls {

    public static String kp0Num(double value) {
        return format(value, 0);
    }

    public static String kp1Num(double value) {
        return format(value, 1);
    }

    public static String kp2Num(double value) {
        return format(value, 2);
    }

    /**
     * The text must hold a number, for example "12.5" gives "12.50".
     */
    public static String kp2Num(String value) {
        return new BigDecimal(value.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static String format(double value, int scale) {
        // valueOf uses the double's shortest decimal form, so 2.675 rounds to 2.68.
        return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
