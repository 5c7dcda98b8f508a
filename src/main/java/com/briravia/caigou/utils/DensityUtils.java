package com.briravia.caigou.utils;

import android.content.Context;

/**
 * dp to px conversion for the shop-side screens.
 */
public class DensityUtils {

    /**
     * dp to px, rounded to the nearest pixel; for example 45 dp at density 2.0 gives 90.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
