package com.briravia.caigou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.pushhand.activity.AuthenticationActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * "Become a push hand" (reseller): what it means and the way into the shop certification
 * (AuthenticationActivity). Reached from the Mine tab's role switch and the home tip when the
 * user is not a reseller yet.
 */
public class BecomePushActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_apply)
    TextView tv_apply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_push);
        x.view().inject(this);
        tv_title.setText(R.string.screens_become_push_title);
        linear_back.setOnClickListener(this);
        tv_apply.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
            case R.id.tv_apply:
                startActivity(new Intent(this, AuthenticationActivity.class));
                break;
        }
    }
}
