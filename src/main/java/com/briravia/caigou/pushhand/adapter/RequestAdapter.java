/*
 * Shows pending customer requests as item_push_request rows with avatar, name, phone and join
 * time, plus agree and refuse buttons. The owner supplies the two click listeners through setters,
 * and all rows share them. Each button is tagged with its row position so a listener can find the
 * ClientInfo it acts on. The list is kept by reference, so changes made by the owner appear once
 * it notifies the adapter.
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
import com.briravia.caigou.pushhand.helper.SolveRequestHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RequestAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder>{

    private Context context;
    private List<ClientInfo> dataList;
    private SolveRequestHelper helper;

    public interface onSolveListener {
        void onSolve();
    }
    private onSolveListener callback;

    private View.OnClickListener agreeListener;             //同意邀请
    /**
     * Sets the listener for the agree buttons; set it before rows are bound, since binding copies
     * the current value into each row.
     */
    public void setAgreeOrderListener(View.OnClickListener agreeListener) {
        this.agreeListener = agreeListener;
    }

    private View.OnClickListener refuseListener;             //拒绝邀请
    /**
     * The same rule as the agree listener applies: only rows bound after this call get it.
     */
    public void setRefuseListener(View.OnClickListener refuseListener) {
        this.refuseListener = refuseListener;
    }

    public RequestAdapter(Context context, List<ClientInfo> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_push_request, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyViewHolder holder = (MyViewHolder) viewHolder;
        ClientInfo bean = dataList.get(position);

        holder.tv_customer_name.setText(bean.getName());
        holder.tv_customer_phone.setText(bean.getPhone());
        // The join time is shown after a fixed label, exactly as the bean returns it.
        holder.tv_join_time.setText("加入时间:"+ bean.getCreatedTime());
        Glide.with(context).load(bean.getHead() + "?x-oss-process=image/resize,w_150").into(holder.iv_head);

        holder.tv_agree_request.setOnClickListener(agreeListener);
        holder.tv_refuse_request.setOnClickListener(refuseListener);
        // Both buttons carry the same position tag, taken at bind time and refreshed only when the
        // row is bound again.
        holder.tv_agree_request.setTag(position);
        holder.tv_refuse_request.setTag(position);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0: dataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView iv_head;
        TextView tv_customer_name, tv_customer_phone, tv_join_time;
        TextView tv_agree_request, tv_refuse_request;

        public MyViewHolder(View convertView) {
            super(convertView);
            iv_head = (CircleImageView) convertView.findViewById(R.id.iv_head);
            tv_customer_name = (TextView) convertView.findViewById(R.id.tv_customer_name);
            tv_customer_phone = (TextView) convertView.findViewById(R.id.tv_customer_phone);
            tv_join_time = (TextView) convertView.findViewById(R.id.tv_join_time);
            tv_agree_request = (TextView) convertView.findViewById(R.id.tv_agree_request);
            tv_refuse_request = (TextView) convertView.findViewById(R.id.tv_refuse_request);
        }
    }
}
