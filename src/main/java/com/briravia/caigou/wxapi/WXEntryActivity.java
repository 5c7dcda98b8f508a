/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass each incoming intent to
 * IWXAPI.handleIntent, which calls back onReq for requests from WeChat and onResp for results.
 * Requests only raise toasts. A response of type 1 is cast to SendAuth.Resp and its code is
 * toasted. A type 5 response maps its errCode to a toast message. Every response whose type is not
 * 5 is also handed on to WXCallbackActivity.onResp. The api field is set in onCreate and is used
 * again by onNewIntent.
 */
package com.briravia.caigou.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.briravia.caigou.R;
import com.briravia.caigou.utils.MyUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调activity，必须在sdk包中
 * com.briravia.caigou包名下的wxapi目录中
 * 命名为WXEntryActivity
 */
public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);

    }

    /**
     * When the running instance is reused, a new callback intent arrives here instead of in
     * onCreate, so it must also go through handleIntent. setIntent keeps getIntent() pointing at
     * the newest intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // The openId toast is shown for every request, before the type switch, including types the
        // switch does not match.
        Toast.makeText(this, "openid = " + req.openId, Toast.LENGTH_SHORT).show();
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                MyUtil.Tosi(this, "COMMAND_GETMESSAGE_FROM_WX");
                break;
            case ConstantsAPI.COMMAND_LAUNCH_BY_WX:
                MyUtil.Tosi(this, "COMMAND_LAUNCH_BY_WX");
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                MyUtil.Tosi(this, "COMMAND_SHOWMESSAGE_FROM_WX");
                break;
            default:
                break;
        }
    }

   //请求回调
    @Override
    public void onResp(BaseResp resp) {
        //登录回调
        if (resp.getType() == 1) {
            SendAuth.Resp sendAuthResp = ((SendAuth.Resp) resp);
            String code=sendAuthResp.code;
            Toast.makeText(this, "code = " + code, Toast.LENGTH_SHORT).show();
        }
        //支付回调
        if (resp.getType() == 5) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    MyUtil.Tosi(this, "成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    MyUtil.Tosi(this, "取消");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    MyUtil.Tosi(this, "denied");
                    break;
                default:
                    MyUtil.Tosi(this, "未知错误");
                    break;
            }
        } else {
            // Only type 5 responses skip the superclass. A type 1 response gets its code toast and
            // then reaches WXCallbackActivity.onResp as well.
            super.onResp(resp);
        }
    }
}
