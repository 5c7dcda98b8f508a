/*
 * Runs an intro pager of pageSize pages with one row of indicator dots. The dot for the current
 * page is enabled and the others disabled, and only the last page reveals the start button, which
 * opens SplashActivity and closes this screen.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.adapter.classify.SpinAdater;
import com.briravia.caigou.weight.NoCacheViewPager;

public class SpinActivity extends FragmentActivity {

    NoCacheViewPager SpinVp;

    TextView start_main;
    LinearLayout SpinDotLinearLayout;
    /**
     * Always points at the one enabled dot, so a page change can disable it before enabling the
     * new one.
     */
    TextView TempDotTv;// 当前点

    /**
     * Sets both the number of dots and the number of pages the adapter builds.
     */
    int pageSize = 3;// 子页数

    SpinAdater adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spin);
        initView();
        start_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after the start keeps Back from returning to the intro.
                Intent intent = new Intent(SpinActivity.this,SplashActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initView() {
        SpinVp = (NoCacheViewPager) findViewById(R.id.SpinVp);
        start_main = (TextView) findViewById(R.id.start_main);
        SpinDotLinearLayout = (LinearLayout) findViewById(R.id.SpinDotLinearLayout);
        // 动态添加小点
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
        params.setMargins(10, 5, 10, 5);
        for (int i = 0; i < pageSize; i++) {
            TextView pointView = new TextView(this);
            pointView.setLayoutParams(params);
            pointView.setBackgroundResource(R.drawable.selector_guide_index_dots1);
            // Only the first dot starts enabled, matching the pager opening on page 0.
            if (i == 0) {
                pointView.setEnabled(true);
                TempDotTv = pointView;
            } else {
                pointView.setEnabled(false);
            }
            SpinDotLinearLayout.addView(pointView);
        }
        adapter = new SpinAdater(getSupportFragmentManager(), pageSize);
        SpinVp.setAdapter(adapter);
        SpinVp.setOffscreenPageLimit(0);
        SpinVp.setOnPageChangeListener(new NoCacheViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                TempDotTv.setEnabled(false);
                // Lookup by position relies on the dots being added one per page, in page order.
                TempDotTv = (TextView) SpinDotLinearLayout.getChildAt(position);
                TempDotTv.setEnabled(true);
                // With pageSize 3 only position 2 shows the start button, and the offscreen limit
                // is then raised to 3.
                if (position == pageSize - 1) {
                    SpinVp.setOffscreenPageLimit(3);
                    start_main.setVisibility(View.VISIBLE);
                }else {
                    start_main.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
