/*
 * Shows an order confirmation screen for a single promotional item and turns it into a paid order.
 * initView reads a Goods object from the intent and fills the views. It then starts two
 * independent requests: one loads the shop's chat contact, the other loads the default address,
 * which on success asks the server for freight. The freight response posts a runnable that
 * recomputes subtotal and total from the quantity text and the freight text. Quantity buttons keep
 * the count between minAmount and maxAmount and request freight again after each change.
 * Submitting opens a bottom popup that sets payType, creates the order, and hands the returned
 * sign data to the WeChat or Allinpay SDK, whose Allinpay result returns through onActivityResult.
 */
package com.briravia.caigou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allinpay.appayassistex.APPayAssistEx;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.Address;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.FreightPriceInfo;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.bean.PayBean;
import com.briravia.caigou.bean.RongYunInfo;
import com.briravia.caigou.bean.signParam;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.ChatBaseUtil;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.utils.SoftKeyboardUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
确认订单页
 */
public class SurePromotionOrderActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Every field annotated with ViewInject is filled by x.view().inject(this) in onCreate, so
     * these views are null until that call has run.
     */
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;

    @ViewInject(R.id.tv_shop_name)
    TextView tv_shop_name;

    @ViewInject(R.id.iv_good_pic)
    ImageView iv_good_pic;
    @ViewInject(R.id.tv_good_name)
    TextView tv_good_name;
    @ViewInject(R.id.tv_single_price)
    TextView tv_single_price;
    @ViewInject(R.id.tv_origin)
    TextView tv_origin;
    @ViewInject(R.id.tv_unit_pcs)
    TextView tv_unit_pcs;
    @ViewInject(R.id.iv_reduce)
    ImageView iv_reduce;
    /**
     * The text of this view is the only place the current quantity is kept; freight, order
     * creation, the runnable and the click handlers all parse it back with Integer.valueOf or
     * Double.parseDouble.
     */
    @ViewInject(R.id.tv_good_num)
    TextView tv_good_num;
    @ViewInject(R.id.iv_increase)
    ImageView iv_increase;

    /**
     * These layouts receive the quantity clicks; the selected state of the matching ImageViews
     * only mirrors whether each layout is clickable.
     */
    @ViewInject(R.id.rel_reduce)
    RelativeLayout rel_reduce;
    @ViewInject(R.id.rel_increase)
    RelativeLayout rel_increase;

    @ViewInject(R.id.tv_receiver)
    TextView tv_receiver;
    @ViewInject(R.id.tv_phone_num)
    TextView tv_phone_num;
    @ViewInject(R.id.tv_address)
    TextView tv_address;

    @ViewInject(R.id.edit_remakes)
    EditText edit_remakes;

    /**
     * A new popup is built on each submit tap and replaces the previous reference.
     */
    SelectPicPopupWindow menuWindow;

    /**
     * tv_price holds the goods subtotal, tv_freight the freight and tv_total_price their sum; the
     * runnable reads the first two back as numbers, so they must hold parseable text or be empty.
     */
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_freight)
    TextView tv_freight;
    @ViewInject(R.id.tv_total_price)
    TextView tv_total_price;

    @ViewInject(R.id.tv_submit_order)
    TextView tv_submit_order;
    @ViewInject(R.id.linear_chat)
    LinearLayout linear_chat;

    /**
     * Stays 0 until the popup sets it to 1 (WeChat) or 3 (Allinpay); it is sent as payChannel and
     * selects the payment branch in createExerciseOrder.
     */
    private int payType = 0;

    @ViewInject(R.id.tv_num)
    TextView tv_num;

    private Goods goods;
    /**
     * initView fills the goods fields, getAddress fills addressId and the three region names, and
     * getShopRY fills tarId and tarName; until those responses arrive the later fields stay null.
     */
    private String goodName,singlePrice,origin,unitPcs,unitPcsName,goodsIcon
            ,addressId,unitName,provinceName,cityName,districtName,tarId,tarName;
    /**
     * minAmount is the lower quantity bound and is never below 1, maxAmount is the upper bound,
     * and curGoodNum is the quantity passed in by the caller.
     */
    private int minAmount,maxAmount,goodsActivityId,curGoodNum;

    /**
     * A Handler built without arguments uses the looper of the thread that creates the activity;
     * it only queues the totals runnable.
     */
    private Handler handler = new Handler();
    private IWXAPI api;

    private Gson gson;
    private GsonBuilder builder;
    /**
     * Passed unchanged as the mode argument of both APPayAssistEx.startPay calls.
     */
    String serverMode = "00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_promotion_order);
        // Injection has to follow setContentView so that the annotated ids resolve against the
        // inflated layout.
        x.view().inject(this);

        // startWxPay uses this API object to send the payment request.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        initView();
    }

    private void initView(){
        // The "goods" extra must be present; a null value would make the next line throw before
        // any view is filled.
        goods = (Goods)getIntent().getSerializableExtra("goods");
        goodName = goods.getGoodsName();
        // The price is kept as formatted text and parsed back later with Double.parseDouble, both
        // here and in the runnable, so the kp2Num output has to stay a plain number.
        singlePrice = NumberUitls.kp2Num(goods.getGoodsActivity().getGoodsPrice().doubleValue());
        origin = goods.getOriginal();
        unitPcs = goods.getUnitPcs();
        unitPcsName = goods.getUnitPcsName();
        // A non-positive minimum from the data is replaced by 1, so a minAmount of 0 becomes 1.
        if(goods.getMinAmount() <= 0){
            minAmount = 1;
        }else {
            minAmount = goods.getMinAmount();
        }
        maxAmount = goods.getGoodsActivity().getMaxAmount();
        goodsActivityId = goods.getGoodsActivity().getId();
        unitName = goods.getUnitName();
        goodsIcon = goods.getGoodsIcon();
        curGoodNum = getIntent().getIntExtra("curGoodNum",0);

        builder = new GsonBuilder();
        gson = builder.create();

        tv_shop_name.setText(goods.getShopName());
        tv_good_name.setText(goodName);
        tv_single_price.setText("¥ " + singlePrice);
        tv_origin.setText(origin + "产");
        tv_unit_pcs.setText("规格: " + unitPcs + unitPcsName);
       // A positive quantity from the caller is capped at maxAmount, so 12 with a maximum of 10
       // shows 10; otherwise the minimum is shown.
       if(curGoodNum > 0){
           curGoodNum = Math.min(curGoodNum, maxAmount);
           tv_good_num.setText(curGoodNum + "");
       }else {
           tv_good_num.setText(minAmount + "");
       }
        // Reduce starts enabled only above the minimum; increase is enabled only when the range allows a change.
        if(maxAmount == minAmount){//起售数==限售数  无法增减
            iv_reduce.setSelected(false);
            rel_reduce.setClickable(false);
            iv_increase.setSelected(false);
            rel_increase.setClickable(false);
        }else {
            // With min 2 and a passed quantity of 5, reduce is enabled; when no quantity is
            // passed, curGoodNum is 0 and reduce starts disabled.
            iv_reduce.setSelected(curGoodNum > minAmount);
            rel_reduce.setClickable(curGoodNum > minAmount);
            iv_increase.setSelected(true);
            rel_increase.setClickable(true);
        }

        // Computes the starting subtotal from the displayed quantity, for example 3.50 × 4 = 14.0;
        // tv_num then reuses the formatted tv_price text.
        if(!TextUtils.isEmpty(tv_good_num.getText().toString())){
            Double prices = Double.parseDouble(singlePrice) * Double.parseDouble(tv_good_num.getText().toString());
            tv_price.setText(NumberUitls.kp2Num(prices));
            tv_num.setText("共" + Integer.valueOf(tv_good_num.getText().toString().trim()) + unitName + "商品, 小计 ¥"
                    + NumberUitls.kp2Num(tv_price.getText().toString().trim()));
        }

        // Appends an image-processing query to the icon URL so that a version resized to width 250
        // is requested.
        Glide.with(this)
                .load(goodsIcon + "?x-oss-process=image/resize,w_250")
                .into(iv_good_pic);

        // getShopRY and getAddress run in parallel; freight is requested only once the address
        // callback has set addressId.
        initViewEvent();
        getShopRY(goods.getShopId());
        getAddress();
    }

    private void initViewEvent(){
        linear_back.setOnClickListener(this);
        rel_reduce.setOnClickListener(this);
        rel_increase.setOnClickListener(this);
        tv_submit_order.setOnClickListener(this);
        linear_chat.setOnClickListener(this);

        // Clears the hint while the field has focus and restores it when focus leaves.
        edit_remakes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    edit_remakes.setHint("");
                }else {
                    edit_remakes.setHint("请输入备注");
                }
            }
        });
    }

    /**
     * On code 0, stores the shop's chat id and nickname for the chat click and saves the contact
     * through ChatBaseUtil; other codes show the server message, and network failures are ignored.
     */
    private void getShopRY(Integer shopId){
        Map<String ,Object> map = new HashMap<>();
        map.put("shopId",shopId);

        Call<Example<RongYunInfo>> call = HttpMethods.getInstance().getGitHubService().getShopRY(map);
        call.enqueue(new Callback<Example<RongYunInfo>>() {
            @Override
            public void onResponse(Call<Example<RongYunInfo>> call, Response<Example<RongYunInfo>> response) {
                if(response.isSuccessful()){
                    if(response.body().getCode() == 0){
                        RongYunInfo info = response.body().getData();

                        tarId = info.getUserId();
                        tarName = info.getNick();

                        ChatBaseUtil.addPhoneToSqlite(SurePromotionOrderActivity.this,info.getUserId(),
                                info.getPhone(),info.getNick(),info.getHead());
                    }else {
                        MyUtil.Tosi(SurePromotionOrderActivity.this,response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<RongYunInfo>> call, Throwable t) {

            }
        });
    }

    /**
     * Loads the user's default address by the stored USER_ID. It fills the receiver views and
     * keeps the id and region names for the order. A non-zero code is ignored, and only a network
     * failure shows a toast.
     */
    private void getAddress(){
        Map<String ,Object> map = new HashMap<>();
        map.put("userId",PropertyConfig.getInstance(this).getInt("USER_ID"));

        Call<Example<Address>> call = HttpMethods.getInstance().getGitHubService().findDefaultsAddress(map);
        call.enqueue(new Callback<Example<Address>>() {
            @Override
            public void onResponse(Call<Example<Address>> call, Response<Example<Address>> response) {
                if(response.isSuccessful()){
                    if(response.body().getCode() == 0){
                        Address address = response.body().getData();

                        provinceName = address.getProvinceName();
                        cityName = address.getCityName();
                        districtName = address.getDistrictName();

                        tv_receiver.setText(address.getReceiptName());
                        tv_phone_num.setText(address.getReceiptPhone());
                        // The full address is province, city, district and street joined with no
                        // separators.
                        tv_address.setText(provinceName + cityName + districtName + address.getAddress());

                        // The numeric id is kept as a string because it is sent as-is in the
                        // freight and order maps.
                        addressId = address.getId() + "";

                        // Freight depends on the address, so it is requested only after the
                        // address has been stored.
                        getExerciseFreight();
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Address>> call, Throwable t) {
                MyUtil.Tosi(SurePromotionOrderActivity.this,"获取收货地址失败");
            }
        });
    }

    //计算免拣货运费
    private void getExerciseFreight(){
        // Sends the user, address, promotion, current quantity and market. A code-0 reply writes
        // the freight and posts the totals runnable; other codes show the server message, and
        // network failures are ignored.
        Map<String ,Object> map = new HashMap<>();
        map.put("userId",PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("addressId",addressId);
        map.put("goodsActivityId",goodsActivityId);
        // Uses the quantity shown at the moment of the call, so each quantity click requests
        // freight for its new count.
        map.put("goodsCount",Integer.valueOf(tv_good_num.getText().toString().trim()));
        map.put("marketId",PropertyConfig.getInstance(this).getInt("MARKET_ID"));

        Call<Example<FreightPriceInfo>> call = HttpMethods.getInstance().getGitHubService().getExerciseFreight(map);
        call.enqueue(new Callback<Example<FreightPriceInfo>>() {
            @Override
            public void onResponse(Call<Example<FreightPriceInfo>> call, Response<Example<FreightPriceInfo>> response) {
                if(response.isSuccessful()){
                    if(response.body().getCode() == 0){
                        FreightPriceInfo info = response.body().getData();
                        tv_freight.setText(NumberUitls.kp2Num(info.getFreightPrice()) + "");

                        // Totals are recomputed only after the freight text has been replaced with
                        // the new value.
                        handler.post(runnable);
                    }else {
                        MyUtil.Tosi(SurePromotionOrderActivity.this,response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<FreightPriceInfo>> call, Throwable t) {

            }
        });
    }

    //创建订单
    private void createExerciseOrder(){
        // Builds the order from the stored address fields, remarks, payType, quantity and market.
        // A code-0 reply with payType 1 passes the WeChat sign fields to startWxPay, while payType
        // 3 passes the sign object as JSON to Allinpay.
        Map<String ,Object> map = new HashMap<>();
        map.put("userId",PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("deliveryType",1);
        map.put("receiptAddressId",addressId);
        map.put("provinceName",provinceName);
        map.put("cityName",cityName);
        map.put("districtName",districtName);
        map.put("remarks",edit_remakes.getText().toString());
        map.put("payChannel",payType);
        map.put("clientType","APP");
        map.put("goodsActivityId",goodsActivityId);
        // The quantity is read again from the view at submit time instead of from curGoodNum.
        map.put("goodsCount",Integer.valueOf(tv_good_num.getText().toString().trim()));
        map.put("marketId",PropertyConfig.getInstance(this).getInt("MARKET_ID"));

        Call<Example<PayBean>> call = HttpMethods.getInstance().getGitHubService().createExerciseOrder(map);
        call.enqueue(new Callback<Example<PayBean>>() {
            @Override
            public void onResponse(Call<Example<PayBean>> call, Response<Example<PayBean>> response) {
                if(response.isSuccessful()){
                    if(response.body().getCode() == 0){
                        PayBean bean = response.body().getData();
                        if(payType == 1){
                            String sign = bean.getSignParam().getSign();
                            String timestamp = bean.getSignParam().getTimestamp();
                            String partnerid = bean.getSignParam().getPartnerid();
                            String noncestr = bean.getSignParam().getNoncestr();
                            String prepayid = bean.getSignParam().getPrepayid();
                            String packageName = bean.getSignParam().getWxpackage();
                            String appid = bean.getSignParam().getAppid();

                            startWxPay(sign,timestamp,partnerid,noncestr,prepayid,appid,packageName);
                        }else if(payType == 3){
                            // The sign object is serialized with the activity's Gson instance into
                            // the JSON string that APPayAssistEx.startPay takes.
                            String data = gson.toJson(bean.getSignParam(), signParam.class);

                            // On API 24 and above, the overload that also takes a file provider
                            // authority is used.
                            if(Build.VERSION.SDK_INT >= 24){
                                APPayAssistEx.startPay(SurePromotionOrderActivity.this, data, serverMode, "com.briravia.caigou.fileProvider");
                            }else {
                                APPayAssistEx.startPay(SurePromotionOrderActivity.this,data,serverMode);
                            }
                        }
                    }else {
                        MyUtil.Tosi(SurePromotionOrderActivity.this,response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<PayBean>> call, Throwable t) {
                MyUtil.Tosi(SurePromotionOrderActivity.this,"网络异常，请重试");
            }
        });
    }

    //调起微信支付
    private void startWxPay(String sign,String timestamp,String partnerid,String noncestr,String prepayid,String appid,
                            String wxpackage){
        // Saves the displayed total under SHOULD_PAY_PRICE before the request is sent.
        PropertyConfig.getInstance(this).save("SHOULD_PAY_PRICE",tv_total_price.getText().toString().trim());

        // Any exception while building or sending the PayReq is only printed, so the user sees no
        // message in that case.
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
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1356 is handled, and only when data is not null; other results fall
        // through without further handling.
        if (1356 == requestCode) {
            if (data != null) {
                String payRes = null;
                try {
                    JSONObject resultJson = new JSONObject(data.getExtras()
                            .getString("result"));

                    // payRes is assigned before the other three reads, so a missing payAmount,
                    // payTime or payOrderId still keeps it. A missing or unparseable result string
                    // leaves payRes null, which leads to the failure page.
                    payRes = resultJson.getString("allinpay_pay_res");
                    resultJson.getString("payAmount");
                    resultJson.getString("payTime");
                    resultJson.getString("payOrderId");
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }

                // 支付状态处理，此处仅供参考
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

    // 根据数量和运费刷新小计与总价
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(TextUtils.isEmpty(tv_price.getText().toString()) || TextUtils.isEmpty(tv_freight.getText().toString())){

                tv_freight.setText("0.0");
                tv_total_price.setText("0.0");
            }else {
                Double prices = Double.parseDouble(singlePrice) * Double.parseDouble(tv_good_num.getText().toString().trim());
                Double goodsTotalPrice = prices + Double.parseDouble(tv_freight.getText().toString());
                tv_price.setText("" + NumberUitls.kp2Num(prices));
                tv_total_price.setText(NumberUitls.kp2Num(goodsTotalPrice));
                tv_num.setText("共" + Integer.valueOf(tv_good_num.getText().toString().trim()) + unitName + "商品, 小计 ¥"
                        + NumberUitls.kp2Num(prices));
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Handles back, the two quantity buttons, chat and submit; each branch is identified by
        // its view id.
        switch (v.getId()){
            case R.id.linear_back:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                finish();
                break;
            case R.id.rel_reduce:
                // A decrement always leaves room below the maximum, so increase is re-enabled
                // whenever the range is not a single value.
                int curNum1 = Integer.valueOf(tv_good_num.getText().toString().trim());

                if(minAmount != maxAmount){
                    iv_increase.setSelected(true);
                    rel_increase.setClickable(true);
                }
                // The count only drops while above the minimum. With min 2 and a current count of
                // 3 it becomes 2 and reduce is disabled; each change requests freight, which
                // refreshes the totals.
                if(curNum1 > minAmount){
                    tv_good_num.setText("" + (curNum1 - 1));

                    if((curNum1 - 1) <= minAmount){
                        iv_reduce.setSelected(false);
                        rel_reduce.setClickable(false);
                    }

                    getExerciseFreight();
                }else {
                    iv_reduce.setSelected(false);
                    rel_reduce.setClickable(false);
                }
                break;
            case R.id.rel_increase:
                // Mirrors the reduce branch. With max 10 and a current count of 9 the count
                // becomes 10 and increase is disabled; at the maximum nothing changes and no
                // freight request is made.
                if(minAmount != maxAmount){
                    iv_reduce.setSelected(true);
                    rel_reduce.setClickable(true);
                }

                int curNum2 = Integer.valueOf(tv_good_num.getText().toString().trim());

                if(curNum2 < maxAmount){
                    tv_good_num.setText("" + (curNum2 + 1));

                    if((curNum2 + 1) >= maxAmount){
                        iv_increase.setSelected(false);
                        rel_increase.setClickable(false);
                    }

                    getExerciseFreight();
                }
                break;
            case R.id.linear_chat:
                // Chat opens only after getShopRY has set tarId, so taps made before that response
                // arrives do nothing.
                if(!TextUtils.isEmpty(tarId)){
                    RongIM.getInstance().startPrivateChat(this, tarId, tarName);
                }
                break;
            case R.id.tv_submit_order:
                // The window is dimmed to half opacity while the popup is shown, and the dismiss
                // listener restores full opacity.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);
                // The popup copies tv_total_price when it is built, so it shows the total as of
                // this tap.
                menuWindow = new SelectPicPopupWindow(this);
//显示窗口
                menuWindow.showAtLocation(findViewById(R.id.linear_back), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置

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
     * Clears both payment icons so that the caller can then select exactly one.
     */
    private void clearSelectState(ImageView iv_wx,ImageView iv_union){
        iv_wx.setSelected(false);
        iv_union.setSelected(false);
    }

    /**
     * Bottom sheet for choosing a payment method. Choosing a row sets the outer payType and marks
     * only that icon. Confirm requires one icon to be selected, then calls createExerciseOrder and
     * dismisses.
     */
    public class SelectPicPopupWindow extends PopupWindow {

        private TextView tv_cancel,tv_sure,tv_pop_total,tv_pay_tip;
        private LinearLayout linear_pay_type,linear_pay_wx,linear_pay_union;
        private ImageView iv_pay_wx,iv_pay_union;

        private View mMenuView;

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
            linear_pay_wx = (LinearLayout)mMenuView.findViewById(R.id.linear_pay_wx);
            linear_pay_union = (LinearLayout)mMenuView.findViewById(R.id.linear_pay_union);
            iv_pay_wx = (ImageView)mMenuView.findViewById(R.id.iv_pay_wx);
            iv_pay_union = (ImageView)mMenuView.findViewById(R.id.iv_pay_union);
            // Reads the outer activity's total at construction time; later changes to the total do
            // not update this view.
            tv_pop_total.setText(tv_total_price.getText().toString().trim());

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing selected, the payment row shakes and the tip is shown instead
                    // of an order being created.
                    if(!iv_pay_wx.isSelected() && !iv_pay_union.isSelected()){
                        // Moves the row 10 px left for 100 ms and reverses it three times, which
                        // gives a short back-and-forth shake.
                        TranslateAnimation animation = new TranslateAnimation(0f, -10f, 0f, 0f);
                        animation.setInterpolator(new OvershootInterpolator());
                        animation.setDuration(100);
                        animation.setRepeatCount(3);animation.setRepeatMode(Animation.REVERSE);
                        linear_pay_type.startAnimation(animation);

                        tv_pay_tip.setVisibility(View.VISIBLE);
                    }else {
                        tv_pay_tip.setVisibility(View.INVISIBLE);
                        createExerciseOrder();
                        dismiss();
                    }
                }
            });

            linear_pay_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing both icons first keeps WeChat and Allinpay mutually exclusive; the
                    // last tapped row decides payType.
                    clearSelectState(iv_pay_wx,iv_pay_union);
                    iv_pay_wx.setSelected(true);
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

                // Consumes every touch on the content view and dismisses the popup on ACTION_UP
                // when the touch lies above the panel.
                public boolean onTouch(View v, MotionEvent event) {

                    // The top offset of pop_layout inside mMenuView marks where the panel starts,
                    // so y < height means the touch was in the area above it.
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

}
