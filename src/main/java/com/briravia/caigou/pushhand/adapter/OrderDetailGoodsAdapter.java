/*
 * Supplies a ListView-style BaseAdapter for the goods lines of one order, with one
 * item_push_order_detail row per StoreOrderItem. getView follows the convert-view pattern. A new
 * row is inflated and its TextViews are cached in a ViewHolder stored as the view's tag. A
 * recycled row gets its holder back from that tag before being refilled. Item ids are simply the
 * positions.
 */
package com.briravia.caigou.pushhand.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.pushhand.bean.StoreOrderItem;
import com.briravia.caigou.utils.NumberUitls;

import java.util.List;

public class OrderDetailGoodsAdapter extends BaseAdapter {
    private List<StoreOrderItem> dataList;
    private Context mContext;
    private LayoutInflater inflater;

    public OrderDetailGoodsAdapter(Context context, List<StoreOrderItem> dataList) {
        this.dataList = dataList;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.dataList == null ? 0: this.dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            // Inflating with a null parent means layout parameters on the row's root element in
            // XML are not applied.
            convertView = inflater.inflate(R.layout.item_push_order_detail, null);
            holder = new ViewHolder();
            holder.tv_good_name = (TextView) convertView.findViewById(R.id.tv_good_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_origin = (TextView) convertView.findViewById(R.id.tv_origin);
            holder.tv_unit_pcs = (TextView) convertView.findViewById(R.id.tv_unit_pcs);
            holder.tv_buy_amount = (TextView) convertView.findViewById(R.id.tv_buy_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StoreOrderItem bean = dataList.get(position);
        holder.tv_good_name.setText(bean.getGoodsName());
        // Price and unit are joined with no separator: price 5 and unit "box" give "¥" + kp2Num(5)
        // + "box".
        holder.tv_price.setText("¥" + NumberUitls.kp2Num(bean.getGoodsPrice().doubleValue()) + bean.getGoodsUnitName());
        holder.tv_origin.setText(mContext.getString(R.string.hand_goods_tip_53) + dataList.get(position).getGoodsOriginal());
        holder.tv_buy_amount.setText("X" + bean.getGoodsCount() + bean.getGoodsUnitName());
        // Shows pieces per unit: with unitPcs 12, unitPcsName "bottle" and unitName "box", it
        // reads the hand_goods_tip_54 label followed by "12bottle/box".
        holder.tv_unit_pcs.setText(mContext.getString(R.string.hand_goods_tip_54) + bean.getGoodsUnitPcs() + bean.getGoodsUnitPcsName() + "/" + bean.getGoodsUnitName());
        return convertView;
    }

    private class ViewHolder {
        TextView tv_good_name, tv_price, tv_origin, tv_unit_pcs, tv_buy_amount;
    }
}
