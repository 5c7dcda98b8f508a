/*
 * Shows an order that is still waiting for its deposit and lets the user pay that deposit. On
 * creation it reads the order id, state, status and merchant id from the launching Intent. It then
 * fetches the order detail over Retrofit and fills the views and the item list, and starts a
 * countdown that a Handler re-posts every second. The pay button opens a bottom popup where the
 * user picks WeChat or the APPayAssistEx channel. The popup sets payType, which the confirm button
 * reads to call the matching server endpoint and then launch that SDK. The APPayAssistEx result
 * comes back through onActivityResult, which opens a success or failure screen.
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
 * 描述：待支付定金订单的详情与继续支付界面。
 */
public class ContinuePayFrontActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.linear_have_data)
    LinearLayout linear_have_data;
    @ViewInject(R.id.tv_num)
    TextView tv_num;
    @ViewInject(R.id.tv_unit_pcs)
    TextView tv_unit_pcs;
    @ViewInject(R.id.tv_good_num)
    TextView tv_good_num;
    @ViewInject(R.id.tv_receiver)
    TextView tv_receiver;
    @ViewInject(R.id.tv_phone_num)
    TextView tv_phone_num;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.tv_continue_pay)
    TextView tv_continue_pay;
    @ViewInject(R.id.tv_front)
    TextView tv_front;
    @ViewInject(R.id.tv_final)
    TextView tv_final;
    @ViewInject(R.id.tv_freight)
    TextView tv_freight;
    @ViewInject(R.id.tv_total_price)
    TextView tv_total_price;
    @ViewInject(R.id.tv_order_create_time)
    TextView tv_order_create_time;
    @ViewInject(R.id.tv_order_no)
    TextView tv_order_no;
    @ViewInject(R.id.tv_order_cur_status)
    TextView tv_order_cur_status;

    @ViewInject(R.id.tv_tip)
    TextView tv_tip;
    @ViewInject(R.id.mylistview)
    CustomListView mylistview;
    private CommonPayAdapter mAdapter;
    /**
     * Boxed, but it is filled from getIntExtra, so it is 0 rather than null when the extra is
     * missing, and that 0 is then sent as the orderId.
     */
    private Integer orderId;
    /**
     * Written only by the popup's two payment rows and read by its confirm button; it keeps its
     * last value across popups, which is why confirm checks the icons' selected state first.
     */
    private int payType = 0;// 支付类型 0：未设置 1：微信 3：通联支付
    private IWXAPI api;
    /**
     * Created while the Activity is constructed on the main thread, so posted runnables run there
     * and may update views; onDestroy removes the pending countdown tick from it.
     */
    private Handler handler = new Handler();
    /**
     * Replaced by a new popup on every tap of the pay button.
     */
    SelectPicPopupWindow menuWindow;
    private String curStatus;
    /**
     * Milliseconds left before the deposit deadline; set once by getCountTime and lowered by 1000
     * on each runnable tick.
     */
    private long countTime;
    /**
     * The value "cancel" disables the pay button here and stops getOrderDetail from starting the
     * countdown.
     */
    private String state;
    /**
     * Passed unchanged as the mode argument to APPayAssistEx.startPay.
     */
    String serverMode = "00";// '00'-发布模式

    private GsonBuilder builder;
    private Gson gson;

    private int merchantId;
    @ViewInject(R.id.tv_origin)
    TextView tv_origin;
    @ViewInject(R.id.tv_remakes)
    TextView tv_remakes;
    @ViewInject(R.id.tv_good_name)
    TextView tv_good_name;
    @ViewInject(R.id.tv_single_price)
    TextView tv_single_price;
    @ViewInject(R.id.tv_good_prices)
    TextView tv_good_prices;
    /**
     * The adapter keeps this exact list instance, so the list is cleared and refilled in place,
     * never reassigned.
     */
    private List<OrderDetailSecondBean> orderItemVoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_continue_pay_front);
        x.view().inject(this);
        // The IWXAPI created here is the one startWxPay later sends the PayReq through, so it must
        // exist before any payment response arrives.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        initView();

    }

    private void initView() {
        orderId = getIntent().getIntExtra("PAID_ORDER_ID", 0);// 直接去支付时，服务器给订单id
        state = getIntent().getStringExtra("state");
        curStatus = getIntent().getStringExtra("CUR_ORDER_STATUS");
        merchantId = getIntent().getIntExtra("MERCHANT_ID", 0);
        // This must run before initViewEvent, which attaches the click listener only while the
        // button is still clickable.
        if ("cancel".equals(state)) {
            tv_tip.setText("订单已取消");
            tv_continue_pay.setClickable(false);
            // The "#88" prefix turns ff9800 into an ARGB colour with alpha 0x88, so the disabled
            // button appears as a faded tint.
            tv_continue_pay.setBackgroundColor(Color.parseColor("#88" + "ff9800"));
        } else {
            tv_continue_pay.setClickable(true);
        }
        builder = new GsonBuilder();

        gson = builder.create();
        mAdapter = new CommonPayAdapter(this, orderItemVoList);
        mylistview.setAdapter(mAdapter);
        initViewEvent();
        getOrderDetail();

    }

    /**
     * The clickable guard matters because View.setOnClickListener makes a view clickable again,
     * which would undo the cancel-state disabling.
     */
    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        if (tv_continue_pay.isClickable())
            tv_continue_pay.setOnClickListener(this);
    }

    /**
     * Asks the server for the order by orderId with a loading dialog shown; on code 0 it reveals
     * the content, fills every field and list row, and starts the countdown unless the order is
     * cancelled. A non-zero code shows the server's message.
     */
    private void getOrderDetail() {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        showLoadingDialog("正在加载");
        Call<Example<OrderDetailBean>> call = HttpMethods.getInstance().getGitHubService().getOrderDetailV32(map);
        call.enqueue(new Callback<Example<OrderDetailBean>>() {
            @Override
            public void onResponse(Call<Example<OrderDetailBean>> call, Response<Example<OrderDetailBean>> response) {
                hideDialog();
                if (response.isSuccessful()) {
                    // When the HTTP call succeeds, the body is treated as non-null here.
                    if (response.body().getCode() == 0) {// 请求成功，显示数据
                        linear_have_data.setVisibility(View.VISIBLE);

                        OrderDetailBean bean = response.body().getData();
                        tv_receiver.setText(bean.getReceiptName());
                        tv_phone_num.setText(bean.getReceiptPhone());
                        // The address parts are joined with no separator between them.
                        tv_address.setText(bean.getReceiptProvince() + bean.getReceiptCity() +
                                bean.getReceiptDistrict() + bean.getReceiptAddress());
                        tv_front.setText(NumberUitls.kp2Num(bean.getFrontMoney()));
                        // Balance = payAmount − deposit − freight, e.g. 1000 − 300 − 20 = 680,
                        // shown as "尾款  ¥680" after kp2Num formatting.
                        tv_final.setText("尾款  ¥" + NumberUitls.kp2Num(bean.getPayAmount().doubleValue() - Double.parseDouble(bean.getFrontMoney()) - bean.getFreightPrice().doubleValue()));
                        tv_freight.setText(NumberUitls.kp2Num(bean.getFreightPrice().doubleValue()));
                        // The total field shows only the deposit, and this same text is what the
                        // popup shows and what both payment calls send as amount.
                        tv_total_price.setText(NumberUitls.kp2Num(bean.getFrontMoney()));
                        tv_order_create_time.setText(bean.getCreatedTime());
                        tv_order_no.setText(bean.getOrderNo());
                        tv_order_cur_status.setText("待支付定金");
                        orderItemVoList.clear();
                        orderItemVoList.addAll(bean.getOrderdetailvolist());
                        mAdapter.notifyDataSetChanged();
                        // A cancelled order keeps the "订单已取消" tip set in initView instead of a
                        // countdown.
                        if (!"cancel".equals(state)) {
                            getCountTime(bean.getSysDate(), bean.getEndPayTime());
                        }

                    } else {
                        hideDialog();
                        MyUtil.Tosi(ContinuePayFrontActivity.this, response.body().getMessage());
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
     * All request fields come straight from the server's signParam. The displayed deposit is saved
     * under SHOULD_PAY_PRICE before the request goes to the WeChat SDK. Any exception is only
     * printed, so a failed send leaves the screen unchanged.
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
        // Only results for request code 1356 are handled, and super.onActivityResult is also
        // reached only for that code.
        if (1356 == requestCode) {
            if (null != data) {
                // 通联返回的支付结果
                String payRes = null;
                try {
                    // If the Intent has no extras, or its "result" string is missing, the
                    // resulting NullPointerException is caught and payRes stays null.
                    JSONObject resultJson = new JSONObject(data.getExtras()
                            .getString("result"));
                    payRes = resultJson.getString("allinpay_pay_res");
                    // These three reads are discarded. payRes is already assigned before them, so
                    // a JSONException thrown here does not stop a success result from being
                    // recognised.
                    resultJson.getString("payAmount");
                    resultJson.getString("payTime");
                    resultJson.getString("payOrderId");

                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                // Any value other than allinpay_pay_success, including a missing one, goes to the
                // failure screen; both branches finish this Activity.
                if (null != payRes && payRes.equals("allinpay_pay_success")) {
                    Intent i = new Intent(this, PaySuccessTipActivity.class);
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
            case R.id.tv_continue_pay:
                // The window is dimmed to half alpha while the popup is showing, and the dismiss
                // listener below restores full alpha however the popup closes.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);
                // The popup copies the total text when it is built, so it always shows the deposit
                // as currently displayed.
                menuWindow = new SelectPicPopupWindow(this);
                // 显示窗口
                menuWindow.showAtLocation(findViewById(R.id.linear_back), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);  //设置layout在PopupWindow中显示的位置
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
     * Sends userId from PropertyConfig, orderId, the displayed deposit as a trimmed string and
     * payType 1. On code 0 it clears two stored flags and passes the seven signParam fields to
     * startWxPay; otherwise it shows the server's message when a body exists.
     */
    private void payByWx() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("orderId", orderId);
        map.put("amount", tv_total_price.getText().toString().trim());// 订金
        map.put("payType", 1);
        Call<Example<WxPayInfo>> call = HttpMethods.getInstance().getGitHubService().payByWx(map);
        call.enqueue(new Callback<Example<WxPayInfo>>() {
            @Override
            public void onResponse(Call<Example<WxPayInfo>> call, Response<Example<WxPayInfo>> response) {
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    // Both flags are reset to false before the deposit payment starts.
                    PropertyConfig.getInstance(ContinuePayFrontActivity.this).save("PAY_FOR_VIP", false);
                    PropertyConfig.getInstance(ContinuePayFrontActivity.this).save("PAY_FOR_CITY_MUSEUM", false);
                    WxPayInfo wxPayInfo = response.body().getData();
                    String sign = wxPayInfo.getSignParam().getSign();
                    String timestamp = wxPayInfo.getSignParam().getTimestamp();
                    String partnerid = wxPayInfo.getSignParam().getPartnerid();
                    String noncestr = wxPayInfo.getSignParam().getNoncestr();
                    String prepayid = wxPayInfo.getSignParam().getPrepayid();
                    String appid = wxPayInfo.getSignParam().getAppid();
                    String packageName = wxPayInfo.getSignParam().getWxpackage();
                    startWxPay(sign, timestamp, partnerid, noncestr, prepayid, appid, packageName);
                } else if (response.body() != null) {
                    MyUtil.Tosi(ContinuePayFrontActivity.this, response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<Example<WxPayInfo>> call, Throwable t) {
                hideDialog();
                MyUtil.Tosi(ContinuePayFrontActivity.this, "网络请求失败，请稍后重试");
            }
        });
    }

    /**
     * Same request shape as payByWx but with payType 3. On success the signParam is turned back
     * into a JSON string and handed to APPayAssistEx.startPay, whose result arrives in
     * onActivityResult.
     */
    private void payByTonglian() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("orderId", orderId);
        map.put("amount", tv_total_price.getText().toString().trim());// 订金
        map.put("payType", 3);
        Call<Example<PayBean>> call = HttpMethods.getInstance().getGitHubService().payByTonglian(map);
        call.enqueue(new Callback<Example<PayBean>>() {
            @Override
            public void onResponse(Call<Example<PayBean>> call, Response<Example<PayBean>> response) {
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    PropertyConfig.getInstance(ContinuePayFrontActivity.this).save("PAY_FOR_VIP", false);
                    PropertyConfig.getInstance(ContinuePayFrontActivity.this).save("PAY_FOR_CITY_MUSEUM", false);
                    PayBean bean = response.body().getData();

                    // startPay takes the parameters as one JSON string, so the parsed signParam
                    // object is serialised again with the shared Gson.
                    String payData = gson.toJson(bean.getSignParam(), signParam.class); //请求到的参数集合
                    // 发起支付请求
                    if (Build.VERSION.SDK_INT >= 24) {
                        APPayAssistEx.startPay(ContinuePayFrontActivity.this, payData, serverMode, "com.briravia.caigou.fileProvider");
                    } else {
                        APPayAssistEx.startPay(ContinuePayFrontActivity.this, payData, serverMode);
                    }

                } else if (response.body() != null) {
                    MyUtil.Tosi(ContinuePayFrontActivity.this, response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<Example<PayBean>> call, Throwable t) {
                hideDialog();
            }
        });
    }

    /**
     * A non-static inner class, so its listeners can write the Activity's payType and call payByWx
     * or payByTonglian directly.
     */
    public class SelectPicPopupWindow extends PopupWindow {
        private TextView tv_cancel;
        private TextView tv_sure;
        private TextView tv_pop_total;
        private TextView tv_pay_tip;
        private LinearLayout linear_pay_type;
        private LinearLayout linear_pay_wx;
        private LinearLayout linear_pay_union;
        private ImageView iv_pay_wx;
        private ImageView iv_pay_union;
        private View mMenuView;

        @SuppressWarnings("deprecation")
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
            tv_pop_total.setText(tv_total_price.getText().toString().trim());

            tv_cancel.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dismiss();
                }
            });
            // 提交
            tv_sure.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Confirmation requires one of the two icons to be selected in this popup, so
                    // payType is 1 or 3 by the time it is checked below.
                    if ((iv_pay_wx.isSelected() || iv_pay_union.isSelected())) {
                        tv_pay_tip.setVisibility(View.INVISIBLE);

                        if (payType == 1) {
                            payByWx();
                        } else if (payType == 3) {
                            //调用通联支付接口
                            payByTonglian();
                        }
                        // Dismissing after the request is enqueued also triggers the listener that
                        // restores the window alpha.
                        dismiss();
                    } else {
                        // A shake hint: a 10px left shift for 100 ms, repeated 3 times in reverse,
                        // gives four passes of about 400 ms in total.
                        TranslateAnimation animation = new TranslateAnimation(0, -10, 0, 0);
                        animation.setInterpolator(new OvershootInterpolator());
                        animation.setDuration(100);
                        animation.setRepeatCount(3);
                        animation.setRepeatMode(Animation.REVERSE);
                        linear_pay_type.startAnimation(animation);
                        // 没选择支付方式
                        tv_pay_tip.setVisibility(View.VISIBLE);
                    }
                }
            });
            // 微信
            linear_pay_wx.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Clearing both icons before selecting one keeps at most one payment method
                    // selected.
                    clearSelectState(iv_pay_wx, iv_pay_union);
                    iv_pay_wx.setSelected(true);
                    payType = 1;
                    tv_pay_tip.setVisibility(View.INVISIBLE);
                }
            });
            // 银联
            linear_pay_union.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    clearSelectState(iv_pay_wx, iv_pay_union);
                    iv_pay_union.setSelected(true);
                    payType = 3;
                    tv_pay_tip.setVisibility(View.INVISIBLE);
                }
            });

            /* 设置弹出窗口特征 */
            // 设置视图
            this.setContentView(mMenuView);
            // 设置弹出窗体的宽和高
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体可获取焦点
            this.setFocusable(true);
            // 设置弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x90000000);
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(dw);
            // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    // A touch released above the top of pop_layout, on the dim area, dismisses the
                    // popup. Returning true consumes every touch on this root view.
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
     * Deselects both payment icons; callers then select the chosen one.
     */
    private void clearSelectState(ImageView iv_wx, ImageView iv_zfb) {
        iv_wx.setSelected(false);
        iv_zfb.setSelected(false);
    }


    /**
     * @param sysTime 系统时间
     * @param endTime 订单付款截止时间
     */
    private void getCountTime(String sysTime, String endTime) {

        // Both times must match this pattern. A parse failure is swallowed by the empty catch,
        // which leaves the tip unchanged, starts no countdown and keeps the button enabled.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1;
        try {
            d1 = df.parse(sysTime);//系统时间
            Date d2 = df.parse(endTime);//订单付款 截止时间
            // 毫秒ms
            long diffms = d2.getTime() - d1.getTime();

            long diffSeconds = diffms / 1000 % 60;
            // The modulo 60 means only minutes and seconds are shown, never hours.
            long diffMinutes = diffms / (60 * 1000) % 60;

            countTime = diffms;
            if (countTime > 0)
                tv_tip.setText(diffMinutes + "分" + diffSeconds + "秒后订单自动取消");
            else
                tv_tip.setText("订单已取消");


            if (countTime > 0) {// 倒计时未结束
                // The first tick runs one second later, so the initial text stays up for that
                // second.
                handler.postDelayed(runnable, 1000);

            } else {
                // A deadline already past, or reached exactly, disables the button with the same
                // faded colour used for cancelled orders.
                tv_continue_pay.setClickable(false);
                tv_continue_pay.setBackgroundColor(Color.parseColor("#88" + "ff9800"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each tick removes 1000 ms and then re-derives the minutes and seconds. For example, 125000
     * becomes 124000: minute = 124000 / 60000 = 2 and second = 4000 / 1000 = 4, shown as "2分4秒".
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (countTime > 0) {
                countTime = countTime - 1000;
                int ms = 1000;
                int mi = ms * 60;
                int hh = mi * 60;
                int dd = hh * 24;

                long day = countTime / dd;
                long hour = (countTime - day * dd) / hh;
                long minute = (countTime - day * dd - hour * hh) / mi;
                long second = (countTime - day * dd - hour * hh - minute * mi) / ms;
                tv_tip.setText(minute + "分" + second + "秒后订单自动取消");
                // The runnable re-posts itself until countTime is 0 or less. On the next tick it
                // shows "交易已关闭" and disables the button.
                handler.postDelayed(this, 1000);

            } else {
                tv_tip.setText("交易已关闭");
                tv_continue_pay.setClickable(false);
                tv_continue_pay.setBackgroundColor(Color.parseColor("#88" + "ff9800"));
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removing the pending tick stops the countdown from updating views after the Activity is
        // gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }


}
