package com.briravia.caigou.adapter;

import android.content.Context;

import com.briravia.caigou.bean.OrderItemVo;

import java.util.List;

/**
 * Goods lines on the demand payment result screens (PayDemandSuccessActivity,
 * PayDemandFailedActivity): the same rows as on the order payment result screens.
 */
public class DemandDetailAdapter extends OrderDetailAdapter {

    public DemandDetailAdapter(Context context, List<OrderItemVo> dataList) {
        super(context, dataList);
    }
}
