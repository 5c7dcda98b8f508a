/*
 * Shows a fixed title and the installed version name, filled into a string format, under a back
 * control that closes the screen; the views are bound by xUtils injection before anything touches
 * them.
 */
package com.briravia.caigou.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.utils.DeviceUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * "About us" from the buyer settings: the app name and the installed version.
 */
public class AboutWeActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_version)
    TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_we);
        // Injection must come before initView, since the annotated fields stay null until it runs.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        linear_back.setOnClickListener(this);
        tv_title.setText(R.string.screens_about_title);
        // DeviceUtil.getVersionName supplies the value filled into the screens_version_format
        // string.
        tv_version.setText(getString(R.string.screens_version_format, DeviceUtil.getVersionName(this)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
        }
    }
}
