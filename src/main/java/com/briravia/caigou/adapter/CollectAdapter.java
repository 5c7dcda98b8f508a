package com.briravia.caigou.adapter;

import android.content.Context;

import com.briravia.caigou.bean.MarketGoodsCategory;

import java.util.List;

/**
 * Category tabs above My Collection (a horizontal list); the tab at setCurPos is shown selected.
 * The list is the activity's own, filled and notified there. Same tabs as the home goods filter.
 */
public class CollectAdapter extends GoodClassifyAdapter {

    public CollectAdapter(Context context, List<MarketGoodsCategory> dataList) {
        super(context, dataList);
    }
}
