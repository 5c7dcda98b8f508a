package com.briravia.caigou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.MarketGoodsCategory;

import java.util.List;

/**
 * Category tabs above My Collection (a horizontal list); the tab at setCurPos is shown selected.
 * The list is the activity's own, filled and notified there.
 */
public class CollectAdapter extends BaseAdapter {
    private List<MarketGoodsCategory> dataList;
    private LayoutInflater inflater;
    private int curPos = 0;

    public CollectAdapter(Context context, List<MarketGoodsCategory> dataList) {
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    public void setCurPos(int curPos) {
        this.curPos = curPos;
        notifyDataSetChanged();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_collect_category, parent, false);
            holder = new ViewHolder();
            holder.tv_category = (TextView) convertView.findViewById(R.id.tv_category);
            holder.view_line = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_category.setText(dataList.get(position).getCategoryName());
        holder.tv_category.setSelected(position == curPos);
        holder.view_line.setVisibility(position == curPos ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    class ViewHolder {
        TextView tv_category;
        View view_line;
    }
}
