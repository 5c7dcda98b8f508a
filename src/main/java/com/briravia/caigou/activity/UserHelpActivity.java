package com.briravia.caigou.activity;

import com.briravia.caigou.R;
import com.briravia.caigou.app.Config;

/**
 * The help page ("使用帮助" on the Mine tab, coupon rules link of My Coupons); a page of the
 * server's web side.
 */
public class UserHelpActivity extends WebViewActivity {

    /**
     * Path of the page under the server address.
     */
    private static final String PAGE = "/memberapi/app/html/user_help.html";

    @Override
    protected int titleRes() {
        return R.string.screens_help_title;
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
