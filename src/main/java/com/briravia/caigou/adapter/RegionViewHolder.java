/*
 * Holds the single text view of an item_region row, so RegionAdapter can set a region name without
 * searching the layout again.
 */
package com.briravia.caigou.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briravia.caigou.R;

/**
 * Row of RegionAdapter: one region name.
 */
public class RegionViewHolder extends RecyclerView.ViewHolder {
    public TextView tv_region;

    public RegionViewHolder(View itemView) {
        super(itemView);
        tv_region = (TextView) itemView.findViewById(R.id.tv_region);
    }
}
