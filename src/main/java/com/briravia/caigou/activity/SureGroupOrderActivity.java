/*
 * Shows a checkout screen for one group-buy item and walks the buyer from quantity choice through
 * payment. onCreate reads the Goods extra, fills the views and starts two requests: one for the
 * shop's chat contact and one for the default address. A loaded address triggers a freight
 * request, and its reply posts the runnable that recomputes the subtotal and the total. Each
 * quantity change asks for freight again. Submitting opens a bottom popup where the buyer picks a
 * pay channel. Confirming creates the order, then hands the signed parameters to either the WeChat
 * SDK or APPayAssistEx, whose result comes back through onActivityResult.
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

/**
 * Implements OnClickListener itself, so the back, quantity, chat and submit views all share
 * onClick and are told apart by view id.
 */
public class SureGroupOrderActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.iv_good_pic)
    ImageView iv_good_pic;
    @ViewInject(R.id.linear_chat)
    LinearLayout linear_chat;

    @ViewInject(R.id.tv_shop_name)
    TextView tv_shop_name;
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
    @ViewInject(R.id.rel_reduce)
    RelativeLayout rel_reduce;
    @ViewInject(R.id.tv_good_num)
    TextView tv_good_num;
    @ViewInject(R.id.iv_increase)
    ImageView iv_increase;
    @ViewInject(R.id.rel_increase)
    RelativeLayout rel_increase;
    @ViewInject(R.id.edit_remakes)
    EditText edit_remakes;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_freight)
    TextView tv_freight;
    @ViewInject(R.id.tv_total_price)
    TextView tv_total_price;
    @ViewInject(R.id.tv_submit_order)
    TextView tv_submit_order;
    @ViewInject(R.id.tv_receiver)
    TextView tv_receiver;
    @ViewInject(R.id.tv_phone_num)
    TextView tv_phone_num;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.tv_num)
    TextView tv_num;

    /**
     * Replaced by a fresh popup on every submit tap, so pay choices from an earlier popup are not
     * kept.
     */
    SelectPicPopupWindow menuWindow;
    private Goods goods;
    private String goodName;
    private int maxAmount;
    private int minAmount;
    private String singlePrice;
    private IWXAPI api;
    private String origin;
    private String unitPcs;
    private String unitPcsName;
    /**
     * Pay channel chosen in the popup: 1 selects the WeChat branch and 3 selects the APPayAssistEx
     * branch in createExerciseOrder. The value stays 0 until a choice is made, and the confirm
     * button refuses to submit in that state.
     */
    private int payType = 0;
    private int goodsActivityId;
    /**
     * Filled in by getAddress once the default address loads. It is then sent with both the
     * freight and the order requests.
     */
    private String addressId;
    private String provinceName;
    private String cityName;
    private String districtName;
    private String unitName;
    /**
     * Chat target id and name, set by getShopRY. The chat button does nothing while tarId is still
     * empty.
     */
    private String tarId;
    private String tarName;
    private int curGoodNum;
    private String goodsIcon;
    /**
     * Gson is used only to turn the order's signParam into the JSON string given to APPayAssistEx.
     */
    private GsonBuilder builder;
    private Gson gson;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_group_order);
        x.view().inject(this);
        // The IWXAPI created here is the one startWxPay later uses to send the payment request.
        api = WXAPIFactory.createWXAPI(this, "wx_app_id_placeholder");

        initView();
    }

    /**
     * Throws if the intent has no "goods" extra or the goods has no activity, because both are
     * dereferenced without checks.
     */
    private void initView() {
        goods = (Goods) getIntent().getSerializableExtra("goods");
        goodName = goods.getGoodsName();
        // The unit price comes from the goods activity, not the goods itself. It is kept as a
        // formatted string and parsed back to double wherever a subtotal is computed.
        singlePrice = NumberUitls.kp2Num(goods.getGoodsActivity().getGoodsPrice().doubleValue());
        origin = goods.getOriginal();
        unitPcs = goods.getUnitPcs();
        unitPcsName = goods.getUnitPcsName();
        // A minimum of zero or less is raised to 1, so the quantity never starts below one.
        if(goods.getMinAmount() <= 0) {
            minAmount = 1;
        } else {
            minAmount = goods.getMinAmount();
        }
        maxAmount = goods.getGoodsActivity().getMaxAmount();
        goodsActivityId = goods.getGoodsActivity().getId();
        unitName = goods.getUnitName();
        goodsIcon = goods.getGoodsIcon();
        // Defaults to 0 when the caller passes no quantity, which makes the display fall back to
        // minAmount below.
        curGoodNum = getIntent().getIntExtra("curGoodNum", 0);
        builder = new GsonBuilder();
        gson = builder.create();

        tv_shop_name.setText(goods.getShopName());
        tv_good_name.setText(goodName);
        tv_single_price.setText("¥ " + singlePrice);
        tv_origin.setText(origin + "产");
        tv_unit_pcs.setText("规格: " + unitPcs + unitPcsName);

        if(curGoodNum > 0) {
            // Clamps the requested quantity into [minAmount, maxAmount]. With min 2 and max 10, a
            // request of 15 shows 10 and a request of 1 shows 2.
            curGoodNum = Math.max(minAmount, Math.min(curGoodNum, maxAmount));
            tv_good_num.setText("" + curGoodNum);
        } else {
            tv_good_num.setText("" + minAmount);
        }
        // When the minimum equals the maximum the quantity is fixed, so both buttons are disabled.
        // Otherwise each button starts enabled only if the starting quantity can move that way.
        if(maxAmount == minAmount) {
            iv_reduce.setSelected(false);
            rel_reduce.setClickable(false);
            iv_increase.setSelected(false);
            rel_increase.setClickable(false);
        } else {
            // Reads the quantity back from the TextView, because either branch above may have set
            // it. The text view is the single source of the current quantity throughout this
            // class.
            int startNum = Integer.valueOf(tv_good_num.getText().toString().trim());
            iv_reduce.setSelected(startNum > minAmount);
            rel_reduce.setClickable(startNum > minAmount);
            iv_increase.setSelected(startNum < maxAmount);
            rel_increase.setClickable(startNum < maxAmount);
        }
        if(!TextUtils.isEmpty(tv_good_num.getText().toString())) {
            // Gives a first subtotal before freight is known. With price 12.50 and quantity 3 it
            // shows 37.5, formatted by kp2Num. The runnable later overwrites it once freight
            // arrives.
            Double prices = Double.parseDouble(singlePrice) * Double.parseDouble(tv_good_num.getText().toString());
            tv_price.setText(NumberUitls.kp2Num(prices));
            tv_num.setText("共" + Integer.valueOf(tv_good_num.getText().toString().trim()) + unitName +
                    "商品, 小计 ¥" + NumberUitls.kp2Num(tv_price.getText().toString().trim()));
        }


        // Appends an OSS image-processing query so the host returns a copy resized to 250 pixels
        // wide instead of the full image.
        Glide.with(this).load(goodsIcon + "?x-oss-process=image/resize,w_250")
                .into(iv_good_pic);
        initViewEvent();
        // Both requests are asynchronous and independent. The freight lookup is not started here
        // but only after the address succeeds, because it needs addressId.
        getShopRY(goods.getShopId());
        getAddress();

    }

    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        rel_reduce.setOnClickListener(this);
        rel_increase.setOnClickListener(this);
        tv_submit_order.setOnClickListener(this);
        linear_chat.setOnClickListener(this);
        // Clears the hint while the remarks box has focus and restores it when focus leaves.
        edit_remakes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    edit_remakes.setHint("");
                } else {
                    edit_remakes.setHint("请输入备注");
                }
            }
        });
    }

    /**
     * Fetches the shop's chat identity. On success it stores tarId and tarName and records the
     * contact locally through ChatBaseUtil. A non-zero code shows the server message, and network
     * failure is silently ignored.
     */
    private void getShopRY(Integer shopId) {
        Map<String, Object> map = new HashMap<>();
        map.put("shopId", shopId);
        Call<Example<RongYunInfo>> call =
                HttpMethods.getInstance().getGitHubService().getShopRY(map);
        call.enqueue(new Callback<Example<RongYunInfo>>() {
            @Override
            public void onResponse(Call<Example<RongYunInfo>> call, Response<Example<RongYunInfo>> response) {
                if(response.isSuccessful()) {
                    if(response.body().getCode() == 0) {
                        RongYunInfo info = response.body().getData();
                        tarId = info.getUserId();
                        tarName = info.getNick();

                        ChatBaseUtil.addPhoneToSqlite(SureGroupOrderActivity.this,
                                info.getUserId(), info.getPhone(),
                                info.getNick(), info.getHead());
                    } else {
                        MyUtil.Tosi(SureGroupOrderActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<RongYunInfo>> call, Throwable t) {

            }
        });
    }

    private void getAddress() {
        Map<String, Object> map = new HashMap<>();
        // The user id comes from PropertyConfig under USER_ID; the same key is read by the freight
        // and order requests.
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        Call<Example<Address>> call =
                HttpMethods.getInstance().getGitHubService().findDefaultsAddress(map);
        call.enqueue(new Callback<Example<Address>>() {
            @Override
            public void onResponse(Call<Example<Address>> call, Response<Example<Address>> response) {
                // Only a successful response with code 0 fills the address views. Any other reply
                // leaves them empty and freight is never requested.
                if(response.isSuccessful() && response.body().getCode() == 0) {
                    Address address = response.body().getData();
                    provinceName = address.getProvinceName();
                    cityName = address.getCityName();
                    districtName = address.getDistrictName();
                    tv_receiver.setText(address.getReceiptName());
                    tv_phone_num.setText(address.getReceiptPhone());
                    // Builds the displayed address by joining province, city, district and street
                    // with no separators. The first three parts are also kept for the order
                    // request.
                    tv_address.setText(provinceName + cityName + districtName + address.getAddress());
                    addressId = address.getId() + "";
                    // Chained here so freight is computed only after addressId exists.
                    getExerciseFreight();
                }
            }

            @Override
            public void onFailure(Call<Example<Address>> call, Throwable t) {
                MyUtil.Tosi(SureGroupOrderActivity.this, "获取收货地址失败");
            }
        });
    }

    /**
     * Asks the server for freight on the current address, goods activity and displayed quantity.
     * This runs on every quantity change, so the shown freight tracks the count.
     */
    private void getExerciseFreight() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this)
                .getInt("USER_ID"));
        map.put("addressId", addressId);
        map.put("goodsActivityId", goodsActivityId);
        map.put("goodsCount", Integer.valueOf(tv_good_num.getText().toString().trim()));
        map.put("marketId", PropertyConfig.getInstance(this)
                .getInt("MARKET_ID"));
        Call<Example<FreightPriceInfo>> call =
                HttpMethods.getInstance().getGitHubService().getExerciseFreight(map);
        call.enqueue(new Callback<Example<FreightPriceInfo>>() {
            @Override
            public void onResponse(Call<Example<FreightPriceInfo>> call, Response<Example<FreightPriceInfo>> response) {
                if(response.isSuccessful() && response.body().getCode() == 0) {
                    FreightPriceInfo info = response.body().getData();
                    // The freight text is later parsed with Double.parseDouble in the runnable, so
                    // it must stay a plain number without a currency sign.
                    tv_freight.setText("" + NumberUitls.kp2Num(info.getFreightPrice().doubleValue()));
                    // Recomputes the totals only after freight is set. If the request fails, the
                    // total keeps its previous value.
                    handler.post(runnable);
                } else if (response.body() != null) {
                    MyUtil.Tosi(SureGroupOrderActivity.this, response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<Example<FreightPriceInfo>> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the full order: user, address id and names, remarks, pay channel, goods activity,
     * quantity and market. The server reply carries the signed parameters for the chosen channel.
     */
    private void createExerciseOrder() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this)
                .getInt("USER_ID"));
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
        map.put("marketId", PropertyConfig.getInstance(this)
                .getInt("MARKET_ID"));
        Call<Example<PayBean>> call =
                HttpMethods.getInstance().getGitHubService().createExerciseOrder(map);
        call.enqueue(new Callback<Example<PayBean>>() {
            @Override
            public void onResponse(Call<Example<PayBean>> call, Response<Example<PayBean>> response) {
                if(response.isSuccessful() && response.body().getCode() == 0) {
                    PayBean bean = response.body().getData();
                    // payType is read again inside the callback. The branch follows whatever
                    // channel the popup last set, which the confirm button required to be 1 or 3.
                    if(payType == 1) {
                        String sign = bean.getSignParam().getSign();
                        String timestamp = bean.getSignParam().getTimestamp();
                        String partnerid = bean.getSignParam().getPartnerid();
                        String noncestr = bean.getSignParam().getNoncestr();
                        String prepayid = bean.getSignParam().getPrepayid();
                        String packageName = bean.getSignParam().getWxpackage();
                        String appid = bean.getSignParam().getAppid();
                        startWxPay(sign, timestamp, partnerid, noncestr, prepayid, appid, packageName);
                    } else if(payType == 3) {
                        // The whole signParam object is serialized to JSON and handed to
                        // APPayAssistEx as its pay data.
                        String payData = gson.toJson(bean.getSignParam(), signParam.class);
                        // On Android 7.0 and above, the overload that also takes this app's
                        // FileProvider authority is used. Older versions call the shorter
                        // overload.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            APPayAssistEx.startPay(SureGroupOrderActivity.this, payData,
                                    serverMode, "com.briravia.caigou.fileProvider");//7.0及以上
                        } else {
                            APPayAssistEx.startPay(SureGroupOrderActivity.this, payData, serverMode);
                        }
                    }
                } else if (response.body() != null) {
                    MyUtil.Tosi(SureGroupOrderActivity.this, response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<Example<PayBean>> call, Throwable t) {
                MyUtil.Tosi(SureGroupOrderActivity.this, "网络异常，请稍后重试");
            }
        });
    }

    /**
     * Stores the displayed total under SHOULD_PAY_PRICE before handing the request to the WeChat
     * API. This activity's onActivityResult has no WeChat branch, so the stored value is what
     * remains of the amount for this path.
     */
    private void startWxPay(String sign, String timestamp, String partnerid, String noncestr,
                            String prepayid, String appid, String wxpackage) {
        PropertyConfig.getInstance(this).save("SHOULD_PAY_PRICE",
                tv_total_price.getText().toString().trim());
        // Any exception while building or sending the request is printed and swallowed, leaving
        // the user on this screen.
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
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results under request code 1356 are handled here. Within that code, a null data
        // intent is ignored and the screen stays open.
        if(1356 == requestCode) {
            if (null != data) {
                String payRes = null;
                JSONObject resultJson;
                try {
                    // payRes is assigned before the other three keys are read. A missing
                    // payAmount, payTime or payOrderId throws after payRes is already set, so
                    // success is still detected. A missing extras bundle or result string throws
                    // NullPointerException, leaves payRes null and leads to the failure screen.
                    resultJson = new JSONObject(data.getExtras().getString("result"));
                    payRes = resultJson.getString("allinpay_pay_res");
                    resultJson.getString("payAmount");
                    resultJson.getString("payTime");
                    resultJson.getString("payOrderId");
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                // Exactly the value allinpay_pay_success counts as paid. Any other value,
                // including null, opens the failure screen. Both paths finish this activity.
                if (payRes != null && payRes.equals("allinpay_pay_success")) {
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

    /**
     * Passed unchanged as the mode argument to both APPayAssistEx.startPay calls.
     */
    String serverMode = "00";
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                finish();
                break;
            // Tapping reduce re-enables increase whenever the range is not fixed, because one step
            // down always leaves room to go up. With min 2 and a current value of 3, the display
            // becomes 2, reduce is disabled and freight is requested again.
            case R.id.rel_reduce:
                int curNum1 = Integer.valueOf(tv_good_num.getText().toString().trim());
                if(minAmount != maxAmount) {
                    iv_increase.setSelected(true);
                    rel_increase.setClickable(true);
                }
                // Guards against a reduce tap arriving while already at the minimum. It only
                // disables the button and skips the freight request.
                if(curNum1 <= minAmount) {
                    iv_reduce.setSelected(false);
                    rel_reduce.setClickable(false);
                    break;
                } else {
                    tv_good_num.setText(""+(curNum1 - 1));
                    if((curNum1-1) <= minAmount) {
                        iv_reduce.setSelected(false);
                        rel_reduce.setClickable(false);
                    }
                    getExerciseFreight();
                }
                break;
            case R.id.rel_increase:
                // Mirrors the reduce case. With max 5 and a current value of 4, the display
                // becomes 5 and increase is disabled. At the maximum, nothing changes and no
                // freight request is sent.
                if(minAmount != maxAmount) {
                    iv_reduce.setSelected(true);
                    rel_reduce.setClickable(true);
                }
                int curNum2 = Integer.valueOf(tv_good_num.getText().toString().trim());
                if(curNum2 < maxAmount) {
                    tv_good_num.setText(""+(curNum2 + 1));
                    if((curNum2 + 1) >= maxAmount) {
                        iv_increase.setSelected(false);
                        rel_increase.setClickable(false);
                    }
                    getExerciseFreight();
                }
                break;
            case R.id.linear_chat:
                // The chat opens only after getShopRY has supplied a target id.
                if(!TextUtils.isEmpty(tarId))
                    RongIM.getInstance().startPrivateChat(this, tarId, tarName);
                break;
            case R.id.tv_submit_order:
                // Dims the activity to half opacity while the popup is shown. The dismiss listener
                // below restores full opacity, whether the popup closes by cancel, confirm or an
                // outside tap.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);
                menuWindow = new SelectPicPopupWindow(this);
                // 显示窗口
                menuWindow.showAtLocation(this.findViewById(R.id.linear_back),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                //监听关闭事件
                menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    //在dismiss中恢复透明度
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
     * Clears both pay icons, so that the caller can select exactly one of them afterward.
     */
    private void clearSelectState(ImageView iv_wx, ImageView iv_union) {
        iv_wx.setSelected(false);
        iv_union.setSelected(false);
    }

    /**
     * Created with the activity on the main thread, so the posted runnable updates the views on
     * that thread.
     */
    private Handler handler = new Handler();
    /**
     * Recomputes the subtotal, the total and the summary from the unit price, the displayed
     * quantity and the displayed freight. With price 12.50, quantity 3 and freight 5.00, it shows
     * 37.5 and 42.5. If either the price or the freight text is empty, it shows 0.0 for both
     * freight and total instead.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(!TextUtils.isEmpty(tv_price.getText().toString()) && !TextUtils.isEmpty(tv_freight.getText().toString())) {
                Double prices = Double.parseDouble(singlePrice)
                        * Double.parseDouble(tv_good_num.getText().toString().trim());
                Double goodsTotalPrice = prices + Double.parseDouble(tv_freight.getText().toString());
                tv_price.setText("" + NumberUitls.kp2Num(prices));
                tv_total_price.setText(NumberUitls.kp2Num(goodsTotalPrice));
                tv_num.setText("共" + Integer.valueOf(tv_good_num.getText().toString().trim()) + unitName +
                        "商品, 小计 ¥" + NumberUitls.kp2Num(prices));
            } else {
                tv_freight.setText("0.0");
                tv_total_price.setText("0.0");
            }
        }
    };

    /*
     * 显示支付方式选择底部条
     */
    public class SelectPicPopupWindow extends PopupWindow {

        /**
         * Bottom sheet for choosing the pay channel. Its selections write the outer payType, and
         * its confirm button calls the outer createExerciseOrder.
         */
        private TextView tv_cancel;
        private TextView tv_sure;
        private View mMenuView;
        private LinearLayout linear_pay_wx;
        private LinearLayout linear_pay_union;
        private ImageView iv_pay_wx;
        private ImageView iv_pay_union;
        private TextView tv_pop_total;
        private TextView tv_pay_tip;
        private LinearLayout linear_pay_type;

        @SuppressWarnings("deprecation")
        public SelectPicPopupWindow(Activity mContext) {
            super(mContext);

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.pop_window_exercise_pay, null);

            tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
            tv_sure = (TextView) mMenuView.findViewById(R.id.tv_sure);
            tv_pop_total = (TextView) mMenuView.findViewById(R.id.tv_pop_total);
            tv_pay_tip = (TextView) mMenuView.findViewById(R.id.tv_pay_tip);
            linear_pay_type =(LinearLayout) mMenuView.findViewById(R.id.linear_pay_type);
            linear_pay_wx = (LinearLayout) mMenuView.findViewById(R.id.linear_pay_wx);
            linear_pay_union = (LinearLayout) mMenuView.findViewById(R.id.linear_pay_union);
            iv_pay_wx = (ImageView) mMenuView.findViewById(R.id.iv_pay_wx);
            iv_pay_union = (ImageView) mMenuView.findViewById(R.id.iv_pay_union);

            // Copies the total once, at construction. Later total updates do not reach an already
            // open popup.
            tv_pop_total.setText(tv_total_price.getText().toString().trim());

            //取消按钮
            tv_cancel.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    //销毁弹出框
                    dismiss();
                }
            });
            //确定
            tv_sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The order is created only when one of the two pay icons is selected.
                    // Otherwise the channel row shakes and the tip text appears.
                    if(iv_pay_wx.isSelected() || iv_pay_union.isSelected()) {
                        tv_pay_tip.setVisibility(View.INVISIBLE);
                        createExerciseOrder();
                        dismiss();
                    } else {
                        // Shakes the row 10 pixels to the left, in 100 ms steps. Three
                        // reverse-mode repeats bring it back to its start position.
                        TranslateAnimation animation = new TranslateAnimation(0,-10,0,0);
                        animation.setInterpolator(new OvershootInterpolator());
                        animation.setDuration(100);
                        animation.setRepeatCount(3);
                        animation.setRepeatMode(Animation.REVERSE);
                        linear_pay_type.startAnimation(animation);
                        tv_pay_tip.setVisibility(View.VISIBLE);

                    }

                }
            });

            //微信
            linear_pay_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectState(iv_pay_wx, iv_pay_union);
                    iv_pay_wx.setSelected(true);
                    // Sets the outer activity's payType, which createExerciseOrder reads when
                    // building and handling the order.
                    payType = 1;
                    tv_pay_tip.setVisibility(View.INVISIBLE);
                }
            });
            //银联
            linear_pay_union.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectState(iv_pay_wx, iv_pay_union);
                    iv_pay_union.setSelected(true);
                    // Value 3 routes the order's reply to the APPayAssistEx branch.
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
            ColorDrawable dw = new ColorDrawable(0x90000000);
            //设置SelectPicPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(dw);
            //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    // Touches are measured against the top of pop_layout inside the inflated view.
                    // Lifting a finger above it counts as an outside tap and closes the popup.
                    int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    // Returns true for every event, so the root view consumes all touches it
                    // receives, inside or outside the content.
                    return true;
                }
            });

        }
    }


}
