/*
 * Callback asking for more list data, told which BaseAdapter.LoadMode applies.
 */
package com.briravia.caigou.adapter.baseadapter;

public interface OnLoadMoreListener {
    void onLoadMore(BaseAdapter.LoadMode loadMode);
}
