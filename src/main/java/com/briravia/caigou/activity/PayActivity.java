/*
 * Lets the user choose between WeChat (payType 1) and the Allinpay SDK (payType 3), then start a
 * payment for either an order or a VIP membership, depending on the IS_FROM_JOIN_VIP extra.
 * initView reads the intent extras and preselects WeChat. onClick sends the confirm button to one
 * of four request methods. Each method posts a map through Retrofit and, on code 0, passes the
 * returned signParam to the WeChat API or to APPayAssistEx.startPay, after writing flags and
 * amounts to PropertyConfig. The Allinpay outcome comes back through onActivityResult, which opens
 * a success or a failure screen, and the static instance field exposes the live activity.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allinpay.appayassistex.APPayAssistEx;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.PayBean;
import com.briravia.caigou.bean.TongLianBean;
import com.briravia.caigou.bean.WxPayInfo;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.MyPopWindow;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_should_pay)
    TextView tv_should_pay;
    @ViewInject(R.id.tv_sure)
    TextView tv_sure;
    @ViewInject(R.id.iv_wx)
    ImageView iv_wx;
    @ViewInject(R.id.iv_union)
    ImageView iv_union;
    @ViewInject(R.id.rel_pay_union)
    RelativeLayout rel_pay_union;
    @ViewInject(R.id.rel_pay_wx)
    RelativeLayout rel_pay_wx;
    /**
     * 1 selects WeChat and 3 selects Allinpay; the same number goes to the server as "payType".
     */
    private int payType;
    private String pay_price;
    private Integer orderId;
    private IWXAPI api;
    private GsonBuilder builder;
    private Gson gson;
    /**
     * Assigned in onCreate and cleared in onDestroy; read through getInstance.
     */
    private static PayActivity instance;
    /**
     * Sent only to the two VIP endpoints, and saved as OPERATION_COSTID when they answer.
     */
    private Integer operationCostId;
    /**
     * When true, back leaves without a prompt and confirm calls the VIP endpoints instead of the
     * order endpoints.
     */
    private boolean isFromJoinVip = false;
    /**
     * When the user confirms leaving, true makes the activity finish instead of starting
     * ZMainActivity.
     */
    private boolean isFromDemand=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        x.view().inject(this);
        // All WeChat payments in this class go out through this api instance via sendReq.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // A newer instance overwrites this; onDestroy clears it only if it still points here.
        instance = this;
        initView();
    }

    /**
     * May return null. The field is cleared when the activity it points at is destroyed.
     */
    public static PayActivity getInstance() {
        return instance;
    }

    @Override
    protected void onDestroy() {
        // The check keeps an older activity that is destroyed late from clearing a newer instance.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private boolean hasPayPrice() {
        // Treats the literal text "null" the same as a missing or empty price; only the two
        // order-payment methods check this.
        return !(pay_price == null || pay_price.equals("null") || pay_price.equals(""));
    }

    private void initView() {
        pay_price = getIntent().getStringExtra("PAY_TOTAL_PRICE");
        // getIntExtra returns 0 when the extra is absent, so orderId is never null here.
        orderId = getIntent().getIntExtra("ORDER_ID", 0);
        isFromJoinVip = getIntent().getBooleanExtra("IS_FROM_JOIN_VIP", false);
        isFromDemand= getIntent().getBooleanExtra("isFromDemand", false);
        operationCostId = getIntent().getIntExtra("operationCostId", 0);

        // A missing price shows "0.00"; pay_price itself stays unchanged.
        if (pay_price == null || pay_price.equals("null") || pay_price.equals("")) {
            tv_should_pay.setText("0.00");
        } else {
            tv_should_pay.setText(pay_price);
        }
        // WeChat starts selected, which matches payType 1 below.
        iv_wx.setSelected(true);
        payType = 1;
        linear_back.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        rel_pay_union.setOnClickListener(this);
        rel_pay_wx.setOnClickListener(this);
        builder = new GsonBuilder();
        gson = builder.create();
    }

    /**
     * Both icons are cleared before one is selected, so only the chosen channel shows as selected.
     */
    private void clearState() {
        iv_wx.setSelected(false);
        iv_union.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                // The VIP flow leaves at once, without the abandon prompt.
                if (isFromJoinVip) {
                    finish();
                } else {
                    // The order flow asks for confirmation first; cancel only closes the popup.
                    final MyPopWindow pop = new MyPopWindow(this, "24小时内未支付，订单将被取消，放弃支付？");
                    pop.setCancelOnclickListener(new MyPopWindow.onCancelOnclickListener() {
                        @Override
                        public void onCancelClick() {
                            pop.dismiss();
                        }
                    });

                    pop.setSureOnclickListener(new MyPopWindow.onSureOnclickListener() {
                        @Override
                        public void onSureClick() {
                            pop.dismiss();
                            if (isFromDemand){
                                finish();
                            }else {
                                // ZMainActivity is started without finishing this activity.
                                Intent intent = new Intent(PayActivity.this, ZMainActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                    pop.showPopupWindow(linear_back);
                }

                break;
            case R.id.tv_sure:
                if (isFromJoinVip) {
                    // Only 1 and 3 are ever assigned to payType, so one of these branches always
                    // runs.
                    if (payType == 1) {
                        openVipByWx();
                    } else if (payType == 3) {
                        openVipByUnion();
                    }
                } else {
                    if (payType == 1) {
                        payByWx();
                    } else if (payType == 3) {
                        payByTonglian();
                    }
                }

                break;
            case R.id.rel_pay_wx:
                clearState();
                iv_wx.setSelected(true);
                payType = 1;
                break;
            case R.id.rel_pay_union:
                clearState();
                iv_union.setSelected(true);
                payType = 3;
                break;

            default:
                break;
        }
    }

    /**
     * Does the same as the back bar in onClick, so the hardware key and the on-screen button
     * behave alike.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFromJoinVip) {
                finish();
            } else {
                final MyPopWindow pop = new MyPopWindow(this, "24小时内未支付，订单将被取消，放弃支付？");
                pop.setCancelOnclickListener(new MyPopWindow.onCancelOnclickListener() {
                    @Override
                    public void onCancelClick() {
                        pop.dismiss();
                    }
                });

                pop.setSureOnclickListener(new MyPopWindow.onSureOnclickListener() {
                    @Override
                    public void onSureClick() {
                        pop.dismiss();
                        if (isFromDemand){
                            finish();
                        }else {
                            Intent intent = new Intent(PayActivity.this, ZMainActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                pop.showPopupWindow(linear_back);
                // Consuming the key keeps the system from closing the activity while the popup is
                // open.
                return true;
            }
        }
        // In the VIP flow, finish() has already run and the key also goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    private void payByWx() {
        if (!hasPayPrice()) {
            MyUtil.Tosi(this, "支付金额有误");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("orderId", orderId);
        // The price string is sent as a double, for example "12.50" becomes 12.5; the VIP methods
        // send the raw string instead.
        map.put("amount", Double.parseDouble(pay_price));
        map.put("payType", 1);
        Call<Example<WxPayInfo>> call = HttpMethods.getInstance().getGitHubService().payByWx(map);
        call.enqueue(new Callback<Example<WxPayInfo>>() {
            @Override
            public void onResponse(Call<Example<WxPayInfo>> call, Response<Example<WxPayInfo>> response) {
                // Only code 0 continues to WeChat. Otherwise the server message is shown if a body
                // exists.
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    // Clearing both flags marks what is stored next as an order payment, not a VIP
                    // one.
                    PropertyConfig.getInstance(PayActivity.this).save("PAY_FOR_VIP", false);
                    PropertyConfig.getInstance(PayActivity.this).save("PAY_FOR_CITY_MUSEUM", false);
                    WxPayInfo wxPayInfo = response.body().getData();
                    String sign = wxPayInfo.getSignParam().getSign();
                    String timestamp = wxPayInfo.getSignParam().getTimestamp();
                    String partnerid = wxPayInfo.getSignParam().getPartnerid();
                    String noncestr = wxPayInfo.getSignParam().getNoncestr();
                    String prepayid = wxPayInfo.getSignParam().getPrepayid();
                    String appid = wxPayInfo.getSignParam().getAppid();
                    String packageName = wxPayInfo.getSignParam().getWxpackage();
                    // All seven signing values come from signParam unchanged.
                    startWxPay(sign, timestamp, partnerid, noncestr, prepayid, appid, packageName);
                } else if (response.body() != null) {
                    MyUtil.Tosi(PayActivity.this, response.body().getMessage());
                }

            }

            @Override
            public void onFailure(Call<Example<WxPayInfo>> call, Throwable t) {
                // Hides the dialog and shows a network-error toast.
                hideDialog();
                MyUtil.Tosi(PayActivity.this, "网络请求失败，请稍后重试");
            }
        });
    }

    private void startWxPay(String sign, String timestamp, String partnerid, String noncestr, String prepayid, String appid, String wxpackage) {
        // Price and order id are saved to PropertyConfig before control passes to WeChat.
        PropertyConfig.getInstance(this).save("SHOULD_PAY_PRICE", pay_price);
        PropertyConfig.getInstance(this).save("PAY_ORDER_ID", orderId);
        try {
            PayReq request = new PayReq();
            request.appId = appid;
            request.partnerId = partnerid;
            request.prepayId = prepayid;
            request.nonceStr = noncestr;
            request.timeStamp = timestamp;
            request.packageValue = wxpackage;
            request.sign = sign;
            // Any exception is printed and swallowed, so the user sees no message.
            api.sendReq(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void payByTonglian() {
        if (!hasPayPrice()) {
            MyUtil.Tosi(this, "支付金额有误");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("orderId", orderId);
        map.put("amount", Double.parseDouble(pay_price));
        map.put("payType", 3);
        Call<Example<PayBean>> call = HttpMethods.getInstance().getGitHubService().payByTonglian(map);
        call.enqueue(new Callback<Example<PayBean>>() {
            @Override
            public void onResponse(Call<Example<PayBean>> call, Response<Example<PayBean>> response) {
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    PropertyConfig.getInstance(PayActivity.this).save("PAY_FOR_VIP", false);
                    PropertyConfig.getInstance(PayActivity.this).save("PAY_FOR_CITY_MUSEUM", false);
                    PayBean bean = response.body().getData();
                    // Gson turns signParam, typed as TongLianBean, into the JSON string that
                    // startPay takes as its order data.
                    String payData = gson.toJson(bean.getSignParam(), TongLianBean.class);
                    // Makes the same API-level split as openVipByUnion.
                    if (Build.VERSION.SDK_INT >= 24) {
                        APPayAssistEx.startPay(PayActivity.this, payData, serverMode, "com.briravia.caigou.fileProvider");
                    } else {
                        APPayAssistEx.startPay(PayActivity.this, payData, serverMode);
                    }
                } else if (response.body() != null) {
                    MyUtil.Tosi(PayActivity.this, response.body().getMessage());
                }

            }

            @Override
            public void onFailure(Call<Example<PayBean>> call, Throwable t) {
                // Unlike the WeChat path, only the dialog is hidden and no toast appears.
                hideDialog();
            }
        });
    }


    /**
     * Has no hasPayPrice check, and sends operationCostId instead of orderId.
     */
    private void openVipByWx() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("operationCostId", operationCostId);
        map.put("amount", pay_price);
        map.put("payType", 1);
        Call<Example<WxPayInfo>> call = HttpMethods.getInstance().getGitHubService().openVip(map);
        call.enqueue(new Callback<Example<WxPayInfo>>() {
            @Override
            public void onResponse(Call<Example<WxPayInfo>> call, Response<Example<WxPayInfo>> response) {
                // The VIP flags and OPERATION_COSTID are written on every response, before the
                // code is checked, so error replies save them too.
                PropertyConfig.getInstance(PayActivity.this).save("PAY_FOR_VIP", true);
                PropertyConfig.getInstance(PayActivity.this).save("PAY_FOR_CITY_MUSEUM", false);
                PropertyConfig.getInstance(PayActivity.this).save("OPERATION_COSTID", operationCostId);

                // A response that is not code 0 is dropped without a message.
                if (response.isSuccessful() && response.body().getCode() == 0) {

                    WxPayInfo wxPayInfo = response.body().getData();
                    String sign = wxPayInfo.getSignParam().getSign();
                    String timestamp = wxPayInfo.getSignParam().getTimestamp();
                    String partnerid = wxPayInfo.getSignParam().getPartnerid();
                    String noncestr = wxPayInfo.getSignParam().getNoncestr();
                    String prepayid = wxPayInfo.getSignParam().getPrepayid();
                    String appid = wxPayInfo.getSignParam().getAppid();
                    String packageName = wxPayInfo.getSignParam().getWxpackage();
                    startWxPayForVip(sign, timestamp, partnerid, noncestr, prepayid, appid, packageName);
                }
            }

            @Override
            public void onFailure(Call<Example<WxPayInfo>> call, Throwable t) {
                hideDialog();
                MyUtil.Tosi(PayActivity.this, "网络请求失败，请稍后重试");
            }
        });
    }

    /**
     * Passed unchanged as the mode argument to every APPayAssistEx.startPay call in this class.
     */
    String serverMode = "00";

    /**
     * Follows openVipByWx, but goes to the union endpoint and hands off to Allinpay instead of
     * WeChat.
     */
    private void openVipByUnion() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("operationCostId", operationCostId);
        map.put("amount", pay_price);
        map.put("payType", 3);
        Call<Example<PayBean>> call = HttpMethods.getInstance().getGitHubService().openVipByUnion(map);
        call.enqueue(new Callback<Example<PayBean>>() {
            @Override
            public void onResponse(Call<Example<PayBean>> call, Response<Example<PayBean>> response) {
                // As in openVipByWx, these values are saved before success is known.
                PropertyConfig.getInstance(PayActivity.this).save("PAY_FOR_VIP", true);
                PropertyConfig.getInstance(PayActivity.this).save("PAY_FOR_CITY_MUSEUM", false);
                PropertyConfig.getInstance(PayActivity.this).save("OPERATION_COSTID", operationCostId);
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    PayBean bean = response.body().getData();

                    String payData = gson.toJson(bean.getSignParam(), TongLianBean.class);
                    // From API 24 on the SDK needs a FileProvider authority
                    if (Build.VERSION.SDK_INT >= 24) {
                        APPayAssistEx.startPay(PayActivity.this, payData, serverMode, "com.briravia.caigou.fileProvider");
                    } else {
                        APPayAssistEx.startPay(PayActivity.this, payData, serverMode);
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
     * Unlike startWxPay, this does not save PAY_ORDER_ID; the VIP payment is identified by
     * OPERATION_COSTID, saved earlier in openVipByWx.
     */
    private void startWxPayForVip(String sign, String timestamp, String partnerid, String noncestr, String prepayid, String appid, String wxpackage) {
        PropertyConfig.getInstance(this).save("SHOULD_PAY_PRICE", pay_price);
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


    /**
     * Handles only request code 1356; other codes, and the super call, are skipped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the Allinpay payment
        if (1356 == requestCode) {
            // A null intent leaves the activity open with no screen change.
            if (data != null) {
                String payRes = null;
                try {
                    // The result arrives as a JSON string in the "result" extra; missing extras
                    // throw a NullPointerException, which is caught and leaves payRes null.
                    JSONObject resultJson = new JSONObject(data.getExtras().getString("result"));
                    payRes = resultJson.getString("allinpay_pay_res");
                    // These values are read and thrown away; if a key is missing, the
                    // JSONException comes after payRes is set, so the outcome still holds.
                    resultJson.getString("payAmount");
                    resultJson.getString("payTime");
                    resultJson.getString("payOrderId");
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                // Only the exact string "allinpay_pay_success" counts as paid; any other value,
                // including null after a parse error, leads to the failure screen.
                if (payRes != null && payRes.equals("allinpay_pay_success")) {
                    Intent i = new Intent(PayActivity.this, PaySuccessTipActivity.class);
                    i.putExtra("PAY_TOTAL_PRICE", pay_price);
                    // The activity finishes before the tip screen starts, so back from the tip
                    // does not return here.
                    finish();
                    startActivity(i);
                } else {
                    Intent i = new Intent(PayActivity.this, PayFailedTipActivity.class);
                    i.putExtra("PAY_TOTAL_PRICE", pay_price);
                    // PAY_ORDER_ID is saved again so the failure path keeps the current order id.
                    PropertyConfig.getInstance(this).save("PAY_ORDER_ID", orderId);
                    finish();
                    startActivity(i);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
