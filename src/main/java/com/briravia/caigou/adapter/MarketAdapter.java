/*
 * Supplies market rows (logo and name) to an AdapterView and marks one position as the current
 * choice. It does this by setting the selected state on that row's name text, so the layout can
 * style it. Views are recycled through a ViewHolder stored in each row's tag.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.bean.Market;

import java.util.List;

public class MarketAdapter extends BaseAdapter {
    private List<Market> dataList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Defaults to 0, so the first market appears selected until setCurPos is called.
     */
    private int curPos;

    public MarketAdapter(Context context, List<Market> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.inflater=LayoutInflater.from(context);
    }

    /**
     * Redraws every row, so the previously selected row loses its selected state and the new one
     * gains it.
     */
    public void setCurPos(int curPos) {
        this.curPos = curPos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList==null?0:dataList.size();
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
        if(convertView==null){
            // Inflates with a null parent, so layout params on the item's root are ignored.
            convertView=inflater.inflate(R.layout.item_home_market,null);
            holder=new ViewHolder();
            holder.iv_market_logo= (ImageView) convertView.findViewById(R.id.iv_market_logo);
            holder.tv_market_name= (TextView) convertView.findViewById(R.id.tv_market_name);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        Market bean=dataList.get(position);
        if(context!=null)
            Glide.with(context).load(bean.getLogo()+"?x-oss-process=image/resize,w_150").into(holder.iv_market_logo);
        holder.tv_market_name.setText(bean.getName());
        // Both branches are needed because a recycled view may still carry the selected state from
        // another position.
        if(curPos==position)
            holder.tv_market_name.setSelected(true);
        else
            holder.tv_market_name.setSelected(false);
        return convertView;
    }

    private class ViewHolder{
        ImageView iv_market_logo;
        TextView tv_market_name;
    }
}
