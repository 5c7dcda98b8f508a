/*
 * Pairs five tab labels with a ViewPager of five order fragments by index. A tab click moves the
 * pager, and a page change marks the matching tab. A single request at creation asks whether the
 * store, taken from the stored STORE_ID, has undelivered orders, and shows or hides the dot from
 * the answer. After that, the REFRESH_CANCEL_POINT subscription can only hide the dot.
 */
package com.briravia.caigou.pushhand.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.adapter.MyFragmentPagerAdapter;
import com.briravia.caigou.pushhand.bean.HasUndeliveryBean;
import com.briravia.caigou.pushhand.fragment.PushAllOrderFragment;
import com.briravia.caigou.pushhand.fragment.PushClosedFragment;
import com.briravia.caigou.pushhand.fragment.PushWaitGetFragment;
import com.briravia.caigou.pushhand.fragment.PushWaitPayFragment;
import com.briravia.caigou.pushhand.fragment.PushWaitSendFragment;
import com.briravia.caigou.pushhand.helper.OrderHelper;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.ArrayList;

/**
 * The shop's sales orders ("订单管理" on the shop dashboard), one tab per state: all, waiting for
 * payment, waiting for delivery, waiting for receipt, closed. The waiting-for-delivery tab carries
 * a red dot while the shop has undelivered orders; the lists post REFRESH_CANCEL_POINT when there
 * are none left.
 */
public class PushOrderActivity extends BasePushActivity implements View.OnClickListener,
        OrderHelper.CheckStoreOrderCallBack {

    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.tv_tab_all)
    TextView tv_tab_all;
    @ViewInject(R.id.tv_tab_wait_pay)
    TextView tv_tab_wait_pay;
    @ViewInject(R.id.tv_tab_wait_send)
    TextView tv_tab_wait_send;
    @ViewInject(R.id.tv_tab_wait_get)
    TextView tv_tab_wait_get;
    @ViewInject(R.id.tv_tab_closed)
    TextView tv_tab_closed;
    @ViewInject(R.id.view_send_point)
    View view_send_point;
    @ViewInject(R.id.viewpager)
    ViewPager viewpager;

    private TextView[] tabs;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private OrderHelper checkHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_order);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        title_page_name.setText(R.string.screens_push_order_title);
        title_back_image.setOnClickListener(this);
        // Tab order = page order.
        tabs = new TextView[]{tv_tab_all, tv_tab_wait_pay, tv_tab_wait_send, tv_tab_wait_get, tv_tab_closed};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // Added in the same order as tabs. onClick and selectTab rely on index i meaning the same
        // state in both arrays, so reordering only one of them mislinks tabs and pages.
        fragments.add(new PushAllOrderFragment());
        fragments.add(new PushWaitPayFragment());
        fragments.add(new PushWaitSendFragment());
        fragments.add(new PushWaitGetFragment());
        fragments.add(new PushClosedFragment());
        viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // A limit of five keeps every fragment alive, since at most four pages are off-screen.
        // Switching tabs therefore does not rebuild their lists.
        viewpager.setOffscreenPageLimit(fragments.size());
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The pager's listener does not fire for the initial page, so tab 0 is marked here by
        // hand.
        selectTab(0);
        checkHelper = new OrderHelper(this, this);
        // Asked once per creation of this screen; afterwards only REFRESH_CANCEL_POINT changes the
        // dot.
        checkHelper.checkStoreOrder(PropertyConfig.getInstance(this).getInt("STORE_ID"));
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            // Only the tab at position ends up selected and every other is cleared, so exactly one
            // stays marked for positions 0 to 4.
            tabs[i].setSelected(i == position);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back_image) {
            finish();
            return;
        }
        for (int i = 0; i < tabs.length; i++) {
            // Compared by identity with the injected views. When the page changes, setCurrentItem
            // triggers onPageSelected, which updates the tab marks.
            if (v == tabs[i]) {
                viewpager.setCurrentItem(i);
                return;
            }
        }
    }

    @Override
    public void addCheckSucc(HasUndeliveryBean data) {
        // Any non-zero flag shows the dot; a null answer or 0 hides it.
        view_send_point.setVisibility(data != null && data.getHasUndelivery() != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addCheckFail(String msg) {
        MyUtil.Tosi(this, msg);
    }

    /**
     * Delivered on the main thread because it touches a view; this screen has no event that shows
     * the dot again.
     */
    @Subscribe(tags = {@Tag("REFRESH_CANCEL_POINT")}, thread = EventThread.MAIN_THREAD)
    public void cancelPoint(String event) {
        view_send_point.setVisibility(View.GONE);
    }
}
