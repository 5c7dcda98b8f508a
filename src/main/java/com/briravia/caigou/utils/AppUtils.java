/*
 * Static helpers for usage reporting, a bottom payment-method popup, two payment-start flows and
 * simple dialogs. showPayPopWindow dims the host window, builds a SelectPicPopupWindow and
 * restores full opacity when it is dismissed. The popup's option rows write the shared static
 * payType, and its confirm button reads it to call payByWx or payByTonglian. Both payment calls
 * post the user id, order id, amount and a type code to the backend, and on a zero result code
 * hand the returned signing fields to the matching payment SDK. startWxPay sends through the
 * static api that showPayPopWindow creates, so a WeChat payment only reaches the SDK after that
 * popup has been shown at least once.
 */
package com.briravia.caigou.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.PayBean;
import com.briravia.caigou.bean.WxPayInfo;
import com.briravia.caigou.bean.signParam;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.weight.BaseDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppUtils {
    /**
     * Chosen payment method, shared by every popup: 0 means none chosen, 1 WeChat, 3 Tonglian.
     * Each new popup resets it to 0, as does the fallback branch of the confirm button.
     */
    private static int payType;
    /**
     * WeChat API handle, created anew on every showPayPopWindow call and read only by startWxPay.
     */
    private static IWXAPI api;
    /**
     * Last builder made by ShowNoticeDialog; each call overwrites it.
     */
    static BaseDialog.Builder builder1;
    /**
     * Most recently shown payment popup; each showPayPopWindow call replaces it.
     */
    static SelectPicPopupWindow menuWindow;
    /**
     * Shared progress dialog: showProgressDialog overwrites it each time, so dismissProgresDialog
     * only closes the most recently shown one.
     */
    static ProgressDialog progressDialog;

    //统计用户使用次数
    public static void getEntry(Context context) {
        // Reads the stored user id and reports one usage event for it; the request runs
        // asynchronously and its outcome is only logged.
        int userId = PropertyConfig.getInstance(context).getInt("USER_ID");
        getEntryNum(context, userId);
    }

    private static void getEntryNum(final Context context, int userId) {
        // Request body: the user id plus client and device details gathered through DeviceUtil,
        // with client_type taken from the tablet check.
        Map<String, Object> moguDate = new HashMap<String, Object>();
        moguDate.put("user_id", userId);
        moguDate.put("client_type", DeviceUtil.isTablet(context));
        moguDate.put("client_version", DeviceUtil.getVersionName(context));
        moguDate.put("device_id", DeviceUtil.getDeviceId(context));
        moguDate.put("device_name", DeviceUtil.getPhoneUser());
        moguDate.put("device_serial", DeviceUtil.getSerialNumber());
        moguDate.put("device_brand", DeviceUtil.getPhoneBrand());
        moguDate.put("device_model", DeviceUtil.getPhoneModel());
        moguDate.put("network_type", DeviceUtil.getNetworkState(context));
        moguDate.put("device_version", DeviceUtil.getBuildVersion());
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().uploadData(moguDate);
        // Enqueued, so this method returns at once and the callback runs later.
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                // Only a successful HTTP 200 response whose body code is not -1 is logged: a body
                // code of 0 counts as a recorded use, and any other code as a failed request.
                if (response.isSuccessful() && response.body().getCode() != -1 && response.code() == 200) {
                    if (response.body().getCode() == 0) {
                        Log.e("统计用户使用次数", "使用次数+1");
                    } else {
                        Log.e("统计用户使用次数", "请求失败");
                    }
                }
            }

            // Network failures are dropped without any log or message.
            @Override
            public void onFailure(Call<Example<Object>> call, Throwable throwable) {
            }
        });
    }

    /**
     * Shows the payment popup for one order at the bottom of the activity, anchored to its
     * linear_back view. The window alpha drops to 0.5 while the popup is open, and the dismiss
     * listener sets it back to 1. The WeChat API handle is also created here, before any payment
     * can start.
     */
    public static void showPayPopWindow(final Activity context, String payAmount, Integer orderId) {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.5f;
        context.getWindow().setAttributes(lp);
        menuWindow = new SelectPicPopupWindow(context, payAmount, orderId);
        menuWindow.showAtLocation((View) context.findViewById(R.id.linear_back), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Bottom popup for picking a payment method and confirming it. Tapping a row marks its icon
     * and sets the shared payType. The confirm button shakes the option list when nothing is
     * chosen; otherwise it starts the matching payment for the given orderId and amount. A touch
     * released above pop_layout closes the popup.
     */
    public static class SelectPicPopupWindow extends PopupWindow {
        private TextView tv_cancel;
        private TextView tv_sure;
        private LinearLayout linear_pay_type;
        private LinearLayout linear_pay_wx;
        private LinearLayout linear_pay_union;
        private ImageView iv_pay_wx;
        private ImageView iv_pay_union;
        private TextView tv_pop_total;
        private View mMenuView;
        private TextView tv_pay_tip;

        /**
         * 支付方式选择弹窗
         */
        @SuppressWarnings("deprecation")
        public SelectPicPopupWindow(final Activity context, final String payAmount, final Integer orderId) {
            super(context);
            // payType is static, so it is reset here; otherwise a choice made in an earlier popup
            // would carry over into this one.
            payType = 0;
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
            // The amount is shown exactly as the caller passed it and is later sent unchanged as
            // the payment amount.
            tv_pop_total.setText(payAmount);
            //取消按钮监听事件
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
            //确认支付监听事件
            tv_sure.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Nothing chosen: the list shakes 10 pixels left over 100 ms. Repeat count 3
                    // with REVERSE mode gives four passes (out, back, out, back), so it ends where
                    // it started. Then the tip is made visible.
                    if (payType == 0) {
                        TranslateAnimation animation = new TranslateAnimation(0.0f, -10, 0.0f, 0.0f);
                        animation.setInterpolator(new OvershootInterpolator());
                        animation.setDuration(100);
                        animation.setRepeatCount(3);
                        animation.setRepeatMode(Animation.REVERSE);
                        linear_pay_type.startAnimation(animation);
                        tv_pay_tip.setVisibility(View.VISIBLE);
                    } else if (payType == 1) {
                        tv_pay_tip.setVisibility(View.INVISIBLE);
                        payByWx(context, orderId, payAmount);
                    } else if (payType == 3) {
                        tv_pay_tip.setVisibility(View.INVISIBLE);
                        payByTonglian(context, orderId, payAmount);
                    } else {
                        dismiss();
                        payType = 0;
                    }
                }
            });
            //微信选择监听事件
            linear_pay_wx.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Both icons are cleared first so that only one method ever shows as selected.
                    clearSelectState(iv_pay_wx, iv_pay_union);
                    iv_pay_wx.setSelected(true);
                    payType = 1;
                    tv_pay_tip.setVisibility(View.INVISIBLE);
                }
            });
            //银联选择监听事件
            linear_pay_union.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    clearSelectState(iv_pay_wx, iv_pay_union);
                    iv_pay_union.setSelected(true);
                    // 3 is the value payByTonglian also sends as its payType.
                    payType = 3;
                    tv_pay_tip.setVisibility(View.INVISIBLE);
                }
            });
            // 设置SelectPicPopupWindow的View
            this.setContentView(mMenuView);
            // 设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            // 设置SelectPicPopupWindow弹出窗体的高
            this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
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
                // Compares the touch's y with the top of pop_layout inside the content view. For
                // example, if pop_layout starts at y=300, lifting a finger at y=120 dismisses the
                // popup, while lifting it at y=450 does not. Returning true consumes every touch
                // on the content view.
                public boolean onTouch(View v, MotionEvent event) {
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
     * Unselects both payment icons; callers then select the one just tapped.
     */
    private static void clearSelectState(ImageView iv_wx, ImageView iv_union) {
        iv_wx.setSelected(false);
        iv_union.setSelected(false);
    }

    //微信支付
    public static void payByWx(final Activity context, Integer orderId, final String payAmount) {
        // Requests a WeChat prepay order from the backend with payType 1. On a zero body code it
        // stores PAY_FOR_VIP and PAY_FOR_CITY_MUSEUM as false and the amount as SHOULD_PAY_PRICE,
        // then forwards the returned signParam fields to startWxPay. Otherwise it toasts the
        // server message when there is a body, and a network failure shows a retry toast.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));
        map.put("orderId", orderId);
        map.put("amount", payAmount);
        map.put("payType", 1);
        Call<Example<WxPayInfo>> call = HttpMethods.getInstance().getGitHubService().payByWx(map);
        call.enqueue(new Callback<Example<WxPayInfo>>() {
            @Override
            public void onResponse(Call<Example<WxPayInfo>> call, Response<Example<WxPayInfo>> response) {
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    // These values are saved before the SDK is launched, so they are already
                    // stored whatever the payment outcome.
                    PropertyConfig.getInstance(context).save("PAY_FOR_VIP", false);
                    PropertyConfig.getInstance(context).save("PAY_FOR_CITY_MUSEUM", false);
                    PropertyConfig.getInstance(context).save("SHOULD_PAY_PRICE", payAmount);
                    WxPayInfo wxPayInfo = response.body().getData();
                    String sign = wxPayInfo.getSignParam().getSign();
                    String timestamp = wxPayInfo.getSignParam().getTimestamp();
                    String partnerid = wxPayInfo.getSignParam().getPartnerid();
                    String noncestr = wxPayInfo.getSignParam().getNoncestr();
                    String prepayid = wxPayInfo.getSignParam().getPrepayid();
                    String appid = wxPayInfo.getSignParam().getAppid();
                    String packageName = wxPayInfo.getSignParam().getWxpackage();
                    AppUtils.startWxPay(sign, timestamp, partnerid, noncestr, prepayid, appid, packageName);
                } else if (response.body() != null) {
                    MyUtil.Tosi(context, response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<Example<WxPayInfo>> call, Throwable throwable) {
                MyUtil.Tosi(context, "网络请求失败，请稍后重试");
            }
        });
    }

    /**
     * Copies the server-signed fields into a PayReq unchanged and sends it through the shared api;
     * any exception thrown while building or sending is only printed.
     */
    private static void startWxPay(String sign, String timestamp, String partnerid, String noncestr, String prepayid, String appid, String wxpackage) {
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

    //通联支付
    public static void payByTonglian(final Activity context, Integer orderId, final String payAmount) {
        // Same request shape as payByWx, but with payType 3 and a different endpoint. On success
        // the signParam object is serialised to JSON with Gson and passed to
        // APPayAssistEx.startPay. Unlike payByWx, it saves no SHOULD_PAY_PRICE and shows nothing
        // on a network failure.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));
        map.put("orderId", orderId);
        map.put("amount", payAmount);
        map.put("payType", 3);
        Call<Example<PayBean>> call = HttpMethods.getInstance().getGitHubService().payByTonglian(map);
        call.enqueue(new Callback<Example<PayBean>>() {
            @Override
            public void onResponse(Call<Example<PayBean>> call, Response<Example<PayBean>> response) {
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    PropertyConfig.getInstance(context).save("PAY_FOR_VIP", false);
                    PropertyConfig.getInstance(context).save("PAY_FOR_CITY_MUSEUM", false);
                    PayBean bean = response.body().getData();
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    String payData = gson.toJson(bean.getSignParam(), signParam.class);
                    // From Android 7.0 (API 24) on, the overload that takes a FileProvider
                    // authority is used; older versions use the three-argument call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        APPayAssistEx.startPay(context, payData, "00", "com.briravia.caigou.fileProvider");
                    else
                        APPayAssistEx.startPay(context, payData, "00");
                } else if (response.body() != null) {
                    MyUtil.Tosi(context, response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<Example<PayBean>> call, Throwable throwable) {
            }
        });
    }

    //显示提示框
    @SuppressWarnings("deprecation")
    public static BaseDialog.Builder ShowNoticeDialog(Context context, String message) {
        // Builds, but does not show, a notice dialog with the negative button hidden, cancelable
        // by back press or an outside tap; the caller must show it. The builder is also kept in
        // builder1, replacing any earlier one.
        builder1 = new BaseDialog.Builder(context);
        builder1.setMessage(message);
        builder1.setNegativeBtnShow(false);
        builder1.setCancelable(true);
        builder1.setTouchOutsideCancle(true);
        builder1.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.cancel();
            }
        });
        return builder1;
    }

    public static void showProgressDialog(Context context, String msg) {
        // A new cancelable dialog is created on each call, replacing the stored reference.
        progressDialog = new ProgressDialog(context, 0);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public static void dismissProgresDialog() {
        // Does nothing when no dialog was created or the last one is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
