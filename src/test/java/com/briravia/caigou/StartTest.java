/*
 * Robolectric tests that start the app from FirstActivity against the Backend given by AppRun and
 * check which screen each start ends on. Each test first sets its case through the
 * "isFirstInstall" preference, PropertyConfig login values or the backend's state (cover.valid,
 * publishVersion), then launches and follows started intents with AppRun.follow or the shadows'
 * started-activity queues. startApp launches while holding the monitor of backend.state(),
 * releases it, waits on AppRun.answered and moves the clock 3 s before following. The last test
 * needs no app screen: it points UpdateManager at a local HttpServer that answers after two
 * seconds.
 */
package com.briravia.caigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.briravia.caigou.activity.FirstActivity;
import com.briravia.caigou.activity.FirstAdActivity;
import com.briravia.caigou.activity.SpinActivity;
import com.briravia.caigou.activity.SplashActivity;
import com.briravia.caigou.activity.ZMainActivity;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.utils.UpdateManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.time.Duration;

import backend.Backend;

/** Start and shared link, from the launcher through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit runs this after every test, pass or fail, so AppRun.settle follows each test before
     * the next setUp.
     */
    @After
    public void settle() {
        AppRun.settle();
    }

    private Backend backend;

    /**
     * Each test gets the backend from AppRun here and edits its state before the first launch.
     */
    @Before
    public void setUp() {
        backend = AppRun.backend();
    }

    private Activity launch() {
        // Only what this launch starts counts: screens started before it are set aside.
        while (shadowOf((android.app.Application) app()).getNextStartedActivity() != null) {
        }
        return AppRun.open(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Runs FirstActivity until it hands over, then returns the screen it opened. The fade starts
     * with the version answer, and the cover ad shows only if it has come when the fade ends
     * (else the launch goes straight on): the stand-in holds the launch's calls until the screen
     * is up, and the app takes the answers once both have come.
     */
    private Activity startApp() throws Exception {
        Activity first;
        // The monitor is released only when launch has returned, so the held answers can go out
        // only after the screen exists.
        synchronized (backend.state()) {
            first = launch();
        }
        AppRun.answered();
        // Three seconds of clock let the fade end before follow asks which screen came next.
        AppRun.pass(Duration.ofSeconds(3));
        return AppRun.follow(first);
    }

    @Test
    public void firstInstallShowsIntroThenLaterLaunchGoesThroughAdToSplash() throws Exception {
        // No preference is set yet, so this is a first install: the intro opens and the backend
        // records exactly one first entry.
        Activity intro = startApp();
        assertTrue(intro instanceof SpinActivity);
        assertEquals(1, backend.state().firstEntries.size());

        // The same test launches again without touching the preference, so the app itself has
        // marked the install as done; the ad then hands over to SplashActivity after 5 s.
        Activity ad = startApp();
        assertTrue(ad instanceof FirstAdActivity);
        AppRun.pass(Duration.ofSeconds(5));
        assertTrue(AppRun.follow(ad) instanceof SplashActivity);
    }

    @Test
    public void skippingTheAdOpensOneScreen() throws Exception {
        // Writing false into the "isFirstInstall" file and key makes this a later launch without
        // running the intro first.
        app().getSharedPreferences("isFirstInstall", 0).edit().putBoolean("isFirstInstall", false).commit();
        Activity ad = startApp();
        assertEquals(FirstAdActivity.class, ad.getClass());
        ad.findViewById(R.id.spin_ad_skip_ll).performClick();
        assertTrue(AppRun.follow(ad) instanceof SplashActivity);
        // After the skip has already opened SplashActivity, the ad must start nothing more, so its
        // queue is asserted empty.
        AppRun.pass(Duration.ofSeconds(5));   // the countdown would have ended by now
        assertNull(shadowOf(ad).getNextStartedActivity());
    }

    @Test
    public void loggedInBuyerLandsOnBuyerMain() throws Exception {
        app().getSharedPreferences("isFirstInstall", 0).edit().putBoolean("isFirstInstall", false).commit();
        // With cover.valid set to the string "false" the test expects no ad screen between launch
        // and ZMainActivity for a logged-in user of LOGIN_TYPE 1.
        backend.state().cover.valid = "false";
        PropertyConfig.getInstance(app()).save("IS_LOGIN", true);
        PropertyConfig.getInstance(app()).save("LOGIN_TYPE", 1);
        PropertyConfig.getInstance(app()).save("USER_ID", 1);
        assertTrue(startApp() instanceof ZMainActivity);
    }

    @Test
    public void forcedUpdateKeepsUserAtThePrompt() throws Exception {
        app().getSharedPreferences("isFirstInstall", 0).edit().putBoolean("isFirstInstall", false).commit();
        // Version 999 is above the app's own, so the check always finds an update; the third
        // argument is 2 here and 1 in the optional-update test.
        backend.state().publishVersion(999, "9.9.9", 2);
        Activity first = launch();
        AppRun.waitFor("the update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AppRun.pass(Duration.ofSeconds(5));
        // Five seconds after the prompt nothing has been started and FirstActivity is still live,
        // so the user cannot get past the prompt.
        assertNull(shadowOf(first).getNextStartedActivity());
        assertTrue(!first.isFinishing());
    }

    @Test
    public void sharedLinkOpensTheGoodsDetailForALoggedInUser() throws Exception {
        PropertyConfig.getInstance(app()).save("USER_ID", 1);
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse(backend.baseUrl() + "/memberapi/app/html/shop_detail_share.html?goodsId=3"));
        Activity first = AppRun.open(FirstActivity.class, link);
        Activity main = AppRun.follow(first);
        assertTrue(main instanceof ZMainActivity);
        Intent detail = AppRun.nextScreen(main);
        // The regex strips everything up to the last dot, so ".activity.GoodsDetailActivity" and
        // the full name both give "GoodsDetailActivity".
        assertEquals("GoodsDetailActivity", detail.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals(3, detail.getIntExtra("goodsId", -1));
    }

    private static android.content.Context app() {
        return AppRun.app();
    }

    @Test
    public void backOnTheOptionalUpdatePromptGoesOn() throws Exception {
        app().getSharedPreferences("isFirstInstall", 0).edit().putBoolean("isFirstInstall", false).commit();
        backend.state().cover.valid = "false";
        backend.state().publishVersion(999, "9.9.9", 1);
        Activity first = launch();
        AppRun.waitFor("the update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Back is sent to the prompt itself, the way a user dismisses it without choosing.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        AppRun.pass(Duration.ofSeconds(3));
        Intent next = shadowOf(first).getNextStartedActivity();
        // A missing intent becomes null, so the test fails on the comparison instead of a
        // NullPointerException.
        assertEquals(SplashActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void updateCheckComparesWithAVersionAnswerThatTakesTwoSeconds() throws Exception {
        // Port 0 lets the system choose a free port, read back below through
        // getAddress().getPort().
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/checkVersionUpdate.do", ex -> {
            try {
                // The two-second delay means the true result shows the check waited for the answer
                // with version 999 rather than deciding without it.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            byte[] body = "{\"code\":\"0000\",\"version\":\"999\",\"name\":\"9.9.9\",\"downUrl\":\"\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        slow.start();
        try {
            UpdateManager update = new UpdateManager(app(), UpdateManager.CLIENT_VERSION_TYPE, false);
            assertTrue(update.isNeedUpdate("http://127.0.0.1:" + slow.getAddress().getPort()));
        } finally {
            // stop(0) sits in finally so the server closes even when the assertion fails.
            slow.stop(0);
        }
    }
}
