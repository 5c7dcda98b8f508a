package com.briravia.caigou.activity;

import com.briravia.caigou.R;
import com.briravia.caigou.app.Config;

/**
 * The user agreement, linked from the register screen; a page of the server's web side.
 */
public class YqnpXyActivity extends WebViewActivity {

    /**
     * Path of the page under the server address.
     */
    private static final String PAGE = "/memberapi/app/html/user_agreement.html";

    @Override
    protected int titleRes() {
        return R.string.screens_agreement_title;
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
