/*
 * Binds a list of order goods into a RecyclerView as picture tiles, showing no more than four of
 * them. Each holder looks up its name label and image once in onCreateViewHolder, and
 * onBindViewHolder fills them from the goods at that position. Images load through Glide from the
 * goods icon URL with a width-250 resize query appended.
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
import com.briravia.caigou.bean.OrderGoodsInfo;

import java.util.List;

public class OrderListSecondAdapter2 extends RecyclerView.Adapter<OrderListSecondAdapter2.ViewHolder> {
    private LayoutInflater mInflater;
    private List<OrderGoodsInfo> dataList;
    private Context context;


    public OrderListSecondAdapter2(Context context, List<OrderGoodsInfo> dataList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        // Null gives 0 rows, and the count is capped at four: 7 goods give 4 rows, while 3 goods
        // give 3 rows.
        return dataList == null ? 0 : dataList.size() > 4 ? 4 : dataList.size();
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
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
        viewHolder.iv_good_pic = (ImageView) view.findViewById(R.id.iv_good_pic);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.tv_good_name.setText(dataList.get(i).getGoodsName());
        // The test uses the full list size, not the capped row count, so with two or more goods
        // every tile shows only its picture. Both branches set the visibility because a recycled
        // holder keeps whatever state it had last.
        if (dataList.size() > 1) {
            viewHolder.tv_good_name.setVisibility(View.GONE);
        } else {
            viewHolder.tv_good_name.setVisibility(View.VISIBLE);
        }
        // The stored context is used only here, to scope the Glide request that fills the holder's
        // ImageView.
        Glide.with(context).load(dataList.get(i).getGoodsIcon() + "?x-oss-process=image/resize,w_250").into(viewHolder.iv_good_pic);
    }
}
