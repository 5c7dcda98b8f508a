/*
 * Displays one order's details, including its current status and coupon breakdown, using the
 * PAID_ORDER_ID extra as the only request key. Startup enqueues a logistics request and a detail
 * request side by side. The detail response refills the list shared with CommonReturnAdapter,
 * passes the pay type to that adapter, sums goods counts and fills the price, coupon, freight,
 * status and payment views. changOrderState posts a new status for a child order and, on success,
 * broadcasts REFRESH_MY_ORDER and REFRESH_ORDER_DETAIL. REFRESH_ORDER_DETAIL is the tag
 * refreshOrderDetail subscribes to, so when that event is delivered the detail request runs again
 * and the screen is repainted.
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
import com.briravia.caigou.adapter.CommonReturnAdapter;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.OrderDetailBean;
import com.briravia.caigou.bean.OrderDetailSecondBean;
import com.briravia.caigou.bean.OrderDetailThirdBean;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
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

public class CommonWaitGetActivity extends BaseActivity implements View.OnClickListener {

    //    订单当前状态
    @ViewInject(R.id.tv_order_cur_status)
    TextView tv_order_cur_status;

    //  支付方式
    @ViewInject(R.id.iv_pay_type)
    ImageView iv_pay_type;

    /**
     * Payment channel name, paired with iv_pay_type.
     */
    @ViewInject(R.id.tv_pay_type)
    TextView tv_pay_type;

    //  订单详情父布局
    @ViewInject(R.id.linear_have_data)
    LinearLayout linear_have_data;

    //  返回按钮
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;

    //   收货人姓名
    @ViewInject(R.id.tv_receiver)
    TextView tv_receiver;

    //   收货人电话
    @ViewInject(R.id.tv_phone_num)
    TextView tv_phone_num;

    //   收货地址
    @ViewInject(R.id.tv_address)
    TextView tv_address;

    //  订单创建日期
    @ViewInject(R.id.tv_order_create_time)
    TextView tv_order_create_time;

    //  订单号
    @ViewInject(R.id.tv_order_no)
    TextView tv_order_no;

    //  物流信息
    @ViewInject(R.id.tv_logist)
    TextView tv_logist;

    //  商品列表
    @ViewInject(R.id.mylistview)
    CustomListView mylistview;

    //   品种的总件数
    @ViewInject(R.id.tv_total_num)
    TextView tv_total_num;

    @ViewInject(R.id.tv_good_prices)
    TextView tv_good_prices;

    //   不含运费的金额
    @ViewInject(R.id.tv_price)
    TextView tv_price;

    //   运费
    @ViewInject(R.id.tv_freight)
    TextView tv_freight;

    //    商品总件数
    @ViewInject(R.id.tv_goods_num)
    TextView tv_goods_num;

    //    店铺优惠提示
    @ViewInject(R.id.tv_coupon_tip_bottom)
    TextView tv_coupon_tip_bottom;

    //    平台优惠
    @ViewInject(R.id.tv_yqnp_coupon_amount)
    TextView tv_yqnp_coupon_amount;

    /**
     * Tip beside the platform coupon amount: 免邮券 when a platform coupon was applied, otherwise
     * empty.
     */
    @ViewInject(R.id.tv_yqnp_coupon_tip_bottom)
    TextView tv_yqnp_coupon_tip_bottom;

    /**
     * Help icon; tapping it opens SendRuleActivity.
     */
    @ViewInject(R.id.iv_coupon_help)
    ImageView iv_coupon_help;

    @ViewInject(R.id.tv_good_name)
    TextView tv_good_name;

    @ViewInject(R.id.tv_num)
    TextView tv_num;

    @ViewInject(R.id.tv_origin)
    TextView tv_origin;

    @ViewInject(R.id.tv_unit_pcs)
    TextView tv_unit_pcs;

    /**
     * Adapter over orderItemVoList; it also receives the order's payType before each redraw.
     */
    private CommonReturnAdapter mAdapter;
    private List<OrderDetailSecondBean> orderItemVoList = new ArrayList<>();
    private Integer orderId;      //  订单Id
    private String state;
    private GsonBuilder builder;
    private Gson gson;
    /**
     * Pay type from the latest detail response, where 1 means online payment and any other value
     * is treated as cash on delivery. It is stored so it can be passed to the adapter.
     */
    private int payType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_wait_to_get);
        // Binds the @ViewInject fields. It must run before initView, which uses mylistview,
        // linear_back and iv_coupon_help.
        x.view().inject(this);

        initView();
    }

    private void initView() {
        // Defaults to 0 when the extra is absent, and that 0 is then sent as the order id in both
        // requests.
        orderId = getIntent().getIntExtra("PAID_ORDER_ID", 0);
        state = getIntent().getStringExtra("state");

        mAdapter = new CommonReturnAdapter(this, orderItemVoList);
        mylistview.setAdapter(mAdapter);
        builder = new GsonBuilder();
        gson = builder.create();

        initViewEvent();
        // Both requests are enqueued back to back and may complete in either order. Only the
        // detail request shows the loading dialog.
        getLogist();
        getOrderDetail();
    }

    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        iv_coupon_help.setOnClickListener(this);
    }

    /**
     * Runs on the main thread when an RxBus event tagged REFRESH_ORDER_DETAIL reaches this object,
     * such as the one posted by changOrderState. The payload string is ignored and the whole
     * detail is reloaded.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("REFRESH_ORDER_DETAIL")
            }
    )
    public void refreshOrderDetail(String content) {
        getOrderDetail();
    }

    private void getOrderDetail() {
        Map<String, Object> map = new HashMap<>();
        // Only orderId is sent to getOrderDetailV32; no user or merchant fields are included.
        map.put("orderId", orderId);
        showLoadingDialog("正在加载");
        Call<Example<OrderDetailBean>> call = HttpMethods.getInstance().getGitHubService().getOrderDetailV32(map);
        call.enqueue(new Callback<Example<OrderDetailBean>>() {
            @Override
            public void onResponse(Call<Example<OrderDetailBean>> call, Response<Example<OrderDetailBean>> response) {
                hideDialog();
                // A non-2xx HTTP response is dropped silently. Within a 2xx response, only code 0
                // is success; any other code shows the server message as a toast.
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        linear_have_data.setVisibility(View.VISIBLE);
                        OrderDetailBean bean = response.body().getData();

                        tv_receiver.setText(bean.getReceiptName());
                        tv_phone_num.setText(bean.getReceiptPhone());
                        tv_address.setText(bean.getReceiptProvince() + bean.getReceiptCity() + bean.getReceiptDistrict() + bean.getReceiptAddress());

                        tv_order_create_time.setText(bean.getCreatedTime());
                        tv_order_no.setText(bean.getOrderNo());

                        // The list is refilled in place because this same instance was given to
                        // the adapter. This also makes repeated reloads replace the rows instead
                        // of adding to them.
                        orderItemVoList.clear();
                        orderItemVoList.addAll(bean.getOrderdetailvolist());

                        payType = bean.getPayType();
                        // setPayType comes before notifyDataSetChanged so the rows redrawn by that
                        // call already see the new pay type.
                        mAdapter.setPayType(payType);

                        mAdapter.notifyDataSetChanged();

                         //  计算商品总件数
                        int totalCount = 0;
                        // Adds up goodsCount across the nested lists of every group. Groups
                        // holding 2 and 3, and 1, give 6, shown as (共6件).
                        for (OrderDetailSecondBean infoSimple : orderItemVoList) {
                            List<OrderDetailThirdBean> lists = infoSimple.getList();
                            for (OrderDetailThirdBean info : lists) {
                                totalCount += info.getGoodsCount();
                            }
                        }
                        tv_goods_num.setText("(共"+totalCount+"件)");

                        // The goods amount removes freight and adds the platform coupon back. For
                        // example, payAmount 95.00, freightPrice 5.00 and platformCouponMoney
                        // 10.00 give 100.00.
                        tv_price.setText(NumberUitls.kp2Num(bean.getPayAmount() - bean.getFreightPrice() + bean.getPlatformCouponMoney()));

                        // Both branches write the view, including the empty case, so a reload
                        // triggered by REFRESH_ORDER_DETAIL cannot leave a tip from an earlier
                        // response.
                        if (bean.getShopCouponMoney() > 0) {
                            tv_coupon_tip_bottom.setText("已使用店铺优惠¥" + NumberUitls.kp2Num(bean.getShopCouponMoney()));
                        } else {
                            tv_coupon_tip_bottom.setText("");
                        }

                        // A platform coupon of zero or less shows 0.00 and clears the tip text.
                        if (bean.getPlatformCouponMoney() > 0) {
                            tv_yqnp_coupon_amount.setText(NumberUitls.kp2Num(bean.getPlatformCouponMoney()));
                            tv_yqnp_coupon_tip_bottom.setText("免邮券");
                        } else {
                            tv_yqnp_coupon_amount.setText("0.00");
                            tv_yqnp_coupon_tip_bottom.setText("");
                        }

                        tv_freight.setText(NumberUitls.kp2Num(bean.getFreightPrice()));


                        // Converts the server status code into a display label; see
                        // setCurOrderStatus.
                        setCurOrderStatus(tv_order_cur_status, bean.getStatus());

                        /* 支付方式：1 线上支付，其他为货到付款*/
                        if (bean.getPayType() == 1) {
                            /*   支付渠道
                            1 微信支付
                            2 支付宝支付
                            3 银行卡支付*/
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
                            // Any payType other than 1 is labelled cash on delivery with its own
                            // icon.
                            tv_pay_type.setText("货到付款");
                            iv_pay_type.setBackgroundResource(R.mipmap.icon_get_goods);
                        }

                    } else {
                        hideDialog();
                        MyUtil.Tosi(CommonWaitGetActivity.this, response.body().getMessage());
                     }
                }
            }

            // On a network failure only the dialog is dismissed, and the content layout keeps its
            // previous visibility.
            @Override
            public void onFailure(Call<Example<OrderDetailBean>> call, Throwable t) {
                hideDialog();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_back:
                finish();
                break;
            // Opens SendRuleActivity on top of this screen; this one stays in place underneath.
            case R.id.iv_coupon_help: {
                Intent intent = new Intent(this, SendRuleActivity.class);
                startActivity(intent);
                break;
            }
        }
    }


    /**
     * Fetches the logistics text for orderId and writes it into tv_logist. A non-zero code shows
     * the server message, while HTTP or network failures leave the view unchanged.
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
                        MyUtil.Tosi(CommonWaitGetActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<String>> call, Throwable t) {
            }
        });
    }


    /**
     * Public method that posts orderStatus, orderId and the stored user id to
     * changeChildOrderState. On code 0 it posts REFRESH_MY_ORDER and REFRESH_ORDER_DETAIL, and the
     * second tag feeds refreshOrderDetail above. A non-zero code shows the server message; HTTP or
     * network failures show nothing.
     */
    public void changOrderState(Integer orderId, String orderStatus) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("orderStatus", orderStatus);
        map.put("orderId", orderId);

        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().changeChildOrderState(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        /*   订单状态发生变化，刷新我的订单*/
                        RxBus.get().post("REFRESH_MY_ORDER", "REFRESH_MY_ORDER");
                        RxBus.get().post("REFRESH_ORDER_DETAIL", "REFRESH_ORDER_DETAIL");
                    } else {

                        MyUtil.Tosi(CommonWaitGetActivity.this, response.body().getMessage());

                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {

            }
        });
    }

    /**
     * Maps a status code to its display text, for example USER_UNRECEIPT shows 待收货. Each
     * comparison calls equals on the literal, so a null or unknown status reaches the final branch
     * and clears the view.
     */
    private void setCurOrderStatus(TextView tv, String status) {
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
