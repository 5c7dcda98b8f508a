/*
 * Drives an order-confirmation screen: it takes the selected cart goods and goods total from the
 * launching intent, shows the default address, freight, logistics text, per-shop coupons and one
 * platform coupon, then submits the order and starts payment. Network results chain together: the
 * cart ids lead to the address request, whose success triggers the freight query, which sets the
 * total and then asks for platform coupons; the list from couponHelper.getMyCoupon loads
 * separately at start and is split per shop. Three popup windows edit state held in fields: each
 * shop's current coupon in dataList, the checked flag of the first platform coupon, and
 * payType/payChannel. setTotalAmount recomputes the payable amount from the text already shown in
 * tv_price and tv_yqnp_coupon_amount plus freightPrice. createOrder sends all of this, then hands
 * off to the WeChat SDK, to APPayAssistEx (whose result comes back through onActivityResult), or
 * to a waiting screen for cash on delivery.
 */
package com.briravia.caigou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allinpay.appayassistex.APPayAssistEx;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.briravia.caigou.R;
import com.briravia.caigou.adapter.CouponPlatformAdapter;
import com.briravia.caigou.adapter.CouponUsefulAdapter;
import com.briravia.caigou.adapter.CouponUselessAdapter;
import com.briravia.caigou.adapter.SureOrderAdapter;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.Address;
import com.briravia.caigou.bean.AllCoupon;
import com.briravia.caigou.bean.CartInfo;
import com.briravia.caigou.bean.Coupon;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.FreightPriceInfo;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.bean.PayBean;
import com.briravia.caigou.bean.RemarkBean;
import com.briravia.caigou.bean.signParam;
import com.briravia.caigou.helper.CouponHelper;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.CheckBoxInterface;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.utils.SoftKeyboardUtil;
import com.briravia.caigou.weight.CustomListView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the listener for its own views, for CouponHelper's three result callbacks and for the
 * coupon adapters' check events, so all of this screen's events are routed back into the methods
 * below.
 */
