/*
 * Shows a success tip with a fixed "¥0.00" amount and sends the user to ZMainActivity. On creation
 * it posts "CHECK_USER_ABOUT" on RxBus. The home button, the back view and the hardware back key
 * each start ZMainActivity and finish this screen.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.hwangjr.rxbus.RxBus;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 支付成功提示
 *
 */

public class TrySuccessTipActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_total)
    TextView tv_total;

    @ViewInject(R.id.tv_goto_home)
    TextView tv_goto_home;

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_try_success_tip);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        // Posted once per creation, before any click handling is set up.
        RxBus.get().post("CHECK_USER_ABOUT", "CHECK_USER_ABOUT");
        tv_total.setText("\u00A50.00");
        tv_goto_home.setOnClickListener(this);
        linear_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goto_home:
                Intent intent2 = new Intent(TrySuccessTipActivity.this, ZMainActivity.class);
                startActivity(intent2);
                this.finish();
                break;
            case R.id.linear_back:
                Intent intent1 = new Intent(TrySuccessTipActivity.this, ZMainActivity.class);
                startActivity(intent1);
                this.finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After starting the main screen and finishing, the key event is still passed to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//监听back键事件
            Intent i = new Intent(TrySuccessTipActivity.this, ZMainActivity.class);
            startActivity(i);
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
