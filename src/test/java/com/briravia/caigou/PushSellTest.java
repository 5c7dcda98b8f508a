package com.briravia.caigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.briravia.caigou.pushhand.activity.PushMainActivity;
import com.briravia.caigou.utils.PropertyConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import backend.Backend;

/** Reseller jobs R1-R7, as the seed's reseller (user 2, store 1), from PushMainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushSellTest.NoSandbox.class)
public class PushSellTest {

    /** The main screen runs its tabs as embedded activities (LocalActivityManager), launched through
     *  ActivityThread, which asks Robolectric's missing system context about the SDK sandbox. */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
    public static class NoSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    private Backend backend;

    @Before
    public void setUp() {
        backend = AppRun.backend();
    }

    /** Logs in as the app saves a reseller and opens the reseller main screen; returns it. */
    private PushMainActivity resellerMain() {
        PropertyConfig p = PropertyConfig.getInstance(AppRun.app());
        p.save("USER_ID", 2);
        p.save("IS_LOGIN", true);
        p.save("LOGIN_TYPE", 2);
        p.save("PUSH_ID", 1);
        return AppRun.open(PushMainActivity.class, new Intent());
    }

    private static Activity tab(PushMainActivity main, String tag) {
        return main.getLocalActivityManager().getActivity(tag);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsShopAccountAndGoods() {
        PushMainActivity main = resellerMain();
        Activity shop = tab(main, "shop");
        AppRun.waitFor("goods count", () -> text(shop, R.id.tv_goods_num).startsWith("共"));
        assertEquals("王小店生鲜便利", text(shop, R.id.tv_shop_name));
        assertEquals(1, PropertyConfig.getInstance(shop).getInt("STORE_ID"));
        assertEquals("共3件商品", text(shop, R.id.tv_goods_num));
        shop.findViewById(R.id.tv_into_order_detail).performClick();
        assertEquals("PushOrderActivity", AppRun.nextScreen(shop).getComponent().getShortClassName().replaceAll(".*\\.", ""));
    }
}
