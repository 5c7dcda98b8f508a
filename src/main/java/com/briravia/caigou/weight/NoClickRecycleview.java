package com.briravia.caigou.weight;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView nested in a row of another list. It takes no touches, so they all go on to the
 * enclosing row and a tap on the nested items clicks the row.
 */
public class NoClickRecycleview extends RecyclerView {

    public NoClickRecycleview(Context context) {
        super(context);
    }

    public NoClickRecycleview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoClickRecycleview(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }
}
