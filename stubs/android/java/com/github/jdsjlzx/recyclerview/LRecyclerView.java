// Stand-in for jdsjlzx LRecyclerView's LRecyclerView: a RecyclerView that asks for the next page when scrolled to its end and for a refresh when pulled down at its top.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

/**
 * Shows its adapter's rows like any RecyclerView. When a scroll or drag toward the end stops with
 * the last row in view, load-more is on and nothing is loading, OnLoadMoreListener.onLoadMore is called once;
 * a pull of at least 60dp that starts while the list is at its top calls OnRefreshListener.onRefresh
 * (when pull-refresh is on). Either call puts the list in a loading state that refreshComplete ends.
 * No header or footer rows are added: the footer look (style, colours, hints) is accepted and not drawn.
 */
public class LRecyclerView extends RecyclerView {
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private boolean mLoading;
    private final int mPullDistance;
    private float mDownY;
    private boolean mDownAtTop;
    private boolean mTowardEnd;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy != 0) {
                    mTowardEnd = dy > 0;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE && mTowardEnd && isAtEnd()) {
                    loadMore();
                }
            }
        });
    }

    private boolean isAtEnd() {
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return false;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= adapter.getItemCount() - 1;
        }
        return !canScrollVertically(1);
    }

    private void loadMore() {
        if (mLoadMoreEnabled && !mLoading && mLoadMoreListener != null) {
            mLoading = true;
            mLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                mDownAtTop = !canScrollVertically(-1);
                mTowardEnd = false;
                break;
            case MotionEvent.ACTION_UP:
                if (ev.getRawY() < mDownY) {
                    mTowardEnd = true;
                }
                if (mDownAtTop && ev.getRawY() - mDownY >= mPullDistance && mPullRefreshEnabled
                        && !mLoading && mRefreshListener != null) {
                    mLoading = true;
                    mRefreshListener.onRefresh();
                }
                mDownAtTop = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownAtTop = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /** Ends the refresh or load-more in progress, so the next pull or scroll to the end asks again. pageSize is not used. */
    public void refreshComplete(int pageSize) {
        mLoading = false;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    /** No footer is drawn by this stand-in; the style is accepted and not used. */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /** No footer is drawn by this stand-in; the colour resources are accepted and not used. */
    public void setFooterViewColor(int indicatorColorRes, int hintColorRes, int backgroundColorRes) {
    }

    /** No footer is drawn by this stand-in; the hints are accepted and not used. */
    public void setFooterViewHint(String loading, String noMore, String noNetwork) {
    }
}
