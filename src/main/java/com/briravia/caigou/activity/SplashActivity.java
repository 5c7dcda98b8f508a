package com.briravia.caigou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Entry for a user who is not logged in (after the start screens, the intro, and logout): log in
 * or register. It stays below those screens and closes once the home screen opens (the login and
 * the home screen post CLOSE_ACTIVITY).
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_login)
    TextView tv_login;
    @ViewInject(R.id.tv_register)
    TextView tv_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        x.view().inject(this);
        tv_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    @Subscribe(tags = {@Tag("CLOSE_ACTIVITY")}, thread = EventThread.MAIN_THREAD)
    public void closeActivity(String event) {
        finish();
    }
}
