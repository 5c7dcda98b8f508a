package com.briravia.caigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allinpay.appayassistex.APPayStandInActivity;
import com.briravia.caigou.activity.AdvanceDetailActivity;
import com.briravia.caigou.activity.PayFailedTipActivity;
import com.briravia.caigou.activity.CommonWaitGetActivity;
import com.briravia.caigou.activity.MyOrderActivity;
import com.briravia.caigou.activity.ApplyRefundActivity;
import com.briravia.caigou.activity.ShoppingCarActivity;
import com.luck.picture.lib.PictureSelectorStandInActivity;
import android.support.v7.widget.RecyclerView;
import java.io.File;
import java.nio.file.Files;
import com.briravia.caigou.fragment.WaitGetFragment;
import com.briravia.caigou.fragment.WaitPayFragment;
import java.io.InputStream;
import java.net.URL;
import com.briravia.caigou.activity.ZMainActivity;
import com.briravia.caigou.fragment.AllOrderFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import com.briravia.caigou.activity.SureOrderActivity;
import com.briravia.caigou.activity.WaitGoodsActivity;
import com.briravia.caigou.utils.PropertyConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.State;

/** B11–B17: check out, pay, orders, cancel, confirm receipt, refund — as logged-in buyer 1. */
// The WeChat SDK's classes (version 51, no stack maps) only verify once Robolectric rewrites them.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class BuyOrderTest {

    private Backend backend;
    private State s;

    @Before
    public void setUp() {
        backend = AppRun.backend();
        s = backend.state();
        PropertyConfig p = PropertyConfig.getInstance(AppRun.app());
        p.save("USER_ID", 1);
        p.save("IS_LOGIN", true);
        p.save("LOGIN_TYPE", 1);
        p.save("MARKET_ID", 1);
        p.save("IS_VIP", true);
    }

    private void inCart(int cartId, int goodsId, int count) {
        State.CartLine l = new State.CartLine();
        l.cartId = cartId;
        l.userId = 1;
        l.goodsId = goodsId;
        l.count = count;
        s.cart.add(l);
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    /** Text of the screen's own view (list rows may reuse the id). */
    private static String own(Activity a, int id) {
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i).getId() == id) return ((TextView) root.getChildAt(i)).getText().toString();
        return text(a, id);
    }

    private static View popup(int id) {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return w.getContentView().findViewById(id);
    }


    /** The Allinpay stand-in runs and its answer goes back to the screen that started it. */
    private static void allinpayAnswers(Activity payer) {
        Intent pay = AppRun.nextScreen(payer);
        Activity sdk = AppRun.open(APPayStandInActivity.class, pay);
        shadowOf(payer).receiveResult(pay, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
    }

    private State.Order lastOrder() {
        return s.orders.get(s.orders.size() - 1);
    }


    /** The order list of one tab of MyOrderActivity, once it shows n rows. */
    private static ListView orderList(FragmentActivity a, Class<? extends Fragment> tab, int n) {
        ListView[] lv = new ListView[1];
        AppRun.waitFor(n + " order rows", () -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (tab.isInstance(f) && f.getView() != null)
                    lv[0] = ((PullToRefreshListView) f.getView().findViewById(R.id.list_paid)).getRefreshableView();
            return lv[0] != null && lv[0].getAdapter() != null && lv[0].getAdapter().getCount() - lv[0].getHeaderViewsCount() - lv[0].getFooterViewsCount() == n;
        });
        return lv[0];
    }

    private static View row(ListView lv, int i) {
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    private static void tapRow(ListView lv, int i) {
        lv.performItemClick(row(lv, i), lv.getHeaderViewsCount() + i, 0);
    }


    /** An order made the way the app makes it (a GET on the stand-in); returns its id. */
    private int ordered(String query) throws Exception {
        try (InputStream in = new URL(backend.baseUrl() + "/memberapi/" + query).openStream()) {
            while (in.read() >= 0) { }
        }
        return lastOrder().id;
    }


    /** Taps the view showing the text (depth first). */
    private static boolean tapText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tapText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Confirms the first entry of the wheel picker (a dialog) once it is up. */
    private static Dialog lastPicker;

    private static void pickFirst() {
        AppRun.waitFor("the picker", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != lastPicker);
        lastPicker = ShadowDialog.getLatestDialog();
        assertTrue(tapText(lastPicker.getWindow().getDecorView(), "确定"));
    }

    /** Cart → SureOrder, ready: address, freight and total shown. */
    private SureOrderActivity checkout() throws Exception {
        Activity cart = AppRun.open(ShoppingCarActivity.class, new Intent());
        AppRun.waitFor("cart rows", () -> !text(cart, R.id.tv_total_price).isEmpty() && cart.findViewById(R.id.linear_cart_view).getVisibility() == View.VISIBLE);
        cart.findViewById(R.id.linear_check).performClick();
        cart.findViewById(R.id.tv_to_calculate).performClick();
        SureOrderActivity sure = (SureOrderActivity) AppRun.follow(cart);
        AppRun.waitFor("the total", () -> !text(sure, R.id.tv_total_price).isEmpty() && !text(sure, R.id.tv_logist).isEmpty());
        return sure;
    }

    @Test
    public void b11CheckOutTheCartCashOnDelivery() throws Exception {
        inCart(9001, 3, 10);   // 荷兰土豆 2.2 (shop 1)
        inCart(9002, 5, 5);    // 赣南脐橙 4.8 (shop 2)
        SureOrderActivity sure = checkout();
        assertEquals("46.00", own(sure, R.id.tv_price));
        assertEquals("8.00", text(sure, R.id.tv_freight));
        assertEquals("54.00", text(sure, R.id.tv_total_price));
        sure.findViewById(R.id.tv_submit_order).performClick();
        popup(R.id.linear_pay_offline).performClick();
        popup(R.id.tv_sure).performClick();
        Intent next = AppRun.nextScreen(sure);
        assertEquals(WaitGoodsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("54.00", next.getStringExtra("PAY_TOTAL_PRICE"));
        State.Order o = lastOrder();
        assertEquals("MERCHANT_UNDELIVERY", o.status);
        assertEquals(2, o.payType);
        assertEquals(2, o.merchants.size());
        assertEquals(54.0, o.payAmount, 0.001);
        assertTrue(s.cart.isEmpty());
    }

    @Test
    public void b12PreSaleOrderTakesTheDepositFirst() throws Exception {
        Intent i = new Intent().putExtra("goodsId", 9).putExtra("goodsActivityId", 3);
        Activity detail = AppRun.open(AdvanceDetailActivity.class, i);
        AppRun.waitFor("the detail", () -> "1".equals(text(detail, R.id.edit_buy_num)));
        detail.findViewById(R.id.rel_join_group).performClick();
        Activity sure = AppRun.follow(detail);
        AppRun.waitFor("the freight", () -> "2.00".equals(text(sure, R.id.tv_total_price)));
        sure.findViewById(R.id.rel_increase).performClick();   // the detail's count is not carried over
        sure.findViewById(R.id.rel_increase).performClick();
        AppRun.waitFor("the deposit", () -> "6.00".equals(text(sure, R.id.tv_total_price)));
        sure.findViewById(R.id.tv_submit_order).performClick();
        popup(R.id.tv_sure).performClick();          // "continue to pay"
        popup(R.id.linear_pay_union).performClick();
        popup(R.id.tv_sure).performClick();
        allinpayAnswers(sure);
        assertEquals(PayFailedTipActivity.class.getName(), AppRun.nextScreen(sure).getComponent().getClassName());
        State.Order o = lastOrder();
        assertEquals(5, o.orderCategory);
        assertEquals("DEPOSIT_UNPAYMENT", o.status);
        assertEquals(6.0, o.frontMoney, 0.001);
        assertEquals(28, s.goodsByActivity(3).activity.alreadySales);
    }

    @Test
    public void b13MyOrdersTheirCountsAndADetail() throws Exception {
        Activity main = AppRun.open(ZMainActivity.class, new Intent());
        main.findViewById(R.id.lin_mine).performClick();
        AppRun.waitFor("the order badges", () -> "1".equals(text(main, R.id.waiting_take_text)));
        main.findViewById(R.id.all_order).performClick();
        FragmentActivity orders = (FragmentActivity) AppRun.follow(main);
        ListView lv = orderList(orders, AllOrderFragment.class, 2);
        assertEquals("¥ 68.00", ((TextView) row(lv, 1).findViewById(R.id.tv_total_price)).getText().toString());
        assertEquals("¥ 107.00", ((TextView) row(lv, 0).findViewById(R.id.tv_total_price)).getText().toString());
        tapRow(lv, 1);   // newest first: 402 (completed), then 401 (delivered)
        Activity detail = AppRun.follow(orders);
        assertTrue(detail instanceof CommonWaitGetActivity);
        AppRun.waitFor("the detail", () -> !text(detail, R.id.tv_order_no).isEmpty());
        assertEquals(s.order(401).orderNo, text(detail, R.id.tv_order_no));
        assertEquals("待收货", text(detail, R.id.tv_order_cur_status));
        assertEquals(2, ((ListView) detail.findViewById(R.id.mylistview)).getAdapter().getCount());
    }

    @Test
    public void b14PayAnUnpaidOrderLaterStaysUnpaid() throws Exception {
        inCart(9001, 3, 10);
        int id = ordered("order/create?userId=1&cartIds=%5B9001%5D&payType=1&payChannel=1&marketId=1");
        FragmentActivity orders = AppRun.open(MyOrderActivity.class, new Intent().putExtra("orderIndex", 1));
        ListView lv = orderList(orders, WaitPayFragment.class, 1);
        row(lv, 0).findViewById(R.id.tv_continue_pay).performClick();
        popup(R.id.linear_pay_union).performClick();
        popup(R.id.tv_sure).performClick();
        allinpayAnswers(orders);
        Activity failed = AppRun.follow(orders);
        assertTrue(failed instanceof PayFailedTipActivity);
        assertEquals("USER_UNPAYMENT", s.order(id).status);
        assertEquals(3, s.order(id).payChannel);
        assertEquals(2, s.payments.size());   // prepared at creation and again now, none paid
        for (State.Payment p : s.payments) assertEquals("PREPARED", p.status);
        failed.findViewById(R.id.tv_resubmit_pay).performClick();
        Intent back = AppRun.nextScreen(failed);
        assertEquals(MyOrderActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("isPayFailed", false));
    }

    @Test
    public void b15CancelAnUnpaidOrder() throws Exception {
        inCart(9001, 3, 10);
        int id = ordered("order/create?userId=1&cartIds=%5B9001%5D&payType=1&payChannel=1&marketId=1");
        assertEquals(790, s.goods(3).mallStock);
        FragmentActivity orders = AppRun.open(MyOrderActivity.class, new Intent().putExtra("orderIndex", 1));
        ListView lv = orderList(orders, WaitPayFragment.class, 1);
        assertTrue(lv.isShown());
        row(lv, 0).findViewById(R.id.tv_cancel_order).performClick();
        popup(R.id.tv_sure).performClick();
        pickFirst();
        AppRun.waitFor("the cancel", () -> "CANCEL".equals(s.order(id).status));
        assertEquals("不想买了", s.order(id).cancelReason);
        assertEquals(800, s.goods(3).mallStock);
        AppRun.waitFor("the empty wait-pay tab", () -> !lv.isShown());
    }

    @Test
    public void b16ConfirmReceiptOfADeliveredOrder() throws Exception {
        inCart(9001, 3, 10);
        int id = ordered("order/create?userId=1&cartIds=%5B9001%5D&payType=2&marketId=1");
        s.deliverOrder(id);
        FragmentActivity orders = AppRun.open(MyOrderActivity.class, new Intent().putExtra("orderIndex", 3));
        ListView lv = orderList(orders, WaitGetFragment.class, 2);   // with seed order 401
        row(lv, 0).findViewById(R.id.tv_sure_get).performClick();
        popup(R.id.tv_sure).performClick();
        AppRun.waitFor("completed", () -> "COMPLETED".equals(s.order(id).status));
        orderList(orders, WaitGetFragment.class, 1);
        assertEquals("USER_UNRECEIPT", s.order(401).status);
    }

    @Test
    public void b17ApplyForARefundWithAPhotoAndFollowIt() throws Exception {
        File photo = new File(AppRun.app().getFilesDir(), "potatoes.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        Activity detail = AppRun.open(CommonWaitGetActivity.class, new Intent().putExtra("PAID_ORDER_ID", 401));
        ListView shops = detail.findViewById(R.id.mylistview);
        AppRun.waitFor("the shops", () -> shops.getAdapter().getCount() == 2);
        ListView goods = shops.getAdapter().getView(0, null, shops).findViewById(R.id.cust_list);
        TextView refund = goods.getAdapter().getView(0, null, goods).findViewById(R.id.tv_return);
        assertEquals("申请退款", refund.getText().toString());
        refund.performClick();
        Activity apply = AppRun.follow(detail);
        AppRun.waitFor("the refund limits", () -> !text(apply, R.id.multiply_refund_price_et).isEmpty());
        apply.findViewById(R.id.linear_service_type).performClick();
        pickFirst();                                                   // 仅退款
        apply.findViewById(R.id.linear_return_reason).performClick();
        pickFirst();                                                   // 商品质量问题
        ((TextView) apply.findViewById(R.id.refund_summery_et)).setText("土豆发芽了");
        RecyclerView grid = apply.findViewById(R.id.recycler);
        AppRun.waitFor("the add-photo cell", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.iv_pic).performClick();
        popup(R.id.bendi).performClick();
        Intent pick = AppRun.nextScreen(apply);
        Activity picker = AppRun.open(PictureSelectorStandInActivity.class, pick);
        ListView photos = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        photos.setItemChecked(0, true);
        assertTrue(tapText(picker.getWindow().getDecorView(), "确定"));
        shadowOf(apply).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        apply.findViewById(R.id.tv_submit).performClick();
        Activity done = AppRun.follow(apply);
        assertTrue(done instanceof ApplyRefundActivity);
        State.Refund rf = s.refunds.get(0);
        assertEquals("REFUND_SUBMIT", rf.status);
        assertEquals(421, rf.orderItemId);
        assertEquals("商品质量问题", rf.userReason);
        assertEquals(1, rf.images.size());
        assertTrue(s.uploads.containsKey(rf.images.get(0)));
        done.findViewById(R.id.tv_refund_detail).performClick();
        Activity progress = AppRun.follow(done);
        AppRun.waitFor("the refund detail", () -> rf.refundNo.equals(text(progress, R.id.service_series_number_after_sale_tv)));
    }
}
