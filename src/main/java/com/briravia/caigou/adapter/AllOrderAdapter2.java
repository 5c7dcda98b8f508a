/*
 * Binds a list of orders into the rows of a list-style adapter. Each row shows the creation time,
 * a horizontal strip of the order's goods through OrderListSecondAdapter2, a summed goods count,
 * the paid amount and a status label. It also shows a set of action buttons whose visibility
 * depends on status, order category and pay type. Pay buttons open AppUtils' pay pop-up, while
 * cancel and confirm-receipt first ask for confirmation in a MyPopWindow and then send a request
 * through HttpMethods. A successful change posts REFRESH_MY_ORDER on RxBus instead of editing
 * dataList, so the rows only change when something listening reloads the data. The two reason
 * lists are shared by all rows and refilled on every reason fetch.
 */
package com.briravia.caigou.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.OrderGoodsInfo;
import com.briravia.caigou.bean.OrderListBean2;
import com.briravia.caigou.bean.RefundReasonBean;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.AppUtils;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PickUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.MyPopWindow;
import com.briravia.caigou.weight.NoClickRecycleview;
import com.hwangjr.rxbus.RxBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapter for order rows, using a view holder so recycled rows skip the findViewById lookups and
 * are re-bound in getView.
 */
public class AllOrderAdapter2 extends BaseAdapter {
    /**
     * The Activity serves as inflater source, pop-up and toast owner, and the key for
     * PropertyConfig when reading the user id.
     */
    private Activity context;


    /**
     * Held by reference: getCount treats null as an empty list, but every other method indexes it
     * directly and expects it to be non-null.
     */
    private List<OrderListBean2> dataList;
    private LayoutInflater inflater;
    //取消原因
    private List<RefundReasonBean> reasonList = new ArrayList<>();
    /**
     * Kept parallel to reasonList, so index i in the wheel picker maps to reasonList.get(i); both
     * are rebuilt together in getCancelReson.
     */
    private ArrayList<String> reasonStringList = new ArrayList<>();
    public AllOrderAdapter2(Activity context, List<OrderListBean2> dataList) {
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CommonViewHolder commonHolder;
        // A new row gets its holder filled and stored as the view's tag; a recycled row reuses
        // that holder, so every field must be reset below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order_common3, null);
            commonHolder = new CommonViewHolder();

            commonHolder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
            commonHolder.recycle = (NoClickRecycleview) convertView.findViewById(R.id.recycle);
            commonHolder.tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
            commonHolder.tv_cancel_order = (TextView) convertView.findViewById(R.id.tv_cancel_order);
            commonHolder.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
            commonHolder.tv_sure_get = (TextView) convertView.findViewById(R.id.tv_sure_get);
            commonHolder.tv_continue_pay = (TextView) convertView.findViewById(R.id.tv_continue_pay);
            commonHolder.tv_continue_pay_front = (TextView) convertView.findViewById(R.id.tv_continue_pay_front);
            commonHolder.tv_pay_final = (TextView) convertView.findViewById(R.id.tv_pay_final);
            commonHolder.tv_goods_num = (TextView) convertView.findViewById(R.id.tv_goods_num);
            commonHolder.linear_detail = (LinearLayout) convertView.findViewById(R.id.linear_detail);
            convertView.setTag(commonHolder);
        } else {
            commonHolder = (CommonViewHolder) convertView.getTag();
        }

        // A recycled row's inner list gets a fresh horizontal layout manager and adapter on each
        // bind, so it shows this position's goods rather than the previous order's.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        commonHolder.recycle.setLayoutManager(linearLayoutManager);
        // Focus, click, pressed and enabled are all turned off so the inner strip does not take
        // focus or touches away from the surrounding row.
        commonHolder.recycle.setFocusable(false);
        commonHolder.recycle.setClickable(false);
        commonHolder.recycle.setPressed(false);
        commonHolder.recycle.setEnabled(false);


