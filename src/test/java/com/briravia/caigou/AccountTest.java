/*
 * Drives the account screens end to end under Robolectric against the test backend: splash, login
 * with a phone and SMS code, two-step registration with region and delivery-point pickers, the
 * settings screen (cache, about, log out) and switching between the buyer and reseller homes.
 * setUp fetches the backend reset to its seed through AppRun.backend, and settle lets pending
 * answers land after each test so that none reaches the next test's screens. Login state is seeded
 * into and read from the PropertyConfig preferences. A hand-off between screens is followed by
 * reading the intent an activity started and opening it with AppRun.open or AppRun.follow, and
 * results of screens started for a result are passed back by hand.
 */
package com.briravia.caigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briravia.caigou.activity.AboutWeActivity;
import com.briravia.caigou.activity.AddressEditActivity;
import com.briravia.caigou.activity.BecomePushActivity;
import com.briravia.caigou.activity.DistributionActivity;
import com.briravia.caigou.activity.LoginActivity;
import com.briravia.caigou.activity.RegionActivity;
import com.briravia.caigou.activity.RegisterActivity;
import com.briravia.caigou.activity.SettingActivity;
import com.briravia.caigou.activity.SplashActivity;
import com.briravia.caigou.activity.YqnpXyActivity;
import com.briravia.caigou.activity.ZMainActivity;
import com.briravia.caigou.bean.Address;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.fragment.MineFragment;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.pushhand.activity.PushMainActivity;
import com.briravia.caigou.utils.PropertyConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import backend.Backend;
import backend.State;

