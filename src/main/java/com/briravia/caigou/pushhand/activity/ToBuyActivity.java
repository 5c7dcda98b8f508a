/*
 * Loads this store's pending purchase orders grouped by date, lets the user tick store orders, and
 * submits the ticked ones as a purchase order. PurchaseHelper does the network work and reports
 * back through the NeedCallBack and CreatePurchaseCallBack methods, each of which hides the
 * loading dialog it was started with. The tick state lives on the NeedPurchaseStoreOrder beans
 * inside dataList, which the adapter shares, and the adapter reports taps through the
 * ICheckBoxInterface methods. After a successful submit it posts REFRESH_NEED_TOTAL on RxBus, the
 * tag refreshOrder listens for to reload the list.
 */
package com.briravia.caigou.pushhand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.pushhand.adapter.BuyGoodsAdapter;
import com.briravia.caigou.pushhand.bean.NeedPurchaseStoreOrder;
import com.briravia.caigou.pushhand.bean.StorePurchaseOrderWithDate;
import com.briravia.caigou.pushhand.helper.PurchaseHelper;
import com.briravia.caigou.utils.ICheckBoxInterface;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.MyListview;
import com.briravia.caigou.weight.MyPopWindow;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ToBuyActivity extends BasePushActivity implements View.OnClickListener, PurchaseHelper.NeedCallBack, PurchaseHelper.CreatePurchaseCallBack, ICheckBoxInterface {

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_total_list)
    TextView tv_total_list;
    @ViewInject(R.id.listview)
    MyListview listview;
    @ViewInject(R.id.linear_have_data)
    LinearLayout linear_have_data;
    @ViewInject(R.id.rel_no_data)
    RelativeLayout rel_no_data;
    @ViewInject(R.id.tv_create_order)
    TextView tv_create_order;

    private PurchaseHelper helper;
    private BuyGoodsAdapter mAdapter;
    /**
     * The adapter holds this same list instance, so it must be refilled in place (clear then
     * addAll); assigning a new list would leave the adapter showing stale rows.
     */
    private List<StorePurchaseOrderWithDate> dataList = new ArrayList<>();
    /**
     * Reused for each submit and cleared before it is filled again.
     */
    private List<Integer> storeOrderIdList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_to_buy);
        // Injection must follow setContentView so the @ViewInject fields resolve before initView
        // touches them.
        x.view().inject(this);

        initView();
    }

    private void initView() {
        // This activity serves as both the need-list and create-order callback.
        helper = new PurchaseHelper(this, this, this);
        mAdapter = new BuyGoodsAdapter(this, dataList);
        listview.setAdapter(mAdapter);
        mAdapter.setCheckBoxInterface(this);

        initViewEvent();

        // The dialog is closed by whichever of addNeedSucc or addNeedFail answers the request.
        showLoadingDialog(getString(R.string.hand_net_loading_text));
        //获取待采购列表
        helper.getNeedList(PropertyConfig.getInstance(this).getInt("STORE_ID"));
    }

    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        tv_total_list.setOnClickListener(this);
        tv_create_order.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
            case R.id.tv_total_list:
                jump(OrderTotalActivity.class, false);
                break;
            case R.id.tv_create_order:  //生成采购单
                final MyPopWindow pop = new MyPopWindow(this, getString(R.string.hand_goods_tip_44));
                pop.setCancelOnclickListener(new MyPopWindow.onCancelOnclickListener() {
                    @Override
                    public void onCancelClick() {
                        pop.dismiss();
                    }
                });
                pop.setSureOnclickListener(new MyPopWindow.onSureOnclickListener() {
                    @Override
                    public void onSureClick() {
                        pop.dismiss();
                        // Gathers the storeOrderId of every ticked child across all date groups
                        // into one list.
                        storeOrderIdList.clear();
                        for (StorePurchaseOrderWithDate bean : dataList) {
                            for (NeedPurchaseStoreOrder needBean : bean.getNeedPurchaseStoreOrderVoList()) {
                                if (needBean.isCheck()) {
                                    storeOrderIdList.add(needBean.getStoreOrderId());
                                }
                            }
                        }
                        // For ids 12 and 15 this gives "12,15"; with nothing ticked the list is
                        // empty, the join gives "", and the user gets a toast instead of a
                        // request.
                        String storeOrderIds = StringUtils.join(storeOrderIdList, ",");
                        if (storeOrderIds == null || storeOrderIds.equals("null") || storeOrderIds.equals("")) {
                            MyUtil.Tosi(ToBuyActivity.this, getString(R.string.hand_goods_tip_46));
                        } else {
                            // Closed again by addCreateSucc or addCreateFail.
                            showLoadingDialog(getString(R.string.hand_goods_tip_45));
                            helper.createPurchaseOrder(PropertyConfig.getInstance(ToBuyActivity.this).getInt("STORE_ID"), storeOrderIds);
                        }
                    }
                });
                pop.showPopupWindow(v);
                break;
        }
    }

    /**
     * Opens the target screen and, when isFinish is true, also closes this one; both callers here
     * pass false, so this screen stays on the back stack.
     */
    private void jump(Class<?> cls, boolean isFinish) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        if (isFinish) {
            finish();
        }
    }

    @Subscribe(tags = {@Tag("REFRESH_NEED_TOTAL")}, thread = EventThread.MAIN_THREAD)
    public void refreshOrder(String message) {
        helper.getNeedList(PropertyConfig.getInstance(this).getInt("STORE_ID"));
    }

    @Override
    public void addNeedSucc(List<StorePurchaseOrderWithDate> list) {
        hideDialog();
        if (list.size() > 0) {
            linear_have_data.setVisibility(View.VISIBLE);
            rel_no_data.setVisibility(View.GONE);

            // Every fetched child starts unticked, so a reload never carries a selection over from
            // the previous list.
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < list.get(i).getNeedPurchaseStoreOrderVoList().size(); j++) {
                    list.get(i).getNeedPurchaseStoreOrderVoList().get(j).setCheck(false);
                }
            }
            dataList.clear();
            dataList.addAll(list);
            mAdapter.notifyDataSetChanged();
        } else {
            linear_have_data.setVisibility(View.GONE);
            rel_no_data.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void addNeedFail(String msg) {
        hideDialog();
        MyUtil.Tosi(this, msg);
    }

    @Override
    public void checkGroup(int parentPos, boolean isChecked) {
        // Ticking a date group sets each of its child orders to the same state, e.g. a group with
        // three orders gets all three ticked.
        StorePurchaseOrderWithDate bean = dataList.get(parentPos);
        for (int i = 0; i < bean.getNeedPurchaseStoreOrderVoList().size(); i++) {
            bean.getNeedPurchaseStoreOrderVoList().get(i).setCheck(isChecked);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void checkChild(int parentPos, boolean isChecked) {
        // Only redraws; no tick flag is changed by this method itself.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void checkEditGroup(int position, boolean isChecked) {

    }

    @Override
    public void checkEditChild(int position, boolean isChecked) {

    }

    @Override
    public void modifyNum() {

    }

    @Override
    public void addCreateSucc() {
        hideDialog();
        // The tag and payload are the same string; subscribers such as refreshOrder reload their
        // data on it.
        RxBus.get().post("REFRESH_NEED_TOTAL", "REFRESH_NEED_TOTAL");
        // Opens the order summary screen after a successful submit while keeping this screen open.
        jump(OrderTotalActivity.class, false);
    }

    @Override
    public void addCreateFail(String msg) {
        hideDialog();
        // The server message is shown as-is; the ticks on the list stay as they were so the user
        // can retry.
        MyUtil.Tosi(this, msg);
    }
}
