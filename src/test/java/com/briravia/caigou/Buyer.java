package com.briravia.caigou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.briravia.caigou.utils.PropertyConfig;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import backend.Backend;

/** Steps the buyer tests of demands, coupons, chat, VR/live and the Mine page share. */
final class Buyer {

    private Buyer() {
    }

    /** The stand-in fresh from its seed, and prefs as the app saves them for logged-in buyer 1. */
    static Backend loggedIn() {
        Backend backend = AppRun.backend();
        PropertyConfig p = PropertyConfig.getInstance(AppRun.app());
        p.save("USER_ID", 1);
        p.save("IS_LOGIN", true);
        p.save("LOGIN_TYPE", 1);
        p.save("IS_VIP", true);
        p.save("MARKET_ID", 1);
        p.save("AGENT_USER_ID", 1);
        p.save("AGENT_SHOP_ID", 1);
        p.save("USER_NAME", "李采购");
        p.save("USER_PHONE", "13800000001");
        p.save("RONG_YUN_ID", "user_1");
        return backend;
    }

    /** A screen's own field (where its view id is also used inside its rows). */
    static Object field(Object screen, String name) {
        try {
            java.lang.reflect.Field f = screen.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static ListView list(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** Data rows of a list (headers and footers left out). */
    static int rows(ListView l) {
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    static View row(ListView l, int i) {
        return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
    }

    /** Opens the screen {@code from} asked for (also one started for a result). */
    static Activity openNext(Activity from, Intent next) throws ClassNotFoundException {
        return AppRun.open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Runs the screen {@code from} started for a result and hands its result back. */
    static void answer(Activity from) throws ClassNotFoundException {
        Intent ask = AppRun.nextScreen(from);
        Activity other = openNext(from, ask);
        shadowOf(from).receiveResult(ask, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
    }

    static String screenName(Intent i) {
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }
}
