package com.briravia.caigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allinpay.appayassistex.APPayStandInActivity;
import com.briravia.caigou.activity.AdvanceDetailActivity;
import com.briravia.caigou.activity.PayFailedTipActivity;
import com.briravia.caigou.activity.ShoppingCarActivity;
import com.briravia.caigou.activity.SureOrderActivity;
import com.briravia.caigou.activity.WaitGoodsActivity;
import com.briravia.caigou.utils.PropertyConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        return ((TextView) a.findViewById(id)).getText().toString();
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
}
