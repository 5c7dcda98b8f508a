package com.briravia.caigou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briravia.caigou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hot search words as tags in a FlowTagLayout; onlyAddAll appends words. Each tag view carries
 * its word as its tag, which SearchActivity reads back.
 */
public class TagHotAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> dataList = new ArrayList<>();

    public TagHotAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void onlyAddAll(List<String> words) {
        dataList.addAll(words);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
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
