/*
 * Keeps one eagerly created handler whose init must run before any crash, since the report and the
 * file both read the stored context. When a thread dies, uncaughtException builds the report text,
 * logs it, writes it to a file, and only then passes the exception to the earlier handler or ends
 * the process itself. buildReport still finishes when the package lookup fails, and saveReport
 * catches and logs its own I/O errors, so the hand-off still happens.
 */
package com.briravia.caigou.aboutlive.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash recorder: once init has run, an uncaught exception on any thread is logged and written,
 * with the app version and device, to a file "crash-<time>.log" in the app's "crash" files
 * directory; then the handler that was installed before (normally the system's, which ends the
 * process) takes over.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    /**
     * Created at class load, so getInstance never returns null and every caller shares one stored
     * context and one earlier handler.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Installs this handler as the default for all threads.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check a second init would store this handler as its own predecessor, and
        // uncaughtException would then call itself without end.
        if (current != this) {
            defaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String report = buildReport(thread, ex);
        Log.e(TAG, report);
        // The file is written before the hand-off, because the earlier handler may end the process
        // and not return.
        saveReport(report);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler the process is ended here, so the app does not keep running
            // after an uncaught exception.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private String buildReport(Thread thread, Throwable ex) {
        StringBuilder sb = new StringBuilder();
        sb.append("time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())).append('\n');
        try {
            android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append("app: ").append(info.versionName).append(" (").append(info.versionCode).append(")\n");
        } catch (Exception e) {
            // A failed package lookup still leaves a complete report, only without the version.
            sb.append("app: unknown\n");
        }
        sb.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE)
                .append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        sb.append("thread: ").append(thread.getName()).append('\n');
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        sb.append(writer);
        return sb.toString();
    }

    private void saveReport(String report) {
        FileOutputStream fos = null;
        try {
            File dir = new File(context.getFilesDir(), "crash");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
            fos = new FileOutputStream(new File(dir, name));
            fos.write(report.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "could not save the crash report", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Log.e(TAG, "could not close the crash report", e);
                }
            }
        }
    }
}
