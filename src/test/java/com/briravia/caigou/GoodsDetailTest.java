/*
 * Robolectric tests that drive the goods detail screens of the app against an in-process backend,
 * starting from the prefs of a logged-in VIP buyer written in setUp. Helpers build the intent a
 * list row sends, open a detail screen and wait until its name is filled, and open its popup "…"
 * menu. The tests then click views and wait on screen text, toasts or the backend state
 * (favorites, subscriptions, cart). Several checks read private activity fields by name through
 * ReflectionHelpers (isCollected, handler, runnable, handler2, updateProgress), so renaming those
 * fields breaks the tests.
 */
package com.briravia.caigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briravia.caigou.activity.AdvanceDetailActivity;
import com.briravia.caigou.activity.GoodsDetailActivity;
import com.briravia.caigou.activity.GroupDetailActivity;
import com.briravia.caigou.activity.MyCollectActivity;
import com.briravia.caigou.activity.PromotionDetailActivity;
import com.briravia.caigou.bean.MarketGoodsCategory;
import com.briravia.caigou.utils.PropertyConfig;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import backend.Backend;

/** Goods detail and share, collection, price-drop reminder; a logged-in VIP buyer. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

    @After
    public void settle() {
        // Runs after every test; as the note in detail() shows, settle is used to let outstanding
        // calls be answered, so one test's late replies do not land in the next test.
        AppRun.settle();
    }

    /**
     * The tests seed this state before opening a screen and inspect it after clicks. Favorites and
     * subscriptions are keyed as user then goods, e.g. "1:5" after user 1 collects goods 5.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppRun.backend();
        // The prefs are written before any screen opens. stockAndAmountRulesOfTheDetail later
        // flips IS_VIP on an already open screen, so that value is read when the add button is
        // clicked, not only on create.
        loginBuyer();
    }

    /** The prefs a buyer has after login and the main screen (ZMainActivity, user/agentInfo). */
    static void loginBuyer() {
        // Static so other test classes can reuse it. User 1, market 1 and agent shop 1 are the ids
        // the backend keys and the seeded goods in these tests are checked against.
        PropertyConfig p = PropertyConfig.getInstance(AppRun.app());
        p.save("USER_ID", 1);
        p.save("IS_LOGIN", true);
        p.save("LOGIN_TYPE", 1);
        p.save("IS_VIP", true);
        p.save("IS_HAVE_CAR_TIP", true);
        p.save("MARKET_ID", 1);
        p.save("AGENT_SHOP_ID", 1);
    }

    /** The intent a goods row of a list sends. */
    static Intent row(Class<?> screen, int goodsId, int shopId, int goodsActivityId) {
        Intent i = new Intent(AppRun.app(), screen);
        i.putExtra("goodsId", goodsId);
        i.putExtra("shopId", shopId);
        i.putExtra("categoryId", 1);
        // Derived from the goods id, e.g. goods 7 gives agentGoodsId 10007; categoryId is always 1
        // here.
        i.putExtra("agentGoodsId", 10000 + goodsId);
        // A goodsActivityId of 0 marks a plain goods row, which gets no activity extras;
        // promotion, group and pre-sale rows pass 1, 2 and 3 and are marked as in stock.
        if (goodsActivityId > 0) {
            i.putExtra("goodsActivityId", goodsActivityId);
            i.putExtra("isFinishedOrNoStock", false);
        }
        return i;
    }

    static String text(Activity a, int id) {
        // Fails with a ClassCastException if the id is not a TextView, and with a
        // NullPointerException if the screen has no such view.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static GoodsDetailActivity detail(int goodsId, int shopId) {
        GoodsDetailActivity d = AppRun.open(GoodsDetailActivity.class, row(GoodsDetailActivity.class, goodsId, shopId, 0));
        // The goods name stays empty until the detail reply has been applied, so a non-empty name
        // means the screen is loaded.
        AppRun.waitFor("the goods detail", () -> text(d, R.id.tv_good_name).length() > 0);
        AppRun.settle();   // the screen's other opening calls (the cart badge) answered before the test acts
        return d;
    }

    /** The "…" menu of a detail screen. */
    private static View menu(Activity d) {
        // Each call opens a fresh popup, so checks made after a state change (e.g. the focus icon)
        // call menu() again instead of reusing an older view.
        d.findViewById(R.id.rel_more).performClick();
        PopupWindow pop = shadowOf((Application) AppRun.app()).getLatestPopupWindow();
        return pop.getContentView();
    }

    @Test
    public void detailShowsTheGoodsAndSharesACardWithAQrOfItsPage() throws Exception {
        // Goods 1 at shop 1 is the seeded cabbage: price 1.20 and a minimum order of 10, with the
        // cart bar shown because it is in stock.
        GoodsDetailActivity d = detail(1, 1);
        assertEquals("山东大白菜", text(d, R.id.tv_good_name));
        assertEquals("1.20", text(d, R.id.tv_price));
        assertEquals("10斤起订", text(d, R.id.tv_minamount));
        assertEquals("绿源蔬菜行", text(d, R.id.tv_shop_name));
        assertEquals(View.VISIBLE, d.findViewById(R.id.shopping_cart_view).getVisibility());

        // the user allows storage when the share asks for it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The permission is granted before the share click so that sharing goes on to build the
        // card instead of stopping at a permission request.
        shadowOf((Application) AppRun.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(d).findViewById(R.id.linear_share).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.linear_share_view).getVisibility());
        assertEquals("山东大白菜", text(d, R.id.tv_share_goodname));
        // Reads the QR bitmap back out of the share card: ARGB pixels go into an
        // RGBLuminanceSource, HybridBinarizer turns them into a binary image, and QRCodeReader
        // returns the encoded text, which must be the share page of goods 1 on the backend.
        Bitmap qr = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertEquals(backend.baseUrl() + "/memberapi/app/html/shop_detail_share.html?goodsId=1", link);

        d.findViewById(R.id.linear_wx).performClick();
        // The card picture is expected under DCIM/ImageFolder on the mocked external storage.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ImageFolder");
        // The share shows a dialog while it works; the wait ends only once a dialog exists and is
        // no longer showing.
        AppRun.waitFor("the share outcome", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // Index 0 assumes the folder holds at least one file; a missing folder or an empty one
        // makes this line throw instead of failing the assert.
        assertTrue(folder.listFiles()[0].length() > 0);   // the card picture handed to the share
    }

    /** Types a count on an activity detail and joins: the confirm screen starts at that count. */
    static Activity joinWith(Activity detail, String count) throws Exception {
        ((TextView) detail.findViewById(R.id.edit_buy_num)).setText(count);
        // Clicking join starts the confirm screen; follow hands back that started activity so its
        // count can be compared with the typed one.
        detail.findViewById(R.id.rel_join_group).performClick();
        Activity sure = AppRun.follow(detail);
        assertEquals(count, text(sure, R.id.tv_good_num));
        return sure;
    }

    @Test
    public void activityGoodsOpenTheirOwnDetailScreensAndOrderTheChosenCount() throws Exception {
        // Promotion goods 6 at shop 2 with activity 1; the detail shows the activity price 5.50
        // and orders 3.
        Activity promo = AppRun.open(PromotionDetailActivity.class, row(PromotionDetailActivity.class, 6, 2, 1));
        AppRun.waitFor("promotion detail", () -> text(promo, R.id.tv_good_name).length() > 0);
        assertEquals("琯溪蜜柚", text(promo, R.id.tv_good_name));
        assertEquals("5.50", text(promo, R.id.tv_price));
        joinWith(promo, "3");
        // Group goods 7 at shop 2 with activity 2, ordered with a count of 6.
        Activity group = AppRun.open(GroupDetailActivity.class, row(GroupDetailActivity.class, 7, 2, 2));
        AppRun.waitFor("group detail", () -> text(group, R.id.tv_good_name).length() > 0);
        assertEquals("麒麟西瓜", text(group, R.id.tv_good_name));
        assertEquals("2.00", text(group, R.id.tv_price));
        joinWith(group, "6");
        // Pre-sale goods 9 at shop 3 with activity 3; its price sits in tv_advance_price rather
        // than tv_price, and no order is placed.
        Activity adv = AppRun.open(AdvanceDetailActivity.class, row(AdvanceDetailActivity.class, 9, 3, 3));
        AppRun.waitFor("pre-sale detail", () -> text(adv, R.id.tv_good_name).length() > 0);
        assertEquals("农家土鸡蛋", text(adv, R.id.tv_good_name));
        assertEquals("10.00", text(adv, R.id.tv_advance_price));
    }

    @Test
    public void collectFromDetailThenRemoveInMyCollection() {
        GoodsDetailActivity first = detail(1, 1);
        menu(first).findViewById(R.id.linear_focus).performClick();
        // isCollected turns true only after the backend accepts the add, so waiting on it also
        // waits for the request.
        AppRun.waitFor("favorite/addGoods", () -> ReflectionHelpers.<Boolean>getField(first, "isCollected"));
        assertTrue(backend.state().favorites.containsKey("1:1"));
        GoodsDetailActivity second = detail(5, 2);
        menu(second).findViewById(R.id.linear_focus).performClick();
        AppRun.waitFor("the second favourite", () -> ReflectionHelpers.<Boolean>getField(second, "isCollected"));
        assertTrue(backend.state().favorites.containsKey("1:5"));
        // A newly opened detail of goods 1 shows the focus icon selected, so the collected state
        // comes from the backend on open and not from the earlier screen.
        assertTrue(menu(detail(1, 1)).findViewById(R.id.iv_focus).isSelected());

        // Mine → 我的收藏
        MyCollectActivity mine = AppRun.open(MyCollectActivity.class, new Intent(AppRun.app(), MyCollectActivity.class));
        ListView list = (ListView) mine.findViewById(R.id.swipe);
        // Both favourites listed, goods 5 before goods 1.
        AppRun.waitFor("my collection", () -> rows(list).equals("赣南脐橙,山东大白菜"));
        AdapterView<?> tabs = (AdapterView<?>) mine.findViewById(R.id.horizontal_listview);
        assertEquals("全部", ((MarketGoodsCategory) tabs.getItemAtPosition(0)).getCategoryName());
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            // Picks the tab by its category id 2 rather than by position; only the fruit favourite
            // (goods 5) should remain.
            if (((MarketGoodsCategory) tabs.getItemAtPosition(i)).getCategoryId() == 2) tabs.performItemClick(null, i, i);
        }
        AppRun.waitFor("the fruit tab", () -> rows(list).equals("赣南脐橙"));

        // swipe the row, 删除, confirm
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        // Gives the swipe time to reveal the row's delete button before clickText looks for a
        // shown "删除".
        AppRun.pass(Duration.ofMillis(100));
        clickText(list.getChildAt(1), "删除");
        View confirm = shadowOf((Application) AppRun.app()).getLatestPopupWindow().getContentView();
        confirm.findViewById(R.id.tv_sure).performClick();
        // Two waits: first for the backend to drop "1:5", then for the list to drop the row.
        AppRun.waitFor("favorite/deleteGoods", () -> !backend.state().favorites.containsKey("1:5"));
        AppRun.waitFor("the row removed", () -> rows(list).isEmpty());
        // A new detail of goods 5 shows the focus icon unselected again.
        assertFalse(menu(detail(5, 2)).findViewById(R.id.iv_focus).isSelected());
    }

    /** The goods names a list shows, in order. */
    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            // Joins names with commas and skips items that are not Goods; a list with no goods
            // gives "".
            if (o instanceof com.briravia.caigou.bean.Goods) b.append(b.length() > 0 ? "," : "").append(((com.briravia.caigou.bean.Goods) o).getGoodsName());
        }
        return b.toString();
    }

    static boolean clickText(View v, String text) {
        // Depth-first search for a shown TextView whose text matches exactly. If performClick
        // returns false for a match, the search goes on to later views, and false is returned only
        // when nothing was clicked.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v.performClick();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (clickText(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void priceDropReminderTurnsOnAndOff() {
        GoodsDetailActivity d = detail(2, 1);
        // Goods 2 starts with no reminder, so the button shows the "on" label.
        assertEquals("降价提醒", text(d, R.id.tv_reduce_price));
        d.findViewById(R.id.tv_reduce_price).performClick();
        AppRun.waitFor("reminder on", () -> "取消提醒".equals(text(d, R.id.tv_reduce_price)));
        // The subscription is stored for user 1 and goods 2.
        assertTrue(backend.state().subscriptions.contains("1:2"));
        // A second, newly opened detail of goods 2 also shows the "cancel" label, so the state is
        // read from the backend.
        assertEquals("取消提醒", text(detail(2, 1), R.id.tv_reduce_price));
        d.findViewById(R.id.tv_reduce_price).performClick();
        AppRun.waitFor("reminder off", () -> "降价提醒".equals(text(d, R.id.tv_reduce_price)));
        assertFalse(backend.state().subscriptions.contains("1:2"));
    }

    @Test
    public void stockAndAmountRulesOfTheDetail() {
        // sold out, and stock below the minimum order: the shortage bar instead of the cart bar
        backend.state().goods(8).mallStock = 1;
        for (int goodsId : new int[]{4, 8}) {
            GoodsDetailActivity d = detail(goodsId, 1);
            assertEquals(View.VISIBLE, d.findViewById(R.id.goods_short_view).getVisibility());
            assertEquals(View.GONE, d.findViewById(R.id.shopping_cart_view).getVisibility());
        }

        GoodsDetailActivity d = detail(3, 1);
        TextView amount = (TextView) d.findViewById(R.id.edit_buy_num);
        for (String typed : new String[]{"0", ""}) {
            amount.setText(typed);
            d.findViewById(R.id.tv_add_into).performClick();
            // Both "0" and an empty field are refused at once, with no wait, so the check happens
            // on the screen before any request.
            assertEquals("请输入正确数量", ShadowToast.getTextOfLatestToast());
        }
        // For goods 3 a count of 5 is below its minimum of 10, and 900 is above its stock of 800;
        // these refusals arrive as toasts after a wait.
        String[][] refused = {{"5", "该商品10斤起购"}, {"900", "库存不足，最多可购买800斤"}};
        for (String[] r : refused) {
            amount.setText(r[0]);
            d.findViewById(R.id.tv_add_into).performClick();
            AppRun.waitFor("the refusal", () -> r[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertTrue(backend.state().cart.isEmpty());
        // The cart badge stays "0" because every attempt was refused.
        assertEquals("0", text(d, R.id.tv_shopping_num));

        // a buyer who is not a member is sent to join instead
        PropertyConfig.getInstance(AppRun.app()).save("IS_VIP", false);
        amount.setText("10");
        d.findViewById(R.id.tv_add_into).performClick();
        // The regex strips everything up to the last dot, so only the simple class name of the
        // started screen is compared.
        assertEquals("JoinVipActivity", shadowOf(d).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // The one-second pass gives any late add request time to reach the backend before the cart
        // is checked again.
        AppRun.pass(Duration.ofSeconds(1));
        assertTrue(backend.state().cart.isEmpty());
    }

    @Test
    public void refusedCollectAndReminderKeepTheScreenAsItWas() {
        GoodsDetailActivity d = detail(2, 1);
        // Goods 2 is removed after the screen loaded, so both requests below reach a backend that
        // no longer knows it.
        backend.state().goods.remove(backend.state().goods(2));   // taken off the platform meanwhile
        d.findViewById(R.id.tv_reduce_price).performClick();
        AppRun.waitFor("the reminder refusal", () -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("降价提醒", text(d, R.id.tv_reduce_price));
        // Cleared so the second wait cannot be satisfied by the first refusal's toast.
        ShadowToast.reset();
        menu(d).findViewById(R.id.linear_focus).performClick();
        AppRun.waitFor("the collect refusal", () -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(menu(d).findViewById(R.id.iv_focus).isSelected());
        // Neither refused request left a favourite or a subscription behind.
        assertTrue(backend.state().favorites.isEmpty() && backend.state().subscriptions.isEmpty());
    }

    @Test
    public void aDotTypedIntoTheCountIsNotTaken() {
        Activity group = AppRun.open(GroupDetailActivity.class, row(GroupDetailActivity.class, 7, 2, 2));
        AppRun.waitFor("group detail", () -> text(group, R.id.tv_good_name).length() > 0);
        // The same key sequence is checked on a plain detail (goods 3) and on a group detail.
        for (Activity d : new Activity[]{detail(3, 1), group}) {
            TextView amount = (TextView) d.findViewById(R.id.edit_buy_num);
            amount.setText("");
            amount.requestFocus();
            for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_PERIOD}) {
                // Each key is sent as a down and an up event; typing "1" then "." must leave "1",
                // so the dot is dropped.
                amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            }
            assertEquals("1", amount.getText().toString());
        }
    }

    @Test
    public void sharingWithoutStorageSaysSoAndSharesNothing() {
        GoodsDetailActivity d = detail(1, 1);
        // No storage permission is granted in this test; the unmounted state alone must stop the
        // share.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        menu(d).findViewById(R.id.linear_share).performClick();
        d.findViewById(R.id.linear_wx).performClick();
        AppRun.waitFor("the storage tip", () -> "未检测到Sdcard！".equals(ShadowToast.getTextOfLatestToast()));
        // Waits a further second so a share dialog started late would still be caught by the check
        // below.
        AppRun.pass(Duration.ofSeconds(1));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void groupProgressAndCountdownsStop() {
        // With alreadySales at 0 there is no progress to animate.
        backend.state().goods(7).activity.alreadySales = 0;   // no one has joined yet
        Activity group = AppRun.open(GroupDetailActivity.class, row(GroupDetailActivity.class, 7, 2, 2));
        AppRun.waitFor("group detail", () -> text(group, R.id.tv_good_name).length() > 0);
        AppRun.pass(Duration.ofSeconds(2));
        android.os.Handler progress = ReflectionHelpers.getField(group, "handler2");
        // Two seconds after the screen loaded, handler2 must hold no pending updateProgress.
        assertFalse(progress.hasCallbacks(ReflectionHelpers.getField(group, "updateProgress")));

        // leaving an activity detail stops its countdown
        Object[][] screens = {{GroupDetailActivity.class, 7, 2, 2}, {PromotionDetailActivity.class, 6, 2, 1}, {AdvanceDetailActivity.class, 9, 3, 3}};
        for (Object[] s : screens) {
            Class<? extends Activity> screen = (Class<? extends Activity>) s[0];
            // Built through the controller instead of AppRun.open so the test can drive pause,
            // stop and destroy itself.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, row(screen, (int) s[1], (int) s[2], (int) s[3])).setup();
            android.os.Handler countdown = ReflectionHelpers.getField(c.get(), "handler");
            Runnable tick = ReflectionHelpers.getField(c.get(), "runnable");
            // The countdown runnable must be posted first; otherwise the check after destroy would
            // pass trivially.
            AppRun.waitFor("the countdown", () -> countdown.hasCallbacks(tick));
            c.pause().stop().destroy();
            // Destroying the screen must remove the pending tick from its handler.
            assertFalse(countdown.hasCallbacks(tick));
        }
    }
}
