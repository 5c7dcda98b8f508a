package com.briravia.caigou.activity;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.ClientCoverBean;

/**
 * The page of the start-up cover ad (target type "1"): FirstAdActivity opens it over the main
 * screen with the cover bean, whose target value is the page address. Back returns to the main
 * screen.
 */
public class AdWebViewActivity extends WebViewActivity {

    @Override
    protected int titleRes() {
        return R.string.screens_ad_title;
    }

    @Override
    protected boolean usesPageTitle() {
        return false;
    }

    @Override
    protected String pageUrl() {
        ClientCoverBean clientCoverBean = getIntent().getParcelableExtra("clientcover");
        return clientCoverBean == null ? null : clientCoverBean.getTargetValue();
    }
}
