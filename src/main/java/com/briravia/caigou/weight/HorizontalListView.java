/*
 * Scrolls horizontally by moving the view's scrollX over a row that holds a view for every adapter
 * item. A data change only sets mDataChanged and requests layout; the next onMeasure rebuilds the
 * children, and onLayout places them end to end and re-clamps the scroll. Touches go to the
 * children first and then to a GestureDetector. The detector drags with scrollTo, flings through
 * the OverScroller (advanced in computeScroll) and turns taps into item clicks. Every scroll
 * position this class sets passes through clamp, or the scroller's own bounds, keeping scrollX
 * within 0..maxScroll.
 */
package com.briravia.caigou.weight;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * List that lays its adapter's views side by side and scrolls them horizontally (drag and fling).
 * A tap on an item calls the OnItemClickListener. All items are created at once, so it suits
 * short lists such as category tabs; they are rebuilt when the adapter reports a change, keeping
 * the scroll position where it still fits.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /**
     * Setting this defers the rebuild to the next measure, so several notifications in a row cost
     * a single rebuild.
     */
    private boolean mDataChanged;
    private final OverScroller mScroller;
    private final GestureDetector mGesture;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            // requestLayout brings the rebuild; invalidate redraws.
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling. Returning true makes dispatchTouchEvent claim the
                // down, so this view keeps getting the rest of the gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getParent() != null) {
                    // Once dragging starts, a parent such as a pager or a scroll view may no
                    // longer take the touch stream.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is positive when the finger moves left, which raises scrollX. Example:
                // scrollX 100 and distanceX 30 give 130, clamped to maxScroll.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated, so a leftward fling (negative velocityX) raises scrollX;
                // the fling is bounded to 0..maxScroll.
                mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Rect hit = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(hit);
                    // Hit rects are in content coordinates, so the tap is shifted by scrollX.
                    // Example: with scrollX 200, a tap at x 50 hits the child covering x 250.
                    if (hit.contains((int) e.getX() + getScrollX(), (int) e.getY())) {
                        // Child index equals adapter position, because rebuild adds one child per
                        // item in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mDataChanged = true;
        // A new adapter always starts scrolled fully left.
        scrollTo(0, 0);
        requestLayout();
    }

    /**
     * There is no selection, so this and setSelection only satisfy AdapterView.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void rebuild() {
        // The InLayout variants add and remove children without requesting another layout from
        // inside measure.
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without params are given wrap-content width and full height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        mDataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            rebuild();
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Children may be as tall as the given height, or any height when it is unspecified.
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Fixed widths are measured EXACTLY. MATCH_PARENT and WRAP_CONTENT are negative, so
            // they fall to UNSPECIFIED and each item takes its natural width.
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // The view always takes the offered width; wider content is scrolled rather than widening
        // the view.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed end to end in content coordinates, top-aligned under the
            // padding; scrollX shifts what is shown.
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Re-clamps in case the content shrank. Example: scrollX 500 with a new maxScroll of 200
        // becomes 200.
        scrollTo(clamp(getScrollX()), 0);
    }

    private int maxScroll() {
        // Content extends to the last child's right edge plus the right padding. Example: right
        // edge 900, padding 10 and width 400 give 510; content that fits gives 0.
        int contentRight = getPaddingRight();
        if (getChildCount() > 0) {
            contentRight += getChildAt(getChildCount() - 1).getRight();
        }
        return Math.max(contentRight - getWidth(), 0);
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(x, maxScroll()));
    }

    @Override
    public void computeScroll() {
        // Called while drawing; a frame is requested again for as long as the fling is running.
        if (mScroller.computeScrollOffset()) {
            scrollTo(clamp(mScroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, so their own clicks work. The detector still sees every
        // event, so a drag that starts on a child scrolls the list.
        boolean handled = super.dispatchTouchEvent(ev);
        return mGesture.onTouchEvent(ev) || handled;
    }
}
