package com.briravia.caigou.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.fragment.BrowseVRFragment;
import com.briravia.caigou.fragment.ClassifyFragment;
import com.briravia.caigou.fragment.MineFragment;
import com.briravia.caigou.fragment.NewHomeFragment;
import com.briravia.caigou.fragment.NicePickFragmen;
import com.briravia.caigou.utils.AppUtils;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.Eyes;
import com.briravia.caigou.weight.MyPopWindow;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ZMainActivity extends FragmentActivity implements View.OnClickListener {

    @ViewInject(R.id.home_container)
    FrameLayout home_container;

    @ViewInject(R.id.lin_home)
    LinearLayout lin_home;

    @ViewInject(R.id.iv_home)
    ImageView iv_home;

    @ViewInject(R.id.tv_home)
    TextView tv_home;

    @ViewInject(R.id.lin_classify)
    LinearLayout lin_classify;

    @ViewInject(R.id.iv_classify)
    ImageView iv_classify;

    @ViewInject(R.id.tv_classify)
    TextView tv_classify;

    @ViewInject(R.id.lin_nice_pick)
    LinearLayout lin_nice_pick;

    @ViewInject(R.id.iv_nice_pick)
    ImageView iv_nice_pick;

    @ViewInject(R.id.tv_nice_pick)
    TextView tv_nice_pick;

    @ViewInject(R.id.lin_browse_vr)
    LinearLayout lin_browse_vr;

    @ViewInject(R.id.iv_browse_vr)
    ImageView iv_browse_vr;

    @ViewInject(R.id.tv_browse_vr)
    TextView tv_browse_vr;

    @ViewInject(R.id.lin_mine)
    RelativeLayout lin_mine;

    @ViewInject(R.id.iv_mine)
    ImageView iv_mine;

    @ViewInject(R.id.tv_mine)
    TextView tv_mine;

    @ViewInject(R.id.message_notice_image)
    ImageView message_notice_image;


    private Fragment cacheFragment;
    private FragmentManager manager;
    private FragmentTransaction ft;

    public static String isTouch = "0";
    private Integer shareGoodsId;
    private int shareActivityType;
    private int shareGoodsActivityId ;
    private MessageReceiver mMessageReceiver;


    /**
     * Views are bound by the x.view().inject call below. It must run before initView and
     * registerMessageReceiver, which both touch the injected views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        Eyes.setStatusBarLightMode(this, Color.WHITE);
        x.view().inject(this);
        // Registration comes before the post below. This activity listens for CLOSE_HOME_ACTIVITY,
        // not CLOSE_ACTIVITY, so the post never finishes this activity itself.
        RxBus.get().register(this);
        AppUtils.getEntry(this);
        RxBus.get().post("CLOSE_ACTIVITY", "CLOSE_ACTIVITY");
        initView();
        registerMessageReceiver();

    }

    /**
     * Only reached after onCreate, so manager and cacheFragment are already set by initView.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 切换回首页
        if(intent.getBooleanExtra("isUsePlatformCoupon",false)){
            // Same tab switch as the home case in onClick. It hides the visible fragment and
            // reuses the tagged NewHomeFragment if one exists.
            FragmentTransaction transaction=manager.beginTransaction();
            clearState();
            iv_home.setSelected(true);
            tv_home.setSelected(true);
            if(cacheFragment!=null)
                transaction.hide(cacheFragment);
            cacheFragment=manager.findFragmentByTag(NewHomeFragment.TAG);
            if(cacheFragment==null){
                cacheFragment=new NewHomeFragment();
                transaction.add(R.id.home_container, cacheFragment, NewHomeFragment.TAG);
            }else
            {
                transaction.show(cacheFragment);
            }
            transaction.commit();
        }

        // These extras are read whether or not the coupon flag was set. A missing extra gives 0,
        // so no detail page opens.
        shareGoodsId = intent.getIntExtra("shareGoodsId", 0);
        shareActivityType = intent.getIntExtra("shareActivityType", 0);
        shareGoodsActivityId = intent.getIntExtra("shareGoodsActivityId", 0);

        //如果该商品是分享，跳转到商品详情页面
        if (shareGoodsId > 0) {
            if (shareActivityType == 1) {   //品牌特卖
                Intent shareIntent = new Intent(ZMainActivity.this, PromotionDetailActivity.class);
                shareIntent.putExtra("goodsId", shareGoodsId);
                shareIntent.putExtra("goodsActivityId", shareGoodsActivityId);
                startActivity(shareIntent);

            } else if (shareActivityType == 2) {    //拼团活动
                Intent shareIntent = new Intent(ZMainActivity.this, GroupDetailActivity.class);
                shareIntent.putExtra("goodsId", shareGoodsId);
                shareIntent.putExtra("goodsActivityId", shareGoodsActivityId);
                startActivity(shareIntent);
            } else if (shareActivityType == 3) { // 预购
                Intent shareIntent = new Intent(ZMainActivity.this, AdvanceDetailActivity.class);
                shareIntent.putExtra("goodsId", shareGoodsId);
                shareIntent.putExtra("goodsActivityId", shareGoodsActivityId);
                startActivity(shareIntent);
            } else { //普通商品
                Intent shareIntent = new Intent(ZMainActivity.this, GoodsDetailActivity.class);
                shareIntent.putExtra("goodsId", shareGoodsId);
                startActivity(shareIntent);
            }
        }
    }

    /**
     * Runs once from onCreate. It writes these four flags on every launch, handles a shared-goods
     * link from the launch intent, then shows the home tab.
     */
    private void initView() {

        PropertyConfig.getInstance(this).save("IS_VIP", true);
        PropertyConfig.getInstance(this).save("IS_LOGIN", true);
        PropertyConfig.getInstance(this).save("LOGIN_TYPE", 1);
        PropertyConfig.getInstance(this).save("IS_HAVE_CAR_TIP", true);

        shareGoodsId = getIntent().getIntExtra("shareGoodsId", 0);
        shareActivityType = getIntent().getIntExtra("shareActivityType", 0);
        shareGoodsActivityId = getIntent().getIntExtra("shareGoodsActivityId", 0);

        //如果该商品是分享，跳转到商品详情页面
        if (shareGoodsId > 0) {
            if (shareActivityType == 1) {   //品牌特卖
                Intent shareIntent = new Intent(ZMainActivity.this, PromotionDetailActivity.class);
                shareIntent.putExtra("goodsId", shareGoodsId);
                shareIntent.putExtra("goodsActivityId", shareGoodsActivityId);
                startActivity(shareIntent);

            } else if (shareActivityType == 2) {    //拼团活动
                Intent shareIntent = new Intent(ZMainActivity.this, GroupDetailActivity.class);
                shareIntent.putExtra("goodsId", shareGoodsId);
                shareIntent.putExtra("goodsActivityId", shareGoodsActivityId);
                startActivity(shareIntent);
            } else if (shareActivityType == 3) { // 预购
                Intent shareIntent = new Intent(ZMainActivity.this, AdvanceDetailActivity.class);
                shareIntent.putExtra("goodsId", shareGoodsId);
                shareIntent.putExtra("goodsActivityId", shareGoodsActivityId);
                startActivity(shareIntent);
            } else { //普通商品
                Intent shareIntent = new Intent(ZMainActivity.this, GoodsDetailActivity.class);
                shareIntent.putExtra("goodsId", shareGoodsId);
                startActivity(shareIntent);
            }
        }

        // ft is only used for this first commit; onClick and onNewIntent each begin their own
        // transaction.
        manager = getSupportFragmentManager();
        ft = manager.beginTransaction();

        // The home fragment is added with its tag so later tab switches find it by
        // NewHomeFragment.TAG instead of creating a second one.
        // After recreation the restored tab fragments are reused and the other tabs are hidden.
        for (String tag : new String[]{ClassifyFragment.TAG, NicePickFragmen.TAG, BrowseVRFragment.TAG, MineFragment.TAG}) {
            Fragment restored = manager.findFragmentByTag(tag);
            if (restored != null) {
                ft.hide(restored);
            }
        }
        cacheFragment = manager.findFragmentByTag(NewHomeFragment.TAG);
        if (cacheFragment == null) {
            cacheFragment = new NewHomeFragment();
            ft.add(R.id.home_container, cacheFragment, NewHomeFragment.TAG);
        } else {
            ft.show(cacheFragment);
        }
        ft.commit();
        iv_home.setSelected(true);
        tv_home.setSelected(true);
        initViewEvent();
    }

    private void initViewEvent() {
        lin_home.setOnClickListener(this);
        lin_classify.setOnClickListener(this);
        lin_nice_pick.setOnClickListener(this);
        lin_browse_vr.setOnClickListener(this);
        lin_mine.setOnClickListener(this);
    }

    /**
     * RxBus delivers this on the main thread, so finish() can be called directly.
     */
    @Subscribe(tags = {@Tag("CLOSE_HOME_ACTIVITY")}, thread = EventThread.MAIN_THREAD)
    public void CloseHomeActivity(String mData) {
        finish();
    }


    /**
     * Tabs are hidden and shown, never removed. Each tab fragment is created on first selection,
     * found by its tag afterwards, and keeps its state while hidden. cacheFragment always points
     * at the visible one, which the next switch hides.
     */
    @Override
    public void onClick(View v) {
        // An id not in the switch still commits this transaction empty and leaves the selection as
        // it was.
        FragmentTransaction transaction = manager.beginTransaction();
        switch (v.getId()) {
            case R.id.lin_home:
                clearState();
                iv_home.setSelected(true);
                tv_home.setSelected(true);
                if (cacheFragment != null) {
                    transaction.hide(cacheFragment);
                }
                cacheFragment = manager.findFragmentByTag(NewHomeFragment.TAG);
                if (cacheFragment == null) {
                    cacheFragment = new NewHomeFragment();
                    transaction.add(R.id.home_container, cacheFragment, NewHomeFragment.TAG);
                } else {
                    transaction.show(cacheFragment);
                }
                break;
            case R.id.lin_classify:
                clearState();
                iv_classify.setSelected(true);
                tv_classify.setSelected(true);
                if (cacheFragment != null) {
                    transaction.hide(cacheFragment);
                }
                cacheFragment = manager.findFragmentByTag(ClassifyFragment.TAG);
                if (cacheFragment == null) {
                    cacheFragment = new ClassifyFragment();
                    transaction.add(R.id.home_container, cacheFragment, ClassifyFragment.TAG);
                } else {
                    transaction.show(cacheFragment);
                }
                break;
            case R.id.lin_nice_pick:
                clearState();
                iv_nice_pick.setSelected(true);
                tv_nice_pick.setSelected(true);
                if (cacheFragment != null) {
                    transaction.hide(cacheFragment);
                }
                cacheFragment = manager.findFragmentByTag(NicePickFragmen.TAG);
                if (cacheFragment == null) {
                    cacheFragment = new NicePickFragmen();
                    transaction.add(R.id.home_container, cacheFragment, NicePickFragmen.TAG);
                } else {
                    transaction.show(cacheFragment);
                }
                break;
            case R.id.lin_browse_vr:
                clearState();
                iv_browse_vr.setSelected(true);
                tv_browse_vr.setSelected(true);
                if (cacheFragment != null) {
                    transaction.hide(cacheFragment);
                }
                cacheFragment = manager.findFragmentByTag(BrowseVRFragment.TAG);
                if (cacheFragment == null) {
                    cacheFragment = new BrowseVRFragment();
                    transaction.add(R.id.home_container, cacheFragment, BrowseVRFragment.TAG);
                } else {
                    transaction.show(cacheFragment);
                }
                break;
            case R.id.lin_mine:
                clearState();
                iv_mine.setSelected(true);
                tv_mine.setSelected(true);
                if (cacheFragment != null) {
                    transaction.hide(cacheFragment);
                }
                cacheFragment = manager.findFragmentByTag(MineFragment.TAG);
                if (cacheFragment == null) {
                    cacheFragment = new MineFragment();
                    transaction.add(R.id.home_container, cacheFragment, MineFragment.TAG);
                } else {
                    transaction.show(cacheFragment);
                }
                // Opening the Mine tab is the only place the new-message badge is hidden again.
                message_notice_image.setVisibility(View.GONE);
                break;
        }
        transaction.commit();
    }

    /**
     * Sets the static isTouch flag to "1" while a finger is down or moving and to "0" on lift.
     * Other actions, such as ACTION_CANCEL, leave it unchanged. The event is always passed on, so
     * views still receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isTouch = "1";
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            isTouch = "1";
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            isTouch = "0";
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 监听返回键，退出或者选择退出
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the DOWN of the back key is consumed, and it opens the exit dialog. Because that
        // DOWN never reaches super, the framework does not track the key, so the matching UP does
        // not also call onBackPressed.
        boolean isSend = true;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            exit();
            isSend = false;
        } else {
            isSend = super.dispatchKeyEvent(event);
        }
        return isSend;
    }

    /**
     * 显示退出对话框
     */
    public void exit() {
        // The activity finishes only on confirm; cancel just closes the dialog. The popup is
        // anchored to the home tab view.
        final MyPopWindow pop = new MyPopWindow(this, getString(R.string.hand_goods_tip_29));
        pop.setCancelOnclickListener(new MyPopWindow.onCancelOnclickListener() {

            @Override
            public void onCancelClick() {
                pop.dismiss();
            }
        });
        pop.setSureOnclickListener(new MyPopWindow.onSureOnclickListener() {

            @Override
            public void onSureClick() {
                pop.dismiss();
                ZMainActivity.this.finish();
            }
        });
        pop.showPopupWindow(lin_home);
    }


    /**
     * Clears every tab's selected state so exactly one tab is marked after the caller selects its
     * own.
     */
    private void clearState() {
        iv_home.setSelected(false);
        tv_home.setSelected(false);

        iv_classify.setSelected(false);
        tv_classify.setSelected(false);

        iv_nice_pick.setSelected(false);
        tv_nice_pick.setSelected(false);

        iv_browse_vr.setSelected(false);
        tv_browse_vr.setSelected(false);

        iv_mine.setSelected(false);
        tv_mine.setSelected(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isTouch is static and shared. After this it is null until the next touch sets it, so
        // other readers must allow for null.
        if (isTouch != null) {
            isTouch = null;
        }
        // Both unregister calls pair with the registrations in onCreate.
        RxBus.get().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    //初始化广播
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // Registered with LocalBroadcastManager, so only NOTICE_MESSAGE broadcasts sent in-process
        // through it reach this receiver.
        filter.addAction("NOTICE_MESSAGE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "1" shows the message badge. Any other value leaves the badge as it is rather than
            // hiding it.
            String hasRead = intent.getStringExtra("hasRead");
            if (hasRead.equals("1")) {
                message_notice_image.setVisibility(View.VISIBLE);

            }
        }
    }
}
