/*
 * Shows one order's details. On creation it reads the order id from the launching Intent and binds
 * the item list adapter. It then sends two independent asynchronous requests: one for a logistics
 * text, and one for the order detail that fills the receiver, item, price, coupon, status and
 * payment views. The detail request runs again whenever an RxBus event tagged REFRESH_ORDER_DETAIL
 * is delivered on the main thread. getCancelReson loads cancel reasons into a bottom wheel picker
 * and hands the chosen reason to changOrderState, which posts REFRESH_MY_ORDER and closes the
 * screen when the server returns code 0.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.briravia.caigou.R;
import com.briravia.caigou.adapter.CommonPayAdapter;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.OrderDetailBean;
import com.briravia.caigou.bean.OrderDetailSecondBean;
import com.briravia.caigou.bean.OrderDetailThirdBean;
import com.briravia.caigou.bean.RefundReasonBean;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PickUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.CustomListView;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 订单详情
 */
public class CommonWaitSendActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_receiver)
    TextView tv_receiver;
    @ViewInject(R.id.tv_phone_num)
    TextView tv_phone_num;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.tv_order_cur_status)
    TextView tv_order_cur_status;
    @ViewInject(R.id.tv_logist)
    TextView tv_logist;
    @ViewInject(R.id.tv_remakes)
    TextView tv_remakes;
    @ViewInject(R.id.iv_pay_type)
    ImageView iv_pay_type;
    @ViewInject(R.id.tv_pay_type)
    TextView tv_pay_type;
    @ViewInject(R.id.tv_order_no)
    TextView tv_order_no;
    @ViewInject(R.id.tv_order_create_time)
    TextView tv_order_create_time;
    @ViewInject(R.id.tv_goods_num)
    TextView tv_goods_num;
    @ViewInject(R.id.mylistview)
    CustomListView mylistview;
    @ViewInject(R.id.iv_coupon_help)
    ImageView iv_coupon_help;
    @ViewInject(R.id.tv_coupon_tip_bottom)
    TextView tv_coupon_tip_bottom;
    @ViewInject(R.id.tv_yqnp_coupon_amount)
    TextView tv_yqnp_coupon_amount;
    @ViewInject(R.id.tv_yqnp_coupon_tip_bottom)
    TextView tv_yqnp_coupon_tip_bottom;
    @ViewInject(R.id.tv_freight)
    TextView tv_freight;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.linear_receiver)
    LinearLayout linear_receiver;
    @ViewInject(R.id.linear_have_data)
    LinearLayout linear_have_data;
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_good_name)
    TextView tv_good_name;
    @ViewInject(R.id.tv_origin)
    TextView tv_origin;
    @ViewInject(R.id.tv_good_prices)
    TextView tv_good_prices;
    @ViewInject(R.id.tv_unit_pcs)
    TextView tv_unit_pcs;
    @ViewInject(R.id.tv_num)
    TextView tv_num;

    /**
     * The same list object is handed to CommonPayAdapter, so it is refilled in place with clear
     * and addAll; assigning a new list would leave the adapter showing the old one.
     */
    private List<OrderDetailSecondBean> orderItemVoList = new ArrayList<>();
    private CommonPayAdapter mAdapter;
    /**
     * Stays 0 when the Intent carries no PAID_ORDER_ID, and is sent unchanged in both the detail
     * and the logistics requests.
     */
    private Integer orderId;
    /**
     * Holds the text form of the refund record id of the first item in the first group of the
     * latest detail response.
     */
    private String refundRecordId;
    /**
     * Filled in step with reasonStringList, so picker row i corresponds to list.get(i).
     */
    private List<RefundReasonBean> list = new ArrayList<>();
    private ArrayList<String> reasonStringList = new ArrayList<>();
    private Gson gson;
    private GsonBuilder builder;
    /**
     * payAmount and freightPrice start at 0.0 and are overwritten by each successful detail
     * response.
     */
    private Double payAmount = 0.0;
    private Double freightPrice = 0.0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_wait_to_send);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        // getIntExtra falls back to 0 when the extra is absent.
        orderId = getIntent().getIntExtra("PAID_ORDER_ID", 0);
        // Making the receiver block focusable in touch mode and requesting focus places initial
        // focus on this top block rather than on a later view.
        linear_receiver.setFocusable(true);
        linear_receiver.setFocusableInTouchMode(true);
        linear_receiver.requestFocus();
        mAdapter = new CommonPayAdapter(this, orderItemVoList);
        mylistview.setAdapter(mAdapter);
        builder = new GsonBuilder();
        gson = builder.create();
        initViewEvent();
        // Both requests are enqueued without waiting on each other, so their responses may arrive
        // in either order; each writes only to its own views.
        getLogist();
        //获取订单详情
        getOrderDetail();
    }

    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        iv_coupon_help.setOnClickListener(this);
    }

    /**
     * 刷新订单详情
     */
    @Subscribe(
            tags = {
                    @Tag("REFRESH_ORDER_DETAIL")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void refreshOrderDetail(String s) {
        // The event payload is ignored; any post with this tag reloads the whole detail.
        getOrderDetail();
    }


    private void getOrderDetail() {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        // The dialog is hidden in both onResponse and onFailure, so it cannot stay up after the
        // call ends.
        showLoadingDialog("正在加载");
        Call<Example<OrderDetailBean>> call = HttpMethods.getInstance().getGitHubService().getOrderDetailV32(map);
        call.enqueue(new Callback<Example<OrderDetailBean>>() {
            @Override
            public void onResponse(Call<Example<OrderDetailBean>> call, Response<Example<OrderDetailBean>> response) {
                hideDialog();
                // A non-successful HTTP response changes nothing on screen beyond hiding the
                // dialog.
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        linear_have_data.setVisibility(View.VISIBLE);
                        OrderDetailBean bean = response.body().getData();
                        // Requires the response to hold at least one group with at least one item,
                        // because element 0 of each list is read directly.
                        refundRecordId = "" + bean.getOrderdetailvolist().get(0).getList().get(0).getRefundRecordId();
                        payAmount = bean.getPayAmount();//实际支付金额
                        freightPrice = bean.getFreightPrice();//运费
                        tv_receiver.setText(bean.getReceiptName());
                        tv_phone_num.setText(bean.getReceiptPhone());
                        // The four address parts are joined with no separator, for example
                        // province, city, district and street run together as one string.
                        tv_address.setText(bean.getReceiptProvince() + bean.getReceiptCity() + bean.getReceiptDistrict() + bean.getReceiptAddress());
                        tv_order_create_time.setText(bean.getCreatedTime());
                        tv_order_no.setText(bean.getOrderNo());
                        orderItemVoList.clear();
                        orderItemVoList.addAll(bean.getOrderdetailvolist());
                        // Sums goodsCount over every item of every group; groups holding counts 2
                        // and 1 plus a group holding 3 give the text (共6件).
                        int totalCount = 0;
                        for (OrderDetailSecondBean info : orderItemVoList) {
                            List<OrderDetailThirdBean> infoList = info.getList();
                            for (OrderDetailThirdBean threeInfo : infoList) {
                                totalCount = totalCount + threeInfo.getGoodsCount();
                            }
                        }
                        tv_goods_num.setText("(共" + totalCount + "件)");
                        // Pay type and status are passed to the adapter before
                        // notifyDataSetChanged so the redrawn rows use the new values.
                        mAdapter.setPayTypeAndStatus(bean.getPayType(), bean.getStatus());
                        mAdapter.notifyDataSetChanged();
                        // Shown price = payAmount - freightPrice + platformCouponMoney, passed to
                        // NumberUitls.kp2Num for display; pay 58.0, freight 8.0 and platform
                        // coupon 8.0 give 58.0.
                        tv_price.setText(NumberUitls.kp2Num(bean.getPayAmount() - bean.getFreightPrice() + bean.getPlatformCouponMoney()));
                        // The tip is cleared when there is no shop coupon, so a refresh never
                        // leaves text from an earlier response.
                        if (bean.getShopCouponMoney() > 0) {
                            tv_coupon_tip_bottom.setText("已使用店铺优惠\u00a5" + NumberUitls.kp2Num(bean.getShopCouponMoney()));
                        } else {
                            tv_coupon_tip_bottom.setText("");
                        }
                        // A platform coupon is shown with the free-shipping coupon label; without
                        // one the amount resets to 0.00 and the label is cleared.
                        if (bean.getPlatformCouponMoney() > 0) {
                            tv_yqnp_coupon_amount.setText(NumberUitls.kp2Num(bean.getPlatformCouponMoney()));
                            tv_yqnp_coupon_tip_bottom.setText("免邮券");
                        } else {
                            tv_yqnp_coupon_amount.setText("0.00");
                            tv_yqnp_coupon_tip_bottom.setText("");
                        }
                        tv_freight.setText(NumberUitls.kp2Num(bean.getFreightPrice()));
                        setCurOrderStatus(tv_order_cur_status, bean.getStatus());
                        // Pay type 1 picks text by channel: 1 and 3 also set an icon, 2 sets only
                        // the text, and any other channel leaves both views unchanged. Every other
                        // pay type is shown as cash on delivery.
                        if (bean.getPayType() == 1) {
                            if (bean.getPayChannel() == 1) {
                                tv_pay_type.setText("微信支付");
                                iv_pay_type.setBackgroundResource(R.mipmap.icon_wx);
                            } else if (bean.getPayChannel() == 2) {
                                tv_pay_type.setText("支付宝支付");
                            } else if (bean.getPayChannel() == 3) {
                                tv_pay_type.setText("银行卡支付");
                                iv_pay_type.setBackgroundResource(R.mipmap.icon_union);
                            }
                        } else {
                            tv_pay_type.setText("货到付款");
                            iv_pay_type.setBackgroundResource(R.mipmap.icon_get_goods);
                        }
                    } else {
                        // A non-zero code shows the server message as a toast; the content block
                        // is made visible only on code 0.
                        hideDialog();
                        MyUtil.Tosi(CommonWaitSendActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<OrderDetailBean>> call, Throwable throwable) {
                // A network failure only hides the dialog and shows no message.
                hideDialog();
            }
        });
    }

    /**
     * Unlike the detail request, this one shows no loading dialog and ignores failures.
     */
    private void getLogist() {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        Call<Example<String>> call = HttpMethods.getInstance().getGitHubService().getLogist(map);
        call.enqueue(new Callback<Example<String>>() {
            @Override
            public void onResponse(Call<Example<String>> call, Response<Example<String>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        String logist = response.body().getData();
                        tv_logist.setText(logist);
                    } else {
                        MyUtil.Tosi(CommonWaitSendActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<String>> call, Throwable throwable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back finishes this screen; the coupon help icon opens SendRuleActivity on top of it.
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
            case R.id.iv_coupon_help:
                Intent intent = new Intent(this, SendRuleActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * 获取取消订单原因
     */
    public void getCancelReson(int id) {
        // The reason list is requested with an empty parameter map.
        Map<String, Object> map = new HashMap<>();
        Call<ExampleList<RefundReasonBean>> call = HttpMethods.getInstance().getGitHubService().getCancelReason(map);
        call.enqueue(new Callback<ExampleList<RefundReasonBean>>() {
            @Override
            public void onResponse(Call<ExampleList<RefundReasonBean>> call, Response<ExampleList<RefundReasonBean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        list.clear();
                        // When the server returns no reasons, list is emptied but no picker is
                        // shown, and reasonStringList keeps its earlier entries until the next
                        // non-empty reply rebuilds it.
                        if (response.body().getData().size() > 0) {
                            list.addAll(response.body().getData());
                            reasonStringList.clear();
                            for (RefundReasonBean info : response.body().getData()) {
                                reasonStringList.add(info.getValue());
                            }
                            PickUtil.alertBottomWheelOption(CommonWaitSendActivity.this, reasonStringList, new PickUtil.OnWheelViewClick() {
                                @Override
                                public void onClick(View view, int postion) {
                                    // The picked position indexes list directly, which works
                                    // because both lists were filled in the same order. The id
                                    // argument is sent, not the orderId field.
                                    changOrderState(id, "CANCEL", list.get(postion).getId());
                                }
                            });

                        }
                    } else {
                        MyUtil.Tosi(CommonWaitSendActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ExampleList<RefundReasonBean>> call, Throwable throwable) {

            }
        });
    }

    /**
     * 修改订单状态，可附带取消原因
     */
    public void changOrderState(Integer orderId, String orderStatus, int reason) {
        // A reason of 0 means no cancelReason entry is put in the request.
        Map<String, Object> map = new HashMap<>();
        // The user id is read from the stored USER_ID setting for each call.
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("orderStatus", orderStatus);
        map.put("orderId", orderId);
        if (reason != 0) {
            map.put("cancelReason", reason);
        }
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().changeChildOrderState(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        //通知刷新我的订单
                        RxBus.get().post("REFRESH_MY_ORDER", "REFRESH_MY_ORDER");
                        finish();
                    } else {
                        MyUtil.Tosi(CommonWaitSendActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable throwable) {
                // The failure toast always reports a failed cancel, whatever orderStatus was
                // requested.
                MyUtil.Tosi(CommonWaitSendActivity.this, "取消订单失败，请稍后重试");
            }
        });
    }

    /**
     * 设置当前订单状态
     */
    private void setCurOrderStatus(TextView tv, String status) {
        // Constant-first equals calls let a null status fall through to the final branch. Any
        // unmatched status, null included, clears the label.
        if ("COMPLETED".equals(status)) {
            tv.setText("交易已完成");
        } else if ("USER_UNPAYMENT".equals(status)) {
            tv.setText("待付款");
        } else if ("MERCHANT_UNDELIVERY".equals(status)) {
            tv.setText("待发货");
        } else if ("USER_UNRECEIPT".equals(status)) {
            tv.setText("待收货");
        } else if ("RECEIPT".equals(status)) {
            tv.setText("已收货");
        } else if ("CANCEL".equals(status)) {
            tv.setText("订单已取消");
        } else if ("CLOSED".equals(status)) {
            tv.setText("订单已关闭");
        } else if ("DEPOSIT_UNPAYMENT".equals(status)) {
            tv.setText("待支付定金");
        } else {
            tv.setText("");
        }
    }
}
