// Stand-in for hankkin's RefreshSwipeMenuListView: a ListView with pull-to-refresh, load-more at the end and a per-row button menu shown by a left swipe or a long press.
package com.hankkin.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * The list has one header row (the pull-to-refresh strip, empty until pulled), so ListView
 * positions are data index + 1. Each data row is shown with the menu made by the SwipeMenuCreator
 * at its right end, hidden until the row is swiped left or long-pressed; a right swipe, a touch on
 * another row or a menu click hides it again. Menu clicks report the data index.
 * Pulling down at least 60dp from the top calls onRefresh; a scroll toward the end that stops with
 * the last row in view calls onLoadMore. Either leaves the list loading until complete().
 */
public class RefreshSwipeMenuListView extends ListView {
    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_SWIPE = 1;
    private static final int GESTURE_PULL = 2;
    private static final int GESTURE_SCROLL = 3;

    private final FrameLayout mHeader;
    private final TextView mHeaderText;
    private final int mPullDistance;
    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnRefreshListener mOnRefreshListener;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private boolean mLoading;
    private int mOpenPosition = -1;
    private float mDownX;
    private float mDownY;
    private boolean mDownAtTop;
    private int mDownPosition;
    private int mGesture;
    private boolean mTowardEnd;

    public RefreshSwipeMenuListView(Context context) {
        this(context, null);
    }

    public RefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new FrameLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setVisibility(GONE);
        mHeader.addView(mHeaderText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(mHeader, null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && mTowardEnd && !mLoading && mOnRefreshListener != null
                        && getCount() > getHeaderViewsCount() && getLastVisiblePosition() == getCount() - 1) {
                    mLoading = true;
                    mOnRefreshListener.onLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                openMenu(position - getHeaderViewsCount());
                return true;
            }
        });
    }

    /** The app passes 0; this stand-in keeps both pull-to-refresh and load-more on whatever the mode. */
    public void setListViewMode(int mode) {
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /** Ends the refresh or load-more in progress and hides the refresh strip. */
    public void complete() {
        mLoading = false;
        setHeaderHeight(0);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenPosition = -1;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private void setHeaderHeight(int height) {
        if (height <= 0) {
            mHeaderText.setVisibility(GONE);
            return;
        }
        mHeaderText.setVisibility(VISIBLE);
        mHeaderText.getLayoutParams().height = height;
        mHeaderText.requestLayout();
        mHeaderText.setText(mLoading ? "正在刷新..." : height >= mPullDistance ? "松开刷新" : "下拉刷新");
    }

    /** Shows the menu of the row with this data index (-1: none) and hides the others. */
    private void openMenu(int dataPosition) {
        mOpenPosition = dataPosition;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow) {
                ((MenuRow) child).showMenu(((MenuRow) child).mPosition == mOpenPosition);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mGesture = GESTURE_NONE;
                mTowardEnd = false;
                mDownAtTop = getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY) - getHeaderViewsCount();
                if (mOpenPosition != -1 && mDownPosition != mOpenPosition) {
                    openMenu(-1);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (mGesture == GESTURE_NONE && Math.max(Math.abs(dx), Math.abs(dy)) > mTouchSlop) {
                    if (Math.abs(dx) > Math.abs(dy)) {
                        mGesture = GESTURE_SWIPE;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        openMenu(dx < 0 && mDownPosition >= 0 ? mDownPosition : -1);
                    } else {
                        mGesture = mDownAtTop && dy > 0 && !mLoading ? GESTURE_PULL : GESTURE_SCROLL;
                    }
                }
                if (mGesture == GESTURE_SWIPE) {
                    return true;
                }
                if (mGesture == GESTURE_PULL) {
                    setHeaderHeight((int) (dy / 2));
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mGesture == GESTURE_SWIPE) {
                    return true;
                }
                mTowardEnd = ev.getY() < mDownY;
                if (mGesture == GESTURE_PULL) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && (ev.getY() - mDownY) / 2 >= mPullDistance
                            && mOnRefreshListener != null) {
                        mLoading = true;
                        setHeaderHeight(mPullDistance);
                        mOnRefreshListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnMenuItemClickListener {
        /** position: the data index of the row; index: the button's place in the menu. */
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** One list row: the app's row view, then the menu buttons (hidden unless open). */
    private class MenuRow extends LinearLayout {
        private View mContent;
        private final LinearLayout mMenuView;
        private SwipeMenu mMenu;
        private int mPosition;

        MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(HORIZONTAL);
            mMenuView.setVisibility(GONE);
            addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void bind(int position, View content) {
            mPosition = position;
            if (content != mContent) {
                if (mContent != null) {
                    removeView(mContent);
                }
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                int height = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
                addView(content, 0, new LayoutParams(0, height, 1));
                mContent = content;
            }
            if (mMenu == null && mMenuCreator != null) {
                mMenu = new SwipeMenu();
                mMenuCreator.create(mMenu);
                for (int i = 0; i < mMenu.getMenuItems().size(); i++) {
                    mMenuView.addView(createButton(mMenu.getMenuItems().get(i), i));
                }
            }
            showMenu(position == mOpenPosition);
        }

        private TextView createButton(SwipeMenuItem item, final int index) {
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.getTitle());
            button.setTextColor(item.getTitleColor());
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            if (item.getBackground() != 0) {
                button.setBackgroundResource(item.getBackground());
            }
            button.setLayoutParams(new LayoutParams(item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = mPosition;
                    openMenu(-1);
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onMenuItemClick(position, mMenu, index);
                    }
                }
            });
            return button;
        }

        void showMenu(boolean show) {
            mMenuView.setVisibility(show && mMenuView.getChildCount() > 0 ? VISIBLE : GONE);
        }
    }

    /** Wraps the app's adapter: same rows and data, each row view put in a MenuRow. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(parent.getContext());
            row.bind(position, mAdapter.getView(position, row.mContent, row));
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
