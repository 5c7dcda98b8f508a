/*
 * Full-screen ad shown after launch, with a countdown. init takes the cover from the "clientcover"
 * extra, shows a cached copy of its image or loads it from the network and saves a copy, and then
 * starts message 89, which ticks once a second. When the count reaches zero or skip is tapped,
 * autoLogin posts message 2, 3 or 4 to open SplashActivity, ZMainActivity or PushMainActivity
 * based on the stored login state. Tapping the image sends the user to the ad's target through
 * jugdeAd instead.
 */
package com.briravia.caigou.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.app.MyApplication;
import com.briravia.caigou.bean.ClientCoverBean;
import com.briravia.caigou.pushhand.activity.PushMainActivity;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.utils.SDFileHelper;

import java.io.File;

public class FirstAdActivity extends BaseActivity implements View.OnClickListener {
    ImageView spin_ad_iv;//广告图片
    LinearLayout spin_ad_skip_ll;//跳过点击区域
    TextView spin_ad_skip_tv;//跳过tv
    TextView spin_ad_second_tv;//秒

    SDFileHelper fileHelper;
    Intent intent;
    ClientCoverBean clientCoverBean;

    /**
     * The first 89 message runs at once and takes the count from 4 to 3. The label then shows 3s,
     * 2s, 1s and 0s one second apart, and the tick after 0s calls autoLogin, about four seconds
     * after start.
     */
    int AD_SECOND = 4;//广告页时间默认4秒
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    intent = new Intent(FirstAdActivity.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 3:
                    intent = new Intent(FirstAdActivity.this, ZMainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 4:
                    Intent mainIntent = new Intent(FirstAdActivity.this, PushMainActivity.class);
                    startActivity(mainIntent);
                    finish();
                    break;
                case 89:
                    if (AD_SECOND > 0) {
                        AD_SECOND--;
                        spin_ad_second_tv.setText(AD_SECOND + "s");
                        handler.sendEmptyMessageDelayed(89, 1000);
                    } else {
                        autoLogin();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
        setContentView(R.layout.activity_first_ad);
        init();
    }

    @Override
    protected void onDestroy() {
        // Drops pending ticks and route messages so none of them starts an activity after this one
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 沉浸式状态栏
     */
    @TargetApi(21)
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            // Lets the layout draw under the status bar; the colour has zero alpha, so the image
            // shows through.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.parseColor("#00ffffff"));
        }
    }

    private void init() {
        spin_ad_iv = (ImageView) findViewById(R.id.spin_ad_iv);
        spin_ad_skip_ll = (LinearLayout) findViewById(R.id.spin_ad_skip_ll);
        spin_ad_skip_tv = (TextView) findViewById(R.id.spin_ad_skip_tv);
        spin_ad_second_tv = (TextView) findViewById(R.id.spin_ad_second_tv);
        spin_ad_skip_ll.setOnClickListener(this);
        spin_ad_iv.setOnClickListener(this);
        fileHelper = new SDFileHelper(this);
        getAd();
        handler.sendEmptyMessage(89);
    }

    private String getAd() {
        // The cover must be in the extra; FirstActivity opens this screen only after it has stored
        // a non-null cover.
        clientCoverBean = getIntent().getParcelableExtra("clientcover");
        String url = clientCoverBean.getImageUrl();
        if (!TextUtils.isEmpty(MyApplication.cachePath) && getFileSize1(MyApplication.cachePath, url.replace("/", ""))) {
            Glide.with(this).load(new File(MyApplication.cachePath, url.replace("/", ""))).into(spin_ad_iv);
        } else {
            Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(spin_ad_iv);
            if (Build.VERSION.SDK_INT >= 23) {
                int che = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                if (che == PackageManager.PERMISSION_GRANTED) {
                    fileHelper.savePicture(url.replace("/", ""), url);
                }
            } else {
                fileHelper.savePicture(url.replace("/", ""), url);
            }
        }
        return url;
    }

    /**
     * 判断是否需要自动登录，并执行
     */
    private void autoLogin() {
        if (PropertyConfig.getInstance(FirstAdActivity.this).getBoolean("IS_LOGIN")) {

            if (PropertyConfig.getInstance(FirstAdActivity.this).getInt("LOGIN_TYPE") == 1) {
                handler.sendEmptyMessage(3);
            } else {
                handler.sendEmptyMessage(4);
            }
        } else {
            handler.sendEmptyMessage(2);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.spin_ad_iv:
                jugdeAd();
                break;
            case R.id.spin_ad_skip_ll:
                // Skip acts only while a tick is pending. After the countdown has called autoLogin
                // no tick remains, so a late tap cannot route a second time.
                if (!handler.hasMessages(89)) {
                    break;
                }
                handler.removeMessages(89);
                autoLogin();
                break;
        }
    }

    private void jugdeAd() {
        Intent mainIntent;
        if (PropertyConfig.getInstance(this).getBoolean("IS_LOGIN")) {

            if (PropertyConfig.getInstance(this).getInt("LOGIN_TYPE") == 1) {
                mainIntent = new Intent(this, ZMainActivity.class);
            } else {
                mainIntent = new Intent(this, PushMainActivity.class);
            }

        } else {
            mainIntent = new Intent(this, SplashActivity.class);
        }

        // Type "1" starts the main screen with AdWebViewActivity on top, so back from the web page
        // lands on the main screen. Type "21" works only when logged in: it parses the goods id
        // from targetValue, opens the main screen, and opens the goods detail 100 ms later on a
        // new Handler. For any other type, or when not logged in, nothing happens and the
        // countdown keeps running.
        if (clientCoverBean.getTargetType().equals("1")) {
            intent = new Intent(this, AdWebViewActivity.class);
            intent.putExtra("clientcover", clientCoverBean);
            Intent[] intents = {mainIntent, intent};
            startActivities(intents);
            handler.removeMessages(89);
            finish();
        } else if (clientCoverBean.getTargetType().equals("11")) {
        } else if (clientCoverBean.getTargetType().equals("21")) {
            if (PropertyConfig.getInstance(this).getBoolean("IS_LOGIN")) {
                handler.removeMessages(89);
                intent = new Intent(this, GoodsDetailActivity.class);
                intent.putExtra("goodsId", Integer.parseInt(clientCoverBean.getTargetValue()));
                startActivity(mainIntent);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        startActivity(intent);
                    }

                }, 100);
                finish();
            }
        } else if (clientCoverBean.getTargetType().equals("31")) {
        }
    }

    /**
     * 判断目录下是否存在指定文件
     *
     * @param fPath    文件目录
     * @param fileName 文件名
     * @return 存在时返回 true
     */
    public boolean getFileSize1(String fPath, String fileName) {
        //获取文件目录
        File f = new File(fPath);
        // listFiles returns null when the path is not a readable directory. The scan matches the
        // exact file name only, with no size or content check.
        File[] flist = f.listFiles();
        if (flist == null || flist.length == 0) {//判断缓存目录是否为空
            return false;
        }
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].getName().equals(fileName)) {
                return true;
            }
        }
        return false;
    }

}
