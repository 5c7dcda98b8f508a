package com.briravia.caigou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.briravia.caigou.bean.OrderItemVo;

import java.util.List;

/**
 * Goods lines on the payment result screens (PaySuccessedActivity, PayFailedActivity). Those
 * screens hand over a list they never fill, and OrderItemVo carries no fields in this build, so a
 * row has nothing to show: it is an empty view.
 */
public class OrderDetailAdapter extends BaseAdapter {
    private Context context;
    private List<OrderItemVo> dataList;

    public OrderDetailAdapter(Context context, List<OrderItemVo> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new View(context);
    }
}
