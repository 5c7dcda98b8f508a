/*
 * Robolectric tests that browse as a logged-in buyer, whose Backend comes from Buyer.loggedIn. One
 * goes from ZMainActivity's VR tab to a market's VR web page and then to that shop's goods; one
 * opens a live room from LiveAndVrActivity's list and then its player; one rebuilds
 * AliVideoPlayActivity while the answer for its cover is held back. Screens are reached through
 * AppRun.follow and lists are waited on with AppRun.waitFor and counted with Buyer.rows.
 */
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
import com.briravia.caigou.activity.video.AliVideoPlayActivity;
import com.briravia.caigou.fragment.FragmentLiveList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.Backend;

/** Browse VR markets and live rooms. */
@RunWith(RobolectricTestRunner.class)
public class VrLiveTest {

    @After
    public void settle() {
        AppRun.settle();
    }

    private Backend backend;

    @Before
    public void setUp() {
        backend = Buyer.loggedIn();
    }

    @Test
    public void vrTabOpensAMarketsVrPageAndItsShopGoods() throws Exception {
        ZMainActivity main = AppRun.open(ZMainActivity.class, new Intent(AppRun.app(), ZMainActivity.class));
        main.findViewById(R.id.lin_browse_vr).performClick();
        // 200 ms of clock let the tab's content come up before its grid is looked up.
        AppRun.pass(Duration.ofMillis(200));
        GridView vrs = (GridView) main.findViewById(R.id.gridview);
        AppRun.waitFor("the market's VR entries", () -> vrs.getAdapter() != null && vrs.getAdapter().getCount() > 0);
        // Earlier starts are cleared so follow finds only the screen the item click opens.
        shadowOf(main).clearNextStartedActivities();
        vrs.performItemClick(null, 0, 0);
        Activity vr = AppRun.follow(main);
        assertTrue(vr instanceof BuyerVersionVR);
        WebView page = (WebView) vr.findViewById(R.id.web_view);
        // The VR page must load from the backend's address, under "/html/vr_".
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(backend.baseUrl() + "/html/vr_"));

        ((BuyerVersionVR) vr).showShopGoods("1"); // the VR page asks for the goods of the shop it shows
        Activity goods = AppRun.follow(vr);
        // The goods screen's list is read through its field mRecyclerView, found by Buyer.field.
        android.support.v7.widget.RecyclerView cards = (android.support.v7.widget.RecyclerView) Buyer.field(goods, "mRecyclerView");
        AppRun.waitFor("the shop's goods as cards", () -> cards.getAdapter().getItemCount() > 0);
    }

    @Test
    public void enteringALiveRoomShowsItsGoodsAndTheRoomSaysLivePlaybackIsUnavailable() throws Exception {
        LiveAndVrActivity lists = AppRun.open(LiveAndVrActivity.class, new Intent());
        View live = lists.getSupportFragmentManager().findFragmentByTag(FragmentLiveList.TAG).getView();
        ListView rooms = Buyer.list(live, R.id.list_room_list);
        // Waits for exactly two rows as Buyer.rows counts them before clicking one.
        AppRun.waitFor("the live rooms", () -> Buyer.rows(rooms) == 2);
        rooms.performItemClick(null, 1, 0); // row 1 under the pull-to-refresh header
        Activity room = AppRun.follow(lists);
        // The room and then the player must both show the watch count 128 that the room carries.
        assertEquals("128", ((TextView) room.findViewById(R.id.tv_watch_count)).getText().toString());
        ListView goods = Buyer.list(room.getWindow().getDecorView(), R.id.list_goods);
        AppRun.waitFor("the live goods", () -> Buyer.rows(goods) > 0);

        room.findViewById(R.id.iv_video_start).performClick();
        Activity player = AppRun.follow(room);
        assertEquals("布吉市场早市直播", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("128", ((TextView) player.findViewById(R.id.tv_watch_count)).getText().toString());
        String unavailable = AppRun.app().getString(R.string.screens_live_unavailable);
        // The player must show the app's own unavailable text instead of playing.
        assertTrue(shows(player, unavailable));
    }

    @Test
    public void turningTheVideoScreenBeforeItsCoverArrivesKeepsTheAppUp() {
        Intent video = new Intent(AppRun.app(), AliVideoPlayActivity.class).putExtra("videoId", "v1");
        org.robolectric.android.controller.ActivityController<AliVideoPlayActivity> c;
        synchronized (backend.state()) { // the stand-in holds the cover's answer until the screen is up
            // setup runs the screen through create, start and resume while the lock is held, so
            // its cover request cannot be answered during them.
            c = Robolectric.buildActivity(AliVideoPlayActivity.class, video).setup();
        }
        AppRun.answered(); // the answer waits on the main looper
        c.recreate();      // rotated: the screen that asked is destroyed, not finishing, and takes it
    }

    private static boolean shows(Activity a, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first view holding the text is checked for being shown; no match gives false.
        return !found.isEmpty() && found.get(0).isShown();
    }
}
