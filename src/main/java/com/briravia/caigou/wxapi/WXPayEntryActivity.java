/*
 * Receives WeChat pay results: onCreate and onNewIntent pass the intent to IWXAPI.handleIntent,
 * which calls onResp. For a pay response, onResp reads flags saved in PropertyConfig and opens
 * PaySuccessTipActivity or PayFailedTipActivity according to errCode, unless PAY_FOR_CITY_MUSEUM
 * is set. It then finishes this activity. After a failed or cancelled payment with PAY_FOR_VIP
 * set, the flag is passed to the failure page as the isOpenVip extra and then reset to false, so
 * later responses no longer see it. onReq ignores requests from WeChat.
 */
package com.briravia.caigou.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.briravia.caigou.activity.PayFailedTipActivity;
import com.briravia.caigou.activity.PaySuccessTipActivity;
import com.briravia.caigou.utils.PropertyConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调，必须在sdk包中
 * com.briravia.caigou包名下的wxapi目录中
 * 命名为WXPayEntryActivity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    /**
     * These three fields are reloaded from PropertyConfig at the start of every onResp, so no
     * value carries over from an earlier response.
     */
    private boolean isOpenVip;
    private boolean isOpenCityMuseum;
    private String cityMuseumPrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    /**
     * A reused instance gets later pay results here rather than in onCreate. setIntent keeps
     * getIntent() in step with the intent being handled.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("onPayFinish, errCode", "onPayFinish, errCode = " + resp.errCode);
        isOpenVip = PropertyConfig.getInstance(this).getBoolean("PAY_FOR_VIP");
        isOpenCityMuseum = PropertyConfig.getInstance(this).getBoolean("PAY_FOR_CITY_MUSEUM");
        cityMuseumPrice = PropertyConfig.getInstance(this).getString("CITY_MUSEUM_PRICE");
        // Responses of any other type skip this whole block, including the final finish(), so the
        // activity stays open for them.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Codes 0, -1 and -2 are success, failure and user cancel; any other code only closes
            // this activity.
            if (resp.errCode == 0) {
                // When PAY_FOR_CITY_MUSEUM is set, no result page opens and this activity is only
                // finished.
                if (!isOpenCityMuseum) {//支付成功返回的支付结果页
                    Intent intent = new Intent(this, PaySuccessTipActivity.class);
                    // The success page is told that it was opened from a WeChat result.
                    intent.putExtra("IS_FROM_WX", true);
                    finish();
                    startActivity(intent);
                }
            } else if (resp.errCode == -1) {//支付失败返回的支付结果页
                if (!isOpenCityMuseum) {
                    Intent intent = new Intent(this, PayFailedTipActivity.class);
                    if (isOpenVip) {
                        intent.putExtra("isOpenVip", true);
                        // A successful payment leaves PAY_FOR_VIP untouched. Only failure and
                        // cancel reset it.
                        PropertyConfig.getInstance(this).save("PAY_FOR_VIP", false);
                    }
                    finish();
                    startActivity(intent);
                }
            } else if (resp.errCode == -2) {//支付取消
                if (!isOpenCityMuseum) {
                    Intent intent = new Intent(this, PayFailedTipActivity.class);
                    // 开通vip时，传递标记并清除PAY_FOR_VIP
                    if (isOpenVip) {
                        intent.putExtra("isOpenVip", true);
                        PropertyConfig.getInstance(this).save("PAY_FOR_VIP", false);
                    }
                    finish();
                    startActivity(intent);
                }
            }
            finish();
        }
    }


}
