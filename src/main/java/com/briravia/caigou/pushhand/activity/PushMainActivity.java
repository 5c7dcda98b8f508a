package com.briravia.caigou.pushhand.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.utils.PropertyConfig;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

/**
 * Main screen of the reseller ("push hand") side: a bottom bar over four screens that run inside
 * this one (local activity manager): the shop dashboard (PushShopActivity), the goods picker
 * (PickGoodsActivity), the customers (CustomerActivity) and the settings (the reseller
 * SettingActivity). These four have no back button of their own; when one of them finishes
 * (switch to the buyer side), this screen finishes with it. It also closes on
 * CLOSE_PUSH_ACTIVITY (logout) and turns to the picker on "pickGoods" (the goods manager's "pick
 * goods" entry).
 */
public class PushMainActivity extends ActivityGroup implements View.OnClickListener {

    private static final int TAB_SHOP = 0;
    private static final int TAB_PICK = 1;
    private static final int TAB_CUSTOMER = 2;
    private static final int TAB_SETTING = 3;

    /**
     * The screen of each tab, in tab order; the tag names it in the local activity manager.
     */
    private static final Class<?>[] TAB_CLASSES = {
            PushShopActivity.class, PickGoodsActivity.class, CustomerActivity.class, SettingActivity.class};
    private static final String[] TAB_TAGS = {"shop", "pick", "customer", "setting"};

    private FrameLayout fl_content;
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_main);
        RxBus.get().register(this);
        // The next start opens this side again (the buyer home saves 1).
        PropertyConfig.getInstance(this).save("LOGIN_TYPE", 2);
        initView();
    }

    private void initView() {
        fl_content = (FrameLayout) findViewById(R.id.fl_content);
        // Same order as TAB_CLASSES.
        tabs = new TextView[]{
                (TextView) findViewById(R.id.tv_tab_shop),
                (TextView) findViewById(R.id.tv_tab_pick),
                (TextView) findViewById(R.id.tv_tab_customer),
                (TextView) findViewById(R.id.tv_tab_setting)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        selectTab(TAB_SHOP);
    }

    /**
     * Shows the tab's screen, started the first time and kept afterwards (the manager resumes it
     * and pauses the one shown before).
     */
    private void selectTab(int index) {
        Window window = getLocalActivityManager().startActivity(TAB_TAGS[index], new Intent(this, TAB_CLASSES[index]));
        fl_content.removeAllViews();
        fl_content.addView(window.getDecorView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_shop:
                selectTab(TAB_SHOP);
                break;
            case R.id.tv_tab_pick:
                selectTab(TAB_PICK);
                break;
            case R.id.tv_tab_customer:
                selectTab(TAB_CUSTOMER);
                break;
            case R.id.tv_tab_setting:
                selectTab(TAB_SETTING);
                break;
        }
    }

    @Subscribe(tags = {@Tag("CLOSE_PUSH_ACTIVITY")}, thread = EventThread.MAIN_THREAD)
    public void closePushActivity(String event) {
        finish();
    }

    @Subscribe(tags = {@Tag("pickGoods")}, thread = EventThread.MAIN_THREAD)
    public void pickGoods(String event) {
        selectTab(TAB_PICK);
    }

    @Override
    protected void onDestroy() {
        RxBus.get().unregister(this);
        super.onDestroy();
    }
}
