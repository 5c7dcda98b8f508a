/*
 * Robolectric tests of the main screen's home tab, city and market choice, free-shipping coupon
 * pop-up, category browsing and search, run against an in-process backend. setUp writes only the
 * login prefs of user 1, so the market and city come from the backend unless a test saves them
 * first. Each test opens ZMainActivity through main(), finds the home fragment's view by tag,
 * waits until list content arrives, then clicks and checks shown text, the intents started and the
 * backend state. Shared helpers flatten view trees to their texts, collect Goods names from
 * adapters, and scroll rows into view before tapping them, since only bound rows have views.
 */
package com.briravia.caigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briravia.caigou.Dao.ChatDao;
import com.briravia.caigou.activity.MyCouponActivity;
import com.briravia.caigou.activity.SearchActivity;
import com.briravia.caigou.activity.ZMainActivity;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.bean.SearchBean;
import com.briravia.caigou.bean.UserCoupon;
import com.briravia.caigou.fragment.ClassifyFragment;
import com.briravia.caigou.fragment.NewHomeFragment;
import com.briravia.caigou.utils.PropertyConfig;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.State;

/** Home page, city and market, free-shipping coupon, categories, search. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void settle() {
        // Runs after every test so that calls still outstanding from one test are settled before
        // the next.
        AppRun.settle();
    }

    private Backend backend;

    @Before
    public void setUp() {
        // Unlike the goods detail tests, no MARKET_ID, VIP flag or agent shop is saved here; the
        // home page has to obtain the market itself.
        backend = AppRun.backend();
        PropertyConfig p = PropertyConfig.getInstance(AppRun.app());
        p.save("IS_LOGIN", true);
        p.save("LOGIN_TYPE", 1);
        p.save("USER_ID", 1);
    }

    private ZMainActivity main() {
        // Every call opens a new main screen; theCouponCannotBeClaimedTwice relies on two of them
        // being open at once.
        return AppRun.open(ZMainActivity.class, new Intent(AppRun.app(), ZMainActivity.class));
    }

    private static View home(Activity main) {
        // Throws a NullPointerException if the home fragment is not attached under its tag.
        return ((ZMainActivity) main).getSupportFragmentManager().findFragmentByTag(NewHomeFragment.TAG).getView();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** All texts shown under the view. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Pre-order walk, so texts come in layout order; subclasses such as EditText count as
        // TextViews, and empty texts are kept.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Names of the goods rows of a list whose adapter holds Goods (headers and footers skipped). */
    static List<String> goodsNames(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        // Reads the list's adapter item by item and keeps only Goods, so header, footer and other
        // non-Goods items are left out and an empty list gives [].
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Goods) out.add(((Goods) o).getGoodsName());
        }
        return out;
    }

    private static void addToCart(State s, int goodsId, int count) {
        State.CartLine l = new State.CartLine();
        // The cart id is derived from the goods id, e.g. goods 5 gives 905; the line is written
        // straight into the backend state without going through any screen.
        l.cartId = 900 + goodsId;
        l.userId = 1;
        l.goodsId = goodsId;
        l.count = count;
        s.cart.add(l);
    }

    /** Scrolls the row into view and taps it. */
    static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // A RecyclerView creates a row's view holder only after a layout pass, so the wait must
        // come between the scroll and the click.
        AppRun.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void homePageShowsTheMarketItsGoodsAndOpensBannersAndVr() throws Exception {
        addToCart(backend.state(), 1, 10);
        // Two cart lines holding 10 and 5 units: the badge asserted below is "2", the number of
        // lines, not 15.
        addToCart(backend.state(), 5, 5);
        ZMainActivity main = main();
        View home = home(main);
        ListView list = (ListView) home.findViewById(R.id.smooth_listView);
        AppRun.waitFor("goods rows", () -> goodsNames(list).size() > 0);
        assertEquals("布吉农产品批发市场", text(home, R.id.tv_market_name));
        assertEquals("深圳", text(home, R.id.tv_city_name));
        // Market 1 is saved by the screen itself, since setUp wrote no market.
        assertEquals(1, PropertyConfig.getInstance(main).getInt("MARKET_ID"));
        assertEquals("user_1", PropertyConfig.getInstance(main).getString("RONG_YUN_ID"));
        // The chat id "user_1" is built from user 1 and must also be kept in ChatDao.
        assertTrue(new ChatDao(main).hasData("user_1")); // RongCloud connected: own chat card kept
        assertEquals("[山东大白菜, 本地菠菜, 荷兰土豆, 白萝卜]", goodsNames(list).toString());
        assertEquals("2", text(home, R.id.tv_shopping_num));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_shopping_num).getVisibility());
        AppRun.waitFor("marquee", () -> texts(home.findViewById(R.id.marquee_view)).contains("布吉市场今日蔬菜到货充足"));

        // category tabs: 水果 shows the fruit of this market
        AdapterView<?> tabs = (AdapterView<?>) list.findViewById(R.id.list_classify);
        // Four category tabs; position 1 is the fruit tab.
        assertEquals(4, tabs.getAdapter().getCount());
        tabs.performItemClick(null, 1, 1);
        AppRun.waitFor("fruit rows", () -> goodsNames(list).contains("赣南脐橙"));
        assertEquals("[赣南脐橙, 琯溪蜜柚, 麒麟西瓜]", goodsNames(list).toString());

        // banners: goods detail, then an H5 page; VR entry
        RecyclerView banners = (RecyclerView) list.findViewById(R.id.recycle);
        // Three banners must be bound before any can be tapped.
        AppRun.waitFor("banners", () -> banners.getAdapter().getItemCount() == 3);
        tap(banners, 0);
        // Banner 0 points at goods 5; nextScreen only reads the started intent, it does not open
        // the screen.
        Intent detail = AppRun.nextScreen(main);
        assertEquals("GoodsDetailActivity", detail.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals(5, detail.getIntExtra("goodsId", 0));
        tap(banners, 1);
        Activity web = AppRun.follow(main);
        assertEquals("WebViewActivity", web.getClass().getSimpleName());
        // Banner 1 opens the web screen with the page address in the recommendUrl extra.
        assertEquals(backend.baseUrl() + "/html/promo.html", web.getIntent().getStringExtra("recommendUrl"));
        list.findViewById(R.id.frame_entry_vr).performClick();
        Activity vr = AppRun.follow(main);
        assertEquals("BuyerVersionVR", vr.getClass().getSimpleName());
        assertEquals(backend.baseUrl() + "/html/vr_market_1.html", vr.getIntent().getStringExtra("VR_URL"));

        // a goods row opens its detail
        int first = list.getHeaderViewsCount();
        // Header count plus 2 is the third fruit row, 麒麟西瓜 (goods 7), which opens the group detail
        // screen.
        list.performItemClick(null, first + 2, 0);
        Intent row = AppRun.nextScreen(main);
        assertEquals(7, row.getIntExtra("goodsId", 0));
        assertEquals("GroupDetailActivity", row.getComponent().getShortClassName().replaceAll(".*\\.", ""));
    }

    @Test
    public void tappingAHeaderRowOrTheFooterOfTheHomeListOpensNothing() throws Exception {
        ZMainActivity main = main();
        ListView list = (ListView) home(main).findViewById(R.id.smooth_listView);
        AppRun.waitFor("goods rows", () -> goodsNames(list).size() > 0);
        // Position 0 is a header and the last adapter position is the footer; clicking either must
        // start no screen.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void choosingACityAndMarketDrivesTheHomePage() throws Exception {
        ZMainActivity main = main();
        View home = home(main);
        ListView list = (ListView) home.findViewById(R.id.smooth_listView);
        AppRun.waitFor("goods rows", () -> goodsNames(list).size() > 0);
        home.findViewById(R.id.linear_city).performClick();
        Activity picker = AppRun.follow(main);
        assertEquals("SelectAreaMarketActivity", picker.getClass().getSimpleName());
        ViewGroup cities = (ViewGroup) picker.findViewById(R.id.TabsLinearLayout);
        // Two city tabs, listed as 深圳 then 广州.
        AppRun.waitFor("city tabs", () -> cities.getChildCount() == 2);
        assertEquals("[深圳, 广州]", "[" + texts(cities.getChildAt(0)).get(0) + ", " + texts(cities.getChildAt(1)).get(0) + "]");
        // Tapping the second tab must move the market pager to page 1.
        cities.getChildAt(1).performClick();
        AppRun.pass(Duration.ofSeconds(1));
        ViewPager pager = (ViewPager) picker.findViewById(R.id.market_pager);
        assertEquals(1, pager.getCurrentItem());
        // Fragment index 1 is taken to be the 广州 page of the pager.
        RecyclerView markets = (RecyclerView) ((FragmentActivity) picker).getSupportFragmentManager()
                .getFragments().get(1).getView().findViewById(R.id.market_recycler);
        AppRun.waitFor("markets of 广州", () -> markets.getAdapter().getItemCount() == 1);
        markets.scrollToPosition(0);
        AppRun.waitFor("market row", () -> markets.findViewHolderForAdapterPosition(0) != null);
        View row = markets.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("江南果菜批发市场", text(row, R.id.market_name));
        row.findViewById(R.id.market_logo).performClick();
        // Tapping a market logo closes the picker.
        assertTrue(picker.isFinishing());

        AppRun.waitFor("goods of the new market", () -> goodsNames(list).contains("增城菜心"));
        assertEquals("[增城菜心]", goodsNames(list).toString());
        assertEquals("江南果菜批发市场", text(home, R.id.tv_market_name));
        // The chosen market is saved as id 3 in city 440100, and the home page reloads its goods
        // and marquee for that market.
        assertEquals(3, PropertyConfig.getInstance(main).getInt("MARKET_ID"));
        assertEquals(440100, PropertyConfig.getInstance(main).getInt("CITY_ID"));
        AppRun.waitFor("marquee of the new market", () -> texts(home.findViewById(R.id.marquee_view)).contains("江南市场新鲜菜心上市"));

        // the city bar now names 广州, and the picker opens on it
        assertEquals("广州", text(home, R.id.tv_city_name));
        home.findViewById(R.id.linear_city).performClick();
        Activity again = AppRun.follow(main);
        // Reopening the picker must land on the 广州 page, so the saved city decides its start page.
        AppRun.waitFor("the city tab of the market", () -> ((ViewPager) again.findViewById(R.id.market_pager)).getCurrentItem() == 1);
    }

    private static PopupWindow latestPopup() {
        // Null until a pop-up has been shown; it can also return an older pop-up that is already
        // dismissed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static PopupWindow couponPopup() {
        AppRun.waitFor("the coupon pop-up", () -> latestPopup() != null);
        PopupWindow pop = latestPopup();
        // The pop-up is recognised by its free-shipping coupon text.
        assertEquals("新人专享免邮券，下单满30元免运费", text(pop.getContentView(), R.id.tv_distribution));
        return pop;
    }

    @Test
    public void claimingTheFreeShippingCouponPutsItAmongMyCoupons() throws Exception {
        ZMainActivity main = main();
        PopupWindow pop = couponPopup();
        pop.getContentView().findViewById(R.id.iv_get_coupon).performClick();
        // The pop-up closes at once on the claim, before the backend reply arrives with its toast.
        assertTrue(!pop.isShowing());
        AppRun.waitFor("the toast", () -> "免邮已券放进口袋".equals(ShadowToast.getTextOfLatestToast()));
        // The backend holds exactly one platform coupon for user 1 after the claim.
        assertEquals(1, platformCoupons());

        Activity coupons = AppRun.open(MyCouponActivity.class, new Intent(main, MyCouponActivity.class));
        // The first fragment of the coupon screen is taken to be the unused-coupon list.
        View unused = ((FragmentActivity) coupons).getSupportFragmentManager().getFragments().get(0).getView();
        ListView rows = ((PullToRefreshListView) unused.findViewById(R.id.list_coupons)).getRefreshableView();
        AppRun.waitFor("the platform coupon among my unused coupons", () -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                Object c = rows.getAdapter().getItem(i);
                // Coupon type 1 is the platform coupon, as claimed above.
                if (c instanceof UserCoupon && ((UserCoupon) c).getCouponType() == 1) return true;
            }
            return false;
        });

        // the home page of a later start offers it no more
        ZMainActivity later = main();
        AppRun.waitFor("goods rows", () -> goodsNames((ListView) home(later).findViewById(R.id.smooth_listView)).size() > 0);
        // Passes both when no new pop-up appears (the dismissed one stays latest) and when a new
        // pop-up is not showing; if no pop-up existed at all, latestPopup would be null here.
        assertTrue(!latestPopup().isShowing());
    }

    @Test
    public void theCouponCannotBeClaimedTwice() throws Exception {
        // the pop-up open on two screens: the second claim is refused
        main();
        PopupWindow first = couponPopup();
        main();
        // The second main screen has to show its own pop-up before it can be used.
        AppRun.waitFor("a second pop-up", () -> latestPopup() != first);
        PopupWindow second = couponPopup();
        second.getContentView().findViewById(R.id.iv_get_coupon).performClick();
        AppRun.waitFor("the first claim", () -> "免邮已券放进口袋".equals(ShadowToast.getTextOfLatestToast()));
        // The first pop-up is still open and is claimed after the second, so the backend must
        // refuse it.
        first.getContentView().findViewById(R.id.iv_get_coupon).performClick();
        AppRun.waitFor("the refusal", () -> "您已领取过免邮券".equals(ShadowToast.getTextOfLatestToast()));
        // Still one coupon, so the refused claim added nothing.
        assertEquals(1, platformCoupons());
    }

    /** Platform coupons (coupon 1 of the seed) user 1 holds. */
    private int platformCoupons() {
        int n = 0;
        // Counts coupon 1 held by user 1; a claim stored twice would give 2.
        for (State.UserCoupon c : backend.state().userCoupons) if (c.userId == 1 && c.couponId == 1) n++;
        return n;
    }

    @Test
    public void browsingCategoriesOpensTheGoodsOfAThirdLevelCategory() throws Exception {
        ZMainActivity main = main();
        main.findViewById(R.id.lin_classify).performClick();
        // Gives the category fragment time to attach before it is looked up by tag.
        AppRun.pass(Duration.ofMillis(200));
        View classify = main.getSupportFragmentManager().findFragmentByTag(ClassifyFragment.TAG).getView();
        ListView first = (ListView) classify.findViewById(R.id.classify_lv);
        AppRun.waitFor("first-level categories", () -> first.getAdapter().getCount() == 4);
        first.performItemClick(null, 1, 1);
        // The channel title is the first-level name followed by a string resource.
        assertEquals("水果" + main.getString(R.string.classify_pindao), text(classify, R.id.channle_name_tv));
        RecyclerView second = (RecyclerView) classify.findViewById(R.id.all_channle_rv);
        AppRun.waitFor("second-level rows", () -> second.getAdapter().getItemCount() == 3);
        second.scrollToPosition(0);
        AppRun.waitFor("row 柑橘类", () -> second.findViewHolderForAdapterPosition(0) != null);
        View citrus = second.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("柑橘类", text(citrus, R.id.classify2_tv));
        // Third-level categories sit in a RecyclerView nested inside each second-level row.
        RecyclerView third = (RecyclerView) citrus.findViewById(R.id.classify2_rv);
        AppRun.waitFor("橙子", () -> third.findViewHolderForAdapterPosition(0) != null);
        tap(third, 0);

        Activity result = AppRun.follow(main);
        assertEquals("ClassifyToSearchActivity", result.getClass().getSimpleName());
        assertEquals("橙子", text(result, R.id.classify_search_title_tv));
        ListView rows = ((PullToRefreshListView) result.findViewById(R.id.search_result_list)).getRefreshableView();
        // The third-level category 橙子 lists only 赣南脐橙.
        AppRun.waitFor("the oranges", () -> goodsNames(rows).size() > 0);
        assertEquals("[赣南脐橙]", goodsNames(rows).toString());
    }

    private SearchActivity openSearch(ZMainActivity main) throws Exception {
        home(main).findViewById(R.id.rel_search).performClick();
        // The search box on the home page starts SearchActivity, and follow returns that screen.
        return (SearchActivity) AppRun.follow(main);
    }

    private static List<String> suggestions(Activity search) {
        ListView l = ((PullToRefreshListView) search.findViewById(R.id.search_goods_list)).getRefreshableView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (l.getAdapter().getItem(i) instanceof SearchBean) out.add(((SearchBean) l.getAdapter().getItem(i)).getName());
        return out;
    }

    private static ListView results(Activity search) {
        return ((PullToRefreshListView) search.findViewById(R.id.search_result_list)).getRefreshableView();
    }

    /** Scrolls to the row of a filter list that shows the name, and taps it. */
    private static void pick(Activity search, int listId, String name) {
        ListView l = (ListView) search.findViewById(listId);
        int[] at = {-1};
        AppRun.waitFor("filter row " + name, () -> {
            // Row views are built off screen through getView to read their texts; the loop does
            // not stop, so the last matching row wins.
            for (int i = 0; i < l.getAdapter().getCount(); i++) if (texts(l.getAdapter().getView(i, null, l)).contains(name)) at[0] = i;
            return at[0] >= 0;
        });
        // setSelection scrolls the row into view; the child index is the adapter position minus
        // the first visible position, e.g. row 7 with row 5 first visible is child 2.
        l.setSelection(at[0]);
        AppRun.waitFor("row " + name + " in view", () -> l.getFirstVisiblePosition() <= at[0] && at[0] <= l.getLastVisiblePosition());
        l.getChildAt(at[0] - l.getFirstVisiblePosition()).performClick();
    }

    private static void submit(SearchActivity search, String key) {
        EditText box = (EditText) search.findViewById(R.id.searchEditText);
        box.setText(key);
        // Sends the keyboard's search action, as pressing search on the soft keyboard does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchingByNameFindsGoodsAndTheCategoryFilterNarrowsThem() throws Exception {
        ZMainActivity main = main();
        SearchActivity search = openSearch(main);
        ViewGroup hot = (ViewGroup) search.findViewById(R.id.flow_hot);
        AppRun.waitFor("hot tags", () -> hot.getChildCount() == 5);
        assertEquals("[白菜, 脐橙, 鸡蛋, 五花肉, 大米]", texts(hot).toString());
        // The second hot tag, 脐橙, fills the box and yields its suggestion.
        hot.getChildAt(1).performClick();
        AppRun.waitFor("suggestions for 脐橙", () -> suggestions(search).contains("赣南脐橙"));

        ((EditText) search.findViewById(R.id.searchEditText)).setText("菜");
        AppRun.waitFor("suggestions for 菜", () -> suggestions(search).contains("本地菠菜"));
        // Submitting 菜 finds two goods and puts 菜 into the search history.
        submit(search, "菜");
        AppRun.waitFor("results", () -> goodsNames(results(search)).size() == 2);
        assertEquals("[山东大白菜, 本地菠菜]", goodsNames(results(search)).toString());
        assertEquals("[菜]", texts(search.findViewById(R.id.flow_history)).toString());

        search.findViewById(R.id.rel_choose).performClick();
        // The three filter lists are chosen top-down; each level only fills after the level above
        // is picked.
        pick(search, R.id.categtory1_lv, "蔬菜");
        pick(search, R.id.categtory2_lv, "叶菜类");
        pick(search, R.id.categtory3_lv, "菠菜");
        AppRun.waitFor("filtered results", () -> goodsNames(results(search)).size() == 1);
        assertEquals("[本地菠菜]", goodsNames(results(search)).toString());
        // The filter button then shows the third-level category chosen.
        assertEquals("菠菜", text(search, R.id.tv_choose));

        // the history is kept for the next search
        SearchActivity next = openSearch(main);
        // A new search screen still lists the earlier keyword, so the history outlives its screen.
        assertEquals("[菜]", texts(next.findViewById(R.id.flow_history)).toString());
    }

    // ---- rules and error paths

    private static ListView classifyList(ZMainActivity main) {
        // Switches the main screen to the category tab on every call, so the caller must switch
        // back to the home tab itself.
        main.findViewById(R.id.lin_classify).performClick();
        AppRun.pass(Duration.ofMillis(200));
        return (ListView) main.getSupportFragmentManager().findFragmentByTag(ClassifyFragment.TAG).getView().findViewById(R.id.classify_lv);
    }

    @Test
    public void aSavedMarketLoadsAtOnceAndTheMarketDropDownSwitchesHomeAndCategories() throws Exception {
        PropertyConfig p = PropertyConfig.getInstance(AppRun.app());
        p.save("MARKET_ID", 2);
        p.save("CITY_ID", 440300);
        p.save("CUR_CITY_NAME", "深圳");
        // A market and city saved beforehand stand in for a picker choice made on an earlier
        // start.
        p.save("CUR_MARKET_NAME", "海吉星农产品物流园");
        ZMainActivity main = main();
        View home = home(main);
        ListView list = (ListView) home.findViewById(R.id.smooth_listView);
        // The name is asserted before any wait, so the saved market name is shown straight away on
        // open.
        assertEquals("海吉星农产品物流园", text(home, R.id.tv_market_name));
        AppRun.waitFor("goods of the saved market", () -> goodsNames(list).size() > 0);
        assertEquals("[海南香蕉]", goodsNames(list).toString());
        ListView categories = classifyList(main);
        // Market 2 has a single first-level category.
        AppRun.waitFor("its categories", () -> categories.getAdapter().getCount() == 1);
        main.findViewById(R.id.lin_home).performClick();

        home.findViewById(R.id.linear_market).performClick();
        ListView markets = (ListView) latestPopup().getContentView().findViewById(R.id.listview);
        // The drop-down lists two markets, and entry 0 is market 1.
        assertEquals(2, markets.getAdapter().getCount());
        markets.performItemClick(null, 0, 0);
        AppRun.waitFor("goods of the picked market", () -> goodsNames(list).contains("山东大白菜"));
        assertEquals("布吉农产品批发市场", text(home, R.id.tv_market_name));
        assertEquals(1, p.getInt("MARKET_ID"));
        // The category tab, already open once, reloads to the four categories of market 1 after
        // the switch on the home tab.
        AppRun.waitFor("the categories follow", () -> categories.getAdapter().getCount() == 4);
    }

    @Test
    public void withoutItsAgentInfoTheHomeLoadsNoGoods() throws Exception {
        // User 999 is unknown to the backend, so its agent info request is refused.
        PropertyConfig.getInstance(AppRun.app()).save("USER_ID", 999);
        ZMainActivity main = main();
        View home = home(main);
        AppRun.waitFor("the refusal", () -> "用户不存在，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The market name still arrives, which shows the refusal does not block the market itself.
        AppRun.waitFor("the market", () -> "布吉农产品批发市场".equals(text(home, R.id.tv_market_name)));
        // The one-second pass lets any late goods reply arrive before the empty checks below.
        AppRun.pass(Duration.ofSeconds(1));
        ListView list = (ListView) home.findViewById(R.id.smooth_listView);
        assertEquals(0, goodsNames(list).size());
        assertEquals(0, ((AdapterView<?>) list.findViewById(R.id.list_classify)).getAdapter().getCount());
        // The cart badge is hidden rather than showing 0.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.tv_shopping_num).getVisibility());
    }

    @Test
    public void anAgentInfoTagThatFailsThePushCheckStillLoadsTheHome() throws Exception {
        backend.state().agents.get(0).marketId = -1; // tag "market_-1": '-' is not allowed in a push tag
        ZMainActivity main = main();
        View home = home(main);
        ListView list = (ListView) home.findViewById(R.id.smooth_listView);
        // The refused push tag must not stop the goods from loading; the same four rows as with a
        // valid tag appear.
        AppRun.waitFor("goods rows", () -> goodsNames(list).size() > 0);
        assertEquals("[山东大白菜, 本地菠菜, 荷兰土豆, 白萝卜]", goodsNames(list).toString());
    }

    @Test
    public void viewingAllOfACategoryListsItsGoodsSortedByPriceBothWays() throws Exception {
        ZMainActivity main = main();
        ListView first = classifyList(main);
        AppRun.waitFor("first-level categories", () -> first.getAdapter().getCount() == 4);
        first.performItemClick(null, 1, 1);
        main.getSupportFragmentManager().findFragmentByTag(ClassifyFragment.TAG).getView().findViewById(R.id.all_channle_rl).performClick();
        Activity result = AppRun.follow(main);
        assertEquals("水果", text(result, R.id.classify_search_title_tv));
        ListView rows = ((PullToRefreshListView) result.findViewById(R.id.search_result_list)).getRefreshableView();
        AppRun.waitFor("the fruit", () -> goodsNames(rows).size() == 3);
        result.findViewById(R.id.rel_price).performClick();
        // The first tap on the price header sorts ascending: 麒麟西瓜, 赣南脐橙, 琯溪蜜柚.
        AppRun.waitFor("cheapest first", () -> goodsNames(rows).toString().equals("[麒麟西瓜, 赣南脐橙, 琯溪蜜柚]"));
        result.findViewById(R.id.rel_price).performClick();
        // A second tap reverses the order.
        AppRun.waitFor("dearest first", () -> goodsNames(rows).toString().equals("[琯溪蜜柚, 赣南脐橙, 麒麟西瓜]"));
    }

    @Test
    public void emptyAndUnmatchedSearchesAndClearingTheHistory() throws Exception {
        ZMainActivity main = main();
        SearchActivity search = openSearch(main);
        submit(search, "");
        // An empty submit is refused at once with a toast, without a request.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.searchEditText)).setText("榴莲");
        // A keyword with no match shows the empty-suggestions view.
        AppRun.waitFor("no suggestions", () -> search.findViewById(R.id.rel_default_list).getVisibility() == View.VISIBLE);
        submit(search, "榴莲");
        AppRun.waitFor("no results", () -> search.findViewById(R.id.rel_default_result).getVisibility() == View.VISIBLE);
        assertEquals(0, goodsNames(results(search)).size());
        // Even an unmatched keyword is added to the history.
        assertEquals("[榴莲]", texts(search.findViewById(R.id.flow_history)).toString());

        search.findViewById(R.id.iv_trash).performClick();
        assertEquals(0, ((ViewGroup) search.findViewById(R.id.flow_history)).getChildCount());
        // The trash button empties the shown history, and a newly opened search screen is empty
        // too, so clearing also reaches the stored history.
        assertEquals(0, ((ViewGroup) openSearch(main).findViewById(R.id.flow_history)).getChildCount());
    }
}
