/*
 * Shows only the product icons of a refund order's items, one image per OrderItemVoBean, each
 * loaded with Glide using a resize parameter for width 250. The image view is found in
 * onCreateViewHolder and stored on the holder, because the ViewHolder constructor looks up no
 * views.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.bean.RefundBean;

import java.util.List;

/**
 * 退单详情列表商品图片adapter
 */

public class RefundOrderListSubAdapter extends RecyclerView.Adapter<RefundOrderListSubAdapter.ViewHolder>{

    private Context context;
    private LayoutInflater mInflater;
    /**
     * A null list yields zero items; the caller's list reference is kept, so later changes to it
     * appear after a notify call.
     */
    private List<RefundBean.OrderItemVoBean>dataList;

    public RefundOrderListSubAdapter(Context context, List<RefundBean.OrderItemVoBean> data) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        dataList=data;
    }

    @Override
    public int getItemCount() {
        return dataList==null?0:dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_refund_order, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.iv_good_pic = (ImageView) view.findViewById(R.id.iv_good_pic);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // 绑定数据
        Glide.with(context).load(dataList.get(position).getGoodsIcon()+"?x-oss-process=image/resize,w_250").into(viewHolder.iv_good_pic);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_good_pic;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
