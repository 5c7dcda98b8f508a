/*
 * Drives the buyer's purchase and order screens against the test backend as logged-in buyer 1:
 * cart checkout, activity and pre-sale orders, payment with Allinpay, WeChat or cash on delivery,
 * the order tabs and their paging, cancelling, confirming receipt and refunds. setUp resets the
 * backend and seeds the login preferences; tests then put cart lines straight into the backend's
 * State or create orders with the same GET requests the app sends, before opening a screen. Checks
 * read both what the screens show and what the app's calls changed in State. The helpers find
 * views inside list rows, popups and picker dialogs and hand results of screens started for a
 * result back to their starter.
 */
package com.briravia.caigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allinpay.appayassistex.APPayStandInActivity;
import com.briravia.caigou.activity.AdvanceDetailActivity;
import com.briravia.caigou.activity.ApplyRefundActivity;
import com.briravia.caigou.activity.CommonWaitGetActivity;
import com.briravia.caigou.activity.CommonWaitSendActivity;
import com.briravia.caigou.activity.ContinuePayFinalActivity;
import com.briravia.caigou.activity.ContinuePayFrontActivity;
import com.briravia.caigou.activity.MyOrderActivity;
import com.briravia.caigou.activity.PayFailedActivity;
import com.briravia.caigou.activity.PayFailedTipActivity;
import com.briravia.caigou.activity.PromotionDetailActivity;
import com.briravia.caigou.activity.ReturnGoodsActivity;
import com.briravia.caigou.activity.SendRuleActivity;
import com.briravia.caigou.activity.ShoppingCarActivity;
import com.briravia.caigou.activity.SureOrderActivity;
import com.briravia.caigou.activity.WaitGoodsActivity;
import com.briravia.caigou.activity.WaitPayActivity;
import com.briravia.caigou.activity.ZMainActivity;
import com.briravia.caigou.fragment.AllOrderFragment;
import com.briravia.caigou.fragment.WaitGetFragment;
import com.briravia.caigou.fragment.WaitPayFragment;
import com.briravia.caigou.utils.PropertyConfig;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.luck.picture.lib.PictureSelectorStandInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import backend.Backend;
import backend.State;

/** Check out, pay, orders, cancel, confirm receipt, refund — as logged-in buyer 1. */
@RunWith(RobolectricTestRunner.class)
public class BuyOrderTest {

    /**
     * Runs after every test: lets pending answers arrive and idles the main looper so that nothing
     * lands on the next test's screens.
     */
    @After
    public void settle() {
        AppRun.settle();
    }

    /**
     * The shared backend, reset to its seed in setUp.
     */
    private Backend backend;
    /**
     * The backend's State, read and changed directly; AppRun.waitFor reads its conditions under
     * this object's lock.
     */
    private State s;

    @Before
    public void setUp() {
        backend = AppRun.backend();
        s = backend.state();
        // Logged-in buyer 1 in market 1, with IS_VIP set too; every test starts from these values.
        PropertyConfig p = PropertyConfig.getInstance(AppRun.app());
        p.save("USER_ID", 1);
        p.save("IS_LOGIN", true);
        p.save("LOGIN_TYPE", 1);
        p.save("MARKET_ID", 1);
        p.save("IS_VIP", true);
    }

