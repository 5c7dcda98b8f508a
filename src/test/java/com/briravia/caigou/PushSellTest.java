/*
 * Tests the reseller side of the app under Robolectric: certification screens, store settings,
 * picking platform goods, managing shop goods and handling sales orders. Each test gets an
 * in-process backend from AppRun, seeds or changes its State directly, drives the screens by
 * clicks and typed text, and then checks both the widgets and the backend records the screens
 * changed. Screens load their data asynchronously, so almost every check goes through
 * AppRun.waitFor, and a later screen is reached by following the one the click started. Results of
 * child screens are handed back by hand with returnResult before the parent is read. Backend state
 * must be seeded before the screen that loads it is opened.
 */
package com.briravia.caigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.content.ClipboardManager;
import android.content.Context;

import com.umeng.socialize.media.UMWeb;

import com.briravia.caigou.activity.ZMainActivity;
import com.briravia.caigou.pushhand.activity.AuthenticationActivity;
import com.briravia.caigou.pushhand.activity.CollectAuthenticationInfoActivity;
import com.briravia.caigou.pushhand.activity.PushMainActivity;
import com.briravia.caigou.pushhand.activity.ShopAuthenticationResultActivity;
import com.briravia.caigou.pushhand.fragment.CustomGoodsFragment;
import com.briravia.caigou.pushhand.fragment.PushClosedFragment;
import com.briravia.caigou.pushhand.fragment.ResellGoodsFragment;
import com.briravia.caigou.pushhand.fragment.PushWaitGetFragment;
import com.briravia.caigou.pushhand.fragment.PushWaitPayFragment;
import com.briravia.caigou.pushhand.fragment.PushWaitSendFragment;
import com.briravia.caigou.utils.PropertyConfig;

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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import backend.Backend;
import backend.State;

