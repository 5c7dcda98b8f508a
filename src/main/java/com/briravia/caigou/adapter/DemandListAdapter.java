/*
 * Shows the same rows as DemandGoodAdapter by inflating the same item_demand_goods layout and
 * reusing its ViewHolder and static bind. Only the list it is given differs. Any change to that
 * layout's ids or to bind affects both adapters.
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

import java.util.List;

/**
 * Goods lines of a confirmed demand on its order screen (SureDemandActivity); the same lines as
 * DemandGoodAdapter shows.
 */
public class DemandListAdapter extends BaseAdapter {
    private List<OrderDemandItemVo> dataList;
    private LayoutInflater inflater;

    public DemandListAdapter(Context context, List<OrderDemandItemVo> dataList) {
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
        DemandGoodAdapter.ViewHolder holder;
        if (convertView == null) {
            // The ids looked up here must be the ones that DemandGoodAdapter.bind writes to.
            convertView = inflater.inflate(R.layout.item_demand_goods, parent, false);
            holder = new DemandGoodAdapter.ViewHolder();
            holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
            holder.tv_goods_count = (TextView) convertView.findViewById(R.id.tv_goods_count);
            holder.tv_goods_amount = (TextView) convertView.findViewById(R.id.tv_goods_amount);
            convertView.setTag(holder);
        } else {
            holder = (DemandGoodAdapter.ViewHolder) convertView.getTag();
        }
        DemandGoodAdapter.bind(holder, dataList.get(position));
        return convertView;
    }
}
