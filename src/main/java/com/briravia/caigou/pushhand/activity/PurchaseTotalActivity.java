/*
 * Shows one purchase order, found by the StorePurchaseOrderId intent extra: its number, creation
 * time, order count, and two item lists. Recommended goods go in an animated expandable list and
 * custom goods in a plain list, both built on lists that are cleared and refilled in place. After
 * a successful load, the message Handler adds a header to each list and refreshes it, but only
 * when that list has items. The recommended-goods adapter calls back into addAction to expand or
 * collapse a group with animation.
 */
package com.briravia.caigou.pushhand.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.pushhand.adapter.AnimatedListAdapter;
import com.briravia.caigou.pushhand.adapter.CustomGoodsAdapter;
import com.briravia.caigou.pushhand.bean.RecommendStorePurchaseOrderItem;
import com.briravia.caigou.pushhand.bean.StorePurchaseOrder;
import com.briravia.caigou.pushhand.bean.StorePurchaseOrderItem;
import com.briravia.caigou.pushhand.helper.PurchaseHelper;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.weight.AnimatedExpandableListView;
import com.briravia.caigou.weight.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
    * 某个约货单详情
 */

public class PurchaseTotalActivity extends BasePushActivity implements View.OnClickListener, PurchaseHelper.TotalCallBack, AnimatedListAdapter.ShowChildCallback {

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_order_no)
    TextView tv_order_no;
    @ViewInject(R.id.tv_create_date)
    TextView tv_create_date;
    @ViewInject(R.id.tv_order_num)
    TextView tv_order_num;
    @ViewInject(R.id.linear_have_data)
    LinearLayout linear_have_data;
    @ViewInject(R.id.mylistview)
    CustomListView mylistview;
    @ViewInject(R.id.expandableListView)
    AnimatedExpandableListView mListView;

    /**
     * Defaults to 0 when the extra is missing, and that value is sent to the helper as is.
     */
    private int storePurchaseOrderId;
    private PurchaseHelper helper;
    private Handler handler;
    private List<RecommendStorePurchaseOrderItem> recommendGoods = new ArrayList<>();
    private List<StorePurchaseOrderItem> customGoods = new ArrayList<>();
    private AnimatedListAdapter mAdapter;
    private CustomGoodsAdapter customAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_purchase_total);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        helper = new PurchaseHelper(this, this);

        storePurchaseOrderId = getIntent().getIntExtra("StorePurchaseOrderId", 0);

        // With no group indicator or dividers, group rows draw their own expand state and spacing.
        mListView.setGroupIndicator(null);
        mListView.setDivider(null);
        mAdapter = new AnimatedListAdapter(this, recommendGoods, this);
        mListView.setAdapter(mAdapter);

        customAdapter = new CustomGoodsAdapter(this, customGoods);
        mylistview.setAdapter(customAdapter);
        initHandler();
        initViewEvent();
        showLoadingDialog();
        helper.getPurchaseTotal(storePurchaseOrderId);
    }

    private void initViewEvent() {
        linear_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();//退出
                break;
        }
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Runs on the main thread because the Handler was created in onCreate. The
                    // header is added only when there are recommended goods, so an empty list
                    // stays without one.
                    case 1:
                        if (recommendGoods.size() > 0) {
                            LinearLayout hearder = (LinearLayout) LayoutInflater.from(PurchaseTotalActivity.this).inflate(R.layout.item_purchase_header, null);
                            mListView.addHeaderView(hearder);
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        // Same rule for custom goods: no items means no header.
                        if (customGoods.size() > 0) {
                            LinearLayout hearder = (LinearLayout) LayoutInflater.from(PurchaseTotalActivity.this).inflate(R.layout.item_purchase_custom_header, null);
                            mylistview.addHeaderView(hearder);
                            customAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void addTotalSucc(StorePurchaseOrder data) {
        hideDialog();
        linear_have_data.setVisibility(View.VISIBLE);
        tv_order_no.setText(data.getStorePurchaseOrderNo());
        tv_create_date.setText(data.getCreatedTime());
        // Appending "" turns the count into text, so setText(CharSequence) is called. setText(int)
        // would treat the number as a string resource id.
        tv_order_num.setText(data.getOrderCount() + "");
        recommendGoods.clear();
        // Copies into the lists the adapters already hold, so the adapters see the new rows once
        // the Handler notifies them.
        recommendGoods.addAll(data.getRecommendGoods());
        handler.sendEmptyMessage(1);

        customGoods.clear();
        customGoods.addAll(data.getCustomGoods());
        handler.sendEmptyMessage(2);
    }

    @Override
    public void addTotalFail(String msg) {
        hideDialog();
        MyUtil.Tosi(this, msg);
    }

    @Override
    public void addAction(View view, int groupPosition) {
        // Toggles the group, and the view's selected state follows the new expanded state so the
        // row can show it.
        if (mListView.isGroupExpanded(groupPosition)) {
            mListView.collapseGroupWithAnimation(groupPosition);
            view.setSelected(false);
        } else {
            mListView.expandGroupWithAnimation(groupPosition);
            view.setSelected(true);
        }
    }
}
