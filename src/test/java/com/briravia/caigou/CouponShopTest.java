/*
 * Robolectric tests for the coupon screen's three tabs and for the shop screen reached from a shop
 * coupon. Coupons are added to the backend state before MyCouponActivity opens, the page helper
 * picks each tab's fragment by type and position, and each tab's rows are checked against that
 * state. The shop part checks the shop's name, its recommended and full goods lists, adding a
 * goods to the cart through the backend, and the chat intent for the shop.
 */
package com.briravia.caigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briravia.caigou.activity.MyCouponActivity;
import com.briravia.caigou.activity.ShopActivity;
import com.briravia.caigou.fragment.AllGoodFragment;
import com.briravia.caigou.fragment.CouponFragment;
import com.briravia.caigou.fragment.RecommendFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.Backend;
import backend.State;

/** View my coupons; visit a shop (entered from a shop coupon). */
@RunWith(RobolectricTestRunner.class)
public class CouponShopTest {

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
     * Adds a coupon held by user 1 with userCouponId 900 + couponId, e.g. 903 for coupon 3; call
     * it before opening the coupon screen so the screen's load sees the coupon.
     */
    private void coupon(int couponId, String status, String endTime) {
        State.UserCoupon c = new State.UserCoupon();
        c.userCouponId = 900 + couponId;
        c.userId = 1;
        c.couponId = couponId;
        c.status = status;
        c.beginTime = "2020-01-01 00:00:00";
        c.endTime = endTime;
        backend.state().userCoupons.add(c);
    }