        OrderListSecondAdapter2 mAdapter = new OrderListSecondAdapter2(context, dataList.get(position).getOrderItem());
        commonHolder.recycle.setAdapter(mAdapter);
        // Dashes in the server time become dots, e.g. "yyyy-MM-dd" becomes "yyyy.MM.dd"; other
        // characters are left as they are.
        commonHolder.tv_create_time.setText(dataList.get(position).getCreatedTime().replaceAll("-", "."));
        setCurOrderStatus(commonHolder.tv_order_status, position);
        // Sums goodsCount over all items, e.g. items with counts 2 and 3 give 5, shown as
        // "共5件商品，实付总计".
        int goodsNum = 0;
        for (OrderGoodsInfo info : dataList.get(position).getOrderItem()) {
            goodsNum += info.getGoodsCount();
        }
        commonHolder.tv_goods_num.setText("共" + goodsNum + "件商品，实付总计");
        // Only a non-negative amount is written; it is formatted by NumberUitls.kp2Num and
        // prefixed with the yuan sign.
        if (dataList.get(position).getPayAmount() >= 0) {
                commonHolder.tv_total_price.setText("¥ "+NumberUitls.kp2Num(dataList.get(position).getPayAmount().doubleValue()));
        }
        // Sets which action buttons and the detail area are visible for this order's status; the
        // listeners below are attached to all buttons whether shown or not.
        getCurState(commonHolder.tv_cancel_order, commonHolder.tv_sure_get, commonHolder.tv_continue_pay, commonHolder.tv_continue_pay_front, commonHolder.tv_pay_final, position, dataList.get(position).getOrderCategory(), commonHolder.linear_detail);

        //继续支付全款（非预售）
        commonHolder.tv_continue_pay.setOnClickListener(new View.OnClickListener() {
            // Listeners are replaced on each bind and capture only the position; the order is
            // re-read from dataList when tapped, so the tap acts on whatever order is at that
            // index at click time.
            @Override
            public void onClick(View v) {
                AppUtils.showPayPopWindow(context, NumberUitls.kp2Num(dataList.get(position).getPayAmount().doubleValue()), dataList.get(position).getId());
            }
        });

