/*
 * Shows markets grouped by city: one tab and one AreaMarketFragment for each city that the server
 * returns. MarketNetHelper is created with this activity as its QueryCityInterface, so getCityList
 * answers through queryCitySuc or queryCityFail. On success the tab row and the ViewPager are
 * built from the same ordered data and kept in step both ways: tapping tab i moves the pager to
 * page i, and a page change moves the selection indicator. The first page shown is the first city
 * whose name contains the areaName passed in the intent, or page 0 if none does.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.MarketCityBean;
import com.briravia.caigou.fragment.AreaMarketFragment;
import com.briravia.caigou.helper.MarketNetHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Response;

public class SelectAreaMarketActivity extends BaseActivity implements View.OnClickListener, MarketNetHelper.QueryCityInterface {

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;

    @ViewInject(R.id.TabsLinearLayout)
    LinearLayout TabsLinearLayout;
    @ViewInject(R.id.market_pager)
    ViewPager market_pager;

    private MarketNetHelper mMarketNetHelper;
    /**
     * cities, marketCities and fragments are filled in the same loop, so index i refers to the
     * same city in all three and to tab child i.
     */
    private List<String> cities;
    private List<MarketCityBean> marketCities;
    private List<AreaMarketFragment> fragments;
    /**
     * Scratch reference that addTab and onPageSelected reuse for whichever tab's indicator they
     * are changing.
     */
    private View select_view;
    private String areaName;
    private final int AREA_MARKET_REQUEST_CODE = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area_market_layout);
        x.view().inject(this);
        // The area name from the launching intent is used only to pick the starting tab.
        areaName = getIntent().getStringExtra("areaName");
        initView();
    }

    private void initView() {
        linear_back.setOnClickListener(this);
        mMarketNetHelper = new MarketNetHelper(this);
        marketCities = new ArrayList<>();
        cities = new ArrayList<>();
        fragments = new ArrayList<>();
        showLoadingDialog();
        mMarketNetHelper.getCityList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
        }
    }

    @Override
    public void queryCitySuc(Response<ExampleList<MarketCityBean>> response) {
        hideDialog();
        // Tabs are built only for HTTP success, body code 0 and a non-empty city list; otherwise
        // the dialog is hidden and nothing else changes.
        if (response.isSuccessful() && response.body().getCode() == 0 && response.body().getData().size() > 0) {
            TabsLinearLayout.setVisibility(View.VISIBLE);
            // The three lists are cleared before refilling so that a repeated response does not
            // duplicate their entries.
            cities.clear();
            fragments.clear();
            marketCities.clear();
            marketCities.addAll(response.body().getData());
            for (int i = 0; i < response.body().getData().size(); i++) {
                cities.add(response.body().getData().get(i).getName());
                // Each fragment receives its city's id as a String.
                fragments.add(AreaMarketFragment.getInstance(response.body().getData().get(i).getId() + ""));
            }
            addTab(cities);
            // Select the tab of the city matching the requested area, or the first one
            int selected = 0;
            for (int i = 0; i < cities.size(); i++) {
                // This is a substring match. For example, a city named "Shanghai City" matches an
                // areaName of "Shanghai". If nothing matches, selected stays 0.
                if (cities.get(i).contains(areaName)) {
                    selected = i;
                    break;
                }
            }
            // For a nonzero index, the page-change listener moves the indicator to that tab; tab
            // 0's indicator is already visible from addTab.
            market_pager.setCurrentItem(selected);
        }
    }

    @Override
    public void queryCityFail() {
        hideDialog();
    }

    /**
     * Inflates one tab view per name and sets only the first tab's indicator visible. It then
     * attaches the pager adapter and the listener that keeps the indicators in sync.
     */
    private void addTab(List<String> strings) {
        for (int i = 0; i < strings.size(); i++) {
            final View view = LayoutInflater.from(this).inflate(R.layout.item_market_layout, null);
            TextView market_name = (TextView) view.findViewById(R.id.market_name);
            select_view = view.findViewById(R.id.select_view);
            market_name.setText(strings.get(i));
            if (i == 0) {
                select_view.setVisibility(View.VISIBLE);
            } else {
                select_view.setVisibility(View.INVISIBLE);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // LayoutParams margins are in pixels, so each tab gets 30 px on both sides whatever
            // the screen density.
            params.rightMargin = 30;
            params.leftMargin = 30;
            view.setLayoutParams(params);
            // A final copy of the loop index is captured so each tab's listener opens its own
            // page.
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    market_pager.setCurrentItem(position);
                }
            });
            TabsLinearLayout.addView(view);
        }
        // The adapter shares the activity's fragments list, so page i is the fragment built for
        // city i.
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        market_pager.setAdapter(adapter);
        market_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every indicator is hidden by child index, which assumes tab i is child i of
                // TabsLinearLayout, and then only the selected tab's indicator is shown.
                for (int i = 0; i < fragments.size(); i++) {
                    select_view = TabsLinearLayout.getChildAt(i).findViewById(R.id.select_view);
                    select_view.setVisibility(View.INVISIBLE);
                }
                select_view = TabsLinearLayout.getChildAt(position).findViewById(R.id.select_view);
                select_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves the pre-built fragment instances in list order, page by page.
     */
    public class FragmentAdapter extends FragmentStatePagerAdapter {

        private List<AreaMarketFragment> fragments;

        public FragmentAdapter(FragmentManager fm, List<AreaMarketFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return fragments == null ? 0 : fragments.size();
        }
    }

}
