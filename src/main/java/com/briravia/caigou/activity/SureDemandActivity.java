/*
 * Shows the confirmation screen for the demand order whose id arrives as the "orderDemandId"
 * intent extra, and submits it for payment. initView starts two separate request chains:
 * getAddress, then getFreight, fills the receiver and freight, and getDemandOrderList, then
 * getLogist, fills the item list and goods sum. Both chains write the shared goodsTotalPrice and
 * freightPrice fields and rewrite the total, so either may finish first. The submit button opens
 * SelectPicPopupWindow, which sets payType and calls createDemandOrder. That call hands the new
 * order id and the shown total to a payment helper. onActivityResult then routes the
 * request-code-1356 result to a success or failure screen.
 */
package com.briravia.caigou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import com.briravia.caigou.Dao.OrderIdDao;
import com.briravia.caigou.R;
import com.briravia.caigou.adapter.DemandListAdapter;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.Address;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.FreightPriceInfo;
import com.briravia.caigou.bean.OrderDemandItemVo;
import com.briravia.caigou.bean.OrderIdInfo;
import com.briravia.caigou.bean.OrderItemListBean;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.AppUtils;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.CustomListView;
import com.hwangjr.rxbus.RxBus;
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
 * 提交订单
 *
 */

public class SureDemandActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;

    @ViewInject(R.id.mylistview)
    CustomListView mylistview;

    /**
     * Holds the items shown by mAdapter; the adapter gets this same list, so adding to it and
     * calling notifyDataSetChanged is how rows appear.
     */
    private List<OrderDemandItemVo> dataList = new ArrayList<>();
    private DemandListAdapter mAdapter;

    @ViewInject(R.id.tv_address)
    TextView tv_address;

    @ViewInject(R.id.tv_name)
    TextView tv_name;

    @ViewInject(R.id.tv_phone)
    TextView tv_phone;

    @ViewInject(R.id.tv_submit_order)
    TextView tv_submit_order;

    @ViewInject(R.id.tv_goods_num)
    TextView tv_goods_num;

    @ViewInject(R.id.tv_remakes)
    TextView tv_remakes;

    @ViewInject(R.id.tv_freight)
    TextView tv_freight;

    @ViewInject(R.id.tv_logist)
    TextView tv_logist;

    /**
     * Stays 0.0 until getFreight succeeds, so an early total shows goods only.
     */
    private Double freightPrice = 0.0;

    /**
     * Starts at 0.0 and is summed once in getDemandOrderList; a second load would add to the old
     * sum.
     */
    private Double goodsTotalPrice = 0.0;

    @ViewInject(R.id.tv_total_price)
    TextView tv_total_price;

    @ViewInject(R.id.tv_price)
    TextView tv_price;

    @ViewInject(R.id.tv_good_prices)
    TextView tv_good_prices;

    private String provinceName;
    private String cityName;
    private String districtName;

    private IWXAPI api;
    /**
     * 0 means no method chosen; the popup sets 1 or 3, and only those two values start a payment
     * in createDemandOrder.
     */
    private Integer payType = 0;

    /**
     * Null until the default address loads; getFreight and createDemandOrder both send it.
     */
    private String addressId;

    private Integer orderDemandId;
    private OrderIdDao dao;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_demand);
        x.view().inject(this);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        initView();
    }



    private void initView() {
        dao = new OrderIdDao(this);
        // Falls back to 0 when the extra is missing; that 0 is then sent in every request that
        // carries the order id.
        orderDemandId = getIntent().getIntExtra("orderDemandId", 0);
        mAdapter = new DemandListAdapter(SureDemandActivity.this, dataList);
        mylistview.setAdapter(mAdapter);
        initViewEvent();
        getAddress();//获取默认地址
        getDemandOrderList();
    }

    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        tv_submit_order.setOnClickListener(this);
    }

    /**
     * A new popup is built on each submit tap, so its total text and selection state start fresh
     * each time.
     */
    SelectPicPopupWindow menuWindow;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                this.finish();
                break;
            case R.id.tv_submit_order:
                // Dims the whole activity to half opacity while the popup is open; the dismiss
                // listener below sets it back to 1, or the screen would stay dim.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);
                menuWindow = new SelectPicPopupWindow(this);//显示窗口

                // The back button view is used only to reach the window token; the popup is placed
                // at the bottom, centred, with no offset.
                menuWindow.showAtLocation(SureDemandActivity.this.findViewById(R.id.linear_back),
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
        }
    }

    //获取需求订单信息
    private void getDemandOrderList() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("orderDemandId", orderDemandId);
        showLoadingDialog("正在加载");
        Call<Example<OrderItemListBean>> call = HttpMethods.getInstance().getGitHubService().getDemandOrderList(map);
        call.enqueue(new Callback<Example<OrderItemListBean>>() {
            @Override
            public void onResponse(Call<Example<OrderItemListBean>> call, Response<Example<OrderItemListBean>> response) {
                hideDialog();
                // Code 0 fills the screen, and code -1 shows the server message; any other code,
                // or a failed HTTP status, shows nothing.
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    OrderItemListBean bean = response.body().getData();
                    // Appends rather than replaces; the list is empty here because this runs once
                    // from initView.
                    dataList.addAll(bean.getOrderDemandItemList());
                    mAdapter.notifyDataSetChanged();

                    tv_remakes.setText(bean.getRemarks());

                    // Sums each item's getGoodsAmount, e.g. items of 12.5 and 7.5 give
                    // goodsTotalPrice 20.0, which kp2Num formats for the two price views.
                    for (int i = 0; i < bean.getOrderDemandItemList().size(); i++) {
                        goodsTotalPrice = goodsTotalPrice + bean.getOrderDemandItemList().get(i).getGoodsAmount();
                    }
                    tv_goods_num.setText("共" + bean.getOrderDemandItemList().size() + "件商品");
                    tv_price.setText(NumberUitls.kp2Num(goodsTotalPrice));
                    tv_good_prices.setText(NumberUitls.kp2Num(goodsTotalPrice));
                    // The freight may have arrived first (getAddress runs alongside).
                    tv_total_price.setText("" + NumberUitls.kp2Num(goodsTotalPrice + freightPrice));
                    // Shipping time is asked for only after the item list has loaded.
                    getLogist();
                } else if (response.body() != null && response.body().getCode() == -1) {
                    MyUtil.Tosi(SureDemandActivity.this, response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<Example<OrderItemListBean>> call, Throwable t) {
                hideDialog();
            }
        });
    }

    //获取默认地址
    private void getAddress() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        Call<Example<Address>> call = HttpMethods.getInstance().getGitHubService().findDefaultsAddress(map);
        call.enqueue(new Callback<Example<Address>>() {
            @Override
            public void onResponse(Call<Example<Address>> call, Response<Example<Address>> response) {
                // On any code other than 0 nothing is shown and addressId stays null, so
                // getFreight never runs.
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    Address address = response.body().getData();
                    provinceName = address.getProvinceName();
                    cityName = address.getCityName();
                    districtName = address.getDistrictName();
                    tv_name.setText(address.getReceiptName());
                    tv_phone.setText(address.getReceiptPhone());
                    // Province, city, district and street are joined with no separator.
                    tv_address.setText(provinceName + cityName + districtName + address.getAddress());
                    addressId = address.getId().toString();
                    // Freight depends on the address id, so it is requested only after the address
                    // arrives.
                    getFreight();
                }
            }

            @Override
            public void onFailure(Call<Example<Address>> call, Throwable t) {
                MyUtil.Tosi(SureDemandActivity.this, "获取收货地址失败");
            }
        });
    }

    //计算运费
    private void getFreight() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("addressId", addressId);
        map.put("orderDemandId", orderDemandId);
        Call<Example<FreightPriceInfo>> call = HttpMethods.getInstance().getGitHubService().getFreight(map);
        call.enqueue(new Callback<Example<FreightPriceInfo>>() {
            @Override
            public void onResponse(Call<Example<FreightPriceInfo>> call, Response<Example<FreightPriceInfo>> response) {
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    FreightPriceInfo info = response.body().getData();
                    // Replaces freightPrice and recomputes the total from the current
                    // goodsTotalPrice: goods 20.0 and freight 5.0 give 25.0. If freight arrives
                    // first, 5.0 is shown until the item callback rewrites the total as 25.0.
                    freightPrice = info.getFreightPrice();
                    tv_freight.setText("" + NumberUitls.kp2Num(freightPrice));
                    tv_total_price.setText("" + NumberUitls.kp2Num(goodsTotalPrice + freightPrice));
                } else if (response.body() != null) {
                    MyUtil.Tosi(SureDemandActivity.this, response.body().getMessage());
                }
            }

            // A network failure is ignored, leaving freight at 0.0 in the total.
            @Override
            public void onFailure(Call<Example<FreightPriceInfo>> call, Throwable t) {

            }
        });
    }


    //多久发货
    private void getLogist() {
        Map<String, Object> map = new HashMap<>();
        // The shipping-time request sends no parameters.
        Call<Example<String>> call = HttpMethods.getInstance().getGitHubService().getLogist(map);
        call.enqueue(new Callback<Example<String>>() {
            @Override
            public void onResponse(Call<Example<String>> call, Response<Example<String>> response) {
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    String logist = response.body().getData();
                    tv_logist.setText(logist);
                } else if (response.body() != null) {
                    MyUtil.Tosi(SureDemandActivity.this, response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<Example<String>> call, Throwable t) {

            }
        });
    }

    /**
     * Only reached from the popup's confirm button after a method was picked, so payType is 1 or 3
     * here.
     */
    private void createDemandOrder() {

        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("payType", payType);
        map.put("receiptAddressId", addressId);
        map.put("provinceName", provinceName);
        map.put("cityName", cityName);
        map.put("districtName", districtName);
        // Sends whatever text the remarks view holds, which is the remarks from the item-list
        // response.
        map.put("remarks", tv_remakes.getText().toString());

        map.put("agentUserId", PropertyConfig.getInstance(this).getInt("AGENT_USER_ID"));
        map.put("agentShopId", PropertyConfig.getInstance(this).getInt("AGENT_SHOP_ID"));
        map.put("orderDemandId", orderDemandId);

        showLoadingDialog("正在创建订单");
        Call<Example<OrderIdInfo>> call = HttpMethods.getInstance().getGitHubService().createDemandOrder(map);
        call.enqueue(new Callback<Example<OrderIdInfo>>() {
            @Override
            public void onResponse(Call<Example<OrderIdInfo>> call, Response<Example<OrderIdInfo>> response) {
                hideDialog();
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    // The local dao update and both RxBus posts happen as soon as the order is
                    // created, before and regardless of the payment outcome.
                    dao.update(0, orderDemandId);
                    RxBus.get().post("CHANGE_NOTIFY_STATE", "CHANGE_NOTIFY_STATE");
                    RxBus.get().post("GET_MY_DEMAND", "GET_MY_DEMAND");
                    OrderIdInfo orderIdInfo = response.body().getData();
                    Integer orderId = orderIdInfo.getOrderId();
                    // The amount passed is the trimmed text of tv_total_price, that is, whatever
                    // sum the view shows when the order response arrives.
                    if (payType == 1) {
                        AppUtils.payByWx(SureDemandActivity.this, orderId, tv_total_price.getText().toString().trim());
                    } else if (payType == 3) {
                        AppUtils.payByTonglian(SureDemandActivity.this, orderId, tv_total_price.getText().toString().trim());
                    }

                } else if (response.body() != null) {
                    MyUtil.Tosi(SureDemandActivity.this, response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<Example<OrderIdInfo>> call, Throwable t) {
                hideDialog();
                tv_submit_order.setFocusable(true);
                MyUtil.Tosi(SureDemandActivity.this, "网络异常，订单提交失败");
            }


        });

    }

    /**
     * 启起微信支付
     *
     * @param partnerid
     * @param noncestr
     * @param wxpackage
     * @param prepayid
     * @param appid
     */
    private void startWxPay(String sign, String timestamp, String partnerid, String noncestr, String prepayid, String appid, String wxpackage) {

        // Stores the shown total under "SHOULD_PAY_PRICE" before building the PayReq, and copies
        // each argument into its matching request field. Any exception from building or sending
        // the request is only printed.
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
        // Only request code 1356 is handled; results with any other code fall through untouched.
        if (1356 == requestCode) {
            if (data != null) {
                String payRes = null;
                try {
                    // Reads the "result" extra as JSON. If that extra or "allinpay_pay_res" is
                    // missing, the catch leaves payRes null, which leads to the failure screen.
                    // The next three reads only check that the keys exist; if one throws, payRes
                    // already holds its value.
                    JSONObject resultJson = new JSONObject(data.getExtras().getString("result"));
                    payRes = resultJson.getString("allinpay_pay_res");
                    resultJson.getString("payAmount");
                    resultJson.getString("payTime");
                    resultJson.getString("payOrderId");
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }

                // Only the exact value "allinpay_pay_success" counts as paid; every other value,
                // including null, opens the failure screen. Both branches finish this activity.
                if (payRes != null && payRes.equals("allinpay_pay_success")) {
                    Intent i = new Intent(SureDemandActivity.this, PaySuccessTipActivity.class);
                    i.putExtra("PAY_TOTAL_PRICE", tv_total_price.getText().toString().trim());
                    startActivity(i);
                    this.finish();
                } else {
                    Intent i = new Intent(SureDemandActivity.this, PayFailedTipActivity.class);
                    startActivity(i);
                    this.finish();
                }

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataList.clear();
    }



    /**
     * An inner class, so it reads the activity's tv_total_price and writes its payType and calls
     * createDemandOrder directly.
     */
    public class SelectPicPopupWindow extends PopupWindow {

        private View mMenuView;
        private TextView tv_cancel, tv_sure, tv_pay_tip, tv_pop_total;

        private LinearLayout linear_pay_type, linear_pay_wx, linear_pay_union;
        private ImageView iv_pay_wx, iv_pay_union;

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

            // Copies the total once when the popup is built; later freight or item updates do not
            // change it.
            tv_pop_total.setText(tv_total_price.getText().toString().trim());

            // 取消按钮
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 销毁弹出框
                    dismiss();
                }
            });
            //确定按钮
            tv_sure.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With neither method selected, the method row is shaken 10 px left for 100
                    // ms, repeated 3 times in reverse, and the tip appears. Otherwise the popup
                    // closes right after the order request is sent, without waiting for the
                    // response.
                    if (iv_pay_wx.isSelected() == false && iv_pay_union.isSelected() == false) {
                        TranslateAnimation animation = new TranslateAnimation(0, -10, 0, 0);
                        animation.setInterpolator(new OvershootInterpolator());
                        animation.setDuration(100);
                        animation.setRepeatCount(3);
                        animation.setRepeatMode(Animation.REVERSE);
                        linear_pay_type.startAnimation(animation);
                        tv_pay_tip.setVisibility(View.VISIBLE);
                    } else {
                        tv_pay_tip.setVisibility(View.INVISIBLE);
                        createDemandOrder();
                        dismiss();
                    }
                }
            });

            linear_pay_wx.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing both icons before selecting one keeps at most one selected, which
                    // the confirm check relies on.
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

                    // Treats a finished touch above the top of pop_layout, the translucent area,
                    // as a cancel: with that top at 800, a tap at y 300 dismisses. Every touch is
                    // consumed.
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


    //清除支付方式选择状态
    private void clearSelectState(ImageView iv_wx, ImageView iv_union) {
        // Resets both payment icons; payType is left as is until the next selection sets it.
        iv_wx.setSelected(false);
        iv_union.setSelected(false);
    }

}