    /**
     * Adds a cart line for buyer 1 straight into State; the caller picks the cart id, which later
     * requests name in cartIds.
     */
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
        // A missing view reads as empty, so waitFor conditions can poll before the layout holds
        // the view.
        return v == null ? "" : v.getText().toString();
    }

    /** The direct child with the id (list rows may reuse it). */
    private static View direct(View root, int id) {
        // Looks through the immediate children first because views inside list rows may use the
        // same id, and findViewById would return the first match anywhere in the tree; only when
        // no direct child matches does it fall back to findViewById.
        ViewGroup g = (ViewGroup) root;
        for (int i = 0; i < g.getChildCount(); i++) if (g.getChildAt(i).getId() == id) return g.getChildAt(i);
        return root.findViewById(id);
    }

    /** Text of the screen's own view. */
    private static String own(Activity a, int id) {
        // The first child of the content frame is the screen's own layout root.
        View root = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) direct(root, id)).getText().toString();
    }

    private static View popup(int id) {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only the most recent popup is searched; null when none has been shown yet, which the
        // coupon wait relies on.
        return w == null ? null : w.getContentView().findViewById(id);
    }


    /** The Allinpay stand-in runs and its answer goes back to the screen that started it. */
    private static void allinpayAnswers(Activity payer) {
        // The payment screen is opened from the very intent the payer sent, so its result code and
        // data go back to the payer matched by that intent.
        Intent pay = AppRun.nextScreen(payer);
        Activity sdk = AppRun.open(APPayStandInActivity.class, pay);
        shadowOf(payer).receiveResult(pay, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
    }

    private State.Order lastOrder() {
        // Orders are appended, so the last one is the newest; throws on an empty list.
        return s.orders.get(s.orders.size() - 1);
    }


    /** The order list of one tab of MyOrderActivity, once it shows n rows. */
    private static ListView orderList(FragmentActivity a, Class<? extends Fragment> tab, int n) {
        // The search for the tab's fragment runs inside the condition because the fragment may
        // have no view yet and the list fills asynchronously; rows are counted without the header
        // and footer views the pull-to-refresh list adds.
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
        // Binds a fresh row view from the adapter at the data position shifted past the header
        // views, so any row can be reached whether laid out or not; clicks on its buttons run the
        // listeners the adapter attached while binding.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    private static void tapRow(ListView lv, int i) {
        // Item clicks take the adapter position, which counts header views, unlike the index i.
        lv.performItemClick(row(lv, i), lv.getHeaderViewsCount() + i, 0);
    }


    /** A request sent the way the app sends it (a GET on the stand-in). */
    private void call(String query) throws Exception {
        // Reads the whole response so the backend has handled the request before this returns, and
        // the order, coupon or refund it makes is already in State.
        try (InputStream in = new URL(backend.baseUrl() + "/memberapi/" + query).openStream()) {
            while (in.read() >= 0) { }
        }
    }

    /** An order made the way the app makes it; returns its id. */
    private int ordered(String query) throws Exception {
        // The query must create an order, since the id is taken from the last order in State.
        call(query);
        return lastOrder().id;
    }

    /** Taps the view showing the text (depth first). */
    private static boolean tapText(View v, String text) {
        // Returns performClick's result, true only when a click listener ran, so the picker wait
        // keeps polling until the confirm button is wired.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tapText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Confirms the first entry of the wheel picker (a dialog) once it is up. */
    private static Dialog lastPicker;

    /**
     * The dialog confirmed last time is skipped because ShadowDialog keeps returning it until a
     * new dialog appears; without that check a second call would tap the old picker again.
     */
    private static void pickFirst() {
        AppRun.waitFor("the picker", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != lastPicker && d.isShowing() && tapText(d.getWindow().getDecorView(), "确定");
        });
        // Remembered for the next call's check.
        lastPicker = ShadowDialog.getLatestDialog();
    }

    /** Cart → SureOrder, ready: address, freight and total shown. */
    private SureOrderActivity checkout() throws Exception {
        Activity cart = AppRun.open(ShoppingCarActivity.class, new Intent());
        // Cart lines arrive asynchronously, so select-all and settle are tapped only once the
        // total text and the cart view are shown.
        AppRun.waitFor("cart rows", () -> !text(cart, R.id.tv_total_price).isEmpty() && cart.findViewById(R.id.linear_cart_view).getVisibility() == View.VISIBLE);
        cart.findViewById(R.id.linear_check).performClick();
        cart.findViewById(R.id.tv_to_calculate).performClick();
        SureOrderActivity sure = (SureOrderActivity) AppRun.follow(cart);
        AppRun.waitFor("the total", () -> !text(sure, R.id.tv_total_price).isEmpty() && !text(sure, R.id.tv_logist).isEmpty() && !text(sure, R.id.tv_freight).isEmpty());
        return sure;
    }

    @Test
    public void checkOutTheCartCashOnDelivery() throws Exception {
        inCart(9001, 3, 10);   // 荷兰土豆 2.2 (shop 1)
        inCart(9002, 5, 5);    // 赣南脐橙 4.8 (shop 2)
        SureOrderActivity sure = checkout();
        // Goods 10 × 2.2 + 5 × 4.8 = 22 + 24 = 46.00; with the 8.00 freight shown the total is
        // 54.00.
        assertEquals("46.00", own(sure, R.id.tv_price));
        assertEquals("8.00", text(sure, R.id.tv_freight));
        assertEquals("54.00", text(sure, R.id.tv_total_price));
        sure.findViewById(R.id.tv_submit_order).performClick();
        // Offline payment is picked in the pay popup and confirmed; no payment screen is started,
        // and the next screen is the one for orders waiting for goods.
        popup(R.id.linear_pay_offline).performClick();
        popup(R.id.tv_sure).performClick();
        Intent next = AppRun.nextScreen(sure);
        assertEquals(WaitGoodsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("54.00", next.getStringExtra("PAY_TOTAL_PRICE"));
        // One order covers both shops as two merchant parts, with payType 2 for the offline choice
        // and the full 54.00 to pay; the ordered lines leave the cart.
        State.Order o = lastOrder();
        assertEquals("MERCHANT_UNDELIVERY", o.status);
        assertEquals(2, o.payType);
        assertEquals(2, o.merchants.size());
        assertEquals(54.0, o.payAmount, 0.001);
        assertTrue(s.cart.isEmpty());
    }

    @Test
    public void preSaleOrderTakesTheDepositFirst() throws Exception {
        // Activity 3 is the pre-sale of goods 9, opened on its detail screen.
        Intent i = new Intent().putExtra("goodsId", 9).putExtra("goodsActivityId", 3);
        Activity detail = AppRun.open(AdvanceDetailActivity.class, i);
        AppRun.waitFor("the detail", () -> "1".equals(text(detail, R.id.edit_buy_num)));
        Activity sure = GoodsDetailTest.joinWith(detail, "3");
        // 6.00 for three pieces means a deposit of 2.00 each; the later two-piece order's 4.00
        // deposit agrees.
        AppRun.waitFor("the deposit of the chosen 3", () -> "6.00".equals(text(sure, R.id.tv_total_price)));
        sure.findViewById(R.id.tv_submit_order).performClick();
        popup(R.id.tv_sure).performClick();          // "continue to pay"
        popup(R.id.linear_pay_union).performClick();
        popup(R.id.tv_sure).performClick();
        // The Allinpay answer leads to the pay-failed tip screen, and the order stays waiting for
        // its deposit.
        allinpayAnswers(sure);
        assertEquals(PayFailedTipActivity.class.getName(), AppRun.nextScreen(sure).getComponent().getClassName());
        State.Order o = lastOrder();
        assertEquals(5, o.orderCategory);
        assertEquals("DEPOSIT_UNPAYMENT", o.status);
        assertEquals(6.0, o.frontMoney, 0.001);
        // The seed's 25 places sold plus the 3 just ordered give 28: a pre-sale order holds its
        // places before any payment.
        assertEquals(28, s.goodsByActivity(3).activity.alreadySales);
    }

    @Test
    public void myOrdersTheirCountsAndADetail() throws Exception {
        Activity main = AppRun.open(ZMainActivity.class, new Intent());
        main.findViewById(R.id.lin_mine).performClick();
        // The awaiting-receipt badge reads 1, seed order 401.
        AppRun.waitFor("the order badges", () -> "1".equals(text(main, R.id.waiting_take_text)));
        main.findViewById(R.id.all_order).performClick();
        FragmentActivity orders = (FragmentActivity) AppRun.follow(main);
        // Buyer 1's two seed orders fill the all-orders tab, newest first.
        ListView lv = orderList(orders, AllOrderFragment.class, 2);
        assertEquals("¥ 68.00", ((TextView) row(lv, 1).findViewById(R.id.tv_total_price)).getText().toString());
        assertEquals("¥ 107.00", ((TextView) row(lv, 0).findViewById(R.id.tv_total_price)).getText().toString());
        tapRow(lv, 1);   // newest first: 402 (completed), then 401 (delivered)
        Activity detail = AppRun.follow(orders);
        assertTrue(detail instanceof CommonWaitGetActivity);
        AppRun.waitFor("the detail", () -> !text(detail, R.id.tv_order_no).isEmpty());
        assertEquals(s.order(401).orderNo, text(detail, R.id.tv_order_no));
        assertEquals("待收货", text(detail, R.id.tv_order_cur_status));
        // Order 401 has two merchant parts, listed in its detail.
        assertEquals(2, ((ListView) detail.findViewById(R.id.mylistview)).getAdapter().getCount());
    }

    @Test
    public void payAnUnpaidOrderLaterStaysUnpaid() throws Exception {
        inCart(9001, 3, 10);
        int id = ordered("order/create?userId=1&cartIds=%5B9001%5D&payType=1&payChannel=1&marketId=1");
        // orderIndex 1 opens MyOrderActivity on the wait-pay tab.
        FragmentActivity orders = AppRun.open(MyOrderActivity.class, new Intent().putExtra("orderIndex", 1));
        ListView lv = orderList(orders, WaitPayFragment.class, 1);
        row(lv, 0).findViewById(R.id.tv_continue_pay).performClick();
        popup(R.id.linear_pay_union).performClick();
        popup(R.id.tv_sure).performClick();
        allinpayAnswers(orders);
        Activity failed = AppRun.follow(orders);
        assertTrue(failed instanceof PayFailedTipActivity);
        assertEquals("USER_UNPAYMENT", s.order(id).status);
        // The new payment choice is stored as channel 3 even though nothing was paid.
        assertEquals(3, s.order(id).payChannel);
        assertEquals(2, s.payments.size());   // prepared at creation and again now, none paid
        for (State.Payment p : s.payments) assertEquals("PREPARED", p.status);
        failed.findViewById(R.id.tv_resubmit_pay).performClick();
        Intent back = AppRun.nextScreen(failed);
        assertEquals(MyOrderActivity.class.getName(), back.getComponent().getClassName());
        // Paying again goes back to the order list with isPayFailed set.
        assertTrue(back.getBooleanExtra("isPayFailed", false));
    }

    @Test
    public void cancelAnUnpaidOrder() throws Exception {
        inCart(9001, 3, 10);
        int id = ordered("order/create?userId=1&cartIds=%5B9001%5D&payType=1&payChannel=1&marketId=1");
        // Ordering 10 of goods 3 holds them at once: mall stock 800 becomes 790.
        assertEquals(790, s.goods(3).mallStock);
        FragmentActivity orders = AppRun.open(MyOrderActivity.class, new Intent().putExtra("orderIndex", 1));
        ListView lv = orderList(orders, WaitPayFragment.class, 1);
        assertTrue(lv.isShown());
        row(lv, 0).findViewById(R.id.tv_cancel_order).performClick();
        popup(R.id.tv_sure).performClick();
        // Confirming the popup brings up the reason picker, and its first entry is the reason
        // stored with the cancel.
        pickFirst();
        AppRun.waitFor("the cancel", () -> "CANCEL".equals(s.order(id).status));
        assertEquals("不想买了", s.order(id).cancelReason);
        // Cancelling returns the 10 held pieces: stock is back at 800.
        assertEquals(800, s.goods(3).mallStock);
        // With no unpaid order left the tab hides its list, so the wait checks isShown rather than
        // a row count.
        AppRun.waitFor("the empty wait-pay tab", () -> !lv.isShown());
    }

    @Test
    public void confirmReceiptOfADeliveredOrder() throws Exception {
        inCart(9001, 3, 10);
        // payType 2 needs no payment; deliverOrder then moves the order to awaiting receipt
        // without the merchant's screens.
        int id = ordered("order/create?userId=1&cartIds=%5B9001%5D&payType=2&marketId=1");
        s.deliverOrder(id);
        // orderIndex 3 opens the awaiting-receipt tab.
        FragmentActivity orders = AppRun.open(MyOrderActivity.class, new Intent().putExtra("orderIndex", 3));
        ListView lv = orderList(orders, WaitGetFragment.class, 2);   // with seed order 401
        // Row 0 is the new order, shown before seed order 401.
        row(lv, 0).findViewById(R.id.tv_sure_get).performClick();
        popup(R.id.tv_sure).performClick();
        AppRun.waitFor("completed", () -> "COMPLETED".equals(s.order(id).status));
        // After the confirmation the tab reloads and shows only 401, which this does not touch.
        orderList(orders, WaitGetFragment.class, 1);
        assertEquals("USER_UNRECEIPT", s.order(401).status);
    }

    @Test
    public void applyForARefundWithAPhotoAndFollowIt() throws Exception {
        // The photo file is written into the app's files directory before any screen opens.
        File photo = new File(AppRun.app().getFilesDir(), "potatoes.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        Activity detail = AppRun.open(CommonWaitGetActivity.class, new Intent().putExtra("PAID_ORDER_ID", 401));
        ListView shops = detail.findViewById(R.id.mylistview);
        AppRun.waitFor("the shops", () -> shops.getAdapter().getCount() == 2);
        // Each shop row holds its own list of goods; the first goods row of the first shop carries
        // the refund button.
        ListView goods = shops.getAdapter().getView(0, null, shops).findViewById(R.id.cust_list);
        TextView refund = goods.getAdapter().getView(0, null, goods).findViewById(R.id.tv_return);
        assertEquals("申请退款", refund.getText().toString());
        refund.performClick();
        Activity apply = AppRun.follow(detail);
        // The refund amount field is filled once the refund limits arrive, so the form is complete
        // before it is used.
        AppRun.waitFor("the refund limits", () -> !text(apply, R.id.multiply_refund_price_et).isEmpty());
        apply.findViewById(R.id.linear_service_type).performClick();
        pickFirst();                                                   // 仅退款
        apply.findViewById(R.id.linear_return_reason).performClick();
        pickFirst();                                                   // 商品质量问题
        ((TextView) apply.findViewById(R.id.refund_summery_et)).setText("土豆发芽了");
        RecyclerView grid = apply.findViewById(R.id.recycler);
        // The grid starts with a single cell, the one for adding a photo.
        AppRun.waitFor("the add-photo cell", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.iv_pic).performClick();
        // bendi is the popup entry that starts the picture picker; the picker is opened from its
        // intent so its result can be handed back.
        popup(R.id.bendi).performClick();
        Intent pick = AppRun.nextScreen(apply);
        Activity picker = AppRun.open(PictureSelectorStandInActivity.class, pick);
        // The picker's layout root holds the photo list as its first child; checking row 0 then
        // confirming returns that photo.
        ListView photos = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        photos.setItemChecked(0, true);
        assertTrue(tapText(picker.getWindow().getDecorView(), "确定"));
        shadowOf(apply).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        apply.findViewById(R.id.tv_submit).performClick();
        Activity done = AppRun.follow(apply);
        assertTrue(done instanceof ApplyRefundActivity);
        // The seed holds no refunds, so the first one is this request.
        State.Refund rf = s.refunds.get(0);
        assertEquals("REFUND_SUBMIT", rf.status);
        assertEquals(421, rf.orderItemId);
        assertEquals("商品质量问题", rf.userReason);
        assertEquals(1, rf.images.size());
        // The stored image id is a key of the uploads the backend received.
        assertTrue(s.uploads.containsKey(rf.images.get(0)));
        done.findViewById(R.id.tv_refund_detail).performClick();
        Activity progress = AppRun.follow(done);
        // The refund detail screen shows the refund's number once it has loaded.
        AppRun.waitFor("the refund detail", () -> rf.refundNo.equals(text(progress, R.id.service_series_number_after_sale_tv)));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void checkoutCouponsAndOnlinePaymentLeaveTheOrderUnpaid() throws Exception {
        // The platform coupons are claimed for buyer 1 with the app's request, so checkout finds
        // them.
        call("coupon/getPlatformCoupon?userId=1");
        inCart(9001, 3, 25);   // 55.00 at shop 1: its 满50减5 coupon and the free-shipping coupon apply
        SureOrderActivity sure = checkout();
        sure.findViewById(R.id.iv_coupon_help).performClick();
        assertEquals(SendRuleActivity.class.getName(), AppRun.nextScreen(sure).getComponent().getClassName());
        AppRun.waitFor("both coupons", () -> "8.00".equals(own(sure, R.id.tv_yqnp_coupon_amount))
                && "50.00".equals(own(sure, R.id.tv_total_price)));   // 55 - 5 + 8 - 8
        ListView shops = (ListView) sure.findViewById(R.id.mylistview);
        View shop = shops.getAdapter().getView(0, null, shops);
        ((TextView) shop.findViewById(R.id.edit_remakes)).setText("要新鲜的");
        shop.findViewById(R.id.linear_coupon).performClick();
        AppRun.waitFor("the shop's coupons", () -> popup(R.id.list_useful_coupon) != null);
        // rel_check as a direct child of the popup is the no-coupon choice; direct() keeps it from
        // matching a rel_check inside a coupon row.
        direct(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.rel_check).performClick();   // no shop coupon
        AppRun.waitFor("the total without it", () -> "55.00".equals(own(sure, R.id.tv_total_price)));
        sure.findViewById(R.id.tv_submit_order).performClick();
        popup(R.id.tv_sure).performClick();                       // no way of paying chosen
        assertEquals(View.VISIBLE, popup(R.id.tv_pay_tip).getVisibility());
        popup(R.id.linear_pay_online).performClick();
        popup(R.id.tv_sure).performClick();                       // online, but no channel
        // Neither incomplete attempt made an order: State still holds only the two seed orders.
        assertTrue(s.orders.size() == 2);
        popup(R.id.linear_pay_wx).performClick();
        popup(R.id.tv_sure).performClick();
        // The order is made before WeChat is started; starting it fails under Robolectric, so a
        // toast is what the test waits for.
        AppRun.waitFor("WeChat", () -> "启动微信失败".equals(ShadowToast.getTextOfLatestToast()));
        State.Order o = lastOrder();
        assertEquals("USER_UNPAYMENT", o.status);
        assertEquals(55.0, o.payAmount, 0.001);
        assertEquals(0.0, o.shopCouponMoney, 0.001);
        assertEquals(8.0, o.platformCouponMoney, 0.001);
        assertEquals("要新鲜的", o.merchants.get(0).remark);
        // Only buyer 1's coupons are checked: the platform coupon 1 is used, every other one,
        // including the shop coupon left out, stays unused.
        for (State.UserCoupon c : s.userCoupons)
            if (c.userId == 1) assertEquals(c.couponId == 1 ? "USED" : "UNUSED", c.status);   // 1: the platform's
        assertTrue(s.cart.isEmpty());
    }

    @Test
    public void activityAmountLimitAndStockHold() throws Exception {
        Activity detail = AppRun.open(PromotionDetailActivity.class, new Intent().putExtra("goodsId", 6).putExtra("goodsActivityId", 1));
        AppRun.waitFor("the detail", () -> "1".equals(text(detail, R.id.edit_buy_num)));
        ((TextView) detail.findViewById(R.id.edit_buy_num)).setText("11");   // limit 10 a buyer
        detail.findViewById(R.id.rel_join_group).performClick();
        // The limit toast comes at once from the screen, before any request.
        assertEquals("购买数量不能超过限购量", ShadowToast.getTextOfLatestToast());
        Activity sure = GoodsDetailTest.joinWith(detail, "1");
        AppRun.waitFor("the total", () -> !text(sure, R.id.tv_freight).isEmpty());
        State.Activity a = s.goodsByActivity(1).activity;
        a.alreadySales = a.goodsStock;                            // sold out meanwhile
        sure.findViewById(R.id.tv_submit_order).performClick();
        popup(R.id.linear_pay_wx).performClick();
        popup(R.id.tv_sure).performClick();
        AppRun.waitFor("the refusal", () -> "活动库存不足".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal makes no order: still the two seed orders.
        assertEquals(2, s.orders.size());
    }

    @Test
    public void preSaleDepositAndBalanceArePaidOnTheirOwnScreens() throws Exception {
        // A two-piece pre-sale order, made with the app's request.
        int pre = ordered("order/activityCreate?userId=1&goodsActivityId=3&goodsCount=2&payChannel=1&marketId=1");
        FragmentActivity orders = AppRun.open(MyOrderActivity.class, new Intent());
        // Row 0 of the all-orders tab is the new order, newest first, and it opens the deposit
        // screen.
        tapRow(orderList(orders, AllOrderFragment.class, 3), 0);
        Activity front = AppRun.follow(orders);
        assertTrue(front instanceof ContinuePayFrontActivity);
        // Two pieces at a 2.00 deposit each give 4.00.
        AppRun.waitFor("the deposit", () -> "4.00".equals(text(front, R.id.tv_total_price)));
        front.findViewById(R.id.tv_continue_pay).performClick();
        popup(R.id.linear_pay_wx).performClick();
        popup(R.id.tv_sure).performClick();
        AppRun.waitFor("the deposit's WeChat payment", () -> s.payments.size() == 2);   // handed to WeChat, which is not here
        // The second payment is the deposit; the first is the one prepared at creation.
        assertEquals(4.0, s.payments.get(1).amount, 0.001);
        assertEquals("DEPOSIT_UNPAYMENT", s.order(pre).status);

        s.markPaid(pre);          // the deposit arrives ...
        s.endActivity(3);         // ... and the sale ends: the balance is due
        FragmentActivity later = AppRun.open(MyOrderActivity.class, new Intent().putExtra("orderIndex", 1));
        tapRow(orderList(later, WaitPayFragment.class, 1), 0);
        Activity fin = AppRun.follow(later);
        assertTrue(fin instanceof ContinuePayFinalActivity);
        // After the sale ends the unpaid balance opens on its own screen.
        AppRun.waitFor("the balance", () -> "24.00".equals(text(fin, R.id.tv_total_price)));   // 20 + 8 freight - 4
        fin.findViewById(R.id.tv_continue_pay).performClick();
        popup(R.id.linear_pay_union).performClick();
        popup(R.id.tv_sure).performClick();
        allinpayAnswers(fin);
        assertEquals(PayFailedTipActivity.class.getName(), AppRun.nextScreen(fin).getComponent().getClassName());
        // The failed Allinpay attempt leaves the order unpaid, with the last prepared payment for
        // the 24.00 balance.
        assertEquals("USER_UNPAYMENT", s.order(pre).status);
        assertEquals(24.0, s.payments.get(s.payments.size() - 1).amount, 0.001);
    }

    @Test
    public void cancelOneMerchantsPartAndAPreSaleAfterItsDeposit() throws Exception {
        inCart(9001, 3, 10);
        inCart(9002, 5, 5);
        // A cash-on-delivery order for both shops, so each shop's part can be cancelled on its
        // own.
        int cod = ordered("order/create?userId=1&cartIds=%5B9001,9002%5D&payType=2&marketId=1");
        Activity send = AppRun.open(CommonWaitSendActivity.class, new Intent().putExtra("PAID_ORDER_ID", cod));
        ListView shops = send.findViewById(R.id.mylistview);
        AppRun.waitFor("the shops", () -> shops.getAdapter().getCount() == 2);
        // Shop row 0 cancels only its own part after the reason pick; the order and the other part
        // stay awaiting delivery.
        shops.getAdapter().getView(0, null, shops).findViewById(R.id.tv_cancle_order).performClick();
        pickFirst();
        AppRun.waitFor("the part cancelled", () -> "CANCEL".equals(s.order(cod).merchants.get(0).status));
        assertEquals("MERCHANT_UNDELIVERY", s.order(cod).status);
        assertEquals("MERCHANT_UNDELIVERY", s.order(cod).merchants.get(1).status);

        int pre = ordered("order/activityCreate?userId=1&goodsActivityId=3&goodsCount=2&payChannel=1&marketId=1");
        s.markPaid(pre);                                           // the deposit arrives; the balance waits for the sale's end
        FragmentActivity orders = AppRun.open(MyOrderActivity.class, new Intent().putExtra("orderIndex", 1));
        ListView lv = orderList(orders, WaitPayFragment.class, 1);
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Tapping pay-final while the sale still runs opens no popup: the latest one is still the
        // object from before the tap.
        row(lv, 0).findViewById(R.id.tv_pay_final).performClick();
        assertTrue(before == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // Cancelling a pre-sale asks first, in a popup whose title warns about the deposit.
        row(lv, 0).findViewById(R.id.tv_cancel_order).performClick();
        assertEquals("预售商品定金不退还哦，确认取消该订单？", ((TextView) popup(R.id.tv_title)).getText().toString());
        popup(R.id.tv_sure).performClick();
        AppRun.waitFor("the pre-sale cancelled", () -> "CANCEL".equals(s.order(pre).status));
        assertEquals(25, s.goodsByActivity(3).activity.alreadySales);   // its places go back to the sale
    }

    @Test
    public void receiptPerMerchantCompletesTheOrderOnceAllAreIn() throws Exception {
        Activity get = AppRun.open(CommonWaitGetActivity.class, new Intent().putExtra("PAID_ORDER_ID", 401));
        ListView shops = get.findViewById(R.id.mylistview);
        AppRun.waitFor("the shops", () -> shops.getAdapter().getCount() == 2);
        // Each shop row confirms its own part; the order stays awaiting receipt until the second
        // part is in too.
        shops.getAdapter().getView(0, null, shops).findViewById(R.id.tv_sure_goods).performClick();
        popup(R.id.tv_sure).performClick();
        AppRun.waitFor("one part received", () -> "COMPLETED".equals(s.order(401).merchants.get(0).status));
        assertEquals("USER_UNRECEIPT", s.order(401).status);
        shops.getAdapter().getView(1, null, shops).findViewById(R.id.tv_sure_goods).performClick();
        popup(R.id.tv_sure).performClick();
        AppRun.waitFor("the order completed", () -> "COMPLETED".equals(s.order(401).status));
    }

    @Test
    public void refundNeedsReasonAndPhotoAndARefusedOneCanBeAppliedAgain() throws Exception {
        Bundle item = new Bundle();
        item.putInt("orderMerchantId", 411);
        item.putInt("orderItemId", 421);
        Activity apply = AppRun.open(ReturnGoodsActivity.class, new Intent().putExtras(item));
        AppRun.waitFor("the refund limits", () -> !text(apply, R.id.multiply_refund_price_et).isEmpty());
        // The checks come in order, one toast each: service type, then reason, then a photo; no
        // refund is made before all three are given.
        apply.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择服务类型", ShadowToast.getTextOfLatestToast());
        apply.findViewById(R.id.linear_service_type).performClick();
        pickFirst();
        apply.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast());
        apply.findViewById(R.id.linear_return_reason).performClick();
        pickFirst();
        ((TextView) apply.findViewById(R.id.refund_summery_et)).setText("少了两斤");
        apply.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择图片上传", ShadowToast.getTextOfLatestToast());
        assertTrue(s.refunds.isEmpty());

        // A refund for merchant part 412 is made directly with the app's request, then refused in
        // State, so the list shows one refused refund.
        call("refund/submit?userId=1&orderMerchantId=412&reason=2&serviceType=REFUND&account=10&userRemark=x");
        State.Refund rf = s.refunds.get(0);
        s.decideRefund(rf.id, "REFUND_REFUSE", "已核实足量");
        FragmentActivity orders = AppRun.open(MyOrderActivity.class, new Intent());
        orders.findViewById(R.id.order_return).performClick();
        Activity list = AppRun.follow(orders);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list_return)).getRefreshableView();
        AppRun.waitFor("the refund row", () -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        // The list's first data row, past the header views, opens the refund's progress.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Activity progress = AppRun.follow(list);
        AppRun.waitFor("the refusal", () -> "已拒绝".equals(text(progress, R.id.refund_status_tip)));
        progress.findViewById(R.id.apply_refund_again_tv).performClick();
        Intent again = AppRun.nextScreen(progress);
        assertEquals(ReturnGoodsActivity.class.getName(), again.getComponent().getClassName());
        // Applying again reopens the refund form for the same merchant part, 412.
        assertEquals(412, again.getExtras().getInt("orderMerchantId"));
    }

    @Test
    public void aPayWayPickedInAClosedPayPopupIsNotTakenByTheNextOne() throws Exception {
        inCart(9001, 3, 10);
        ordered("order/create?userId=1&cartIds=%5B9001%5D&payType=1&payChannel=1&marketId=1");
        FragmentActivity orders = AppRun.open(MyOrderActivity.class, new Intent().putExtra("orderIndex", 1));
        ListView lv = orderList(orders, WaitPayFragment.class, 1);
        row(lv, 0).findViewById(R.id.tv_continue_pay).performClick();
        popup(R.id.linear_pay_union).performClick();
        popup(R.id.tv_cancel).performClick();                  // closed without paying
        row(lv, 0).findViewById(R.id.tv_continue_pay).performClick();
        // The second popup has nothing picked, so its confirm shows the tip instead of paying with
        // the first popup's choice.
        popup(R.id.tv_sure).performClick();                    // nothing picked in this one
        assertEquals(View.VISIBLE, popup(R.id.tv_pay_tip).getVisibility());
        // A second of main-looper time passes so that a delayed request or screen would show up in
        // the checks.
        AppRun.pass(java.time.Duration.ofSeconds(1));
        assertEquals(1, s.payments.size());                    // only the one prepared at creation
        assertTrue(shadowOf(orders).getNextStartedActivity() == null);
    }

    /** Pulls the tab's list up past its last row, as a finger does, so it asks for the next page. */
    private static void pullUp(FragmentActivity a, Class<? extends Fragment> tab) {
        // Finds the tab's pull-to-refresh list at the moment of the call; a tab without a view
        // would leave it null.
        PullToRefreshListView ptr = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f) && f.getView() != null) ptr = f.getView().findViewById(R.id.list_paid);
        ListView lv = ptr.getRefreshableView();
        // Scrolls to the last rows first so that the pull-to-refresh view sees the list at its end
        // before the drag.
        lv.setSelection(lv.getCount() - 2);
        AppRun.pass(java.time.Duration.ofMillis(200));
        lv.scrollListBy(lv.getHeight());
        AppRun.pass(java.time.Duration.ofMillis(200));
        // A finger drag from 20 px above the bottom edge: ten moves of 60 px up, 600 px in all
        // over 300 ms, then release.
        long t = android.os.SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 20f;
        ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, y - 60 * i, 0));
        ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    @Test
    public void confirmingReceiptInTheListThenPagingOnShowsEveryOrder() throws Exception {
        for (int i = 0; i < 11; i++) {   // with seed order 401: 12 orders to receive, two pages
            inCart(9101 + i, 3, 1);
            s.deliverOrder(ordered("order/create?userId=1&cartIds=%5B" + (9101 + i) + "%5D&payType=2&marketId=1"));
        }
        FragmentActivity orders = AppRun.open(MyOrderActivity.class, new Intent().putExtra("orderIndex", 3));
        // The first page shows 10 of the 12 orders; pulling up loads the other 2.
        orderList(orders, WaitGetFragment.class, 10);
        pullUp(orders, WaitGetFragment.class);
        ListView lv = orderList(orders, WaitGetFragment.class, 12);
        // Confirming one reloads the tab from page 1, and the next pull asks for page 2, showing
        // the 11 left.
        row(lv, 0).findViewById(R.id.tv_sure_get).performClick();
        popup(R.id.tv_sure).performClick();
        orderList(orders, WaitGetFragment.class, 10);     // the list starts again from page 1
        pullUp(orders, WaitGetFragment.class);
        orderList(orders, WaitGetFragment.class, 11);     // and the next page is page 2
        assertTrue(lv.isShown());
    }

    @Test
    public void continuingAFailedPaymentHandsOnTheOrderTotal() throws Exception {
        inCart(9001, 3, 10);
        int id = ordered("order/create?userId=1&cartIds=%5B9001%5D&payType=1&payChannel=1&marketId=1");
        Activity failed = AppRun.open(PayFailedActivity.class, new Intent().putExtra("UNPAID_ORDER_ID", id));
        AppRun.waitFor("the amount", () -> !text(failed, R.id.tv_should_pay_amount).isEmpty());
        failed.findViewById(R.id.tv_continue_pay).performClick();
        // The order total is 10 × 2.2 = 22 goods plus 8 freight, 30.00, handed on as
        // PAY_TOTAL_PRICE.
        assertEquals("30.00", AppRun.nextScreen(failed).getStringExtra("PAY_TOTAL_PRICE"));
    }

    @Test
    public void theWaitPayScreenPaysTheOrderTotal() throws Exception {
        inCart(9001, 3, 10);
        int id = ordered("order/create?userId=1&cartIds=%5B9001%5D&payType=1&payChannel=1&marketId=1");
        Activity wait = AppRun.open(WaitPayActivity.class, new Intent().putExtra("PAID_ORDER_ID", id));
        AppRun.waitFor("the total", () -> !text(wait, R.id.tv_total_price).isEmpty());
        wait.findViewById(R.id.tv_continue_pay).performClick();
        popup(R.id.linear_pay_wx).performClick();
        popup(R.id.tv_sure).performClick();
        // The amount handed to WeChat is kept in the preferences, and the test waits for the order
        // total there.
        AppRun.waitFor("the hand-off to WeChat", () -> "30.00".equals(PropertyConfig.getInstance(wait).getString("SHOULD_PAY_PRICE")));
    }

    @Test
    public void anItemRefundAsksForTheAmountTheBuyerTyped() throws Exception {
        File photo = new File(AppRun.app().getFilesDir(), "potatoes.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        Bundle item = new Bundle();
        item.putInt("orderMerchantId", 411);
        item.putInt("orderItemId", 421);
        Activity apply = AppRun.open(ReturnGoodsActivity.class, new Intent().putExtras(item));
        AppRun.waitFor("the refund limits", () -> !text(apply, R.id.multiply_refund_price_et).isEmpty());
        apply.findViewById(R.id.linear_service_type).performClick();
        pickFirst();
        apply.findViewById(R.id.linear_return_reason).performClick();
        pickFirst();
        ((TextView) apply.findViewById(R.id.refund_summery_et)).setText("两个坏了");
        ((TextView) apply.findViewById(R.id.multiply_refund_price_et)).setText("4.40");
        RecyclerView grid = apply.findViewById(R.id.recycler);
        AppRun.waitFor("the add-photo cell", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.iv_pic).performClick();
        popup(R.id.bendi).performClick();
        Intent pick = AppRun.nextScreen(apply);
        Activity picker = AppRun.open(PictureSelectorStandInActivity.class, pick);
        ((ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).setItemChecked(0, true);
        tapText(picker.getWindow().getDecorView(), "确定");
        shadowOf(apply).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        apply.findViewById(R.id.tv_submit).performClick();
        assertTrue(AppRun.follow(apply) instanceof ApplyRefundActivity);
        // The refund's account holds the typed 4.40.
        assertEquals(4.4, s.refunds.get(0).account, 0.001);
    }
}
