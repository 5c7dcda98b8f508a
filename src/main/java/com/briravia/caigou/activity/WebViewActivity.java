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

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * A page from the home recommendations (target types 1 and 31): HeaderChannelView passes its
 * address as "recommendUrl" and the type as "targetType". The title is the page's own.
 * The other web screens extend it with their own page and title.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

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

    /** The title shown (until the page gives its own, where {@link #usesPageTitle()}). */
    protected int titleRes() {
        return R.string.screens_loading_title;
    }

    protected boolean usesPageTitle() {
        return true;
    }

    /** Address of the page to show; null shows none. */
    protected String pageUrl() {
        return getIntent().getStringExtra("recommendUrl");
    }

    private void initView() {
        linear_back.setOnClickListener(this);
        tv_title.setText(titleRes());
        web_view.getSettings().setJavaScriptEnabled(true);
        // Links stay in this screen instead of opening a browser.
        web_view.setWebViewClient(new WebViewClient());
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress_bar.setProgress(newProgress);
                progress_bar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (usesPageTitle()) {
                    tv_title.setText(title);
                }
            }
        });
        String url = pageUrl();
        if (url != null) {
            web_view.loadUrl(url);
        }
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