/** Reseller shop, goods and sales, as the seed's reseller (user 2, store 1), from PushMainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // tall enough for whole lists
public class PushSellTest {

    /**
     * Runs AppRun.settle after every test so no work a test leaves pending is still running when
     * the next test starts.
     */
    @After
    public void settle() {
        AppRun.settle();
    }

    /**
     * Backend of the current test; tests read and change backend.state() to seed data and to check
     * what the screens sent.
     */
    private Backend backend;

    @Before
    public void setUp() {
        // JUnit builds a new instance for each test, so each test works with the backend returned
        // here.
        backend = AppRun.backend();
    }

    /** Logs in as the app saves a reseller and opens the reseller main screen; returns it. */
    private PushMainActivity resellerMain() {
        // Logs in as user 2 with login type 2 and store 1; these are written before the screen
        // opens, so it starts already logged in as that reseller.
        PropertyConfig p = PropertyConfig.getInstance(AppRun.app());
        p.save("USER_ID", 2);
        p.save("IS_LOGIN", true);
        p.save("LOGIN_TYPE", 2);
        p.save("PUSH_ID", 1);
        p.save("STORE_ID", 1);
        // Calling this again gives a fresh main screen, which is how a test sees backend changes
        // made after the first visit.
        return AppRun.open(PushMainActivity.class, new Intent());
    }

    /** Opens the section behind one of the main screen's entries. */
    private static Activity section(PushMainActivity main, int entry) throws Exception {
        // The entry is a view id on the main screen; the click starts a new screen and follow
        // returns that started screen for the test to drive.
        main.findViewById(entry).performClick();
        return AppRun.follow(main);
    }

    private static String text(Activity a, int id) {
        // Searches the whole window through the decor view, so views anywhere on the screen are
        // found.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        // Casts without a check, so an id that is missing or is not a TextView fails the test with
        // an exception rather than returning a value.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Hands the result {@code to} set back to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // The intent that started {@code to} is used to match the result to the request the parent
        // made.
        Intent started = to.getIntent();
        // The result code and data that {@code to} set are delivered to the parent's result
        // handling, which the parent only reads after this call.
        shadowOf(from).receiveResult(started, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /**
     * Casting to TextView also covers EditText, so typed input is set the same way as plain
     * labels.
     */
    private static void setText(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    @Test
    public void buyerBecomesResellerThroughTheCertificationScreens() throws Exception {
        // Logs in as user 1 with login type 1 and PUSH_ID 0, a buyer with no shop, and opens the
        // buyer main screen rather than the reseller one.
        PropertyConfig p = PropertyConfig.getInstance(AppRun.app());
        p.save("USER_ID", 1);
        p.save("IS_LOGIN", true);
        p.save("LOGIN_TYPE", 1);
        p.save("PUSH_ID", 0);
        ZMainActivity buyer = AppRun.open(ZMainActivity.class, new Intent());
        buyer.findViewById(R.id.lin_mine).performClick();
        // The mine page fills in after the tab click, so the role switch is only clicked once it
        // exists.
        AppRun.waitFor("mine page", () -> buyer.findViewById(R.id.switch_role_text) != null);
        buyer.findViewById(R.id.switch_role_text).performClick();
        // The role switch asks for confirmation in a popup; its sure button starts the
        // become-a-reseller screen.
        latestPopup().getContentView().findViewById(R.id.tv_sure).performClick();
        Activity become = AppRun.follow(buyer);
        become.findViewById(R.id.tv_apply).performClick();
        Activity kind = AppRun.follow(become);
        kind.findViewById(R.id.enterprise_view).performClick();
        // Choosing enterprise shows the enterprise second step in the same screen, not a new one.
        assertEquals(View.VISIBLE, kind.findViewById(R.id.linear_authentication_enterprise_second_step).getVisibility());
        kind.findViewById(R.id.title_back_image).performClick(); // back to the first step, not closed
        assertEquals(View.VISIBLE, kind.findViewById(R.id.linear_authentication_first_step).getVisibility());
        // The back button in the second step returns to the first step and must leave the screen
        // open.
        assertTrue(!kind.isFinishing());
        kind.findViewById(R.id.personal_view).performClick();
        assertEquals(View.VISIBLE, kind.findViewById(R.id.linear_authentication_personal_second_step).getVisibility());
        kind.findViewById(R.id.personal_free_man_view).performClick();

        Activity identity = AppRun.follow(kind);
        // Submitting with both fields empty must show the real-name toast first, so name is
        // checked before the ID card.
        identity.findViewById(R.id.title_right_operate_text).performClick();
        assertEquals(identity.getString(R.string.screens_input_real_name), ShadowToast.getTextOfLatestToast());
        setText(identity, R.id.edit_real_name, "李采购");
        identity.findViewById(R.id.title_right_operate_text).performClick();
        // With the name set but the ID card empty, the ID-card toast follows; only the third
        // submit starts the next screen.
        assertEquals(identity.getString(R.string.screens_input_id_card), ShadowToast.getTextOfLatestToast());
        setText(identity, R.id.edit_id_card, "440305199202021111");
        identity.findViewById(R.id.title_right_operate_text).performClick();

        Activity shopInfo = AppRun.follow(identity);
        setText(shopInfo, R.id.hand_shop_name_text, "李记蔬菜");
        setText(shopInfo, R.id.hand_shop_phone_text, "13800000001");
        shopInfo.findViewById(R.id.area_view).performClick();
        Activity region = AppRun.follow(shopInfo);
        RecyclerView regions = region.findViewById(R.id.recycleView);
        // Province, city and district are picked in this order; each level loads after the
        // previous click, so each row is waited for before it is clicked.
        for (String name : new String[]{"广东省", "深圳市", "南山区"}) {
            AppRun.waitFor(name, () -> row(regions, R.id.tv_region, name) != null);
            row(regions, R.id.tv_region, name).performClick();
        }
        // The region screen's result goes back to the shop form only through returnResult; the
        // area text is read after it.
        returnResult(shopInfo, region);
        // The three picked names are shown joined with no separator.
        assertEquals("广东省深圳市南山区", text(shopInfo, R.id.hand_shop_area_text));
        shopInfo.findViewById(R.id.summary_view).performClick();
        Activity summary = AppRun.follow(shopInfo);
        setText(summary, R.id.shop_summary_edit, "社区蔬菜小店");
        // The counter shows the character count of the summary; the six-character summary typed
        // above gives 6.
        assertEquals("6", text(summary, R.id.summary_text_length_text));
        summary.findViewById(R.id.title_right_operate_text).performClick();
        returnResult(shopInfo, summary);
        assertEquals("社区蔬菜小店", text(shopInfo, R.id.hand_shop_summary_text));

        shopInfo.findViewById(R.id.title_right_operate_text).performClick();
        Activity result = AppRun.follow(shopInfo);
        // The result screen is identified by its page title, the review-status string.
        assertEquals(result.getString(R.string.hand_examines_status_text), text(result, R.id.title_page_name));
        // No screen of the flow sends anything (the code declares no endpoint for it): the buyer has no shop yet.
        assertTrue(backend.state().storeOfUser(1) == null);
    }

    @Test
    public void eachCertificationKindHandsItsOwnTypeOn() throws Exception {
        // Opens the certification kind screen on its own, with no login set up, to check only the
        // intents it starts.
        Activity kind = AppRun.open(AuthenticationActivity.class, new Intent());
        kind.findViewById(R.id.enterprise_view).performClick();
        kind.findViewById(R.id.merchant_store_view).performClick();
        // nextScreen reads the started intent without opening it; enterprise plus merchant store
        // hands on SUPERMARKET.
        assertEquals("SUPERMARKET", AppRun.nextScreen(kind).getStringExtra("authentication_type"));
        // Back returns to the first step, so personal can be chosen in the same screen instance.
        kind.findViewById(R.id.title_back_image).performClick();
        kind.findViewById(R.id.personal_view).performClick();
        kind.findViewById(R.id.personal_free_man_view).performClick();
        // Personal plus freelance hands on FREELANCE, under the same extra key.
        assertEquals("FREELANCE", AppRun.nextScreen(kind).getStringExtra("authentication_type"));
    }

    @Test
    public void identityStepHandsNameIdCardAndKindToTheShopForm() throws Exception {
        // The kind arrives as an extra, as the kind screen sends it, and must be passed on
        // unchanged.
        Activity identity = AppRun.open(CollectAuthenticationInfoActivity.class,
                new Intent().putExtra("authentication_type", "FREELANCE"));
        setText(identity, R.id.edit_real_name, "李采购");
        setText(identity, R.id.edit_id_card, "440305199202021111");
        identity.findViewById(R.id.title_right_operate_text).performClick();
        Intent next = AppRun.nextScreen(identity);
        // All three values travel in the next intent, so the shop form has both the identity and
        // the kind.
        assertEquals("李采购", next.getStringExtra("real_name"));
        assertEquals("440305199202021111", next.getStringExtra("id_card"));
        assertEquals("FREELANCE", next.getStringExtra("authentication_type"));
    }

    @Test
    public void reviewResultAfterTheShopFormShowsUnderReview() throws Exception {
        // Opened with an empty intent, the result screen still shows its under-review state.
        Activity result = AppRun.open(ShopAuthenticationResultActivity.class, new Intent());
        View image = result.findViewById(R.id.hand_examines_background_image);
        // Compares the drawable's source resource id, since two drawables cannot be compared
        // directly.
        assertEquals(R.mipmap.hand_authentication_examining, shadowOf(image.getBackground()).getCreatedFromResId());
    }

    @Test
    public void resellerSettingsShowTheShopReviewState() throws Exception {
        // Marks store 1's review as "0" before the main screen opens; the settings screens then
        // show the in-progress text.
        backend.state().setStoreReview(1, "0");
        PushMainActivity main = resellerMain();
        Activity setting = section(main, R.id.tv_tab_setting);
        // The settings page loads the store after opening; waiting on its name makes sure the
        // store data is present before navigating on.
        AppRun.waitFor("the store", () -> text(setting, R.id.shop_name_text).equals("王小店生鲜便利"));
        setting.findViewById(R.id.shop_view).performClick();
        Activity shopInfo = AppRun.follow(setting);
        assertEquals(shopInfo.getString(R.string.hand_shop_examines_ing_text), text(shopInfo, R.id.examines_status_text));
        assertEquals("王小店生鲜便利", text(shopInfo, R.id.hand_shop_name_text));

        backend.state().setStoreReview(1, "2"); // refused: seen on the next visit
        // A second main screen is opened so the settings page loads the store again with the
        // changed review value.
        PushMainActivity again = resellerMain();
        Activity setting2 = section(again, R.id.tv_tab_setting);
        AppRun.waitFor("the store", () -> text(setting2, R.id.shop_name_text).equals("王小店生鲜便利"));
        // The refused state is checked on the personal info screen, so both entries of settings
        // show the review state.
        setting2.findViewById(R.id.personal_view).performClick();
        Activity personal = AppRun.follow(setting2);
        assertEquals(personal.getString(R.string.hand_shop_examines_refuse_text), text(personal, R.id.examines_status_text));
    }

    @Test
    public void dashboardShowsShopAccountAndGoods() throws Exception {
        Activity shop = section(resellerMain(), R.id.tv_tab_shop);
        // The goods-count label is filled in once the goods load; its prefix marks that moment.
        AppRun.waitFor("goods count", () -> text(shop, R.id.tv_goods_num).startsWith("共"));
        assertEquals("王小店生鲜便利", text(shop, R.id.tv_shop_name));
        AppRun.waitFor("account", () -> text(shop, R.id.tv_turnover_num).equals("4")); // paid orders (3, 4)
        // The shop's seeded goods give a count of three in the label.
        assertEquals("共3件商品", text(shop, R.id.tv_goods_num));
        shop.findViewById(R.id.tv_into_order_detail).performClick();
        // The regex removes everything up to the last dot, so a name such as
        // ".pushhand.activity.PushOrderActivity" becomes "PushOrderActivity".
        assertEquals("PushOrderActivity", AppRun.nextScreen(shop).getComponent().getShortClassName().replaceAll(".*\\.", ""));
    }

    @Test
    public void shopPageCopiesInviteCodeAndSharesInvitation() throws Exception {
        Activity shop = section(resellerMain(), R.id.tv_tab_shop);
        AppRun.waitFor("store", () -> text(shop, R.id.tv_shop_name).equals("王小店生鲜便利"));
        shop.findViewById(R.id.tv_into_shop).performClick();
        Activity manage = AppRun.follow(shop);
        // Invite code and address come from the seeded store; the address is shown with a label
        // and two spaces before the text.
        assertEquals("WX8888", text(manage, R.id.tv_invite_code));
        assertEquals("地址  南山区科技园南区12栋底商科技园社区", text(manage, R.id.tv_shop_address));

        manage.findViewById(R.id.tv_copy).performClick();
        ClipboardManager cm = (ClipboardManager) manage.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must put the invite code as the first item of the primary clip and show
        // a toast.
        assertEquals("WX8888", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getLatestToast() != null);

        manage.findViewById(R.id.tv_share).performClick();
        // The share button shows a popup; the latest popup window of the application is that one.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.linear_wx).performClick();
        // A second passes so the popup can close after the share choice.
        AppRun.pass(Duration.ofSeconds(1));
        assertTrue(!pop.isShowing());
        // Reads the screen's private field named web through reflection, since the share content
        // is not shown in any view.
        UMWeb web = ReflectionHelpers.getField(manage, "web");
        // The URL is built on the backend's base URL with userId 2, the USER_ID saved by
        // resellerMain.
        assertEquals(backend.baseUrl() + "/memberapi/push_hands/html/invitation_code.html?userId=2", web.toUrl());
        assertTrue(web.getDescription().contains("王小店生鲜便利"));
    }

    /** The row of a list whose name text reads {@code name}. */
    private static View row(RecyclerView list, int nameId, String name) {
        // Only rows currently attached to the list are scanned; rows outside the screen are not
        // found, which is why the class asks for a tall screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            TextView t = v.findViewById(nameId);
            // contentEquals compares the text as characters, so a styled or other CharSequence
            // still matches the plain name.
            if (t != null && name.contentEquals(t.getText())) return v;
        }
        // Null means no visible row has the name; tests use this both to wait for a row and to
        // assert it is gone.
        return null;
    }

    private static PopupWindow latestPopup() {
        // Each new popup becomes the latest, so after every click that opens one this returns the
        // popup just shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void pickGoodsAddsToShopWithRecommendWord() throws Exception {
        PushMainActivity main = resellerMain();
        FragmentActivity pick = (FragmentActivity) section(main, R.id.tv_tab_pick);
        // The category pages are fragments added after loading; the first one holds the first
        // category's goods.
        AppRun.waitFor("category pages", () -> !pick.getSupportFragmentManager().getFragments().isEmpty());
        Fragment veg = pick.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = veg.getView().findViewById(R.id.goods_recycler_view);
        AppRun.waitFor("goods rows", () -> row(list, R.id.goods_name_text, "本地菠菜") != null);
        // The recommend-state mark is visible on goods already in the shop and hidden on goods not
        // yet added.
        assertEquals(View.VISIBLE, row(list, R.id.goods_name_text, "山东大白菜").findViewById(R.id.recommend_state_image).getVisibility());
        assertEquals(View.GONE, row(list, R.id.goods_name_text, "本地菠菜").findViewById(R.id.recommend_state_image).getVisibility());

        row(list, R.id.goods_name_text, "本地菠菜").findViewById(R.id.goods_operate_image).performClick();
        // The operate popup's recommend entry opens a second popup for the recommend word, which
        // replaces it as the latest.
        latestPopup().getContentView().findViewById(R.id.goods_recommend_text).performClick();
        AppRun.waitFor("recommend word pop-up", () -> latestPopup().getContentView().findViewById(R.id.edit_recommend_content) != null);
        View word = latestPopup().getContentView();
        ((EditText) word.findViewById(R.id.edit_recommend_content)).setText("惠州当天菠菜");
        word.findViewById(R.id.sure_operate_text).performClick();
        // mine(2) finds store 1's goods made from platform goods 2; the wait ends once that record
        // exists with the typed word as its summary.
        AppRun.waitFor("summary saved", () -> mine(2) != null && "惠州当天菠菜".equals(mine(2).summary));
        // Goods added by recommending are stored with style RECOMMEND and status IN, so they go on
        // sale at once.
        assertEquals("RECOMMEND", mine(2).style);
        assertEquals("IN", mine(2).status);
        // The list row updates after the save, so its mark is waited for rather than checked once.
        AppRun.waitFor("row marked as added", () -> {
            View r = row(list, R.id.goods_name_text, "本地菠菜");
            return r != null && r.findViewById(R.id.recommend_state_image).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void pickedGoodsDetailPlaysVideoRefusesDoublesAndCutsLongWords() throws Exception {
        PushMainActivity main = resellerMain();
        FragmentActivity pick = (FragmentActivity) section(main, R.id.tv_tab_pick);
        AppRun.waitFor("category pages", () -> !pick.getSupportFragmentManager().getFragments().isEmpty());
        RecyclerView list = pick.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.goods_recycler_view);
        // shown waits for the row, since the category list can still be reloading when the test
        // reaches it.
        shown(list, R.id.goods_name_text, "山东大白菜").findViewById(R.id.goods_icon).performClick();
        Activity detail = AppRun.follow(pick);
        AppRun.waitFor("detail", () -> text(detail, R.id.tv_good_name).equals("山东大白菜"));

        // The video id comes from the goods media (third_id).
        detail.findViewById(R.id.iv_video_start).performClick();
        // The player screen receives the id under the extra key videoId.
        assertEquals("vid_goods_1", AppRun.nextScreen(detail).getStringExtra("videoId"));

        // Already in the shop: refused with the server's message, nothing added.
        int before = backend.state().storeGoods.size();
        // Recommending goods the shop already holds is refused with the backend's message, and the
        // count of shop goods must stay the same.
        detail.findViewById(R.id.one_key_recommend).performClick();
        AppRun.waitFor("refusal", () -> "该商品已在店铺中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, backend.state().storeGoods.size());

        // Put back on sale after deletion: the same shop goods comes back, and a word over 20 characters is cut to 20.
        backend.state().storeGoods(11).status = "DEL";
        // With store goods 11 marked DEL, recommending again reaches the word popup instead of the
        // refusal.
        detail.findViewById(R.id.one_key_recommend).performClick();
        AppRun.waitFor("recommend word pop-up", () -> latestPopup() != null && latestPopup().isShowing());
        View word = latestPopup().getContentView();
        ((EditText) word.findViewById(R.id.edit_recommend_content)).setText("一二三四五六七八九十一二三四五六七八九十多");
        word.findViewById(R.id.sure_operate_text).performClick();
        AppRun.waitFor("summary saved", () -> "一二三四五六七八九十一二三四五六七八九十".equals(backend.state().storeGoods(11).summary));
        // The deleted record is reused: set back to IN while the total count of shop goods is
        // unchanged.
        assertEquals("IN", backend.state().storeGoods(11).status);
        assertEquals(before, backend.state().storeGoods.size());
    }

    private static Fragment frag(FragmentActivity a, Class<?> cls) {
        // Returns the first added fragment of the class, or null while none is added yet.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f;
        return null;
    }

    /** Clicks the row's operation and confirms in the tip pop-up. */
    private static void operateAndConfirm(View row) {
        // The row's operation button opens a tip popup; only its sure button carries out the
        // action.
        row.findViewById(R.id.tv_operation).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void salesOrdersCancelUnpaidAndShipPaid() throws Exception {
        // Adds a store 1 order whose 3 is the count the paid row later shows; it is paid at once
        // so it lands in the waiting-to-send tab.
        int bought = backend.state().addStoreOrder(1, 5, 14, 3, 0); // a customer buys in the shop ...
        backend.state().payStoreOrder(bought); // ... and pays
        Activity shop = section(resellerMain(), R.id.tv_tab_shop);
        AppRun.waitFor("store", () -> text(shop, R.id.tv_shop_name).equals("王小店生鲜便利"));
        shop.findViewById(R.id.tv_into_order_detail).performClick();
        FragmentActivity orders = (FragmentActivity) AppRun.follow(shop);
        // The dot on the send tab appears once there are paid orders that are not shipped yet.
        AppRun.waitFor("undelivered dot", () -> orders.findViewById(R.id.view_send_point).getVisibility() == View.VISIBLE);

        // Each tab is a fragment of the orders screen; the fragment class picks the tab's list.
        RecyclerView waitPay = frag(orders, PushWaitPayFragment.class).getView().findViewById(R.id.recycleview);
        AppRun.waitFor("unpaid order", () -> row(waitPay, R.id.tv_name, "赵老板") != null);
        // The unpaid seeded order is cancelled from its row; the backend then holds it as status
        // 8.
        operateAndConfirm(row(waitPay, R.id.tv_name, "赵老板"));
        AppRun.waitFor("cancelled", () -> backend.state().storeOrder(101).status == 8);

        RecyclerView waitSend = frag(orders, PushWaitSendFragment.class).getView().findViewById(R.id.recycleview);
        AppRun.waitFor("paid order", () -> row(waitSend, R.id.tv_name, "孙先生") != null);
        // The row shows the order's goods count in this bracketed text.
        assertEquals("(购买共3件商品)", text(row(waitSend, R.id.tv_name, "孙先生"), R.id.tv_goods_num));
        operateAndConfirm(row(waitSend, R.id.tv_name, "孙先生"));
        // Shipping the paid order sets its status to 4.
        AppRun.waitFor("shipped", () -> backend.state().storeOrder(bought).status == 4);
        // After shipping, the row leaves the waiting-to-send list and shows up in the shipped
        // list.
        AppRun.waitFor("gone from the waiting list", () -> row(waitSend, R.id.tv_name, "孙先生") == null);
        RecyclerView waitGet = frag(orders, PushWaitGetFragment.class).getView().findViewById(R.id.recycleview);
        AppRun.waitFor("in the shipped list", () -> row(waitGet, R.id.tv_name, "孙先生") != null);
    }

    @Test
    public void orderDetailListsItsGoodsRefusesCancelOnceBuyerHasPaidAndClosedTabListsCancelled() throws Exception {
        Activity shop = section(resellerMain(), R.id.tv_tab_shop);
        AppRun.waitFor("store", () -> text(shop, R.id.tv_shop_name).equals("王小店生鲜便利"));
        shop.findViewById(R.id.tv_into_order_detail).performClick();
        FragmentActivity orders = (FragmentActivity) AppRun.follow(shop);
        RecyclerView closed = frag(orders, PushClosedFragment.class).getView().findViewById(R.id.recycleview);
        // The closed tab loads on its own; waiting for any item is enough before looking for the
        // seeded rows.
        AppRun.waitFor("closed orders", () -> closed.getAdapter().getItemCount() > 0);
        assertTrue(row(closed, R.id.tv_name, "钱阿姨") != null); // 106, cancelled (8)
        assertTrue(row(closed, R.id.tv_name, "赵老板") != null); // 107, closed (9)

        RecyclerView waitPay = frag(orders, PushWaitPayFragment.class).getView().findViewById(R.id.recycleview);
        // Clicking the unpaid order's row opens its detail screen.
        shown(waitPay, R.id.tv_name, "赵老板").performClick();
        Activity detail = AppRun.follow(orders);
        // The operation button becomes visible once the detail has loaded.
        AppRun.waitFor("detail", () -> detail.findViewById(R.id.tv_operation).getVisibility() == View.VISIBLE);
        assertEquals("赵老板", text(detail, R.id.tv_name));
        ListView goods = detail.findViewById(R.id.lv_goods);
        State.StoreOrder ordered = backend.state().storeOrder(101);
        // The detail lists one line per item of order 101.
        assertEquals(ordered.items.size(), goods.getAdapter().getCount());
        // Builds the first line from the adapter directly, so it is checked even when the list has
        // not laid it out.
        View line = goods.getAdapter().getView(0, null, goods);
        assertEquals(backend.state().storeGoods(ordered.items.get(0).storeGoodsId).goodsName,
                ((TextView) line.findViewById(R.id.tv_good_name)).getText().toString());

        // Paying in the backend while the detail is open makes the screen's cancel out of date.
        backend.state().payStoreOrder(101); // the buyer pays meanwhile
        detail.findViewById(R.id.tv_operation).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_sure).performClick();
        // The cancel is refused with the backend's status message, and order 101 stays at status
        // 3, the value it has after payment.
        AppRun.waitFor("refusal", () -> "订单当前状态不能进行该操作".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, backend.state().storeOrder(101).status);
    }

    /** The row showing {@code name}, once the list shows it (lists may reload meanwhile). */
    private static View shown(RecyclerView list, int id, String name) {
        // A one-slot array lets the waiting lambda store the row it found.
        View[] found = new View[1];
        // The assignment inside the condition keeps the row from the last check, so the row
        // returned is one the list showed at that moment.
        AppRun.waitFor(name, () -> (found[0] = row(list, id, name)) != null);
        return found[0];
    }

    /** Opens the row's menu, picks {@code action} and confirms. */
    private static void shelfAction(View row, int action) {
        // The row's menu opens a popup of actions; the chosen action opens a confirm popup, which
        // then becomes the latest.
        row.findViewById(R.id.hand_type_goods_operate).performClick();
        latestPopup().getContentView().findViewById(action).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void manageGoodsTakesOffShelfDeletesAndPutsBack() throws Exception {
        Activity shop = section(resellerMain(), R.id.tv_tab_shop);
        AppRun.waitFor("goods", () -> text(shop, R.id.tv_goods_num).startsWith("共"));
        shop.findViewById(R.id.tv_into_goods_detail).performClick();
        FragmentActivity manage = (FragmentActivity) AppRun.follow(shop);
        // The first fragment of the goods-management screen holds the list for the current kind of
        // goods, starting with goods on sale.
        RecyclerView all = manage.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.type_goods_recycler_view);
        AppRun.waitFor("goods on sale", () -> row(all, R.id.hand_type_goods_name, "手工卤水豆腐") != null);
        assertTrue(row(all, R.id.hand_type_goods_name, "土猪五花肉") == null); // off shelf

        // Taking the goods off shelf sets store goods 14 to OUT and drops its row from the on-sale
        // list.
        shelfAction(shown(all, R.id.hand_type_goods_name, "手工卤水豆腐"), R.id.out_image);
        AppRun.waitFor("taken off", () -> "OUT".equals(backend.state().storeGoods(14).status));
        AppRun.waitFor("gone from the list", () -> row(all, R.id.hand_type_goods_name, "手工卤水豆腐") == null);

        // The kind switch changes the title and reloads the same list with the off-shelf goods.
        manage.findViewById(R.id.goods_type_view).performClick();
        latestPopup().getContentView().findViewById(R.id.type_goods_text).performClick();
        assertEquals("已下架", text(manage, R.id.title_page_text));
        // Both the goods just taken off and the goods seeded off shelf must appear.
        AppRun.waitFor("goods off shelf", () -> row(all, R.id.hand_type_goods_name, "手工卤水豆腐") != null
                && row(all, R.id.hand_type_goods_name, "土猪五花肉") != null);
        // In the off-shelf list, delete sets goods 14 to DEL and put-back sets goods 13 to IN.
        shelfAction(shown(all, R.id.hand_type_goods_name, "手工卤水豆腐"), R.id.delete_image);
        AppRun.waitFor("deleted", () -> "DEL".equals(backend.state().storeGoods(14).status));
        shelfAction(shown(all, R.id.hand_type_goods_name, "土猪五花肉"), R.id.in_image);
        AppRun.waitFor("back on sale", () -> "IN".equals(backend.state().storeGoods(13).status));
        // Both actions remove their rows, so the off-shelf list ends with neither of them.
        AppRun.waitFor("list emptied", () -> row(all, R.id.hand_type_goods_name, "土猪五花肉") == null
                && row(all, R.id.hand_type_goods_name, "手工卤水豆腐") == null);
    }

    @Test
    public void shopTabsSplitOwnAndResoldAndDetailTogglesShelf() throws Exception {
        Activity shop = section(resellerMain(), R.id.tv_tab_shop);
        AppRun.waitFor("store", () -> text(shop, R.id.tv_shop_name).equals("王小店生鲜便利"));
        shop.findViewById(R.id.tv_into_shop).performClick();
        FragmentActivity manage = (FragmentActivity) AppRun.follow(shop);
        // The shop screen splits goods into tabs; the own-goods tab shows the shop's own goods and
        // not resold ones.
        RecyclerView own = frag(manage, CustomGoodsFragment.class).getView().findViewById(R.id.recycleview);
        AppRun.waitFor("own goods", () -> row(own, R.id.tv_good_name, "手工卤水豆腐") != null);
        assertTrue(row(own, R.id.tv_good_name, "赣南脐橙") == null);
        // The resold tab's fragment is only added after its tab is clicked, so the test waits for
        // it and its view.
        manage.findViewById(R.id.rel_resell_goods).performClick();
        AppRun.waitFor("resold tab", () -> frag(manage, ResellGoodsFragment.class) != null
                && frag(manage, ResellGoodsFragment.class).getView() != null);
        RecyclerView resold = frag(manage, ResellGoodsFragment.class).getView().findViewById(R.id.recycleview);
        AppRun.waitFor("resold goods", () -> row(resold, R.id.tv_good_name, "赣南脐橙") != null);
        assertTrue(row(resold, R.id.tv_good_name, "手工卤水豆腐") == null);
        // Resold goods that are off shelf are not listed.
        assertTrue(row(resold, R.id.tv_good_name, "土猪五花肉") == null); // off shelf

        row(resold, R.id.tv_good_name, "赣南脐橙").performClick();
        Activity detail = AppRun.follow(manage);
        // For goods on sale the detail button reads 下架; the wait also makes sure the detail has
        // loaded.
        AppRun.waitFor("detail", () -> text(detail, R.id.goods_status_operate_text).equals("下架"));
        detail.findViewById(R.id.goods_status_operate_text).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_sure).performClick();
        // Confirming takes store goods 12 off shelf, the button then reads 上架, and the resold tab
        // drops the row.
        AppRun.waitFor("off shelf", () -> "OUT".equals(backend.state().storeGoods(12).status));
        AppRun.waitFor("button turns", () -> text(detail, R.id.goods_status_operate_text).equals("上架"));
        AppRun.waitFor("shop tab follows", () -> row(resold, R.id.tv_good_name, "赣南脐橙") == null);
    }

    /** Presses the submit of the option picker on show (its first items are chosen). */
    private static void pickFirstOption(Activity a) {
        // The picker is a dialog, not a popup window, so the latest dialog is used.
        AppRun.waitFor("option picker", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ArrayList<View> found = new ArrayList<>();
        // Looks for the submit button by the app's done string and, if none is found, by 确定; the
        // first match is clicked, so the picker's default items are kept.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, a.getString(R.string.hand_goods_type_done), View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT);
        }
        found.get(0).performClick();
        // A second passes so the dialog closes and its choice reaches the screen.
        AppRun.pass(Duration.ofSeconds(1));
    }

    @Test
    public void addOwnGoodsWithAPhotoPutsItOnSale() throws Exception {
        // Writes a 40 by 40 PNG into the app's pictures folder, creating the folder first, so the
        // local photo picker has a file to list.
        File photo = new File(AppRun.app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "fuzhu.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity shop = section(resellerMain(), R.id.tv_tab_shop);
        AppRun.waitFor("goods", () -> text(shop, R.id.tv_goods_num).startsWith("共"));
        shop.findViewById(R.id.tv_into_goods_detail).performClick();
        Activity manage = AppRun.follow(shop);
        manage.findViewById(R.id.add_new_goods_text).performClick();
        latestPopup().getContentView().findViewById(R.id.custom_goods_view).performClick();
        Activity add = AppRun.follow(manage);
        // The save button stays disabled until all sections are filled.
        assertFalse(add.findViewById(R.id.goods_save_operate_text).isEnabled());   // until the sections are filled

        add.findViewById(R.id.add_goods_info_view).performClick();
        Activity info = AppRun.follow(add);
        setText(info, R.id.edit_name_content, "农家腐竹");
        setText(info, R.id.edit_recommend_content, "手工晾晒");
        info.findViewById(R.id.goods_type_view).performClick();
        pickFirstOption(info);
        info.findViewById(R.id.save_info_text).performClick();
        // Each section screen returns its values by result, and the form only shows them after
        // returnResult.
        returnResult(add, info);
        assertEquals("农家腐竹", text(add, R.id.goods_name_text));

        add.findViewById(R.id.add_goods_unit_view).performClick();
        Activity unit = AppRun.follow(add);
        setText(unit, R.id.edit_stock_content, "50");
        unit.findViewById(R.id.stock_unit_view).performClick();
        // Stock unit and amount unit each open their own picker, so the first option is taken
        // twice.
        pickFirstOption(unit);
        setText(unit, R.id.edit_amount_content, "5");
        unit.findViewById(R.id.amount_unit_view).performClick();
        pickFirstOption(unit);
        setText(unit, R.id.edit_original_content, "广东河源");
        unit.findViewById(R.id.save_info_text).performClick();
        returnResult(add, unit);

        add.findViewById(R.id.add_goods_price_view).performClick();
        Activity price = AppRun.follow(add);
        setText(price, R.id.edit_price_content, "8.5");
        setText(price, R.id.postage_amount_edit, "0");
        price.findViewById(R.id.save_info_text).performClick();
        returnResult(add, price);

        add.findViewById(R.id.AddPicImageView).performClick();
        latestPopup().getContentView().findViewById(R.id.bendi).performClick();
        Activity picker = AppRun.follow(add);
        // The picker's first content child is a group whose first child is the photo list and
        // second child the OK button.
        ViewGroup list = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) list.getChildAt(0)).performItemClick(null, 0, 0); // the photo
        list.getChildAt(1).performClick(); // OK
        returnResult(add, picker);

        // With info, unit, price and photo all filled, the save button is enabled.
        assertTrue(add.findViewById(R.id.goods_save_operate_text).isEnabled());
        add.findViewById(R.id.goods_save_operate_text).performClick();
        // Save asks how to save; this choice saves and puts the goods on sale.
        latestPopup().getContentView().findViewById(R.id.saving_on_shelves_view).performClick();
        State.StoreGoods[] made = new State.StoreGoods[1];
        AppRun.waitFor("own goods saved", () -> {
            // Scans all shop goods by name and keeps the last match.
            for (State.StoreGoods sg : backend.state().storeGoods) if ("农家腐竹".equals(sg.goodsName)) made[0] = sg;
            return made[0] != null;
        });
        // Own goods are stored with style FREE, on sale, with the typed price and recommend text
        // and one image.
        assertEquals("FREE", made[0].style);
        assertEquals("IN", made[0].status);
        assertEquals(8.5, made[0].salePrice, 0.001);
        assertEquals("手工晾晒", made[0].summary);
        assertEquals(1, made[0].images.size());
        // The saved image name must be the end of an uploaded key whose bytes have the same length
        // as the photo file.
        assertTrue(backend.state().uploads.entrySet().stream() // the photo went up to the issued object key
                .anyMatch(e -> e.getKey().endsWith(made[0].images.get(0)) && e.getValue().length == photo.length()));
    }

    /** Types a price into the price editor and saves; returns the toast shown, if any. */
    private static String savePrice(Activity price, String value) {
        setText(price, R.id.edit_price_content, value);
        price.findViewById(R.id.save_info_text).performClick();
        // ShadowToast keeps the latest toast, so if this save shows none the text returned is from
        // an earlier toast.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the editor of the shop's own 手工卤水豆腐 from the shop's goods list. */
    private Activity editTofu() throws Exception {
        // Reaches the editor through the shop page, the goods-management list and the row's edit
        // action, waiting at each load.
        Activity shop = section(resellerMain(), R.id.tv_tab_shop);
        AppRun.waitFor("goods", () -> text(shop, R.id.tv_goods_num).startsWith("共"));
        shop.findViewById(R.id.tv_into_goods_detail).performClick();
        FragmentActivity manage = (FragmentActivity) AppRun.follow(shop);
        RecyclerView all = manage.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.type_goods_recycler_view);
        shown(all, R.id.hand_type_goods_name, "手工卤水豆腐").findViewById(R.id.hand_type_goods_operate).performClick();
        latestPopup().getContentView().findViewById(R.id.edit_image).performClick();
        Activity edit = AppRun.follow(manage);
        // The editor loads the goods after opening; the name shows when it has.
        AppRun.waitFor("goods loaded", () -> text(edit, R.id.goods_name_text).equals("手工卤水豆腐"));
        return edit;
    }

    @Test
    public void editOwnGoodsChecksThePriceAndSavesThroughTheVideoStep() throws Exception {
        Activity edit = editTofu();

        edit.findViewById(R.id.price_edit_text).performClick();
        Activity price = AppRun.follow(edit);
        // An empty price gives one tip, a price of 0 another, and the price screen stays open
        // after both.
        assertEquals(price.getString(R.string.hand_goods_tip_6), savePrice(price, ""));
        assertEquals(price.getString(R.string.hand_goods_tip_3), savePrice(price, "0"));
        assertTrue(!price.isFinishing());
        // A valid price of 3.5 is saved and handed back to the editor.
        savePrice(price, "3.5");
        returnResult(edit, price);

        edit.findViewById(R.id.video_operate).performClick();
        Activity video = AppRun.follow(edit);
        // Goods 14 has no video, so the current-video section is hidden.
        assertEquals(View.GONE, video.findViewById(R.id.rel_current_video).getVisibility()); // it has no video
        // Saving from the video step sends the whole edit; the price reaches the backend only
        // then.
        video.findViewById(R.id.title_right_operate_text).performClick();
        AppRun.waitFor("saved", () -> backend.state().storeGoods(14).salePrice == 3.5);
        // The edit keeps the existing photo name and the FREE style, and both edit screens close
        // after saving.
        assertEquals("[store_goods_14]", backend.state().storeGoods(14).images.toString()); // its photo kept
        assertEquals("FREE", backend.state().storeGoods(14).style);
        AppRun.waitFor("edit screens closed", () -> video.isFinishing() && edit.isFinishing());
    }

    @Test
    public void personalisedPlatformGoodsJoinsTheShopOnceOnly() throws Exception {
        PushMainActivity main = resellerMain();
        FragmentActivity pick = (FragmentActivity) section(main, R.id.tv_tab_pick);
        AppRun.waitFor("category pages", () -> !pick.getSupportFragmentManager().getFragments().isEmpty());
        RecyclerView list = pick.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.goods_recycler_view);

        shown(list, R.id.goods_name_text, "本地菠菜").findViewById(R.id.goods_operate_image).performClick();
        // The goods-edit entry of the operate popup opens the editor for platform goods not yet in
        // the shop.
        latestPopup().getContentView().findViewById(R.id.goods_edit_operate_text).performClick();
        Activity edit = AppRun.follow(pick);
        AppRun.waitFor("goods loaded", () -> text(edit, R.id.goods_name_text).equals("本地菠菜"));
        edit.findViewById(R.id.price_edit_text).performClick();
        Activity price = AppRun.follow(edit);
        savePrice(price, "3.9");
        returnResult(edit, price);
        // Saving the edited platform goods adds it to store 1 as RECOMMEND with the new price 3.9.
        edit.findViewById(R.id.goods_save_operate_text).performClick();
        AppRun.waitFor("in the shop", () -> mine(2) != null);
        assertEquals("RECOMMEND", mine(2).style);
        assertEquals(3.9, mine(2).salePrice, 0.001);
        AppRun.waitFor("row marked as added", () -> {
            View r = row(list, R.id.goods_name_text, "本地菠菜");
            return r != null && r.findViewById(R.id.recommend_state_image).getVisibility() == View.VISIBLE;
        });

        // Goods already in the shop: refused, nothing added.
        int before = backend.state().storeGoods.size();
        // The same path for goods already in the shop ends in the backend refusal, and the count
        // stays the same.
        row(list, R.id.goods_name_text, "山东大白菜").findViewById(R.id.goods_operate_image).performClick();
        latestPopup().getContentView().findViewById(R.id.goods_edit_operate_text).performClick();
        Activity again = AppRun.follow(pick);
        AppRun.waitFor("goods loaded", () -> text(again, R.id.goods_name_text).equals("山东大白菜"));
        again.findViewById(R.id.goods_save_operate_text).performClick();
        AppRun.waitFor("refusal", () -> "该商品已在店铺中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, backend.state().storeGoods.size());
    }

    /** Store 1's goods made from platform goods {@code goodsId}, if any. */
    private State.StoreGoods mine(int goodsId) {
        // Returns the first match of store 1 and the given platform goods, or null when there is
        // none.
        for (State.StoreGoods sg : backend.state().storeGoods) if (sg.storeId == 1 && sg.goodsId == goodsId) return sg;
        return null;
    }

    @Test
    public void editOwnGoodsDropsADeletedPhoto() throws Exception {
        // Gives goods 14 two photo names before the editor opens, so it shows two photos.
        backend.state().storeGoods(14).images = new ArrayList<>(java.util.Arrays.asList("store_goods_14", "store_goods_14b"));
        Activity edit = editTofu();

        ViewGroup photos = edit.findViewById(R.id.AddPicLayout);
        assertEquals(2, photos.getChildCount());
        // Deleting the first photo and saving leaves only the second name in the backend.
        photos.getChildAt(0).findViewById(R.id.delete_ImageView).performClick();   // the first photo goes
        edit.findViewById(R.id.goods_save_operate_text).performClick();
        // The editor closes once the save succeeds, so finishing marks that the save went through.
        AppRun.waitFor("saved", edit::isFinishing);
        assertEquals("[store_goods_14b]", backend.state().storeGoods(14).images.toString());
    }

    /** Drags the list up at its end, as a finger does, so it loads its next page. */
    private static void dragUp(RecyclerView list) {
        // Scrolls to the last item first, so the drag starts at the end of the list.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRun.pass(Duration.ofMillis(200));
        long t = android.os.SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        // The drag starts at the list's centre; five moves go up 40 pixels each, 20 ms apart, and
        // the release is 200 pixels above the start at 200 ms.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++)
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x, y - 200, 0));
        // A second passes so the next page can load and be added.
        AppRun.pass(Duration.ofSeconds(1));
    }

    @Test
    public void aStatusChangeInAnotherTabReloadsALongListFromItsFirstPage() throws Exception {
        // Ten more paid orders join the seeded paid orders 102 and 103, giving 12, more than one
        // page of 10.
        for (int i = 0; i < 10; i++) backend.state().payStoreOrder(backend.state().addStoreOrder(1, 5, 14, 1, 0));
        Activity shop = section(resellerMain(), R.id.tv_tab_shop);   // with 102 and 103: 12 paid orders, two pages
        AppRun.waitFor("store", () -> text(shop, R.id.tv_shop_name).equals("王小店生鲜便利"));
        shop.findViewById(R.id.tv_into_order_detail).performClick();
        FragmentActivity orders = (FragmentActivity) AppRun.follow(shop);
        RecyclerView waitSend = frag(orders, PushWaitSendFragment.class).getView().findViewById(R.id.recycleview);
        // The first page shows 10 orders; the drag loads the second page, bringing the list to 12.
        AppRun.waitFor("the first page", () -> waitSend.getAdapter().getItemCount() == 10);
        dragUp(waitSend);
        AppRun.waitFor("the second page", () -> waitSend.getAdapter().getItemCount() == 12);

        RecyclerView waitPay = frag(orders, PushWaitPayFragment.class).getView().findViewById(R.id.recycleview);
        // Cancelling an order in the unpaid tab makes the paid tab reload.
        operateAndConfirm(shown(waitPay, R.id.tv_name, "赵老板"));
        AppRun.waitFor("cancelled", () -> backend.state().storeOrder(101).status == 8);
        // The paid list first changes from 12; settling then lets the reload finish.
        AppRun.waitFor("the paid list reloaded", () -> waitSend.getAdapter().getItemCount() != 12);
        AppRun.settle();
        // The reload starts again from page 1, so the list holds 10 orders, not page 1 added to
        // the 12 already shown.
        assertEquals(10, waitSend.getAdapter().getItemCount());   // page 1 again, nothing listed twice
    }
}
