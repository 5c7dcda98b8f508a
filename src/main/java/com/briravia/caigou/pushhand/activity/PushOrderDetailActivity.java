/*
 * Loads one store order by id, fills the header and goods list from the reply, and keeps its
 * status, which decides the single action button. A confirmed action calls changeOrderStatus with
 * the target status. On success the lists are told over RxBus and the detail is loaded again, so
 * the new status and button come from the server rather than being set here. One OrderHelper
 * serves the detail request and a second, built with the list and status callbacks, serves
 * changes.
 */
package com.briravia.caigou.pushhand.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.pushhand.adapter.OrderDetailGoodsAdapter;
import com.briravia.caigou.pushhand.bean.StoreOrder;
import com.briravia.caigou.pushhand.helper.OrderHelper;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.weight.MyPopWindow;
import com.hwangjr.rxbus.RxBus;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

/**
 * One sales order of the shop ("storeOrderId" from the order lists): buyer, state, amount, goods
 * count, time and goods lines, read from store/order/findStoreOrderDetail. As in the lists, an unpaid order
 * can be cancelled (state 8) and an order waiting for delivery marked delivered (state 4); the
 * lists are told with REFRESH_PUSH_ORDER.
 */
public class PushOrderDetailActivity extends BasePushActivity implements View.OnClickListener,
        OrderHelper.OrderDeatilCallBack, OrderHelper.OrderListCallBack, OrderHelper.ChangeStatusCallBack {

    /**
     * Store order states the screen acts on.
     */
    private static final int STATUS_WAIT_PAY = 0;
    /**
     * Only 0 and 3 are read from a loaded order to show a button; 4 and 8 are only sent, as the
     * targets of those two actions.
     */
    private static final int STATUS_WAIT_SEND = 3;
    private static final int STATUS_SENT = 4;
    private static final int STATUS_CANCELLED = 8;

    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.iv_head)
    ImageView iv_head;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_state)
    TextView tv_state;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_goods_num)
    TextView tv_goods_num;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    @ViewInject(R.id.tv_operation)
    TextView tv_operation;
    @ViewInject(R.id.lv_goods)
    ListView lv_goods;

    private int storeOrderId;
    /**
     * -1 matches no branch in onClick, and the button is hidden until a detail loads, so nothing
     * can be sent before then.
     */
    private int status = -1;
    private OrderHelper detailHelper;
    private OrderHelper changeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_order_detail);
        x.view().inject(this);
        // Falls back to 0 when the extra is missing, and that id is still requested.
        storeOrderId = getIntent().getIntExtra("storeOrderId", 0);
        title_page_name.setText(R.string.screens_push_order_detail_title);
        title_back_image.setOnClickListener(this);
        tv_operation.setOnClickListener(this);
        tv_operation.setVisibility(View.GONE);
        detailHelper = new OrderHelper(this, this);
        // Built with list and status callbacks, which is why the class implements the list methods
        // that do nothing at the end.
        changeHelper = new OrderHelper(this, this, this);
        showLoadingDialog(getString(R.string.hand_net_loading_text));
        detailHelper.getPushOrderDetail(storeOrderId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_image:
                finish();
                break;
            case R.id.tv_operation:
                // The question and target depend only on the loaded status, e.g. a status-3 order
                // asks tip_60 and sends 4.
                if (status == STATUS_WAIT_PAY) {
                    confirm(getString(R.string.hand_goods_tip_59), STATUS_CANCELLED, v);
                } else if (status == STATUS_WAIT_SEND) {
                    confirm(getString(R.string.hand_goods_tip_60), STATUS_SENT, v);
                }
                break;
        }
    }

    /**
     * The pop-up is anchored on the clicked button; nothing is sent unless sure is pressed, and
     * cancel only closes it.
     */
    private void confirm(String question, final int newStatus, View anchor) {
        final MyPopWindow pop = new MyPopWindow(this, question);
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
                // No loading dialog is shown for the change; the result arrives in addChangeSucc
                // or addChangeFail.
                changeHelper.changeOrderStatus(storeOrderId, newStatus);
            }
        });
        pop.showPopupWindow(anchor);
    }

    @Override
    public void addOrderDeatilSucc(StoreOrder data) {
        hideDialog();
        // A null reply leaves the earlier texts and status as they were.
        if (data == null) {
            return;
        }
        status = data.getStatus();
        if (data.getUser() != null) {
            tv_name.setText(data.getUser().getName());
            // Skipped once the activity is finishing, because the reply can arrive after the user
            // has left the screen.
            if (!isFinishing()) {
                Glide.with(this).load(data.getUser().getHead() + "?x-oss-process=image/resize,w_150").into(iv_head);
            }
        }
        if (data.getPayAmount() != null) {
            // Set only when an amount is present; otherwise the earlier text stays.
            tv_price.setText("¥ " + NumberUitls.kp2Num(data.getPayAmount().doubleValue()));
        }
        tv_goods_num.setText(getString(R.string.screens_goods_count_format, data.getGoodsCount()));
        tv_time.setText(data.getCreatedTime());
        tv_state.setText(statusText(status));
        lv_goods.setAdapter(new OrderDetailGoodsAdapter(this, data.getStoreOrderItemList()));
        // Mirrors onClick: the button is shown only for the two statuses it can act on, and its
        // label is chosen here.
        if (status == STATUS_WAIT_PAY) {
            tv_operation.setVisibility(View.VISIBLE);
            tv_operation.setText(R.string.cancel_order);
        } else if (status == STATUS_WAIT_SEND) {
            tv_operation.setVisibility(View.VISIBLE);
            tv_operation.setText(R.string.hand_goods_tip_47);
        } else {
            tv_operation.setVisibility(View.GONE);
        }
    }

    /**
     * Same labels as the order list rows.
     */
    private String statusText(int status) {
        // Status 6 and values outside 0 to 9 get an empty label.
        switch (status) {
            case 0:
                return getString(R.string.order_wait_pay);
            case 1:
                return getString(R.string.hand_goods_tip_36);
            case 2:
                return getString(R.string.hand_goods_tip_37);
            case 3:
                return getString(R.string.order_wait_send);
            case 4:
                return getString(R.string.order_wait_get);
            case 5:
                return getString(R.string.hand_goods_tip_38);
            case 7:
                return getString(R.string.hand_goods_tip_39);
            case 8:
                return getString(R.string.hand_goods_tip_40);
            case 9:
                return getString(R.string.hand_goods_tip_41);
            default:
                return "";
        }
    }

    @Override
    public void addOrderDeatilFail(String msg) {
        hideDialog();
        MyUtil.Tosi(this, msg);
    }

    @Override
    public void addChangeSucc() {
        // Posted before the reload, so the lists refresh even if the new detail request fails.
        RxBus.get().post("REFRESH_PUSH_ORDER", "REFRESH_PUSH_ORDER");
        detailHelper.getPushOrderDetail(storeOrderId);
    }

    @Override
    public void addChangeFail(String msg) {
        MyUtil.Tosi(this, msg);
    }

    /**
     * The change helper asks for no list here.
     */
    @Override
    public void addOrderListSucc(List<StoreOrder> data, int total) {
    }

    @Override
    public void addOrderListFail(String msg) {
    }
}
