/*
 * Shows an H5 page in a WebView with JavaScript enabled. The activity is exposed to page script as
 * "myObj", so the page can call backNative to close the screen. Which page URL loads depends on
 * Config's debug flag and on what DEBUG_BASE_URL contains, and the stored user id is appended as
 * the userId query value. The WebView is destroyed before the activity's own teardown.
 */
package com.briravia.caigou.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.app.Config;
import com.briravia.caigou.utils.LogUtils;
import com.briravia.caigou.utils.PropertyConfig;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 城市馆(webView)
 */
public class CityMuseumActivity extends BaseActivity {
    @ViewInject(R.id.back_image)
    ImageView backImage;
    @ViewInject(R.id.page_title)
    TextView pageTitle;
    @ViewInject(R.id.web_view)
    WebView webView;
    @ViewInject(R.id.linear)
    LinearLayout activityYxygOrder;
    String  page_link="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_museum);
        x.view().inject(this);
        init();
    }

    private void init(){
            // Ends in "userId=", so a user id has to be appended to it. The loadUrl calls below
            // build their own full URLs.
            page_link=Config.isDubug?Config.DEBUG_BASE_URL+"/memberapi/one/html/index.html?userId=":Config.BASE_URL+"/memberapi/one/html/index.html?userId=";

        webView.getSettings().setJavaScriptEnabled(true);
        // The activity itself is the bridge object, and only its @JavascriptInterface methods can
        // be called from the page.
        webView.addJavascriptInterface(this,"myObj");
        webView.setWebViewClient(new WebViewClient() {
            // Both overloads only log and return super's result, so the WebView loads every link
            // itself. Newer platforms call the request-based overload instead of this one, which
            // is why both are overridden.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.showLog("h5_url:"+url);
                Log.e("h5_url",url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.e("h5_url",""+request.getUrl());
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        // In debug mode no page loads when DEBUG_BASE_URL contains neither of the two checked
        // hosts.
        if (Config.isDubug) {
            if (Config.DEBUG_BASE_URL.contains("203.0.113.10")) {
                webView.loadUrl("http://203.0.113.10:8082/uapi/one/html/index.html?userId="+
                        PropertyConfig.getInstance(this).getInt("USER_ID"));
            } else if (Config.DEBUG_BASE_URL.contains("api.previous.example")) {
                webView.loadUrl("http://api.previous.example:8070/userapi/one/html/index.html?userId="+
                        PropertyConfig.getInstance(this).getInt("USER_ID"));
            }
        } else {
            webView.loadUrl("http://member.shop.example:8070/userapi/one/html/index.html?userId="+
                    PropertyConfig.getInstance(this).getInt("USER_ID"));
        }

    }

    /**
     * Called from page script as myObj.backNative() and closes this screen.
     */
    @JavascriptInterface
    public void backNative() {
       finish();
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView before super.onDestroy releases its resources while the activity
        // is still being torn down.
        if (webView!=null){
            webView.destroy();
        }
        super.onDestroy();
    }
}
