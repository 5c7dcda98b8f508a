/*
 * Shows a list of client records in a RecyclerView, one row per ClientInfo, with avatar, name,
 * phone, join time and a request state label. onCreateViewHolder inflates the row layout and wraps
 * it in MyViewHolder, which looks up the child views once per inflated row. onBindViewHolder then
 * fills those views from the list entry at the given position. The list and the isAgree flag are
 * set only in the constructor, and the adapter reads the caller's list by reference rather than
 * keeping its own copy.
 */
package com.briravia.caigou.pushhand.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.pushhand.bean.ClientInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RequestHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ClientInfo> dataList;
    /**
     * Used for every row in onBindViewHolder, so one adapter instance shows the same state text
     * for the whole list.
     */
    private boolean isAgree;

    public RequestHistoryAdapter(Context context, List<ClientInfo> dataList, boolean isAgree) {
        this.context = context;
        this.dataList = dataList;
        this.isAgree = isAgree;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_push_request_history, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        ClientInfo bean = dataList.get(position);

        viewHolder.tv_customer_name.setText(bean.getName());
        viewHolder.tv_customer_phone.setText(bean.getPhone());
        // The label string and getCreatedTime() are joined as they are, so the time appears in
        // whatever format the bean holds.
        viewHolder.tv_join_time.setText(context.getString(R.string.hand_goods_tip_52) + bean.getCreatedTime());
        if (isAgree) {
            viewHolder.tv_request_state.setText(context.getString(R.string.hand_goods_tip_50));
        } else {
            viewHolder.tv_request_state.setText(context.getString(R.string.hand_goods_tip_51));
        }
        // Request a 150px-wide resized avatar from the image service
        Glide.with(context).load(bean.getHead() + "?x-oss-process=image/resize,w_150").into(viewHolder.iv_head);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView asks for no rows and onBindViewHolder
        // is not called.
        return dataList == null ? 0 : dataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView iv_head;
        TextView tv_customer_name;
        TextView tv_customer_phone;
        TextView tv_join_time;
        TextView tv_request_state;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.iv_head = (CircleImageView) itemView.findViewById(R.id.iv_head);
            this.tv_customer_name = (TextView) itemView.findViewById(R.id.tv_customer_name);
            this.tv_customer_phone = (TextView) itemView.findViewById(R.id.tv_customer_phone);
            this.tv_join_time = (TextView) itemView.findViewById(R.id.tv_join_time);
            this.tv_request_state = (TextView) itemView.findViewById(R.id.tv_request_state);
        }
    }
}
