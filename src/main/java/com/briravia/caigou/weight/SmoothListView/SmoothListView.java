/*
 * Touches drive the header and footer. onTouchEvent turns each move into a change of the header's
 * visible height or the footer's bottom margin, damped by OFFSET_RADIO. On release it decides
 * whether to start a refresh or a load, then the shared Scroller slides the view back.
 * computeScroll applies the Scroller's value to whichever view mScrollBack names, so only one of
 * them animates at a time. The list registers itself as its own scroll listener to learn the item
 * count, and it forwards both callbacks to the listener given to setOnScrollListener.
 * mPullRefreshing and mPullLoading stay true until stopRefresh or stopLoadMore.
 */
package com.briravia.caigou.weight.SmoothListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * ListView with pull-to-refresh and pull-up-to-load-more. Its refresh header is always the first
 * header view; the load-more footer (SmoothListViewFooter) is added with the first adapter.
 * Pulling the header further than its hint row and releasing calls onRefresh, pulling the footer
 * up past a threshold (or tapping it) calls onLoadMore; stopRefresh / stopLoadMore end them.
 * An OnSmoothScrollListener also hears onSmoothScrolling while the header or footer moves.
 */
public class SmoothListView extends ListView implements AbsListView.OnScrollListener {
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /**
     * Finger travel is divided by this, e.g. a 90 px drag opens the header by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * -1 means no drag reference yet; it is set again on release or cancel.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    private int mScrollBack;
    private OnScrollListener mScrollListener;
    private ISmoothListViewListener mListViewListener;

    private SmoothListViewHeader mHeaderView;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing;

    private SmoothListViewFooter mFooterView;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady;
    /**
     * The footer must be pulled past 50dp to load, e.g. 150 px at density 3.
     */
    private int mPullLoadMoreDelta;

    /**
     * This is the ListView's total count including header and footer rows, so a last visible
     * position of count - 1 means the footer row is on screen.
     */
    private int mTotalItemCount;

    public SmoothListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public SmoothListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public SmoothListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // This calls the super method directly, since the override below only stores the caller's
        // listener.
        super.setOnScrollListener(this);
        mPullLoadMoreDelta = (int) (50 * context.getResources().getDisplayMetrics().density);

        mHeaderView = new SmoothListViewHeader(context);
        // The header is added in the constructor, so it always precedes headers added by callers.
        addHeaderView(mHeaderView);

        mFooterView = new SmoothListViewFooter(context);
        // The footer stays hidden until setLoadMoreEnable shows it.
        mFooterView.hide();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, after any headers the caller added first.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    public void setRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    /**
     * Turns load-more on or off. When it is off, showFooter keeps an empty footer row at the end
     * of the list; otherwise the footer collapses.
     */
    public void setLoadMoreEnable(boolean enable, boolean showFooter) {
        mEnablePullLoad = enable;
        if (enable) {
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(SmoothListViewFooter.STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap during a running load is ignored.
                    if (!mPullLoading) {
                        startLoadMore();
                    }
                }
            });
        } else {
            mFooterView.setOnClickListener(null);
            if (showFooter) {
                mFooterView.show();
                mFooterView.setState(SmoothListViewFooter.STATE_INIT);
            } else {
                mFooterView.hide();
            }
        }
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(SmoothListViewHeader.STATE_NORMAL);
            // With mPullRefreshing now false, resetHeaderHeight slides the header fully closed.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(SmoothListViewFooter.STATE_NORMAL);
        }
    }

    public void setSmoothListViewListener(ISmoothListViewListener listener) {
        mListViewListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    private void invokeOnScrolling() {
        if (mScrollListener instanceof OnSmoothScrollListener) {
            ((OnSmoothScrollListener) mScrollListener).onSmoothScrolling(this);
        }
    }

    private void updateHeaderHeight(float delta) {
        // A negative delta (dragging up) shrinks the header.
        mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
        if (!mPullRefreshing) {
            // The state becomes READY once the header is taller than its content, e.g. content 60
            // px and visible 70 px. During a refresh it is left alone, so REFRESHING stays.
            mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()
                    ? SmoothListViewHeader.STATE_READY : SmoothListViewHeader.STATE_NORMAL);
        }
        // This keeps the list at the top while the header is being pulled.
        setSelection(0);
    }

    /**
     * Slides the header back: fully closed, or to its hint row while a refresh runs.
     */
    private void resetHeaderHeight() {
        int height = mHeaderView.getVisibleHeight();
        int contentHeight = mHeaderView.getContentHeight();
        // Nothing happens when the header is closed, or when it is refreshing and at or below its
        // hint row.
        if (height == 0 || (mPullRefreshing && height <= contentHeight)) {
            return;
        }
        int finalHeight = mPullRefreshing ? contentHeight : 0;
        mScrollBack = SCROLL_BACK_HEADER;
        // The Scroller's y carries the height, e.g. from 120 px to 60 px while refreshing (a delta
        // of -60).
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (!mPullLoading) {
            mFooterView.setState(height > mPullLoadMoreDelta
                    ? SmoothListViewFooter.STATE_READY : SmoothListViewFooter.STATE_NORMAL);
        }
        mFooterView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLL_BACK_FOOTER;
            // The footer margin slides back to 0.
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        mPullLoading = true;
        mFooterView.setState(SmoothListViewFooter.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When a gesture arrives without a DOWN, its first position becomes the reference, so the
        // first move does not jump.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive delta means the finger moved down.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header takes precedence. It reacts only while the first row is visible and
                // it is either already open or the finger pulls down.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                    invokeOnScrolling();
                } else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // Pulling up gives a negative delta, so it is negated to grow the footer
                    // margin.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Release, cancel and any other action end the drag here.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
                        // The flag is set before onRefresh, so resetHeaderHeight below stops at
                        // the hint row instead of closing.
                        mPullRefreshing = true;
                        mHeaderView.setState(SmoothListViewHeader.STATE_REFRESHING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                // When the whole list fits on screen, the header and footer checks can both run on
                // one release.
                if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    if (mEnablePullLoad && !mPullLoading
                            && mFooterView.getBottomMargin() > mPullLoadMoreDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The event always reaches ListView, so normal scrolling continues alongside the pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_BACK_HEADER) {
                // The Scroller's y is used as a height or margin, not as a scroll position.
                mHeaderView.setVisibleHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            // Invalidating keeps computeScroll running on each frame until the Scroller finishes.
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recorded for the footer checks in onTouchEvent.
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Scroll listener that also hears onSmoothScrolling while the header or footer moves.
     */
    public interface OnSmoothScrollListener extends OnScrollListener {
        void onSmoothScrolling(View view);
    }

    /**
     * Refresh and load-more callbacks.
     */
    public interface ISmoothListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
