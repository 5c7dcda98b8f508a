/*
 * Maps a gravity value to a picker slide animation resource, or to -1 when none applies.
 */
package com.dorsabex.pickerview.utils;

import android.view.Gravity;

/**
 *  pickerview的动画
 */

public class CustomPickerViewAnimateUtil {

    private static final int INVALID = -1;

    //动画效果
    public static int getAnimationResource(int gravity, boolean isInAnim) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnim ? com.bigkoo.pickerview.R.anim.pickerview_slide_in_bottom : com.bigkoo.pickerview.R.anim.pickerview_slide_out_bottom;
            // Every gravity except BOTTOM falls through to here and gets INVALID.
            default:
                return INVALID;
        }

    }
}
