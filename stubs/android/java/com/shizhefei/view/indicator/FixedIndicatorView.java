// Stand-in for shizhefei ViewPagerIndicator's FixedIndicatorView: equal-width tabs in a row, with a scroll bar under the selected one.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

/**
 * Tabs come from the adapter and share the width equally. Tapping a tab selects it and tells the
 * OnItemSelectedListener; the selected tab is setSelected(true). While the pager moves, the
 * transition listener gets each tab's share of being selected and the scroll bar slides between
 * the tabs.
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {
    private ScrollBar mScrollBar;
    private OnTransitionListener mOnTransitionListener;
    private OnItemSelectedListener mOnItemSelectedListener;
    private int mSelected;
    private int mScrollPosition;
    private float mScrollOffset;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setScrollBar(ScrollBar scrollBar) {
        mScrollBar = scrollBar;
        invalidate();
    }

    public void setOnTransitionListener(OnTransitionListener onTransitionListener) {
        mOnTransitionListener = onTransitionListener;
        updateTabs();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            View tab = adapter.getView(i, null, this);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int preSelect = mSelected;
                    if (position != preSelect) {
                        setCurrentItem(position);
                        if (mOnItemSelectedListener != null) {
                            mOnItemSelectedListener.onItemSelected(v, position, preSelect);
                        }
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentItem(Math.max(0, Math.min(mSelected, count - 1)));
    }

    @Override
    public void setCurrentItem(int item) {
        mSelected = item;
        mScrollPosition = item;
        mScrollOffset = 0;
        updateTabs();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        mScrollPosition = position;
        mScrollOffset = positionOffset;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == mSelected);
            if (mOnTransitionListener != null) {
                float percent = i == mScrollPosition ? 1 - mScrollOffset : i == mScrollPosition + 1 ? mScrollOffset : 0;
                mOnTransitionListener.onTransition(tab, i, percent);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(mScrollPosition);
        if (mScrollBar != null && tab != null) {
            mScrollBar.draw(canvas, tab, getChildAt(mScrollPosition + 1), mScrollOffset);
        }
    }
}
