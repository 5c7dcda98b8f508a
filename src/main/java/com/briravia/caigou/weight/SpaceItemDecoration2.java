package com.briravia.caigou.weight;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Space between the items of a linear RecyclerView only, not at its edges: every item after the
 * first is set off by space dp on its leading side (left when horizontal, top when vertical).
 */
public class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {
    int mSpace;
    RecyclerView.Adapter mAdapter;

    public SpaceItemDecoration2(Context context, RecyclerView.Adapter adapter, int space) {
        mSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, space,
                context.getResources().getDisplayMetrics());
        mAdapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        if (pos <= 0) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            outRect.left = mSpace;
        } else {
            outRect.top = mSpace;
        }
    }
}
