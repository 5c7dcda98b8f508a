package com.briravia.caigou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.briravia.caigou.app.Config;
import com.briravia.caigou.https.HttpMethods;
import com.hwangjr.rxbus.RxBus;

import io.reactivex.plugins.RxJavaPlugins;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Runs the app under Robolectric against the backend stand-in: one stand-in for the whole run,
 * reset to its seed for each test, with Config.BASE_URL pointed at it before the first call.
 */
public final class AppRun {

    private static Backend backend;

    private AppRun() {
    }

    /** The stand-in, fresh from its seed; the app's calls go to it. */
    public static synchronized Backend backend() {
        if (backend == null) {
            // Retrofit hands its answers to the main looper only on an Android VM: Robolectric is
            // this app's Android, so it is named as one before the first call.
            System.setProperty("java.vm.name", "Dalvik");
            backend = Backend.start(0);
            Config.BASE_URL = backend.baseUrl();
        } else {
            backend.reset();
        }
        // RxBus is one static bus for the whole run: screens of earlier tests (never destroyed)
        // would still get this test's events.
        ReflectionHelpers.setStaticField(RxBus.class, "sBus", null);
        // An event delivered after its test has ended (the app torn down) is only printed; during
        // a test an error still fails as on a device.
        RxJavaPlugins.setErrorHandler(e -> {
            if (RuntimeEnvironment.getApplication() == null) {
                e.printStackTrace();
                return;
            }
            Thread t = Thread.currentThread();
            t.getUncaughtExceptionHandler().uncaughtException(t, e);
        });
        return backend;
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, and lets time pass on it, until the condition holds (20 s at most).
     * The condition is read under the stand-in's lock, so a change it sees is a finished call.
     */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!holds(done)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean holds(BooleanSupplier done) {
        if (backend == null) return done.getAsBoolean();
        synchronized (backend.state()) {
            return done.getAsBoolean();
        }
    }

    /**
     * Lets the app take the answers to the calls it still has under way, so that none of them
     * reaches the screens of the next test.
     */
    public static void settle() {
        if (backend == null) return;
        long end = System.currentTimeMillis() + 10_000;
        while (callsUnderWay() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the calls under way are answered without running the main looper: the answers
     * wait there, in the order they came, and none is taken before the others have come.
     */
    public static void answered() {
        long end = System.currentTimeMillis() + 10_000;
        while (callsUnderWay() > 0) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the answers");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static int callsUnderWay() {
        Retrofit retrofit = ReflectionHelpers.getField(HttpMethods.getInstance(), "retrofit");
        okhttp3.Dispatcher calls = ((OkHttpClient) retrofit.callFactory()).dispatcher();
        return calls.runningCallsCount() + calls.queuedCallsCount();
    }

    /** Lets the screen's own clock run for the given time (animations, countdowns, delays). */
    public static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Starts a screen as the system would: created, started, resumed and visible. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        return c.setup().get();
    }

    /** Waits for the next screen that {@code from} starts and returns its intent. */
    public static Intent nextScreen(Activity from) {
        Intent[] next = new Intent[1];
        waitFor("a screen started from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the screen that {@code from} starts next. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent i = nextScreen(from);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        return open(cls, i);
    }
}
