/*
 * Shows the user's coupons as three swipeable CouponFragment pages, one per status title, with a
 * NavigationLayout tab bar bound to the ViewPager. The status bar is put in light mode on white
 * before the views are injected. The back button finishes the screen, and the use-rule entry opens
 * UserHelpActivity.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.briravia.caigou.R;
import com.briravia.caigou.adapter.MyFragmentPagerAdapter;
import com.briravia.caigou.fragment.CouponFragment;
import com.briravia.caigou.weight.Eyes;
import com.briravia.caigou.weight.NavigationLayout;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyCouponActivity extends FragmentActivity implements View.OnClickListener {
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.navigation_bar)
    NavigationLayout navigation_bar;
    @ViewInject(R.id.linear_use_rule)
    LinearLayout linear_use_rule;
    @ViewInject(R.id.viewpager)
    ViewPager viewpager;
    /**
     * The order of these titles sets the page and tab order, and each title both labels a tab and
     * is passed to the fragment for that tab.
     */
    private String[] titles={"未使用","已使用","已过期"};
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        Eyes.setStatusBarLightMode(MyCouponActivity.this, Color.WHITE);
        x.view().inject(this);
        initView();
    }
    private void initView() {
        for (int i = 0; i < titles.length; i++) {
            fragments.add(CouponFragment.getInstance(titles[i]));
        }
        viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // A limit of 3 covers the other two pages from any position, so all three fragments stay
        // attached while swiping.
        viewpager.setOffscreenPageLimit(3);
        // The bar needs the titles and the pager already set up, so it runs after the adapter is
        // set; the two colors are the normal and selected tab text colors.
        navigation_bar.setViewPager(this, titles, viewpager, R.color.hand_color_747474, R.color.hand_color_00B3BF, 14, 14, 0, 30, true);
        navigation_bar.setNavLine(this, 2, R.color.hand_color_00B3BF, 0);
        initViewEvent();
    }
    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        linear_use_rule.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
            case R.id.linear_use_rule:
                Intent intent=new Intent(MyCouponActivity.this,UserHelpActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
