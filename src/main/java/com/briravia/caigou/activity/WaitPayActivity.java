/*
 * Shows an order awaiting payment and lets the user pay it through the WeChat SDK or the Allinpay
 * assistant. onCreate injects the views, then initView reads the order id, state and activity type
 * from the intent, styles the tag and pay button, and fetches the order total into tv_total_price.
 * Tapping the pay button dims the window and opens SelectPicPopupWindow, which writes the chosen
 * method into the shared payType field; its confirm button then calls payByWx or payByTonglian,
 * both sending the text of tv_total_price as the amount. The Allinpay result arrives in
 * onActivityResult, and the countdown in getCountTime and runnable shares countTime and handler,
 * which onDestroy clears.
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
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.OrderDetailBean;
import com.briravia.caigou.bean.OrderItemVo;
import com.briravia.caigou.bean.PayBean;
import com.briravia.caigou.bean.WxPayInfo;
import com.briravia.caigou.bean.signParam;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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
 *
 * 待付款
 */

public class WaitPayActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_tip)
    TextView tv_tip;
    @ViewInject(R.id.tv_continue_pay)
    TextView tv_continue_pay;
    @ViewInject(R.id.tv_tag_group)
    TextView tv_tag_group;
    @ViewInject(R.id.tv_total_price)
    TextView tv_total_price;
    @ViewInject(R.id.tv_receiver)
    TextView tv_receiver;
    @ViewInject(R.id.tv_phone_num)
    TextView tv_phone_num;
    @ViewInject(R.id.tv_address)
    TextView tv_address;

    @ViewInject(R.id.tv_freight)
    TextView tv_freight;
    @ViewInject(R.id.tv_remakes)
    TextView tv_remakes;
    @ViewInject(R.id.tv_good_name)
    TextView tv_good_name;
    @ViewInject(R.id.tv_origin)
    TextView tv_origin;
    @ViewInject(R.id.tv_single_price)
    TextView tv_single_price;
    @ViewInject(R.id.tv_unit_pcs)
    TextView tv_unit_pcs;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_good_prices)
    TextView tv_good_prices;
    @ViewInject(R.id.tv_num)
    TextView tv_num;
    @ViewInject(R.id.tv_good_num)
    TextView tv_good_num;

    /**
     * Milliseconds left before the order closes; getCountTime sets it and each runnable tick
     * subtracts 1000.
     */
    private long countTime;
    /**
     * Taken from the PAID_ORDER_ID extra, 0 when absent, and sent as orderId by the detail request
     * and both payment requests.
     */
    private Integer orderId;
    private String state;

    /**
     * Method chosen in the popup: 1 for WeChat and 3 for Allinpay, the same values each request
     * sends as payType; it stays 0 until the user picks one.
     */
    private int payType = 0;

    //活动类型
    private int exerciseType;



    /**
     * Built while the activity is constructed on the main thread, so runnable ticks posted here
     * run on the UI thread and may update views.
     */
    private Handler handler = new Handler();

    /**
     * Created in onCreate; startWxPay hands each signed PayReq to it.
     */
    private IWXAPI api;

    private GsonBuilder builder;
    private Gson gson;

    /**
     * A new popup is built on every pay tap and replaces the previous reference.
     */
    SelectPicPopupWindow menuWindow;

    /**
     * Passed unchanged as the server mode argument of both APPayAssistEx.startPay calls.
     */
    String serverMode = "00";

    private List<OrderItemVo> orderItemVoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wait_to_pay);
        // Injection must follow setContentView so the annotated fields resolve against this layout
        // before initView reads them.
        x.view().inject(this);
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        // The WeChat API is created before initView, so it exists before any payment can start.
        initView();
    }

    private void initView() {
        // A missing extra yields order id 0, which is still sent to the server.
        orderId = getIntent().getIntExtra("PAID_ORDER_ID",0);
        state = getIntent().getStringExtra("state");
        exerciseType = getIntent().getIntExtra("exercise_type",0);
        // A cancelled order gets a fixed tip and a dimmed, unclickable pay button; this
        // clickability decides in initViewEvent whether the pay listener is attached at all, so it
        // must be set before initViewEvent runs.
        if ("cancel".equals(state)){
            tv_tip.setText("订单已取消");
            tv_continue_pay.setClickable(false);
            tv_continue_pay.setBackgroundColor(Color.parseColor("#88ff9800"));
        }else {
            tv_continue_pay.setClickable(true);
        }

        // Types 1 to 3 relabel the tag; any other value leaves the tag as the layout defines it.
        if (exerciseType==1){
            tv_tag_group.setText("促销");
            tv_tag_group.setBackgroundResource(R.drawable.bg_promotion_tip);
        }else if (exerciseType==2){
            tv_tag_group.setText("团购");
            tv_tag_group.setBackgroundResource(R.drawable.bg_group_tip);
        }else if (exerciseType==3){
            tv_tag_group.setText("预售");
            tv_tag_group.setBackgroundResource(R.drawable.bg_promotion_tip);
        }

        // The Gson instance is used by payByTonglian to turn the server's sign parameters into the
        // JSON string the assistant expects.
        builder = new GsonBuilder();

        gson = builder.create();
        initViewEvent();
        getOrderDetail();
    }

    /**
     * Loads the order and shows its total in tv_total_price, whose text both payment requests send
     * as the amount.
     */
    private void getOrderDetail() {
        Map<String,Object> map = new HashMap<>();
        map.put("orderId",orderId);
        Call<Example<OrderDetailBean>> call = HttpMethods.getInstance().getGitHubService().getOrderDetailV32(map);
        call.enqueue(new Callback<Example<OrderDetailBean>>() {
            @Override
            public void onResponse(Call<Example<OrderDetailBean>> call, Response<Example<OrderDetailBean>> response) {
                // Code 0 in the body marks success; any other code shows the server message as a
                // toast and leaves the total unchanged.
                if (response.isSuccessful() && response.body().getCode()==0){
                    tv_total_price.setText(NumberUitls.kp2Num(response.body().getData().getPayAmount()));
                }else if (response.body() != null) {
                    MyUtil.Tosi(WaitPayActivity.this,response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<Example<OrderDetailBean>> call, Throwable t) {
            }
        });
    }

    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        // The pay listener is attached only when initView left the button clickable, so a
        // cancelled order's button gets no listener.
        if (tv_continue_pay.isClickable()){
            tv_continue_pay.setOnClickListener(this);
        }

    }

    /**
     * Stores the shown total, then copies the server-signed fields unchanged into a PayReq and
     * sends it through the WeChat API; any exception while building or sending is only printed, so
     * the user sees no error.
     */
    private void startWxPay(String sign, String timestamp, String partnerid, String noncestr,String prepayid,
                            String appid,String wxpackage){
        // Saved before the request is built, so the value is stored even if sending throws.
        PropertyConfig.getInstance(this).save("SHOULD_PAY_PRICE",tv_total_price.getText().toString().trim());
        try {
            PayReq request = new PayReq();
            request.appId = appid;
            request.partnerId = partnerid;
            request.prepayId= prepayid;
            request.nonceStr= noncestr;
            request.timeStamp= timestamp;
            request.packageValue = wxpackage;
            request.sign= sign;
            api.sendReq(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //收银宝支付回调
        if (1356 == requestCode) {
            // With no data intent nothing happens and this screen stays open.
            if (data != null) {
                String payRes = null;
                try {
                    // The result extra holds a JSON string; a missing extra or missing
                    // allinpay_pay_res field is caught, payRes stays null and the failure screen
                    // opens.
                    JSONObject resultJson = new JSONObject(data.getExtras()
                            .getString("result"));
                    payRes = resultJson.getString("allinpay_pay_res");
                    // These values are read but not kept; if one is missing the exception comes
                    // after payRes is set, so the outcome still follows payRes.
                    resultJson.getString("payAmount");
                    resultJson.getString("payTime");
                    resultJson.getString("payOrderId");
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                // Only the exact success string opens the success screen, which receives the shown
                // total; every other result opens the failure screen, and both paths close this
                // activity.
                if (payRes!=null && payRes.equals("allinpay_pay_success")){
                    Intent i = new Intent(this,PaySuccessTipActivity.class);
                    i.putExtra("PAY_TOTAL_PRICE",tv_total_price.getText().toString().trim());
                    startActivity(i);
                    finish();
                }else {
                    Intent i = new Intent(this,PayFailedTipActivity.class);
                    startActivity(i);
                    finish();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linear_back:
                finish();
                break;
            case R.id.tv_continue_pay://支付
                // The window is dimmed to half alpha while the popup shows; the dismiss listener
                // below restores full alpha however the popup closes.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);
                //显示窗口
                menuWindow = new SelectPicPopupWindow(this);
                //设置layout在PopupWindow中显示的位置
                menuWindow.showAtLocation(findViewById(R.id.linear_back), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);

                // Attached after showing, which still works because dismissal can only happen
                // later on a user action.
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

    //微信支付
    private void payByWx(){
        // Requests WeChat sign parameters for this order with payType 1 and the shown total as
        // amount, then passes them to startWxPay.
        Map<String,Object> map = new HashMap<>();
        map.put("userId",PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("orderId",orderId);
        map.put("amount",tv_total_price.getText().toString().trim());
        map.put("payType",1);
        Call<Example<WxPayInfo>> call = HttpMethods.getInstance().getGitHubService().payByWx(map);
        call.enqueue(new Callback<Example<WxPayInfo>>() {
            @Override
            public void onResponse(Call<Example<WxPayInfo>> call, Response<Example<WxPayInfo>> response) {
                // On code 0 both flags are stored as false before payment starts, then each sign
                // field is read from the response and forwarded in startWxPay's parameter order.
                if (response.isSuccessful() && response.body().getCode()==0){

                    PropertyConfig.getInstance(WaitPayActivity.this).save("PAY_FOR_VIP",false);
                    PropertyConfig.getInstance(WaitPayActivity.this).save("PAY_FOR_CITY_MUSEUM",false);

                    WxPayInfo wxPayInfo = response.body().getData();
                    String sign = wxPayInfo.getSignParam().getSign();
                    String timestamp = wxPayInfo.getSignParam().getTimestamp();
                    String partnerid = wxPayInfo.getSignParam().getPartnerid();
                    String noncestr = wxPayInfo.getSignParam().getNoncestr();
                    String prepayid = wxPayInfo.getSignParam().getPrepayid();
                    String appid = wxPayInfo.getSignParam().getAppid();
                    String packageName = wxPayInfo.getSignParam().getWxpackage();
                    startWxPay(sign,timestamp,partnerid,noncestr,prepayid,appid,packageName);
                }else if (response.body() != null) {
                    MyUtil.Tosi(WaitPayActivity.this,response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<Example<WxPayInfo>> call, Throwable t) {
                // On network failure the dialog is hidden and a retry message is toasted.
                hideDialog();
                MyUtil.Tosi(WaitPayActivity.this, "网络请求失败，请稍后重试");
            }
        });
    }

    //通联支付
    private void payByTonglian(){
        // Requests Allinpay sign parameters with payType 3 and the shown total as amount, then
        // serializes them to JSON and starts the assistant.
        Map<String,Object> map = new HashMap<>();
        map.put("userId",PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("orderId",orderId);
        map.put("amount",tv_total_price.getText().toString().trim());
        map.put("payType",3);
        Call<Example<PayBean>> call = HttpMethods.getInstance().getGitHubService().payByTonglian(map);
        call.enqueue(new Callback<Example<PayBean>>() {
            @Override
            public void onResponse(Call<Example<PayBean>> call, Response<Example<PayBean>> response) {
                if (response.isSuccessful() && response.body().getCode()==0){

                    PropertyConfig.getInstance(WaitPayActivity.this).save("PAY_FOR_VIP",false);
                    PropertyConfig.getInstance(WaitPayActivity.this).save("PAY_FOR_CITY_MUSEUM",false);

                    PayBean bean = response.body().getData();
                    String payData = gson.toJson(bean.getSignParam(),signParam.class);
                    // From API 24 on, sharing plain file URIs between apps is blocked, so the
                    // newer call also passes the app's FileProvider authority; older versions use
                    // the three-argument call.
                    if (Build.VERSION.SDK_INT >= 24) {

                        APPayAssistEx.startPay(WaitPayActivity.this,
                                payData, serverMode, "com.briravia.caigou.fileProvider");
                    } else {
                        APPayAssistEx.startPay(WaitPayActivity.this,
                                payData, serverMode);
                    }
                }else if (response.body() != null) {
                    MyUtil.Tosi(WaitPayActivity.this,response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<Example<PayBean>> call, Throwable t) {
                // A network failure only hides the dialog; unlike payByWx no toast is shown.
                hideDialog();
            }
        });
    }

    /**
     * Clearing both icons before selecting one keeps at most one payment method marked.
     */
    private void clearSelectState(ImageView iv_wx, ImageView iv_union){
        iv_wx.setSelected(false);
        iv_union.setSelected(false);
    }

    //选择支付方式弹框
    public class SelectPicPopupWindow extends PopupWindow {

        private View mMenuView;
        private TextView tv_cancel;
        private TextView tv_sure;
        private TextView tv_pop_total;
        private TextView tv_pay_tip;
        private LinearLayout linear_pay_type;
        private LinearLayout linear_pay_wx;
        private LinearLayout linear_pay_union;
        private ImageView iv_pay_wx;
        private ImageView iv_pay_union;


        /**
         * Inflates the payment sheet, wires its buttons and method rows to the outer activity's
         * payType and payment methods, and sets it up as a full-width, focusable bottom sheet
         * whose outside taps dismiss it.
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
            // The total is copied once when the popup is built; a later change to tv_total_price
            // is not shown here.
            tv_pop_total.setText(tv_total_price.getText().toString().trim());
            //取消按钮
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //销毁弹出框
                    dismiss();
                }
            });
            //确定按钮
            tv_sure.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With no method selected the choice row shakes and the tip appears; the
                    // animation moves 10 pixels left for 100 ms and repeats 3 times in reverse,
                    // four passes of about 400 ms in all.
                    if (!iv_pay_wx.isSelected()&&!iv_pay_union.isSelected()){
                        TranslateAnimation animation = new TranslateAnimation(0,-10f,0,0);
                        animation.setInterpolator(new OvershootInterpolator());
                        animation.setDuration(100);
                        animation.setRepeatCount(3);
                        animation.setRepeatMode(Animation.REVERSE);
                        linear_pay_type.startAnimation(animation);
                        tv_pay_tip.setVisibility(View.VISIBLE);
                    }else {
                        tv_pay_tip.setVisibility(View.INVISIBLE);
                        // Only payType 1 or 3 starts a request; the popup is dismissed right after
                        // the request is queued, without waiting for its answer.
                        if (payType==1){
                            payByWx();
                        }else if (payType==3){
                            payByTonglian();
                        }
                        dismiss();
                    }
                }
            });

            linear_pay_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectState(iv_pay_wx,iv_pay_union);
                    iv_pay_wx.setSelected(true);
                    // Selecting a row sets the outer payType that the confirm button reads, and
                    // hides any earlier tip.
                    payType = 1;
                    tv_pay_tip.setVisibility(View.INVISIBLE);
                }
            });

            linear_pay_union.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectState(iv_pay_wx,iv_pay_union);
                    iv_pay_union.setSelected(true);
                    payType = 3;
                    tv_pay_tip.setVisibility(View.INVISIBLE);
                }
            });

            //设置SelectPicPopupWindow的View
            this.setContentView(mMenuView);
            //设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置SelectPicPopupWindow弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置SelectPicPopupWindow弹出窗体可点击
            this.setFocusable(true);
            //设置SelectPicPopupWindow弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom);
            //实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(-1879048192);
            //设置SelectPicPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(dw);
            //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    // The top of pop_layout and the event y are both measured in mMenuView's
                    // coordinates, so y below that top value means the finger lifted in the shaded
                    // area above the panel.
                    int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                    int y=(int) event.getY();
                    if(event.getAction()== MotionEvent.ACTION_UP){
                        if(y<height){
                            dismiss();
                        }
                    }
                    // Every touch is consumed, including those inside the panel area that pass
                    // through this listener.
                    return true;
                }
            });

        }

    }

    /**
     * Parses both times in the yyyy-MM-dd HH:mm:ss form, stores their difference in countTime and
     * either starts the countdown or marks the order cancelled; a parse error is swallowed and
     * changes nothing. For example, a difference of 125000 ms gives 0 days, 0 hours, 2 minutes and
     * 5 seconds, shown as 2分5秒.
     */
    private void getCountTime(String sysTime, String endTime) {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date d1 = df.parse(sysTime);
            Date d2 = df.parse(endTime);

            int day = 1000*60*60*24;
            int hour = 1000*60*60;
            int min = 1000*60;
            int ss = 1000;
            long diff = d2.getTime()-d1.getTime();
            countTime = diff;
            if (diff>0){
                long days = diff / (1000 * 60 * 60 * 24);
                long hours = (diff-days*day)/(1000* 60 * 60);
                long minutes = (diff-days*day-hours*hour) / (1000 * 60);
                long second = (diff-days*day-hours*hour-minutes*min)/1000;
                tv_tip.setText(minutes+"分"+second+"秒后订单自动取消");
                // The first tick runs one second later and continues the countdown from countTime.
                handler.postDelayed(runnable,1000);
            }else {
                tv_tip.setText("订单已取消");
                tv_continue_pay.setClickable(false);
                tv_continue_pay.setBackgroundColor(Color.parseColor("#88ff9800"));
            }

        } catch (Exception e) {

        }
    }

    /**
     * Each tick subtracts 1000 ms before formatting, then reposts itself; with countTime at 1000
     * it shows 0分0秒, and on the next tick countTime is 0, so the closed text appears and the
     * button is disabled with no further reposts.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (countTime>0){
                int day = 1000*60*60*24;
                int hour = 1000*60*60;
                int min = 1000*60;
                int ss = 1000;
                countTime -= 1000;
                long days = countTime / (1000 * 60 * 60 * 24);
                long hours = (countTime-days*day)/(1000* 60 * 60);
                long minutes = (countTime-days*day-hours*hour) / (1000 * 60);
                long second = (countTime-days*day-hours*hour-minutes*min)/1000;
                tv_tip.setText(minutes+"分"+second+"秒后订单自动取消");
                handler.postDelayed(this,1000);
            }else {
                tv_tip.setText("交易已关闭");
                tv_continue_pay.setClickable(false);
                tv_continue_pay.setBackgroundColor(Color.parseColor("#88ff9800"));
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pending ticks are removed so the runnable no longer updates views after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

}
