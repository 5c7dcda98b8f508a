/*
 * Binds a list of orders to rows that each show the order's date, total, a nested list of its
 * items and a set of action buttons. getView reuses a cached CommonViewHolder, builds a fresh
 * OrderListSecondAdapter for the nested list, sets the refund label from the first item's refund
 * status, and then calls getCurState to decide which buttons show for the order's status, payType
 * and orderCategory. The button listeners open payment popups, confirmation popups or refund
 * screens. The popups lead to changOrderState or cancelAdvanceOrder, which on server code 0 post
 * REFRESH_MY_ORDER on RxBus so the owning screen can reload the orders rather than this adapter
 * editing them.
 */
package com.briravia.caigou.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.activity.RefundDetailActivity;
import com.briravia.caigou.activity.ReturnGoodsActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.OrderListBean;
import com.briravia.caigou.bean.OrderListSecondBean;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.AppUtils;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.MyPopWindow;
import com.briravia.caigou.weight.NoClickListView;
import com.hwangjr.rxbus.RxBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllOrderAdapter extends BaseAdapter {
    /**
     * Held as passed in, without copying, so the caller and this adapter share one list; every
     * binding and click reads it again through the row's position.
     */
    private List<OrderListBean> dataList;
    private LayoutInflater inflater;
    /**
     * Kept as an Activity rather than a plain Context because the click handlers start activities
     * and anchor popups with it.
     */
    private Activity context;

    public AllOrderAdapter(Activity context, List<OrderListBean> dataList) {
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
        this.context = context;

    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView asks for no views; getItem has no such
        // guard.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonViewHolder commonHolder;
        // Only a fresh inflation looks up the child views; recycled rows get them back from the
        // tag, which keeps findViewById out of scrolling.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order_common2, null);
            commonHolder = new CommonViewHolder();
            commonHolder.tv_create_time = ((TextView) convertView.findViewById(R.id.tv_create_time));
            commonHolder.cust_list = ((NoClickListView) convertView.findViewById(R.id.cust_list));
            commonHolder.tv_total_price = ((TextView) convertView.findViewById(R.id.tv_total_price));
            commonHolder.tv_cancel_order = ((TextView) convertView.findViewById(R.id.tv_cancel_order));
            commonHolder.tv_sure_get = ((TextView) convertView.findViewById(R.id.tv_sure_get));
            commonHolder.tv_continue_pay = ((TextView) convertView.findViewById(R.id.tv_continue_pay));
            commonHolder.tv_submit_return = ((TextView) convertView.findViewById(R.id.tv_submit_return));
            commonHolder.tv_continue_pay_front = ((TextView) convertView.findViewById(R.id.tv_continue_pay_front));
            commonHolder.tv_pay_final = ((TextView) convertView.findViewById(R.id.tv_pay_final));

            convertView.setTag(commonHolder);
        } else {
            commonHolder = (CommonViewHolder) convertView.getTag();
        }
        // The nested item list is made non-focusable and disabled so it does not take focus or
        // pressed state away from the outer row.
        commonHolder.cust_list.setFocusable(false);
        commonHolder.cust_list.setPressed(false);
        commonHolder.cust_list.setEnabled(false);

        // Refund status is read only from the first item of the order, so the whole row's refund
        // label follows that item. Every order bound here must have at least one item, because
        // get(0) is called without a size check.
        if ("REFUND_SUBMIT".equals(dataList.get(position).getList().get(0).getRefundStatus())) {
            commonHolder.tv_submit_return.setText("审核中");
        } else if ("REFUND_PASS".equals(dataList.get(position).getList().get(0).getRefundStatus())) {
            commonHolder.tv_submit_return.setText("已同意");
        } else if ("REFUND_REFUSE".equals(dataList.get(position).getList().get(0).getRefundStatus())) {
            commonHolder.tv_submit_return.setText("已拒绝");
        } else if ("REFUND_REFUND".equals(dataList.get(position).getList().get(0).getRefundStatus())) {
            commonHolder.tv_submit_return.setText("已退款");
        } else if ("REFUND_CLOSED".equals(dataList.get(position).getList().get(0).getRefundStatus())) {
            commonHolder.tv_submit_return.setText("已关闭");
        } else {
            commonHolder.tv_submit_return.setText("申请退款");
        }


        // A new inner adapter is created on every bind, because a recycled row may have shown a
        // different order; orderCategory is passed so the item rows can render by category.
        OrderListSecondAdapter mAdapter = new OrderListSecondAdapter(context, dataList.get(position).getList(), dataList.get(position).getOrderCategory());
        commonHolder.cust_list.setAdapter(mAdapter);
        // Each hyphen in createDate becomes a dot; a null createDate would throw here.
        commonHolder.tv_create_time.setText(dataList.get(position).getCreateDate().replaceAll("-", "."));
        // The total is written only when payAmount is non-empty, and cleared otherwise.
        if (!TextUtils.isEmpty(dataList.get(position).getPayAmount())) {
            commonHolder.tv_total_price.setText("¥ " + NumberUitls.kp2Num(dataList.get(position).getPayAmount()));
        } else {
            commonHolder.tv_total_price.setText("");
        }
        // Must run on every bind, because a recycled row keeps the button visibility of whatever
        // order it showed last.
        getCurState(commonHolder.tv_cancel_order, commonHolder.tv_sure_get, commonHolder.tv_continue_pay
                , commonHolder.tv_submit_return, commonHolder.tv_continue_pay_front, commonHolder.tv_pay_final, position, dataList.get(position).getOrderCategory());
        // Listeners are set again on every bind and capture the final position, so a recycled
        // view's buttons act on the order it now shows, not on the order it was first built for.
        commonHolder.tv_continue_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole payAmount through NumberUitls.kp2Num, together with the order
                // id, to the shared payment popup.
                AppUtils.showPayPopWindow(context, NumberUitls.kp2Num(dataList.get(position).getPayAmount()), dataList.get(position).getOrderId());

            }
        });
        commonHolder.tv_continue_pay_front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deposit amount comes from the first item's frontMoney, not from the order's
                // payAmount.
                AppUtils.showPayPopWindow(context, NumberUitls.kp2Num(dataList.get(position).getList().get(0).getFrontMoney().doubleValue()), dataList.get(position).getOrderId());
            }
        });
        commonHolder.tv_pay_final.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only when payOrNot is exactly 1; any other value makes the tap
                // do nothing.
                if (dataList.get(position).getPayOrNot() != 0 && dataList.get(position).getPayOrNot() == 1) {
                    // The final payment is payAmount minus the first item's freight. For example,
                    // a payAmount of "120" with a freight of 10.0 sends 110.0 to kp2Num. payAmount
                    // must parse as a double here, or parseDouble throws.
                    AppUtils.showPayPopWindow(context, NumberUitls.kp2Num(Double.parseDouble(dataList.get(position).getPayAmount()) - dataList.get(position).getList().get(0).getFreightPrice().doubleValue()), dataList.get(position).getOrderId());
                }
            }
        });
        commonHolder.tv_cancel_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an unpaid order of category 5 goes through cancelAdvanceOrder, after its
                // own warning prompt. Every other cancellable order, including DEPOSIT_UNPAYMENT,
                // takes the else branch and posts the CANCEL state through changOrderState.
                if ("USER_UNPAYMENT".equals(dataList.get(position).getStatus()) && dataList.get(position).getOrderCategory() == 5) {
                    // A new popup is built for each tap, and both its buttons dismiss it before
                    // doing anything else.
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
                            cancelAdvanceOrder(dataList.get(position).getOrderId());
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
                            changOrderState(dataList.get(position).getOrderId(), "CANCEL");

                        }
                    });

                    pop.showPopupWindow(v);
                }

            }
        });
        // The button is visible only for USER_UNRECEIPT orders with payType 1, and it confirms
        // receipt by posting the COMPLETED state.
        commonHolder.tv_sure_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                        changOrderState(dataList.get(position).getOrderId(), "COMPLETED");
                    }
                });

                pop.showPopupWindow(v);
            }
        });
        commonHolder.tv_submit_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the five known refund states opens the refund detail screen, keyed by
                // the first item's refund record id. Any other state starts a new refund request
                // instead.
                if ("REFUND_SUBMIT".equals(dataList.get(position).getList().get(0).getRefundStatus())) {
                    Intent intent = new Intent(context, RefundDetailActivity.class);
                    intent.putExtra("refundId", dataList.get(position).getList().get(0).getRefundRecordId());
                    context.startActivity(intent);
                } else if ("REFUND_PASS".equals(dataList.get(position).getList().get(0).getRefundStatus())) {
                    Intent intent = new Intent(context, RefundDetailActivity.class);
                    intent.putExtra("refundId", dataList.get(position).getList().get(0).getRefundRecordId());
                    context.startActivity(intent);
                } else if ("REFUND_REFUSE".equals(dataList.get(position).getList().get(0).getRefundStatus())) {
                    Intent intent = new Intent(context, RefundDetailActivity.class);
                    intent.putExtra("refundId", dataList.get(position).getList().get(0).getRefundRecordId());
                    context.startActivity(intent);
                } else if ("REFUND_REFUND".equals(dataList.get(position).getList().get(0).getRefundStatus())) {
                    Intent intent = new Intent(context, RefundDetailActivity.class);
                    intent.putExtra("refundId", dataList.get(position).getList().get(0).getRefundRecordId());
                    context.startActivity(intent);
                } else if ("REFUND_CLOSED".equals(dataList.get(position).getList().get(0).getRefundStatus())) {
                    Intent intent = new Intent(context, RefundDetailActivity.class);
                    intent.putExtra("refundId", dataList.get(position).getList().get(0).getRefundRecordId());
                    context.startActivity(intent);
                } else {
                    // The new-request path can only be reached while the refund button is visible,
                    // which getCurState allows only for MERCHANT_UNDELIVERY orders with payType 1.
                    Intent intent = new Intent(context, ReturnGoodsActivity.class);
                    Bundle bundle = new Bundle();
                    // Fixed values go to ReturnGoodsActivity: refundOrderStatus 0 and isNeedPic
                    // false. The money values and the merchant id are taken from the order and its
                    // first item.
                    bundle.putInt("refundOrderStatus", 0);
                    // payAmount is parsed here without the empty check used for the total label,
                    // so an empty or non-numeric value throws at this point.
                    bundle.putDouble("payAmount", Double.parseDouble(dataList.get(position).getPayAmount()));
                    bundle.putInt("orderMerchantId", dataList.get(position).getList().get(0).getMerchantId());
                    bundle.putDouble("freightPrice", dataList.get(position).getList().get(0).getFreightPrice());
                    bundle.putBoolean("isNeedPic", false);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Sends the new state together with the stored user id. On server code 0 it posts
     * REFRESH_MY_ORDER on RxBus, so the list is reloaded from the server rather than edited in
     * place. Any other code shows the server message. HTTP errors and network failures show a
     * short error message.
     */
    private void changOrderState(Integer orderId, String orderStatus) {
        // The body also carries the user id stored under USER_ID, while cancelAdvanceOrder sends
        // only the order id.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));
        map.put("orderStatus", orderStatus);
        map.put("orderId", orderId);
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().changeOrderState(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()) {
                    // response.body() is used without a null check; the server code is read as an
                    // Integer and unboxed.
                    if (response.body().getCode().intValue() == 0) {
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

    /**
     * Cancels an order of category 5 by order id alone. Code 0 posts REFRESH_MY_ORDER on RxBus,
     * and any other code shows the server message. An unsuccessful HTTP response shows nothing
     * here; only onFailure shows the network message.
     */
    private void cancelAdvanceOrder(Integer orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().cancelAdvanceOrder(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode().intValue() == 0) {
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

    /**
     * Maps the order's status to exactly one visible set of the six action buttons. COMPLETED,
     * RECEIPT, CANCEL, CLOSED and any unknown status hide them all. DEPOSIT_UNPAYMENT shows cancel
     * and the deposit payment. USER_UNPAYMENT shows cancel with the final payment for category 5,
     * or with the continue payment otherwise. MERCHANT_UNDELIVERY shows the refund button for
     * payType 1, or cancel otherwise. USER_UNRECEIPT shows confirm receipt only for payType 1.
     * Each branch sets all six buttons, which recycled rows rely on.
     */
    private void getCurState(TextView tv_cancel_order, TextView tv_sure_get, TextView tv_continue_pay, TextView tv_submit_return, TextView tv_continue_pay_front, TextView tv_pay_final, int positon, int orderCategory) {
        if ("COMPLETED".equals(dataList.get(positon).getStatus())) {
            tv_cancel_order.setVisibility(View.GONE);
            tv_sure_get.setVisibility(View.GONE);
            tv_continue_pay.setVisibility(View.GONE);
            tv_submit_return.setVisibility(View.GONE);
            tv_continue_pay_front.setVisibility(View.GONE);
            tv_pay_final.setVisibility(View.GONE);
        } else if ("DEPOSIT_UNPAYMENT".equals(dataList.get(positon).getStatus())) {
            tv_cancel_order.setVisibility(View.VISIBLE);
            tv_sure_get.setVisibility(View.GONE);
            tv_continue_pay.setVisibility(View.GONE);
            tv_submit_return.setVisibility(View.GONE);
            tv_continue_pay_front.setVisibility(View.VISIBLE);
            tv_pay_final.setVisibility(View.GONE);
        } else if ("USER_UNPAYMENT".equals(dataList.get(positon).getStatus())) {
            // Category 5 orders pay the rest through tv_pay_final, whose handler subtracts
            // freight; other unpaid orders pay the whole amount through tv_continue_pay.
            if (orderCategory == 5) {
                tv_cancel_order.setVisibility(View.VISIBLE);
                tv_sure_get.setVisibility(View.GONE);
                tv_continue_pay.setVisibility(View.GONE);
                tv_submit_return.setVisibility(View.GONE);
                tv_continue_pay_front.setVisibility(View.GONE);
                tv_pay_final.setVisibility(View.VISIBLE);
            } else {
                tv_cancel_order.setVisibility(View.VISIBLE);
                tv_sure_get.setVisibility(View.GONE);
                tv_continue_pay.setVisibility(View.VISIBLE);
                tv_submit_return.setVisibility(View.GONE);
                tv_continue_pay_front.setVisibility(View.GONE);
                tv_pay_final.setVisibility(View.GONE);
            }
        } else if ("MERCHANT_UNDELIVERY".equals(dataList.get(positon).getStatus())) {
            // With payType 1 a shipped-but-undelivered order can only be refunded, not cancelled;
            // with any other payType it can only be cancelled.
            if(dataList.get(positon).getPayType()==1){
                tv_cancel_order.setVisibility(View.GONE);
                //可发起退款
                tv_submit_return.setVisibility(View.VISIBLE);
            }else {
                tv_cancel_order.setVisibility(View.VISIBLE);
                tv_submit_return.setVisibility(View.GONE);
            }

            tv_sure_get.setVisibility(View.GONE);
            tv_continue_pay.setVisibility(View.GONE);
            tv_continue_pay_front.setVisibility(View.GONE);
            tv_pay_final.setVisibility(View.GONE);
        } else if ("USER_UNRECEIPT".equals(dataList.get(positon).getStatus())) {
            // Only payType 1 orders can confirm receipt from the list; with any other payType the
            // row shows no buttons.
            if(dataList.get(positon).getPayType()==1){
                tv_sure_get.setVisibility(View.VISIBLE);
            }else {
                tv_sure_get.setVisibility(View.GONE);
            }
            tv_cancel_order.setVisibility(View.GONE);
            tv_continue_pay.setVisibility(View.GONE);
            tv_submit_return.setVisibility(View.GONE);
            tv_continue_pay_front.setVisibility(View.GONE);
            tv_pay_final.setVisibility(View.GONE);
        } else if ("RECEIPT".equals(dataList.get(positon).getStatus())) {
            tv_cancel_order.setVisibility(View.GONE);
            tv_sure_get.setVisibility(View.GONE);
            tv_continue_pay.setVisibility(View.GONE);
            tv_submit_return.setVisibility(View.GONE);
            tv_continue_pay_front.setVisibility(View.GONE);
            tv_pay_final.setVisibility(View.GONE);
        } else if ("CANCEL".equals(dataList.get(positon).getStatus())) {
            tv_cancel_order.setVisibility(View.GONE);
            tv_sure_get.setVisibility(View.GONE);
            tv_continue_pay.setVisibility(View.GONE);
            tv_submit_return.setVisibility(View.GONE);
            tv_continue_pay_front.setVisibility(View.GONE);
            tv_pay_final.setVisibility(View.GONE);
        } else if ("CLOSED".equals(dataList.get(positon).getStatus())) {
            tv_cancel_order.setVisibility(View.GONE);
            tv_sure_get.setVisibility(View.GONE);
            tv_continue_pay.setVisibility(View.GONE);
            tv_submit_return.setVisibility(View.GONE);
            tv_continue_pay_front.setVisibility(View.GONE);
            tv_pay_final.setVisibility(View.GONE);
        } else {
            tv_cancel_order.setVisibility(View.GONE);
            tv_sure_get.setVisibility(View.GONE);
            tv_continue_pay.setVisibility(View.GONE);
            tv_submit_return.setVisibility(View.GONE);
            tv_continue_pay_front.setVisibility(View.GONE);
            tv_pay_final.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups; it holds no order data, which is always read from dataList by position.
     */
    private class CommonViewHolder {
        TextView tv_total_price;
        TextView tv_create_time;
        NoClickListView cust_list;
        TextView tv_cancel_order;
        TextView tv_sure_get;
        TextView tv_continue_pay;
        TextView tv_submit_return;
        TextView tv_continue_pay_front;
        TextView tv_pay_final;
    }

}
