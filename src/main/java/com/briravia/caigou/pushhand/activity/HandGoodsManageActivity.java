/*
 * Hosts the store's goods list as three TypeGoodsRefreshFragment pages, ALL, RECOMMEND and FREE,
 * each created with status "IN", in a ViewPager tied to the navigation bar. The title dropdown
 * offers the other listed/withdrawn choice; picking it renames the title and calls
 * changeGoodsStatus on every page. The add button opens a bottom popup that dims the window and
 * leads to HandAddGoodsActivity or PushMainActivity. A goodsDataChanged bus post refreshes every
 * page, and the adapter shares its list with the activity and writes restored fragments back into
 * it so these calls reach the attached pages.
 */
package com.briravia.caigou.pushhand.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.pushhand.fragment.TypeGoodsRefreshFragment;
import com.briravia.caigou.utils.DensityUtils;
import com.briravia.caigou.weight.NavigationLayout;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 手推模块 商品管理页面
 */

public class HandGoodsManageActivity extends BasePushActivity implements View.OnClickListener {
    @ViewInject(R.id.navigation_bar)
    NavigationLayout navigation_bar; // 导航条
    @ViewInject(R.id.dispatch_viewpager)
    ViewPager dispatch_viewpager; // 内容视图
    @ViewInject(R.id.title_back_image)
    ImageView title_back_image; // 返回
    @ViewInject(R.id.goods_type_view)
    LinearLayout goods_type_view; // 类型切换
    @ViewInject(R.id.title_page_text)
    TextView title_page_text; // 类型选择
    @ViewInject(R.id.hand_goods_search_image)
    ImageView hand_goods_search_image; // 商品搜索
    @ViewInject(R.id.add_new_goods_text)
    TextView add_new_goods_text; // 添加商品
    private String[] titles; // 标题
    /**
     * The same list object is given to ViewPagerAdapter, so the fragments its instantiateItem
     * writes back are the ones pickGoods and the type popup iterate.
     */
    private List<TypeGoodsRefreshFragment> fragments; // 商品Fragment
    private ViewPagerAdapter viewPagerAdapter; // viewpager适配器
    // 意图
    private Intent intent;
    // 标题条view
    @ViewInject(R.id.hand_title_view)
    RelativeLayout hand_title_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_goods_manage_layout);
        x.view().inject(this);
        // Builds the pages and the navigation bar before any click listener is set.
        initViewData();
        // 隐藏搜索功能
        hand_goods_search_image.setVisibility(View.GONE);
        title_back_image.setOnClickListener(this);
        hand_goods_search_image.setOnClickListener(this);
        goods_type_view.setOnClickListener(this);
        add_new_goods_text.setOnClickListener(this);
    }

    private void initViewData() {
        titles = new String[]{getResources().getString(R.string.hand_goods_type1_text),
                getResources().getString(R.string.hand_goods_type2_text),
                getResources().getString(R.string.hand_goods_type3_text)};
        fragments = new ArrayList<>();
        // 全部 在售
        fragments.add(TypeGoodsRefreshFragment.getInstance("ALL", "IN"));
        // 推荐 在售
        fragments.add(TypeGoodsRefreshFragment.getInstance("RECOMMEND", "IN"));
        // 免费 在售
        fragments.add(TypeGoodsRefreshFragment.getInstance("FREE", "IN"));

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        dispatch_viewpager.setAdapter(viewPagerAdapter);
        // The limit equals the page count, three, so every page stays created while swiping
        // between them.
        dispatch_viewpager.setOffscreenPageLimit(titles.length);
        navigation_bar.setViewPager(this,
                titles,
                dispatch_viewpager,
                R.color.hand_color_747474,
                R.color.hand_color_00B3BF,
                14, 14,
                0, 20, true);

        navigation_bar.setNavLine(this, 80, 3, R.color.hand_color_00B3BF, 0);
    }

    /**
     * Each goodsDataChanged post, such as the detail page sends after a status change, refreshes
     * every page; null entries are skipped.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {
            @Tag("goodsDataChanged"),
    })
    public void pickGoods(String goodsDataChanged) {
        for (TypeGoodsRefreshFragment typeGoodsFragment : fragments) {
            if (typeGoodsFragment != null) {
                typeGoodsFragment.refreshGoodsData();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_image:
                finish();
                break;
            case R.id.goods_type_view: // 点"已加入"
                // The dropdown always offers the state the title is not showing: when it reads the
                // in text it offers out, otherwise it offers in.
                if (title_page_text.getText().toString().equals(getString(R.string.hand_type_goods_in_text))) {
                    typeGoodsOperatePopupWindow(hand_title_view, getString(R.string.hand_type_goods_out_text));
                } else {
                    typeGoodsOperatePopupWindow(hand_title_view, getString(R.string.hand_type_goods_in_text));
                }
                break;
            case R.id.add_new_goods_text:
                addGoodsOperatePopupWindow(add_new_goods_text);
                break;
            default:
                break;
        }
    }


    /**
     * 类型商品操作窗口
     *
     * @param view 父布局view
     */
    private void typeGoodsOperatePopupWindow(View view, String typeGoodsAnother) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_hand_type_goods_operate_layout, null);

        TextView type_goods_text = contentView.findViewById(R.id.type_goods_text);
        View place_view = contentView.findViewById(R.id.place_view);

        type_goods_text.setText(typeGoodsAnother);
        // Focusable full-screen popup dropped below the title bar; tapping place_view or outside
        // it closes it.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        type_goods_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // changeGoodsStatus takes no value, so the title text is the only record in this
                // class of which choice is active, and it must change together with the call on
                // every fragment.
                title_page_text.setText(typeGoodsAnother);
                for (TypeGoodsRefreshFragment typeGoodsFragment : fragments) {
                    typeGoodsFragment.changeGoodsStatus();
                }
            }
        });
        //添加pop窗口关闭事件
        place_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch go on to the popup's normal handling.
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.hand_transparent_drawable));
        // This popup never dims the window, but shares the dismiss listener that sets alpha back
        // to 1.
        popupWindow.setOnDismissListener(new popOnDismissListener());
        popupWindow.showAsDropDown(view);
    }

    /**
     * 添加商品操作窗口
     *
     * @param view 对应的view id
     */
    private void addGoodsOperatePopupWindow(View view) {
        // 背景色变暗操作
        backgroundAlpha(this, 0.5f);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_hand_add_goods_operate_layout, null);
        LinearLayout custom_goods_view = contentView.findViewById(R.id.custom_goods_view);
        LinearLayout pick_goods_view = contentView.findViewById(R.id.pick_goods_view);

        // 168dp tall and shown at the bottom; outside touches are not accepted, so it closes
        // through its two options or the back key.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 168), true);

        custom_goods_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Alpha is set to 1 here and again by the dismiss listener; both write the same
                // value, so the repeat changes nothing.
                backgroundAlpha(HandGoodsManageActivity.this, 1f);
                intent = new Intent(HandGoodsManageActivity.this, HandAddGoodsActivity.class);
                startActivity(intent);
            }
        });

        pick_goods_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                backgroundAlpha(HandGoodsManageActivity.this, 1f);
                intent = new Intent(HandGoodsManageActivity.this, PushMainActivity.class);
                startActivity(intent);
                // Posted under the pickGoods tag right after PushMainActivity starts; this class
                // listens only to goodsDataChanged, so the post is for other subscribers.
                RxBus.get().post("pickGoods", "pickGoods");
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.hand_transparent_drawable));
        popupWindow.setOnDismissListener(new popOnDismissListener());
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 背景色调节操作
     *
     * @param activity 目标页面
     * @param bgAlpha  窗口透明度
     */
    private static void backgroundAlpha(Activity activity, float bgAlpha) {
        // Changes the alpha of the whole activity window: 0.5 dims the page behind the add popup
        // and 1 restores it.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Shared by both popups, so any way of closing them leaves the window fully opaque.
     */
    class popOnDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(HandGoodsManageActivity.this, 1f);
        }
    }

    /**
     * Fragment适配器
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private List<TypeGoodsRefreshFragment> fragments;

        public ViewPagerAdapter(FragmentManager fm, List<TypeGoodsRefreshFragment> fragments) {
            super(fm);
            // Keeps the caller's list object, so replacements made in instantiateItem are seen by
            // the activity.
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
            TypeGoodsRefreshFragment fragment = (TypeGoodsRefreshFragment) super.instantiateItem(container, position);
            // After recreation FragmentPagerAdapter returns the fragment it finds in the
            // FragmentManager instead of calling getItem; writing it back keeps the list pointing
            // at attached fragments, otherwise refresh and status calls would go to instances that
            // are never shown.
            fragments.set(position, fragment);
            return fragment;
        }
    }
}
