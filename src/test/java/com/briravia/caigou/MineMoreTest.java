/*
 * Robolectric tests that drive the buyer's Mine-related screens and then check both what the
 * screens show and what the backend recorded. Each test starts from the backend that `setUp` gets
 * for a logged-in buyer and ends with `AppRun.settle`. Screens are opened with `AppRun.open`, and
 * async loading is awaited with `AppRun.waitFor` on a labelled condition. Screens started by a
 * click are reached with `AppRun.follow` or `AppRun.nextScreen`. The region and delivery-point
 * pickers are opened separately from their caller, so their results are passed back by hand
 * through `receiveResult`; `pick` lays out the region list before it looks for a row.
 */
package com.briravia.caigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.TextView;

import com.briravia.caigou.activity.ChangeInfoActivity;
import com.briravia.caigou.activity.CityMuseumActivity;
import com.briravia.caigou.activity.DistributionActivity;
import com.briravia.caigou.activity.RegionActivity;
import com.briravia.caigou.activity.JoinVipActivity;
import com.briravia.caigou.activity.ZMainActivity;
import com.briravia.caigou.fragment.MineFragment;
import com.briravia.caigou.activity.SureDemandActivity;
import com.briravia.caigou.activity.modified.PersonCenterActivity;
import com.briravia.caigou.utils.PropertyConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.Backend;
import backend.State;

/** Edit my registration info and address; join VIP; the Mine page's extras. */
@RunWith(RobolectricTestRunner.class)
public class MineMoreTest {

    @After
    public void settle() {
        AppRun.settle();
    }

    /**
     * The backend whose state the tests read to check what the app saved; it is replaced before
     * every test.
     */
    private Backend backend;

    @Before
    public void setUp() {
        // The tests treat user 1 in this backend's state as the logged-in buyer.
        backend = Buyer.loggedIn();
    }

    @Test
    public void editMyRegistrationInfoAndTheNewAddressIsWhereMyOrderGoes() throws Exception {
        PersonCenterActivity me = AppRun.open(PersonCenterActivity.class, new Intent());
        TextView address = (TextView) me.findViewById(R.id.tv_address);
        // The address arrives asynchronously, so the test waits for any text before it checks the
        // text's ending.
        AppRun.waitFor("my address", () -> address.length() > 0);
        assertTrue(address.getText().toString().endsWith("科技园南区10栋1单元"));

        me.findViewById(R.id.rel_change_info).performClick();
        // The click starts the change-info screen, and `follow` gives that started activity.
        Activity change = AppRun.follow(me);
        EditText detail = (EditText) change.findViewById(R.id.edit_detail_address);
        AppRun.waitFor("my registration info", () -> detail.length() > 0);
        // Clearing the field first checks that the save button reacts to an empty address before a
        // valid one is typed.
        detail.setText("");
        assertFalse(change.findViewById(R.id.btn_save).isEnabled()); // an empty address cannot be saved
        detail.setText("科技园北区3栋502");
        change.findViewById(R.id.btn_save).performClick();
        // Saving is complete once the change screen finishes; only then is the backend expected to
        // hold the new address.
        AppRun.waitFor("saved", change::isFinishing);
        assertEquals("科技园北区3栋502", backend.state().user(1).address);

        // A fresh person-center screen is opened so the address is loaded again rather than read
        // from the earlier screen.
        me.finish();
        PersonCenterActivity back = AppRun.open(PersonCenterActivity.class, new Intent());
        TextView shown = (TextView) back.findViewById(R.id.tv_address);
        AppRun.waitFor("the new address", () -> shown.getText().toString().endsWith("科技园北区3栋502"));

        // Checkout for order demand 302 must show the edited address as its receipt address, which
        // proves the saved address reaches orders.
        Activity checkout = AppRun.open(SureDemandActivity.class, new Intent().putExtra("orderDemandId", 302));
        TextView to = (TextView) Buyer.field(checkout, "tv_address");
        AppRun.waitFor("the receipt address", () -> to.length() > 0);
        assertTrue(to.getText().toString().endsWith("科技园北区3栋502"));
    }

    @Test
    public void joiningVipPaysThroughAllinpayWhichAnswersUnpaidSoTheUserIsNoMember() throws Exception {
        // Local membership is forced off so the screen starts as a non-member and the final
        // preference check means something.
        PropertyConfig.getInstance(AppRun.app()).save("IS_VIP", false);
        JoinVipActivity join = AppRun.open(JoinVipActivity.class, new Intent().putExtra("isFromMain", true));
        TextView price = (TextView) Buyer.field(join, "tv_cur_price");
        AppRun.waitFor("the plans", () -> price.length() > 0);
        assertEquals("199.00", price.getText().toString());
        assertEquals("7天免费体验", ((TextView) Buyer.field(join, "tv_try_use")).getText().toString());

        ((View) Buyer.field(join, "btn_open_try")).performClick(); // the free trial leads nowhere
        // One second passes with no activity started, which shows the trial button starts nothing.
        AppRun.pass(Duration.ofSeconds(1));
        assertNull(shadowOf(join).getNextStartedActivity());

        ((View) Buyer.field(join, "btn_open_vip")).performClick();
        // The payment choices appear in a popup window, reached as the application's latest popup.
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        sheet.findViewById(R.id.linear_pay_union).performClick();
        sheet.findViewById(R.id.tv_sure).performClick();
        Buyer.answer(join); // the Allinpay stand-in answers unpaid
        // The failed-payment screen must be flagged as coming from opening VIP.
        Intent failed = AppRun.nextScreen(join);
        assertEquals("PayFailedTipActivity", Buyer.screenName(failed));
        assertTrue(failed.getBooleanExtra("isOpenVip", false));

        // The newest payment is the VIP attempt; its cost id 2 and amount 199.0 match the plan
        // priced "199.00" above.
        State.Payment p = backend.state().payments.get(backend.state().payments.size() - 1);
        assertEquals(2, p.operationCostId);
        assertEquals(199.0, p.amount, 0.001);
        // Both the backend user and the local preference must still say non-member after the
        // unpaid answer.
        assertFalse(backend.state().user(1).vip);
        assertFalse(PropertyConfig.getInstance(AppRun.app()).getBoolean("IS_VIP"));
    }