        //支付定金
        commonHolder.tv_continue_pay_front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same payAmount and order id as the full-payment button; no separate
                // deposit amount is read here.
                AppUtils.showPayPopWindow(context, NumberUitls.kp2Num(dataList.get(position).getPayAmount().doubleValue()), dataList.get(position).getId());
            }
        });
        //支付尾款
        commonHolder.tv_pay_final.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final-payment tap only opens the pay pop-up when payOrNot is 1; any other
                // value makes the tap do nothing.
                if (dataList.get(position).getPayOrNot() == 1) {
                    AppUtils.showPayPopWindow(context, NumberUitls.kp2Num(dataList.get(position).getPayAmount().doubleValue()), dataList.get(position).getId());
                }
            }
        });
        //取消订单
        commonHolder.tv_cancel_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is captured when tapped so the confirm callback uses this id even if
                // dataList changes while the pop-up is open.
                final OrderListBean2 order = dataList.get(position);
                // Matches the category-5 USER_UNPAYMENT case in getCurState; DEPOSIT_UNPAYMENT
                // orders also show a cancel button but take the else branch and go through the
                // reason picker.
                if ("USER_UNPAYMENT".equals(dataList.get(position).getStatus()) && dataList.get(position).getOrderCategory() == 5) {
                    //预售订单 给出预售订单取消的提示消息
                    final MyPopWindow pop = new MyPopWindow(context, "预售商品定金不退还哦，确认取消该订单？");
                    pop.setCancelOnclickListener(new MyPopWindow.onCancelOnclickListener() {
                        @Override
                        public void onCancelClick() {
                            pop.dismiss();
                        }
                    });
                    pop.setSureOnclickListener(new MyPopWindow.onSureOnclickListener() {
                        @Override
                        public void onSureClick() {
                            pop.dismiss();
                            // This cancellation sends only the order id, with no reason and no
                            // user id.
                            cancelAdvanceOrder(order.getId());
                        }
                    });
                    pop.showPopupWindow(v);
                } else {
                    final MyPopWindow pop = new MyPopWindow(context, "确认取消该订单？");
                    pop.setCancelOnclickListener(new MyPopWindow.onCancelOnclickListener() {
                        @Override
                        public void onCancelClick() {
                            pop.dismiss();
                        }
                    });
                    pop.setSureOnclickListener(new MyPopWindow.onSureOnclickListener() {
                        @Override
                        public void onSureClick() {
                            pop.dismiss();
                            // The reason list is fetched only after the user confirms, and the
                            // cancel request is sent only after a reason is picked.
                            getCancelReson(order.getId());
                        }
                    });
                    pop.showPopupWindow(v);
                }

            }
        });
        //确认收货
        commonHolder.tv_sure_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final OrderListBean2 order = dataList.get(position);
                final MyPopWindow pop = new MyPopWindow(context, "确认收货？");
                pop.setCancelOnclickListener(new MyPopWindow.onCancelOnclickListener() {
                    @Override
                    public void onCancelClick() {
                        pop.dismiss();
                    }
                });
                pop.setSureOnclickListener(new MyPopWindow.onSureOnclickListener() {
                    @Override
                    public void onSureClick() {
                        pop.dismiss();
                        // Passing reason 0 means no cancelReason key is added to the request.
                        changOrderState(order.getId(), "COMPLETED", 0);
                    }
                });
                pop.showPopupWindow(v);
            }
        });
        return convertView;
    }

    //请求取消原因列表
    private void getCancelReson(final int id) {
        // The reason request is sent with no parameters.
        Map<String, Object> map = new HashMap<>();
        Call<ExampleList<RefundReasonBean>> call = HttpMethods.getInstance().getGitHubService().getCancelReason(map);
        call.enqueue(new Callback<ExampleList<RefundReasonBean>>() {
            @Override
            public void onResponse(Call<ExampleList<RefundReasonBean>> call, Response<ExampleList<RefundReasonBean>> response) {
                // A non-successful HTTP response is ignored here without a toast, unlike in
                // changOrderState.
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        // reasonList is cleared before the size check, so an empty result leaves
                        // it empty and no picker is shown.
                        reasonList.clear();
                        if (response.body().getData().size() > 0) {
                            reasonList.addAll(response.body().getData());
                            reasonStringList.clear();
                            for (RefundReasonBean s : reasonList) {
                                reasonStringList.add(s.getValue());
                            }
                            // The picker returns the chosen index, which is looked up in
                            // reasonList; e.g. picking the second entry sends
                            // reasonList.get(1).getId() as the cancel reason.
                            PickUtil.alertBottomWheelOption(context, reasonStringList, new PickUtil.OnWheelViewClick() {
                                @Override
                                public void onClick(View view, int postion) {
                                    changOrderState(id, "CANCEL", reasonList.get(postion).getId());
                                }
                            });
                        }
                    } else {
                        MyUtil.Tosi(context, response.body().getMessage());
                    }
                }


            }

            @Override
            public void onFailure(Call<ExampleList<RefundReasonBean>> call, Throwable t) {
                MyUtil.Tosi(context, "网络异常，请稍后重试");
            }
        });


    }

    //修改订单状态
    private void changOrderState(Integer orderId, final String orderStatus, int reason) {
        // Builds the body for the status change: the stored USER_ID, the target status string and
        // the order id.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));
        map.put("orderStatus", orderStatus);
        map.put("orderId", orderId);
        // A reason of 0 is treated as none and the key is left out, which is how receipt
        // confirmation calls this.
        if (reason != 0) {
            map.put("cancelReason", reason);
        }
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().changeOrderState(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()) {
                    // Code 0 in the body means success; any other code shows the server's message
                    // as a toast.
                    if (response.body().getCode() == 0) {
                        // Posts the REFRESH_MY_ORDER tag so a listener can reload the orders;
                        // dataList itself is not updated here.
                        RxBus.get().post("REFRESH_MY_ORDER", "REFRESH_MY_ORDER");

                    } else {
                        MyUtil.Tosi(context, response.body().getMessage());
                    }
                } else {
                    MyUtil.Tosi(context, "网络异常，请稍后重试");
                }


            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {
                MyUtil.Tosi(context, "网络异常，请稍后重试");
            }
        });

    }
    //取消预售订单
    private void cancelAdvanceOrder(Integer orderId) {
        // Only the order id is sent for this cancellation.
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().cancelAdvanceOrder(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                // As in getCancelReson, a non-successful HTTP response shows no message; only code
                // 0 triggers the refresh event.
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        RxBus.get().post("REFRESH_MY_ORDER", "REFRESH_MY_ORDER");
                    } else {
                        MyUtil.Tosi(context, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {
                MyUtil.Tosi(context, "网络异常，请稍后重试");
            }
        });
    }


    //获取订单目前状态
    private void getCurState(TextView tv_cancel_order, TextView tv_sure_get, TextView tv_continue_pay, TextView tv_continue_pay_front, TextView tv_pay_final, int position, int orderCategory, LinearLayout linear_detail) {
        // Every branch sets all six views, because recycled rows still carry the visibility left
        // by the previous order.
        if ("COMPLETED".equals(dataList.get(position).getStatus())) {//订单完成
            tv_cancel_order.setVisibility(View.GONE);
            tv_sure_get.setVisibility(View.GONE);
            tv_continue_pay.setVisibility(View.GONE);
            tv_continue_pay_front.setVisibility(View.GONE);
            tv_pay_final.setVisibility(View.GONE);
            linear_detail.setVisibility(View.VISIBLE);
        } else if ("DEPOSIT_UNPAYMENT".equals(dataList.get(position).getStatus())) {//待支付定金
            tv_cancel_order.setVisibility(View.VISIBLE);
            tv_sure_get.setVisibility(View.GONE);
            tv_continue_pay.setVisibility(View.GONE);
            tv_continue_pay_front.setVisibility(View.VISIBLE);
            tv_pay_final.setVisibility(View.GONE);
            linear_detail.setVisibility(View.GONE);
        } else if ("USER_UNPAYMENT".equals(dataList.get(position).getStatus())) {//待付款
            // For category 5 the final-payment button replaces the full-payment button; cancel is
            // shown in both cases.
            if (orderCategory == 5) {//预售订单
                tv_cancel_order.setVisibility(View.VISIBLE);
                tv_sure_get.setVisibility(View.GONE);
                tv_continue_pay.setVisibility(View.GONE);
                tv_continue_pay_front.setVisibility(View.GONE);
                tv_pay_final.setVisibility(View.VISIBLE);
                linear_detail.setVisibility(View.GONE);
            } else {//非预售订单
                tv_cancel_order.setVisibility(View.VISIBLE);
                tv_sure_get.setVisibility(View.GONE);
                tv_continue_pay.setVisibility(View.VISIBLE);
                tv_continue_pay_front.setVisibility(View.GONE);
                tv_pay_final.setVisibility(View.GONE);
                linear_detail.setVisibility(View.GONE);
            }
        } else if ("MERCHANT_UNDELIVERY".equals(dataList.get(position).getStatus())) {//待发货
            // Cancel is hidden either way; pay type 1 shows the detail area and any other pay type
            // hides it.
            if(dataList.get(position).getPayType()==1){
                tv_cancel_order.setVisibility(View.GONE);
                linear_detail.setVisibility(View.VISIBLE);
            }else {
                tv_cancel_order.setVisibility(View.GONE);
                linear_detail.setVisibility(View.GONE);
            }
            tv_sure_get.setVisibility(View.GONE);
            tv_continue_pay.setVisibility(View.GONE);
            tv_continue_pay_front.setVisibility(View.GONE);
            tv_pay_final.setVisibility(View.GONE);
        } else if ("USER_UNRECEIPT".equals(dataList.get(position).getStatus())) {//待收货
            // Pay type 1 shows confirm-receipt and hides the detail area; any other pay type does
            // the reverse.
            if(dataList.get(position).getPayType()==1){
                tv_sure_get.setVisibility(View.VISIBLE);
                linear_detail.setVisibility(View.GONE);
            }else {
                tv_sure_get.setVisibility(View.GONE);
                linear_detail.setVisibility(View.VISIBLE);
            }
            tv_cancel_order.setVisibility(View.GONE);
            tv_continue_pay.setVisibility(View.GONE);
            tv_continue_pay_front.setVisibility(View.GONE);
            tv_pay_final.setVisibility(View.GONE);
        } else if ("RECEIPT".equals(dataList.get(position).getStatus())) {//已收货
            tv_cancel_order.setVisibility(View.GONE);
            tv_sure_get.setVisibility(View.GONE);
            tv_continue_pay.setVisibility(View.GONE);
            tv_continue_pay_front.setVisibility(View.GONE);
            tv_pay_final.setVisibility(View.GONE);
            linear_detail.setVisibility(View.VISIBLE);
        } else if ("CANCEL".equals(dataList.get(position).getStatus())) {//已取消
            tv_cancel_order.setVisibility(View.GONE);
            tv_sure_get.setVisibility(View.GONE);
            tv_continue_pay.setVisibility(View.GONE);
            tv_continue_pay_front.setVisibility(View.GONE);
            tv_pay_final.setVisibility(View.GONE);
            linear_detail.setVisibility(View.VISIBLE);
        } else if ("CLOSED".equals(dataList.get(position).getStatus())) {//已关闭
            tv_cancel_order.setVisibility(View.GONE);
            tv_sure_get.setVisibility(View.GONE);
            tv_continue_pay.setVisibility(View.GONE);
            tv_continue_pay_front.setVisibility(View.GONE);
            tv_pay_final.setVisibility(View.GONE);
            linear_detail.setVisibility(View.VISIBLE);
        } else {
            tv_cancel_order.setVisibility(View.GONE);
            tv_sure_get.setVisibility(View.GONE);
            tv_continue_pay.setVisibility(View.GONE);
            tv_continue_pay_front.setVisibility(View.GONE);
            tv_pay_final.setVisibility(View.GONE);
            linear_detail.setVisibility(View.VISIBLE);
        }
    }

    //    设置当前订单状态
    private void setCurOrderStatus(TextView tv, int position) {
        // Maps each status string to its label; for DEPOSIT_UNPAYMENT the order of checks does not
        // matter, since each status matches only one branch.
        if ("COMPLETED".equals(dataList.get(position).getStatus())) {//订单完成
            tv.setText("交易已完成");
        } else if ("USER_UNPAYMENT".equals(dataList.get(position).getStatus())) {//待付款
            tv.setText("待付款");
        } else if ("MERCHANT_UNDELIVERY".equals(dataList.get(position).getStatus())) {//待发货
            tv.setText("待发货");
        } else if ("USER_UNRECEIPT".equals(dataList.get(position).getStatus())) {//待收货
            tv.setText("待收货");
        } else if ("RECEIPT".equals(dataList.get(position).getStatus())) {//已收货
            tv.setText("已收货");
        } else if ("CANCEL".equals(dataList.get(position).getStatus())) {//已取消
            tv.setText("订单已取消");
        } else if ("CLOSED".equals(dataList.get(position).getStatus())) {//已关闭
            tv.setText("订单已关闭");
        } else if ("DEPOSIT_UNPAYMENT".equals(dataList.get(position).getStatus())) {//待支付定金
            tv.setText("待支付定金");
        } else {
            // An unknown status blanks the label so a recycled row does not keep the previous
            // order's text.
            tv.setText("");
        }
    }

    /**
     * Holds one row's views so re-binding skips the findViewById lookups; it is stored as the
     * row's tag.
     */
    private class CommonViewHolder {
        TextView tv_create_time;
        NoClickRecycleview recycle;
        TextView tv_total_price;
        TextView tv_cancel_order;
        TextView tv_order_status;
        TextView tv_sure_get;
        TextView tv_continue_pay;
        TextView tv_continue_pay_front;
        TextView tv_pay_final;
        TextView tv_goods_num;
        LinearLayout linear_detail;
    }
}
