/*
 * Walks the app twice from FirstActivity, once as a first install and once as a later launch,
 * following each screen to the one it starts. Per screen it moves the clock 5 s, renders and saves
 * it through show, then polls up to 3 s for a started intent and opens that intent's class; a
 * screen that starts nothing ends that launch.
 */
package com.briravia.caigou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.briravia.caigou.activity.FirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): runs the app from its launcher against the backend stand-in,
 * twice (first install, then a later launch), follows the screens it opens, prints each screen's
 * activity name and saves a PNG of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour {

    /**
     * Counts shots across both launches, so file names keep their order, e.g. the third screen is
     * "03-SplashActivity.png".
     */
    private int shot;

    @Test
    public void tour() throws Exception {
        AppRun.backend();
        for (int launch = 1; launch <= 2; launch++) {
            Activity screen = AppRun.open(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
            while (screen != null) {
                AppRun.pass(Duration.ofSeconds(5));
                show(screen);
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next == null) {
                    // Polling mixes 200 ms of clock with 50 ms of real sleep so work on other
                    // threads can post its results; after 3 s of wall time the launch's chain
                    // stops.
                    long end = System.currentTimeMillis() + 3000;
                    while (next == null && System.currentTimeMillis() < end) {
                        AppRun.pass(Duration.ofMillis(200));
                        Thread.sleep(50);
                        next = shadowOf(screen).getNextStartedActivity();
                    }
                }
                // The next screen is opened with the started intent itself, so its extras reach
                // the new activity.
                screen = next == null ? null : AppRun.open(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            }
        }
    }

    private void show(Activity screen) throws Exception {
        String name = screen.getClass().getSimpleName();
        View root = screen.getWindow().getDecorView();
        // Exact 720×1280 measure and layout make the view fill the bitmap of the same size drawn
        // below.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + screen.getClass().getName() + " -> " + png.getPath());
    }
}
