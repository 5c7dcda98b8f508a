/*
 * Binds refund lines, RefundBean.OrderItemVoBean, into a ListView using the shared order goods row
 * and holder. Only name, origin, count and picture are filled in. The pack size and price views
 * are hidden, and a null count passed through text shows just x.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.bean.RefundBean;

import java.util.List;

/**
 * The goods of a refund with fewer than two lines in the refund list (nested in
 * OrderReturnAdapter): picture, name, origin and quantity.
 */
public class OrderReturnListSecondAdapter extends BaseAdapter {
    private Context context;
    private List<RefundBean.OrderItemVoBean> dataList;
    private LayoutInflater inflater;

    public OrderReturnListSecondAdapter(Context context, List<RefundBean.OrderItemVoBean> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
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
        OrderShopGoodsAdapter.OrderGoodsHolder holder;
        // New rows store their holder as the tag; recycled rows read it back instead of searching
        // the layout again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_screens_order_goods, parent, false);
            holder = new OrderShopGoodsAdapter.OrderGoodsHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderShopGoodsAdapter.OrderGoodsHolder) convertView.getTag();
        }
        RefundBean.OrderItemVoBean bean = dataList.get(position);
        holder.tv_goods_name.setText(bean.getGoodsName());
        holder.tv_origin.setText(context.getString(R.string.screens_origin_format, OrderShopGoodsAdapter.text(bean.getOriginal())));
        // No pack size or price in a refund line.
        holder.tv_unit_pcs.setVisibility(View.GONE);
        holder.tv_price.setVisibility(View.GONE);
        // text turns a null count into an empty string, so the row shows x rather than xnull, and
        // a count of 2 shows x2.
        holder.tv_count.setText("x" + OrderShopGoodsAdapter.text(bean.getGoodsCount()));
        // The image host is asked for a copy 250 pixels wide; icon_default covers a failed load.
        Glide.with(context).load(bean.getGoodsIcon() + "?x-oss-process=image/resize,w_250")
                .error(R.mipmap.icon_default).into(holder.iv_goods);
        return convertView;
    }
}
