package com.briravia.caigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.briravia.caigou.activity.BuyerVersionVR;
import com.briravia.caigou.activity.LiveAndVrActivity;
import com.briravia.caigou.activity.ZMainActivity;
import com.briravia.caigou.fragment.FragmentLiveList;
import com.briravia.caigou.utils.PropertyConfig;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.Backend;
import backend.State;

/** B23 browse VR markets and live rooms. */
@RunWith(RobolectricTestRunner.class)
public class VrLiveTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = AppRun.backend();
        PropertyConfig p = PropertyConfig.getInstance(AppRun.app());
        p.save("USER_ID", 1);
        p.save("IS_LOGIN", true);
        p.save("LOGIN_TYPE", 1);
        p.save("IS_VIP", true);
        p.save("MARKET_ID", 1);
        p.save("AGENT_SHOP_ID", 1);
        p.save("USER_PHONE", "13800000001");
    }

    private static int rows(ListView l) {
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    @Test
    public void vrTabOpensAMarketsVrPageAndItsShopGoods() throws Exception {
        ZMainActivity main = AppRun.open(ZMainActivity.class, new Intent(AppRun.app(), ZMainActivity.class));
        main.findViewById(R.id.lin_browse_vr).performClick();
        AppRun.pass(Duration.ofMillis(200));
        GridView vrs = (GridView) main.findViewById(R.id.gridview);
        AppRun.waitFor("the market's VR entries", () -> vrs.getAdapter() != null && vrs.getAdapter().getCount() > 0);
        shadowOf(main).clearNextStartedActivities();
        vrs.performItemClick(null, 0, 0);
        Activity vr = AppRun.follow(main);
        assertTrue(vr instanceof BuyerVersionVR);
        WebView page = (WebView) vr.findViewById(R.id.web_view);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(backend.baseUrl() + "/html/vr_"));

        ((BuyerVersionVR) vr).showShopGoods("1"); // the VR page asks for the goods of the shop it shows
        Activity goods = AppRun.follow(vr);
        android.support.v7.widget.RecyclerView cards = (android.support.v7.widget.RecyclerView) DemandTest.field(goods, "mRecyclerView");
        int inShop = 0;
        for (State.Goods g : backend.state().goods) if (g.shopId == 1 && !"OUT".equals(g.status)) inShop++;
        int expected = Math.min(10, inShop);
        AppRun.waitFor("the shop's goods as cards", () -> cards.getAdapter().getItemCount() >= expected);
    }

    @Test
    public void enteringALiveRoomShowsItsGoodsAndTheRoomSaysLivePlaybackIsUnavailable() throws Exception {
        LiveAndVrActivity lists = AppRun.open(LiveAndVrActivity.class, new Intent());
        View live = lists.getSupportFragmentManager().findFragmentByTag(FragmentLiveList.TAG).getView();
        ListView rooms = ((PullToRefreshListView) live.findViewById(R.id.list_room_list)).getRefreshableView();
        AppRun.waitFor("the live rooms", () -> rows(rooms) == 2);
        rooms.performItemClick(null, 1, 0); // row 1 under the pull-to-refresh header
        Intent enter = AppRun.nextScreen(lists);
        Activity room = AppRun.open(Class.forName(enter.getComponent().getClassName()).asSubclass(Activity.class), enter);
        assertEquals("128", ((TextView) room.findViewById(R.id.tv_watch_count)).getText().toString());
        ListView goods = ((PullToRefreshListView) room.findViewById(R.id.list_goods)).getRefreshableView();
        AppRun.waitFor("the live goods", () -> rows(goods) > 0);

        room.findViewById(R.id.iv_video_start).performClick();
        Activity player = AppRun.follow(room);
        assertEquals("布吉市场早市直播", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("128", ((TextView) player.findViewById(R.id.tv_watch_count)).getText().toString());
        assertEquals(AppRun.app().getString(R.string.screens_live_unavailable), findText(player.getWindow().getDecorView(), AppRun.app().getString(R.string.screens_live_unavailable)));
    }

    private static String findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return text;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String t = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }
}
