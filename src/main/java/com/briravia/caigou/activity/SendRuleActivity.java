package com.briravia.caigou.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.app.Config;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The coupon rules (how shop and platform coupons apply), opened from the coupon help icon of the
 * order screens; a page of the server's web side.
 */
public class SendRuleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Path of the page under the server address.
     */
    private static final String PAGE = "/memberapi/app/html/coupon_rule.html";

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.progress_bar)
    ProgressBar progress_bar;
    @ViewInject(R.id.web_view)
    WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_web);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        linear_back.setOnClickListener(this);
        tv_title.setText(R.string.screens_send_rule_title);
        web_view.getSettings().setJavaScriptEnabled(true);
        // Links stay in this screen instead of opening a browser.
        web_view.setWebViewClient(new WebViewClient());
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress_bar.setProgress(newProgress);
                progress_bar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        web_view.loadUrl((Config.isDubug ? Config.DEBUG_BASE_URL : Config.BASE_URL) + PAGE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
        }
    }

    /**
     * Back steps through the pages visited here before leaving the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && web_view.canGoBack()) {
            web_view.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        web_view.destroy();
        super.onDestroy();
    }
}
