/*
 * Shows categories as rows with an icon and a name, and marks the chosen one by changing the row
 * background and a side bar's color. Icons load through Glide from hostString joined to each
 * category's icon path, with a default image when either part is empty or the load fails. Rows
 * carry no click listener, and both the list and hostString are read again on each bind.
 */
package com.briravia.caigou.adapter.classify;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.bean.category.GoodsCategory;

import java.util.List;

public class Classify1Adapter extends BaseAdapter {

    private List<GoodsCategory> datas;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Prefix for icon paths; until it is set, every row shows the default icon.
     */
    private String hostString;

    public Classify1Adapter(List<GoodsCategory> datas, Context context) {
        this.datas = datas;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Does not redraw, so rows already shown keep their icon until the list is refreshed.
     */
    public void setHostString(String hostString) {
        this.hostString = hostString;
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_classify1_, parent, false);
            viewHolder.item_ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
            viewHolder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
            viewHolder.select_bar_ll = (LinearLayout) convertView.findViewById(R.id.select_bar_ll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GoodsCategory category = datas.get(position);
        // With choose 0 the bar gets the same color string as the row, so it does not stand out.
        // Any other value gives the row and the bar their own selected colors.
        if(category.getChoose() == 0) {
            viewHolder.item_ll.setBackgroundColor(Color.parseColor("#f2f2f2"));
            viewHolder.select_bar_ll.setBackgroundColor(Color.parseColor("#f2f2f2"));
        } else {
            viewHolder.item_ll.setBackgroundColor(Color.parseColor("#ffffff"));
            viewHolder.select_bar_ll.setBackgroundColor(Color.parseColor("#43B02A"));
        }

        // Loads the icon only when both the icon path and the host are non-empty. No separator is
        // added, so the host must end where the path begins. A failed load, or a missing path or
        // host, shows the default icon, and dontAnimate skips the fade when a row is rebound.
        if (!TextUtils.isEmpty(category.getIcon()) && !TextUtils.isEmpty(hostString)) {
            Glide.with(context)
                    .load(hostString+category.getIcon())
                    .dontAnimate()
                    .error(R.mipmap.icon_default)
                    .into(viewHolder.icon_iv);
        } else {
            Glide.with(context)
                    .load(R.mipmap.icon_default)
                    .dontAnimate()
                    .into(viewHolder.icon_iv);
        }
        viewHolder.name_tv.setText(category.getName());
        return convertView;
    }

    /**
     * Views of one row, cached as its tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        LinearLayout item_ll;
        TextView name_tv;
        ImageView icon_iv;
        LinearLayout select_bar_ll;
    }
}
