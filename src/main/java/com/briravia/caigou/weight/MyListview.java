package com.briravia.caigou.weight;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-height ListView under a second name; it behaves exactly like CustomListView.
 */
public class MyListview extends CustomListView {

    public MyListview(Context context) {
        super(context);
    }

    public MyListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
