package com.briravia.caigou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briravia.caigou.R;

import java.util.List;

/**
 * Search history words as tags in a FlowTagLayout. Each tag view carries its word as its tag:
 * SearchActivity builds a view for the tapped position and reads the word from it.
 */
public class TagAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> dataList;

    public TagAdapter(Context context, List<String> dataList) {
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList;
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

    /**
     * Works with a null parent too (SearchActivity asks for a view outside the layout).
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv_tag = (TextView) inflater.inflate(R.layout.item_search_tag, parent, false);
        String word = dataList.get(position);
        tv_tag.setText(word);
        tv_tag.setTag(word);
        return tv_tag;
    }
}