    @Test
    public void minePageSharesTheAppWithAQrCallsServiceAndOpensHelpAndTheCityMuseumPage() throws Exception {
        ZMainActivity main = AppRun.open(ZMainActivity.class, new Intent(AppRun.app(), ZMainActivity.class));
        // Switching to the Mine tab adds the fragment; 200 ms passes before it is looked up by its
        // tag.
        main.findViewById(R.id.lin_mine).performClick();
        AppRun.pass(Duration.ofMillis(200));
        View mine = main.getSupportFragmentManager().findFragmentByTag(MineFragment.TAG).getView();
        // Earlier starts are cleared so the intents checked next come only from taps on the Mine
        // page.
        shadowOf(main).clearNextStartedActivities();

        mine.findViewById(R.id.linear_share).performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        // The share popup must show its QR code as a bitmap, and its close button must hide the
        // popup.
        assertTrue(((ImageView) share.getContentView().findViewById(R.id.iv_scan_code)).getDrawable() instanceof BitmapDrawable);
        share.getContentView().findViewById(R.id.iv_close).performClick();
        assertFalse(share.isShowing());

        mine.findViewById(R.id.linear_custom_service).performClick();
        // The customer-service row starts a dial intent with the fixed number.
        Intent dial = AppRun.nextScreen(main);
        assertEquals("tel:4000000000", dial.getDataString());

        mine.findViewById(R.id.linear_help).performClick();
        assertEquals("UserHelpActivity", AppRun.follow(main).getClass().getSimpleName());

        Activity museum = AppRun.open(CityMuseumActivity.class, new Intent());
        WebView page = museum.findViewById(R.id.web_view);
        // The city museum page loads its URL with the buyer's user id 1 as a query parameter.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/userapi/one/html/index.html?userId=1"));
    }

    /** Taps the row of a region list (province, then city, then district) that shows the name. */
    private static void pick(Activity region, String name) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) region.findViewById(R.id.recycleView);
        // Time passes so the adapter can load its regions before the list is laid out.
        AppRun.pass(Duration.ofMillis(100));
        // A fixed layout makes the RecyclerView bind view holders for visible rows; without it
        // `findViewHolderForAdapterPosition` has nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // The row's TextView must equal the name exactly, and the first match is clicked.
            if (ChatMessageTest.find(row, TextView.class).getText().toString().equals(name)) {
                row.performClick();
                return;
            }
        }
        // No matching row fails the test with the missing name.
        throw new AssertionError("no region " + name);
    }

    @Test
    public void aNewRegionNeedsANewDeliveryPointOfThatDistrictBeforeItCanBeSaved() throws Exception {
        Activity change = AppRun.open(ChangeInfoActivity.class, new Intent());
        View save = change.findViewById(R.id.btn_save);
        // An enabled save button signals that the existing registration info has loaded.
        AppRun.waitFor("my registration info", () -> save.isEnabled());

        change.findViewById(R.id.rel_address).performClick();
        Intent ask = AppRun.nextScreen(change);
        Activity region = AppRun.open(RegionActivity.class, ask);
        // Province, city and district are picked in that order, because each pick fills the list
        // for the next level.
        for (String name : new String[] {"广东省", "深圳市", "龙岗区"}) pick(region, name);
        shadowOf(change).receiveResult(ask, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
        // The returned area is shown as the three names joined by spaces.
        assertEquals("广东省 深圳市 龙岗区", ((TextView) change.findViewById(R.id.tv_address_area)).getText().toString());
        assertFalse(save.isEnabled()); // the old delivery point belongs to another district

        change.findViewById(R.id.rel_distribution).performClick();
        Intent ask2 = AppRun.nextScreen(change);
        Activity points = AppRun.open(DistributionActivity.class, ask2);
        ListView list = (ListView) points.findViewById(R.id.listview);
        // The new district is expected to offer exactly one delivery point.
        AppRun.waitFor("the district's delivery points", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        shadowOf(change).receiveResult(ask2, shadowOf(points).getResultCode(), shadowOf(points).getResultIntent());
        // Choosing the point shows its name and makes the registration savable again.
        assertEquals("刘配送", ((TextView) change.findViewById(R.id.tv_distribution_point)).getText().toString());
        assertTrue(save.isEnabled());
        save.performClick();
        AppRun.waitFor("saved", change::isFinishing);
        State.User u = backend.state().user(1);
        // The saved user carries the chosen district and the agent user and shop of the chosen
        // delivery point, both 2.
        assertEquals(440307, u.districtId);
        assertEquals(2, u.agentUserId);
        assertEquals(2, u.agentShopId);
    }
}
