/*
 * Robolectric test of the reseller launch path: it marks the app as already installed, stores
 * reseller login values in `PropertyConfig` and launches `FirstActivity`. After the launch delay
 * it expects `PushMainActivity`. From there, `opens` taps each tab or dashboard entry and asserts
 * which screen class was started. The shop and settings screens are also waited on until they show
 * the store name loaded from the backend.
 */
package com.briravia.caigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.briravia.caigou.activity.FirstActivity;
import com.briravia.caigou.pushhand.activity.CustomerActivity;
import com.briravia.caigou.pushhand.activity.HandGoodsManageActivity;
import com.briravia.caigou.pushhand.activity.PickGoodsActivity;
import com.briravia.caigou.pushhand.activity.PushMainActivity;
import com.briravia.caigou.pushhand.activity.PushOrderActivity;
import com.briravia.caigou.pushhand.activity.PushShopActivity;
import com.briravia.caigou.pushhand.activity.RevenueManagementActivity;
import com.briravia.caigou.pushhand.activity.SettingActivity;
import com.briravia.caigou.utils.PropertyConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.Backend;

/** A reseller's launch lands on PushMainActivity, which reaches each reseller section. */
@RunWith(RobolectricTestRunner.class)
public class PushMainTest {

    @After
    public void settle() {
        AppRun.settle();
    }

    /**
     * Reads the text of a TextView on a screen; it is used inside `waitFor` conditions that poll
     * for loaded data.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks {@code entry} on {@code from} and opens the screen it starts, which must be {@code expected}. */
    private static Activity opens(Activity from, int entry, Class<?> expected) throws Exception {
        from.findViewById(entry).performClick();
        Activity next = AppRun.follow(from);
        assertEquals(expected, next.getClass());
        return next;
    }

    @Test
    public void resellerLaunchLandsOnPushMainWhichOpensEachSection() throws Exception {
        Backend backend = AppRun.backend();
        // With first install done and the backend's cover not valid, the launch goes straight on
        // to a main screen after its delay.
        AppRun.app().getSharedPreferences("isFirstInstall", 0).edit().putBoolean("isFirstInstall", false).commit();
        backend.state().cover.valid = "false";
        PropertyConfig prefs = PropertyConfig.getInstance(AppRun.app());
        // These login values are what the launch reads; with them the test expects the reseller
        // main screen rather than the buyer one.
        prefs.save("IS_LOGIN", true);
        prefs.save("LOGIN_TYPE", 2);
        prefs.save("USER_ID", 2);
        prefs.save("STORE_ID", 1);

        Activity first = AppRun.open(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
        // Three seconds pass to cover the launch screen's delay before its started activity is
        // followed.
        AppRun.pass(Duration.ofSeconds(3));
        Activity main = AppRun.follow(first);
        assertTrue(main instanceof PushMainActivity);

        Activity shop = opens(main, R.id.tv_tab_shop, PushShopActivity.class);
        // The dashboard's entries are tapped only after the store name and goods count have
        // loaded.
        AppRun.waitFor("the store", () -> text(shop, R.id.tv_shop_name).equals("王小店生鲜便利"));
        AppRun.waitFor("the store goods", () -> text(shop, R.id.tv_goods_num).startsWith("共"));
        // The shop's goods, orders and revenue are reached from the dashboard.
        opens(shop, R.id.tv_into_goods_detail, HandGoodsManageActivity.class);
        opens(shop, R.id.tv_into_order_detail, PushOrderActivity.class);
        opens(shop, R.id.tv_into_income_detail, RevenueManagementActivity.class);

        // The remaining tabs are tapped on the main screen itself, which stays open while the
        // sections are opened.
        opens(main, R.id.tv_tab_pick, PickGoodsActivity.class);
        opens(main, R.id.tv_tab_customer, CustomerActivity.class);
        Activity settings = opens(main, R.id.tv_tab_setting, SettingActivity.class);
        // Settings must show the same store name as the shop dashboard.
        AppRun.waitFor("the store in the settings", () -> text(settings, R.id.shop_name_text).equals("王小店生鲜便利"));
    }
}
