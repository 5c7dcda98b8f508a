package com.briravia.caigou.activity;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.briravia.caigou.R;

/**
 * The VR view of a market or shop: a web page whose address comes as "VR_URL" (home VR entry, VR
 * list). The page reaches the app through the "myObj" object: backNative closes the screen and
 * showShopGoods opens the goods of the shop shown in VR.
 */
public class BuyerVersionVR extends WebViewActivity {

    @Override
    protected int titleRes() {
        return R.string.screens_vr_title;
    }

    @Override
    protected String pageUrl() {
        web_view.addJavascriptInterface(this, "myObj");
        return getIntent().getStringExtra("VR_URL");
    }

    @JavascriptInterface
    public void backNative() {
        finish();
    }

    /**
     * Opens the goods cards of the shop with the given id.
     */
    @JavascriptInterface
    public void showShopGoods(String shopId) {
        Intent intent = new Intent(this, ShowVrGoodsActivity2.class);
        intent.putExtra("shopId", shopId);
        startActivity(intent);
    }
}
