/*
 * Binds one merchant's order lines, OrderDetailThirdBean, into a ListView using the shared order
 * goods row and the holder from OrderShopGoodsAdapter. Unlike the cart rows, it uses the short
 * pack-size format with two values and takes prices from getGoodsPrice. It also shows the ordered
 * count, so 3 appears as x3.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.bean.OrderDetailThirdBean;
import com.briravia.caigou.utils.NumberUitls;

import java.util.List;

/**
 * Goods lines of one merchant's part of an order on the order detail screens (nested in
 * CommonPayAdapter): picture, name, origin, pack size, unit price and quantity.
 */
public class OrderDetailGoodsAdapter extends BaseAdapter {
    private Context context;
    private List<OrderDetailThirdBean> dataList;
    private LayoutInflater inflater;

    public OrderDetailGoodsAdapter(Context context, List<OrderDetailThirdBean> dataList) {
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
        // Rows are recycled: the holder is kept as the view's tag, so only the first inflation
        // looks up the child views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_screens_order_goods, parent, false);
            holder = new OrderShopGoodsAdapter.OrderGoodsHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderShopGoodsAdapter.OrderGoodsHolder) convertView.getTag();
        }
        OrderDetailThirdBean bean = dataList.get(position);
        holder.tv_goods_name.setText(bean.getGoodsName());
        holder.tv_origin.setText(context.getString(R.string.screens_origin_format, OrderShopGoodsAdapter.text(bean.getOriginal())));
        // Only the pack count and pack name go into this format. Null parts become empty strings
        // through text, so 12 with a null name fills in 12 and nothing.
        holder.tv_unit_pcs.setText(context.getString(R.string.screens_unit_pcs_short_format,
                OrderShopGoodsAdapter.text(bean.getUnitPcs()), OrderShopGoodsAdapter.text(bean.getUnitPcsName())));
        // A null price leaves the field blank rather than showing ¥ alone.
        holder.tv_price.setText(bean.getGoodsPrice() == null ? "" : "¥" + NumberUitls.kp2Num(bean.getGoodsPrice()));
        holder.tv_count.setText("x" + bean.getGoodsCount());
        // The image host is asked for a copy 250 pixels wide; icon_default appears if the load
        // fails.
        Glide.with(context).load(bean.getGoodsIcon() + "?x-oss-process=image/resize,w_250")
                .error(R.mipmap.icon_default).into(holder.iv_goods);
        return convertView;
    }
}
