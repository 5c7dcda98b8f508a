/*
 * Binds one row per demand record: date, remarks, total price, the user's avatar, a nested list of
 * the demand's goods, and a status area whose tip text, button and click target depend on the
 * demand status string. A row shows a marker when the record's id is in orderIdList; tapping the
 * expand icon hides the marker and reports the position to the hosting MyDemandActivity. Rows are
 * recycled through a ViewHolder kept in the view tag, so each bind sets visibility and text again
 * instead of relying on layout defaults.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.ChangeDemandActivity;
import com.briravia.caigou.activity.MyDemandActivity;
import com.briravia.caigou.activity.PayDemandFailedActivity;
import com.briravia.caigou.activity.PayDemandSuccessActivity;
import com.briravia.caigou.activity.SureDemandActivity;
import com.briravia.caigou.bean.MyDemandBean;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.CustomListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.List;

public class MyDemandAdapter extends BaseAdapter {
    private List<MyDemandBean> dataList;
    private Context context;
    private LayoutInflater inflater;
    private boolean isOpen = false;
    /**
     * Ids of the demand records that should show the marker, compared with each record's getId()
     * on every bind, so this list must not be null.
     */
    private List<Integer> orderIdList;
    /**
     * Replaced on every getView call, so it only holds the adapter of the row bound last; each
     * row's nested list keeps its own instance.
     */
    private DemandGoodAdapter demandGoodAdapter;

    /**
     * The data list and id list are stored as given, so later changes the caller makes to them are
     * shown after notifyDataSetChanged.
     */
    public MyDemandAdapter(Context context, List<MyDemandBean> dataList, List<Integer> orderId) {
        this.dataList = dataList;
        this.context = context;
        this.orderIdList = orderId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not follow a record when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up only when no recycled view is offered; otherwise the holder
        // cached in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_demand, null);
            holder = new ViewHolder();
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.iv_head = (CircleImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_remarks = (TextView) convertView.findViewById(R.id.tv_remarks);
            holder.demand_listview = (CustomListView) convertView.findViewById(R.id.demand_listview);
            holder.tv_total_amount = (TextView) convertView.findViewById(R.id.tv_total_amount);
            holder.iv_open_conv = (ImageView) convertView.findViewById(R.id.iv_open_conv);
            holder.tv_state_btn = (TextView) convertView.findViewById(R.id.tv_state_btn);
            holder.tv_state_tip = (TextView) convertView.findViewById(R.id.tv_state_tip);
            holder.iv_demand_point = (ImageView) convertView.findViewById(R.id.iv_demand_point);
            holder.tv_pay_state = (TextView) convertView.findViewById(R.id.tv_pay_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_date.setText(dataList.get(position).getCreatedTime());
        holder.tv_remarks.setText(dataList.get(position).getRemarks());
        // getOrderPrice() is unboxed with doubleValue, so a null price throws here.
        holder.tv_total_amount.setText(NumberUitls.kp2Num(dataList.get(position).getOrderPrice().doubleValue()));

        // Every row loads the same stored USER_HEAD URL with a resize parameter of width 400
        // appended; a failed load shows the default demand head icon.
        Glide.with(context).load(PropertyConfig.getInstance(context).getString("USER_HEAD") + "?x-oss-process=image/resize,w_400").error(R.mipmap.icon_demand_head_default).into(holder.iv_head);

        // Hidden first because a recycled row may still show the marker of the record it held
        // before; the loop then shows it only on an id match, e.g. ids [7, 9] and record id 9 give
        // a visible marker.
        holder.iv_demand_point.setVisibility(View.GONE);
        for (int orderId : orderIdList) {
            if (orderId == dataList.get(position).getId()) {
                //处理角标
                holder.iv_demand_point.setVisibility(View.VISIBLE);
            }
        }

        //处理商品图标
        demandGoodAdapter = new DemandGoodAdapter(context, dataList.get(position).getOrderDemandItemVo());
        // A fresh goods adapter is set on every bind so the nested list always shows this row's
        // items.
        holder.demand_listview.setAdapter(demandGoodAdapter);


        // Reset so that only the FINISHED branch, which makes it visible, shows the paid or unpaid
        // label.
        holder.tv_pay_state.setVisibility(View.GONE);
        if ("PUBLISH".equals(dataList.get(position).getDemandStatus())) {
           //默认没有按钮。只有文字
            holder.tv_state_btn.setVisibility(View.GONE);
            holder.tv_state_tip.setVisibility(View.VISIBLE);
            holder.tv_state_tip.setText("正在进行中...");
        } else if ("EXCHANGE".equals(dataList.get(position).getDemandStatus())) {
            //只有按钮无文字
            holder.tv_state_tip.setVisibility(View.GONE);
            holder.tv_state_btn.setVisibility(View.VISIBLE);
            holder.tv_state_btn.setText("修改");

            // Listeners read dataList.get(position) when tapped, not when bound, so they act on
            // whatever record sits at that position at click time.
            holder.tv_state_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ChangeDemandActivity.class);
                    intent.putExtra("orderDemandId", dataList.get(position).getId());
                    intent.putExtra("remarks", dataList.get(position).getRemarks());
                    // The goods list is cast to Serializable for the extra, so the list object
                    // returned must implement it, as ArrayList does.
                    intent.putExtra("orderdemandList", (Serializable) dataList.get(position).getOrderDemandItemVo());
                    context.startActivity(intent);
                }
            });
        } else if ("EDITED".equals(dataList.get(position).getDemandStatus())) {
            //默认没有按钮。只有文字
            holder.tv_state_btn.setVisibility(View.GONE);
            holder.tv_state_tip.setVisibility(View.VISIBLE);
            holder.tv_state_tip.setText("正在进行中...");
        } else if ("CONFIRM".equals(dataList.get(position).getDemandStatus())) {
            //只有按钮无文字点击去确认
            holder.tv_state_tip.setVisibility(View.GONE);
            holder.tv_state_btn.setVisibility(View.VISIBLE);
            holder.tv_state_btn.setText("确认订单");

            holder.tv_state_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SureDemandActivity.class);
                    // Only the demand id is passed to the confirm screen.
                    intent.putExtra("orderDemandId", dataList.get(position).getId());
                    context.startActivity(intent);
                }
            });
        } else if ("FINISHED".equals(dataList.get(position).getDemandStatus())) {
            //显示两个，一个使用支付状态，一个使用按钮
            holder.tv_pay_state.setVisibility(View.VISIBLE);
            holder.tv_state_btn.setVisibility(View.VISIBLE);
            holder.tv_state_tip.setVisibility(View.GONE);
            holder.tv_state_btn.setText("订单详情");

            // Within FINISHED, only the order status USER_UNPAYMENT counts as unpaid; any other
            // order status, null included, shows as paid and opens the success screen with that
            // status.
            if ("USER_UNPAYMENT".equals(dataList.get(position).getOrderStatus())) {
                holder.tv_pay_state.setText("未支付");
                holder.tv_state_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PayDemandFailedActivity.class);
                        // Passes the order id from getOrderId(), not the demand id from getId()
                        // that the edit and confirm branches send.
                        intent.putExtra("UNPAID_ORDER_ID", dataList.get(position).getOrderId());
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.tv_pay_state.setText("已支付");
                holder.tv_state_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PayDemandSuccessActivity.class);
                        intent.putExtra("PAID_ORDER_ID", dataList.get(position).getOrderId());
                        intent.putExtra("PAID_ORDER_STATE", dataList.get(position).getOrderStatus());
                        context.startActivity(intent);
                    }
                });
            }
        } else if ("REFUSE".equals(dataList.get(position).getDemandStatus())) {
            holder.tv_state_btn.setVisibility(View.GONE);
            holder.tv_state_tip.setVisibility(View.VISIBLE);
            holder.tv_state_tip.setText("已拒绝");
        } else if ("CANCEL".equals(dataList.get(position).getDemandStatus())) {
            holder.tv_state_btn.setVisibility(View.GONE);
            holder.tv_state_tip.setVisibility(View.VISIBLE);
            holder.tv_state_tip.setText("已取消");
        }


        // A final copy so the anonymous listener can reach this row's holder.
        final ViewHolder finalHolder = holder;
        holder.iv_open_conv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The marker is hidden at once and the activity is told the position; the cast
                // means the adapter must be built with a MyDemandActivity as its context, or the
                // tap throws ClassCastException.
                finalHolder.iv_demand_point.setVisibility(View.GONE);
                ((MyDemandActivity) context).changeNotifyState(position);
            }
        });
        return convertView;
    }

    /**
     * Caches one row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        TextView tv_date, tv_remarks, tv_total_amount, tv_state_btn, tv_state_tip, tv_pay_state;
        ImageView iv_open_conv, iv_demand_point;
        CircleImageView iv_head;
        CustomListView demand_listview;
    }
}
