package com.briravia.caigou.weight;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Swipe-less ViewPager under a second name; it behaves exactly like CustomViewPager.
 */
public class NoScrollViewPager extends CustomViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
