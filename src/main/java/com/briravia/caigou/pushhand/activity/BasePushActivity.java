package com.briravia.caigou.pushhand.activity;

import com.briravia.caigou.app.BaseActivity;

/**
 * Base of the reseller ("push hand") screens. They need the same things as the buyer screens:
 * RxBus registration for their @Subscribe methods and the loading dialog.
 */
public abstract class BasePushActivity extends BaseActivity {
}
