/*
 * Adapts the activity's DemandBean list to recycled item_demand rows. A ViewHolder kept in the
 * row's tag avoids repeated view lookups. getView writes the texts and gives every edit button the
 * same shared listener. The row position rides along as the button's tag, so the listener can tell
 * which line was tapped.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.DemandBean;

import java.util.List;

/**
 * Lines of a sourcing demand being written (release / change demand): name, unit price, quantity
 * with unit, line total, and an edit button. The edit button goes to the listener given with
 * setDemandEditListener, with the row position as the view's tag.
 */
public class DemandAdapter extends BaseAdapter {
    private List<DemandBean> dataList;
    private LayoutInflater inflater;
    private View.OnClickListener editListener;

    public DemandAdapter(Context context, List<DemandBean> dataList) {
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Refreshes the list so rows already on screen get the new listener too.
     */
    public void setDemandEditListener(View.OnClickListener editListener) {
        this.editListener = editListener;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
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
            convertView = inflater.inflate(R.layout.item_demand, parent, false);
            holder = new ViewHolder();
            holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
            holder.tv_goods_count = (TextView) convertView.findViewById(R.id.tv_goods_count);
            holder.tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
            holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DemandBean bean = dataList.get(position);
        holder.tv_goods_name.setText(bean.getGoodsName());
        holder.tv_goods_price.setText("¥" + bean.getSalePrice());
        // A null unit is left out. Example: count 3 with unit "kg" shows "x3kg".
        holder.tv_goods_count.setText("x" + bean.getGoodsCount() + (bean.getUnitName() == null ? "" : bean.getUnitName()));
        holder.tv_total_price.setText("¥" + bean.getTotalPrice());
        // The activities read the position back from the tag.
        holder.tv_edit.setTag(position);
        holder.tv_edit.setOnClickListener(editListener);
        return convertView;
    }

    class ViewHolder {
        TextView tv_goods_name, tv_goods_price, tv_goods_count, tv_total_price, tv_edit;
    }
}
