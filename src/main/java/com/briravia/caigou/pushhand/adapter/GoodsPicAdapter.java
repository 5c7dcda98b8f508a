/*
 * Shows StoreGoods thumbnails as item_push_shop_pic items in a RecyclerView and reports taps on
 * them. Each holder registers itself as the click listener of its whole item view. On a tap it
 * asks the RecyclerView passed to the constructor for that view's adapter position, then forwards
 * the view and position to the MyItemOnClickListener.
 */
package com.briravia.caigou.pushhand.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.pushhand.bean.StoreGoods;
import com.briravia.caigou.weight.RoundAngleImageView1;

import java.util.List;

public class GoodsPicAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {

    private Context context;
    private List<StoreGoods> dataList;
    private MyItemOnClickListener itemOnClickListener;
    private RecyclerView recyclerView;              //需要用到RecyclerView

    public interface MyItemOnClickListener {
        void onItemOnClick(View view, int position);
    }

    /**
     * Holders copy the listener when they are created, so call this before the list is laid out;
     * holders made earlier keep the listener they copied.
     */
    public void setItemOnClickListener(MyItemOnClickListener onItemOnClickListener) {
        this.itemOnClickListener = onItemOnClickListener;
    }

    public GoodsPicAdapter(Context context, List<StoreGoods> dataList, RecyclerView recyclerView) {
        this.context = context;
        this.dataList = dataList;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_push_shop_pic, parent, false);
        return new MyViewHolder(view, itemOnClickListener);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final MyViewHolder holder = (MyViewHolder) viewHolder;

        // Requests a version 150 pixels wide; no placeholder or error image is set.
        Glide.with(context).load(dataList.get(position).getGoodsIcon() + "?x-oss-process=image/resize,w_150")
                .into(holder.iv_pic);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0: dataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        RoundAngleImageView1 iv_pic;
        MyItemOnClickListener mListener;

        public MyViewHolder(View convertView, MyItemOnClickListener myItemOnClickListener) {
            super(convertView);
            iv_pic = (RoundAngleImageView1) convertView.findViewById(R.id.iv_pic);
            mListener = myItemOnClickListener;
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time rather than captured at bind time, so it follows
            // later moves; it is RecyclerView.NO_POSITION if the view is not a child of that
            // RecyclerView.
            int childAdapterPosition = recyclerView.getChildAdapterPosition(v);     //获取Item的position
            if(mListener != null) {
                mListener.onItemOnClick(v, childAdapterPosition);
            }
        }
    }
}
