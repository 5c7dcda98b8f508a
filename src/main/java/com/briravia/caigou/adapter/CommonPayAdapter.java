/*
 * Binds one list row per sub-order of a parent order, showing the shop name, status text, coupon
 * and subtotal, remark, a nested goods list and action buttons. getView fills each row and hands
 * the status-dependent buttons to setCurOrderStatus, which calls isCanReturn to label and wire the
 * refund button. payType and parentOrderStatus are shared state that setCurOrderStatus reads while
 * binding, so setPayTypeAndStatus should be called before rows are drawn. Tapping chat looks up
 * the merchant's chat identity over Retrofit and opens a RongIM private chat.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.activity.CommonWaitSendActivity;
import com.briravia.caigou.activity.RefundDetailActivity;
import com.briravia.caigou.activity.ReturnGoodsActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.OrderDetailSecondBean;
import com.briravia.caigou.bean.RongYunInfo;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.weight.CustomListView;

import io.rong.imkit.RongIM;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommonPayAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<OrderDetailSecondBean> dataList;
    /**
     * Per the branch comments below, 1 is online payment and 2 is cash on delivery; before
     * setPayTypeAndStatus runs it is 0, which matches neither branch in setCurOrderStatus.
     */
    private int payType;
    /**
     * Read only in the USER_UNRECEIPT branch, where "MERCHANT_UNDELIVERY" hides the
     * confirm-receipt button.
     */
    private String parentOrderStatus;

    public CommonPayAdapter(Context context, List<OrderDetailSecondBean> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);

    }

    /**
     * Only stores the values and does not call notifyDataSetChanged, so rows already on screen
     * keep their old buttons until the list is refreshed.
     */
    public void setPayTypeAndStatus(int payType, String parentOrderStatus) {
        this.payType = payType;
        this.parentOrderStatus = parentOrderStatus;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView, which index dataList directly, are
        // never reached in that case.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled through the tag-held ViewHolder, so every bind must reset each text
        // and visibility; that is why the remark is cleared when empty and why each status branch
        // sets all three buttons.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_common_wait_pay, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrderDetailSecondBean bean = dataList.get(position);
        holder.tv_shop_name.setText(bean.getShopName());
        setCurOrderStatus(holder.tv_order_status, holder.tv_submit_return
                , holder.tv_sure_goods, holder.tv_cancle_order, position);
        // Sums the goods of this sub-order, treating getGoodsAmount as a line total rather than
        // multiplying it by the count, e.g. counts 2 and 1 with amounts 10.0 and 5.5 give 3 items
        // and 15.5.
        int totalCount = 0;
        Double totalMoney = 0.00;
        for (int i = 0; i < bean.getList().size(); i++) {
            totalCount += bean.getList().get(i).getGoodsCount();
            totalMoney += bean.getList().get(i).getGoodsAmount();
        }
        if (bean.getUserCouponVo() != null) {
            // Shows the coupon as threshold then discount, taken from useAmount and amount; e.g.
            // useAmount 100 and amount 10 read as 满100减10.
            holder.tv_coupon_type.setText("满" + NumberUitls.kp0Num(bean.getUserCouponVo().getUseAmount().doubleValue())
                    + "减" + NumberUitls.kp0Num(bean.getUserCouponVo().getAmount().doubleValue()));
            // The subtotal is the goods total minus the coupon amount, e.g. 15.5 - 10 = 5.5,
            // formatted to two decimals by kp2Num.
            holder.tv_price.setText("共" + totalCount + "件商品， 小计¥" + NumberUitls.kp2Num(totalMoney - bean.getUserCouponVo().getAmount().doubleValue()));
            // The tip is shown only when a coupon is present and hidden otherwise, so recycled
            // rows don't keep a stale tip.
            holder.tv_tip.setVisibility(View.VISIBLE);
        } else {
            holder.tv_coupon_type.setText("未使用优惠券");
            holder.tv_price.setText("共" + totalCount + "件商品， 小计¥" + NumberUitls.kp2Num(totalMoney));
            holder.tv_tip.setVisibility(View.GONE);
        }

        // The remark is written when non-empty and cleared otherwise.
        if (!TextUtils.isEmpty(bean.getRemark())) {
            holder.tv_remakes.setText(bean.getRemark());
        } else {
            holder.tv_remakes.setText("");
        }
        // Listeners are set again on every bind so a recycled row captures the bean of its current
        // position, not the one it was first built for.
        holder.linear_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShopRY(bean.getShopId());
            }
        });
        // The click casts context to CommonWaitSendActivity, so this adapter must be hosted by
        // that activity or the tap throws ClassCastException; it passes the merchant id to fetch
        // cancel reasons.
        holder.tv_cancle_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CommonWaitSendActivity) context).getCancelReson(bean.getMerchantId());
            }
        });
        // A fresh goods adapter is built on each bind, so the nested list always reflects this
        // row's goods.
        OrderDetailGoodsAdapter orderDetailGoodsAdapter = new OrderDetailGoodsAdapter(context, bean.getList());
        holder.cust_list.setAdapter(orderDetailGoodsAdapter);
        return convertView;
    }

    //计算金额的方法
    public static Double calculateMoney(Integer shoppingCartCount, Double commodityUnitPrice) {
        // Locale.US symbols force a '.' decimal separator so parseDouble can read the formatted
        // text in any device locale; e.g. 3 × 19.999 = 59.997 formats to "60.00" and returns 60.0.
        // Null arguments fail on unboxing.
        DecimalFormat dformat = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));//设置小数点的格式
        return Double.parseDouble(dformat.format(shoppingCartCount * commodityUnitPrice));
    }

    /**
     * 获取商家融云ID
     */
    private void getShopRY(Integer shopId) {
        // The request body carries only the shop id.
        Map<String, Object> params = new HashMap<>();
        params.put("shopId", shopId);
        Call<Example<RongYunInfo>> call = HttpMethods.getInstance().getGitHubService().getShopRY(params);
        call.enqueue(new Callback<Example<RongYunInfo>>() {
            @Override
            public void onResponse(Call<Example<RongYunInfo>> call, Response<Example<RongYunInfo>> response) {
                if (response.isSuccessful()) {
                    // Code 0 is treated as success; any other code shows the server message as a
                    // toast.
                    if (response.body().getCode() == 0) {
                        RongYunInfo rongYunInfo = response.body().getData();
                        // Opens a private conversation with the returned user id, titled with the
                        // returned nickname.
                        RongIM.getInstance().startPrivateChat(context, rongYunInfo.getUserId(), rongYunInfo.getNick());
                    } else {
                        MyUtil.Tosi(context, response.body().getMessage());
                    }
                }
            }

            // Network failures and non-2xx responses end silently, with no message to the user.
            @Override
            public void onFailure(Call<Example<RongYunInfo>> call, Throwable t) {

            }
        });
    }

    /**
     * Holds each row's view lookups so findViewById runs once per inflated row rather than on
     * every bind.
     */
    private class ViewHolder {
        private TextView tv_shop_name;
        private LinearLayout linear_chat;
        private TextView tv_price;
        private CustomListView cust_list;
        private TextView tv_remakes;
        private TextView tv_order_status, tv_coupon_type, tv_tip, tv_submit_return, tv_cancle_order, tv_sure_goods;

        public ViewHolder(View convertView) {
            tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
            linear_chat = (LinearLayout) convertView.findViewById(R.id.linear_chat);
            tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            cust_list = (CustomListView) convertView.findViewById(R.id.cust_list);
            tv_remakes = (TextView) convertView.findViewById(R.id.tv_remakes);
            tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
            tv_coupon_type = (TextView) convertView.findViewById(R.id.tv_coupon_type);
            tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
            tv_submit_return = (TextView) convertView.findViewById(R.id.tv_submit_return);
            tv_cancle_order = (TextView) convertView.findViewById(R.id.tv_cancle_order);
            tv_sure_goods = (TextView) convertView.findViewById(R.id.tv_sure_goods);
        }
    }

    /*
 * 设置子订单状态
 * */
    private void setCurOrderStatus(TextView tv_order_status, TextView tv_submit_return
            , TextView tv_sure_goods, TextView tv_cancle_order, int position) {
        // Each branch sets the status text and the return, confirm-receipt and cancel buttons,
        // since rows are recycled; isCanReturn decides the return button's visibility itself where
        // it is called.
        if ("COMPLETED".equals(dataList.get(position).getStatus())) {//已完成
            tv_order_status.setText("交易已完成");
            isCanReturn(tv_submit_return, position);
            tv_sure_goods.setVisibility(View.GONE);
            tv_cancle_order.setVisibility(View.GONE);
        } else if ("USER_UNPAYMENT".equals(dataList.get(position).getStatus())) {//待付款
            tv_order_status.setText("待付款");
            tv_submit_return.setVisibility(View.GONE);
            tv_sure_goods.setVisibility(View.GONE);
            tv_cancle_order.setVisibility(View.GONE);
        } else if ("MERCHANT_UNDELIVERY".equals(dataList.get(position).getStatus())) {//待发货
            tv_order_status.setText("待发货");
            // On online payment an undelivered sub-order may request a refund and cannot be
            // cancelled; on cash on delivery the refund button is hidden and cancel is offered.
            // Any other payType leaves both buttons as the recycled row had them.
            if (payType == 1) {//在线支付
                isCanReturn(tv_submit_return, position);
                tv_cancle_order.setVisibility(View.GONE);

            } else if (payType == 2) {//货到付款
                tv_submit_return.setVisibility(View.GONE);
                tv_cancle_order.setVisibility(View.VISIBLE);

            }
            tv_sure_goods.setVisibility(View.GONE);
        } else if ("USER_UNRECEIPT".equals(dataList.get(position).getStatus())) {//待收货
            tv_order_status.setText("待收货");
            // Both payment types route to isCanReturn; a payType other than 1 or 2 leaves the
            // return button untouched.
            if (payType == 1) {//在线支付
                isCanReturn(tv_submit_return, position);
            } else if (payType == 2) {//货到付款
                isCanReturn(tv_submit_return, position);
            }
            // Even though this sub-order awaits receipt, confirming is hidden while the parent
            // order is still awaiting merchant delivery.
            if ("MERCHANT_UNDELIVERY".equals(parentOrderStatus)) {
                tv_sure_goods.setVisibility(View.GONE);
            } else {
                tv_sure_goods.setVisibility(View.VISIBLE);
            }
            tv_cancle_order.setVisibility(View.GONE);
        } else if ("RECEIPT".equals(dataList.get(position).getStatus())) {//已收货
            tv_order_status.setText("已收货");
            isCanReturn(tv_submit_return, position);
            tv_sure_goods.setVisibility(View.GONE);
            tv_cancle_order.setVisibility(View.GONE);
        } else if ("CANCEL".equals(dataList.get(position).getStatus())) {//订单已取消
            tv_order_status.setText("订单已取消");
            tv_submit_return.setVisibility(View.GONE);
            tv_sure_goods.setVisibility(View.GONE);
            tv_cancle_order.setVisibility(View.GONE);
        } else if ("CLOSED".equals(dataList.get(position).getStatus())) {//订单已关闭
            tv_order_status.setText("订单已关闭");
            tv_submit_return.setVisibility(View.GONE);
            tv_sure_goods.setVisibility(View.GONE);
            tv_cancle_order.setVisibility(View.GONE);
        } else if ("DEPOSIT_UNPAYMENT".equals(dataList.get(position).getStatus())) {//待付定金
            tv_order_status.setText("待支付定金");
            tv_submit_return.setVisibility(View.GONE);
            tv_sure_goods.setVisibility(View.GONE);
            tv_cancle_order.setVisibility(View.GONE);
        } else {
            tv_order_status.setText("");
            tv_submit_return.setVisibility(View.GONE);
            tv_sure_goods.setVisibility(View.GONE);
            tv_cancle_order.setVisibility(View.GONE);
        }
    }

    /**
     * 是否能退货
     */
    private void isCanReturn(TextView tvReturn, final int position) {
        // A getBooleanrefund value of 1 enables the refund button and any other value hides it;
        // getRefundOrderDetailVo must be non-null here or binding throws.
        if (dataList.get(position).getRefundOrderDetailVo().getBooleanrefund() == 1) {
            // Every recognised refund status labels the button and opens RefundDetailActivity with
            // the refund id; REFUND_PASS and REFUND_OPERATED share the same label.
            if ("REFUND_SUBMIT".equals(dataList.get(position).getRefundOrderDetailVo().getRefundStatus())) {//审核中
                tvReturn.setText("审核中");
                tvReturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RefundDetailActivity.class);
                        // The refund id is read from dataList at click time by position rather
                        // than from a captured bean, so it reflects whatever sits at that index
                        // when tapped.
                        intent.putExtra("refundId", dataList.get(position).getRefundOrderDetailVo().getRefundId());
                        context.startActivity(intent);
                    }
                });
            } else if ("REFUND_PASS".equals(dataList.get(position).getRefundOrderDetailVo().getRefundStatus())) {//已同意
                tvReturn.setText("已同意");
                tvReturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RefundDetailActivity.class);
                        intent.putExtra("refundId", dataList.get(position).getRefundOrderDetailVo().getRefundId());
                        context.startActivity(intent);
                    }
                });
            } else if ("REFUND_OPERATED".equals(dataList.get(position).getRefundOrderDetailVo().getRefundStatus())) {//已同意
                tvReturn.setText("已同意");
                tvReturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RefundDetailActivity.class);
                        intent.putExtra("refundId", dataList.get(position).getRefundOrderDetailVo().getRefundId());
                        context.startActivity(intent);
                    }
                });
            } else if ("REFUND_REFUSE".equals(dataList.get(position).getRefundOrderDetailVo().getRefundStatus())) {//已拒绝
                tvReturn.setText("已拒绝");
                tvReturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RefundDetailActivity.class);
                        intent.putExtra("refundId", dataList.get(position).getRefundOrderDetailVo().getRefundId());
                        context.startActivity(intent);
                    }
                });
            } else if ("REFUND_REFUND".equals(dataList.get(position).getRefundOrderDetailVo().getRefundStatus())) {//已退款
                tvReturn.setText("已退款");
                tvReturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RefundDetailActivity.class);
                        intent.putExtra("refundId", dataList.get(position).getRefundOrderDetailVo().getRefundId());
                        context.startActivity(intent);
                    }
                });
            } else if ("REFUND_CLOSED".equals(dataList.get(position).getRefundOrderDetailVo().getRefundStatus())) {//已关闭
                tvReturn.setText("已关闭");
                tvReturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RefundDetailActivity.class);
                        intent.putExtra("refundId", dataList.get(position).getRefundOrderDetailVo().getRefundId());
                        context.startActivity(intent);
                    }
                });
            } else {
                // When no refund status matches, including null, the button offers a new refund
                // and opens ReturnGoodsActivity with the merchant order id in a Bundle.
                tvReturn.setText("申请退款");
                tvReturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ReturnGoodsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("orderMerchantId", dataList.get(position).getMerchantId());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            }
            // Visibility is set after the label and listener, once for every branch of a
            // refundable sub-order.
            tvReturn.setVisibility(View.VISIBLE);
        } else {
            tvReturn.setVisibility(View.GONE);
        }
    }
}
