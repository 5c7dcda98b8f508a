/*
 * Runs the membership purchase screen. On create it fetches the trial and membership offers and
 * fills the price labels. From there the user can pay for membership through a bottom sheet
 * offering WeChat Pay or a bank-card payment assistant, or leave after confirming in a dialog. The
 * membership price text in tv_cur_price is the shared state: the sheet total, both payment
 * requests and the saved payable amount all read it back, and operationCostId comes from the same
 * cost response, so paying only makes sense once getOperationCost has answered. Card payment
 * results come back through onActivityResult, which opens a success or failure tip screen.
 */
package com.briravia.caigou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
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
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.OperationBean;
import com.briravia.caigou.bean.PayBean;
import com.briravia.caigou.bean.WxPayInfo;
import com.briravia.caigou.bean.signParam;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.MyPopWindow2;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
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

public class JoinVipActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;

    @ViewInject(R.id.tv_cur_price)
    TextView tv_cur_price;
    @ViewInject(R.id.tv_cost_price)
    TextView tv_cost_price;
    @ViewInject(R.id.tv_vip_explain)
    TextView tv_vip_explain;//开通vip的说明name
    @ViewInject(R.id.tv_price_try)
    TextView tv_price_try;//试用的钱
    @ViewInject(R.id.tv_try_use)
    TextView tv_try_use;//直接试用


    @ViewInject(R.id.btn_open_try)
    Button btn_open_try;//免费开通按钮
    @ViewInject(R.id.btn_open_vip)
    Button btn_open_vip;//开通vip
    @ViewInject(R.id.btn_jump)
    Button btn_jump;

    /**
     * Created anew on each tap of the open-membership button and replaced by the next one; it is
     * the payment method sheet currently on screen.
     */
    SelectPicPopupWindow menuWindow;

    private IWXAPI api;

    /**
     * Id of the non-trial offer from the cost response; it stays null until that response arrives
     * and is sent as operationCostId by both payment requests.
     */
    private Integer operationCostId;

    /**
     * Items are only appended and never cleared, so calling getOperationCost again would walk the
     * earlier items a second time.
     */
    private List<OperationBean> dataList = new ArrayList<>();


    /**
     * Decides where leaving goes: true only finishes back to the caller, false starts
     * ZMainActivity first and then finishes.
     */
    private boolean isFromMain = false;//是否是从主页跳转来的
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_vip);
        x.view().inject(this);

        // Kept in api so startWxPayForVip can send the pay request through the WeChat SDK.
        api = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID");

        // Posted as soon as this screen is created, so any subscriber to the CLOSE_ACTIVITY tag
        // can close itself while this screen takes over.
        RxBus.get().post("CLOSE_ACTIVITY","CLOSE_ACTIVITY");

        initView();
    }

    /**
     * 判断是否已经开通vip了
     */
    private void initView() {
        // Read from local preferences; for a member the free-trial button is shown disabled and
        // selected, and the skip button is hidden but keeps its space, since INVISIBLE is used
        // rather than GONE.
        boolean isVip = PropertyConfig.getInstance(this).getBoolean("IS_VIP");
        if(isVip){
           btn_open_try.setEnabled(false);
           btn_open_try.setClickable(false);
           btn_open_try.setFocusable(false);
           btn_open_try.setSelected(true);
           btn_jump.setVisibility(View.INVISIBLE);
        }
        // Defaults to false, so a caller that omits the extra gets the go-to-main path when the
        // user leaves.
        isFromMain = getIntent().getBooleanExtra("isFromMain",false);

        // The trial label shows the offer's original price, so it is drawn struck through.
        tv_price_try.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_price_try.getPaint().setAntiAlias(true);//抗锯齿
        initViewEvent();
        // Listeners are attached before the cost request starts, so the buttons respond even while
        // prices are still loading.
        getOperationCost();
    }

    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        btn_open_try.setOnClickListener(this);
        btn_open_vip.setOnClickListener(this);
        btn_jump.setOnClickListener(this);
    }

    /**
     * 返回、开通vip、跳过的点击事件
     */
    @Override
    public void onClick(View v) {
        // The back row, the skip button and the hardware Back key all build the same confirm
        // dialog; its cancel action means give up and leave, its sure action only closes the
        // dialog and stays here.
        switch (v.getId()) {
            case R.id.linear_back:
                // A member leaves at once; a non-member is asked first.
                if(PropertyConfig.getInstance(this).getBoolean("IS_VIP")){
                    finish();
                }else{
                    // Dialog texts: title asks whether to give up opening, body says a non-member
                    // can only browse goods, cancel is labeled give up and sure is labeled
                    // continue.
                    MyPopWindow2 pop = new MyPopWindow2(JoinVipActivity.this, "放弃开通？", "您未开通会员资格，将只能浏览商品", "放弃", "继续开通");
                    pop.setCancelOnclickListener(new MyPopWindow2.onCancelOnclickListener() {
                        @Override
                        public void onCancelClick() {
                            pop.dismiss();
                            if(isFromMain){
                                finish();
                            }else{
                                Intent intent = new Intent(JoinVipActivity.this,ZMainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });

                    pop.setSureOnclickListener(new MyPopWindow2.onSureOnclickListener() {
                        @Override
                        public void onSureClick() {
                            pop.dismiss();
                        }
                    });
                    pop.showPopupWindow(linear_back);
                }

                break;
            case R.id.btn_open_vip:
                // Dims the whole activity window to half opacity while the sheet is open; the
                // dismiss listener puts alpha back to 1. Cancel, an outside tap and either payment
                // choice all call dismiss, so each of them restores it.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);

                //实例化SelectPicPopupWindow
                menuWindow = new SelectPicPopupWindow(this);
                //设置layout在PopupWindow中显示的位置
                menuWindow.showAtLocation(findViewById(R.id.linear_back),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });
                break;
            case R.id.btn_jump:
                MyPopWindow2 pop2 = new MyPopWindow2(JoinVipActivity.this, "放弃开通？", "您未开通会员资格，将只能浏览商品", "放弃", "继续开通");
                pop2.setCancelOnclickListener(new MyPopWindow2.onCancelOnclickListener() {
                    @Override
                    public void onCancelClick() {
                        pop2.dismiss();
                        if(isFromMain){
                            finish();
                        }else{
                            Intent intent = new Intent(JoinVipActivity.this,ZMainActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    }
                });

                pop2.setSureOnclickListener(new MyPopWindow2.onSureOnclickListener() {
                    @Override
                    public void onSureClick() {
                        pop2.dismiss();
                    }
                });
                pop2.showPopupWindow(linear_back);
                break;
        }

    }

    /**
     * 通过rxbus收到消息，关闭当前页面
     * @param str
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("CLOSE_JOIN_VIP")
            }
    )
    public void closeActivity(String str){
        // Runs on the main thread for the CLOSE_JOIN_VIP tag; the payload string is not used.
        finish();
    }

    /**
     * 拦截Back键，弹出放弃开通的提示
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is not called for Back, so whether the screen closes is left to the
        // dialog's choice; every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyPopWindow2 pop = new MyPopWindow2(JoinVipActivity.this, "放弃开通？", "您未开通会员资格，将只能浏览商品", "放弃", "继续开通");
            pop.setCancelOnclickListener(new MyPopWindow2.onCancelOnclickListener() {
                @Override
                public void onCancelClick() {
                    pop.dismiss();
                    if(isFromMain){
                        finish();
                    }else{
                        Intent intent = new Intent(JoinVipActivity.this,ZMainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });

            pop.setSureOnclickListener(new MyPopWindow2.onSureOnclickListener() {
                @Override
                public void onSureClick() {
                    pop.dismiss();
                }
            });
            pop.showPopupWindow(linear_back);
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Starts cls with a plain intent and, when isFinish is true, finishes this screen right after,
     * so Back from the new screen does not return here.
     */
    private void jump(Class<?> cls,boolean isFinish){
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        if (isFinish){
            finish();
        }
    }

    /**
     * 获取开通费用接口
     */
    private void getOperationCost() {
        // The cost request carries an empty parameter map.
        Map<String, Object> map = new HashMap<>();
        showLoadingDialog("正在加载");
        Call<ExampleList<OperationBean>> call = HttpMethods.getInstance().getGitHubService().getOperationCost(map);
        call.enqueue(new Callback<ExampleList<OperationBean>>() {
            @Override
            public void onResponse(Call<ExampleList<OperationBean>> call, Response<ExampleList<OperationBean>> response) {
                // A body code of 0 marks success; the success branch, the else branch and
                // onFailure each hide the loading dialog.
                if(response.isSuccessful() && response.body().getCode() == 0){
                    hideDialog();
                    dataList.addAll(response.body().getData());
                    // Items of type 1 fill the trial labels; every other type fills the membership
                    // labels and sets operationCostId, so a later non-trial item overwrites an
                    // earlier one. Example: for types [1, 2, 3], the first fills the trial labels,
                    // the second fills the membership labels and the third overwrites them.
                    for (int i=0;i<dataList.size();i++){
                        if(dataList.get(i).getType() == 1){
                            //试用
                            tv_try_use.setText(dataList.get(i).getName());
                            tv_price_try.setText("¥"+ NumberUitls.kp2Num(dataList.get(i).getOriginPrice()));
                        }else{
                            //开通会员
                            tv_vip_explain.setText(dataList.get(i).getName());
                            // Written as a bare number so the payment methods can parse it back
                            // with Double.parseDouble; text with a currency sign or words in it
                            // would make that parse throw NumberFormatException.
                            tv_cur_price.setText(NumberUitls.kp2Num(dataList.get(i).getActualPrice())+"");
                            tv_cost_price.setText("原价"+NumberUitls.kp2Num(dataList.get(i).getOriginPrice())+"元");
                            operationCostId = dataList.get(i).getId();
                        }
                    }
                }else {
                    hideDialog();
                }
            }

            @Override
            public void onFailure(Call<ExampleList<OperationBean>> call, Throwable t) {
                hideDialog();
            }
        });
    }

    /**
     * 开通试用接口
     */
    private void openTrial() {
        // Sends only the stored user id; on success the trial tip screen replaces this one,
        // otherwise the server's message is shown as a toast.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        showLoadingDialog("正在开通");
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().openTrial(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if(response.isSuccessful() && response.body().getCode() == 0){
                    hideDialog();
                    //跳转提示页面
                    jump(TrySuccessTipActivity.class,true);
                }else{
                    hideDialog();
                    MyUtil.Tosi(JoinVipActivity.this,response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {
                t.printStackTrace();
                hideDialog();
            }
        });
    }


    /**
     * 清除popwindow中支付方式的选中状态
     * @param iv_wx
     * @param iv_union
     */
    private void clearSelectState(ImageView iv_wx,ImageView iv_union){
        // Deselecting both icons before the caller selects one keeps the two payment choices
        // mutually exclusive, because the selected state is the only record of the choice.
        iv_wx.setSelected(false);
        iv_union.setSelected(false);
    }

    /**
     * 微信支付接口
     */
    private void openVipByWx() {
        // Builds the request from shared state: the stored user id, operationCostId from the cost
        // response, the amount parsed back from tv_cur_price, and payType 1. Example: tv_cur_price
        // showing "99.00" sends amount 99.0.
        Map<String, Object> map = new HashMap<>();
        map.put("userId",PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("operationCostId",operationCostId);
        map.put("amount",Double.parseDouble(tv_cur_price.getText().toString().trim()));
        map.put("payType",1);
        Call<Example<WxPayInfo>> call = HttpMethods.getInstance().getGitHubService().openVip(map);
        call.enqueue(new Callback<Example<WxPayInfo>>() {
            @Override
            public void onResponse(Call<Example<WxPayInfo>> call, Response<Example<WxPayInfo>> response) {
                // Both flags are written for every response before the code is checked, marking
                // the pending payment as a membership payment (true) and not a museum one (false).
                PropertyConfig.getInstance(JoinVipActivity.this).save("PAY_FOR_VIP",true);
                PropertyConfig.getInstance(JoinVipActivity.this).save("PAY_FOR_CITY_MUSEUM",false);
                if(response.isSuccessful() && response.body().getCode() == 0){
                    // Each signed field from signParam is read and passed separately into
                    // startWxPayForVip, which copies them into the WeChat request.
                    WxPayInfo wxPayInfo = response.body().getData();
                    String sign = wxPayInfo.getSignParam().getSign();
                    String timestamp = wxPayInfo.getSignParam().getTimestamp();
                    String partnerid = wxPayInfo.getSignParam().getPartnerid();
                    String noncestr = wxPayInfo.getSignParam().getNoncestr();
                    String prepayid = wxPayInfo.getSignParam().getPrepayid();
                    String appid = wxPayInfo.getSignParam().getAppid();
                    String packageName = wxPayInfo.getSignParam().getWxpackage();
                    startWxPayForVip(sign,timestamp,partnerid,noncestr,prepayid,appid,packageName);
                }
            }

            @Override
            public void onFailure(Call<Example<WxPayInfo>> call, Throwable t) {
                // A failed call hides the loading dialog and shows a network-failure toast.
                hideDialog();
                MyUtil.Tosi(JoinVipActivity.this, "网络请求失败，请稍后重试");
            }
        });
    }

    /**
     * 银联支付接口
     */
    private void openVipByUnion() {
        // Same parameters as the WeChat request except payType 3, and a different endpoint.
        Map<String, Object> map = new HashMap<>();
        map.put("userId",PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("operationCostId",operationCostId);
        map.put("amount",Double.parseDouble(tv_cur_price.getText().toString().trim()));
        map.put("payType",3);
        Call<Example<PayBean>> call = HttpMethods.getInstance().getGitHubService().openVipByUnion(map);
        call.enqueue(new Callback<Example<PayBean>>() {
            @Override
            public void onResponse(Call<Example<PayBean>> call, Response<Example<PayBean>> response) {
                if(response.isSuccessful() && response.body().getCode() == 0){
                    PayBean bean = response.body().getData();
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    // The signParam object is serialized back to a JSON string, which is the
                    // payment data handed to startPay.
                    String payData = gson.toJson(bean.getSignParam(), signParam.class);
                    // From Android 7.0 (API 24) on, startPay also gets the app's file provider
                    // authority; older versions use the three-argument call.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) { //判断Android版本是否为7.0及以上
                        APPayAssistEx.startPay(JoinVipActivity.this, payData,"00","com.briravia.caigou.fileProvider");
                    } else {
                        APPayAssistEx.startPay(JoinVipActivity.this, payData,"00");
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<PayBean>> call, Throwable t) {
                // Only the loading dialog is hidden; no message is shown on failure.
                hideDialog();
            }
        });
    }

    /**
     * 微信支付
     * @param sign
     * @param timestamp
     * @param partnerid
     * @param noncestr
     * @param prepayid
     * @param appid
     * @param packageName
     */
    private void startWxPayForVip(String sign, String timestamp, String partnerid, String noncestr, String prepayid, String appid, String packageName) {
        // Stores the current price text under SHOULD_PAY_PRICE before the request is built. Any
        // exception while building or sending the request is only printed, and the screen stays as
        // it is.
        PropertyConfig.getInstance(this).save("SHOULD_PAY_PRICE",tv_cur_price.getText().toString().trim());
        try {
            PayReq request = new PayReq();
            request.appId = appid;
            request.partnerId = partnerid;
            request.prepayId = prepayid;
            request.nonceStr = noncestr;
            request.timeStamp = timestamp;
            request.packageValue = packageName;
            request.sign = sign;
            api.sendReq(request);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 选择支付方式的popWindow
     */
    public class SelectPicPopupWindow extends PopupWindow {

        private View mMenuView;
        private TextView tv_cancel,tv_sure,tv_pop_total;
        private LinearLayout linear_pay_type,linear_pay_wx,linear_pay_union;
        private ImageView iv_pay_wx,iv_pay_union;

        /**
         * Inflates the sheet layout, copies the price once and wires all handlers. Because the
         * price is read here, a sheet opened before the cost response shows whatever tv_cur_price
         * held at that moment.
         */
        public SelectPicPopupWindow(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.pop_window_exercise_pay, null);
            tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
            tv_sure = (TextView) mMenuView.findViewById(R.id.tv_sure);
            tv_pop_total = (TextView) mMenuView.findViewById(R.id.tv_pop_total);
            linear_pay_type = (LinearLayout) mMenuView.findViewById(R.id.linear_pay_type);
            linear_pay_wx = (LinearLayout) mMenuView.findViewById(R.id.linear_pay_wx);
            linear_pay_union = (LinearLayout) mMenuView.findViewById(R.id.linear_pay_union);
            iv_pay_wx = (ImageView) mMenuView.findViewById(R.id.iv_pay_wx);
            iv_pay_union = (ImageView) mMenuView.findViewById(R.id.iv_pay_union);

            tv_pop_total.setText(tv_cur_price.getText().toString().trim());

            tv_cancel.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dismiss();
                }
            });

            tv_sure.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Proceeds with whichever icon is selected and then dismisses; with neither
                    // selected, the pay-type row shakes instead.
                    if(iv_pay_wx.isSelected()){
                        //微信支付
                        openVipByWx();
                        dismiss();
                    }else if(iv_pay_union.isSelected()){
                        //银联支付
                        openVipByUnion();
                        dismiss();
                    }else {
                        // Moves the row 10 px left over 100 ms, repeated 3 times in reverse mode,
                        // so it runs left, back, left, back and ends where it started.
                        TranslateAnimation animation = new TranslateAnimation(0, -10, 0, 0);
                        OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
                        animation.setInterpolator(overshootInterpolator);
                        animation.setDuration(100);
                        animation.setRepeatCount(3);
                        animation.setRepeatMode(Animation.REVERSE);
                        linear_pay_type.startAnimation(animation);
                    }
                }
            });


            linear_pay_wx.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    clearSelectState(iv_pay_wx,iv_pay_union);
                    iv_pay_wx.setSelected(true);
                }
            });

            linear_pay_union.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    clearSelectState(iv_pay_wx,iv_pay_union);
                    iv_pay_union.setSelected(true);
                }
            });

            // 设置SelectPicPopupWindow的View
            this.setContentView(mMenuView);
            // 设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置SelectPicPopupWindow弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置SelectPicPopupWindow弹出窗体可获取焦点
            this.setFocusable(true);
            // 设置SelectPicPopupWindow弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x90000000);
            // 设置SelectPicPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(dw);
            // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    // A touch whose y lies above the top of pop_layout counts as outside the
                    // sheet, and only ACTION_UP there dismisses. Example: with pop_layout's top at
                    // 300, a release at y 120 dismisses and one at y 400 does not. Returning true
                    // consumes every touch on the content view.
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
     * 监听银行卡支付返回值
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 1356 are handled; the card payment result arrives as a
        // JSON string in the result extra.
        if(1356==requestCode){
            String payRes =null;
            if (data != null) {
                try {
                    JSONObject resultJson = new JSONObject(data.getExtras().getString("result"));
                    // Only allinpay_pay_res decides the outcome; the other three fields are read
                    // but not kept. If parsing or this lookup throws, payRes stays null and the
                    // failure screen opens.
                    payRes = resultJson.getString("allinpay_pay_res");
                    resultJson.getString("payAmount");
                    resultJson.getString("payTime");
                    resultJson.getString("payOrderId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success opens PaySuccessTipActivity with the price text, anything else opens
                // PayFailedTipActivity flagged isOpenVip, and both finish this screen; a null data
                // intent skips both.
                if(payRes != null && payRes.equals("allinpay_pay_success")){
                    Intent i = new Intent(JoinVipActivity.this,PaySuccessTipActivity.class);
                    i.putExtra("PAY_TOTAL_PRICE",tv_cur_price.getText().toString().toString().trim());
                    startActivity(i);
                    finish();
                }else {
                    Intent i = new Intent(JoinVipActivity.this,PayFailedTipActivity.class);
                    i.putExtra("isOpenVip",true);
                    startActivity(i);
                    finish();
                }
            }
            super.onActivityResult(requestCode,resultCode,data);
        }
    }
}
