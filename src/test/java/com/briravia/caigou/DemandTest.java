/*
 * Robolectric tests of the buyer's sourcing demands: posting a demand with lines from the line
 * editor, changing it after the agent quotes, ordering and paying a confirmed demand, and the
 * rules that refuse bad input. Between screens the tests move the backend state along themselves
 * with quoteDemand, confirmDemand and closeUnpaidOrder, then reopen MyDemandActivity to see the
 * result. The line editor's results are fed back by hand with receiveResult. Each release screen
 * is destroyed at the end because its lines live in a static list.
 */
package com.briravia.caigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briravia.caigou.activity.MyDemandActivity;
import com.briravia.caigou.activity.PayDemandFailedActivity;
import com.briravia.caigou.activity.ReleaseDemandActivity;
import com.briravia.caigou.activity.SureDemandActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;

/** Post a sourcing demand and track it; order and pay a confirmed demand. */
@RunWith(RobolectricTestRunner.class)
public class DemandTest {

    @After
    public void settle() {
        AppRun.settle();
    }

    private Backend backend;

    @Before
    public void setUp() {
        backend = Buyer.loggedIn();
    }

    /**
     * Sets text on the EditText found by id in the activity; a view of another type throws
     * ClassCastException.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Adds one line through DemandEditActivity and hands it back to the screen that asked. */
    private void addLine(Activity release, String name, String price, String count) throws Exception {
        // The add-line click only records an intent; the editor is opened from that intent, and
        // its result is handed back by hand at the end.
        click(release, R.id.rel_add_demand);
        Intent ask = AppRun.nextScreen(release);
        Activity edit = Buyer.openNext(release, ask);
        type(edit, R.id.edit_good_name, name);
        type(edit, R.id.edit_single_price, price);
        type(edit, R.id.edit_num, count);
        // Waits until units are loaded and a total is shown before choosing a unit and saving.
        AppRun.waitFor("the units and the total", () -> Buyer.field(edit, "unitName") != null
                && ((TextView) edit.findViewById(R.id.tv_total_price)).length() > 0);
        // Opens the unit picker and confirms its current choice, then saves the line.
        click(edit, R.id.tv_unit);
        click(edit, R.id.tv_sure);
        click(edit, R.id.tv_save);
        // Robolectric does not pass results between activities, so the editor's result code and
        // intent are given to the release screen as the answer to ask.
        shadowOf(release).receiveResult(ask, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /** The release screen keeps its lines in a static list that only its onDestroy empties. */
    private static ActivityController<ReleaseDemandActivity> release(Intent intent) {
        // Callers keep the controller and destroy it when they are done, which clears the shared
        // lines between tests.
        return Robolectric.buildActivity(ReleaseDemandActivity.class, intent).setup();
    }

    /**
     * Counts the rows of the demand list, found under the window's decor view.
     */
    private static int count(MyDemandActivity my) {
        return Buyer.rows(Buyer.list(my.getWindow().getDecorView(), R.id.list_my_demand));
    }

    private static View row(MyDemandActivity my, int position) {
        return Buyer.row(Buyer.list(my.getWindow().getDecorView(), R.id.list_my_demand), position);
    }

    @Test
    public void postDemandThenChangeItAfterTheAgentQuotes() throws Exception {
        MyDemandActivity my = AppRun.open(MyDemandActivity.class, new Intent());
        // Two demands are seeded, 301 and 302, and the list shows the newest first.
        AppRun.waitFor("the seeded demands", () -> count(my) == 2);

        click(my, R.id.tv_add_new);
        ActivityController<ReleaseDemandActivity> screen = release(AppRun.nextScreen(my));
        Activity release = screen.get();
        addLine(release, "土豆", "2.5", "40");
        addLine(release, "白菜", "1.2", "10");
        // The lines total 2.5 × 40 + 1.2 × 10 = 100 + 12 = 112, shown with two decimals.
        assertEquals("112.00", ((TextView) Buyer.field(release, "tv_total_price")).getText().toString());
        type(release, R.id.edit_remarks, "明早送到");
        click(release, R.id.tv_release);
        // Posting finishes the release screen; its controller is then destroyed to clear the
        // static line list.
        AppRun.waitFor("the demand posted", release::isFinishing);
        screen.pause().stop().destroy();

        // The new demand is the last one in the state and starts as PUBLISH, with its lines and
        // remarks as entered.
        State.Demand d = backend.state().demands.get(backend.state().demands.size() - 1);
        assertEquals("PUBLISH", d.demandStatus);
        assertEquals("土豆", d.items.get(0).goodsName);
        assertEquals(40, d.items.get(0).goodsCount);
        assertEquals("明早送到", d.remarks);

        // The list that is still open shows the new demand on top as a third row.
        AppRun.waitFor("the new row", () -> count(my) == 3);
        assertEquals("明早送到", ((TextView) row(my, 0).findViewById(R.id.tv_remarks)).getText().toString());

        // the agent quotes: the demand waits for the buyer's change
        backend.state().quoteDemand(d.id, 2.4, 1.0);
        // The list is reopened so that it loads the quoted demand afresh.
        my.finish();
        MyDemandActivity again = AppRun.open(MyDemandActivity.class, new Intent());
        AppRun.waitFor("the quoted row", () -> count(again) == 3);
        View quoted = row(again, 0);
        quoted.findViewById(R.id.iv_open_conv).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView history = pop.getContentView().findViewById(R.id.ConversationListView);
        // The popup's history list gets one row for each operation recorded on the demand.
        AppRun.waitFor("the history", () -> history.getAdapter() != null && history.getAdapter().getCount() == d.ops.size());

        TextView change = pop.getContentView().findViewById(R.id.tv_state_btn);
        assertEquals("修改", change.getText().toString());
        change.performClick();
        // The change screen keeps the quoted prices: after sending, the first line still sells at
        // 2.4 and the status is EDITED.
        Activity changeScreen = AppRun.follow(again);
        type(changeScreen, R.id.edit_remarks, "改成下午送");
        click(changeScreen, R.id.tv_release);
        AppRun.waitFor("the change sent", changeScreen::isFinishing);
        assertEquals("EDITED", d.demandStatus);
        assertEquals("改成下午送", d.remarks);
        assertEquals(2.4, d.items.get(0).salePrice, 0.001);
    }

    @Test
    public void orderTheConfirmedDemandPayingItFailsAndTheDemandShowsTheUnpaidOrder() throws Exception {
        MyDemandActivity my = AppRun.open(MyDemandActivity.class, new Intent());
        AppRun.waitFor("the seeded demands", () -> count(my) == 2);
        TextView order = row(my, 0).findViewById(R.id.tv_state_btn); // newest first: 302, confirmed
        assertEquals("确认订单", order.getText().toString());
        order.performClick();
        Activity sure = AppRun.follow(my);
        TextView total = (TextView) Buyer.field(sure, "tv_total_price");
        // Waits until both the goods price and the freight are shown before the totals are read.
        AppRun.waitFor("goods, address and freight", () -> ((TextView) Buyer.field(sure, "tv_freight")).length() > 0
                && ((TextView) Buyer.field(sure, "tv_price")).length() > 0);
        assertEquals("48.00", ((TextView) Buyer.field(sure, "tv_price")).getText().toString()); // 3×12 + 2×6
        assertEquals("56.00", total.getText().toString()); // + freight 8 under the market's free-freight line

        click(sure, R.id.tv_submit_order);
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        sheet.findViewById(R.id.tv_sure).performClick(); // no way of paying chosen: the sheet asks for one
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_pay_tip).getVisibility());
        // Picks a way of paying, then confirms again on the same sheet.
        sheet.findViewById(R.id.linear_pay_union).performClick();
        sheet.findViewById(R.id.tv_sure).performClick();

        Buyer.answer(sure); // the Allinpay stand-in answers unpaid
        // An unpaid answer sends the buyer to the pay-failed tip screen.
        assertEquals("PayFailedTipActivity", Buyer.screenName(AppRun.nextScreen(sure)));

        State.Demand d = backend.state().demand(302);
        // Ordering already closes the demand as FINISHED and makes a category 2 order, left
        // USER_UNPAYMENT, for the 56.00 shown as the total.
        assertEquals("FINISHED", d.demandStatus);
        State.Order o = backend.state().order(d.orderId);
        assertEquals(2, o.orderCategory);
        assertEquals("USER_UNPAYMENT", o.status);
        assertEquals(56.0, o.payAmount, 0.001);

        my.finish();
        MyDemandActivity again = AppRun.open(MyDemandActivity.class, new Intent());
        AppRun.waitFor("the demands", () -> count(again) == 2);
        View finished = row(again, 0);
        // The reopened list shows the demand's order as unpaid; its state button leads to the
        // pay-failed screen and from there to the demand detail.
        assertEquals("未支付", ((TextView) finished.findViewById(R.id.tv_pay_state)).getText().toString());
        finished.findViewById(R.id.tv_state_btn).performClick();
        Activity failed = AppRun.follow(again);
        click(failed, R.id.tv_demand_detail);
        Activity read = AppRun.follow(failed);
        TextView amount = (TextView) Buyer.field(read, "tv_total_amount");
        AppRun.waitFor("the demand read back", () -> amount.length() > 0);
        // The detail reads back the order's 56.00, the goods' 48 plus freight of 8.
        assertEquals("56.00", amount.getText().toString());

        backend.state().closeUnpaidOrder(d.orderId); // left unpaid, the order expires: the demand is cancelled
        again.finish();
        MyDemandActivity later = AppRun.open(MyDemandActivity.class, new Intent());
        // There are still two rows, with this demand on top and now in its cancelled state.
        AppRun.waitFor("the cancelled demand", () -> count(later) == 2
                && "已取消".equals(((TextView) row(later, 0).findViewById(R.id.tv_state_tip)).getText().toString()));
    }

