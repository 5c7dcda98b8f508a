// Stand-in for jdsjlzx LRecyclerView's GridItemDecoration: coloured gaps between the columns and rows of a grid.
package com.github.jdsjlzx.ItemDecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of the horizontal size between neighbouring columns (split evenly so the cells keep
 * one width) and a gap of the vertical size under every row but the last, and fills the gaps with
 * the colour. A non-grid layout manager counts as one column.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int mHorizontal;
    private final int mVertical;
    private final Paint mPaint = new Paint();
    private final Rect mBounds = new Rect();

    private GridItemDecoration(int horizontal, int vertical, int color) {
        mHorizontal = horizontal;
        mVertical = vertical;
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        int spanIndex = 0;
        int spanSize = 1;
        boolean lastRow = position == state.getItemCount() - 1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            spanCount = grid.getSpanCount();
            spanIndex = lookup.getSpanIndex(position, spanCount);
            spanSize = lookup.getSpanSize(position);
            int groupIndex = lookup.getSpanGroupIndex(position, spanCount);
            lastRow = groupIndex == lookup.getSpanGroupIndex(state.getItemCount() - 1, spanCount);
        }
        outRect.left = spanIndex * mHorizontal / spanCount;
        outRect.right = mHorizontal - (spanIndex + spanSize) * mHorizontal / spanCount;
        outRect.bottom = lastRow ? 0 : mVertical;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            int tx = Math.round(child.getTranslationX());
            int ty = Math.round(child.getTranslationY());
            int left = mBounds.left + tx;
            int right = mBounds.right + tx;
            int top = mBounds.top + ty;
            int bottom = mBounds.bottom + ty;
            int childLeft = child.getLeft() + tx;
            int childRight = child.getRight() + tx;
            int childBottom = child.getBottom() + ty;
            c.drawRect(left, top, childLeft, bottom, mPaint);
            c.drawRect(childRight, top, right, bottom, mPaint);
            c.drawRect(childLeft, childBottom, childRight, bottom, mPaint);
        }
    }

    public static class Builder {
        private final Context mContext;
        private int mHorizontal;
        private int mVertical;
        private int mColor;

        public Builder(Context context) {
            mContext = context;
        }

        /** dimenRes: a dimension resource giving the gap between columns. */
        public Builder setHorizontal(int dimenRes) {
            mHorizontal = mContext.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        /** dimenRes: a dimension resource giving the gap between rows. */
        public Builder setVertical(int dimenRes) {
            mVertical = mContext.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public Builder setColorResource(int colorRes) {
            mColor = ContextCompat.getColor(mContext, colorRes);
            return this;
        }

        public GridItemDecoration build() {
            return new GridItemDecoration(mHorizontal, mVertical, mColor);
        }
    }
}
