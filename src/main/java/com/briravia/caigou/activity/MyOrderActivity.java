/*
 * Hosts four order-list fragments in a pager beneath a row of four tabs, keeping the highlighted
 * tab and its underline in step with the pager page. initView reads the intent extras to choose
 * the opening page, builds the fragment list in tab order, and wires the back button, the returns
 * link and the tabs to onClick. Each tab click clears every tab through changeState before marking
 * its own, so exactly one tab shows as selected. A failed-payment launch makes both back paths
 * open ZMainActivity before finishing, and onActivityResult turns a payment result into a success
 * or failure screen.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.adapter.MyFragmentPagerAdapter;
import com.briravia.caigou.fragment.AllOrderFragment;
import com.briravia.caigou.fragment.WaitGetFragment;
import com.briravia.caigou.fragment.WaitPayFragment;
import com.briravia.caigou.fragment.WaitSendFragment;
import com.briravia.caigou.weight.CustomViewPager;
import com.briravia.caigou.weight.Eyes;
import com.briravia.caigou.weight.LoadingDialog;
import com.hwangjr.rxbus.RxBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyOrderActivity extends FragmentActivity implements
        View.OnClickListener {
    /**
     * Holds only the most recently shown loading dialog; showLoadingDialog replaces it on each
     * call and hideDialog dismisses whichever one it holds at that moment.
     */
    private LoadingDialog dialog;
    @ViewInject(R.id.rel_all)
    RelativeLayout rel_all;
    @ViewInject(R.id.rel_wait_pay)
    RelativeLayout rel_wait_pay;
    @ViewInject(R.id.rel_wait_send)
    RelativeLayout rel_wait_send;
    @ViewInject(R.id.rel_wait_get)
    RelativeLayout rel_wait_get;
    @ViewInject(R.id.tv_all)
    TextView tv_all;
    @ViewInject(R.id.tv_wait_pay)
    TextView tv_wait_pay;
    @ViewInject(R.id.tv_wait_send)
    TextView tv_wait_send;
    @ViewInject(R.id.tv_wait_get)
    TextView tv_wait_get;
    @ViewInject(R.id.view_all)
    View view_all;
    @ViewInject(R.id.view_wait_pay)
    View view_wait_pay;
    @ViewInject(R.id.view_wait_send)
    View view_wait_send;
    @ViewInject(R.id.view_wait_get)
    View view_wait_get;
    @ViewInject(R.id.viewpager)
    CustomViewPager viewPager;
    /**
     * Pager pages in tab order: index 0 AllOrderFragment, 1 WaitPayFragment, 2 WaitSendFragment, 3
     * WaitGetFragment; every number passed to setCurrentItem in this class depends on this order.
     */
    private ArrayList<Fragment> fragments;
    private Fragment allOrderFragment, waitPayFragment, waitSendFragment,
            waitGetFragment;
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.order_return)
    TextView order_return;
    /**
     * Set from the "isPayFailed" intent extra; when true the screen opens on page 1 whatever
     * orderIndex says, and leaving by back goes to ZMainActivity.
     */
    private boolean isPayFailed=false;
    private int index=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        Eyes.setStatusBarLightMode(this, Color.WHITE);
        // Injection has to run after setContentView, because the annotated views are looked up in
        // the inflated layout, and before initView, which uses them.
        x.view().inject(MyOrderActivity.this);
        // Matched by the unregister call in onDestroy.
        RxBus.get().register(this);
        initView();
    }

    private void initView() {
        isPayFailed=getIntent().getBooleanExtra("isPayFailed",false);
        index=getIntent().getIntExtra("orderIndex",0);
        fragments = new ArrayList<Fragment>();
        allOrderFragment = new AllOrderFragment();
        waitPayFragment = new WaitPayFragment();
        waitSendFragment = new WaitSendFragment();
        waitGetFragment = new WaitGetFragment();
        fragments.add(allOrderFragment);
        fragments.add(waitPayFragment);
        fragments.add(waitSendFragment);
        fragments.add(waitGetFragment);
        viewPager.setAdapter(new MyFragmentPagerAdapter(
                getSupportFragmentManager(), fragments));
        // Nothing is selected yet at this point, so only the chosen tab is marked without calling
        // changeState. For example orderIndex 2 selects tv_wait_send and opens page 2; a value
        // outside 0 to 3 matches no case, leaving no tab marked and the pager on its default first
        // page.
        if(isPayFailed){
            viewPager.setCurrentItem(1);
            tv_wait_pay.setSelected(true);
            view_wait_pay.setVisibility(View.VISIBLE);
        }else {
            switch (index){
                case 0:
                    tv_all.setSelected(true);
                    view_all.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(0);
                    break;
                case 1:
                    tv_wait_pay.setSelected(true);
                    view_wait_pay.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(1);
                    break;
                case 2:
                    tv_wait_send.setSelected(true);
                    view_wait_send.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(2);
                    break;
                case 3:
                    tv_wait_get.setSelected(true);
                    view_wait_get.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(3);
                    break;
            }
        }
        linear_back.setOnClickListener(this);
        order_return.setOnClickListener(this);
        rel_all.setOnClickListener(this);
        rel_wait_pay.setOnClickListener(this);
        rel_wait_send.setOnClickListener(this);
        rel_wait_get.setOnClickListener(this);
    }

    /**
     * Resets all four tabs to unselected with hidden underlines; each caller then marks one tab,
     * which keeps a single highlighted tab.
     */
    private void changeState() {
        tv_all.setSelected(false);
        tv_wait_pay.setSelected(false);
        tv_wait_send.setSelected(false);
        tv_wait_get.setSelected(false);
        view_all.setVisibility(View.INVISIBLE);
        view_wait_pay.setVisibility(View.INVISIBLE);
        view_wait_send.setVisibility(View.INVISIBLE);
        view_wait_get.setVisibility(View.INVISIBLE);
    }

    /**
     * Cancelable with the back key but not by touches outside it; each call creates a new dialog
     * rather than reusing the old one.
     */
    public void showLoadingDialog(String msg) {
        dialog = new LoadingDialog(MyOrderActivity.this, msg);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    public void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    /**
     * The four tab cases follow the same steps: clear all tabs, mark the tapped one with its
     * underline, then switch to the page with the same index as in the fragments list.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.linear_back:
                if(isPayFailed){
                    intent=new Intent(MyOrderActivity.this,ZMainActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    finish();
                }
                break;
            // Opens the refund list on top of this screen without finishing it, so backing out of
            // it returns here.
            case R.id.order_return:
                Intent intent_order=new Intent(this,OrderReturnListActivity.class);
                startActivity(intent_order);
                break;
            case R.id.rel_all:
                changeState();
                tv_all.setSelected(true);
                view_all.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(0);
                break;
            case R.id.rel_wait_pay:
                changeState();
                tv_wait_pay.setSelected(true);
                view_wait_pay.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(1);
                break;
            case R.id.rel_wait_send:
                changeState();
                tv_wait_send.setSelected(true);
                view_wait_send.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(2);
                break;
            case R.id.rel_wait_get:
                changeState();
                tv_wait_get.setSelected(true);
                view_wait_get.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After a failed payment, going back leads to the main screen
            if(isPayFailed){
                intent=new Intent(MyOrderActivity.this,ZMainActivity.class);
                startActivity(intent);
                finish();
            }else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1356 is handled; its extras carry a JSON string under "result".
        // Missing extras or malformed JSON are caught, leaving payRes null, which leads to the
        // failure screen.
        if (1356 == requestCode) {
            // A null result intent opens neither outcome screen, and this screen stays open.
            if (data != null) {
                String payRes = null;
                String payAmount = null;
                try {
                    JSONObject resultJson=new JSONObject(data.getExtras().getString("result"));
                    payRes=resultJson.getString("allinpay_pay_res");
                    payAmount=resultJson.getString("payAmount");
                    // These two values are discarded; a missing key throws JSONException, which is
                    // caught after payRes and payAmount have already been assigned.
                    resultJson.getString("payTime");
                    resultJson.getString("payOrderId");
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                // Only the exact string "allinpay_pay_success" counts as success, and its amount
                // goes to the success screen as PAY_TOTAL_PRICE; on either outcome this screen
                // finishes.
                if (payRes != null && payRes.equals("allinpay_pay_success")) {
                    Intent i = new Intent(this, PaySuccessTipActivity.class);
                    i.putExtra("PAY_TOTAL_PRICE",payAmount);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(this, PayFailedTipActivity.class);
                    startActivity(i);
                    finish();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
