package com.briravia.caigou.pushhand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.briravia.caigou.R;
import com.briravia.caigou.utils.PropertyConfig;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

/**
 * Main screen of the reseller ("push hand") side: one entry per section that nothing else opens,
 * each opening its screen: the shop dashboard (PushShopActivity, which leads on to the orders,
 * revenue and goods), the goods picker (PickGoodsActivity), the customers (CustomerActivity) and
 * the settings (the reseller SettingActivity). It closes on CLOSE_PUSH_ACTIVITY (logout) and
 * opens the picker on "pickGoods" (the goods manager's "pick goods" entry).
 */
public class PushMainActivity extends BasePushActivity implements View.OnClickListener {

    private static final int[] TAB_IDS = {R.id.tv_tab_shop, R.id.tv_tab_pick, R.id.tv_tab_customer,
            R.id.tv_tab_setting};
    /** The screen of each entry, in the order of TAB_IDS. */
    private static final Class<?>[] TAB_CLASSES = {PushShopActivity.class, PickGoodsActivity.class,
            CustomerActivity.class, SettingActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_main);
        // The next start opens this side again (the buyer home saves 1).
        PropertyConfig.getInstance(this).save("LOGIN_TYPE", 2);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                startActivity(new Intent(this, TAB_CLASSES[i]));
            }
        }
    }

    @Subscribe(tags = {@Tag("CLOSE_PUSH_ACTIVITY")}, thread = EventThread.MAIN_THREAD)
    public void closePushActivity(String event) {
        finish();
    }

    @Subscribe(tags = {@Tag("pickGoods")}, thread = EventThread.MAIN_THREAD)
    public void pickGoods(String event) {
        startActivity(new Intent(this, PickGoodsActivity.class));
    }
}
