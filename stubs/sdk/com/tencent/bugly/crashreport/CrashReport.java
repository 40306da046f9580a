/*
 * Stand-in for Bugly's CrashReport (crash reporting service). The served library runs under
 * Robolectric but connects to its upload host at start, and no outside host may be reached here,
 * so this plain stand-in keeps the crash report on the device: it logs uncaught exceptions and hands
 * them on to the previous handler.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    /**
     * appId only reaches the debug log here; Bugly uses it to identify the app to its reporting
     * service.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Handler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Handler(previous));
        if (isDebug) {
            Log.d(TAG, "crash reports kept on the device for " + appId);
        }
    }

    private static class Handler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        Handler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            Log.e(TAG, "uncaught exception in " + thread.getName(), e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}
