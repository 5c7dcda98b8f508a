/*
 * Plain RecyclerView view holder that only wraps a given item view.
 */
package com.briravia.caigou.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerHeaderViewHolder extends RecyclerView.ViewHolder {
    public RecyclerHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
