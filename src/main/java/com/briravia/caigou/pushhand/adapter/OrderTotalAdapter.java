/*
 * Lists StorePurchaseOrder summaries in item_push_order_total rows with number, creation time,
 * order count and a state area. The state area shows either the btn_cur_state view or the
 * tv_cur_state label, chosen by the order's status code, with the other one hidden.
 */
package com.briravia.caigou.pushhand.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.pushhand.bean.StorePurchaseOrder;

import java.util.List;

public class OrderTotalAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder>{

    private Context context;
    private List<StorePurchaseOrder> dataList;

    public OrderTotalAdapter(Context context, List<StorePurchaseOrder> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_push_order_total, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyViewHolder holder = (MyViewHolder) viewHolder;
        StorePurchaseOrder bean = dataList.get(position);

        holder.tv_no.setText("编号:"+bean.getStorePurchaseOrderNo());
        holder.tv_date.setText(bean.getCreatedTime());
        // Concatenating with "" turns the count into text; passing an int straight to setText
        // would be taken as a string resource id.
        holder.tv_order_num.setText(bean.getOrderCount()+"");

        // Status 0 shows only btn_cur_state, while 1 and 2 show tv_cur_state with the
        // hand_goods_tip_48 or hand_goods_tip_49 text. Any other code changes neither view, so a
        // recycled row keeps the visibility and text last bound to it.
        if(bean.getStatus() == 0) {
            holder.btn_cur_state.setVisibility(View.VISIBLE);
            holder.tv_cur_state.setVisibility(View.GONE);
        } else if(bean.getStatus() == 1) {
            holder.btn_cur_state.setVisibility(View.GONE);
            holder.tv_cur_state.setVisibility(View.VISIBLE);
            holder.tv_cur_state.setText(context.getString(R.string.hand_goods_tip_48));
        } else if(bean.getStatus() == 2) {
            holder.btn_cur_state.setVisibility(View.GONE);
            holder.tv_cur_state.setVisibility(View.VISIBLE);
            holder.tv_cur_state.setText(context.getString(R.string.hand_goods_tip_49));
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0: dataList.size();
    }

    /**
     * The row's views are cached once per holder; all six, including btn_cur_state, are TextViews.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_no, tv_date, tv_total_tip, tv_order_num, tv_cur_state, btn_cur_state;

        public MyViewHolder(View convertView) {
            super(convertView);

            tv_no = (TextView) convertView.findViewById(R.id.tv_no);
            tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            tv_total_tip = (TextView) convertView.findViewById(R.id.tv_total_tip);
            tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);
            tv_cur_state = (TextView) convertView.findViewById(R.id.tv_cur_state);
            btn_cur_state = (TextView) convertView.findViewById(R.id.btn_cur_state);
        }
    }
}