/** Log in, register, log out / clear cache, switch role. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs after every test: waits for the app's calls still under way, then idles the main looper
     * so their callbacks run now rather than in the next test.
     */
    @After
    public void settle() {
        AppRun.settle();
    }

    /**
     * One backend for the whole run, reset to its seed in setUp; tests read its State to see what
     * the app's calls changed.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppRun.backend();
    }

    /**
     * Preferences of the Robolectric application, the store that login state is seeded into and
     * checked in; looked up again on each call instead of kept in a field.
     */
    private static PropertyConfig prefs() {
        return PropertyConfig.getInstance(AppRun.app());
    }

    /**
     * Seeds a logged-in buyer (LOGIN_TYPE 1) in market 1 so that home screens can be opened
     * without the login flow; callers may overwrite single keys afterwards, as the reseller test
     * does with LOGIN_TYPE 2.
     */
    private static void loggedIn(int userId) {
        prefs().save("IS_LOGIN", true);
        prefs().save("LOGIN_TYPE", 1);
        prefs().save("USER_ID", userId);
        prefs().save("MARKET_ID", 1);
    }

    private static String toast() {
        // No toast yet is read as the empty string, so equals and contains checks inside waitFor
        // conditions never meet a null.
        String t = ShadowToast.getTextOfLatestToast();
        return t == null ? "" : t;
    }

    /** Types the phone, asks for a code and waits until the stand-in has issued it. */
    private String askCode(Activity screen, String phone) {
        ((EditText) screen.findViewById(R.id.edit_phone)).setText(phone);
        // The click sends the code request; the countdown text appearing on the same view is the
        // sign that the app got its answer.
        screen.findViewById(R.id.tv_get_code).performClick();
        TextView getCode = (TextView) screen.findViewById(R.id.tv_get_code);
        AppRun.waitFor("the countdown", () -> getCode.getText().toString().endsWith("秒"));
        // Read only after the countdown, so the backend has stored the code by then; null if it
        // issued none for this phone.
        return backend.state().lastSmsCode(phone);
    }

    /**
     * Reaches the login screen the way a user does, through the splash screen's login link; the
     * cast assumes that link starts LoginActivity.
     */
    private LoginActivity loginScreen() throws Exception {
        Activity splash = AppRun.open(SplashActivity.class, new Intent());
        splash.findViewById(R.id.tv_login).performClick();
        return (LoginActivity) AppRun.follow(splash);
    }

    /**
     * Full login with a freshly issued code; returns the intent of the screen the login screen
     * starts, and waits for one to start, so it suits only logins that are expected to succeed.
     */
    private Intent logIn(String phone) throws Exception {
        LoginActivity login = loginScreen();
        String code = askCode(login, phone);
        ((EditText) login.findViewById(R.id.edit_code)).setText(code);
        login.findViewById(R.id.btn_login).performClick();
        return AppRun.nextScreen(login);
    }

    /**
     * Fully qualified class name of the target screen, compared with Class.getName() in the
     * asserts.
     */
    private static String screenName(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void logInWithPhoneAndSmsCode() throws Exception {
        Activity splash = AppRun.open(SplashActivity.class, new Intent());
        splash.findViewById(R.id.tv_login).performClick();
        LoginActivity login = (LoginActivity) AppRun.follow(splash);
        String code = askCode(login, "13800000001");
        assertNotNull(code);
        View button = login.findViewById(R.id.btn_login);
        // The button is disabled until a code is typed, and setText enables it at once, with no
        // looper run in between.
        assertFalse(button.isEnabled());
        ((EditText) login.findViewById(R.id.edit_code)).setText(code);
        assertTrue(button.isEnabled());
        button.performClick();

        // 13800000001 belongs to seed user 1, so that id is what a successful login stores; the
        // phone is also kept as the most recent one.
        assertEquals(ZMainActivity.class.getName(), screenName(AppRun.nextScreen(login)));
        assertEquals(1, prefs().getInt("USER_ID"));
        assertTrue(prefs().getBoolean("IS_LOGIN"));
        assertEquals("13800000001", prefs().getString("RECENT_PHONE_NUM"));
        assertTrue(login.isFinishing());
        // The splash screen closes after the login screen, so 100 ms of main-looper time pass
        // before checking it.
        AppRun.pass(java.time.Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        // A code works once: after the login, lastSmsCode no longer returns it.
        assertNull("a code is used once", backend.state().lastSmsCode("13800000001"));
    }

    @Test
    public void loginRefusesWrongCodeShortInputAndUnknownPhone() throws Exception {
        LoginActivity login = loginScreen();
        EditText phone = (EditText) login.findViewById(R.id.edit_phone);
        EditText code = (EditText) login.findViewById(R.id.edit_code);
        View button = login.findViewById(R.id.btn_login);
        String issued = askCode(login, "13800000001");

        // Each length rule is checked on its own: a 10-digit phone with the real code, then the
        // right phone with a 5-digit code; both keep the button disabled.
        phone.setText("1380000000");
        code.setText(issued);
        assertFalse("10-digit phone", button.isEnabled());
        phone.setText("13800000001");
        code.setText(issued.substring(0, 5));
        assertFalse("5-digit code", button.isEnabled());

        // A six-digit code that surely differs from the issued one: 111111, or 222222 when 111111
        // was issued.
        String wrong = issued.equals("111111") ? "222222" : "111111";
        code.setText(wrong);
        assertTrue(button.isEnabled());
        button.performClick();
        AppRun.waitFor("the refusal", () -> "验证码错误".equals(toast()));
        // A refused login starts no screen and leaves the preferences logged out: USER_ID reads 0
        // and IS_LOGIN false.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, prefs().getInt("USER_ID"));
        assertFalse(prefs().getBoolean("IS_LOGIN"));

        // No code asked for this phone, and it has no account.
        phone.setText("13912345678");
        // The button is already enabled by the earlier valid lengths, so this click sends the
        // request and the refusal comes from the backend.
        code.setText("123456");
        button.performClick();
        AppRun.waitFor("the refusal", () -> toast().contains("未注册"));
        assertNull(shadowOf(login).getNextStartedActivity());

        // The empty phone is caught on the screen; a malformed one by the stand-in.
        phone.setText("");
        // The empty-phone toast is asserted right after the click with no wait, since the screen
        // shows it before any call; the malformed phone needs waitFor because its refusal arrives
        // with the backend's answer.
        login.findViewById(R.id.tv_get_code).performClick();
        assertEquals("请输入手机号码", toast());
        phone.setText("2380000000");
        login.findViewById(R.id.tv_get_code).performClick();
        AppRun.waitFor("the refusal", () -> "请输入正确的手机号".equals(toast()));
    }

    /** Clicks row i of the region list as it is shown now. */
    private static void pickRegion(Activity region, int row) {
        // Measured and laid out at a fixed 480×800 so that rows get bound view holders;
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and the
        // click would then throw.
        RecyclerView list = (RecyclerView) region.findViewById(R.id.recycleView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** Picks 广东省 深圳市 and the given district row in the region screen the address screen opens. */
    private static void chooseRegion(Activity address, int district) {
        // The region screen is opened from the very intent the address screen sent, because
        // result() matches the answer to that intent.
        address.findViewById(R.id.rel_address).performClick();
        Intent sent = AppRun.nextScreen(address);
        Activity region = AppRun.open(RegionActivity.class, sent);
        // Three picks on one screen, redone with a fresh layout each time because the list content
        // changes: row 0 twice (province, then city), then the requested district row.
        pickRegion(region, 0);
        pickRegion(region, 0);
        pickRegion(region, district);
        // Picking the district closes the region screen, so its result is set by now.
        assertTrue(region.isFinishing());
        result(address, sent, region);
    }

    /** Hands the result of the screen {@code started} back to {@code from}, which started it for a result. */
    private static void result(Activity from, Intent sent, Activity started) {
        // Delivers the started screen's result code and data to the starter's onActivityResult,
        // matched by the intent the starter sent.
        shadowOf(from).receiveResult(sent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    @Test
    public void registerABuyerWhoCanThenLogIn() throws Exception {
        Activity splash = AppRun.open(SplashActivity.class, new Intent());
        splash.findViewById(R.id.tv_register).performClick();
        Activity register = AppRun.follow(splash);
        assertTrue(register instanceof RegisterActivity);
        // This number has no seed account, so the register screen is granted a code for it.
        String phone = "13912345678";
        ((EditText) register.findViewById(R.id.edit_code)).setText(askCode(register, phone));
        register.findViewById(R.id.btn_next_step).performClick();
        Intent next = AppRun.nextScreen(register);
        // The phone reaches the address step only as this extra; the step opened without the
        // checked code is what registrationRules tests.
        assertEquals(phone, next.getStringExtra("user_register_phone"));
        AddressEditActivity address = (AddressEditActivity) AppRun.open(AddressEditActivity.class, next);

        chooseRegion(address, 1); // 广东省 深圳市 福田区
        TextView area = (TextView) address.findViewById(R.id.tv_address_area);
        assertEquals("广东省 深圳市 福田区", area.getText().toString());

        address.findViewById(R.id.rel_distribution).performClick();
        Intent toAgents = AppRun.nextScreen(address);
        // The chosen district's id goes with the intent so that the delivery-point list is looked
        // up for that district.
        assertEquals(440304, toAgents.getIntExtra("DISTRICT_ID", 0));
        Activity agents = AppRun.open(DistributionActivity.class, toAgents);
        ListView rows = (ListView) agents.findViewById(R.id.listview);
        // The delivery points arrive asynchronously; the seed has exactly one for this district.
        AppRun.waitFor("the delivery points", () -> rows.getAdapter().getCount() > 0);
        assertEquals(1, rows.getAdapter().getCount());
        // A null view is enough for the screen's item listener, which sets the result that the
        // next line hands back to the address screen.
        rows.performItemClick(null, 0, 0);
        result(address, toAgents, agents);
        assertEquals("黄配送", ((TextView) address.findViewById(R.id.tv_distribution_point)).getText().toString());

        View done = address.findViewById(R.id.btn_next_step);
        // With region and delivery point chosen but no name or detailed address, the finishing
        // button stays disabled; typing both enables it.
        assertFalse(done.isEnabled());
        ((EditText) address.findViewById(R.id.edit_name)).setText("新买家");
        ((EditText) address.findViewById(R.id.edit_detail_address)).setText("车公庙1号");
        assertTrue(done.isEnabled());
        done.performClick();
        assertEquals(ZMainActivity.class.getName(), screenName(AppRun.nextScreen(address)));

        // The account is checked in the backend's State: name and district as entered, and its id
        // and delivery shop are what the app stored as logged in.
        State.User user = backend.state().userByPhone(phone);
        assertNotNull(user);
        assertEquals("新买家", user.name);
        assertEquals(440304, user.districtId);
        assertEquals(user.userId, prefs().getInt("USER_ID"));
        assertEquals(user.agentShopId, prefs().getInt("AGENT_SHOP_ID"));

        // The registration address is the default receipt address.
        Example<Address> defaults = HttpMethods.getInstance().getGitHubService()
                .findDefaultsAddress(Collections.<String, Object>singletonMap("userId", user.userId)).execute().body();
        assertEquals(0, defaults.getCode().intValue());
        assertEquals("车公庙1号", defaults.getData().getAddress());
        assertEquals("福田区", defaults.getData().getDistrictName());
        assertEquals("新买家", defaults.getData().getReceiptName());

        // Clearing the preferences logs out, so the login that follows goes through the splash
        // screen again and must find the account just made.
        prefs().clearAll();
        assertEquals(ZMainActivity.class.getName(), screenName(logIn(phone)));
        assertEquals(user.userId, prefs().getInt("USER_ID"));
    }

    @Test
    public void registrationRules() throws Exception {
        RegisterActivity register = AppRun.open(RegisterActivity.class, new Intent());
        // The agreement link opens the agreement screen before anything is typed.
        register.findViewById(R.id.tv_agreement).performClick();
        assertEquals(YqnpXyActivity.class.getName(), screenName(AppRun.nextScreen(register)));

        // A phone that already has an account gets no code.
        ((EditText) register.findViewById(R.id.edit_phone)).setText("13800000001");
        register.findViewById(R.id.tv_get_code).performClick();
        AppRun.waitFor("the refusal", () -> toast().contains("已注册"));
        // The refusal comes before any code is stored, so the backend holds none for this number.
        assertNull(backend.state().lastSmsCode("13800000001"));
        // A wrong code keeps the user on the first step.
        String code = askCode(register, "13912345678");
        ((EditText) register.findViewById(R.id.edit_code)).setText(code.equals("111111") ? "222222" : "111111");
        register.findViewById(R.id.btn_next_step).performClick();
        AppRun.waitFor("the refusal", () -> "验证码错误".equals(toast()));
        assertNull(shadowOf(register).getNextStartedActivity());

        // Without the checked code the stand-in registers nobody.
        AddressEditActivity address = AppRun.open(AddressEditActivity.class,
                new Intent().putExtra("user_register_phone", "13912345678"));
        ((EditText) address.findViewById(R.id.edit_name)).setText("新买家");
        ((EditText) address.findViewById(R.id.edit_detail_address)).setText("车公庙1号");
        // Name and detailed address are filled, but without a region the button stays disabled.
        assertFalse("no region chosen", address.findViewById(R.id.btn_next_step).isEnabled());
        chooseRegion(address, 0);
        EditText name = (EditText) address.findViewById(R.id.edit_name);
        // A name of only spaces counts as blank and disables the button again.
        name.setText("   ");
        assertFalse("blank name", address.findViewById(R.id.btn_next_step).isEnabled());
        name.setText("新买家");
        address.findViewById(R.id.btn_next_step).performClick();
        AppRun.waitFor("the refusal", () -> "请先验证手机号".equals(toast()));
        // A refused registration leaves no user for the phone and starts no screen.
        assertNull(backend.state().userByPhone("13912345678"));
        assertNull(shadowOf(address).getNextStartedActivity());

        // A district without delivery points lists those of its city.
        Activity agents = AppRun.open(DistributionActivity.class, new Intent().putExtra("DISTRICT_ID", 440303));
        ListView rows = (ListView) agents.findViewById(R.id.listview);
        AppRun.waitFor("the delivery points", () -> rows.getAdapter().getCount() > 0);
        assertEquals(3, rows.getAdapter().getCount());
    }

    @Test
    public void clearCacheAboutAndLogOut() throws Exception {
        loggedIn(1);
        // A stored phone, so the test can see logging out clear it.
        prefs().save("USER_PHONE", "13800000001");
        // The home screen is open first so that the test can see it close on logout.
        ZMainActivity main = AppRun.open(ZMainActivity.class, new Intent());
        // A 3 KiB file in the cache directory gives a known size: 3 × 1024 = 3072 bytes, shown as
        // 3.00KB.
        File cached = new File(AppRun.app().getCacheDir(), "glide.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024]);
        }
        SettingActivity settings = AppRun.open(SettingActivity.class, new Intent());
        TextView size = (TextView) settings.findViewById(R.id.cache_size_text);
        assertEquals("3.00KB", size.getText().toString());

        settings.findViewById(R.id.clear_cache_view).performClick();
        // The confirmation is a PopupWindow, read back through the application shadow as the
        // latest one shown.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("确认清除缓存？", ((TextView) confirm.getContentView().findViewById(R.id.tv_title)).getText().toString());
        confirm.getContentView().findViewById(R.id.tv_sure).performClick();
        assertFalse(cached.exists());
        // After the confirmation the file is gone and the size label reads 0K.
        assertEquals("0K", size.getText().toString());

        settings.findViewById(R.id.about_us_view).performClick();
        Activity about = AppRun.follow(settings);
        assertTrue(about instanceof AboutWeActivity);
        // Only a non-empty version text is checked, so the test does not depend on the build's
        // version.
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().length() > 0);

        settings.findViewById(R.id.exit_account_view).performClick();
        // Logging out starts the splash screen and closes settings at once.
        assertEquals(SplashActivity.class.getName(), screenName(AppRun.nextScreen(settings)));
        assertTrue(settings.isFinishing());
        // The home screen closes later than settings, so 100 ms of main-looper time pass before
        // checking it.
        AppRun.pass(java.time.Duration.ofMillis(100));
        assertTrue("the home screen closes", main.isFinishing());
        assertEquals(0, prefs().getInt("USER_ID"));
        assertFalse(prefs().getBoolean("IS_LOGIN"));
        // Logout resets the user id, the login flag and the stored phone.
        assertEquals("", prefs().getString("USER_PHONE"));
    }

    @Test
    public void resellerLogsOutFromItsSettings() throws Exception {
        loggedIn(2);
        // The same seeded login, but as a reseller, which PushMainActivity is opened under.
        prefs().save("LOGIN_TYPE", 2);
        PushMainActivity push = AppRun.open(PushMainActivity.class, new Intent());
        push.findViewById(R.id.tv_tab_setting).performClick();
        Activity settings = AppRun.follow(push);
        assertTrue(settings instanceof com.briravia.caigou.pushhand.activity.SettingActivity);
        // cancellation_view is the reseller settings' log-out entry, as the asserts that follow
        // show.
        settings.findViewById(R.id.cancellation_view).performClick();
        assertEquals(SplashActivity.class.getName(), screenName(AppRun.nextScreen(settings)));
        assertTrue(settings.isFinishing());
        AppRun.pass(java.time.Duration.ofMillis(100));
        assertTrue("the reseller main screen closes", push.isFinishing());
        assertEquals(0, prefs().getInt("USER_ID"));
        // LOGIN_TYPE is reset to 0 as well, not just the user id.
        assertEquals(0, prefs().getInt("LOGIN_TYPE"));
    }

    private MineFragment mineTab(ZMainActivity main) {
        // The Mine fragment is looked up by its TAG after 100 ms of main-looper time, so the tab
        // switch has been committed when it is read.
        main.findViewById(R.id.lin_mine).performClick();
        AppRun.pass(java.time.Duration.ofMillis(100));
        return (MineFragment) main.getSupportFragmentManager().findFragmentByTag(MineFragment.TAG);
    }

    @Test
    public void switchRoleBothWays() throws Exception {
        loggedIn(2);
        ZMainActivity main = AppRun.open(ZMainActivity.class, new Intent());
        // User 2 is a reseller in the seed; the home screen loads its agent info on start, and the
        // test waits for PUSH_ID 1 before tapping switch.
        AppRun.waitFor("the agent info", () -> prefs().getInt("PUSH_ID") == 1);
        mineTab(main).getView().findViewById(R.id.switch_role_text).performClick();
        Intent toPush = AppRun.nextScreen(main);
        assertEquals(PushMainActivity.class.getName(), screenName(toPush));
        // Switching to the reseller home closes the buyer home.
        assertTrue(main.isFinishing());

        PushMainActivity push = AppRun.open(PushMainActivity.class, toPush);
        // The reseller home stores LOGIN_TYPE 2 when opened.
        assertEquals(2, prefs().getInt("LOGIN_TYPE"));
        push.findViewById(R.id.tv_tab_shop).performClick();
        Activity shop = AppRun.follow(push);
        // The way back starts from the shop tab's screen, which closes as the buyer home starts.
        shop.findViewById(R.id.linear_change_to_cg).performClick();
        assertEquals(ZMainActivity.class.getName(), screenName(AppRun.nextScreen(shop)));
        assertTrue(shop.isFinishing());
    }

    @Test
    public void aBuyerWhoIsNoResellerIsOfferedToBecomeOne() throws Exception {
        loggedIn(1);
        ZMainActivity main = AppRun.open(ZMainActivity.class, new Intent());
        // The wait is on USER_PHONE because a PUSH_ID of 0 looks the same before and after the
        // agent info arrives.
        AppRun.waitFor("the agent info", () -> prefs().getString("USER_PHONE").length() > 0);
        assertEquals(0, prefs().getInt("PUSH_ID"));
        mineTab(main).getView().findViewById(R.id.switch_role_text).performClick();
        // A buyer with no PUSH_ID gets an offer popup instead of a role switch; confirming it
        // opens the screen for becoming a reseller.
        PopupWindow offer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        offer.getContentView().findViewById(R.id.tv_sure).performClick();
        assertEquals(BecomePushActivity.class.getName(), screenName(AppRun.nextScreen(main)));
        // Unlike a real switch, taking the offer leaves the buyer home open.
        assertFalse(main.isFinishing());
    }
}
