/*
 * Binds the checked cart goods of one shop into a ListView. It also owns the row holder and the
 * text helper that the other order goods adapters in this package reuse. getView recycles rows
 * through the holder kept as the view's tag. It fills name, origin, pack size, price and count,
 * and loads a picture 250 pixels wide with Glide.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.utils.NumberUitls;

import java.util.List;

/**
 * The checked cart goods of one shop on the order confirmation (nested in SureOrderAdapter):
 * picture, name, origin, pack size, unit price and quantity.
 */
public class OrderShopGoodsAdapter extends BaseAdapter {
    private Context context;
    private List<Goods> dataList;
    private LayoutInflater inflater;

    public OrderShopGoodsAdapter(Context context, List<Goods> dataList) {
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
        OrderGoodsHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_screens_order_goods, parent, false);
            holder = new OrderGoodsHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderGoodsHolder) convertView.getTag();
        }
        Goods goods = dataList.get(position);
        holder.tv_goods_name.setText(goods.getGoodsName());
        holder.tv_origin.setText(context.getString(R.string.screens_origin_format, text(goods.getOriginal())));
        // Pack size takes three values: the pack count, the pack unit name and the unit name, each
        // made empty when null.
        holder.tv_unit_pcs.setText(context.getString(R.string.screens_unit_pcs_format,
                text(goods.getUnitPcs()), text(goods.getUnitPcsName()), text(goods.getUnitName())));
        // No price means an empty field, not a lone ¥.
        holder.tv_price.setText(goods.getSalePrice() == null ? "" : "¥" + NumberUitls.kp2Num(goods.getSalePrice()));
        // A null count shows x alone; a count of 5 shows x5.
        holder.tv_count.setText("x" + (goods.getCount() == null ? "" : goods.getCount()));
        Glide.with(context).load(goods.getGoodsIcon() + "?x-oss-process=image/resize,w_250")
                .error(R.mipmap.icon_default).into(holder.iv_goods);
        return convertView;
    }

    /**
     * Turns null into an empty string and anything else into String.valueOf, so the formats never
     * print null; 12 becomes 12. It is package-private so the sibling adapters can call it.
     */
    static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Views of item_screens_order_goods, shared by the order goods adapters.
     */
    static class OrderGoodsHolder {
        ImageView iv_goods;
        TextView tv_goods_name, tv_origin, tv_unit_pcs, tv_price, tv_count;

        /**
         * Looks up all six child views once per inflated row; the caller keeps the holder as the
         * view's tag.
         */
        OrderGoodsHolder(View view) {
            iv_goods = (ImageView) view.findViewById(R.id.iv_goods);
            tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
            tv_origin = (TextView) view.findViewById(R.id.tv_origin);
            tv_unit_pcs = (TextView) view.findViewById(R.id.tv_unit_pcs);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_count = (TextView) view.findViewById(R.id.tv_count);
        }
    }
}