    @Test
    public void demandRulesEmptyFieldsTenLinesAndNoChangeOnceTheAgentHasMovedOn() throws Exception {
        int demands = backend.state().demands.size();
        ActivityController<ReleaseDemandActivity> screen = release(new Intent());
        Activity release = screen.get();
        // With no lines, posting is refused with a toast and nothing reaches the backend.
        click(release, R.id.tv_release);
        assertEquals("请编辑需求信息", ShadowToast.getTextOfLatestToast());

        click(release, R.id.rel_add_demand);
        Intent ask = AppRun.nextScreen(release);
        Activity edit = Buyer.openNext(release, ask);
        String[] expected = {"商品名称为空", "商品价格为空", "商品数量为空", "请选择单位"};
        int[] fields = {R.id.edit_good_name, R.id.edit_single_price, R.id.edit_num};
        String[] values = {"葱", "10001", "3"};
        // Each save shows the toast for the first missing item, then the loop fills that field, in
        // the order name, price, count; at i = 3 all three are filled and only the unit is
        // missing.
        for (int i = 0; i < expected.length; i++) {
            click(edit, R.id.tv_save);
            assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
                if (i < fields.length) type(edit, fields[i], values[i]);
        }
        // The price field holds 1000 after 10001 was typed, so the fifth digit was not accepted.
        assertEquals("1000", ((EditText) edit.findViewById(R.id.edit_single_price)).getText().toString()); // prices stop at 10000

        // Ten results with code 18, each carrying a DemandBean line, fill the release screen to
        // its limit without going through the editor.
        for (int i = 0; i < 10; i++) // ten lines come back from the editor
            shadowOf(release).receiveResult(ask, 18, new Intent().putExtra("entity",
                    new com.briravia.caigou.bean.DemandBean("菜" + i, "1.00", "1", "1.00", "斤")));
        click(release, R.id.rel_add_demand);
        assertEquals("最多发布十件商品", ShadowToast.getTextOfLatestToast());
        // The refused add and the earlier refused post left the number of demands unchanged.
        assertEquals(demands, backend.state().demands.size());
        // Destroying the screen clears the ten static lines before the next screen opens.
        screen.pause().stop().destroy();

        // demand 301 waits for the buyer's change, but the agent confirms it before the change arrives
        MyDemandActivity my = AppRun.open(MyDemandActivity.class, new Intent());
        AppRun.waitFor("the seeded demands", () -> count(my) == 2);
        // Row 1 is demand 301, which waits for the buyer's change; its button opens the change
        // screen.
        row(my, 1).findViewById(R.id.tv_state_btn).performClick();
        Activity change = AppRun.follow(my);
        // The agent confirms while the change screen is open, so sending gets a refusal and the
        // status stays CONFIRM.
        backend.state().confirmDemand(301);
        click(change, R.id.tv_release);
        AppRun.waitFor("the refusal", () -> "当前需求状态不能修改".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("CONFIRM", backend.state().demand(301).demandStatus);

        // ordering it can still be given up at the pay sheet: no order is made
        Activity sure = AppRun.open(SureDemandActivity.class, new Intent().putExtra("orderDemandId", 301));
        AppRun.waitFor("the total", () -> ((TextView) Buyer.field(sure, "tv_total_price")).length() > 0);
        click(sure, R.id.tv_submit_order);
        PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pay.getContentView().findViewById(R.id.tv_cancel).performClick();
        // Cancelling the pay sheet closes it; after a second demand 301 still has orderId 0, so no
        // order was made.
        assertTrue(!pay.isShowing());
        AppRun.pass(java.time.Duration.ofSeconds(1));
        assertEquals(0, backend.state().demand(301).orderId);
    }

    @Test
    public void theChangeScreenOpensUnderACommaDecimalLocale() throws Exception {
        java.util.Locale before = java.util.Locale.getDefault();
        // This locale's default number format uses a comma as the decimal separator; the change
        // screen must still open and show its total with a point.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            MyDemandActivity my = AppRun.open(MyDemandActivity.class, new Intent());
            AppRun.waitFor("the seeded demands", () -> count(my) == 2);
            row(my, 1).findViewById(R.id.tv_state_btn).performClick(); // 301: 20 × 3 + 5 × 8
            Activity change = AppRun.follow(my);
            assertEquals("100.00", ((TextView) Buyer.field(change, "tv_total_price")).getText().toString());
        } finally {
            // Restored in finally so that later tests in the same JVM keep their locale even when
            // an assertion fails.
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void retryingTheUnpaidDemandOrderOffersItsAmount() throws Exception {
        // Calls the backend's makeOrder endpoint directly with payType 3, so demand 302 gets an
        // unpaid order without going through the screens.
        new java.net.URL(backend.baseUrl() + "/memberapi/orderDemand/makeOrder?userId=1&orderDemandId=302&payType=3").openStream().close();
        Activity failed = AppRun.open(PayDemandFailedActivity.class,
                new Intent().putExtra("UNPAID_ORDER_ID", backend.state().demand(302).orderId));
        AppRun.waitFor("the amount", () -> ((TextView) failed.findViewById(R.id.tv_should_pay_amount)).length() > 0);
        click(failed, R.id.tv_continue_pay);
        PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The continue-pay sheet offers the order's amount, 56.00, the same total the ordering
        // test reaches for demand 302.
        assertEquals("56.00", ((TextView) pay.getContentView().findViewById(R.id.tv_pop_total)).getText().toString());
    }
}
