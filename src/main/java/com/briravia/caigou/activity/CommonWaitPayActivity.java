/*
 * Shows the detail of one ordinary order and lets the user pay for it through WeChat or the
 * Allinpay assistant. onCreate injects the annotated views and builds the WeChat API. initView
 * then reads the order id and state from the intent, wires the clicks and starts two independent
 * async requests: one fills the logistics text, the other fills receiver, items, prices and
 * status. Tapping continue-pay dims the window and opens the inner popup, where the chosen row
 * sets the shared payType field. Confirming calls payByWx or payByTonglian, which fetch signing
 * parameters and hand them to the matching SDK. The displayed total text is the amount every
 * payment step reads.
 */
package com.briravia.caigou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allinpay.appayassistex.APPayAssistEx;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.briravia.caigou.R;
import com.briravia.caigou.adapter.CommonPayAdapter;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.OrderDetailBean;
import com.briravia.caigou.bean.OrderDetailSecondBean;
import com.briravia.caigou.bean.OrderDetailThirdBean;
import com.briravia.caigou.bean.PayBean;
import com.briravia.caigou.bean.WxPayInfo;
import com.briravia.caigou.bean.signParam;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.CustomListView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 订单详情-[普通订单]
 */
public class CommonWaitPayActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_order_create_time)
    TextView tv_order_create_time;
    @ViewInject(R.id.tv_order_no)
    TextView tv_order_no;
    @ViewInject(R.id.tv_coupon_tip_bottom)
    TextView tv_coupon_tip_bottom;
    @ViewInject(R.id.tv_yqnp_coupon_amount)
    TextView tv_yqnp_coupon_amount;
    @ViewInject(R.id.tv_yqnp_coupon_tip_bottom)
    TextView tv_yqnp_coupon_tip_bottom;
    @ViewInject(R.id.tv_freight)
    TextView tv_freight;
    @ViewInject(R.id.tv_total_price)
    TextView tv_total_price;
    @ViewInject(R.id.tv_receiver)
    TextView tv_receiver;
    @ViewInject(R.id.tv_num)
    TextView tv_num;
    @ViewInject(R.id.tv_logist)
    TextView tv_logist;
    @ViewInject(R.id.tv_goods_num)
    TextView tv_goods_num;
    @ViewInject(R.id.tv_good_prices)
    TextView tv_good_prices;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.tv_phone_num)
    TextView tv_phone_num;
    @ViewInject(R.id.mylistview)
    CustomListView mylistview;
    @ViewInject(R.id.tv_continue_pay)
    TextView tv_continue_pay;
    @ViewInject(R.id.iv_coupon_help)
    ImageView iv_coupon_help;
    private IWXAPI api;
    SelectPicPopupWindow menuWindow;
    private Integer orderId;
    private GsonBuilder builder;
    private Gson gson;
    /**
     * Written only by the popup's two payment rows; nothing here resets it to 0, so it keeps the
     * last choice across popups even though each new popup shows both icons unselected.
     */
    private int payType = 0;   //0未选择；1微信；3通联
    private Handler handler = new Handler();
    private long countTime;
    @ViewInject(R.id.linear_have_data)
    LinearLayout linear_have_data;
    @ViewInject(R.id.tv_order_cur_status)
    TextView tv_order_cur_status;
    private String state;
    private CommonPayAdapter mAdapter;
    private List<OrderDetailSecondBean> orderItemVoList = new ArrayList<>();
    @ViewInject(R.id.tv_remakes)
    TextView tv_remakes;

    /**
     * Passed unchanged as the mode argument to both APPayAssistEx.startPay variants.
     */
    String serverMode = "00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_wait_to_pay);
        x.view().inject(this);
        // The client built here is what startWxPay sends its PayReq through.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        initView();
    }

    private void initView() {
        // A missing extra yields 0, and that 0 is then sent as orderId by every request in this
        // screen.
        orderId = getIntent().getIntExtra("PAID_ORDER_ID", 0);
        state = getIntent().getStringExtra("state");
        // Compared case-sensitively with the lowercase intent value; a cancelled order gets its
        // pay button made non-clickable and recoloured.
        if ("cancel".equals(state)) {
            tv_continue_pay.setClickable(false);
            tv_continue_pay.setBackgroundColor(Color.parseColor("#88ff9800"));
        } else {
            tv_continue_pay.setClickable(true);
        }

        // gson is used only by payByTonglian, to turn the server's sign parameters into the JSON
        // string the Allinpay SDK takes.
        builder = new GsonBuilder();
        gson = builder.create();
        // The adapter holds this same list instance, which is later cleared and refilled in place
        // rather than replaced, so notifyDataSetChanged is enough to refresh the list.
        mAdapter = new CommonPayAdapter(this, orderItemVoList);
        mylistview.setAdapter(mAdapter);
        // Must run after the clickable flag is set above: Android's setOnClickListener makes a
        // view clickable again, so the guard inside keeps a cancelled order's button inert.
        initViewEvent();
        // The two requests run concurrently and write disjoint views, so their completion order
        // does not matter.
        getLogist();
        getOrderDetail();
    }

    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        if (tv_continue_pay.isClickable()) {
            tv_continue_pay.setOnClickListener(this);
        }
        iv_coupon_help.setOnClickListener(this);
    }

    private void getOrderDetail() {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        // The loading dialog is hidden in both onResponse and onFailure, whatever the outcome.
        showLoadingDialog("正在加载");
        Call<Example<OrderDetailBean>> call = HttpMethods.getInstance().getGitHubService().getOrderDetailV32(map);
        call.enqueue(new Callback<Example<OrderDetailBean>>() {
            @Override
            public void onResponse(Call<Example<OrderDetailBean>> call, Response<Example<OrderDetailBean>> response) {
                hideDialog();
                // A non-2xx response only hides the dialog; the data container is made visible
                // only when the body's code is 0.
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        linear_have_data.setVisibility(View.VISIBLE);
                        OrderDetailBean bean = response.body().getData();
                        tv_receiver.setText(bean.getReceiptName());
                        tv_phone_num.setText(bean.getReceiptPhone());
                        // Province, city, district and street are joined with no separator between
                        // them.
                        tv_address.setText(bean.getReceiptProvince() + bean.getReceiptCity() + bean.getReceiptDistrict() + bean.getReceiptAddress());
                        tv_order_create_time.setText(bean.getCreatedTime());
                        tv_order_no.setText(bean.getOrderNo());
                        // Clearing and refilling keeps the adapter's list reference valid.
                        orderItemVoList.clear();
                        orderItemVoList.addAll(bean.getOrderdetailvolist());
                        // Sums goods counts across every group's items; e.g. one group with items
                        // of 2 and 1 and another with 3 gives 6, shown as "(共6件)".
                        int totalCount = 0;
                        for (OrderDetailSecondBean info : orderItemVoList) {
                            for (OrderDetailThirdBean thirdBean : info.getList()) {
                                totalCount += thirdBean.getGoodsCount();
                            }
                        }
                        tv_goods_num.setText("(共" + totalCount + "件)");
                        mAdapter.notifyDataSetChanged();
                        // Goods price is rebuilt from the paid amount by removing freight and
                        // adding back the platform coupon; e.g. payAmount 100.00, freight 12.00,
                        // platform coupon 12.00 gives 100.00. The shop coupon is not added back
                        // here.
                        tv_price.setText(NumberUitls.kp2Num(bean.getPayAmount() - bean.getFreightPrice() + bean.getPlatformCouponMoney()));
                        // The shop-coupon line is filled only for a positive discount; otherwise
                        // it is blanked so no stale text remains.
                        if (bean.getShopCouponMoney() > 0.00) {
                            tv_coupon_tip_bottom.setText("已使用店铺优惠¥" + NumberUitls.kp2Num(bean.getShopCouponMoney()));
                        } else {
                            tv_coupon_tip_bottom.setText("");
                        }
                        // A zero or negative platform coupon shows "0.00" and clears the label
                        // under it.
                        if (bean.getPlatformCouponMoney() > 0.00) {
                            tv_yqnp_coupon_amount.setText(NumberUitls.kp2Num(bean.getPlatformCouponMoney()));
                            tv_yqnp_coupon_tip_bottom.setText("免邮券");
                        } else {
                            tv_yqnp_coupon_amount.setText("0.00");
                            tv_yqnp_coupon_tip_bottom.setText("");
                        }
                        tv_freight.setText(NumberUitls.kp2Num(bean.getFreightPrice()));
                        // This text becomes the amount for both payment requests, the popup total,
                        // the stored SHOULD_PAY_PRICE value and the price forwarded to the success
                        // screen.
                        tv_total_price.setText(NumberUitls.kp2Num(bean.getPayAmount()));
                        setCurOrderStatus(tv_order_cur_status, bean.getStatus());
                    } else {
                        MyUtil.Tosi(CommonWaitPayActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<OrderDetailBean>> call, Throwable t) {
                hideDialog();
            }
        });
    }

    /**
     * Stores the displayed total under SHOULD_PAY_PRICE before launching WeChat. Each server value
     * is copied into the PayReq field of the same name; the parameter order differs from the field
     * order, so callers must match by name. Any exception while building or sending is only
     * printed, with no message to the user.
     */
    private void startWxPay(String sign, String timestamp, String partnerid, String noncestr, String prepayid, String appid, String wxpackage) {
        PropertyConfig.getInstance(this).save("SHOULD_PAY_PRICE", tv_total_price.getText().toString().trim());
        try {
            PayReq request = new PayReq();
            request.appId = appid;
            request.partnerId = partnerid;
            request.prepayId = prepayid;
            request.nonceStr = noncestr;
            request.timeStamp = timestamp;
            request.packageValue = wxpackage;
            request.sign = sign;
            api.sendReq(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*************处理通联支付返回的结果***********/
        if (1356 == requestCode) {
            // With no result intent, neither the success nor the failure screen is opened and the
            // activity stays.
            if (data != null) {
                String payRes = null;
                try {
                    // A missing extras bundle throws NullPointerException and a missing key throws
                    // JSONException; both are caught and leave payRes null, which routes to the
                    // failure screen. Because payRes is assigned first, a later missing payAmount,
                    // payTime or payOrderId key does not change the outcome.
                    JSONObject resultJson = new JSONObject(data.getExtras().getString("result"));
                    payRes = resultJson.getString("allinpay_pay_res");
                    resultJson.getString("payAmount");
                    resultJson.getString("payTime");
                    resultJson.getString("payOrderId");
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                // Only the exact string "allinpay_pay_success" counts as paid; any other value, or
                // null, opens the failure screen.
                if (payRes != null && payRes.equals("allinpay_pay_success")) {  //支付成功
                    Intent i = new Intent(this, PaySuccessTipActivity.class);
                    // Forwards the displayed total, not a value from the SDK result, to the
                    // success screen.
                    i.putExtra("PAY_TOTAL_PRICE", tv_total_price.getText().toString().trim());
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(this, PayFailedTipActivity.class);
                    startActivity(i);
                    finish();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
            case R.id.iv_coupon_help:
                Intent intent = new Intent(this, SendRuleActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_continue_pay:
                // Dims the activity to half opacity while the popup is open; the dismiss listener
                // below restores full opacity for every dismissal path (cancel, confirm, outside
                // tap).
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);
                // A fresh popup is built on every tap, so both payment icons start unselected and
                // its total is re-read from tv_total_price.
                menuWindow = new SelectPicPopupWindow(this);
                // The back view serves only as the anchor for a window token; the popup is placed
                // at the screen bottom, centred horizontally.
                menuWindow.showAtLocation(this
                        .findViewById(R.id.linear_back), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Sends the displayed total text as the amount with payType 1; the server replies with the
     * signing parameters that startWxPay passes to WeChat.
     */
    private void payByWx() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("orderId", orderId);
        map.put("amount", tv_total_price.getText().toString().trim());
        map.put("payType", 1);
        Call<Example<WxPayInfo>> call = HttpMethods.getInstance().getGitHubService().payByWx(map);
        call.enqueue(new Callback<Example<WxPayInfo>>() {
            @Override
            public void onResponse(Call<Example<WxPayInfo>> call, Response<Example<WxPayInfo>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        // These flags are cleared only when the server accepted the request, so a
                        // rejected request leaves them unchanged.
                        PropertyConfig.getInstance(CommonWaitPayActivity.this).save("PAY_FOR_VIP", false);
                        PropertyConfig.getInstance(CommonWaitPayActivity.this).save("PAY_FOR_CITY_MUSEUM", false);
                        WxPayInfo wxPayInfo = response.body().getData();
                        String sign = wxPayInfo.getSignParam().getSign();
                        String timestamp = wxPayInfo.getSignParam().getTimestamp();
                        String partnerid = wxPayInfo.getSignParam().getPartnerid();
                        String noncestr = wxPayInfo.getSignParam().getNoncestr();
                        String prepayid = wxPayInfo.getSignParam().getPrepayid();
                        String appid = wxPayInfo.getSignParam().getAppid();
                        String packageName = wxPayInfo.getSignParam().getWxpackage();
                        //调起微信支付
                        startWxPay(sign, timestamp, partnerid, noncestr, prepayid, appid, packageName);
                    } else {
                        MyUtil.Tosi(CommonWaitPayActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<WxPayInfo>> call, Throwable t) {
                hideDialog();
                // Network failures show a retry toast; a non-2xx response shows nothing.
                MyUtil.Tosi(CommonWaitPayActivity.this, "网络请求失败，请稍后重试");
            }
        });
    }

    /**
     * A non-static inner class so it can read tv_total_price, write the activity's payType and
     * call its pay methods.
     */
    public class SelectPicPopupWindow extends PopupWindow {
        private View mMenuView;
        private TextView tv_cancel;
        private TextView tv_sure;
        private LinearLayout linear_pay_wx;
        private LinearLayout linear_pay_union;
        private LinearLayout linear_pay_type;
        private ImageView iv_pay_wx;
        private ImageView iv_pay_union;
        private TextView tv_pop_total;
        private TextView tv_pay_tip;

        public SelectPicPopupWindow(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.pop_window_exercise_pay, null);
            tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
            tv_sure = (TextView) mMenuView.findViewById(R.id.tv_sure);
            tv_pop_total = (TextView) mMenuView.findViewById(R.id.tv_pop_total);
            tv_pay_tip = (TextView) mMenuView.findViewById(R.id.tv_pay_tip);
            linear_pay_type = (LinearLayout) mMenuView.findViewById(R.id.linear_pay_type);
            linear_pay_wx = (LinearLayout) mMenuView.findViewById(R.id.linear_pay_wx);
            linear_pay_union = (LinearLayout) mMenuView.findViewById(R.id.linear_pay_union);
            iv_pay_wx = (ImageView) mMenuView.findViewById(R.id.iv_pay_wx);
            iv_pay_union = (ImageView) mMenuView.findViewById(R.id.iv_pay_union);

            // Takes a snapshot of the total at the moment the popup opens.
            tv_pop_total.setText(tv_total_price.getText().toString().trim());

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation checks the icons' selected state rather than payType, so a choice
                    // must be made in this popup even if payType still holds an earlier one.
                    if (!iv_pay_wx.isSelected() && !iv_pay_union.isSelected()) {
                        // Shakes the payment rows: shifts 10 px left over 100 ms, then runs three
                        // more passes alternating direction, four passes and 400 ms in all, ending
                        // back at the start position.
                        TranslateAnimation animation = new TranslateAnimation(0, -10, 0, 0);
                        animation.setInterpolator(new OvershootInterpolator());
                        animation.setDuration(100);
                        animation.setRepeatCount(3);//动画的反复次数
                        animation.setRepeatMode(Animation.REVERSE);//设置反方向执行
                        linear_pay_type.startAnimation(animation);  //给组件播放动画效果
                        tv_pay_tip.setVisibility(View.VISIBLE);
                    } else {
                        tv_pay_tip.setVisibility(View.INVISIBLE);
                        // Only payType 1 or 3 starts a request; the popup is dismissed right after
                        // the async call is issued, so the window brightens while the request is
                        // still in flight.
                        if (payType == 1) {
                            payByWx();
                        } else if (payType == 3) {
                            payByTonglian();
                        }
                        dismiss();
                    }
                }
            });

            linear_pay_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing both before selecting one keeps at most one payment icon selected,
                    // like a radio group.
                    clearSelectState(iv_pay_wx, iv_pay_union);
                    iv_pay_wx.setSelected(true);
                    payType = 1;
                    tv_pay_tip.setVisibility(View.INVISIBLE);
                }
            });

            linear_pay_union.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectState(iv_pay_wx, iv_pay_union);
                    iv_pay_union.setSelected(true);
                    payType = 3;
                    tv_pay_tip.setVisibility(View.INVISIBLE);
                }
            });

            this.setContentView(mMenuView);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable so the popup takes touch and key input, which lets the back key dismiss
            // it.
            this.setFocusable(true);
            this.setAnimationStyle(R.style.AnimBottom);
            ColorDrawable dw = new ColorDrawable(0x90000000);
            // A background drawable is set because PopupWindow relies on one for outside-touch and
            // back-key dismissal on older Android versions.
            this.setBackgroundDrawable(dw);
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A release above the top edge of pop_layout dismisses the popup; e.g. with
                    // the top at 300 px, lifting at y=120 dismisses and lifting at y=450 does not.
                    // Returning true consumes every touch on the root view.
                    int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

        }

    }

    /**
     * Fetches a logistics text for the order with no loading dialog; failures and non-2xx
     * responses leave the view unchanged without any message.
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
                        MyUtil.Tosi(CommonWaitPayActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<String>> call, Throwable t) {

            }
        });

    }

    /**
     * Same request shape as payByWx but with payType 3; the returned sign parameters are
     * serialized to JSON and given to the Allinpay assistant, whose result returns through
     * onActivityResult.
     */
    private void payByTonglian() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("orderId", orderId);
        map.put("amount", tv_total_price.getText().toString().trim());
        map.put("payType", 3);
        Call<Example<PayBean>> call = HttpMethods.getInstance().getGitHubService().payByTonglian(map);
        call.enqueue(new Callback<Example<PayBean>>() {
            @Override
            public void onResponse(Call<Example<PayBean>> call, Response<Example<PayBean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        PropertyConfig.getInstance(CommonWaitPayActivity.this).save("PAY_FOR_VIP", false);
                        PropertyConfig.getInstance(CommonWaitPayActivity.this).save("PAY_FOR_CITY_MUSEUM", false);
                        PayBean bean = response.body().getData();
                        String payData = gson.toJson(bean.getSignParam(), signParam.class);
                        // From API 24 the four-argument startPay is used, which also passes this
                        // app's file provider authority; older versions use the three-argument
                        // form.
                        if (Build.VERSION.SDK_INT >= 24) {
                            //兼容Android7.0+ 4个参数
                            APPayAssistEx.startPay(CommonWaitPayActivity.this, payData, serverMode, "com.briravia.caigou.fileProvider");
                        } else {
                            //3个参数
                            APPayAssistEx.startPay(CommonWaitPayActivity.this, payData, serverMode);
                        }
                    } else {
                        MyUtil.Tosi(CommonWaitPayActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<PayBean>> call, Throwable t) {
                hideDialog();
            }
        });
    }

    /**
     * Deselects both icons so the caller can then select exactly one.
     */
    private void clearSelectState(ImageView iv_wx, ImageView iv_union) {
        iv_wx.setSelected(false);
        iv_union.setSelected(false);
    }

    /**
     * Maps a server status code to its label by exact, case-sensitive match; an unknown code or
     * null gives empty text.
     */
    private void setCurOrderStatus(TextView tv, String status) {
        if ("COMPLETED".equals(status)) {  //交易已完成
            tv.setText("交易已完成");
        } else if ("USER_UNPAYMENT".equals(status)) { //待付款
            tv.setText("待付款");
        } else if ("MERCHANT_UNDELIVERY".equals(status)) {
            tv.setText("待发货");
        } else if ("USER_UNRECEIPT".equals(status)) {
            tv.setText("待收货");
        } else if ("RECEIPT".equals(status)) {
            tv.setText("已收货");
        } else if ("CANCEL".equals(status)) {  //已取消
            tv.setText("订单已取消");
        } else if ("CLOSED".equals(status)) {  //已关闭
            tv.setText("订单已关闭");
        } else if ("DEPOSIT_UNPAYMENT".equals(status)) {  //待支付定金
            tv.setText("待支付定金");
        } else {
            tv.setText("");
        }
    }
}
