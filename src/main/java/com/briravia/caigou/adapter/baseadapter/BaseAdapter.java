package com.briravia.caigou.adapter.baseadapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * RecyclerView adapter over a list of T: subclasses name the row layout (getItemLayoutId) and
 * fill a row (convert). With load-more open, a non-empty list ends in a footer row showing the
 * view of setLoadingView, or of setLoadEndView once there is no more data. When the list comes to
 * rest with the footer in view, OnLoadMoreListener.onLoadMore is called, then not again until the
 * data changes or the adapter is set on a list anew; after setLoadEndView it is not called until
 * setLoadingView.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_COMMON_VIEW = 100001;
    public static final int TYPE_FOOTER_VIEW = 100002;

    /**
     * How more rows were asked for.
     */
    public enum LoadMode {
        /** The list was scrolled to its footer. */
        LOAD_MORE
    }

    protected Context mContext;
    protected List<T> mDatas;
    private final boolean mOpenLoadMore;
    private OnLoadMoreListener mLoadMoreListener;
    private int mFooterLayoutId;
    private boolean mLoadEnd;
    private boolean mLoadRequested;
    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE || !hasFooter() || mLoadEnd
                    || mLoadRequested || mLoadMoreListener == null
                    || !(view.getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }
            int last = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
            if (last == getItemCount() - 1) {
                mLoadRequested = true;
                mLoadMoreListener.onLoadMore(LoadMode.LOAD_MORE);
            }
        }
    };

    public BaseAdapter(Context context, List<T> datas, boolean isOpenLoadMore) {
        mContext = context;
        mDatas = datas;
        mOpenLoadMore = isOpenLoadMore;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mLoadRequested = false;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mLoadRequested = false;
            }
        });
    }

    protected abstract int getItemLayoutId();

    protected abstract void convert(ViewHolder holder, T data);

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
    }

    /**
     * Shows this layout in the footer while more data may come, and allows loading after
     * setLoadEndView.
     */
    public void setLoadingView(int layoutId) {
        mLoadEnd = false;
        setFooterLayout(layoutId);
    }

    /**
     * Shows this layout in the footer and stops asking for more data.
     */
    public void setLoadEndView(int layoutId) {
        mLoadEnd = true;
        setFooterLayout(layoutId);
    }

    private void setFooterLayout(int layoutId) {
        if (layoutId == mFooterLayoutId) {
            return;
        }
        boolean hadFooter = hasFooter();
        mFooterLayoutId = layoutId;
        if (hadFooter) {
            notifyItemChanged(mDatas.size());
        } else if (hasFooter()) {
            notifyItemInserted(mDatas.size());
        }
    }

    private boolean hasFooter() {
        return mOpenLoadMore && mFooterLayoutId != 0 && !mDatas.isEmpty();
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return hasFooter() && position == mDatas.size() ? TYPE_FOOTER_VIEW : TYPE_COMMON_VIEW;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER_VIEW) {
            FrameLayout footer = new FrameLayout(mContext);
            footer.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(footer);
        }
        return new ViewHolder(LayoutInflater.from(mContext).inflate(getItemLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_COMMON_VIEW) {
            convert((ViewHolder) holder, mDatas.get(position));
            return;
        }
        // The footer row holds the layout last given to setLoadingView / setLoadEndView.
        FrameLayout footer = (FrameLayout) holder.itemView;
        if (!Integer.valueOf(mFooterLayoutId).equals(footer.getTag())) {
            footer.removeAllViews();
            LayoutInflater.from(mContext).inflate(mFooterLayoutId, footer, true);
            footer.setTag(mFooterLayoutId);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mLoadRequested = false;
        recyclerView.addOnScrollListener(mScrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(mScrollListener);
    }
}
