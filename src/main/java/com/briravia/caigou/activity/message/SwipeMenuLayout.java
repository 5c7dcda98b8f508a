/*
 * Measures and lays out a swipe-to-reveal row and drives it from touch events. onMeasure sums the
 * visible menu widths into mMenuWidth, and onLayout parks the menus just past the right edge, so
 * scrolling the view's own content by up to mMenuWidth reveals them. dispatchTouchEvent tracks
 * every gesture before the children see it, moves the scroll offset while dragging, and on release
 * picks open or closed. onInterceptTouchEvent and onTouchEvent decide who gets the events.
 * smoothScrollTo and computeScroll then animate the offset to the chosen end through the shared
 * Scroller.
 */
package com.briravia.caigou.activity.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * List row that slides left to reveal a menu. The first child is the content and fills the row;
 * the other children are the menu buttons, placed to its right. A left drag past half the menu
 * (or a quick fling) opens it, anything else closes it; while open, a tap on the content closes
 * it instead of reaching the content. quickClose shuts it at once without animation.
 */
public class SwipeMenuLayout extends ViewGroup {
    /**
     * Minimum horizontal travel, in pixels, before a move counts as a swipe.
     */
    private final int mTouchSlop;
    /**
     * Four times the system minimum fling speed, so only a clearly fast flick overrides the
     * half-open rule on release.
     */
    private final int mMinFlingVelocity;
    private final Scroller mScroller;
    /**
     * Obtained at the first event of a gesture and recycled on up or cancel, so each gesture
     * measures its own speed.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Sum of the visible menu children's widths from the last measure; the scroll offset is
     * clamped to 0..mMenuWidth.
     */
    private int mMenuWidth;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    /**
     * True once the current gesture has become a horizontal swipe; reset on each ACTION_DOWN.
     */
    private boolean mDragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        mScroller = new Scroller(context);
        // Being clickable makes onTouchEvent claim ACTION_DOWN even when no child does, so the
        // rest of the gesture still reaches this layout.
        setClickable(true);
    }

    /**
     * Closes the menu at once, without animation.
     */
    public void quickClose() {
        // Stopping the animator first keeps computeScroll from moving the row back out on the next
        // frame.
        mScroller.forceFinished(true);
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        mMenuWidth = 0;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        // Every menu child is forced to exactly the content's height, so the buttons match the
        // row.
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = menu.getLayoutParams();
            // An explicit pixel width is honoured; MATCH_PARENT and WRAP_CONTENT are negative, so
            // those menus get their natural width instead.
            int menuWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            menu.measure(menuWidthSpec, menuHeightSpec);
            mMenuWidth += menu.getMeasuredWidth();
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childLeft = left;
            if (i == 0) {
                childLeft += ((MarginLayoutParams) child.getLayoutParams()).leftMargin;
                // The menus start at the inner right edge, outside the visible area. Example:
                // width 1000, no padding, menus 150 and 150 sit at 1000–1150 and 1150–1300, and
                // scrollX 300 shows both.
                left = r - l - getPaddingRight();
            } else {
                left += child.getMeasuredWidth();
            }
            child.layout(childLeft, top, childLeft + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // Stops a running open or close animation, so a new drag starts from the current
                // offset.
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // A swipe starts only when the finger has moved past the slop and more sideways
                // than up or down. From then on the list parent may not intercept, so it cannot
                // turn the gesture into a vertical scroll.
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // Moving left makes mLastX - x positive and opens further. Example: scrollX
                    // 50, last x 200, now 180 gives 70, which is then clamped into 0..mMenuWidth.
                    int x = getScrollX() + (int) (mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(x, mMenuWidth)), 0);
                }
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // The velocity is in pixels per second; negative means a leftward fling.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    // A fast left fling opens the menu and a fast right fling closes it; otherwise
                    // position decides. Example: with mMenuWidth 300, a slow release at scrollX
                    // 160 opens (160 > 150) and one at 140 closes.
                    boolean open = velocity < -mMinFlingVelocity
                            || (velocity <= mMinFlingVelocity && getScrollX() > mMenuWidth / 2);
                    smoothScrollTo(open ? mMenuWidth : 0);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once dragging, every later event is taken from the children, and they receive a cancel.
        if (mDragging) {
            return true;
        }
        // While open, a tap on the content only closes the menu.
        if (getScrollX() > 0 && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && ev.getX() < getWidth() - getScrollX()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A tap that ends while the menu is open closes it and is consumed, so the content never
        // sees a click.
        if (!mDragging && ev.getActionMasked() == MotionEvent.ACTION_UP && getScrollX() > 0) {
            smoothScrollTo(0);
            return true;
        }
        // Keeps claiming events while dragging or open, so the up and cancel events still arrive
        // here.
        return mDragging || getScrollX() > 0 || super.onTouchEvent(ev);
    }

    private void smoothScrollTo(int x) {
        // The animation runs over 250 ms from the current offset; invalidate starts the frame loop
        // in computeScroll.
        mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's position and asks for another frame until the
        // animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // All child params are MarginLayoutParams, which measureChildWithMargins and the
        // leftMargin cast in onLayout need.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Params of any other type fail this check and are converted through
        // generateLayoutParams(LayoutParams).
        return p instanceof MarginLayoutParams;
    }
}
