package com.briravia.caigou.activity;

import com.briravia.caigou.R;
import com.briravia.caigou.app.Config;

/**
 * The coupon rules (how shop and platform coupons apply), opened from the coupon help icon of the
 * order screens; a page of the server's web side.
 */
public class SendRuleActivity extends WebViewActivity {

    /**
     * Path of the page under the server address.
     */
    private static final String PAGE = "/memberapi/app/html/coupon_rule.html";

    @Override
    protected int titleRes() {
        return R.string.screens_send_rule_title;
    }

    @Override
    protected boolean usesPageTitle() {
        return false;
    }

    @Override
    protected String pageUrl() {
        return (Config.isDubug ? Config.DEBUG_BASE_URL : Config.BASE_URL) + PAGE;
    }
}
