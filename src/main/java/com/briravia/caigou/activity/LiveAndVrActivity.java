/*
 * Hosts a live list and a VR list in one container and switches between them with fragment
 * transactions. On creation it tints a translucent status bar on API 19 and above, inflates the
 * layout, injects the views, then shows the live list. cacheFragment holds the fragment currently
 * visible; each tab click hides it, then looks up the target by tag and either shows it or adds a
 * new one, so each list is built once and reused. manager is assigned in initView, which must run
 * before any click reaches onClick.
 */
package com.briravia.caigou.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.fragment.FragmentLiveList;
import com.briravia.caigou.fragment.VRListFragment;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 直播和vr列表的页面
 */
public class LiveAndVrActivity extends FragmentActivity implements View.OnClickListener{

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;

    @ViewInject(R.id.tv_live)
    TextView tv_live;

    @ViewInject(R.id.tv_vr)
    TextView tv_vr;

    /**
     * The fragment currently visible in R.id.container; it is hidden before another one is shown.
     */
    private Fragment cacheFragment;

    private FragmentManager manager;
    /**
     * Used only for the first transaction in initView; tab clicks begin their own.
     */
    private FragmentTransaction ft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            //激活状态栏
            tintManager.setStatusBarTintEnabled(true);
            //自定义颜色
            tintManager.setStatusBarTintResource(R.color.pale_green);


        }
        setContentView(R.layout.activity_live_vr);
        // Injection has to follow setContentView because the annotated views are looked up in the
        // inflated layout; before this the view fields are null.
        x.view().inject(this);
        initView();
    }

    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags as they
     * are. The caller checks the SDK level, since this flag exists only from KitKat.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initView() {
        tv_live.setSelected(true);
        manager = getSupportFragmentManager();
        ft = manager.beginTransaction();
        // After the activity is recreated, the manager may still hold the tagged fragments.
        // Reusing the live one avoids adding a second copy, and a restored VR fragment is hidden
        // so that only live shows.
        cacheFragment = manager.findFragmentByTag(FragmentLiveList.TAG);
        if (cacheFragment == null) {
            cacheFragment = new FragmentLiveList();
            ft.add(R.id.container,cacheFragment,FragmentLiveList.TAG);
        } else {
            ft.show(cacheFragment);
            Fragment vrFragment = manager.findFragmentByTag(VRListFragment.TAG);
            if (vrFragment != null) {
                ft.hide(vrFragment);
            }
        }
        ft.commit();
        initViewEvent();
    }

    private void initViewEvent() {

        tv_live.setOnClickListener(this);
        tv_vr.setOnClickListener(this);
        linear_back.setOnClickListener(this);
    }

    /**
     * Clears both tabs so that exactly one appears selected once the caller selects the new tab.
     */
    private void changeState(){
        tv_live.setSelected(false);
        tv_vr.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // A transaction is begun and committed on every click, including back, where it carries no
        // operations.
        FragmentTransaction transaction = manager.beginTransaction();
        switch (v.getId()) {
            case R.id.tv_live://直播
                changeState();
                tv_live.setSelected(true);
                // If live is already showing, this hides it and the lookup below shows the same
                // fragment again in the same transaction, so it stays visible.
                if(cacheFragment != null){
                    transaction.hide(cacheFragment);
                }
                cacheFragment = manager.findFragmentByTag(FragmentLiveList.TAG);
                if(cacheFragment == null){
                    cacheFragment = new FragmentLiveList();
                    transaction.add(R.id.container, cacheFragment, FragmentLiveList.TAG);
                }else{
                    transaction.show(cacheFragment);
                }
                break;

            case R.id.tv_vr: //VR
                changeState();
                tv_vr.setSelected(true);
                if(cacheFragment != null){
                    transaction.hide(cacheFragment);
                }
                cacheFragment = manager.findFragmentByTag(VRListFragment.TAG);
                if(cacheFragment == null){
                    cacheFragment = new VRListFragment();
                    transaction.add(R.id.container, cacheFragment, VRListFragment.TAG);
                }else{
                    transaction.show(cacheFragment);
                }
                break;
            case R.id.linear_back:
                finish();
                break;
        }
        transaction.commit();
    }
}
