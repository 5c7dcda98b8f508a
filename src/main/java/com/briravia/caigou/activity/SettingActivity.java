/*
 * Settings screen offering the cache size display, an about page, cache clearing and logout. The
 * cache size is read once at start and again after the NoticeWindow confirm button clears the
 * cache. Logout calls LoginHelper.standardLogout with "G" plus the stored phone number, then
 * clears PropertyConfig, posts CLOSE_HOME_ACTIVITY on RxBus, opens SplashActivity and finishes.
 * The LogoutView callbacks are left empty, so the screen moves on without waiting for the logout
 * outcome.
 */
package com.briravia.caigou.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.aboutlive.presenters.LoginHelper;
import com.briravia.caigou.aboutlive.viewinface.LogoutView;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.utils.CleanCacheManager;
import com.briravia.caigou.utils.PropertyConfig;
import com.hwangjr.rxbus.RxBus;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SettingActivity extends BaseActivity implements View.OnClickListener, LogoutView {

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.about_us_view)
    LinearLayout about_us_view;
    @ViewInject(R.id.clear_cache_view)
    LinearLayout clear_cache_view;
    @ViewInject(R.id.exit_account_view)
    TextView exit_account_view;
    @ViewInject(R.id.cache_size_text)
    TextView cache_size_text;

    private Intent intent;
    private LoginHelper mLoginHeloper;
    /**
     * Stays "0" if getCacheSize throws, so the label always has text.
     */
    private String cacheSize = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_layout);
        x.view().inject(this);
        initView();

    }


    private void initView() {
        linear_back.setOnClickListener(this);
        about_us_view.setOnClickListener(this);
        clear_cache_view.setOnClickListener(this);
        exit_account_view.setOnClickListener(this);
        // LoginHelper receives this activity both as its context and as the LogoutView that gets
        // the result callbacks.
        mLoginHeloper = new LoginHelper(this, this);
        try {
            cacheSize = CleanCacheManager.getCacheSize(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        cache_size_text.setText(cacheSize);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
            case R.id.about_us_view:
                intent = new Intent(this, AboutWeActivity.class);
                startActivity(intent);
                break;
            case R.id.clear_cache_view:
                // The arguments are the title, the cancel label and the confirm label.
                NoticeWindow noticeWindow = new NoticeWindow(SettingActivity.this, "确认清除缓存？", "否", "是");
                noticeWindow.showAtLocation(clear_cache_view, Gravity.CENTER, 0, 0);
                break;
            case R.id.exit_account_view:
                // The phone number must be read before clearAll wipes PropertyConfig, or the
                // logout would be sent without it.
                mLoginHeloper.standardLogout("G" + PropertyConfig.getInstance(this).getString("USER_PHONE"));
                PropertyConfig.getInstance(this).clearAll();
                // Subscribers to CLOSE_HOME_ACTIVITY can close the home screen before
                // SplashActivity starts.
                RxBus.get().post("CLOSE_HOME_ACTIVITY", "CLOSE_HOME_ACTIVITY");

                intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void logoutSucc() {

    }

    @Override
    public void logoutFail() {

    }


    /**
     * An inner class, so the confirm handler can update the enclosing activity's cacheSize and
     * cache_size_text.
     */
    public class NoticeWindow extends PopupWindow {


        private RelativeLayout rel_outside;
        private LinearLayout linear_pop;
        private TextView tv_cancel;
        private TextView tv_sure;
        private TextView tv_title;

        public NoticeWindow(final Activity activity, String title, String cancel, String sure) {
            //获得布局视图
            View v = LayoutInflater.from(activity).inflate(R.layout.item_pop_push_tip, null);
            rel_outside = (RelativeLayout) v.findViewById(R.id.rel_outside);
            linear_pop = (LinearLayout) v.findViewById(R.id.linear_pop);
            tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
            tv_sure = (TextView) v.findViewById(R.id.tv_sure);
            tv_title = (TextView) v.findViewById(R.id.tv_title);
            tv_title.setText(title);
            tv_cancel.setText(cancel);
            tv_sure.setText(sure);
            // Tapping rel_outside, the full-screen backdrop, dismisses the popup.
            rel_outside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // The empty listener makes linear_pop clickable, so it takes its own taps instead of
            // passing them to the views beneath.
            linear_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Confirm dismisses the popup, clears the cache, re-measures its size and refreshes
            // the label. If re-measuring throws, the previous cacheSize value is shown.
            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    CleanCacheManager.clearCache(activity);
                    try {
                        cacheSize = CleanCacheManager.getCacheSize(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cache_size_text.setText(cacheSize);
                }
            });
            //设置弹窗的视图
            this.setContentView(v);
            //设置弹窗的样式
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // MATCH_PARENT in both directions, together with the transparent background set below,
            // makes the popup cover the whole screen with the dialog box inside it.
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Focusable lets the popup take key events, including back, and outside-touchable lets
            // touches beyond its bounds dismiss it.
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            //刷新弹窗
            this.update();
            //设置透明背景
            ColorDrawable dw = new ColorDrawable(0x00000000);
            this.setBackgroundDrawable(dw);
        }

    }
}
