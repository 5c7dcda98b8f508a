/*
 * Shows an order that is waiting for its final payment and lets the user pay it. On start the
 * activity reads the order id and a pay flag from its Intent, then fetches the order detail and
 * fills the receiver, amounts, pay windows and item list from it. The pay button opens a bottom
 * popup where the user picks WeChat (payType 1) or the Allinpay assistant (payType 3). Each choice
 * asks the server for signed parameters and hands them to that SDK. The amount sent is whatever
 * text is in tv_total_price, so the detail request must finish before paying makes sense. The
 * Allinpay result returns through onActivityResult, and an optional countdown can disable the pay
 * button when the pay window ends.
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
import android.text.TextUtils;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
 * Activity that handles the final-payment screen and acts as the click listener for the back row
 * and the pay button.
 */
public class ContinuePayFinalActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_num)
    TextView tv_num;
    @ViewInject(R.id.tv_order_create_time)
    TextView tv_order_create_time;
    @ViewInject(R.id.tv_order_no)
    TextView tv_order_no;
    @ViewInject(R.id.tv_order_cur_status)
    TextView tv_order_cur_status;
    @ViewInject(R.id.tv_receiver)
    TextView tv_receiver;
    @ViewInject(R.id.tv_phone_num)
    TextView tv_phone_num;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.tv_font_pay_time)
    TextView tv_font_pay_time;
    @ViewInject(R.id.tv_final_pay_time)
    TextView tv_final_pay_time;
    @ViewInject(R.id.tv_front)
    TextView tv_front;
    @ViewInject(R.id.tv_final)
    TextView tv_final;
    @ViewInject(R.id.tv_total_price)
    TextView tv_total_price;
    @ViewInject(R.id.tv_freight)
    TextView tv_freight;
    @ViewInject(R.id.tv_continue_pay)
    TextView tv_continue_pay;
    @ViewInject(R.id.mylistview)
    CustomListView mylistview;
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_remakes)
    TextView tv_remakes;
    @ViewInject(R.id.linear_have_data)
    LinearLayout linear_have_data;
    @ViewInject(R.id.tv_single_price)
    TextView tv_single_price;
    @ViewInject(R.id.tv_origin)
    TextView tv_origin;
    @ViewInject(R.id.tv_good_name)
    TextView tv_good_name;
    @ViewInject(R.id.tv_unit_pcs)
    TextView tv_unit_pcs;
    @ViewInject(R.id.tv_good_num)
    TextView tv_good_num;
    @ViewInject(R.id.tv_good_prices)
    TextView tv_good_prices;
    private CommonPayAdapter mAdapter;
    /**
     * Boxed from the int extra, so a missing extra gives 0 and the detail request is sent with
     * orderId 0.
     */
    private Integer orderId;
    /**
     * Remaining milliseconds of the pay window. getCountTime sets it and the runnable lowers it by
     * 1000 each tick.
     */
    private long countTime;
    /**
     * Pay flag from the Intent: 0 disables the pay button and 1 enables it.
     */
    private int payOrNot;
    private String curStatus;
    /**
     * Current payment popup. A new instance is built on every pay click and replaces the old
     * reference.
     */
    SelectPicPopupWindow menuWindow;
    private IWXAPI api;
    private GsonBuilder builder;
    private Gson gson;
    private int payType=0;//0代表未选择支付方式，1代表微信支付，3代表银联支付
    private int merchantId;
    /**
     * Main-thread handler that drives the once-per-second countdown runnable.
     */
    private Handler handler = new Handler();
    String serverMode = "00";
    private List<OrderDetailSecondBean> orderItemVoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_continue_pay_final);
        x.view().inject(this);
        // The WeChat API object is created once here and reused by startWxPay for every payment
        // request.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        initView();
    }

    /**
     * Reads the Intent extras, sets the pay button state, wires the list adapter, and then starts
     * loading. The button state must be set before initViewEvent, because that method decides from
     * isClickable whether to attach the listener.
     */
    private void initView() {
        orderId = getIntent().getIntExtra("PAID_ORDER_ID", 0);
        payOrNot = getIntent().getIntExtra("payOrNot", 0);
        curStatus = getIntent().getStringExtra("CUR_ORDER_STATUS");
        merchantId = getIntent().getIntExtra("MERCHANT_ID", 0);
        // With payOrNot 0 the button is made unclickable and tinted with a translucent orange, so
        // it looks disabled.
        if (payOrNot == 0) {
            tv_continue_pay.setClickable(false);
            tv_continue_pay.setBackgroundColor(Color.parseColor("#88ff9800"));

        } else if (payOrNot == 1) {
            tv_continue_pay.setClickable(true);

        }
        builder = new GsonBuilder();
        gson = builder.create();
        mAdapter = new CommonPayAdapter(this, orderItemVoList);
        mylistview.setAdapter(mAdapter);
        // Listeners are attached only after the clickable state above is settled.
        initViewEvent();
        getOrderDetail();
    }

    /**
     * The back row always gets the listener. The pay button gets it only when it is clickable at
     * this moment, so a disabled button never opens the popup.
     */
    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        // setOnClickListener would make the view clickable again, which is why it is guarded here.
        if (tv_continue_pay.isClickable()) {
            tv_continue_pay.setOnClickListener(this);
        }
    }


    /**
     * Posts the orderId to the detail endpoint under a loading dialog. On code 0 it fills every
     * view and replaces the item list. On a non-zero code it shows the server message. On a
     * transport failure it only closes the dialog.
     */
    private void getOrderDetail() {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        showLoadingDialog("正在加载");
        Call<Example<OrderDetailBean>> call = HttpMethods.getInstance()
                .getGitHubService().getOrderDetailV32(map);
        call.enqueue(new Callback<Example<OrderDetailBean>>() {
            @Override
            public void onResponse(Call<Example<OrderDetailBean>> call, Response<Example<OrderDetailBean>> response) {
                // The dialog is closed first, so every later branch, including an unsuccessful
                // HTTP status, leaves no spinner behind.
                hideDialog();
                if (response.isSuccessful()) {
                    // Code 0 from the server means success. Only then is the data section made
                    // visible.
                    if (response.body().getCode() == 0) {
                        linear_have_data.setVisibility(View.VISIBLE);
                        OrderDetailBean bean = response.body().getData();
                        tv_receiver.setText(bean.getReceiptName());
                        tv_phone_num.setText(bean.getReceiptPhone());
                        tv_address.setText(bean.getReceiptProvince()+
                                bean.getReceiptCity()+bean.getReceiptDistrict()+bean.getReceiptAddress());
                        tv_front.setText(NumberUitls.kp2Num(bean.getFrontMoney()));
                        // Final amount is payAmount minus deposit minus freight; for example 500 −
                        // 100 − 20 = 380. The deposit arrives as a string and is parsed here, so
                        // it must hold a number.
                        tv_final.setText(NumberUitls.kp2Num(bean.getPayAmount()-Double.parseDouble(bean.getFrontMoney())-bean.getFreightPrice()));
                        //运费
                        tv_freight.setText(NumberUitls.kp2Num(bean.getFreightPrice()));
                        // The total still to pay is payAmount minus deposit, so it includes
                        // freight: 500 − 100 = 400. This text is later used as the pay amount.
                        tv_total_price.setText(NumberUitls.kp2Num(bean.getPayAmount()-Double.parseDouble(bean.getFrontMoney())));
                        tv_order_create_time.setText(bean.getCreatedTime());
                        tv_order_no.setText(bean.getOrderNo());
                        tv_order_cur_status.setText("待支付尾款");

                        // Skips null, empty and the literal text "null". The substrings expect the
                        // "yyyy-MM-dd" layout, where characters 5–6 are the month and 8–9 are the
                        // day.
                        if (bean.getPayTime() != null && !bean.getPayTime().equals("") && !bean.getPayTime().equals("null")) {
                            tv_font_pay_time.setText("于" + bean.getPayTime().substring(5, 7) + "月" + bean.getPayTime().substring(8, 10) + "日支付");
                        }
                        // Both ends of the final-pay window must be present. Each string must
                        // follow "yyyy-MM-dd HH:mm" so that characters 11–15 give the hour and
                        // minute.
                        if (!TextUtils.isEmpty(bean.getEndTime()) && !TextUtils.isEmpty(bean.getEndPayTime())) {
                            tv_final_pay_time.setText(bean.getEndTime().substring(5, 7) + "月" +
                                    bean.getEndTime().substring(8, 10) + "日" +
                                    bean.getEndTime().substring(11, 16) + "～" +
                                    bean.getEndPayTime().substring(5, 7) + "月" +
                                    bean.getEndPayTime().substring(8, 10) + "日" +
                                    bean.getEndPayTime().substring(11, 16) + "支付有效");
                        }

                        // The list object is shared with mAdapter, so it is cleared and refilled
                        // in place instead of being replaced, then the adapter is notified.
                        orderItemVoList.clear();
                        orderItemVoList.addAll(bean.getOrderdetailvolist());
                        mAdapter.notifyDataSetChanged();
                    } else {
                        hideDialog();
                        MyUtil.Tosi(ContinuePayFinalActivity.this, response.body().getMessage());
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
     * Builds a PayReq from the server-signed fields and sends it through the WeChat API. Any
     * exception while building or sending is only printed.
     */
    private void startWxPay(String sign, String timestamp, String partnerid, String noncestr, String prepayid, String appid, String wxpackage) {
        // Saves the displayed total under SHOULD_PAY_PRICE before the WeChat request leaves the
        // app.
        PropertyConfig.getInstance(this).save("SHOULD_PAY_PRICE",tv_total_price.getText().toString().trim());
        PayReq request = null;
        try {
            request = new PayReq();
            request.appId = appid;
            request.partnerId = partnerid;
            request.prepayId = prepayid;
            request.nonceStr = noncestr;
            request.timeStamp = timestamp;
            request.packageValue = wxpackage;
            request.sign = sign;
            // The field names of PayReq must match exactly what the server signed, or the request
            // will fail the signature check.
            api.sendReq(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1356 is the request code this activity matches for the Allinpay assistant result. Other
        // codes are ignored, and super is reached only for this one.
        if (1356 == requestCode) {
            String payRes = null;
            if (data != null) {
                try {
                    // The extras carry a JSON string under "result". A missing extra or bad JSON
                    // is caught and leaves payRes null.
                    JSONObject resultJson = new JSONObject(data.getExtras()
                            .getString("result"));
                    payRes = resultJson.getString("allinpay_pay_res");
                    String amount = resultJson.getString("payAmount");
                    String datetime = resultJson.getString("payTime");
                    String recebarco = resultJson.getString("payOrderId");
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                // Only the exact value "allinpay_pay_success" counts as success and passes the
                // displayed total to the success screen. Any other value, including null, opens
                // the failure screen. Both paths finish this activity.
                if (payRes != null && payRes.equals("allinpay_pay_success")) {
                    Intent i = new Intent(this, PaySuccessTipActivity.class);
                    i.putExtra("PAY_TOTAL_PRICE",tv_total_price.getText().toString().trim());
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

    /**
     * Handles clicks for the back row and the pay button. Because the listener is attached only
     * when the button is clickable, the popup opens only for payable orders.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
            case R.id.tv_continue_pay:
                //改变透明度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the whole window to half opacity while the popup is showing. The dismiss
                // listener below sets it back to full.
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);
                menuWindow = new SelectPicPopupWindow(this);
                //弹出的位置底部居中
                menuWindow.showAtLocation(findViewById(R.id.linear_back), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                //设置popwindow消失时候的透明度
                menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });
                break;
        }
    }

    /**
     * Inner, non-static popup, so it reads the activity's tv_total_price and writes its payType.
     * That shared field is how the chosen method reaches the confirm button.
     */
    public class SelectPicPopupWindow extends PopupWindow {

        private View mMenuView;
        private TextView tv_cancel, tv_sure, tv_pop_total,tv_pay_tip;
        private LinearLayout linear_pay_type,linear_pay_wx, linear_pay_union;
        private ImageView iv_pay_wx, iv_pay_union;
        /**
         * Inflates the pay-choice layout, copies the current total into it, and wires cancel,
         * confirm and the two method rows. It then sets a full-width, focusable, semi-black
         * background and dismisses on taps outside the panel.
         */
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
            // Shows the same total that will be sent as the amount.
            tv_pop_total.setText(tv_total_price.getText().toString().trim());
            //取消按钮
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //销毁弹出框
                    dismiss();
                }
            });
            //确认按钮
            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If neither icon is selected, the method row shakes and a tip appears instead
                    // of paying.
                    if(!iv_pay_wx.isSelected()&&!iv_pay_union.isSelected()){
                        TranslateAnimation animation = new TranslateAnimation(0, -10, 0, 0);
                        animation.setInterpolator(new OvershootInterpolator());
                        animation.setDuration(100);
                        // Three reverse repeats make four 100 ms runs, moving 10 px left and back
                        // twice.
                        animation.setRepeatCount(3);
                        animation.setRepeatMode(Animation.REVERSE);
                        linear_pay_type.startAnimation(animation);
                        tv_pay_tip.setVisibility(View. VISIBLE);
                    }else{
                        tv_pay_tip.setVisibility(View. INVISIBLE);
                        // payType is set by the same row clicks that select the icons, so a
                        // selected icon here always matches 1 or 3.
                        if(payType==1){
                            payByWx();
                        }else if(payType==3){
                            payByTonglian();
                        }
                        dismiss();
                    }

                }
            });
            //微信支付
            linear_pay_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing both icons first keeps the choice exclusive: only one icon is
                    // selected at a time.
                    clearSelectState(iv_pay_wx, iv_pay_union);
                    iv_pay_wx.setSelected(true);
                    payType=1;
                    tv_pay_tip.setVisibility(View. INVISIBLE);
                 }
            });
            //银联支付
            linear_pay_union.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectState(iv_pay_wx, iv_pay_union);
                    iv_pay_union.setSelected(true);
                    payType=3;
                    tv_pay_tip.setVisibility(View. INVISIBLE);
                 }
            });
            // 设置SelectPicPopupWindow的View
            this.setContentView(mMenuView);
            // 设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置SelectPicPopupWindow弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置SelectPicPopupWindow弹出窗体可点击
            this.setFocusable(true);
            // 设置SelectPicPopupWindow弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x90000000);
            // 设置SelectPicPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(dw);
            // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                // pop_layout's top edge marks where the visible panel starts. An ACTION_UP above
                // it counts as a tap outside the panel.
                public boolean onTouch(View v, MotionEvent event) {
                    int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    // Returning true consumes every touch on the root view, including those inside
                    // the panel area.
                    return true;
                }
            });
        }
    }

    /**
     * Posts the user id, order id, the displayed total and payType 1 to get WeChat sign
     * parameters. On code 0 it passes them to startWxPay, and otherwise shows the server message
     * or a network-error toast.
     */
    private void payByWx() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("orderId",orderId);
        map.put("amount",tv_total_price.getText().toString().trim());
        map.put("payType",1);
        Call<Example<WxPayInfo>> call = HttpMethods.getInstance()
                .getGitHubService().payByWx(map);
        call.enqueue(new Callback<Example<WxPayInfo>>() {
            @Override
            public void onResponse(Call<Example<WxPayInfo>> call, Response<Example<WxPayInfo>> response) {

                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        // Resets both flags in shared PropertyConfig storage to false before the
                        // payment starts.
                        PropertyConfig.getInstance(ContinuePayFinalActivity.this).save("PAY_FOR_VIP",false);
                        PropertyConfig.getInstance(ContinuePayFinalActivity.this).save("PAY_FOR_CITY_MUSEUM",false);
                        WxPayInfo wxPayInfo = response.body().getData();
                        String sign = wxPayInfo.getSignParam().getSign();
                        String timestamp = wxPayInfo.getSignParam().getTimestamp();
                        String partnerid = wxPayInfo.getSignParam().getPartnerid();
                        String noncestr = wxPayInfo.getSignParam().getNoncestr();
                        String prepayid = wxPayInfo.getSignParam().getPrepayid();
                        String appid = wxPayInfo.getSignParam().getAppid();
                        String packageName = wxPayInfo.getSignParam().getWxpackage();
                        startWxPay(sign, timestamp, partnerid, noncestr, prepayid, appid, packageName);
                    } else {
                        MyUtil.Tosi(ContinuePayFinalActivity.this, response.body().getMessage());
                    }
                }
            }
            @Override
            public void onFailure(Call<Example<WxPayInfo>> call, Throwable t) {
                hideDialog();
                MyUtil.Tosi(ContinuePayFinalActivity.this, "网络请求失败，请稍后重试");
            }
        });


    }
    /**
     * Same request shape as payByWx with payType 3. On code 0 the returned sign parameters are
     * turned into JSON and passed to the Allinpay assistant, whose result comes back in
     * onActivityResult.
     */
    private void payByTonglian() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("orderId", orderId);
        map.put("amount", tv_total_price.getText().toString().trim());
        map.put("payType", 3);
        Call<Example<PayBean>> call = HttpMethods.getInstance()
                .getGitHubService().payByTonglian(map);
        call.enqueue(new Callback<Example<PayBean>>() {
            @Override
            public void onResponse(Call<Example<PayBean>> call, Response<Example<PayBean>> response) {

                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        PropertyConfig.getInstance(ContinuePayFinalActivity.this).save("PAY_FOR_VIP", false);
                        PropertyConfig.getInstance(ContinuePayFinalActivity.this).save("PAY_FOR_CITY_MUSEUM", false);
                        PayBean bean = response.body().getData();
                        // Serializes the sign parameters with the shared Gson instance, because
                        // startPay takes the payload as a JSON string.
                        String payData = gson.toJson(bean.getSignParam(), signParam.class);

                        // From API 24 the assistant is given this app's FileProvider authority,
                        // because sharing files between apps there requires content URIs.
                        if (Build.VERSION.SDK_INT >= 24) {
                            APPayAssistEx.startPay(ContinuePayFinalActivity.this, payData, serverMode, "com.briravia.caigou.fileProvider");
                        } else {
                            APPayAssistEx.startPay(ContinuePayFinalActivity.this, payData, serverMode);
                        }
                    } else {
                        MyUtil.Tosi(ContinuePayFinalActivity.this, response.body().getMessage());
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
     * Deselects both method icons so the caller can select exactly one.
     */
    private void clearSelectState(ImageView iv_wx, ImageView iv_union) {
        iv_wx.setSelected(false);
        iv_union.setSelected(false);
    }

    /**
     * Parses both "yyyy-MM-dd HH:mm:ss" strings and stores their difference in countTime. If time
     * is left it starts the runnable a second later, and otherwise it disables the pay button. A
     * parse failure is swallowed and changes nothing.
     */
    private void getCountTime(String sysTime, String endTime) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = df.parse(sysTime);
            Date d2 = df.parse(endTime);
            int ss = 1000;
            int mi = ss * 60;
            int hh = mi * 60;
            int dd = hh * 24;

            // 获得两个时间的毫秒时间差异
            long diff = d2.getTime() - d1.getTime();
            // For example, a difference of 90061000 ms splits into 1 day (86400000), 1 hour
            // (3600000), 1 minute (60000) and 1 second (1000).
            countTime = diff;
            // Zero or a negative difference means the window has already closed.
            if (diff > 0) {
                long day = diff / dd;
                long hour = (diff - day * dd) / hh;
                long minute = (diff - day * dd - hour * hh) / mi;
                long second = (diff - day * dd - hour * hh - minute * mi) / ss;
                handler.postDelayed(runnable, 1000);
            } else {
                tv_continue_pay.setClickable(false);
                tv_continue_pay.setBackgroundColor(Color.parseColor("#88ff9800"));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Ticks once per second: it lowers countTime by 1000 and reposts itself until countTime is no
     * longer positive, then disables and tints the pay button.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The check runs before the decrement, so the tick that brings the value to zero still
            // reposts once. The button is disabled on the following tick.
            if (countTime > 0) {
                countTime -= 1000;
                int ss = 1000;
                int mi = ss * 60;
                int hh = mi * 60;
                int dd = hh * 24;
                long day = countTime / dd;
                long hour = (countTime - day * dd) / hh;
                long minute = (countTime - day * dd - hour * hh) / mi;
                long second = (countTime - day * dd - hour * hh - minute * mi) / ss;
                handler.postDelayed(this, 1000);
            } else {
                tv_continue_pay.setClickable(false);
                tv_continue_pay.setBackgroundColor(Color.parseColor("#88ff9800"));
            }
        }
    };

    /**
     * Removes any pending tick so the runnable stops touching the views after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
