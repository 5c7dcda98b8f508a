/*
 * Shows the confirmation page for ordering one trial-operation goods item that is paid by deposit,
 * and starts that deposit payment. initView reads the Goods from the launching intent, fills the
 * views and seeds the quantity. It then fetches the shop's chat identity and the user's default
 * address. The address reply triggers a freight request, and every freight reply posts the
 * runnable that recomputes deposit, balance and subtotal from the quantity shown in tv_good_num.
 * Submitting goes through a warning popup and then a payment-method popup that sets payType and
 * calls createExerciseOrder, which launches WeChat Pay or APPayAssistEx; the APPayAssistEx result
 * returns through onActivityResult.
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
import com.briravia.caigou.weight.MyPopWindow3;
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

/**
 * 试营业--确认订单页面
 */
public class SureAdvanceOrderActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_shop_name)
    TextView tv_shop_name;
    @ViewInject(R.id.linear_chat)
    LinearLayout linear_chat;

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
    @ViewInject(R.id.tv_good_num)
    TextView tv_good_num;
    @ViewInject(R.id.iv_reduce)
    ImageView iv_reduce;
    @ViewInject(R.id.rel_reduce)
    RelativeLayout rel_reduce;
    @ViewInject(R.id.iv_increase)
    ImageView iv_increase;
    @ViewInject(R.id.rel_increase)
    RelativeLayout rel_increase;

    @ViewInject(R.id.tv_receiver)
    TextView tv_receiver;//收货人
    @ViewInject(R.id.tv_phone_num)
    TextView tv_phone_num;//收货人联系电话
    @ViewInject(R.id.tv_address)
    TextView tv_address;//收货人地址
    /**
     * Holds the freight as a bare number string written by getExerciseFreight; the runnable parses
     * it with Double.parseDouble, so no currency sign may be added here.
     */
    @ViewInject(R.id.tv_freight)
    TextView tv_freight;//邮费
    @ViewInject(R.id.edit_remakes)
    EditText edit_remakes;//备注
    /**
     * initView seeds this with the per-unit deposit, and the runnable later overwrites it with the
     * total deposit; the runnable also treats empty text here as "not ready".
     */
    @ViewInject(R.id.tv_front_price)
    TextView tv_front_price;//定金
    @ViewInject(R.id.tv_final_price)
    TextView tv_final_price;//尾款
    @ViewInject(R.id.tv_num)
    TextView tv_num;//共X件商品, 小计 ¥xx.xx
    /**
     * The runnable sets this to the total deposit, and the payment popup, startWxPay and the
     * success page all read its text as the amount to pay.
     */
    @ViewInject(R.id.tv_total_price)
    TextView tv_total_price;//总计
    @ViewInject(R.id.tv_submit_order)
    TextView tv_submit_order;//提交订单

    /**
     * The price fields are strings formatted by NumberUitls.kp2Num and are parsed back with
     * Double.parseDouble for arithmetic, so they must stay parseable numbers.
     */
    private String origin,goodsIcon,goodName,singlePrice,unitPcs,unitPcsName,unitName,frontAmount;
    private Goods goods;
    /**
     * minAmount and maxAmount bound the quantity stepper, curGoodNum is the starting quantity from
     * the intent (0 when absent), and goodsActivityId is sent with both the freight and the order
     * requests.
     */
    private int minAmount,maxAmount,curGoodNum,goodsActivityId;
    /**
     * Written by the payment popup and sent as payChannel; createExerciseOrder's reply handler
     * branches on 1 or 3, and any other value launches no payment.
     */
    private int payType = 0;//支付类型  0未选 1微信 3银联
    /**
     * A new instance is created on each confirm in the warning popup; the field keeps only the
     * latest one.
     */
    SelectPicPopupWindow menuWindow;
    private Gson gson;
    private GsonBuilder builder;

    /**
     * Filled by getShopRY; until that succeeds tarId stays null and the chat button does nothing.
     */
    private String tarId,tarName;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper; used only to
     * queue the recalculation runnable.
     */
    private Handler handler = new Handler();
    //APPayAssistEx的服务环境参数
    String serverMode = "00";
    /**
     * Created in onCreate and used by startWxPay to send the payment request.
     */
    private IWXAPI api;//微信支付接入
    /**
     * Filled by getAddress from the default address; addressId stays null until that reply
     * arrives, and both the freight and the order requests send it.
     */
    private String provinceName,cityName,districtName,addressId;//地址相关

    /**
     * 根据数量和运费刷新定金、尾款及小计
     */
    Runnable runnable = new Runnable() {
        public void run() {
            // Does nothing while either text is empty. Example: singlePrice 10.00, quantity 3,
            // freight 5.00, frontAmount 2.00 gives a subtotal of 30, a total of 35 and a total
            // deposit of 6. The balance is 35 − 6 − 5 = 24, so the deposit and total show 6.00,
            // the balance shows ¥24.00 and the subtotal line shows ¥30.00.
            if(TextUtils.isEmpty(tv_front_price.getText().toString()) || TextUtils.isEmpty(tv_freight.getText().toString())){
            }else{
                //总费用
                Double prices = Double.parseDouble(singlePrice) * Double.parseDouble(tv_good_num.getText().toString().trim());
                // Freight is added here and subtracted again in finalPrice, so the balance covers
                // only goods minus deposit; freight affects none of the shown figures.
                Double totalPrice = Double.parseDouble(singlePrice) * Double.parseDouble(tv_good_num.getText().toString().trim()) + Double.parseDouble(tv_freight.getText().toString().trim());
                //定金价格--后台获取
                Double totalFrontPrice = Double.parseDouble(frontAmount) * Double.parseDouble(tv_good_num.getText().toString().trim());
                Double finalPrice = totalPrice - totalFrontPrice - Double.parseDouble(tv_freight.getText().toString().trim());
                tv_front_price.setText(NumberUitls.kp2Num(totalFrontPrice));
                tv_final_price.setText("尾款  ¥" + NumberUitls.kp2Num(finalPrice));
                // The total shown is the total deposit, not goods plus freight, because only the
                // deposit is paid on this page.
                tv_total_price.setText(NumberUitls.kp2Num(totalFrontPrice));
                tv_num.setText("共" + Integer.valueOf(tv_good_num.getText().toString().trim()) + unitName + "商品, 小计 ¥" + NumberUitls.kp2Num(prices));
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before inject because injection looks views up in that layout,
        // and injection must run before initView writes to the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_advance_order);
        x.view().inject(this);
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");
        initView();
    }

    private void initView() {
        // The "goods" extra is required: it and its getGoodsActivity() are dereferenced without
        // null checks.
        goods = (Goods) getIntent().getSerializableExtra("goods");
        goodName = goods.getGoodsName();
        // The price and the deposit are both rounded through kp2Num here, so later arithmetic
        // works on the displayed values.
        singlePrice = NumberUitls.kp2Num(goods.getGoodsActivity().getGoodsPrice());
        origin = goods.getOriginal();
        unitPcs = goods.getUnitPcs();
        unitPcsName = goods.getUnitPcsName();
        // Clamps the minimum order to at least 1, so a goods minimum of 0 or a negative value
        // becomes 1; maxAmount below is not clamped.
        if(goods.getMinAmount() <= 0){
            minAmount = 1;
        }else{
            minAmount = goods.getMinAmount();
        }
        maxAmount = goods.getGoodsActivity().getMaxAmount();
        goodsActivityId = goods.getGoodsActivity().getId();
        unitName = goods.getUnitName();
        goodsIcon = goods.getGoodsIcon();
        frontAmount = NumberUitls.kp2Num(goods.getGoodsActivity().getFrontMoney());
        // A missing extra gives 0, which makes the view fall back to minAmount below.
        curGoodNum = getIntent().getIntExtra("curGoodNum",0);

        builder = new GsonBuilder();
        gson = builder.create();

        tv_shop_name.setText(goods.getShopName());
        tv_good_name.setText(goodName);
        tv_single_price.setText("¥ " + singlePrice);
        tv_origin.setText(origin + "产");
        tv_unit_pcs.setText("规格: " + unitPcs + unitPcsName);
        tv_front_price.setText(frontAmount);
        // Example: curGoodNum 0 with minAmount 5 shows 5, while curGoodNum 8 shows 8 even when 8
        // is outside min..max.
        if(curGoodNum > 0){
            tv_good_num.setText(curGoodNum + "");
        }else{
            tv_good_num.setText(minAmount + "");
        }
        //初始化时参照起批量,起批量=最大量置灰加减 否则反之
        if(maxAmount == minAmount){
            iv_reduce.setSelected(false);
            rel_reduce.setClickable(false);
            iv_increase.setSelected(false);
            rel_increase.setClickable(false);
        }else{
            int initNum = Integer.valueOf(tv_good_num.getText().toString().trim());
            iv_reduce.setSelected(initNum > minAmount);
            rel_reduce.setClickable(initNum > minAmount);
            iv_increase.setSelected(initNum < maxAmount);
            rel_increase.setClickable(initNum < maxAmount);
        }
        // Computes the subtotal right away because freight is not known yet and the runnable skips
        // until it is; deposit and balance stay unset until the freight reply arrives.
        if (!TextUtils.isEmpty(tv_good_num.getText().toString())) {
            //总费用
            Double prices = Double.parseDouble(singlePrice) * Double.parseDouble(tv_good_num.getText().toString());
            tv_num.setText("共" + Integer.valueOf(tv_good_num.getText().toString().trim()) + unitName + "商品, 小计 ¥" + NumberUitls.kp2Num(prices));
        }
        // Appends a resize query that asks the image server for a 250-pixel-wide version; this
        // assumes goodsIcon carries no query string of its own.
        Glide.with(this).load(goodsIcon + "?x-oss-process=image/resize,w_250").into(iv_good_pic);
        initViewEvent();
        // Both requests run in parallel; only the address reply leads on to the freight request.
        getShopRY(goods.getShopId());
        getAddress();
    }

    /**
     * Every click target except the remarks field routes through onClick, which switches on the
     * view id.
     */
    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        rel_reduce.setOnClickListener(this);
        rel_increase.setOnClickListener(this);
        tv_submit_order.setOnClickListener(this);
        linear_chat.setOnClickListener(this);
        // Clears the hint while the remarks field is focused and restores it when focus leaves.
        edit_remakes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edit_remakes.setHint("");
                } else {
                    edit_remakes.setHint("请输入备注");
                }
            }
        });
    }

    /**
     * 获取商户融云信息
     */
    private void getShopRY(Integer shopId) {
        //封装参数
        Map<String, Object> map = new HashMap<>();
        map.put("shopId", shopId);
        Call<Example<RongYunInfo>> call = HttpMethods.getInstance().getGitHubService().getShopRY(map);
        call.enqueue(new Callback<Example<RongYunInfo>>() {
            @Override
            public void onResponse(Call<Example<RongYunInfo>> call, Response<Example<RongYunInfo>> response) {
                // On code 0 the shop's chat id and nickname are stored and the contact is saved
                // locally through ChatBaseUtil. Any other code shows the server message, while an
                // HTTP error or a network failure is ignored, leaving tarId null.
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        RongYunInfo info = response.body().getData();
                        tarId = info.getUserId();
                        tarName = info.getNick();
                        //添加新的联系人
                        ChatBaseUtil.addPhoneToSqlite(SureAdvanceOrderActivity.this, info.getUserId(), info.getPhone(), info.getNick(), info.getHead());
                    } else {
                        MyUtil.Tosi(SureAdvanceOrderActivity.this, response.body().getMessage());
                    }
                }
            }
            @Override
            public void onFailure(Call<Example<RongYunInfo>> call, Throwable t) {
            }
        });
    }

    /**
     * 获取默认地址信息
     */
    private void getAddress(){
        Map<String, Object> map = new HashMap<>();
        // The user id comes from the PropertyConfig store under "USER_ID"; getExerciseFreight and
        // createExerciseOrder read the same key.
        map.put("userId", PropertyConfig.getInstance(SureAdvanceOrderActivity.this).getInt("USER_ID"));
        Call<Example<Address>> call = HttpMethods.getInstance().getGitHubService().findDefaultsAddress(map);
        call.enqueue(new Callback<Example<Address>>() {
            @Override
            public void onResponse(Call<Example<Address>> call, Response<Example<Address>> response) {
                if (response.isSuccessful()){
                    // Only code 0 is handled; in every other case the receiver views keep their
                    // layout text, addressId stays null and no freight request follows.
                    if(response.body().getCode() == 0){
                        Address address = response.body().getData();
                        provinceName = address.getProvinceName();
                        cityName = address.getCityName();
                        districtName = address.getDistrictName();
                        tv_receiver.setText(address.getReceiptName());
                        tv_phone_num.setText(address.getReceiptPhone());
                        // Province, city, district and street are joined with no separators.
                        tv_address.setText(provinceName + cityName + districtName + address.getAddress());
                        addressId = "" + address.getId();
                        // Freight needs addressId, so it is requested only from inside this reply.
                        getExerciseFreight();
                    }
                }
            }
            @Override
            public void onFailure(Call<Example<Address>> call, Throwable t) {
                MyUtil.Tosi(SureAdvanceOrderActivity.this, "获取收货地址失败");
            }
        });
    }

    /**
     * 获取试营业商品运费
     */
    private void getExerciseFreight(){
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(SureAdvanceOrderActivity.this).getInt("USER_ID"));
        map.put("addressId", addressId);
        map.put("goodsActivityId", goodsActivityId);
        // The quantity sent is whatever tv_good_num shows at call time, so each stepper change
        // must update the view before calling here.
        map.put("goodsCount", Integer.valueOf(tv_good_num.getText().toString().trim()));
        map.put("marketId", PropertyConfig.getInstance(SureAdvanceOrderActivity.this).getInt("MARKET_ID"));
        Call<Example<FreightPriceInfo>> call = HttpMethods.getInstance().getGitHubService().getExerciseFreight(map);
        call.enqueue(new Callback<Example<FreightPriceInfo>>() {
            @Override
            public void onResponse(Call<Example<FreightPriceInfo>> call, Response<Example<FreightPriceInfo>> response) {
                // On success the freight text is replaced and the runnable is queued on the
                // handler, which recomputes every price from the new freight and the current
                // quantity.
                if(response.isSuccessful() && response.body().getCode() == 0){
                    FreightPriceInfo info = response.body().getData();
                    tv_freight.setText("" + NumberUitls.kp2Num(info.getFreightPrice()));
                    handler.post(runnable);
                }else {
                    // Shows the server's message when a body was parsed, otherwise the HTTP reason
                    // phrase.
                    MyUtil.Tosi(SureAdvanceOrderActivity.this, response.body() != null ? response.body().getMessage() : response.message());
                }
            }
            @Override
            public void onFailure(Call<Example<FreightPriceInfo>> call, Throwable t) {
            }
        });
    }

    /**
     * @Description 确认订单--试营业
     **/
    private void createExerciseOrder(){
        // Builds the order request from the address fields stored by getAddress, the remarks text,
        // the chosen pay channel, the activity id, the current quantity and the market id from
        // PropertyConfig; delivery type is fixed at 1 and the client type is "APP".
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(SureAdvanceOrderActivity.this).getInt("USER_ID"));
        map.put("deliveryType", 1);
        map.put("receiptAddressId", addressId);
        map.put("provinceName", provinceName);
        map.put("cityName", cityName);
        map.put("districtName", districtName);
        map.put("remarks", edit_remakes.getText().toString());
        map.put("payChannel", payType);
        map.put("clientType", "APP");
        map.put("goodsActivityId", goodsActivityId);
        map.put("goodsCount", Integer.valueOf(tv_good_num.getText().toString().trim()));
        map.put("marketId", PropertyConfig.getInstance(SureAdvanceOrderActivity.this).getInt("MARKET_ID"));
        Call<Example<PayBean>> call = HttpMethods.getInstance().getGitHubService().createExerciseOrder(map);
        call.enqueue(new Callback<Example<PayBean>>() {
            @Override
            public void onResponse(Call<Example<PayBean>> call, Response<Example<PayBean>> response) {
                // With payType 1 the sign fields are unpacked into a WeChat PayReq. With payType 3
                // the whole signParam object is sent to APPayAssistEx as JSON, whose result
                // arrives later in onActivityResult.
                if(response.isSuccessful() && response.body().getCode() == 0){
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
                        // Gson serialises the signParam bean using its field names, and that JSON
                        // string is the payload the APPayAssistEx SDK receives.
                        String payData = gson.toJson(bean.getSignParam(),signParam.class);
                        // On API 24 and above the overload that takes a FileProvider authority is
                        // used; older versions call the three-argument form.
                        if(Build.VERSION.SDK_INT>=24) {
                            APPayAssistEx.startPay(SureAdvanceOrderActivity.this, payData, serverMode,"com.briravia.caigou.fileProvider");
                        }else{
                            APPayAssistEx.startPay(SureAdvanceOrderActivity.this, payData, serverMode);
                        }
                    }
                }else {
                    MyUtil.Tosi(SureAdvanceOrderActivity.this, response.body() != null ? response.body().getMessage() : response.message());
                }
            }
            @Override
            public void onFailure(Call<Example<PayBean>> call, Throwable t) {
                MyUtil.Tosi(SureAdvanceOrderActivity.this, "网络异常,订单提交失败");
            }
        });
    }

    /**
     * 调起微信支付接口
     */
    private void startWxPay(String sign, String timestamp, String partnerid, String noncestr, String prepayid, String appid, String packageName) {
        // Stores the shown total under "SHOULD_PAY_PRICE" before control leaves for WeChat.
        PropertyConfig.getInstance(SureAdvanceOrderActivity.this).save("SHOULD_PAY_PRICE", tv_total_price.getText().toString().trim());
        try {
            PayReq request = new PayReq();
            request.appId = appid;
            request.partnerId = partnerid;
            request.prepayId = prepayid;
            request.nonceStr = noncestr;
            request.timeStamp = timestamp;
            request.packageValue = packageName;
            request.sign = sign;
            // sendReq returns false when the request could not be handed to WeChat, which shows a
            // toast; exceptions are only printed.
            boolean isSend = api.sendReq(request);
            if (!isSend) {
                MyUtil.Tosi(SureAdvanceOrderActivity.this, "启动微信失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //返回结果解析:
    //allinpay_pay_success表示成功
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results under this request code are handled here.
        if (1356 == requestCode) {
            if(data != null)
            {
                String payRes = null;
                try {
                    // The result extra is a JSON string. payRes is read first, so a missing
                    // payAmount, payTime or payOrderId still leaves it set; those three reads keep
                    // no values.
                    JSONObject resultJson = new JSONObject(data.getExtras().getString("result"));
                    payRes = resultJson.getString("allinpay_pay_res");
                    resultJson.getString("payAmount");
                    resultJson.getString("payTime");
                    resultJson.getString("payOrderId");
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }

                // Only the exact value "allinpay_pay_success" counts as success; null or any other
                // value opens the failure page, and both branches finish this activity.
                if (payRes != null && payRes.equals("allinpay_pay_success")) {//支付完成,跳转支付成功界面
                    Intent i = new Intent(SureAdvanceOrderActivity.this,PaySuccessTipActivity.class);
                    // Passes the shown total deposit to the success page.
                    i.putExtra("PAY_TOTAL_PRICE",tv_total_price.getText().toString().trim());
                    startActivity(i);
                    finish();
                }else{//支付失败--跳转支付失败界面
                    Intent i = new Intent(SureAdvanceOrderActivity.this,PayFailedTipActivity.class);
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
                SoftKeyboardUtil.hideSoftKeyboard(SureAdvanceOrderActivity.this);
                finish();
                break;
            case R.id.rel_reduce:
                // The current quantity is always read back from the view, which is the only store
                // of the live count.
                int curNum = Integer.valueOf(tv_good_num.getText().toString().trim());
                //最小量和最大量不等才可以进行加减操作
                if(minAmount != maxAmount){
                    //加恢复--反之
                    iv_increase.setSelected(true);
                    rel_increase.setClickable(true);
                }
                // At or below the minimum, reduce is disabled and the case breaks before any
                // freight request. Example: min 2 and current 3 shows 2, turns reduce off and
                // re-fetches freight for 2.
                if(curNum <= minAmount){
                    iv_reduce.setSelected(false);
                    rel_reduce.setClickable(false);
                    break;
                }else{
                    tv_good_num.setText("" + (curNum - 1));
                    //边界值加亮减灭--反之
                    if(curNum - 1 <= minAmount){
                        iv_reduce.setSelected(false);
                        rel_reduce.setClickable(false);
                    }
                }
                // Re-fetching freight for the new quantity also reruns the runnable, which
                // refreshes deposit, balance and subtotal.
                getExerciseFreight();
                break;
            case R.id.rel_increase:
                //最小量和最大量不等才可以进行加减操作
                if(minAmount != maxAmount){
                    iv_reduce.setSelected(true);
                    rel_reduce.setClickable(true);
                }
                // At or above the maximum, returning ends the click with no freight request, the
                // same as a break would. Example: max 10 and current 9 shows 10, turns increase
                // off and re-fetches freight.
                int curNum_ = Integer.valueOf(tv_good_num.getText().toString().trim());
                if(curNum_ >= maxAmount){
                    return;
                }else {
                    tv_good_num.setText("" + (curNum_ + 1));
                    //边界值加灭减亮--反之
                    if( curNum_ + 1 >= maxAmount){
                        iv_increase.setSelected(false);
                        rel_increase.setClickable(false);
                    }
                }
                getExerciseFreight();
                break;
            case R.id.linear_chat:
                // Chat opens only after getShopRY has stored the shop's chat id.
                if(!TextUtils.isEmpty(tarId)) {
                    RongIM.getInstance().startPrivateChat(SureAdvanceOrderActivity.this, tarId, tarName);
                }
                break;
            case R.id.tv_submit_order://提交订单
                // The first popup warns that the deposit is not refundable. Cancel only dismisses
                // it; continue dims the window and opens the payment-method popup.
                final MyPopWindow3 pop = new MyPopWindow3(SureAdvanceOrderActivity.this, "开团成功后,支付定金后恕不退还哦～", "我再想想","继续支付");
                //为弹窗的两个按钮设置监听事件
                pop.setCancelOnclickListener(new MyPopWindow3.onCancelOnclickListener() {
                    @Override
                    public void onCancelClick() {
                        pop.dismiss();
                    }
                });
                pop.setSureOnclickListener(new MyPopWindow3.onSureOnclickListener() {
                    @Override
                    public void onSureClick() {
                        pop.dismiss();
                        //整个窗口透明度变化
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        // Dims the whole window to half opacity while the payment popup is
                        // showing; its dismiss listener below sets it back to full opacity.
                        lp.alpha = 0.5f;
                        getWindow().setAttributes(lp);
                        // 实例化SelectPicPopupWindow
                        menuWindow = new SelectPicPopupWindow(SureAdvanceOrderActivity.this);
                        // 显示窗口
                        menuWindow.showAtLocation(SureAdvanceOrderActivity.this.findViewById(R.id.linear_back),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
                        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                WindowManager.LayoutParams lp = getWindow().getAttributes();
                                // 当PopupWindow消失时,恢复其为原来的颜色
                                lp.alpha = 1f;
                                getWindow().setAttributes(lp);
                            }
                        });
                    }
                });
                // The warning popup is shown relative to linear_back.
                pop.showPopupWindow(linear_back);
                break;
            default:
                break;
        }
    }
    //清除支付方式的选中状态
    private void clearSelectState(ImageView iv_wx,ImageView iv_union) {
        // Resets both payment icons so that only one can be marked at a time; callers then select
        // the chosen one.
        iv_wx.setSelected(false);
        iv_union.setSelected(false);
    }

    //支付方式选择pop--支付页面
    public class SelectPicPopupWindow extends PopupWindow {
        /**
         * Payment-method popup. As an inner class it reads tv_total_price, writes payType and
         * calls createExerciseOrder on the enclosing activity.
         */
        private View mMenuView;
        private TextView tv_cancel,tv_sure,tv_pop_total,tv_pay_tip;
        private LinearLayout linear_pay_type,linear_pay_wx,linear_pay_union;
        private ImageView iv_pay_wx,iv_pay_union;


        public SelectPicPopupWindow(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the popup's own width and height settings below size the
            // content.
            mMenuView = inflater.inflate(R.layout.pop_window_exercise_pay, null);
            tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
            tv_sure = (TextView) mMenuView.findViewById(R.id.tv_sure);
            tv_pop_total = (TextView) mMenuView.findViewById(R.id.tv_pop_total);
            tv_pay_tip = (TextView) mMenuView.findViewById(R.id.tv_pay_tip);
            //支付方式
            linear_pay_type = (LinearLayout) mMenuView.findViewById(R.id.linear_pay_type);
            linear_pay_wx = (LinearLayout) mMenuView.findViewById(R.id.linear_pay_wx);
            linear_pay_union = (LinearLayout) mMenuView.findViewById(R.id.linear_pay_union);
            iv_pay_wx = (ImageView) mMenuView.findViewById(R.id.iv_pay_wx);
            iv_pay_union = (ImageView) mMenuView.findViewById(R.id.iv_pay_union);
            // The total is copied once at construction, so it reflects the prices as they stood
            // when the popup opened.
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
                    // With neither method selected, the method row shakes (10 px left, 100 ms, 3
                    // reversing repeats) and the tip appears. Otherwise the order is submitted and
                    // the popup dismisses, which restores window opacity.
                    if (!iv_pay_wx.isSelected()
                            && !iv_pay_union.isSelected()

                            ) {
                        TranslateAnimation animation = new TranslateAnimation(0, -10, 0, 0);
                        animation.setInterpolator(new OvershootInterpolator());
                        animation.setDuration(100);
                        animation.setRepeatCount(3);
                        animation.setRepeatMode(Animation.REVERSE);
                        linear_pay_type.startAnimation(animation);
                        tv_pay_tip.setVisibility(View.VISIBLE);
                    } else {
                        tv_pay_tip.setVisibility(View.INVISIBLE);
                        createExerciseOrder();
                        dismiss();
                    }
                }
            });
            //微信
            linear_pay_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectState(iv_pay_wx,iv_pay_union);
                    iv_pay_wx.setSelected(true);
                    // Selecting WeChat sets payType to 1, which createExerciseOrder sends as
                    // payChannel and uses to pick the WeChat branch.
                    payType = 1;
                    tv_pay_tip.setVisibility(View.INVISIBLE);
                }
            });
            //银联
            linear_pay_union.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectState(iv_pay_wx,iv_pay_union);
                    iv_pay_union.setSelected(true);
                    // Selecting the second method sets payType to 3, which routes the order reply
                    // to APPayAssistEx.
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

            // mMenuView添加OnTouchListener监听判断获取触屏位置,如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A finger lifted above the top of pop_layout, in the dimmed area over the
                    // sheet, dismisses the popup; returning true consumes every touch on the
                    // content view.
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
