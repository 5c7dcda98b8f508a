package com.briravia.caigou.weight;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Swipeable ViewPager with its own OnPageChangeListener type. It is the support ViewPager, so an
 * offscreen page limit below 1 is raised to 1 (the neighbour pages are kept).
 */
public class NoCacheViewPager extends ViewPager {

    public NoCacheViewPager(Context context) {
        super(context);
    }

    public NoCacheViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Page callbacks: onPageScrolled(int, float, int), onPageSelected(int),
     * onPageScrollStateChanged(int); passed to setOnPageChangeListener.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }
}
