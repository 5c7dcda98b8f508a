/*
 * Shows the store's income totals and two income-chart tabs, and opens the cash-request and
 * income-detail screens. onCreate injects the views, builds the tabs in initView, then asks
 * IncomeNetHelper for statistics on the stored STORE_ID. The reply arrives in onIncomeTrendSuccess
 * or onIncomeTrendFailed, which either fill the summary text views or show a toast. MileageAdapter
 * pairs tabTitles with fragments by index, so the two lists must keep the same length and order.
 */
package com.briravia.caigou.pushhand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.pushhand.bean.IncomeStatisticsBean;
import com.briravia.caigou.pushhand.fragment.RevenueChartFragment;
import com.briravia.caigou.pushhand.helper.IncomeNetHelper;
import com.briravia.caigou.utils.DensityUtils;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.NoScrollViewPager;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.TextWidthColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Response;

public class RevenueManagementActivity extends BasePushActivity implements View.OnClickListener, IncomeNetHelper.IncomeStatisticsListener {

    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;

    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;

    @ViewInject(R.id.title_page_name)
    TextView title_page_name;

    @ViewInject(R.id.tab_title_view)
    RelativeLayout tab_title_view;

    @ViewInject(R.id.integral_tabs)
    FixedIndicatorView integral_tabs;

    @ViewInject(R.id.dispatch_vp)
    NoScrollViewPager dispatch_vp;

    @ViewInject(R.id.cash_operate_text)
    TextView cash_operate_text;

    @ViewInject(R.id.hand_day_income_text)
    TextView hand_day_income_text;

    @ViewInject(R.id.hand_seven_days_incomes_text)
    TextView hand_seven_days_incomes_text;

    @ViewInject(R.id.hand_month_income_text)
    TextView hand_month_income_text;

    @ViewInject(R.id.below_income_trading_money_text)
    TextView below_income_trading_money_text;

    @ViewInject(R.id.below_income_already_cash_money_text)
    TextView below_income_already_cash_money_text;

    @ViewInject(R.id.below_income_cashing_money_text)
    TextView below_income_cashing_money_text;

    @ViewInject(R.id.below_income_cash_able_money_text)
    TextView below_income_cash_able_money_text;

    /**
     * Reused for each navigation, so it holds only the last Intent started.
     */
    private Intent intent;

    private IndicatorViewPager indicatorViewPager;
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    private IncomeNetHelper mIncomeNetHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_revenue_management_layout);
        x.view().inject(this);
        initView();
        // The statistics request goes out after the tabs are built, and no loading dialog is shown
        // while it runs.
        mIncomeNetHelper = new IncomeNetHelper(this, this);
        mIncomeNetHelper.incomeStatistics(PropertyConfig.getInstance(this).getInt("STORE_ID"));
    }

    /**
     * 初始化UI
     */
    private void initView() {
        title_page_name.setText(getString(R.string.hand_revenue_management));
        title_right_operate_text.setVisibility(View.VISIBLE);
        title_right_operate_text.setText(getString(R.string.hand_income_detail));

        title_back_image.setOnClickListener(this);
        title_right_operate_text.setOnClickListener(this);

        cash_operate_text.setOnClickListener(this);

        tabTitles.add(getString(R.string.hand_seven_days_income_chart));//七天
        tabTitles.add(getString(R.string.hand_thirty_days_income_chart));//30天
        // STORE_ID is turned into a String by appending "". The first tab gets "7" as the second
        // argument and the second tab gets an empty string. These entries line up by index with
        // the titles above.
        fragments.add(RevenueChartFragment.getInstance(PropertyConfig.getInstance(this).getInt("STORE_ID") + "", "7"));
        fragments.add(RevenueChartFragment.getInstance(PropertyConfig.getInstance(this).getInt("STORE_ID") + "", ""));


        // The slide bar uses hand_color_00B3BF and is 3dp thick, converted to pixels for this
        // screen.
        integral_tabs.setScrollBar(new TextWidthColorBar(this, integral_tabs, getResources().getColor(R.color.hand_color_00B3BF),
                DensityUtils.dip2px(this, 3.0F)));

        // The selected and unselected sizes are both 13, so a tab only changes color when it is
        // selected.
        float unSelectSize = 13;
        float selectSize = 13;

        int selectColor = ContextCompat.getColor(this, R.color.hand_color_00B3BF);
        int unSelectColor = ContextCompat.getColor(this, R.color.hand_color_747474);
        integral_tabs.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(selectSize, unSelectSize));

        indicatorViewPager = new IndicatorViewPager(integral_tabs, dispatch_vp);
        indicatorViewPager.setAdapter(new RevenueManagementActivity.MileageAdapter(getSupportFragmentManager()));
        // The limit equals the tab count, here 2, so both chart fragments stay alive when the user
        // switches tabs.
        indicatorViewPager.setPageOffscreenLimit(tabTitles.size()); //设置缓存数量和ViewPager一样
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_image:
                finish();
                break;
            case R.id.cash_operate_text:
                intent = new Intent(this, RequestCashActivity.class);
                startActivity(intent);

                break;
            case R.id.title_right_operate_text:
                intent = new Intent(this, RevenueDetailListActivity.class);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onIncomeTrendSuccess(Response<Example<IncomeStatisticsBean>> response) {
        // A non-2xx response falls through, and the views keep what they showed before.
        if (response.isSuccessful()) {
            if (response.body().getCode() == 0 && response.body().getData() != null) {
                updateStatisticsDadaView(response.body().getData());

            } else {
                MyUtil.Tosi(this, response.body().getMessage());
            }
        }
    }

    private void updateStatisticsDadaView(IncomeStatisticsBean data) {

        // Day, week and month are set exactly as returned. The four balances below pass through
        // NumberUitls.kp2Num and are then formatted into hand_cash_money_text.
        hand_day_income_text.setText(data.getDay());
        hand_seven_days_incomes_text.setText(data.getWeek());
        hand_month_income_text.setText(data.getMonth());

        below_income_already_cash_money_text.setText(getString(R.string.hand_cash_money_text, NumberUitls.kp2Num(data.getHasPaid())));//已提现
        below_income_trading_money_text.setText(getString(R.string.hand_cash_money_text, NumberUitls.kp2Num(data.getInDeal())));//交易中
        below_income_cash_able_money_text.setText(getString(R.string.hand_cash_money_text, NumberUitls.kp2Num(data.getCanUse())));//可提现
        below_income_cashing_money_text.setText(getString(R.string.hand_cash_money_text, NumberUitls.kp2Num(data.getInPaid())));//提现中

    }

    @Override
    public void onIncomeTrendFailed() {
        // A failed request only shows a toast, and the totals keep their layout defaults.
        MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
    }


    /**
     * Gives each tab a title view from tabTitles and a page from fragments, matched by position.
     */
    private class MileageAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private LayoutInflater inflater;

        public MileageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater = LayoutInflater.from(RevenueManagementActivity.this);
        }

        @Override
        public int getCount() {
            return tabTitles == null ? 0 : tabTitles.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses convertView when one is passed and otherwise inflates tab_top. The cast
            // requires tab_top's root view to be a TextView.
            TextView textView = (TextView) (convertView == null ? inflater.inflate(R.layout.tab_top, container, false) : convertView);
            textView.setText(tabTitles.get(position));
            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {

            // Returns the instances created in initView rather than building a new fragment on
            // each call.
            return fragments.get(position);
        }
    }
}
