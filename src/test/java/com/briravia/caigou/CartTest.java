/*
 * Drives a logged-in buyer's cart through Robolectric screens. setUp takes a fresh backend and
 * logs the buyer in, and each test may seed cart lines straight into the backend state and, for
 * ticked lines, into the phone's local tick store. The test then opens the detail, shop or cart
 * screen, clicks views and waits for screen text to change. It checks the backend's cart lines,
 * the local tick state and the shown totals. The static helpers find views by walking the view
 * tree rather than by adapter position, because the cart nests each shop's goods list inside an
 * outer list.
 */
package com.briravia.caigou;

import static com.briravia.caigou.GoodsDetailTest.detail;
import static com.briravia.caigou.GoodsDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.briravia.caigou.activity.GoodsDetailActivity;
import com.briravia.caigou.activity.ShopActivity;
import com.briravia.caigou.activity.ShoppingCarActivity;
import com.briravia.caigou.fragment.AllGoodFragment;
import com.briravia.caigou.utils.DataBaseUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;
import backend.State;

/** Add goods to the cart, manage the cart; a logged-in VIP buyer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")   // a common phone: the shop's pager needs the room
public class CartTest {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void settle() {
        AppRun.settle();
    }

    /**
     * Taken in setUp. line() and inCart read and write its state's cart list directly, so the
     * assertions see exactly what the screens' requests changed.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppRun.backend();
        GoodsDetailTest.loginBuyer();
    }

    /**
     * Scans linearly and returns the first line of user 1 for that goods, or null when there is
     * none; null is how the tests check that a line was removed.
     */
    private State.CartLine line(int goodsId) {
        for (State.CartLine l : backend.state().cart) if (l.userId == 1 && l.goodsId == goodsId) return l;
        return null;
    }

    /** The row view of the goods named {@code name} inside a list (nested lists included). */
    static View row(View root, String name) {
        // A match is a goods-name TextView whose text equals name exactly. From there it climbs
        // parents until the parent is an AbsListView, so the result is the row at the innermost
        // list and its buttons can be found inside it.
        if (root instanceof TextView && root.getId() == R.id.tv_goods_name && name.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (!(v.getParent() instanceof AbsListView)) v = (View) v.getParent();
            return v;
        }
        // Depth-first over the children in order, and the first match wins. Null means the name is
        // not on screen, which the waitFor conditions use both for rows appearing and for rows
        // vanishing.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View r = row(((ViewGroup) root).getChildAt(i), name);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Waits for the shop's all-goods list and scrolls down to its goods at {@code index}. */
    static void scrollShopGoods(Activity shop, int index) {
        ListView list = null;
        // If there are several AllGoodFragments, the last one found supplies the list.
        for (Fragment f : ((FragmentActivity) shop).getSupportFragmentManager().getFragments()) {
            if (f instanceof AllGoodFragment) list = ((PullToRefreshListView) f.getView().findViewById(R.id.list_goods)).getRefreshableView();
        }
        // Copied into an effectively final local so the lambda below can read it.
        ListView goods = list;
        // Waits until the list has at least one data row beyond its headers and footers.
        AppRun.waitFor("the shop's goods", () -> goods.getCount() > goods.getHeaderViewsCount() + goods.getFooterViewsCount());
        // setSelection takes adapter positions, which count the headers; for example, index 1 with
        // one header selects position 2.
        goods.setSelection(goods.getHeaderViewsCount() + index);
        // Gives the list 200 ms to lay out the rows at the new position before callers search
        // them.
        AppRun.pass(Duration.ofMillis(200));
    }

    @Test
    public void addChosenAmountFromDetailAndOneTapFromTheShopList() throws Exception {
        GoodsDetailActivity d = detail(1, 1);
        assertEquals("10", text(d, R.id.edit_buy_num));   // starts at the minimum order
        // The "+" click is overwritten by the typed 20, so the amount sent is the typed one.
        d.findViewById(R.id.iv_add).performClick();
        ((TextView) d.findViewById(R.id.edit_buy_num)).setText("20");
        d.findViewById(R.id.tv_add_into).performClick();
        // The badge counts cart lines, not units: one line of 20 shows "1".
        AppRun.waitFor("cart/add", () -> "1".equals(text(d, R.id.tv_shopping_num)));
        assertEquals(20, line(1).count);
        assertEquals("true", DataBaseUtil.findCheckState(d, 1));

        // the shop of the goods, all its goods, "+" on 本地菠菜
        d.findViewById(R.id.linear_shop).performClick();
        Activity shop = AppRun.follow(d);
        assertEquals(ShopActivity.class, shop.getClass());
        // The shop shows the same badge, carried over from the detail screen's add.
        AppRun.waitFor("the shop's badge", () -> "1".equals(text(shop, R.id.tv_shopping_num)));
        shop.findViewById(R.id.linear_all).performClick();
        // Index 1 is the second data row, scrolled into view so its row exists to be clicked.
        scrollShopGoods(shop, 1);
        AppRun.waitFor("the shop's goods", () -> row(shop.getWindow().getDecorView(), "本地菠菜") != null);
        row(shop.getWindow().getDecorView(), "本地菠菜").findViewById(R.id.iv_shop_car).performClick();
        // Lets the one-tap request start before polling for its badge change.
        AppRun.pass(Duration.ofSeconds(1));
        AppRun.waitFor("cart/addOneGoods", () -> "2".equals(text(shop, R.id.tv_shopping_num)));
        assertEquals(5, line(2).count);   // one tap adds the minimum order
        assertEquals("true", DataBaseUtil.findCheckState(shop, 2));
    }

    /** A line the buyer put in the cart earlier, ticked on this phone as the app marks added goods. */
    private void inCart(int goodsId, int count, boolean ticked) {
        State.CartLine l = new State.CartLine();
        // 5000 plus the goods id gives every seeded line its own cart id.
        l.cartId = 5000 + goodsId;
        l.userId = 1;
        l.goodsId = goodsId;
        l.count = count;
        backend.state().cart.add(l);
        // Only ticked lines get a local record; an unticked line has none here.
        if (ticked) DataBaseUtil.addCarToSqlite(AppRun.app(), goodsId);
    }

    /**
     * Depth-first first match, including root itself; used for ids that appear once on the screen.
     */
    static View byId(View root, int id) {
        if (root.getId() == id) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View r = byId(((ViewGroup) root).getChildAt(i), id);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Name, goods count and subtotal of the shop block a goods row is in. */
    static String shopOf(View goodsRow) {
        View v = goodsRow;
        while (v.getId() != R.id.custom_list) v = (View) v.getParent();
        View block = (View) v.getParent();
        while (block.findViewById(R.id.tv_shop_name) == null) block = (View) block.getParent();
        // Joins the shop name, goods count and subtotal with spaces, for example "鲜果汇 1种商品 48.00".
        return ((TextView) block.findViewById(R.id.tv_shop_name)).getText() + " " + ((TextView) block.findViewById(R.id.tv_shop_type_num)).getText()
                + " " + ((TextView) block.findViewById(R.id.tv_subtotal)).getText();
    }

    @Test
    public void manageTheCartLinesByShop() throws Exception {
        inCart(1, 20, true);
        inCart(2, 5, true);
        inCart(5, 10, true);
        inCart(4, 10, false);   // 白萝卜 has since sold out
        GoodsDetailActivity d = detail(3, 1);
        d.findViewById(R.id.rel_shopping_car).performClick();
        Activity cart = AppRun.follow(d);
        assertEquals(ShoppingCarActivity.class, cart.getClass());
        View screen = cart.getWindow().getDecorView();
        AppRun.waitFor("cart/find", () -> row(screen, "赣南脐橙") != null);
        // Goods 4 has no local tick, so its 10 units add nothing to the total.
        assertEquals("89.50", text(cart, R.id.tv_total_price));   // 20×1.2 + 5×3.5 + 10×4.8
        // The count of 3 includes the unticked 白萝卜, while the 41.50 subtotal covers only goods 1
        // and 2.
        assertEquals("绿源蔬菜行 3种商品 41.50", shopOf(row(screen, "本地菠菜")));
        assertEquals("鲜果汇 1种商品 48.00", shopOf(row(screen, "赣南脐橙")));
        // 99.00 − 89.50 = 9.50 still needed for free shipping.
        AppRun.waitFor("the free-shipping tip", () -> "9.50".equals(text(cart, R.id.freight_tip_text)));
        assertEquals("全场满99.00元免运费，还差", text(cart, R.id.tv_tip));

        row(screen, "本地菠菜").findViewById(R.id.rel_increase).performClick();
        // One more 斤 of 本地菠菜: 89.50 + 3.50 = 93.00.
        AppRun.waitFor("cart/modify", () -> "93.00".equals(text(cart, R.id.tv_total_price)));
        assertEquals(6, line(2).count);
        row(screen, "赣南脐橙").findViewById(R.id.check_good).performClick();
        // Unticking 48.00 of 赣南脐橙: 93.00 − 48.00 = 45.00, and 99.00 − 45.00 = 54.00 still needed.
        assertEquals("45.00", text(cart, R.id.tv_total_price));
        assertEquals("54.00", text(cart, R.id.freight_tip_text));
        // An untick keeps a local record, stored as "false", unlike a deletion, which leaves none.
        assertEquals("false", DataBaseUtil.findCheckState(cart, 5));

        byId(screen, R.id.tv_clear_goods).performClick();
        // The clear action only runs once its confirmation popup's sure button is clicked.
        shadowOf((Application) AppRun.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sure).performClick();
        AppRun.waitFor("cart/clearOutGoods", () -> row(screen, "白萝卜") == null);
        assertNull(line(4));

        cart.findViewById(R.id.tv_edit).performClick();
        row(screen, "山东大白菜").findViewById(R.id.check_good_edit).performClick();
        // In edit mode the clear button counts the lines ticked for deletion.
        assertEquals("清除  (1)", text(cart, R.id.tv_clear_num));
        cart.findViewById(R.id.rel_clear).performClick();
        AppRun.waitFor("cart/del", () -> row(screen, "山东大白菜") == null);
        assertNull(line(1));
        assertNull(DataBaseUtil.findCheckState(cart, 1));
        // Only goods 2 and 5 are left in the backend's cart.
        assertEquals(2, backend.state().cart.size());
    }

    @Test
    public void cartRefusalsLeaveTheLinesAsTheyWere() throws Exception {
        // an empty cart shows the empty view
        Activity empty = AppRun.open(ShoppingCarActivity.class, new android.content.Intent(AppRun.app(), ShoppingCarActivity.class));
        AppRun.waitFor("the empty cart", () -> empty.findViewById(R.id.linear_empty_view).getVisibility() == View.VISIBLE);
        // With nothing to edit, the edit button is hidden while still taking its space.
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.tv_edit).getVisibility());

        // Goods 11 sits at its stock of 40 and goods 2 at its minimum of 5, so "+" and "−" must
        // each be refused.
        inCart(11, 40, true);   // all the stock there is
        inCart(2, 5, true);     // the minimum order
        Activity cart = AppRun.open(ShoppingCarActivity.class, new android.content.Intent(AppRun.app(), ShoppingCarActivity.class));
        View screen = cart.getWindow().getDecorView();
        AppRun.waitFor("cart/find", () -> row(screen, "鲁花花生油") != null);
        row(screen, "鲁花花生油").findViewById(R.id.rel_increase).performClick();
        AppRun.waitFor("the stock refusal", () -> "库存不足，最多可购买40桶".equals(ShadowToast.getTextOfLatestToast()));
        row(screen, "本地菠菜").findViewById(R.id.rel_reduce).performClick();
        AppRun.waitFor("the minimum refusal", () -> "该商品5斤起购".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusals, both the row and the backend still show the old counts.
        assertEquals("40", ((TextView) row(screen, "鲁花花生油").findViewById(R.id.tv_good_num)).getText().toString());
        assertEquals(40, line(11).count);
        assertEquals(5, line(2).count);
        // 40 × 159 + 5 × 3.5 = 6360 + 17.50.
        assertEquals("6377.50", text(cart, R.id.tv_total_price));   // 40×159 + 5×3.5

        // the one-tap "+" on sold-out goods in the shop list adds nothing
        Activity shop = AppRun.open(ShopActivity.class, new android.content.Intent(AppRun.app(), ShopActivity.class).putExtra("shopId", 1));
        shop.findViewById(R.id.linear_all).performClick();
        // Index 3 is the fourth data row, scrolled so 白萝卜's row is laid out.
        scrollShopGoods(shop, 3);
        row(shop.getWindow().getDecorView(), "白萝卜").findViewById(R.id.iv_shop_car).performClick();
        AppRun.pass(Duration.ofSeconds(1));
        AppRun.waitFor("the sold-out refusal", () -> "该商品已售罄".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(line(4));
        // A refused add leaves neither a backend line nor a local tick.
        assertNull(DataBaseUtil.findCheckState(shop, 4));
    }

    @Test
    public void aDecimalCountTypedIntoTheCountWindowLeavesTheLineAsItWas() throws Exception {
        inCart(2, 5, true);   // 本地菠菜, sold by the 斤
        Activity cart = AppRun.open(ShoppingCarActivity.class, new android.content.Intent(AppRun.app(), ShoppingCarActivity.class));
        View screen = cart.getWindow().getDecorView();
        AppRun.waitFor("cart/find", () -> row(screen, "本地菠菜") != null);
        row(screen, "本地菠菜").findViewById(R.id.tv_good_num).performClick();
        View pop = shadowOf((Application) AppRun.app()).getLatestPopupWindow().getContentView();
        ((TextView) pop.findViewById(R.id.edit_num)).setText("5.5");
        pop.findViewById(R.id.tv_sure).performClick();
        // A refused count changes nothing that could be waited on, so the test just lets 500 ms
        // pass.
        AppRun.pass(Duration.ofMillis(500));
        assertEquals(5, line(2).count);
        assertEquals("5", ((TextView) row(screen, "本地菠菜").findViewById(R.id.tv_good_num)).getText().toString());
    }

    @Test
    public void theCartAddsUpOnAPhoneSetToAGermanLocale() throws Exception {
        java.util.Locale before = java.util.Locale.getDefault();
        // The German default formats decimals with a comma; the totals must still show a point.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);   // decimal comma
        try {
            inCart(1, 20, true);
            inCart(2, 5, true);
            Activity cart = AppRun.open(ShoppingCarActivity.class, new android.content.Intent(AppRun.app(), ShoppingCarActivity.class));
            View screen = cart.getWindow().getDecorView();
            AppRun.waitFor("cart/find", () -> row(screen, "本地菠菜") != null);
            assertEquals("绿源蔬菜行 2种商品 41.50", shopOf(row(screen, "本地菠菜")));   // 20×1.2 + 5×3.5
            assertEquals("41.50", text(cart, R.id.tv_total_price));
        } finally {
            // Restores the default so later tests in the same JVM keep their own locale.
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void selectAllIsKeptWhenTheCartOpensAgain() throws Exception {
        inCart(1, 20, true);
        inCart(2, 5, true);
        Activity cart = AppRun.open(ShoppingCarActivity.class, new android.content.Intent(AppRun.app(), ShoppingCarActivity.class));
        View screen = cart.getWindow().getDecorView();
        AppRun.waitFor("cart/find", () -> row(screen, "本地菠菜") != null);
        row(screen, "本地菠菜").findViewById(R.id.check_good).performClick();
        // With 本地菠菜 unticked, only 20 × 1.2 is counted.
        assertEquals("24.00", text(cart, R.id.tv_total_price));
        // Select-all ticks every line again.
        cart.findViewById(R.id.linear_check).performClick();
        assertEquals("41.50", text(cart, R.id.tv_total_price));   // 20×1.2 + 5×3.5

        // A fresh cart screen reads the ticks saved by the previous one, so select-all must still
        // hold.
        Activity again = AppRun.open(ShoppingCarActivity.class, new android.content.Intent(AppRun.app(), ShoppingCarActivity.class));
        AppRun.waitFor("cart/find", () -> row(again.getWindow().getDecorView(), "本地菠菜") != null);
        assertEquals("41.50", text(again, R.id.tv_total_price));
    }

    @Test
    public void goodsTickedBeforeTheySoldOutAreLeftOutOfTheTotal() throws Exception {
        inCart(1, 20, true);
        inCart(4, 10, true);   // 白萝卜 was ticked when added and has since sold out
        Activity cart = AppRun.open(ShoppingCarActivity.class, new android.content.Intent(AppRun.app(), ShoppingCarActivity.class));
        View screen = cart.getWindow().getDecorView();
        AppRun.waitFor("cart/find", () -> row(screen, "白萝卜") != null);
        // A ticked goods that has sold out is still shown but is left out of the total.
        assertEquals("24.00", text(cart, R.id.tv_total_price));   // 20×1.2 only
    }
}
