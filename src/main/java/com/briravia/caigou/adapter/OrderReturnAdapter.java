/*
 * A ListView adapter for refund records. Each row shows the shop, the creation time, its goods, a
 * goods count, an amount and a status label. A row with fewer than two goods lists them in a
 * vertical CustomListView, and a row with more lists them in a horizontal RecyclerView. For a
 * refused refund whose detail flag is 1, a "continue submit" button appears, and tapping it calls
 * judgeStatus, which opens ReturnGoodsActivity with the record's ids. changOrderState sends a
 * status change through HttpMethods and, on success, posts a refresh event on RxBus.
 */
package com.briravia.caigou.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.activity.ReturnGoodsActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.RefundBean;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.CustomListView;
import com.hwangjr.rxbus.RxBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderReturnAdapter extends BaseAdapter {
    private List<RefundBean> dataList;
    private LayoutInflater inflater;
    private Activity context;
    /**
     * getViewTypeCount reports this value, and ListView requires each getItemViewType result to
     * fall in 0..VIEW_TYPE-1. The TYPE_* constants 0 to 4 all fit in that range.
     */
    final int VIEW_TYPE = 5;
    //普通订单
    final int TYPE_COMMON = 0;
    //我的需求
    final int TYPE_DEMAND = 1;
    //推广订单
    final int TYPE_PROMOTION = 2;
    //拼单订单
    final int TYPE_GROUP = 3;
    //货到付款订单
    final int TYPE_ADVANCE = 4;


    public OrderReturnAdapter(Activity context, List<RefundBean> dataList) {
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }


    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {

        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports TYPE_COMMON, so each switch in getView only ever runs its TYPE_COMMON
        // branch.
        return TYPE_COMMON;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        CommonViewHolder commonHolder = null;

        //1.得到当前Item要设置数据的view
        int type = getItemViewType(position);
        // A fresh row inflates item_order_return and stores its looked-up views in the tag. A
        // recycled row gets them back from the tag, so findViewById runs once per row view.
        if (convertView == null) {
            switch (type) {
                case TYPE_COMMON:
                    convertView = inflater.inflate(R.layout.item_order_return, null);
                    commonHolder = new CommonViewHolder();
                    commonHolder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
                    commonHolder.cust_list = (CustomListView) convertView.findViewById(R.id.cust_list);
                    commonHolder.recycle = (RecyclerView) convertView.findViewById(R.id.recycle);
                    commonHolder.tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
                    commonHolder.tv_continue_submit = (TextView) convertView.findViewById(R.id.tv_continue_submit);
                    commonHolder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
                    commonHolder.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
                    commonHolder.merchandise_subtotal_re_tv = (TextView) convertView.findViewById(R.id.merchandise_subtotal_re_tv);
                    commonHolder.merchandise_subtotal_tv = (TextView) convertView.findViewById(R.id.merchandise_subtotal_tv);
                    commonHolder.tv_total_tip = (TextView) convertView.findViewById(R.id.tv_total_tip);
                    convertView.setTag(commonHolder);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_COMMON:
                    commonHolder = (CommonViewHolder) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case TYPE_COMMON:
                //商品数少于2
                if (dataList.get(position).getOrderItemVo().size() < 2) {
                    // Zero or one goods use the vertical list, and two or more use the horizontal
                    // RecyclerView. All four visibilities are set in both branches because a
                    // recycled row may come from the other case.
                    commonHolder.recycle.setVisibility(View.GONE);
                    commonHolder.merchandise_subtotal_re_tv.setVisibility(View.GONE);
                    commonHolder.cust_list.setVisibility(View.VISIBLE);
                    commonHolder.merchandise_subtotal_tv.setVisibility(View.VISIBLE);
                    // A new child adapter is built on every bind, replacing the one the recycled
                    // row held.
                    OrderReturnListSecondAdapter mAdapter = new OrderReturnListSecondAdapter(context, dataList.get(position).getOrderItemVo());
                    commonHolder.cust_list.setAdapter(mAdapter);
                } else {
                    commonHolder.recycle.setVisibility(View.VISIBLE);
                    commonHolder.merchandise_subtotal_re_tv.setVisibility(View.VISIBLE);
                    commonHolder.cust_list.setVisibility(View.GONE);
                    commonHolder.merchandise_subtotal_tv.setVisibility(View.GONE);
                    // A new horizontal LayoutManager is also set on every bind, replacing the
                    // previous one.
                    final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    commonHolder.recycle.setLayoutManager(linearLayoutManager);
                    RefundOrderListSubAdapter adapter = new RefundOrderListSubAdapter(context, dataList.get(position).getOrderItemVo());
                    commonHolder.recycle.setAdapter(adapter);
                }


                commonHolder.tv_create_time.setText(dataList.get(position).getCreatedTime());
                commonHolder.tv_shop_name.setText(dataList.get(position).getShopName());
                dataList.get(position).getOrderItemVo().get(0).getGoodsCount();
                // With orderItemId 0, the count is summed over the goods, each goodsCount going
                // through Integer.valueOf; counts 2 and 3 give "共5件商品". Otherwise the record's
                // amount is shown. Both labels get the same text, since only one of them is
                // visible.
                if (dataList.get(position).getOrderItemId() == 0) {
                    int totalCount = 0;
                    for (RefundBean.OrderItemVoBean info : dataList.get(position).getOrderItemVo()) {
                        totalCount += Integer.valueOf(info.getGoodsCount());
                    }
                    commonHolder.merchandise_subtotal_tv.setText("共" + totalCount + "件商品");
                    commonHolder.merchandise_subtotal_re_tv.setText("共" + totalCount + "件商品");
                } else {
                    commonHolder.merchandise_subtotal_tv.setText("共" + dataList.get(position).getAmount() + "件商品");
                    commonHolder.merchandise_subtotal_re_tv.setText("共" + dataList.get(position).getAmount() + "件商品");

                }
                // Once the status is REFUND_REFUND, the row shows the refunded account under
                // "实退金额". Every other status shows applyAccount under "申请金额". Both amounts are
                // formatted by NumberUitls.kp2Num.
                if ("REFUND_REFUND".equals(dataList.get(position).getStatus())) {
                    commonHolder.tv_total_tip.setText("实退金额");
                    commonHolder.tv_total_price.setText("¥ " + NumberUitls.kp2Num(dataList.get(position).getAccount()));
                } else {
                    commonHolder.tv_total_tip.setText("申请金额");
                    commonHolder.tv_total_price.setText("¥ " + NumberUitls.kp2Num(dataList.get(position).getApplyAccount().doubleValue()));
                }


                // Each known status sets a label and colour. REFUND_PASS and REFUND_OPERATED share
                // "已同意", refusal is red and closure grey. An unknown status hides both the label
                // and the button.
                if ("REFUND_SUBMIT".equals(dataList.get(position).getStatus())) {
                    commonHolder.tv_continue_submit.setVisibility(View.GONE);
                    commonHolder.tv_order_state.setVisibility(View.VISIBLE);
                    commonHolder.tv_order_state.setText("正在审核");
                    commonHolder.tv_order_state.setTextColor(Color.parseColor("#43b02a"));
                } else if ("REFUND_PASS".equals(dataList.get(position).getStatus())) {
                    commonHolder.tv_continue_submit.setVisibility(View.GONE);
                    commonHolder.tv_order_state.setVisibility(View.VISIBLE);
                    commonHolder.tv_order_state.setText("已同意");
                    commonHolder.tv_order_state.setTextColor(Color.parseColor("#43b02a"));
                } else if ("REFUND_OPERATED".equals(dataList.get(position).getStatus())) {
                    commonHolder.tv_continue_submit.setVisibility(View.GONE);
                    commonHolder.tv_order_state.setVisibility(View.VISIBLE);
                    commonHolder.tv_order_state.setText("已同意");
                    commonHolder.tv_order_state.setTextColor(Color.parseColor("#43b02a"));
                } else if ("REFUND_REFUSE".equals(dataList.get(position).getStatus())) {
                    // The continue button can appear only in this branch, and only when the
                    // detail's getBooleanrefund() returns 1.
                    if (dataList.get(position).getRefundOrderDetailVo().getBooleanrefund() == 1) {
                        commonHolder.tv_continue_submit.setVisibility(View.VISIBLE);
                    } else {
                        commonHolder.tv_continue_submit.setVisibility(View.GONE);
                    }
                    commonHolder.tv_order_state.setVisibility(View.VISIBLE);
                    commonHolder.tv_order_state.setText("已拒绝");
                    commonHolder.tv_order_state.setTextColor(Color.parseColor("#d34841"));
                } else if ("REFUND_REFUND".equals(dataList.get(position).getStatus())) {
                    commonHolder.tv_continue_submit.setVisibility(View.GONE);
                    commonHolder.tv_order_state.setVisibility(View.VISIBLE);
                    commonHolder.tv_order_state.setText("已退款");
                    commonHolder.tv_order_state.setTextColor(Color.parseColor("#43b02a"));
                } else if ("REFUND_CLOSED".equals(dataList.get(position).getStatus())) {
                    commonHolder.tv_continue_submit.setVisibility(View.GONE);
                    commonHolder.tv_order_state.setVisibility(View.VISIBLE);
                    commonHolder.tv_order_state.setText("已关闭");
                    commonHolder.tv_order_state.setTextColor(Color.parseColor("#747474"));
                } else {
                    commonHolder.tv_continue_submit.setVisibility(View.GONE);
                    commonHolder.tv_order_state.setVisibility(View.GONE);
                }

                // The listener is set again on every bind, so a recycled button captures this
                // row's position. The record itself is read from dataList at click time.
                commonHolder.tv_continue_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        judgeStatus(dataList.get(position));
                    }
                });

                break;
        }

        return convertView;
    }

    /**
     * A positive orderItemId sends that item id along with the first good's name, icon and
     * original. Any other id sends only orderMerchantId. Either way ReturnGoodsActivity is started
     * from the held Activity.
     */
    private void judgeStatus(RefundBean refundBean) {
        if (refundBean.getOrderItemId() > 0) {
            Intent intent = new Intent(context, ReturnGoodsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("orderMerchantId", refundBean.getOrderMerchantId());
            bundle.putInt("orderItemId", refundBean.getOrderItemId());
            bundle.putString("goodsName", refundBean.getOrderItemVo().get(0).getGoodsName());
            bundle.putString("goodsIcon", refundBean.getOrderItemVo().get(0).getGoodsIcon());
            bundle.putString("original", refundBean.getOrderItemVo().get(0).getOriginal());
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, ReturnGoodsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("orderMerchantId", refundBean.getOrderMerchantId());
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }


    /**
     * Holds one row's views between binds. It is stored as the row view's tag.
     */
    private class CommonViewHolder {
        TextView tv_create_time;
        CustomListView cust_list;
        RecyclerView recycle;
        TextView tv_total_price;
        TextView tv_continue_submit;
        TextView tv_shop_name;
        TextView tv_order_state;
        TextView merchandise_subtotal_re_tv;
        TextView merchandise_subtotal_tv;
        TextView tv_total_tip;

    }

    /**
     * Builds the request map from the stored USER_ID and the given status and order id, then
     * enqueues it. Only an HTTP success whose body code is 0 posts the REFRESH_MY_ORDER event on
     * RxBus. onFailure is empty, so a failed call leaves no trace.
     */
    private void changOrderState(String orderId, String orderStatus) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));
        map.put("orderStatus", orderStatus);
        map.put("orderId", orderId);
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().changeOrderState(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    RxBus.get().post("REFRESH_MY_ORDER", "REFRESH_MY_ORDER");
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {

            }
        });
    }
}
