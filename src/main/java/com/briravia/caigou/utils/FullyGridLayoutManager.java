package com.briravia.caigou.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid for a RecyclerView inside a ScrollView: with a wrap_content height the RecyclerView is
 * measured tall enough for all its rows (GridLayoutManager's auto-measure), so the outer view does
 * the scrolling.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
