/*
 * Product-selection hub that builds one GoodsFragment page per goods category returned by the
 * server, with titles shown in a NavigationLayout tab bar above a ViewPager. onCreate starts the
 * category request, and onPickGoodsTypeSuccess fills goodsTypeList and then calls initViewData to
 * create the fragments and wire the pager. Bus events on the main thread set the message icon's
 * red dot or tell every fragment to reload its goods. The inner adapter shares the fragments list
 * with the activity and keeps it pointing at the instances the FragmentManager actually shows.
 */
package com.briravia.caigou.pushhand.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.pushhand.bean.GoodsTypeBean;
import com.briravia.caigou.pushhand.fragment.GoodsFragment;
import com.briravia.caigou.pushhand.helper.GoodsNetHelper;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.NavigationLayout;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Response;

/**
    * 选品中心
 */

public class PickGoodsActivity extends BasePushActivity implements View.OnClickListener, GoodsNetHelper.PickGoodsTypeInterface {

    @ViewInject(R.id.navigation_bar)
    NavigationLayout navigation_bar;
    @ViewInject(R.id.dispatch_viewpager)
    ViewPager dispatch_viewpager;
    @ViewInject(R.id.hand_goods_search_image)
    ImageView hand_goods_search_image;
    @ViewInject(R.id.hand_message_image)
    ImageView hand_message_image;

    /**
     * Tab titles, index-aligned with fragments and with pager positions.
     */
    private String[] titles;
    private ViewPagerAdapter viewPagerAdapter;

    /**
     * Shared with ViewPagerAdapter, which overwrites entries with restored instances, so pickGoods
     * reaches the fragments that are actually attached.
     */
    private List<GoodsFragment> fragments = new ArrayList<>();
    private List<GoodsTypeBean> goodsTypeList = new ArrayList<>();

    private GoodsNetHelper mGoodsNetHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_pick_goods_layout);
        // On API 19 and above, the root layout is padded by the status bar height so its content
        // starts below the bar.
        if (Build.VERSION.SDK_INT >= 19) {
            LinearLayout layout_id = (LinearLayout) findViewById(R.id.layout_id) ;
            layout_id .setPadding(0 ,MyUtil .getStatusHeight(this) , 0 , 0);
        }
        x.view().inject(this);
        mGoodsNetHelper = new GoodsNetHelper(this, this);
        mGoodsNetHelper.pickGoodsFind();
        //隐藏搜索按钮
        hand_goods_search_image .setVisibility(View.GONE);
        hand_message_image .setOnClickListener(this);
        hand_goods_search_image .setOnClickListener(this);
    }

    private void initViewData() {
        // Entry m of titles, of fragments and of pager position m all come from category m.
        titles = new String[goodsTypeList.size()];
        //根据商品分类生成不同页面的fragment
        for(int m = 0 ; m < goodsTypeList .size() ; m++){
            titles[m] = goodsTypeList .get(m) .getCategoryName();
            fragments .add(GoodsFragment .getInstance(goodsTypeList .get(m).getCategoryId()));
        }

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        dispatch_viewpager.setAdapter(viewPagerAdapter);
        // Keeps up to five pages on each side of the current one alive instead of destroying them
        // on swipe.
        dispatch_viewpager.setOffscreenPageLimit(5);
        navigation_bar .setViewPager(this ,   titles ,   dispatch_viewpager,R.color.hand_color_747474, R.color.hand_color_00B3BF, 14, 14, 0, 15, true);
        navigation_bar .setNavLine(this, 3, R.color.hand_color_00B3BF, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hand_message_image:
                //消息按钮
                Intent intent = new Intent(this , PushMessageActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onPickGoodsTypeSuccess(Response<ExampleList<GoodsTypeBean>> response) {
        // The view is built only for an HTTP success with body code 0 and a non-empty category
        // list. A non-zero code shows the server's message, while an empty list or an HTTP failure
        // changes nothing on screen.
        if (response .isSuccessful()){
            if(response .body().getCode() == 0){
                if(response .body().getData() != null && response .body().getData().size() > 0){
                    //返回商品分类数据列表，设置viewpager加载数据
                    goodsTypeList .clear();
                    goodsTypeList .addAll(response .body().getData());
                    initViewData();
                }
            } else{
                MyUtil .Tosi(this , response .body().getMessage());
            }
        }
    }

    @Override
    public void onPickGoodsTypeFailed() {
        MyUtil .Tosi(this , getString(R.string.hand_net_error_text));
    }

    //透明状态栏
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

    /**
     * 刷新状态栏的红点
     *
     * @param str
     */
    @Subscribe(tags = {@Tag("REFRESH_RED_POINT")}, thread = EventThread.MAIN_THREAD)
    public void refreshPoint(String str) {
        // Marks the message icon as having unread items; the selected state is what shows the dot.
        hand_message_image.setSelected(true);
    }

    /**
     * 得到选品中心的更改
     * @param goodsDataChanged
     */
    @Subscribe(tags = {@Tag("goodsDataChanged")}, thread = EventThread.MAIN_THREAD)
    public void pickGoods(String goodsDataChanged) {
        // Null entries are skipped, and every other page, visible or not, reloads its goods.
        for (GoodsFragment goodsFragment : fragments) {
            if (goodsFragment != null) {
                goodsFragment .refreshGoodsData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored flag on every resume, so this value replaces whatever refreshPoint
        // set while the screen was in the background.
        if (PropertyConfig.getInstance(this).getBoolean("IS_SHOW_RED_POINT")) {
            hand_message_image.setSelected(true);
        } else {
            hand_message_image.setSelected(false);
        }
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds the same list object as the activity, not a copy.
         */
        private List<GoodsFragment> fragments;

        public ViewPagerAdapter(FragmentManager fragmentManager, final List<GoodsFragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 页面重建时使用已恢复的Fragment
            GoodsFragment fragment = (GoodsFragment) super.instantiateItem(container, position);
            // After the screen is recreated, the FragmentManager returns its restored fragment
            // rather than calling getItem. Storing it here keeps fragments aligned with what is on
            // screen.
            fragments.set(position, fragment);
            return fragment;
        }
    }
}
