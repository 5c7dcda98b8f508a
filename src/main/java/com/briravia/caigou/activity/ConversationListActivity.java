/*
 * Shows the conversation list layout under a white light-mode status bar and handles only the back
 * button, which finishes the activity.
 */
package com.briravia.caigou.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.briravia.caigou.R;
import com.briravia.caigou.weight.Eyes;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ConversationListActivity extends FragmentActivity implements View.OnClickListener {
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversationlist);
        Eyes.setStatusBarLightMode(this, Color.WHITE);
        // Injection must run before initView, which attaches the click listener to the injected
        // back button field.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        initViewEvent();
    }

    private void initViewEvent() {
        linear_back.setOnClickListener(this);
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
