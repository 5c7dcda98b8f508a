/*
 * Binds search suggestions into a ListView, one SearchBean name per row, recycling rows through
 * their tag.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.SearchBean;

import java.util.List;

/**
 * Suggestions shown while a search word is typed: one goods name per row.
 */
public class SearchAdapter extends BaseAdapter {
    private List<SearchBean> dataList;
    private LayoutInflater inflater;

    public SearchAdapter(Context context, List<SearchBean> dataList) {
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
        TextView tv_name;
        // The row has one text view, so that view itself is kept as the tag instead of a holder
        // object. Recycled rows read it back without calling findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_suggest, parent, false);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(tv_name);
        } else {
            tv_name = (TextView) convertView.getTag();
        }
        // Only the name is written, and it replaces whatever a recycled row showed before.
        tv_name.setText(dataList.get(position).getName());
        return convertView;
    }
}
