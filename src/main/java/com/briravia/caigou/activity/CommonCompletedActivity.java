/*
 * Displays one order's details. It reads the order id, status and merchant id from the launching
 * Intent, then enqueues two independent Retrofit requests: one for the logistics text and one for
 * the order detail. The detail response fills the receiver block, refills the list behind
 * CommonPayAdapter, sums goods counts across the nested lists and chooses the payment label from
 * payType and payChannel. changOrderState posts a status change with the stored user id. On code 0
 * it sets the cash-on-delivery row's label and posts REFRESH_MY_ORDER over RxBus.
 */
package com.briravia.caigou.activity;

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
import com.briravia.caigou.bean.OrderDetailBean;
import com.briravia.caigou.bean.OrderDetailSecondBean;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.CustomListView;
import com.hwangjr.rxbus.RxBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommonCompletedActivity extends BaseActivity implements View.OnClickListener {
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

    //     总金额
    @ViewInject(R.id.tv_good_prices)
    TextView tv_good_prices;

    //   不含运费的金额
    @ViewInject(R.id.tv_price)
    TextView tv_price;

    //  运费 freight
    @ViewInject(R.id.tv_freight)
    TextView tv_freight;

    //    已付款名字 和 付款金额
    @ViewInject(R.id.linear_need_pay)
    LinearLayout linear_need_pay;

    /**
     * These two fields are the label and amount inside linear_need_pay. They are filled only in
     * the cash-on-delivery branch of the detail response, which is also the only place the row is
     * made visible.
     */
    @ViewInject(R.id.tv_need_state)
    TextView tv_need_state;

    @ViewInject(R.id.tv_need_pay)
    TextView tv_need_pay;

    //    支付方式
    @ViewInject(R.id.iv_pay_type)
    ImageView iv_pay_type;

    /**
     * Name of the payment channel, shown next to iv_pay_type.
     */
    @ViewInject(R.id.tv_pay_type)
    TextView tv_pay_type;

    @ViewInject(R.id.tv_good_name)
    TextView tv_good_name;

    @ViewInject(R.id.tv_num)
    TextView tv_num;

    @ViewInject(R.id.tv_origin)
    TextView tv_origin;

    @ViewInject(R.id.tv_remakes)
    TextView tv_remakes;

    @ViewInject(R.id.tv_unit_pcs)
    TextView tv_unit_pcs;

    /**
     * Built once in initView over orderItemVoList; the rows are refreshed by refilling that list
     * and calling notifyDataSetChanged.
     */
    private CommonPayAdapter mAdapter;
    /**
     * Each entry is a group holding its own nested list of goods, and every goodsCount in those
     * nested lists is summed for tv_total_num.
     */
    private List<OrderDetailSecondBean> orderItemVoList = new ArrayList<>();
    /**
     * Read from the PAID_ORDER_ID extra. It becomes 0 when the extra is absent, and that 0 is then
     * sent in both requests.
     */
    private Integer orderId;      //  订单Id
    private String state;
    /**
     * Sent as the status field of the detail request; it is null when the CUR_ORDER_STATUS extra
     * is missing.
     */
    private String curStatus;
    /**
     * Sent as orderMerchantId in the detail request; it defaults to 0 when the MERCHANT_ID extra
     * is absent.
     */
    private int merchantId;
    private String phonrNum;
    private GsonBuilder builder;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_complete);
        // Binds the @ViewInject fields. It must run before initView, which calls setAdapter and
        // setOnClickListener on those views.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        orderId = getIntent().getIntExtra("PAID_ORDER_ID", 0);
        state = getIntent().getStringExtra("state");
        curStatus = getIntent().getStringExtra("CUR_ORDER_STATUS");
        merchantId = getIntent().getIntExtra("MERCHANT_ID", 0);

        mAdapter = new CommonPayAdapter(this, orderItemVoList);
        mylistview.setAdapter(mAdapter);

        builder = new GsonBuilder();
        gson = builder.create();

        initViewEvent();
        // Both calls are enqueued back to back and may answer in either order; they write to
        // different views, so neither depends on the other. Only the detail request shows the
        // loading dialog.
        getLogist();
        getOrderDetail();
    }

    private void initViewEvent() {
        linear_back.setOnClickListener(this);
    }

    private void getOrderDetail() {
        Map<String, Object> map = new HashMap<>();
        // The user id comes from PropertyConfig under USER_ID, so it must have been stored before
        // this screen opens.
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("orderId", orderId);
        map.put("status", curStatus);
        map.put("orderMerchantId", merchantId);
        showLoadingDialog("正在加载");
        Call<Example<OrderDetailBean>> call = HttpMethods.getInstance().getGitHubService().getOrderDetail(map);
        call.enqueue(new Callback<Example<OrderDetailBean>>() {
            @Override
            public void onResponse(Call<Example<OrderDetailBean>> call, Response<Example<OrderDetailBean>> response) {
                hideDialog();
                // A non-2xx HTTP response is dropped without any message. Inside a 2xx response,
                // only code 0 counts as success; any other code shows the server message as a
                // toast.
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        // The content layout becomes visible only once detail data arrives, so a
                        // failed load leaves it as the layout defines it.
                        linear_have_data.setVisibility(View.VISIBLE);
                        OrderDetailBean bean = response.body().getData();

                        tv_receiver.setText(bean.getReceiptName());
                        tv_phone_num.setText(bean.getReceiptPhone());
                        tv_address.setText(bean.getReceiptProvince() + bean.getReceiptCity() + bean.getReceiptDistrict() + bean.getReceiptAddress());

                        tv_order_create_time.setText(bean.getCreatedTime());
                        tv_order_no.setText(bean.getOrderNo());

                        // The list is cleared and refilled in place rather than replaced, because
                        // this same instance was handed to the adapter in initView.
                        orderItemVoList.clear();
                        orderItemVoList.addAll(bean.getOrderdetailvolist());
                        mAdapter.notifyDataSetChanged();

                        // The goods amount is the paid total minus freight. For example, payAmount
                        // 105.50 and freightPrice 5.50 give 100.00, which is formatted by
                        // NumberUitls.kp2Num.
                        tv_price.setText(NumberUitls.kp2Num(bean.getPayAmount() - bean.getFreightPrice()));
                        tv_freight.setText(NumberUitls.kp2Num(bean.getFreightPrice()));

                        //  计算商品总件数
                        int totalNum = 0;
                        // Sums goodsCount over every goods entry of every group. One group with
                        // counts 2 and 3 plus another with 1 gives 6, shown as 共6件商品.
                        for (int i = 0; i < orderItemVoList.size(); i++) {
                            for (int j = 0; j < orderItemVoList.get(i).getList().size(); j++) {
                                totalNum += orderItemVoList.get(i).getList().get(j).getGoodsCount();
                            }
                        }
                        tv_total_num.setText("共" + totalNum + "件商品    总计:");
                        tv_good_prices.setText(NumberUitls.kp2Num(bean.getPayAmount()));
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
                            // Any payType other than 1 is treated as cash on delivery. Only this
                            // branch reveals linear_need_pay and fills it with the full paid
                            // total.
                            tv_pay_type.setText("货到付款");
                            iv_pay_type.setBackgroundResource(R.mipmap.icon_get_goods);
                            linear_need_pay.setVisibility(View.VISIBLE);
                            tv_need_state.setText("已付款:");
                            tv_need_pay.setText("¥ " + NumberUitls.kp2Num(bean.getPayAmount()));
                        }

                    } else {
                        hideDialog();
                        MyUtil.Tosi(CommonCompletedActivity.this, response.body().getMessage());
                    }
                }
            }

            // On a network failure only the dialog is dismissed; no message is shown.
            @Override
            public void onFailure(Call<Example<OrderDetailBean>> call, Throwable t) {
                hideDialog();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back row is registered with this listener, so any other id falls through.
        switch (view.getId()) {
            case R.id.linear_back:
                finish();
                break;
        }
    }

    /**
     * Sends orderStatus, orderId and the stored user id to changeOrderState. On code 0 it sets the
     * paid label, but only while the cash-on-delivery row is visible, and posts REFRESH_MY_ORDER
     * for subscribers of that tag. HTTP failures, network failures and non-zero codes all produce
     * no message.
     */
    private void changOrderState(Integer orderId, String orderStatus) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("orderStatus", orderStatus);
        map.put("orderId", orderId);
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().changeOrderState(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        /*  货到付款栏可见时，更新付款状态*/
                        if (linear_need_pay.getVisibility() == View.VISIBLE) {
                            tv_need_state.setText("已付款:");
                        }

                        /*   订单状态发生变化，刷新我的订单*/
                        RxBus.get().post("REFRESH_MY_ORDER", "REFRESH_MY_ORDER");
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {

            }
        });
    }

    /**
     * Fetches the logistics text for orderId and writes it straight into tv_logist. A non-zero
     * code shows the server message; HTTP or network failures leave the view unchanged.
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
                        MyUtil.Tosi(CommonCompletedActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<String>> call, Throwable t) {
            }
        });
    }
}
