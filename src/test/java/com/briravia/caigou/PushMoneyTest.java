/*
 * Robolectric tests that drive the reseller side of the app through its real screens against an
 * in-process backend and then check both what the screens show and what the backend state holds.
 * Each test gets its own backend in setUp and ends with AppRun.settle(). The first tests walk from
 * PushMainActivity as a user would: resellerMain() saves the login prefs, and shop() waits for the
 * dashboard to store the shop id. The later tests open single screens directly after reseller()
 * has saved the same prefs plus STORE_ID. Many tests reach the backend's state directly to seed it
 * or to check the result. The view helpers find text, rows and buttons by what is on screen rather
 * than by position.
 */
package com.briravia.caigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briravia.caigou.pushhand.activity.OrderTotalActivity;
import com.briravia.caigou.pushhand.activity.PurchaseTotalActivity;
import com.briravia.caigou.pushhand.activity.PushMainActivity;
import com.briravia.caigou.pushhand.activity.ToBuyActivity;
import com.briravia.caigou.pushhand.fragment.PushAllOrderFragment;
import com.briravia.caigou.pushhand.fragment.RevenueChartFragment;
import com.briravia.caigou.utils.PropertyConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import backend.State;

/** Reseller money and customers, as the seed's reseller (user 2, store 1), from PushMainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp") // a phone of today, so lists show more than a row or two
public class PushMoneyTest {

    @After
    public void settle() {
        // Runs after every test, so anything a test leaves pending is handled before the next
        // test's backend is created.
        AppRun.settle();
    }

    /**
     * Set anew before each test; the tests both seed it (requestClient, storeOrder, user fields)
     * and read it back to check what the screens sent.
     */
    private Backend backend;

    @Before
    public void setUp() {
        // Each test starts from its own backend, so counts such as the one seeded cash record or
        // the two accepted customers hold at the start of every test.
        backend = AppRun.backend();
    }

    /** Logged in as the app saves a reseller: the reseller main screen. */
    private PushMainActivity resellerMain() {
        // These are the keys the app reads for a logged-in reseller. STORE_ID is deliberately not
        // set here: shop() waits for the dashboard to save it, which proves the dashboard loaded.
        PropertyConfig p = PropertyConfig.getInstance(AppRun.app());
        p.save("USER_ID", 2);
        p.save("IS_LOGIN", true);
        p.save("LOGIN_TYPE", 2);
        p.save("PUSH_ID", 1);
        p.save("USER_PHONE", "13800000002");
        // An empty Intent is enough because the main screen reads who is logged in from the saved
        // prefs, not from extras.
        return AppRun.open(PushMainActivity.class, new Intent());
    }

    /** Opens the main screen's entry and returns the screen it starts. */
    private static Activity entry(PushMainActivity main, int id) throws Exception {
        // A plain performClick on the tab view. The screen it starts is then picked up from the
        // main activity by AppRun.follow.
        main.findViewById(id).performClick();
        return AppRun.follow(main);
    }

    /** The shop dashboard, once loaded (it saves the shop's id the other reseller screens use). */
    private Activity shop() throws Exception {
        Activity shop = entry(resellerMain(), R.id.tv_tab_shop);
        // The condition turns true only after the dashboard has fetched the shop and written
        // STORE_ID, which the order, revenue and cash screens then read.
        AppRun.waitFor("the shop's id", () -> PropertyConfig.getInstance(shop).getInt("STORE_ID") == 1);
        return shop;
    }

    /** All text shown under the view, one line per TextView. */
    private static String shown(View v) {
        // Walks depth-first in child order, so the resulting text follows layout order. The tests
        // rely on this by using substring and regex checks to prove the order of rows.
        StringBuilder sb = new StringBuilder();
        // Checking visibility first skips whole GONE or INVISIBLE subtrees, so text that is hidden
        // (such as an empty-state view or a collapsed section) never counts as shown.
        if (v.getVisibility() != View.VISIBLE) return "";
        // A ViewGroup that is also a TextView would contribute both its own text and its
        // children's text. A plain TextView contributes exactly one line ending in a newline.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) sb.append(shown(g.getChildAt(i)));
        }
        return sb.toString();
    }

    private static String shown(Activity a) {
        // Starts at the decor view, so dialogs and popups, which live in their own windows, are
        // not included. Their text is read separately via their own decor or content views.
        return shown(a.getWindow().getDecorView());
    }

    /** The view with the given id in the row (or card) under root that shows the text. */
    private static View find(View root, int id, String what) {
        // Locates the first visible TextView containing the text. The loop then climbs its
        // ancestors and returns the first one whose subtree holds the id. This finds the checkbox
        // or button of that same row, not one from an earlier row. If no text matches, t is null,
        // the loop does not run and the error is thrown.
        View t = textView(root, what);
        for (View v = t; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View hit = v.findViewById(id);
            if (hit != null) return hit;
        }
        throw new AssertionError("no " + what + " under " + root);
    }

    /** A finger on the view's centre: the touch goes to whatever the layout puts there. */
    private static void tap(View v) {
        // getLocationInWindow gives the view's top-left in window coordinates. Adding half the
        // width and height gives the centre, and the events are dispatched from the root view, so
        // normal hit-testing decides which view receives the touch.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        // Down and up share the same down time, and the up comes 50 ms later, forming one short
        // tap. The 100 ms that pass afterwards let click handlers posted on the main looper run.
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.pass(java.time.Duration.ofMillis(100));
    }

    /** The list row (a child of a RecyclerView or AdapterView) under root that shows the text. */
    private static View row(View root, String what) {
        // Climbs from the matching text until its parent is a list container. The view it stops on
        // is the row itself, whose click or item-click handling the tests then trigger.
        View v = textView(root, what);
        while (v != null && !(v.getParent() instanceof android.support.v7.widget.RecyclerView
                || v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        if (v == null) throw new AssertionError("no row with " + what);
        return v;
    }

    private static View textView(View v, String what) {
        // Same depth-first order as shown(View), so the hit is the first visible TextView whose
        // text contains the substring, not necessarily an exact match.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(what)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = textView(g.getChildAt(i), what);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException or NullPointerException if the id is not a TextView on that
        // screen, which fails the test at the point of the lookup.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Confirms the latest pop-up (MyPopWindow and the like) with its "sure" button. */
    private static void confirmPopup() {
        // Takes the popup most recently shown in the application, so it must be called right after
        // the click that opens the confirmation and before any other popup appears.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void restockTurnsChosenOrdersIntoAPurchaseOrder() throws Exception {
        // Going through shop() first makes sure STORE_ID is saved before the order screens load.
        Activity shop = shop();
        shop.findViewById(R.id.tv_into_order_detail).performClick();
        FragmentActivity orders = (FragmentActivity) AppRun.follow(shop);
        Fragment all = null;
        // The orders screen hosts several fragments; the loop keeps the last PushAllOrderFragment
        // found. If none exists, all stays null and the next line fails.
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) if (f instanceof PushAllOrderFragment) all = f;
        all.getView().findViewById(R.id.iv_to_buy).performClick();
        ToBuyActivity toBuy = (ToBuyActivity) AppRun.follow(orders);
        AppRun.waitFor("the orders to buy for", () -> shown(toBuy).contains("赵老板"));
        String list = shown(toBuy);
        // Both customers' orders are listed before any choice. Per the comment below, the other
        // order makes up the rest of the 15 items.
        assertTrue(list, list.contains("钱阿姨") && list.contains("¥ 58.00") && list.contains("(购买共15件商品)"));

        // tick 赵老板's order only (102: 10 x 5.8) and make the purchase order
        tap(find(toBuy.findViewById(R.id.listview), R.id.check_goods, "赵老板"));   // the box, as a finger does
        toBuy.findViewById(R.id.tv_create_order).performClick();
        // Creating the order asks for confirmation first, so the popup's confirm button must be
        // pressed before the next screen starts.
        confirmPopup();
        OrderTotalActivity total = (OrderTotalActivity) AppRun.follow(toBuy);
        AppRun.waitFor("the purchase order", () -> shown(total).contains("编号:PO"));
        // The backend starts each test with no purchase orders, so index 0 is the one just made.
        // Only order 102 was ticked, which is why its id list is exactly [102].
        State.PurchaseOrder po = backend.state().purchaseOrders.get(0);
        assertEquals(java.util.Arrays.asList(102), po.storeOrderIds);
        // The need list refreshes after the order is made. The ticked order drops out while the
        // unticked customer's order stays.
        AppRun.waitFor("the need list without it", () -> !shown(toBuy).contains("赵老板"));
        assertTrue(shown(toBuy).contains("钱阿姨"));

        row(total.findViewById(R.id.recycleview), "编号:PO").performClick();
        PurchaseTotalActivity detail = (PurchaseTotalActivity) AppRun.follow(total);
        AppRun.waitFor("the goods to buy", () -> shown(detail).contains("x10"));
        assertEquals(po.storePurchaseOrderNo, text(detail, R.id.tv_order_no));
        // The detail screen counts one store order in this purchase order, matching the single id
        // in storeOrderIds.
        assertEquals("1", text(detail, R.id.tv_order_num));
    }

    @Test
    public void customersAreSortedAndJoinRequestsAcceptedOrRefused() throws Exception {
        // Adds a second pending request next to the seeded one and keeps the new client id, so the
        // later refusal can be checked against that record.
        int li = backend.state().requestClient(1, 1, "");           // 李采购 asks to join, as 孙先生 did
        Activity customers = entry(resellerMain(), R.id.tv_tab_customer);
        // The backend seeds two accepted customers; the pending request does not count until it is
        // accepted.
        AppRun.waitFor("the customers", () -> text(customers, R.id.tv_cur_customer_num).equals("当前客户共2人"));
        customers.findViewById(R.id.rel_consume_price).performClick(); // most spent first: 钱阿姨 146, 赵老板 88
        // (?s) lets . cross the newline separators, so the regex only checks that the customer who
        // spent 146 appears before the one who spent 88.
        AppRun.waitFor("the sorted list", () -> shown(customers.findViewById(R.id.recycleview)).matches("(?s).*钱阿姨.*赵老板.*"));

        customers.findViewById(R.id.linear_message).performClick();
        Activity requests = AppRun.follow(customers);
        // Two pending: the seeded request from client 203 plus the one added at the start of the
        // test.
        AppRun.waitFor("the requests", () -> text(requests, R.id.tv_cur_customer_num).equals("共2个待处理"));
        find(requests.findViewById(R.id.recycleview), R.id.tv_agree_request, "孙先生").performClick();
        AppRun.waitFor("one request left", () -> text(requests, R.id.tv_cur_customer_num).equals("共1个待处理"));
        // Accepting in the UI is checked on the backend record itself, not only through the
        // smaller count.
        assertEquals("ACCEPT", client(203).status);
        // The customers screen is still open underneath and is expected to reload, going from 2 to
        // 3 customers.
        AppRun.waitFor("the customer list grown", () -> text(customers, R.id.tv_cur_customer_num).equals("当前客户共3人"));

        requests.findViewById(R.id.tv_batch_conduct).performClick();
        AppRun.waitFor("the batch list", () -> shown(requests.findViewById(R.id.batch_recycleview)).contains("李采购"));
        // In batch mode each row gets its own checkbox. Tapping the new client's box selects
        // exactly one person, which the selection counter must show.
        tap(find(requests.findViewById(R.id.batch_recycleview), R.id.check_single, "李采购"));
        assertEquals("已选1人", text(requests, R.id.tv_select_num));
        requests.findViewById(R.id.tv_batch_refuse).performClick();
        AppRun.waitFor("no request left", () -> text(requests, R.id.tv_cur_customer_num).equals("共0个待处理"));
        assertEquals("REFUSE", client(li).status);

        requests.findViewById(R.id.tv_history_list).performClick();
        Activity history = AppRun.follow(requests);
        // History counts: accepted 3 is the 2 seeded customers plus the request accepted above;
        // refused 2 is a seeded refusal plus the batch refusal.
        AppRun.waitFor("the counts", () -> text(history, R.id.tv_agree).equals("已同意(3)"));
        assertEquals("已拒绝(2)", text(history, R.id.tv_refuse));
        // The accepted and refused lists are pages of a ViewPager. Page 0 is waited on because its
        // content loads asynchronously.
        AppRun.waitFor("the accepted", () -> shown(page(history, 0)).contains("孙先生"));
        String agreed = shown(page(history, 0));
        assertTrue(agreed, agreed.contains("赵老板") && agreed.contains("钱阿姨") && !agreed.contains("李采购"));
        // Switching to the refused tab; page 1's view is then checked for both refused clients and
        // for the absence of the accepted one.
        history.findViewById(R.id.rel_refuse).performClick();
        AppRun.waitFor("the refused", () -> shown(page(history, 1)).contains("李采购"));
        String refused = shown(page(history, 1));
        assertTrue(refused, refused.contains("李采购") && refused.contains("周女士") && !refused.contains("孙先生"));
    }

    @Test
    public void revenueTotalsTrendsAndRecordsComeFromTheShopsOrders() throws Exception {
        // paid orders of store 1, placed k days ago at this hour: 102 today 58, 103 yesterday 30,
        // 104 and 105 delivered 2 and 3 days ago 116 and 30; 20 already withdrawn (701)
        int[][] placed = {{102, 0}, {103, 1}, {104, 2}, {105, 3}};
        // Rewrites each order's creation time to now minus k days in the backend's string format.
        // The product p[1]*24 is promoted to long by the 3600_000L factor, so no int overflow
        // occurs. This places orders on fixed days relative to the run time, keeping the totals
        // stable on any date.
        for (int[] p : placed) backend.state().storeOrder(p[0]).createdTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new java.util.Date(System.currentTimeMillis() - p[1] * 24 * 3600_000L));
        Activity shop = shop();
        shop.findViewById(R.id.tv_into_income_detail).performClick();
        FragmentActivity revenue = (FragmentActivity) AppRun.follow(shop);
        // Today's income is order 102 alone, 58.00. The wait covers the screen's load before the
        // other totals are read.
        AppRun.waitFor("the totals", () -> text(revenue, R.id.hand_day_income_text).equals("58.00"));
        // 58 + 30 + 116 + 30 = 234, which covers all four orders since each lies within the last
        // seven days.
        assertEquals("234.00", text(revenue, R.id.hand_seven_days_incomes_text));
        // Withdrawable is the delivered orders minus what was already withdrawn: 116 + 30 − 20 =
        // 126.
        assertEquals("¥126.00", text(revenue, R.id.below_income_cash_able_money_text));
        // Still in trade are the undelivered orders 102 and 103: 58 + 30 = 88.
        assertEquals("¥88.00", text(revenue, R.id.below_income_trading_money_text));
        assertEquals("¥20.00", text(revenue, R.id.below_income_already_cash_money_text));

        Fragment days = null, month = null;
        for (Fragment f : revenue.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof RevenueChartFragment)) continue;
            // The chart fragment whose "day" argument is "7" is the weekly chart; any other
            // RevenueChartFragment found is taken as the monthly one.
            if ("7".equals(f.getArguments().getString("day"))) days = f; else month = f;
        }
        // The last point of the seven-day chart is today, so it shows order 102's 58.
        assertEquals("¥58.00", tapLastPoint(days));       // today
        assertEquals("¥234.00", tapLastPoint(month));     // the last 4 days

        revenue.findViewById(R.id.title_right_operate_text).performClick();
        Activity records = AppRun.follow(revenue);
        AppRun.waitFor("the records", () -> shown(records).contains("钱阿姨 购买了20件商品"));
        String list = shown(records);
        // indexOf > 0 requires the in-trade row to be present but not at the very start of the
        // shown text. The delivered customer's row must read as booked.
        assertTrue(list, list.indexOf("赵老板 购买了10件商品\n交易中") > 0 && list.contains("钱阿姨 购买了20件商品\n已入账"));
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) records.findViewById(R.id.revenue_recycler_view);
        // Rows beyond the screen are not bound in a RecyclerView, so the list is scrolled to its
        // last item before its text is checked.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // The seeded withdrawal appears as a negative amount row with the withdrawn status.
        AppRun.waitFor("the withdrawal further down", () -> shown(rv).contains("-20.0\n王小店 购买了0件商品\n已提现"));
    }

    @Test
    public void withdrawalLowersTheCashAndIsListedByMonth() throws Exception {
        // Writes a bank card and pay password straight into the backend, so the cash screen opens
        // its form instead of the add-card or set-password steps.
        withCardAndPassword();                          // as the card and password tests leave them
        Activity shop = shop();
        shop.findViewById(R.id.tv_into_income_detail).performClick();
        Activity revenue = AppRun.follow(shop);
        revenue.findViewById(R.id.cash_operate_text).performClick();
        Activity cash = AppRun.follow(revenue);
        // The usable amount is the 126 worked out in the revenue test, and the card text is the
        // bank name followed by the card's last four digits, 0001.
        AppRun.waitFor("the card and the cash", () -> text(cash, R.id.usable_money_tv).equals("可提现金额 ¥126.00")
                && text(cash, R.id.card_info_text).equals("中国工商银行0001"));
        ((TextView) cash.findViewById(R.id.request_tx_money_et)).setText("100");
        cash.findViewById(R.id.request_cash_text).performClick();
        // A successful request starts the records screen and finishes the cash screen, as the next
        // assertion checks.
        Activity records = AppRun.follow(cash);
        assertTrue(cash.isFinishing());
        // The backend seeds one cash record (the earlier withdrawal), so the new request is at
        // index 1.
        State.CashRecord rec = backend.state().cashRecords.get(1);
        assertEquals(100.0, rec.account, 0);
        assertEquals("6222020000000000001", rec.bankNo);
        // createdTime starts with yyyy-MM-dd, so the first 7 characters are the year and month
        // used as the records' group header, and the first 10 are the date shown in the row.
        String month = rec.createdTime.substring(0, 7);  // the month, then its records: status, date, time, amount
        AppRun.waitFor("the record", () -> shown(records).contains("提现记录\n" + month + "\n审核中\n" + rec.createdTime.substring(0, 10)));
        // The record screen is expected to show the 100 requested as 100.00 next to its arrival
        // status.
        assertTrue(shown(records).contains("100.00\n已到账"));

        // The revenue screen is still open underneath. Opening the cash screen again shows the
        // lowered amount: 126 − 100 = 26.
        revenue.findViewById(R.id.cash_operate_text).performClick();   // back again: the cash is down
        Activity again = AppRun.follow(revenue);
        AppRun.waitFor("the cash left", () -> text(again, R.id.usable_money_tv).equals("可提现金额 ¥26.00"));
    }

    @Test
    public void bankCardIsTypedInWhenOcrRecognisesNothingAndSaved() throws Exception {
        Activity settings = entry(resellerMain(), R.id.tv_tab_setting);
        settings.findViewById(R.id.cash_view).performClick();
        Activity account = AppRun.follow(settings);
        // With no bound card the title's right action stays GONE; this is the state the add-card
        // flow starts from.
        AppRun.waitFor("no card yet", () -> account.findViewById(R.id.title_right_operate_text).getVisibility() == View.GONE);
        account.findViewById(R.id.add_card_text).performClick();
        Activity edit = AppRun.follow(account);
        // Opening the card editor tries OCR right away. Without an OCR service it ends in a dialog
        // whose text carries the failure and the reason.
        AppRun.waitFor("the OCR's answer", () -> ShadowDialog.getLatestDialog() != null);
        String said = shown(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(said, said.contains("识别失败") && said.contains("no OCR service"));
        ShadowDialog.getLatestDialog().dismiss();

        edit.findViewById(R.id.scanning_bank_card_image).performClick();   // the card camera gives nothing back
        // The camera screen is opened by hand from the intent the editor fired, and its result is
        // delivered back with receiveResult. An activity that returns nothing leaves the card
        // number field empty.
        Intent camera = AppRun.nextScreen(edit);
        Activity cam = AppRun.open(com.baidu.ocr.ui.camera.CameraActivity.class, camera);
        shadowOf(edit).receiveResult(camera, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        assertEquals("", text(edit, R.id.bank_card_account_et));

        ((TextView) edit.findViewById(R.id.bank_card_account_et)).setText("6217000000001234567");
        ((TextView) edit.findViewById(R.id.bank_card_owner_name_et)).setText("王小店");
        ((TextView) edit.findViewById(R.id.bank_card_release_name_et)).setText("中国建设银行");
        edit.findViewById(R.id.save_card_info_text).performClick();
        // Saving finishes the editor only once the backend has accepted the card.
        AppRun.waitFor("the card saved", edit::isFinishing);
        assertEquals("银行卡绑定成功", ShadowToast.getTextOfLatestToast());
        State.Bank bank = backend.state().user(2).bank;
        // The three typed fields are compared as one string, so a mix-up between number, bank and
        // holder shows in a single failure.
        assertEquals("6217000000001234567 中国建设银行 王小店", bank.bankNo + " " + bank.bankName + " " + bank.bankUserName);
        // The account screen underneath refreshes and shows the newly bound card.
        AppRun.waitFor("the card shown", () -> text(account, R.id.bank_card_account_text).equals("6217000000001234567"));
        assertEquals("中国建设银行", text(account, R.id.bank_card_release_name_text));
    }

    @Test
    public void withdrawalPasswordIsSetChangedAndRetrieved() throws Exception {
        Activity settings = entry(resellerMain(), R.id.tv_tab_setting);
        settings.findViewById(R.id.paw_view).performClick();
        Activity manage = AppRun.follow(settings);
        // For a user without a pay password only the "set" entry is shown; it is hidden again once
        // a password exists.
        AppRun.waitFor("the set entry", () -> manage.findViewById(R.id.hand_setting_cash_pw_view).getVisibility() == View.VISIBLE);
        manage.findViewById(R.id.hand_setting_cash_pw_view).performClick();
        // setPin types the digits twice on the screen this entry starts and waits for it to
        // finish.
        setPin(AppRun.follow(manage), "246810");
        AppRun.waitFor("the change entries", () -> manage.findViewById(R.id.paw_operate_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, manage.findViewById(R.id.hand_setting_cash_pw_view).getVisibility());

        manage.findViewById(R.id.hand_modify_cash_pw_view).performClick();
        Activity change = AppRun.follow(manage);
        pin(change, "246810");
        // The change screen first checks the old password; the prompt switching to ask for a new
        // one shows the check passed.
        AppRun.waitFor("the old one checked", () -> text(change, R.id.input_paw_tip).equals("请输入新的提现密码"));
        // Typed once here, unlike setPin, since the change screen finishes after this entry.
        pin(change, "135790");
        AppRun.waitFor("the new one saved", change::isFinishing);
        assertEquals("135790", backend.state().user(2).payPwd);

        manage.findViewById(R.id.hand_retrieve_cash_pw_view).performClick();
        Activity retrieve = AppRun.follow(manage);
        ((TextView) retrieve.findViewById(R.id.relative_phone_et)).setText("13800000002");
        retrieve.findViewById(R.id.get_verify_code_tv).performClick();
        // The backend records each SMS code it sends, so the test reads the code back instead of
        // receiving a message.
        AppRun.waitFor("the SMS code", () -> backend.state().lastSmsCode("13800000002") != null);
        ((TextView) retrieve.findViewById(R.id.verify_code_et)).setText(backend.state().lastSmsCode("13800000002"));
        retrieve.findViewById(R.id.verify_tv).performClick();
        // A verified code leads to the set-password screen, and the new password replaces the
        // changed one in the backend.
        setPin(AppRun.follow(retrieve), "112233");
        assertEquals("112233", backend.state().user(2).payPwd);
    }

    @Test
    public void settingsShowTheShopRenameGiveFeedbackAndLogOut() throws Exception {
        PushMainActivity main = resellerMain();
        Activity settings = entry(main, R.id.tv_tab_setting);
        // The settings screen loads the shop's name from the backend; waiting for it also ensures
        // the later screens have data.
        AppRun.waitFor("the shop", () -> text(settings, R.id.shop_name_text).equals("王小店生鲜便利"));
        settings.findViewById(R.id.shop_view).performClick();
        Activity shopInfo = AppRun.follow(settings);
        // The shop and personal screens are read right after they start; their values are the
        // seeded shop address and id card number.
        assertEquals("南山区科技园南区12栋底商", text(shopInfo, R.id.hand_shop_address_text));
        settings.findViewById(R.id.personal_view).performClick();
        Activity personal = AppRun.follow(settings);
        assertEquals("440305199001011234", text(personal, R.id.card_number_text));

        settings.findViewById(R.id.edit_name_image).performClick();           // nickname
        // The nickname editor is a popup, taken as the latest one from the application just after
        // the click.
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) sheet.findViewById(R.id.user_nick_name_edit)).setText("王店长");
        sheet.findViewById(R.id.edit_done_text).performClick();
        AppRun.waitFor("the new name", () -> text(settings, R.id.shop_owner_name).equals("王店长"));
        assertEquals("王店长", backend.state().user(2).name);

        // A three-byte file in the public pictures folder stands for the shelf photo. Its length
        // is checked again after upload.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shelf.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        settings.findViewById(R.id.feedback_view).performClick();             // feedback with a photo
        Activity feedback = AppRun.follow(settings);
        AppRun.waitFor("the add-photo box", () -> feedback.findViewById(R.id.iv_pic) != null);
        feedback.findViewById(R.id.iv_pic).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bendi).performClick();
        Intent pick = AppRun.nextScreen(feedback);
        // The picker's class comes from the intent the feedback screen fired, so the test opens
        // whatever picker the app uses.
        Activity picker = AppRun.open(Class.forName(pick.getComponent().getClassName()).asSubclass(Activity.class), pick);
        // In the picker's content view, child 0 is taken as the photo list and child 1 as its
        // confirm button, the layout this test expects.
        ViewGroup chooser = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        android.widget.ListView photos = (android.widget.ListView) chooser.getChildAt(0);
        // Clicks the item view made by the adapter for position 0, the only photo placed in the
        // folder.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);   // the shelf photo, then OK
        chooser.getChildAt(1).performClick();
        // The picker's result is handed back to the feedback screen, which adds the chosen photo
        // before sending.
        shadowOf(feedback).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((TextView) feedback.findViewById(R.id.feed_back_edit)).setText("希望多上些本地蔬菜");
        ((TextView) feedback.findViewById(R.id.contact_edit)).setText("13800000002");
        feedback.findViewById(R.id.commit_feed_back).performClick();
        AppRun.waitFor("the feedback sent", feedback::isFinishing);
        java.util.Map<String, String> sent = backend.state().feedbacks.get(0);
        assertEquals("希望多上些本地蔬菜", sent.get("feedback"));
        assertEquals("13800000002", sent.get("contact"));
        // feedUrls holds a JSON-style list with one entry. Removing brackets and quotes leaves the
        // single uri, which is the key of the upload map.
        String uri = sent.get("feedUrls").replaceAll("[\\[\\]\"]", "");
        // The uploaded bytes equal the three written to the photo file, so the picked file itself
        // was sent.
        assertEquals(3, backend.state().uploads.get(uri).length);

        settings.findViewById(R.id.cancellation_view).performClick();         // logout
        // Only the short class name is compared, after removing any package prefix.
        assertEquals("SplashActivity", AppRun.nextScreen(settings).getComponent().getShortClassName().replaceAll(".*\\.", ""));
        AppRun.waitFor("the reseller side closed", main::isFinishing);
        // Logging out clears the saved user id to 0 and closes the main screen.
        assertEquals(0, PropertyConfig.getInstance(main).getInt("USER_ID"));
    }

    // ---------------------------------------------------------------- rules and error paths

    /** Prefs as the app leaves them for the reseller once the shop tab has loaded. */
    private static void reseller() {
        // Same prefs as resellerMain() plus STORE_ID, so single screens can be opened directly
        // without loading the dashboard first.
        PropertyConfig p = PropertyConfig.getInstance(AppRun.app());
        p.save("USER_ID", 2);
        p.save("IS_LOGIN", true);
        p.save("LOGIN_TYPE", 2);
        p.save("PUSH_ID", 1);
        p.save("STORE_ID", 1);
    }

    @Test
    public void restockNeedsAChosenOrderAndTakesEachOrderOnce() {
        reseller();
        // Opened directly, without the dashboard, relying on the STORE_ID saved by reseller().
        ToBuyActivity toBuy = AppRun.open(ToBuyActivity.class, new Intent());
        AppRun.waitFor("the orders", () -> shown(toBuy).contains("赵老板"));
        toBuy.findViewById(R.id.tv_create_order).performClick();
        confirmPopup();
        // With nothing ticked, the screen refuses before any request is made.
        assertEquals("请选择订单", ShadowToast.getTextOfLatestToast());

        // Clicking the row's date-level check selects every order under that date, here the order
        // tested below.
        find(toBuy.findViewById(R.id.listview), R.id.rel_check, "赵老板").performClick();   // its whole date
        // Marks order 102 as already bought in the backend after it was listed, so the server must
        // refuse it. No purchase order may be created.
        backend.state().storeOrder(102).storePurchaseOrderId = 999;                       // bought meanwhile elsewhere
        toBuy.findViewById(R.id.tv_create_order).performClick();
        confirmPopup();
        AppRun.waitFor("the refusal", () -> "订单SO102无需采购".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.state().purchaseOrders.isEmpty());

        Activity none = AppRun.open(OrderTotalActivity.class, new Intent());
        // With no purchase orders in the backend, the order list shows its empty view.
        AppRun.waitFor("the empty page", () -> none.findViewById(R.id.rel_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void allRequestsAcceptedAtOnceAndNewestCustomerSortsByJoinTime() {
        reseller();
        // Two extra requests from clients 1 and 6, added to the seeded pending one, make three.
        backend.state().requestClient(1, 1, "");
        backend.state().requestClient(1, 6, "");
        Activity requests = AppRun.open(com.briravia.caigou.pushhand.activity.RequestActivity.class, new Intent());
        AppRun.waitFor("the requests", () -> text(requests, R.id.tv_cur_customer_num).equals("共3个待处理"));
        requests.findViewById(R.id.tv_batch_conduct).performClick();
        // Select-all in batch mode, then accept, handles all three requests in a single action.
        requests.findViewById(R.id.lin_all_select).performClick();
        requests.findViewById(R.id.tv_batch_agree).performClick();
        AppRun.waitFor("none left", () -> requests.findViewById(R.id.rel_no_order).getVisibility() == View.VISIBLE);
        // The toast has a custom view; its text lines are the result title and the count handled.
        assertEquals("处理成功\n处理3个请求\n", shown(ShadowToast.getLatestToast().getView()));
        int accepted = 0;
        for (State.Client c : backend.state().clients) if (c.status.equals("ACCEPT")) accepted++;
        // Counts every ACCEPT record in the backend, so a request left unhandled or a duplicate
        // acceptance would change the total.
        assertEquals(5, accepted);                                      // 2 before + the 3 requests

        Activity customers = AppRun.open(com.briravia.caigou.pushhand.activity.CustomerActivity.class, new Intent());
        // The customer list opens ordered by join time, newest first; a newly accepted customer
        // leads it.
        AppRun.waitFor("newest first", () -> shown(customers.findViewById(R.id.recycleview)).startsWith("李采购"));
        customers.findViewById(R.id.rel_join_time).performClick();
        // The join-time header switches the order, so the oldest seeded customer comes first.
        AppRun.waitFor("oldest first", () -> shown(customers.findViewById(R.id.recycleview)).startsWith("赵老板"));
    }

    @Test
    public void withdrawalNeedsCardPasswordAndEnoughCash() throws Exception {
        reseller();
        Activity noCard = AppRun.open(com.briravia.caigou.pushhand.activity.RequestCashActivity.class, new Intent());
        // Without a card the cash screen shows an add-card prompt as a popup; cancelling it closes
        // the screen.
        AppRun.waitFor("the add-card prompt", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        prompt.getContentView().findViewById(R.id.hand_add_card_cancel).performClick();
        assertTrue(noCard.isFinishing());
        Activity addCard = AppRun.open(com.briravia.caigou.pushhand.activity.RequestCashActivity.class, new Intent());
        // Compared by identity with the first prompt, so the wait only ends when the new screen
        // has shown its own popup.
        AppRun.waitFor("the prompt again", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != prompt);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.hand_add_card).performClick();
        assertTrue(AppRun.follow(addCard) instanceof com.briravia.caigou.pushhand.activity.EditCashAccountActivity);

        withCardAndPassword();
        // A card but no password sends the user to the password screen in "set" mode, read from
        // the next intent's extra.
        backend.state().user(2).payPwd = null;
        Activity noPassword = AppRun.open(com.briravia.caigou.pushhand.activity.RequestCashActivity.class, new Intent());
        assertEquals("set", AppRun.nextScreen(noPassword).getStringExtra("pawOperate"));

        backend.state().user(2).payPwd = "123456";
        Activity cash = AppRun.open(com.briravia.caigou.pushhand.activity.RequestCashActivity.class, new Intent());
        AppRun.waitFor("the card and the cash", () -> text(cash, R.id.usable_money_tv).endsWith("126.00")
                && text(cash, R.id.card_info_text).endsWith("0001"));
        cash.findViewById(R.id.request_cash_text).performClick();
        // An empty amount is refused on the device, before any request reaches the backend.
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        ((TextView) cash.findViewById(R.id.request_tx_money_et)).setText("500");
        cash.findViewById(R.id.request_cash_text).performClick();
        // 500 is above the 126 available; the refusal names the maximum, and the cash record count
        // stays at the single seeded record.
        AppRun.waitFor("the refusal", () -> "可提现金额不足，最多可提现126.0元".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.state().cashRecords.size());

        ((TextView) cash.findViewById(R.id.request_tx_money_et)).setText("126");
        cash.findViewById(R.id.request_cash_text).performClick();
        // Withdrawing exactly 126 succeeds and starts the next screen. The intent is consumed so
        // the next open starts clean.
        AppRun.nextScreen(cash);
        Activity empty = AppRun.open(com.briravia.caigou.pushhand.activity.RequestCashActivity.class, new Intent());
        // With 0 left, the button shows that nothing can be withdrawn and stops taking clicks.
        AppRun.waitFor("nothing left", () -> text(empty, R.id.request_cash_text).equals("暂无可提现金额"));
        assertTrue(!empty.findViewById(R.id.request_cash_text).isClickable());
    }

    @Test
    public void badCardNumberWrongPasswordsAndCodesAreRefused() {
        reseller();
        // An empty BankCardBean as extra opens the editor for adding a card rather than editing
        // one.
        Intent add = new Intent().putExtra("bankCardBean", new com.briravia.caigou.pushhand.bean.BankCardBean());
        Activity card = AppRun.open(com.briravia.caigou.pushhand.activity.EditCashAccountActivity.class, add);
        ((TextView) card.findViewById(R.id.bank_card_account_et)).setText("1234");
        // The save button stays disabled until all fields are filled, so the bad number is only
        // checked once holder and bank are typed.
        assertTrue(!card.findViewById(R.id.save_card_info_text).isEnabled());        // no holder yet
        ((TextView) card.findViewById(R.id.bank_card_owner_name_et)).setText("王小店");
        ((TextView) card.findViewById(R.id.bank_card_release_name_et)).setText("中国建设银行");
        card.findViewById(R.id.save_card_info_text).performClick();
        AppRun.waitFor("the refusal", () -> "银行卡号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        // After the format refusal, the editor stays open and the user still has no bank in the
        // backend.
        assertTrue(!card.isFinishing() && backend.state().user(2).bank == null);

        Activity set = AppRun.open(com.briravia.caigou.pushhand.activity.CashPawEditActivity.class, new Intent().putExtra("pawOperate", "set"));
        pin(set, "111111");
        // In "set" mode the second entry must repeat the first; a different one is refused with a
        // toast.
        pin(set, "222222");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        backend.state().user(2).payPwd = "123456";
        Activity change = AppRun.open(com.briravia.caigou.pushhand.activity.CashPawEditActivity.class, new Intent().putExtra("pawOperate", "edit"));
        pin(change, "654321");
        // A wrong old password is reported inline in the tip view rather than by toast.
        AppRun.waitFor("the wrong old one refused", () -> text(change, R.id.wrong_tip_tv).equals("支付密码错误"));
        pin(change, "123456");
        AppRun.waitFor("the old one accepted", () -> change.findViewById(R.id.wrong_tip_tv).getVisibility() == View.GONE);
        pin(change, "123456");
        assertEquals("两次密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // The refused change leaves the backend password as it was.
        assertEquals("123456", backend.state().user(2).payPwd);

        Activity retrieve = AppRun.open(com.briravia.caigou.pushhand.activity.CashPawRetrieveActivity.class, new Intent());
        TextView phone = (TextView) retrieve.findViewById(R.id.relative_phone_et);
        phone.setText("12345");
        retrieve.findViewById(R.id.get_verify_code_tv).performClick();
        // A malformed number is refused locally; the next, well-formed number is refused by the
        // backend because it is not the account's.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000003");                                                  // someone else's
        retrieve.findViewById(R.id.get_verify_code_tv).performClick();
        AppRun.waitFor("the refusal", () -> "手机号与账号绑定的手机号不一致".equals(ShadowToast.getTextOfLatestToast()));
        phone.setText("13800000002");
        retrieve.findViewById(R.id.get_verify_code_tv).performClick();
        AppRun.waitFor("the SMS code", () -> backend.state().lastSmsCode("13800000002") != null);
        ((TextView) retrieve.findViewById(R.id.verify_code_et)).setText("000000".equals(backend.state().lastSmsCode("13800000002")) ? "111111" : "000000");
        retrieve.findViewById(R.id.verify_tv).performClick();
        AppRun.waitFor("the wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void feedbackNeedsTextAndContact() {
        reseller();
        Activity feedback = AppRun.open(com.briravia.caigou.pushhand.activity.FeedBackActivity.class, new Intent());
        feedback.findViewById(R.id.commit_feed_back).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.feed_back_edit)).setText("配送慢");
        feedback.findViewById(R.id.commit_feed_back).performClick();
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
        // One second passes so any late request would have reached the backend before the check
        // that nothing was sent.
        AppRun.pass(java.time.Duration.ofSeconds(1));
        assertTrue(backend.state().feedbacks.isEmpty() && !feedback.isFinishing());
    }

    /** Types six digits into the screen's GridPasswordView. */
    private static void pin(Activity a, String digits) {
        ((TextView) ((ViewGroup) a.findViewById(R.id.pawItemPasswordLayout)).getChildAt(0)).setText(digits);
    }

    /** Sets a password on CashPawEditActivity in "set" mode: typed twice, then saved. */
    private static void setPin(Activity set, String digits) {
        // The first entry only moves the screen to its repeat prompt, which is checked before
        // typing again.
        pin(set, digits);
        assertEquals("请再次输入提现密码", text(set, R.id.input_paw_tip));
        pin(set, digits);
        // The password counts as saved once the screen finishes; the toast confirms it.
        AppRun.waitFor("the password saved", set::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes a card ending in 0001 and the password "123456" straight into the backend user, so
     * the cash tests can skip the card and password screens.
     */
    private void withCardAndPassword() {
        State.User u = backend.state().user(2);
        u.bank = new State.Bank();
        u.bank.bankNo = "6222020000000000001";
        u.bank.bankName = "中国工商银行";
        u.bank.bankUserName = "王小店";
        u.payPwd = "123456";
    }

    /** Draws the fragment's chart, taps its last (7th) point as a user would, and returns the amount shown. */
    private static String tapLastPoint(Fragment chartFragment) {
        // The chart counts as loaded once chart_view is visible. Drawing onto a bitmap canvas the
        // chart's size fills in the point coordinates the touch below needs.
        View root = chartFragment.getView();
        View chart = root.findViewById(R.id.chart);
        AppRun.waitFor("the chart", () -> root.findViewById(R.id.chart_view).getVisibility() == View.VISIBLE);
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        // Reads the chart's private point coordinates and takes those at index 7, so the touch
        // lands exactly on that point.
        float[] point = ((float[][]) ReflectionHelpers.getField(chart, "mDataCoords"))[7];
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        // Drawn again after the touch so the chart can update the amount label.
        chart.draw(canvas);
        return ((TextView) root.findViewById(R.id.money_text)).getText().toString();
    }

    /** The view of the ViewPager's page at index (its fragment in the screen's fragment manager). */
    private static View page(Activity a, int index) {
        // Asks the screen's pager adapter for the fragment at the index and returns its view. The
        // tests wait on this view's text because the page loads asynchronously.
        android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) a.findViewById(R.id.viewpager);
        return ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(index).getView();
    }

    private State.Client client(int id) {
        // Linear scan of the backend's clients; returns null when no client has the id.
        for (State.Client c : backend.state().clients) if (c.id == id) return c;
        return null;
    }

    @Test
    public void withdrawalWithTheCardPromptClosedAsksForACardAgain() {
        reseller();
        Activity cash = AppRun.open(com.briravia.caigou.pushhand.activity.RequestCashActivity.class, new Intent());
        AppRun.waitFor("the add-card prompt", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Dismissing the popup stands in for the back key: the screen stays open with no card.
        prompt.dismiss();                                                              // the back key
        ((TextView) cash.findViewById(R.id.request_tx_money_et)).setText("50");
        cash.findViewById(R.id.request_cash_text).performClick();
        // The request attempt shows a fresh add-card prompt instead of sending anything, and the
        // seeded record stays the only cash record.
        PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(again != prompt && again.isShowing());
        assertEquals(1, backend.state().cashRecords.size());                           // nothing requested
    }
}
