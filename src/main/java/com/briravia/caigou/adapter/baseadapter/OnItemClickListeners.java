/*
 * Callback for a tapped list item, given its view holder, data item and position.
 */
package com.briravia.caigou.adapter.baseadapter;

public interface OnItemClickListeners<T> {
    void onItemClick(ViewHolder viewHolder, T t, int position);
}
