/*
 * Screen showing the history of handled requests as two tabs, accepted and refused, held in a
 * ViewPager with AgreeFragment at page 0 and RefuseFragment at page 1. The tab header is kept in
 * step with the pager from both directions: header clicks and page swipes each call clearState and
 * then mark one tab. ClientHistoryHelper fetches the per-tab counts for the stored USER_ID, and
 * addCountSucc writes them into the tab labels.
 */
package com.briravia.caigou.pushhand.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.adapter.MyFragmentPagerAdapter;
import com.briravia.caigou.pushhand.bean.HistoryCountBean;
import com.briravia.caigou.pushhand.fragment.AgreeFragment;
import com.briravia.caigou.pushhand.fragment.RefuseFragment;
import com.briravia.caigou.pushhand.helper.ClientHistoryHelper;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * des:请求处理记录
 */

public class RequestHistoryActivity extends BasePushActivity implements View.OnClickListener, ClientHistoryHelper.HistoryCountCallBack {

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.rel_agree)
    RelativeLayout rel_agree;
    @ViewInject(R.id.tv_agree)
    TextView tv_agree;
    @ViewInject(R.id.view_agree)
    View view_agree;
    @ViewInject(R.id.rel_refuse)
    RelativeLayout rel_refuse;
    @ViewInject(R.id.tv_refuse)
    TextView tv_refuse;
    @ViewInject(R.id.view_refuse)
    View view_refuse;
    @ViewInject(R.id.viewpager)
    ViewPager viewPager;

    /**
     * The order in which the fragments are added sets the page indices that onPageSelected and
     * onClick rely on.
     */
    private ArrayList<Fragment> fragments;
    private Fragment agreeFragment, refuseFragment;
    private ClientHistoryHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_request_history);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        helper = new ClientHistoryHelper(this, this);
        // The count request is sent before the pager is set up. Its callback only writes the two
        // tab labels, which were already injected in onCreate.
        helper.getHistoryCount(PropertyConfig.getInstance(this).getInt("USER_ID"));
        fragments = new ArrayList<>();
        agreeFragment = new AgreeFragment();
        refuseFragment = new RefuseFragment();
        fragments.add(agreeFragment);
        fragments.add(refuseFragment);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // The page listener is only added later in initViewEvent, so the first tab is highlighted
        // here by hand.
        viewPager.setCurrentItem(0);
        tv_agree.setSelected(true);
        view_agree.setVisibility(View.VISIBLE);

        initViewEvent();
    }

    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        rel_agree.setOnClickListener(this);
        rel_refuse.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist, matching the two fragments in the list.
                if (position == 0) {
                    clearState();
                    tv_agree.setSelected(true);
                    view_agree.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    clearState();
                    tv_refuse.setSelected(true);
                    view_refuse.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
            // setCurrentItem then triggers onPageSelected, which applies the same highlight again
            // with the same result.
            case R.id.rel_agree:
                clearState();
                tv_agree.setSelected(true);
                view_agree.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(0);
                break;
            case R.id.rel_refuse:
                clearState();
                tv_refuse.setSelected(true);
                view_refuse.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(1);
                break;

        }
    }

    /**
     * Resets both tabs before one is marked. INVISIBLE keeps the underline's space in the layout
     * so the headers do not shift.
     */
    private void clearState() {
        tv_agree.setSelected(false);
        view_agree.setVisibility(View.INVISIBLE);

        tv_refuse.setSelected(false);
        view_refuse.setVisibility(View.INVISIBLE);
    }

    @Override
    public void addCountSucc(HistoryCountBean data) {
        // The labels are rebuilt from fixed text plus the counts. For example, accept 3 and refuse
        // 1 give "已同意(3)" and "已拒绝(1)".
        tv_agree.setText("已同意(" + data.getAccept() + ")");
        tv_refuse.setText("已拒绝(" + data.getRefuse() + ")");
    }

    @Override
    public void addCountFail(String msg) {
        // On failure the helper's message is shown, and the labels keep their layout text.
        MyUtil.Tosi(this, msg);
    }
}
