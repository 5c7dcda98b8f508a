/*
 * Binds every OrderListThirdBean in a list into a RecyclerView as a picture tile, with no cap on
 * the count. Each holder looks up its name label and image once when it is created, and
 * onBindViewHolder fills them for the row's position. The name label shows only when the list
 * holds exactly one item. Images load through Glide from the icon URL with a width-250 resize
 * query appended.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.bean.OrderListThirdBean;

import java.util.List;

public class OrderListThirdAdapter extends RecyclerView.Adapter<OrderListThirdAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<OrderListThirdBean> dataList;
    private Context context;


    public OrderListThirdAdapter(Context context, List<OrderListThirdBean> dataList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        // Null gives zero rows, and every element of a non-null list becomes a row.
        return dataList == null ? 0 : dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_good_name;
        ImageView iv_good_pic;


        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //实例化展示的view
        View view = mInflater.inflate(R.layout.item_order_common_third, viewGroup, false);
        //实例化viewholder
        OrderListThirdAdapter.ViewHolder viewHolder = new OrderListThirdAdapter.ViewHolder(view);
        viewHolder.tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
        viewHolder.iv_good_pic = (ImageView) view.findViewById(R.id.iv_good_pic);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.tv_good_name.setText(dataList.get(i).getGoodsName());
        // The visibility depends on the list size, not the row: a single item shows its name, and
        // two or more items show pictures only. Both branches run so that a recycled holder does
        // not keep the old visibility.
        if (dataList.size() > 1) {
            viewHolder.tv_good_name.setVisibility(View.GONE);
        } else {
            viewHolder.tv_good_name.setVisibility(View.VISIBLE);
        }
        // The query string is joined straight onto the icon URL before Glide loads it into this
        // holder's ImageView.
        Glide.with(context).load(dataList.get(i).getGoodsIcon() + "?x-oss-process=image/resize,w_250").into(viewHolder.iv_good_pic);
    }
}
