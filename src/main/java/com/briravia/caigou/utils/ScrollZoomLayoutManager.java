package com.briravia.caigou.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Horizontal card carousel: items sit side by side, itemSpace px apart, and the list scrolls
 * sideways. The item at the middle is shown at full size and the others shrink with their
 * distance from the middle, down to MIN_SCALE one item away. All items are taken to be the size
 * of the first one. Pair it with CenterScrollListener to snap an item to the middle when a scroll
 * ends.
 */
public class ScrollZoomLayoutManager extends RecyclerView.LayoutManager {

    private static final float MIN_SCALE = 0.8f;

    private final int itemSpace;
    private boolean enableEndlessScroll;

    /** Scrolled distance in px; item i is at the middle when offset == i * interval. */
    private int offset;
    private int itemWidth;
    private int itemHeight;
    private int pendingPosition = RecyclerView.NO_POSITION;

    public ScrollZoomLayoutManager(int itemSpace) {
        this.itemSpace = itemSpace;
    }

    /**
     * With endless scroll the list wraps round, so scrolling past the last item reaches the first
     * again; without it (the default) scrolling stops at the first and at the last item.
     */
    public void setEnableEndlessScroll(boolean enableEndlessScroll) {
        this.enableEndlessScroll = enableEndlessScroll;
        requestLayout();
    }

    /**
     * Horizontal distance in px that would bring the item nearest the middle exactly to it.
     */
    public int getOffsetToCenter() {
        int interval = getInterval();
        int nearest = Math.round((float) offset / interval);
        return nearest * interval - offset;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        removeAllViews();
        offset = 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        detachAndScrapAttachedViews(recycler);
        View first = recycler.getViewForPosition(0);
        measureChildWithMargins(first, 0, 0);
        itemWidth = getDecoratedMeasuredWidth(first);
        itemHeight = getDecoratedMeasuredHeight(first);
        recycler.recycleView(first);

        if (pendingPosition != RecyclerView.NO_POSITION) {
            offset = pendingPosition * getInterval();
            pendingPosition = RecyclerView.NO_POSITION;
        }
        offset = clampOffset(offset);
        fill(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dx == 0) {
            return 0;
        }
        int target = clampOffset(offset + dx);
        int consumed = target - offset;
        offset = target;
        detachAndScrapAttachedViews(recycler);
        fill(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        pendingPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        recyclerView.smoothScrollBy(position * getInterval() - offset, 0);
    }

    /** Remainder that is never negative, so slot -1 of 5 items is item 4. */
    private static int floorMod(int value, int divisor) {
        return ((value % divisor) + divisor) % divisor;
    }

    private int getInterval() {
        return Math.max(itemWidth + itemSpace, 1);
    }

    private int clampOffset(int value) {
        if (enableEndlessScroll) {
            return value;
        }
        int max = Math.max(getItemCount() - 1, 0) * getInterval();
        return Math.max(0, Math.min(value, max));
    }

    /**
     * Lays out every item that overlaps the visible width, the farthest from the middle first so
     * that nearer items are drawn over them, and recycles what is left in the scrap.
     */
    private void fill(RecyclerView.Recycler recycler) {
        int count = getItemCount();
        int interval = getInterval();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int centerLeft = getPaddingLeft() + (contentWidth - itemWidth) / 2;
        int top = getPaddingTop() + (contentHeight - itemHeight) / 2;

        int firstSlot = (int) Math.floor((offset - centerLeft - itemWidth) / (double) interval);
        int lastSlot = (int) Math.ceil((offset + getWidth() - centerLeft) / (double) interval);
        if (!enableEndlessScroll) {
            firstSlot = Math.max(firstSlot, 0);
            lastSlot = Math.min(lastSlot, count - 1);
        }
        List<Integer> slots = new ArrayList<>();
        for (int slot = firstSlot; slot <= lastSlot; slot++) {
            int left = centerLeft + slot * interval - offset;
            if (left + itemWidth > 0 && left < getWidth()) {
                slots.add(slot);
            }
        }
        final int currentOffset = offset;
        final int currentInterval = interval;
        Collections.sort(slots, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                int da = Math.abs(a * currentInterval - currentOffset);
                int db = Math.abs(b * currentInterval - currentOffset);
                return db - da;
            }
        });

        // With endless scroll a short list can reach the same item from two slots; only the one
        // nearest the middle (sorted last) is shown.
        Set<Integer> placed = new HashSet<>();
        for (int i = slots.size() - 1; i >= 0; i--) {
            int position = floorMod(slots.get(i), count);
            if (!placed.add(position)) {
                slots.remove(i);
            }
        }

        for (int slot : slots) {
            int position = floorMod(slot, count);
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int left = centerLeft + slot * interval - offset;
            layoutDecoratedWithMargins(view, left, top, left + itemWidth, top + itemHeight);
            float distance = Math.abs(slot * interval - offset) / (float) interval;
            float scale = 1f - (1f - MIN_SCALE) * Math.min(distance, 1f);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }

        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            removeAndRecycleView(holder.itemView, recycler);
        }
    }
}
