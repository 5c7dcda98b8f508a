package com.briravia.caigou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.Children;

import java.util.ArrayList;
import java.util.List;

/**
 * Second-level categories of one market category as tags (CateGoryAdapter rows of the search
 * filter); onlyAddAll appends them. A tag is shown selected when its isSelected flag is 1, and
 * carries the category id as its tag, which CateGoryAdapter reads on a tap. Children holds no
 * name in this build, so the tags have no text.
 */
public class TagCategoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Children> dataList = new ArrayList<>();

    public TagCategoryAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void onlyAddAll(List<Children> children) {
        if (children != null) {
            dataList.addAll(children);
        }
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv_tag = (TextView) inflater.inflate(R.layout.item_search_tag, parent, false);
        Children child = dataList.get(position);
        tv_tag.setSelected(child.getIsSelected() == 1);
        tv_tag.setTag(child.getId());
        return tv_tag;
    }
}
