/*
 * Turns each adapter item into a child view and arranges the children in rows that wrap.
 * setAdapter moves the DataSetObserver to the new adapter and rebuilds the tags; later
 * notifications rebuild them the same way, so selection shown by the old views is lost unless
 * getView sets it again. onMeasure and onLayout use the same line-breaking walk over margins and
 * padding, so the measured height matches where children are placed. The layout-params overrides
 * ensure every child has MarginLayoutParams, which both passes cast to.
 */
package com.briravia.caigou.weight;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.briravia.caigou.listener.OnTagClickListener;

/**
 * Lays the views of a ListAdapter out as tags, left to right, wrapping onto a new line when a tag
 * does not fit. The tags are rebuilt whenever the adapter reports a change. A tap on a tag calls
 * the OnTagClickListener with the adapter's own view; in the single and multi check modes the tap
 * also toggles the tag's selected state (single mode clears the others first).
 */
public class FlowTagLayout extends ViewGroup {
    /**
     * With NONE, taps leave selection untouched but still reach the click listener.
     */
    public static final int FLOW_TAG_CHECKED_NONE = 0;
    public static final int FLOW_TAG_CHECKED_SINGLE = 1;
    public static final int FLOW_TAG_CHECKED_MULTI = 2;

    private ListAdapter mAdapter;
    private OnTagClickListener mOnTagClickListener;
    private int mTagCheckMode = FLOW_TAG_CHECKED_NONE;
    /**
     * Both a change and an invalidation rebuild every tag from the adapter.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadData();
        }

        @Override
        public void onInvalidated() {
            reloadData();
        }
    };

    public FlowTagLayout(Context context) {
        super(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter stops its later changes from rebuilding this layout.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Also runs for a null adapter, which just removes all tags.
        reloadData();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setTagCheckedMode(int tagMode) {
        mTagCheckMode = tagMode;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    private void reloadData() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            // Passing a null convertView means fresh views are built every time and none are
            // reused.
            final View child = mAdapter.getView(i, null, this);
            addView(child);
            // Set after getView, so it replaces any click listener the adapter put on its view.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClick(child, position);
                }
            });
        }
    }

    private void onTagClick(View child, int position) {
        if (mTagCheckMode == FLOW_TAG_CHECKED_SINGLE) {
            // Read before the loop clears everything; otherwise the tapped tag would always read
            // unselected and could never be turned off. Example: tapping the selected tag gives
            // select false, so after the clear nothing is selected.
            boolean select = !child.isSelected();
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(false);
            }
            child.setSelected(select);
        } else if (mTagCheckMode == FLOW_TAG_CHECKED_MULTI) {
            child.setSelected(!child.isSelected());
        }
        if (mOnTagClickListener != null) {
            // Called after the selection change, so the listener can read child.isSelected() for
            // the new state.
            mOnTagClickListener.onItemClick(this, child, position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width nothing wraps and all tags sit on one line; otherwise a line
        // is the inner width.
        int maxLine = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChildWithMargins subtracts this layout's padding and the child's margins, so
            // a tag is at most the inner width.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The lineWidth > 0 guard puts an over-wide tag on a line of its own instead of
            // leaving an empty line before it. Example: maxLine 300 and tags 120, 120 and 100: the
            // third gives 340 > 300, so it wraps and the first line's height is added.
            if (lineWidth > 0 && lineWidth + childWidth > maxLine) {
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            // The widest line is the content width used for WRAP_CONTENT.
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The last line is still open when the loop ends, so its height is added here.
        height += lineHeight;
        // EXACTLY takes the given width; otherwise the widest line plus padding, capped by
        // resolveSize under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width,
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right limit in the layout's own coordinates, taken from r - l.
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // This is the break rule of onMeasure, shifted by the left padding, so lines break at
            // the same tags that were measured.
            if (left > getPaddingLeft() && left + childWidth > maxRight) {
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            // Each child is placed inside its margins, and the cursor then advances by the width
            // including margins.
            int childLeft = left + lp.leftMargin;
            int childTop = top + lp.topMargin;
            child.layout(childLeft, childTop,
                    childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            left += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    /**
     * This override and the three below give every child MarginLayoutParams: from XML,
     * WRAP_CONTENT by default, or converted. checkLayoutParams rejects other types, so addView
     * converts them.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
