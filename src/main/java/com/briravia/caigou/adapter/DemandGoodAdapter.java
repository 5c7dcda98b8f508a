/*
 * Adapts a list of OrderDemandItemVo to item_demand_goods rows, using a ViewHolder kept in each
 * row's tag. The text formatting lives in the static bind method, and the ViewHolder is a static
 * nested class, so DemandListAdapter can build the same holder and fill it without an instance of
 * this adapter.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.OrderDemandItemVo;
import com.briravia.caigou.utils.NumberUitls;

import java.util.List;

/**
 * Goods lines of a sourcing demand (demand detail, and the nested list of each row of My
 * Demands): name, unit price, quantity with unit, line amount.
 */
public class DemandGoodAdapter extends BaseAdapter {
    private List<OrderDemandItemVo> dataList;
    private LayoutInflater inflater;

    public DemandGoodAdapter(Context context, List<OrderDemandItemVo> dataList) {
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_demand_goods, parent, false);
            holder = new ViewHolder();
            holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
            holder.tv_goods_count = (TextView) convertView.findViewById(R.id.tv_goods_count);
            holder.tv_goods_amount = (TextView) convertView.findViewById(R.id.tv_goods_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bind(holder, dataList.get(position));
        return convertView;
    }

    /**
     * Shared with DemandListAdapter, which shows the same lines.
     */
    static void bind(ViewHolder holder, OrderDemandItemVo bean) {
        holder.tv_goods_name.setText(bean.getGoodsName());
        // A null price or amount leaves its field blank instead of showing "¥" alone. Non-null
        // values are formatted by NumberUitls.kp2Num.
        holder.tv_goods_price.setText(bean.getSalePrice() == null ? "" : "¥" + NumberUitls.kp2Num(bean.getSalePrice()));
        // A null count leaves only "x" and the unit. Example: count 5 with unit "box" shows
        // "x5box"; count null with unit null shows "x".
        holder.tv_goods_count.setText("x" + (bean.getGoodsCount() == null ? "" : bean.getGoodsCount())
                + (bean.getUnitName() == null ? "" : bean.getUnitName()));
        holder.tv_goods_amount.setText(bean.getGoodsAmount() == null ? "" : "¥" + NumberUitls.kp2Num(bean.getGoodsAmount()));
    }

    /**
     * Being static, it can be created from DemandListAdapter, which has no DemandGoodAdapter
     * instance.
     */
    static class ViewHolder {
        TextView tv_goods_name, tv_goods_price, tv_goods_count, tv_goods_amount;
    }
}