public class SureOrderActivity extends BaseActivity implements View.OnClickListener,
        CouponHelper.GetCouponCallBack, CouponHelper.GetMyCouponCallBack, CheckBoxInterface, CouponHelper.GetMyPlatformCouponCallBack {

    @ViewInject(R.id.linear_top)
    LinearLayout linear_top;
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_receiver)
    TextView tv_receiver;
    @ViewInject(R.id.tv_phone_num)
    TextView tv_phone_num;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.mylistview)
    CustomListView mylistview;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_freight)
    TextView tv_freight;
    @ViewInject(R.id.tv_total_price)
    TextView tv_total_price;
    @ViewInject(R.id.tv_submit_order)
    TextView tv_submit_order;
    @ViewInject(R.id.tv_logist)
    TextView tv_logist;
    @ViewInject(R.id.tv_coupon_total_price)
    TextView tv_coupon_total_price;
    @ViewInject(R.id.linear_coupon_total_price)
    LinearLayout linear_coupon_total_price;
    @ViewInject(R.id.scroll_view)
    ScrollView scroll_view;
    @ViewInject(R.id.linear_bottom)
    LinearLayout linear_bottom;
    @ViewInject(R.id.linear_yqnp_coupon)
    LinearLayout linear_yqnp_coupon;
    @ViewInject(R.id.tv_yqnp_coupon_tip)
    TextView tv_yqnp_coupon_tip;
    @ViewInject(R.id.tv_yqnp_coupon_amount)
    TextView tv_yqnp_coupon_amount;
    @ViewInject(R.id.iv_coupon_help)
    ImageView iv_coupon_help;
    @ViewInject(R.id.tv_yqnp_coupon_tip_bottom)
    TextView tv_yqnp_coupon_tip_bottom;

    /**
     * Renders dataList, one row per shop; it is handed this activity as its coupon listener, so
     * row taps reach onClick.
     */
    private SureOrderAdapter mAdapter;
    private Handler handler;
    /**
     * One CartInfo per shop, taken from the intent; initView strips unchecked goods, and each
     * entry later carries its usable coupons and its current coupon (curCoupon), which createOrder
     * reads.
     */
    private List<CartInfo> dataList = new ArrayList<>();
    private String cartIds;
    private String addressId;
    /**
     * Stays empty; every shop is given this same list as a placeholder until onGetMyCouponSucc
     * assigns each shop its own filtered list.
     */
    private List<Coupon> tempCouponList = new ArrayList<>();
    /**
     * Filled by getCarIdList and joined into cartIds; it is never cleared, so each call appends
     * the ids again.
     */
    private List<Integer> cartIdList = new ArrayList<>();
    /**
     * Rebuilt on each createOrder from the shops' current coupons.
     */
    private List<Integer> couponIdList = new ArrayList<>();
    /**
     * Only shops whose remark is non-empty are added, rebuilt each time the submit button is
     * pressed.
     */
    private List<RemarkBean> remarkList = new ArrayList<>();
    /**
     * Filled by onGetCouponSucc for the shop whose coupon row was tapped; CouponPopWindow and
     * checkStatus index into it by position.
     */
    private List<Coupon> usefulCouponList = new ArrayList<>();
    private List<Coupon> uselessCouponList = new ArrayList<>();
    /**
     * All coupons returned by getMyCoupon, before they are split per shop by addCouponList.
     */
    private List<Coupon> myCouponList = new ArrayList<>();
    /**
     * Only index 0 is ever shown, checked or sent; its checked flag decides whether createOrder
     * adds platformCoupon.
     */
    private List<Coupon> platformCouponList = new ArrayList<>();
    private CouponHelper couponHelper;
    private CouponUsefulAdapter usefulAdapter;
    private CouponPlatformAdapter platformAdapter;
    /**
     * Raw string from the "TOTAL_PRICE" extra; it is passed to Double.parseDouble in
     * changeCouponPrice, in the platform-coupon checks and in YqnpCouponPopWindow, so it must hold
     * a plain number by then.
     */
    private String goodsPrice = null;
    /**
     * Starts at 0.0 so a total computed before the freight reply arrives adds no freight; replaced
     * by the value from getFreightPrice.
     */
    private Double freightPrice = 0.0;
    CouponPopWindow mCouponPopWindow;
    YqnpCouponPopWindow mYqnpCouponPopWindow;
    SelectPicPopupWindow menuWindow;
    private String provinceName, cityName, districtName;
    private IWXAPI api;
    private Integer payType = 1;//1：在线支付，2：货到付款
    /**
     * 0 means no channel picked; createOrder leaves payChannel out of the request in that case,
     * and choosing cash on delivery resets it to 0.
     */
    private Integer payChannel = 0;//1：微信支付，3：银联支付
    /**
     * Assigned only when the coupon popups are built, so checkStatus and checkPlatformStatus rely
     * on their popup having been created first.
     */
    private CheckBox checkbox_no_yqnp_coupon, checkbox_no_coupon;
    /**
     * Scratch accumulator reset at the start of each getTotalPriceByShop call.
     */
    Double totalMoney = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_order);
        // Binds every @ViewInject field; this must run before initView, which touches those views.
        x.view().inject(this);
        //初始化微信api
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // Registers the app id with the WeChat SDK so that later api.sendReq calls in startWxPay
        // can launch payment.
        api.registerApp("YOUR_WX_APP_ID");
        initView();
    }

    /**
     * Prepares the screen and starts the loading chain: it cleans the goods list, resets each
     * shop's coupon state, triggers getCarIdList (which starts the address, freight and logistics
     * requests) and fetches the user's coupons.
     */
    private void initView() {
        // The activity serves as all four CouponHelper callback targets, so results arrive in
        // onGetCouponSucc, onGetMyCouponSucc and onGetMyPlatformCouponSucc.
        couponHelper = new CouponHelper(this, this, this, this);
        initHandler();
        scroll_view.setVisibility(View.VISIBLE);
        linear_bottom.setVisibility(View.VISIBLE);

        linear_top.setFocusable(true);
        linear_top.setFocusableInTouchMode(true);
        // The top bar takes focus at start so that no other view in the layout receives initial
        // focus.
        linear_top.requestFocus();
        goodsPrice = getIntent().getStringExtra("TOTAL_PRICE");
        dataList = (List<CartInfo>) getIntent().getSerializableExtra("SELECTED_GOODS");
        // Guards against a missing extra and against the literal text "null"; otherwise tv_price
        // keeps its layout text.
        if (goodsPrice != null && !goodsPrice.equals("null") && !goodsPrice.equals("")) {
            tv_price.setText(goodsPrice);
        }
        if (dataList != null && !dataList.isEmpty()) {
            for (CartInfo bean : dataList) {
                // An explicit Iterator is used because removing from the goods list inside a
                // for-each loop would throw ConcurrentModificationException; afterwards each shop
                // holds only checked goods.
                Iterator<Goods> goodsIter = bean.getGoodses().iterator();
                while (goodsIter.hasNext()) {
                    Goods goods = goodsIter.next();
                    if (!goods.isGoodChecked()) {
                        goodsIter.remove();
                    }
                }
            }

            // Every shop starts with the shared empty coupon list, useCoupon true and no current
            // coupon, until the coupon callbacks fill them in.
            for (CartInfo bean : dataList) {
                bean.setUsefulCoupons(tempCouponList);
                bean.setUseCoupon(true);
                bean.setCurCoupon(null);
            }
            // With an empty or missing goods list none of the address, freight or logistics
            // requests are started.
            if (dataList.size() > 0) {
                getCarIdList(dataList);
            }
        }

        mAdapter = new SureOrderAdapter(SureOrderActivity.this, dataList);
        mylistview.setAdapter(mAdapter);
        mAdapter.setCouponListener(SureOrderActivity.this);
        initViewEvent();
        // Runs independently of the address/freight chain; its result arrives in
        // onGetMyCouponSucc.
        couponHelper.getMyCoupon();
    }

    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        tv_submit_order.setOnClickListener(this);
        linear_yqnp_coupon.setOnClickListener(this);
        iv_coupon_help.setOnClickListener(this);
    }

    /**
     * The tag is read only for the linear_coupon case, where it carries the shop's row position as
     * an Integer.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        switch (v.getId()) {
            case R.id.linear_back:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                this.finish();
                break;
            case R.id.iv_coupon_help:
                Intent intent = new Intent(this, SendRuleActivity.class);
                startActivity(intent);
                break;
            // These clicks come from list rows, since the activity was passed to the adapter as
            // its coupon listener; the shop's own goods total is sent so the helper can sort its
            // coupons into usable and unusable, answered in onGetCouponSucc.
            case R.id.linear_coupon:
                //商家优惠券
                if (tag != null && tag instanceof Integer) {
                    int position = (int) tag;
                    couponHelper.getCouponByShopId(dataList.get(position).getShopId(), getTotalPriceByShop(position), position);
                }
                break;
            case R.id.tv_submit_order:
                // Remarks are collected each time the payment popup opens, so edits made after
                // closing it are picked up on the next press.
                remarkList.clear();
                for (int i = 0; i < dataList.size(); i++) {
                    RemarkBean bean = new RemarkBean(dataList.get(i).getShopId(), dataList.get(i).getRemark());
                    if (!TextUtils.isEmpty(bean.getRemark()))
                        remarkList.add(bean);
                }
                // Dims the activity window to half opacity while the popup shows; the dismiss
                // listener below restores full opacity.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);
                menuWindow = new SelectPicPopupWindow(SureOrderActivity.this);
                menuWindow.showAtLocation(findViewById(R.id.linear_back), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                //添加pop窗口关闭事件
                menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1.0f;
                        getWindow().setAttributes(lp);
                    }
                });
                break;
            case R.id.linear_yqnp_coupon:
                // Any earlier platform-coupon popup is dismissed so only one is on screen; the
                // passed position 0 does not affect its content.
                if (mYqnpCouponPopWindow != null) {
                    mYqnpCouponPopWindow.dismiss();
                }
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.5f;
                getWindow().setAttributes(params);
                mYqnpCouponPopWindow = new YqnpCouponPopWindow(this, 0);
                mYqnpCouponPopWindow.showAtLocation(findViewById(R.id.linear_back), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                //添加pop窗口关闭事件
                mYqnpCouponPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1.0f;
                        getWindow().setAttributes(lp);
                    }
                });
                break;
        }
    }

    /**
     * Sums count × sale price of the shop's checked goods, each product rounded by calculateMoney.
     * Example: 2 items at 3.5 plus 1 item at 4.0 give 7.0 + 4.0 = 11.0, then formatted by
     * NumberUitls.kp2Num for the coupon request.
     */
    private String getTotalPriceByShop(int position) {
        totalMoney = 0.0;
        for (int i = 0; i < dataList.get(position).getGoodses().size(); i++) {
            if (dataList.get(position).getGoodses().get(i).isGoodChecked()) {
                totalMoney += calculateMoney(dataList.get(position).getGoodses().get(i).getCount(), dataList.get(position).getGoodses().get(i).getSalePrice());
            }
        }
        return NumberUitls.kp2Num(totalMoney.doubleValue());
    }

    private void initHandler() {
        // Message code 1 re-runs getCarIdList on dataList, which appends ids and restarts the
        // address and logistics requests.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        getCarIdList(dataList);
                        break;
                    default:
                        break;
                }

            }

        };
    }


    /**
     * 获取默认收货地址
     */
    private void getAddress() {
        // On success it fills the receiver, phone and full address (province, city, district and
        // street joined without separators) and stores addressId, which both getFreightPrice and
        // createOrder need, so freight is only queried after this reply. A non-zero code leaves
        // the screen unchanged without a message.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        Call<Example<Address>> call = HttpMethods.getInstance().getGitHubService().findDefaultsAddress(map);
        call.enqueue(new retrofit2.Callback<Example<Address>>() {
            @Override
            public void onResponse(Call<Example<Address>> call, Response<Example<Address>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        Address address = response.body().getData();
                        provinceName = address.getProvinceName();
                        cityName = address.getCityName();
                        districtName = address.getDistrictName();
                        tv_receiver.setText(address.getReceiptName());
                        tv_phone_num.setText(address.getReceiptPhone());
                        tv_address.setText(provinceName + cityName + districtName + address.getAddress());
                        addressId = address.getId().toString();
                        getFreightPrice();
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Address>> call, Throwable t) {
                MyUtil.Tosi(SureOrderActivity.this, "获取收货地址失败");
            }
        });
    }

    //获取cart_id数组
    private void getCarIdList(List<CartInfo> dataList) {
        for (CartInfo cartInfo : dataList) {
            for (Goods goods : cartInfo.getGoodses()) {
                if (goods.isGoodChecked()) {
                    cartIdList.add(goods.getCartId());
                }
            }
        }
        cartIds = StringUtils.join(cartIdList, ",");
        getAddress();
        getLogist();
    }

    /**
     * 查询运费
     */
    private void getFreightPrice() {
        // The cart ids are wrapped in brackets to form a JSON-style array, e.g. "[3,4,5]".
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("addressId", addressId);
        map.put("cartIds", "[" + cartIds + "]");
        map.put("marketId", PropertyConfig.getInstance(this).getInt("MARKET_ID"));

        Call<Example<FreightPriceInfo>> call = HttpMethods.getInstance().getGitHubService().getFreightPrice(map);
        call.enqueue(new retrofit2.Callback<Example<FreightPriceInfo>>() {
            @Override
            public void onResponse(Call<Example<FreightPriceInfo>> call, Response<Example<FreightPriceInfo>> response) {
                if (response.isSuccessful()) {
                    // Order matters here: freightPrice must be set before setTotalAmount and
                    // before the platform-coupon reply, which caps the coupon amount at this
                    // freight.
                    if (response.body().getCode() == 0) {
                        FreightPriceInfo info = response.body().getData();
                        freightPrice = info.getFreightPrice();
                        tv_freight.setText(NumberUitls.kp2Num(freightPrice));
                        //设置订单总价
                        setTotalAmount();
                        //获取平台券
                        couponHelper.getMyPlatformCoupon();
                    } else {
                        MyUtil.Tosi(SureOrderActivity.this, response.body().getMessage());
                    }

                }
            }

            @Override
            public void onFailure(Call<Example<FreightPriceInfo>> call, Throwable t) {

            }
        });
    }

    private void getLogist() {
        //调取物流信息
        Map<String, Object> map = new HashMap<>();

        // Sends an empty parameter map; a non-zero code shows the server message, and a network
        // failure is silently ignored.
        Call<Example<String>> call = HttpMethods.getInstance().getGitHubService().getLogist(map);
        call.enqueue(new retrofit2.Callback<Example<String>>() {
            @Override
            public void onResponse(Call<Example<String>> call, Response<Example<String>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        String logist = response.body().getData();
                        tv_logist.setText(logist);
                    } else {
                        MyUtil.Tosi(SureOrderActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<String>> call, Throwable t) {

            }
        });
    }

    /**
     * Builds the order request from the state gathered on this screen and, on success, starts the
     * payment path chosen in SelectPicPopupWindow.
     */
    private void createOrder() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Gson renders an empty list as "[]", so the remarks entry is sent even when no shop has a
        // remark.
        String remarks = gson.toJson(remarkList);
        //获取couponId数组
        couponIdList.clear();
        // Each shop contributes its current coupon's userCouponId; shops without one are skipped,
        // so with no coupons couponJson becomes "[]", and with coupons 12 and 15 it becomes
        // "[12,15]".
        for (CartInfo info : dataList) {
            if (info.getCurCoupon() != null) {
                couponIdList.add(info.getCurCoupon().getUserCouponId());
            }
        }
        String couponIds = StringUtils.join(couponIdList, ",");
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("cartIds", "[" + cartIds + "]");
        map.put("payType", payType);
        map.put("deliveryType", 1);
        map.put("provinceName", provinceName);
        map.put("cityName", cityName);
        map.put("districtName", districtName);
        map.put("receiptAddressId", addressId);
        map.put("versionCode", "1.0");
        map.put("marketId", PropertyConfig.getInstance(this).getInt("MARKET_ID"));
        map.put("couponJson", "[" + couponIds + "]");
        if (!TextUtils.isEmpty(remarks)) {
            map.put("remarks", remarks);
        }
        // A channel is sent only for online payment after the user picked one; cash on delivery
        // keeps it at 0 and leaves the key out.
        if (payChannel != 0) {
            map.put("payChannel", payChannel);
        }
        // Only the first platform coupon can be applied, and only while its checked flag is set.
        if (platformCouponList.size() > 0) {
            if (platformCouponList.get(0).isChecked()) {
                map.put("platformCoupon", platformCouponList.get(0).getUserCouponId());
            }
        }

        showLoadingDialog("正在创建订单");
        Call<Example<PayBean>> call = HttpMethods.getInstance().getGitHubService().createOrder(map);
        call.enqueue(new retrofit2.Callback<Example<PayBean>>() {
            @Override
            public void onResponse(Call<Example<PayBean>> call, Response<Example<PayBean>> response) {
                hideDialog();
                if (response.isSuccessful()) {
                    // On success the cart screen is told to close through the CLOSE_SHOPPING_CART
                    // broadcast before any payment starts.
                    if (response.body().getCode() == 0) {
                        sendBroadCast();
                        String pay_total_price = tv_total_price.getText().toString().trim();
                        // Payment only starts if a total is shown; an empty or "null" total leaves
                        // the user on this screen after the order is created.
                        if (pay_total_price != null && !pay_total_price.equals("null") && !pay_total_price.equals("")) {
                            if (payType == 1) {
                                PayBean bean = response.body().getData();
                                // Channel 1 passes the server's sign parameters to the WeChat SDK;
                                // channel 3 serialises the whole signParam to JSON for
                                // APPayAssistEx.startPay.
                                if (payChannel == 1) {
                                    //微信支付
                                    String sign = bean.getSignParam().getSign();
                                    String timestamp = bean.getSignParam().getTimestamp();
                                    String partnerid = bean.getSignParam().getPartnerid();
                                    String noncestr = bean.getSignParam().getNoncestr();
                                    String prepayid = bean.getSignParam().getPrepayid();
                                    String packageName = bean.getSignParam().getWxpackage();
                                    String appid = bean.getSignParam().getAppid();
                                    startWxPay(sign, timestamp, partnerid, noncestr, prepayid, appid, packageName);
                                } else if (payChannel == 3) {
                                    //银联支付
                                    GsonBuilder builder = new GsonBuilder();
                                    Gson gson = builder.create();
                                    String payData = gson.toJson(bean.getSignParam(), signParam.class);
                                    // On API level 24 and above an extra file-provider argument is
                                    // passed to startPay; older versions use the three-argument
                                    // call.
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        APPayAssistEx.startPay(SureOrderActivity.this, payData, "00", "com.briravia.caigou.fileProvider");
                                    } else {
                                        APPayAssistEx.startPay(SureOrderActivity.this, payData, "00");
                                    }
                                }
                            } else {
                                // Cash on delivery needs no payment step, so it goes straight to
                                // the waiting screen with the displayed total and closes this one.
                                Intent intent = new Intent(SureOrderActivity.this, WaitGoodsActivity.class);
                                intent.putExtra("PAY_TOTAL_PRICE", tv_total_price.getText().toString().trim());
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        hideDialog();
                        MyUtil.Tosi(SureOrderActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<PayBean>> call, Throwable t) {
                hideDialog();
                MyUtil.Tosi(SureOrderActivity.this, "网络异常，订单提交失败");
            }
        });
    }

    //微信支付
    private void startWxPay(String sign, String timestamp, String partnerid, String noncestr,
                            String prepayid, String appid, String packageName) {
        // Saves the displayed total under "SHOULD_PAY_PRICE" before the WeChat app takes over.
        PropertyConfig.getInstance(this).save("SHOULD_PAY_PRICE", tv_total_price.getText().toString().trim());
        try {
            PayReq request = new PayReq();
            request.appId = appid;
            request.partnerId = partnerid;
            request.prepayId = prepayid;
            request.nonceStr = noncestr;
            request.timeStamp = timestamp;
            request.packageValue = packageName;
            request.sign = sign;
            // sendReq returns false when the request could not be handed to WeChat, which is
            // reported with a toast; exceptions are only printed.
            boolean isSend = api.sendReq(request);
            if (!isSend) {
                MyUtil.Tosi(this, "启动微信失败");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles the pay result that arrives with request code 1356: the "result" extra is parsed as
     * JSON and only "allinpay_pay_success" in allinpay_pay_res leads to the success screen. A
     * missing extra or key leaves payRes null, which falls to the failure screen; both paths close
     * this activity, and a null data Intent does nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1356 == requestCode) {
            if (data != null) {
                String payRes = null;
                try {
                    JSONObject resultJson = new JSONObject(data.getExtras().getString("result"));
                    payRes = resultJson.getString("allinpay_pay_res");
                    String payAmount = resultJson.getString("payAmount");
                    String payTime = resultJson.getString("payTime");
                    String payOrderId = resultJson.getString("payOrderId");
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }

                if (payRes != null && payRes.equals("allinpay_pay_success")) {
                    Intent i = new Intent(SureOrderActivity.this, PaySuccessTipActivity.class);
                    i.putExtra("PAY_TOTAL_PRICE", tv_total_price.getText().toString().trim());
                    startActivity(i);
                    this.finish();
                } else {
                    Intent i = new Intent(SureOrderActivity.this, PayFailedTipActivity.class);
                    startActivity(i);
                    this.finish();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sent after a successful order creation, before payment, so the shopping cart screen can
     * close itself.
     */
    private void sendBroadCast() {
        Intent intent = new Intent();
        intent.setAction("CLOSE_SHOPPING_CART");
        sendBroadcast(intent);
    }

    /**
     * Refills the usable and unusable lists for one shop, then rebuilds the shop-coupon popup for
     * that row position; any popup already shown is dismissed first.
     */
    @Override
    public void onGetCouponSucc(AllCoupon data, int position) {
        usefulCouponList.clear();
        uselessCouponList.clear();
        if (data.getYES().size() > 0)
            usefulCouponList.addAll(data.getYES());
        if (data.getNO().size() > 0)
            uselessCouponList.addAll(data.getNO());
        if (mCouponPopWindow != null) {
            mCouponPopWindow.dismiss();
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        mCouponPopWindow = new CouponPopWindow(this, position);
        mCouponPopWindow.showAtLocation(findViewById(R.id.linear_back), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        //添加pop窗口关闭事件
        mCouponPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public void onGetCouponFail(String msg) {
        MyUtil.Tosi(this, msg);
    }


    /**
     * Each shop receives a fresh list of the coupons whose shopId matches its own; with an empty
     * reply the shops keep the empty placeholder list.
     */
    @Override
    public void onGetMyCouponSucc(List<Coupon> list) {
        myCouponList.clear();
        if (list.size() > 0) {
            myCouponList.addAll(list);
            for (int i = 0; i < dataList.size(); i++) {
                dataList.get(i).setUsefulCoupons(addCouponList(dataList.get(i).getShopId()));
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGetMyCouponFail(String msg) {
        MyUtil.Tosi(this, msg);
    }

    /**
     * Linear filter over myCouponList; a shop with no matching coupons gets an empty list, never
     * null.
     */
    private List<Coupon> addCouponList(int shopId) {
        List<Coupon> temp = new ArrayList<>();
        temp.clear();
        for (int i = 0; i < myCouponList.size(); i++) {
            if (myCouponList.get(i).getShopId() == shopId) {
                temp.add(myCouponList.get(i));
            }
        }
        return temp;
    }

    /**
     * Adds up the amounts of every shop's current coupon and shows the goods price minus that sum.
     * Example: goodsPrice "200" with coupons of 10 and 5 shows 185 in tv_price, and setTotalAmount
     * then builds on that value.
     */
    public void changeCouponPrice() {
        Double totalCouponPrice = 0.0;
        for (CartInfo info : dataList) {
            if (info.getCurCoupon() != null) {
                totalCouponPrice += info.getCurCoupon().getAmount();
            }
        }
        if (totalCouponPrice > 0.0) {
            linear_coupon_total_price.setVisibility(View.VISIBLE);
            tv_coupon_total_price.setText(NumberUitls.kp2Num(totalCouponPrice));
        } else {
            linear_coupon_total_price.setVisibility(View.GONE);
        }
        tv_price.setText(NumberUitls.kp2Num(Double.parseDouble(goodsPrice) - totalCouponPrice));
        //设置订单总价
        setTotalAmount();
    }

    /**
     * Applies the first platform coupon automatically when the goods total reaches its use
     * threshold; the shown discount is capped at the freight. Example: goods 120, threshold 99,
     * coupon 10, freight 8 shows 8.00; with coupon 5 it shows 5.00. Below the threshold, or with
     * no coupons, the amount is "0.00" and the coupon stays unchecked.
     */
    @Override
    public void onGetMyPlatformCouponSucc(List<Coupon> list) {
        platformCouponList.clear();
        if (list.size() > 0) {
            platformCouponList.addAll(list);
            if (Double.parseDouble(goodsPrice) >= platformCouponList.get(0).getUseAmount()) {
                tv_yqnp_coupon_tip.setText("免邮券");
                platformCouponList.get(0).setChecked(true);
                if (platformCouponList.get(0).getAmount() >= freightPrice) {
                    //优惠券大于等于运费
                    tv_yqnp_coupon_amount.setText(NumberUitls.kp2Num(freightPrice));
                } else {
                    tv_yqnp_coupon_amount.setText(NumberUitls.kp2Num(platformCouponList.get(0).getAmount()));
                }
                tv_yqnp_coupon_tip_bottom.setText("免邮券");
            } else {
                tv_yqnp_coupon_amount.setText("0.00");
                tv_yqnp_coupon_tip_bottom.setText("无平台券可用");
                tv_yqnp_coupon_tip.setText("无平台券可用");
            }
        } else {
            tv_yqnp_coupon_amount.setText("0.00");
            tv_yqnp_coupon_tip_bottom.setText("无平台券可用");
            tv_yqnp_coupon_tip.setText("无平台券可用");
        }
        //设置订单总价
        setTotalAmount();
    }

    @Override
    public void onGetMyPlatformCouponFail(String msg) {
        MyUtil.Tosi(this, msg);
    }

    /**
     * Payable total = shown goods price + freight − shown platform discount, floored at zero.
     * Example: "100.00" + 8.0 − "8.00" gives 100.00; "5.00" + 0.0 − "8.00" gives −3, so "0.00" is
     * shown. Both text views must hold parseable numbers when this runs.
     */
    private void setTotalAmount() {
        if (freightPrice != null && !freightPrice.equals("") && !freightPrice.equals("null")) {
            Double totalPrice = Double.parseDouble(tv_price.getText().toString().trim()) + freightPrice - Double.parseDouble(tv_yqnp_coupon_amount.getText().toString().trim());
            if (totalPrice >= 0) {
                tv_total_price.setText(NumberUitls.kp2Num(totalPrice));
            } else {
                tv_total_price.setText("0.00");
            }
        }
    }

    private void clearSelectState(ImageView iv_wx, ImageView iv_union) {
        iv_wx.setSelected(false);
        iv_union.setSelected(false);
    }

    /**
     * Multiplies then rounds to two decimals through DecimalFormat; Locale.US fixes "." as the
     * separator so Double.parseDouble can read the result under any device locale. Example: 2 ×
     * 3.333 = 6.666 → "6.67" → 6.67.
     */
    public static Double calculateMoney(Integer count, Double price) {
        DecimalFormat dformat = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        return Double.parseDouble(dformat.format(count * price));
    }

    @Override
    public void checkStatus(int position, boolean isChecked) {
        checkbox_no_coupon.setChecked(false);
        Coupon curCoupon = usefulCouponList.get(position);
        for (int i = 0; i < usefulCouponList.size(); i++) {
            if (i != position) {
                usefulCouponList.get(i).setChecked(false);
            }
        }
        usefulAdapter.notifyDataSetChanged();
        if (mCouponPopWindow != null) {
            mCouponPopWindow.dismiss();
        }
        changeCurCoupon(curCoupon);
    }


    @Override
    public void checkPlatformStatus(int position, boolean isChecked) {
        checkbox_no_yqnp_coupon.setChecked(false);
        tv_yqnp_coupon_tip.setText("免邮券");
        platformAdapter.notifyDataSetChanged();
        if (platformCouponList.get(0).getAmount() >= freightPrice) {
            tv_yqnp_coupon_amount.setText(NumberUitls.kp2Num(freightPrice));
        } else {
            tv_yqnp_coupon_amount.setText(NumberUitls.kp2Num(platformCouponList.get(0).getAmount()));
        }
        tv_yqnp_coupon_tip_bottom.setText("免邮券");

        if (mYqnpCouponPopWindow != null) {
            mYqnpCouponPopWindow.dismiss();
        }
        setTotalAmount();
    }

    /**
     * Looks through every shop's usable coupons for one with the same userCouponId and makes it
     * that shop's current coupon, then redraws the rows.
     */
    private void changeCurCoupon(Coupon coup) {
        for (CartInfo info : dataList) {
            for (Coupon coupon : info.getUsefulCoupons()) {
                if (coupon.getUserCouponId() == coup.getUserCouponId()) {
                    info.setCurCoupon(coupon);
                    info.setUseCoupon(true);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Bottom sheet listing one shop's usable and unusable coupons; it reads usefulCouponList and
     * uselessCouponList, which onGetCouponSucc fills just before creating it.
     */
    public class CouponPopWindow extends PopupWindow {
        private View mView;
        private CustomListView list_useful_coupon, list_useless_coupon;
        private LinearLayout linear_have_coupon, linear_no_coupon;
        private RelativeLayout rel_check;

        public CouponPopWindow(final Activity context, final int position) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = inflater.inflate(R.layout.pop_coupon_list, null);
            linear_no_coupon = (LinearLayout) mView.findViewById(R.id.linear_no_coupon);
            linear_have_coupon = (LinearLayout) mView.findViewById(R.id.linear_have_coupon);
            list_useful_coupon = (CustomListView) mView.findViewById(R.id.list_useful_coupon);
            list_useless_coupon = (CustomListView) mView.findViewById(R.id.list_useless_coupon);
            rel_check = (RelativeLayout) mView.findViewById(R.id.rel_check);
            // Stored in the activity field so checkStatus can untick it when a coupon is chosen.
            checkbox_no_coupon = (CheckBox) mView.findViewById(R.id.checkbox_no_coupon);
            if (uselessCouponList.size() > 0 || usefulCouponList.size() > 0) {
                linear_no_coupon.setVisibility(View.GONE);
                linear_have_coupon.setVisibility(View.VISIBLE);
                if (usefulCouponList.size() > 0) {
                    View headView = inflater.inflate(R.layout.item_head_useful_coupon, null);
                    TextView tv_num = (TextView) headView.findViewById(R.id.tv_num);
                    list_useful_coupon.addHeaderView(headView);
                    tv_num.setText("可用优惠券（" + usefulCouponList.size() + "）");
                    // Pre-checks the coupon that matches the shop's current coupon; with no
                    // current coupon the "no coupon" box is ticked instead.
                    if (dataList.get(position).getCurCoupon() != null) {
                        for (Coupon info : usefulCouponList) {
                            if (info.getUserCouponId() == dataList.get(position).getCurCoupon().getUserCouponId()) {
                                info.setChecked(true);
                            } else {
                                info.setChecked(false);
                            }
                        }
                    } else {
                        checkbox_no_coupon.setChecked(true);
                    }
                    usefulAdapter = new CouponUsefulAdapter(context, usefulCouponList);
                    list_useful_coupon.setAdapter(usefulAdapter);
                    usefulAdapter.setCheckBoxInterface(SureOrderActivity.this);
                }
                if (uselessCouponList.size() > 0) {
                    View headView = inflater.inflate(R.layout.item_head_useful_coupon, null);
                    TextView tv_num = (TextView) headView.findViewById(R.id.tv_num);
                    list_useless_coupon.addHeaderView(headView);
                    tv_num.setText("不可用优惠券（" + uselessCouponList.size() + "）");
                    CouponUselessAdapter adapter = new CouponUselessAdapter(context, uselessCouponList);
                    list_useless_coupon.setAdapter(adapter);
                }
                // Choosing "no coupon" clears every check, closes the popup and marks the shop as
                // having no coupon, so createOrder sends nothing for this shop.
                rel_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkbox_no_coupon.setChecked(true);
                        for (int i = 0; i < usefulCouponList.size(); i++) {
                            usefulCouponList.get(i).setChecked(false);
                        }
                        if (usefulAdapter != null) {
                            usefulAdapter.notifyDataSetChanged();
                        }
                        if (mCouponPopWindow != null) {
                            mCouponPopWindow.dismiss();
                        }
                        dataList.get(position).setCurCoupon(null);
                        dataList.get(position).setUseCoupon(false);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                linear_no_coupon.setVisibility(View.VISIBLE);
                linear_have_coupon.setVisibility(View.GONE);
            }
            // 设置View
            this.setContentView(mView);
            // 设置宽高
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体可点击
            this.setFocusable(true);
            // 设置弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x90000000);
            // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
            this.setBackgroundDrawable(dw);

        }
    }

    /**
     * Payment-method sheet: the first level picks cash on delivery or online payment, the second
     * picks the online channel, and confirming calls createOrder only when a complete choice
     * exists.
     */
    public class SelectPicPopupWindow extends PopupWindow {

        private TextView tv_cancel, tv_sure, tv_pop_total,tv_pay_tip;
        private LinearLayout linear_big_type, linear_small_type;
        private LinearLayout linear_pay_wx, linear_pay_union, linear_pay_offline, linear_pay_online;
        private ImageView iv_pay_wx, iv_pay_union, iv_pay_offline, iv_pay_online;
        private View mMenuView;

        public SelectPicPopupWindow(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.pop_window_pay, null);
            tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
            tv_sure = (TextView) mMenuView.findViewById(R.id.tv_sure);
            tv_pop_total = (TextView) mMenuView.findViewById(R.id.tv_pop_total);
            tv_pay_tip = (TextView) mMenuView.findViewById(R.id.tv_pay_tip);
            linear_big_type = (LinearLayout) mMenuView.findViewById(R.id.linear_big_type);
            linear_small_type = (LinearLayout) mMenuView.findViewById(R.id.linear_small_type);
            linear_pay_offline = (LinearLayout) mMenuView.findViewById(R.id.linear_pay_offline);
            linear_pay_online = (LinearLayout) mMenuView.findViewById(R.id.linear_pay_online);
            linear_pay_wx = (LinearLayout) mMenuView.findViewById(R.id.linear_pay_wx);
            linear_pay_union = (LinearLayout) mMenuView.findViewById(R.id.linear_pay_union);
            iv_pay_offline = (ImageView) mMenuView.findViewById(R.id.iv_pay_offline);
            iv_pay_online = (ImageView) mMenuView.findViewById(R.id.iv_pay_online);
            iv_pay_wx = (ImageView) mMenuView.findViewById(R.id.iv_pay_wx);
            iv_pay_union = (ImageView) mMenuView.findViewById(R.id.iv_pay_union);

            //显示应付总额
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
                    // Validation order: cash on delivery needs nothing more, online payment also
                    // needs a channel, and with no choice at all the first-level row is shaken and
                    // the tip is shown.
                    if (iv_pay_offline.isSelected()) {//货到付款
                        tv_pay_tip.setVisibility(View.INVISIBLE);
                        createOrder();
                        dismiss();
                    } else if (iv_pay_online.isSelected()) {//在线支付
                        if (iv_pay_wx.isSelected() || iv_pay_union.isSelected()) {
                            tv_pay_tip.setVisibility(View.INVISIBLE);
                            createOrder();
                            dismiss();
                        } else {
                            // Shakes the channel row 10 px left and back: 100 ms per pass,
                            // repeated 3 times in reverse mode, so 4 passes of about 400 ms in
                            // total.
                            TranslateAnimation animation = new TranslateAnimation(0f, -10f, 0f, 0f);
                            animation.setInterpolator(new OvershootInterpolator());
                            animation.setDuration(100);
                            animation.setRepeatCount(3);
                            animation.setRepeatMode(Animation.REVERSE);
                            linear_small_type.startAnimation(animation);
                            tv_pay_tip.setVisibility(View.VISIBLE);
                        }
                    } else {
                        TranslateAnimation animation = new TranslateAnimation(0f, -10f, 0f, 0f);
                        animation.setInterpolator(new OvershootInterpolator());
                        animation.setDuration(100);
                        animation.setRepeatCount(3);
                        animation.setRepeatMode(Animation.REVERSE);
                        linear_big_type.startAnimation(animation);
                        tv_pay_tip.setVisibility(View.VISIBLE);
                    }

                }
            });
            linear_pay_offline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_pay_offline.setSelected(true);
                    iv_pay_online.setSelected(false);
                    // Switching to cash on delivery resets the channel to 0 so an earlier online
                    // choice is not sent.
                    payType = 2;
                    payChannel = 0;
                    tv_pay_tip.setVisibility(View.INVISIBLE);
                }
            });
            linear_pay_online.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_pay_offline.setSelected(false);
                    iv_pay_online.setSelected(true);
                    payType = 1;
                    // Online payment hides the first-level choice and slides in the channel list;
                    // payChannel keeps any earlier value until a channel is tapped.
                    linear_big_type.setVisibility(View.GONE);
                    linear_small_type.setVisibility(View.VISIBLE);
                    linear_small_type.setAnimation(AnimationUtils.makeInAnimation(SureOrderActivity.this, false));
                    tv_pay_tip.setVisibility(View.INVISIBLE);
                }
            });
            linear_pay_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both channel icons are cleared first so exactly one appears selected.
                    clearSelectState(iv_pay_wx, iv_pay_union);
                    iv_pay_wx.setSelected(true);
                    payChannel = 1;
                    tv_pay_tip.setVisibility(View.INVISIBLE);
                }
            });
            linear_pay_union.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectState(iv_pay_wx, iv_pay_union);
                    iv_pay_union.setSelected(true);
                    payChannel = 3;
                    tv_pay_tip.setVisibility(View.INVISIBLE);
                }
            });

            // 设置View
            this.setContentView(mMenuView);
            // 设置宽高
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置SelectPicPopupWindow弹出窗体可点击
            this.setFocusable(true);
            // 设置SelectPicPopupWindow弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x90000000);
            // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
            this.setBackgroundDrawable(dw);

            // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    // Touches whose release lies above the top of pop_layout, i.e. on the dimmed
                    // area of the sheet, dismiss it; returning true consumes every touch on the
                    // sheet's root view.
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
     * Bottom sheet for the platform coupon; it reads platformCouponList and the first coupon's
     * checked flag, and its adapter reports selections to checkPlatformStatus.
     */
    public class YqnpCouponPopWindow extends PopupWindow {
        private View mView;
        private CustomListView list_yqnp_coupon;
        private LinearLayout linear_have_yqnp_coupon, linear_no_yqnp_coupon;
        private RelativeLayout rel_check_yqnp;

        public YqnpCouponPopWindow(final Activity context, final int position) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = inflater.inflate(R.layout.pop_yqnp_coupon_list, null);
            linear_no_yqnp_coupon = (LinearLayout) mView.findViewById(R.id.linear_no_yqnp_coupon);
            linear_have_yqnp_coupon = (LinearLayout) mView.findViewById(R.id.linear_have_yqnp_coupon);
            list_yqnp_coupon = (CustomListView) mView.findViewById(R.id.list_yqnp_coupon);
            rel_check_yqnp = (RelativeLayout) mView.findViewById(R.id.rel_check_yqnp);
            checkbox_no_yqnp_coupon = (CheckBox) mView.findViewById(R.id.checkbox_no_yqnp_coupon);
            if (platformCouponList.size() > 0) {
                linear_no_yqnp_coupon.setVisibility(View.GONE);
                linear_have_yqnp_coupon.setVisibility(View.VISIBLE);
                // The "no platform coupon" box mirrors the inverse of the first coupon's checked
                // flag.
                if (platformCouponList.get(0).isChecked()) {
                    checkbox_no_yqnp_coupon.setChecked(false);
                } else {
                    checkbox_no_yqnp_coupon.setChecked(true);
                }
                View headView = inflater.inflate(R.layout.item_head_useful_coupon, null);
                TextView tv_num = (TextView) headView.findViewById(R.id.tv_num);
                list_yqnp_coupon.addHeaderView(headView);
                // The header count is labelled usable or unusable by comparing the goods total
                // with the first coupon's threshold, the same test onGetMyPlatformCouponSucc uses.
                if (Double.parseDouble(goodsPrice) >= platformCouponList.get(0).getUseAmount()) {
                    tv_num.setText("可用优惠券（" + platformCouponList.size() + "）");
                } else {
                    tv_num.setText("不可用优惠券（" + platformCouponList.size() + "）");
                }
                platformAdapter = new CouponPlatformAdapter(context, platformCouponList, goodsPrice);
                list_yqnp_coupon.setAdapter(platformAdapter);
                platformAdapter.setCheckBoxInterface(SureOrderActivity.this);
                // Declining the platform coupon unchecks it, so createOrder omits platformCoupon;
                // the amount reset to "0.00" keeps setTotalAmount able to parse it.
                rel_check_yqnp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkbox_no_yqnp_coupon.setChecked(true);
                        platformCouponList.get(0).setChecked(false);
                        platformAdapter.notifyDataSetChanged();
                        if (mYqnpCouponPopWindow != null) {
                            mYqnpCouponPopWindow.dismiss();
                        }
                        tv_yqnp_coupon_tip.setText("立即使用");
                        tv_yqnp_coupon_amount.setText("0.00");
                        tv_yqnp_coupon_tip_bottom.setText("");
                        //设置订单总价
                        setTotalAmount();
                    }
                });
            } else {
                linear_no_yqnp_coupon.setVisibility(View.VISIBLE);
                linear_have_yqnp_coupon.setVisibility(View.GONE);

            }
            // 设置View
            this.setContentView(mView);
            // 设置宽高
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体可点击
            this.setFocusable(true);
            // 设置弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x90000000);
            // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
            this.setBackgroundDrawable(dw);

        }
    }

    /**
     * Lets couponHelper release its own resources once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (couponHelper != null) {
            couponHelper.onDestory();
        }
    }
}
