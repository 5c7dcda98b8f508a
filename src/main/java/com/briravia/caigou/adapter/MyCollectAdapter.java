/*
 * Binds collected goods into a ListView using the order goods row layout, together with
 * OrderShopGoodsAdapter's holder and its null-to-empty text helper. Each row shows name, origin
 * and pack size through string formats, a price prefixed with ¥ when there is one, and a resized
 * picture from Glide.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.utils.NumberUitls;

import java.util.List;

/**
 * Collected goods (My Collection, a swipe-to-delete list): picture, name, origin, pack size and
 * price. The list is the activity's own, filled and notified there.
 */
public class MyCollectAdapter extends BaseAdapter {
    private Context context;
    private List<Goods> dataList;
    private LayoutInflater inflater;

    public MyCollectAdapter(Context context, List<Goods> dataList) {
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
        // A new row is inflated only when there is no view to recycle. Its holder is stored as the
        // tag, so later reuse skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_screens_order_goods, parent, false);
            holder = new OrderShopGoodsAdapter.OrderGoodsHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderShopGoodsAdapter.OrderGoodsHolder) convertView.getTag();
        }
        Goods goods = dataList.get(position);
        holder.tv_goods_name.setText(goods.getGoodsName());
        holder.tv_origin.setText(context.getString(R.string.screens_origin_format, OrderShopGoodsAdapter.text(goods.getOriginal())));
        holder.tv_unit_pcs.setText(context.getString(R.string.screens_unit_pcs_format,
                OrderShopGoodsAdapter.text(goods.getUnitPcs()), OrderShopGoodsAdapter.text(goods.getUnitPcsName()),
                OrderShopGoodsAdapter.text(goods.getUnitName())));
        // A null sale price leaves the price empty instead of showing a bare ¥.
        holder.tv_price.setText(goods.getSalePrice() == null ? "" : "¥" + NumberUitls.kp2Num(goods.getSalePrice()));
        // A collected goods has no quantity.
        holder.tv_count.setVisibility(View.GONE);
        // The query asks the image host for a copy 250 pixels wide; a failed load shows
        // icon_default.
        Glide.with(context).load(goods.getGoodsIcon() + "?x-oss-process=image/resize,w_250")
                .error(R.mipmap.icon_default).into(holder.iv_goods);
        return convertView;
    }
}
