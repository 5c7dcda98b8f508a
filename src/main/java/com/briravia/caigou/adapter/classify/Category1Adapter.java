/*
 * Shows first-level categories as text rows whose look follows each category's choose and pitch
 * values. A tap is reported to a SearchItemCallback as level 1 with the row position. Rows are
 * recycled through a tagged holder, and each bind resets the background, marker and text color so
 * no earlier item's styling remains.
 */
package com.briravia.caigou.adapter.classify;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.category.GoodsCategory;

import java.util.List;

public class Category1Adapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so rows read the caller's current list.
     */
    List<GoodsCategory> datas;
    Context context;
    LayoutInflater inflater;
    /**
     * Must be set before a row is tapped, because the click handler calls it without a null check.
     */
    SearchItemCallback callback;

    public void setCallback(SearchItemCallback callback) {
        this.callback = callback;
    }

    public Category1Adapter(List<GoodsCategory> datas, Context context) {
        this.datas = datas;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder mv;
        if (convertView == null) {
            mv = new MyViewHolder();
            convertView = inflater.inflate(R.layout.item_search_category, parent, false);
            mv.item_rl = (RelativeLayout) convertView.findViewById(R.id.item_rl);
            mv.category_name_tv = (TextView) convertView.findViewById(R.id.category_name_tv);
            mv.category_status_v = convertView.findViewById(R.id.category_status_v);
            convertView.setTag(mv);
        } else {
            mv = (MyViewHolder) convertView.getTag();
        }

        GoodsCategory bean = datas.get(position);
        mv.category_name_tv.setText(bean.getName());
        // A choose of 0 gives the unselected look, and any other value is selected. When selected,
        // pitch decides the marker: 0 clears it and any other value shows the
        // search_category_select drawable. Example: choose 1 with pitch 0 gives the selected
        // colors and no marker.
        if (bean.getChoose() == 0) {
            // 没选中
            mv.item_rl.setBackgroundColor(Color.parseColor("#e6e6e6"));
            mv.category_status_v.setBackground(null);
            mv.category_name_tv.setTextColor(Color.parseColor("#202020"));
        } else {
            // 选中
            mv.item_rl.setBackgroundColor(Color.parseColor("#f0f0f0"));
            mv.category_name_tv.setTextColor(Color.parseColor("#4EB536"));
            if (bean.getPitch() == 0) {
                mv.category_status_v.setBackground(null);
            } else {
                mv.category_status_v.setBackgroundResource(R.drawable.search_category_select);
            }
        }

        // Reset on each bind so a recycled row reports its current position; the 1 marks the first
        // category level.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.searchItemClick(1, position);
            }
        });

        return convertView;
    }

    class MyViewHolder {
        RelativeLayout item_rl;
        TextView category_name_tv;
        View category_status_v;
    }
}