    /**
     * Returns the nth fragment of the given type in the fragment manager's list order, counting
     * only that type: for nth 1 the first match sees n 0 and fails, and the second sees 1 and is
     * returned; fewer matches throw AssertionError.
     */
    private static Fragment page(FragmentActivity a, Class<?> type, int nth) {
        int n = 0;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && n++ == nth) return f;
        throw new AssertionError("no " + type.getSimpleName() + " #" + nth);
    }

    @Test
    public void couponTabsListWhatTheUserHoldsAndAShopCouponLeadsToTheShop() throws Exception {
        coupon(1, "USED", "2099-01-01 00:00:00");     // the platform free-shipping coupon, claimed and used on an order
        coupon(3, "UNUSED", "2020-02-01 00:00:00");   // a shop coupon run out yesterday
        MyCouponActivity coupons = AppRun.open(MyCouponActivity.class, new Intent());
        // The three CouponFragment pages are taken as unused, used and expired in the order the
        // manager lists them.
        ListView unused = Buyer.list(page(coupons, CouponFragment.class, 0).getView(), R.id.list_coupons);
        ListView used = Buyer.list(page(coupons, CouponFragment.class, 1).getView(), R.id.list_coupons);
        ListView expired = Buyer.list(page(coupons, CouponFragment.class, 2).getView(), R.id.list_coupons);
        // Each tab holds exactly one row: the seeded shop coupon, the used platform coupon and the
        // lapsed shop coupon added above.
        AppRun.waitFor("three tabs filled", () -> Buyer.rows(unused) == 1 && Buyer.rows(used) == 1 && Buyer.rows(expired) == 1);

        View shopCoupon = Buyer.row(unused, 0); // handed out by 绿源蔬菜行 on sign-up
        assertEquals("¥5", ((TextView) shopCoupon.findViewById(R.id.tv_coupon_amount)).getText().toString());
        assertEquals("绿源蔬菜行", ((TextView) shopCoupon.findViewById(R.id.tv_shop_name)).getText().toString());
        assertEquals("免邮", ((TextView) Buyer.row(used, 0).findViewById(R.id.tv_coupon_amount)).getText().toString());
        assertEquals("鲜果汇", ((TextView) Buyer.row(expired, 0).findViewById(R.id.tv_shop_name)).getText().toString());

        // The use-rules link opens the help screen.
        coupons.findViewById(R.id.linear_use_rule).performClick();
        assertEquals("UserHelpActivity", AppRun.follow(coupons).getClass().getSimpleName());

        // Tapping the status of a shop coupon leads to that coupon's shop, which the helper below
        // checks as shop 1.
        shopCoupon.findViewById(R.id.tv_coupon_status).performClick();
        Activity shop = AppRun.follow(coupons);
        assertTrue(shop instanceof ShopActivity);
        visitShopAndAddAGoods((ShopActivity) shop);
    }

    /** The shop's info, its recommended goods and all its goods; "+" adds one to the cart. */
    private void visitShopAndAddAGoods(ShopActivity shop) {
        State.Shop s = backend.state().shop(1);
        // The name comes from the activity's tv_shop_name field and is filled once the shop data
        // loads, hence the wait for non-empty text.
        TextView name = (TextView) Buyer.field(shop, "tv_shop_name");
        AppRun.waitFor("the shop's name", () -> name.length() > 0);
        assertEquals(s.shopName, name.getText().toString());

        // The recommended page is the first tab; the wait accepts a null adapter until items
        // appear.
        RecyclerView recommended = page(shop, RecommendFragment.class, 0).getView().findViewById(R.id.recyclerView);
        AppRun.waitFor("recommended goods", () -> recommended.getAdapter() != null && recommended.getAdapter().getItemCount() > 0);

        // Switches to the all-goods tab before its fragment's list is read.
        shop.findViewById(R.id.linear_all).performClick();
        View all = page(shop, AllGoodFragment.class, 0).getView();
        ListView goods = Buyer.list(all, R.id.list_goods);
        AppRun.waitFor("all goods", () -> Buyer.rows(goods) > 0);
        TextView contact = (TextView) Buyer.field(page(shop, AllGoodFragment.class, 0), "tv_contact_name");
        AppRun.waitFor("the contact", () -> contact.length() > 0);
        // The contact line puts a fixed label before the merchant name.
        assertEquals("联系人:" + s.merchantName, contact.getText().toString());
        View first = Buyer.row(goods, 0);
        String goodsName = ((TextView) first.findViewById(R.id.tv_goods_name)).getText().toString();
        // The cart size before the click locates the new line, which must be appended at index
        // before.
        int before = backend.state().cart.size();
        first.findViewById(R.id.iv_shop_car).performClick();
        // Lets the add-to-cart request finish before the badge is read.
        AppRun.pass(Duration.ofMillis(1000));
        TextView badge = (TextView) Buyer.field(shop, "tv_shopping_num");
        AppRun.waitFor("the cart badge", () -> "1".equals(badge.getText().toString()));
        assertEquals(before + 1, backend.state().cart.size());
        State.CartLine line = backend.state().cart.get(before);
        assertEquals(goodsName, backend.state().goods(line.goodsId).goodsName);

        shop.findViewById(R.id.linear_contact).performClick(); // chat with the shop (B22)
        // The contact button starts a chat whose targetId is the shop's chat id.
        assertEquals(s.ryUserId, AppRun.nextScreen(shop).getData().getQueryParameter("targetId"));
    }

    @Test
    public void withNoCouponsEveryTabShowsItsEmptyView() throws Exception {
        // Removes every coupon of user 1, seeded ones included, so all three tabs load empty.
        backend.state().userCoupons.removeIf(c -> c.userId == 1);
        MyCouponActivity coupons = AppRun.open(MyCouponActivity.class, new Intent());
        for (int tab = 0; tab < 3; tab++) {
            View page = page(coupons, CouponFragment.class, tab).getView();
            // An empty tab shows its rel_default view, and its list has no rows.
            AppRun.waitFor("the empty view of tab " + tab, () -> page.findViewById(R.id.rel_default).getVisibility() == View.VISIBLE);
            assertEquals(0, Buyer.rows(Buyer.list(page, R.id.list_coupons)));
        }
    }
}
