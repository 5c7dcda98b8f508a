package com.briravia.caigou.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Full-height ListView nested in a row of another list. It takes no touches: its rows never get
 * them and every touch goes on to the enclosing row, so tapping the nested items clicks the row.
 */
public class NoClickListView extends CustomListView {

    public NoClickListView(Context context) {
        super(context);
    }

    public NoClickListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoClickListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Keeps the touch from the nested rows.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Not consumed, so the parent row receives it.
        return false;
    }
}
