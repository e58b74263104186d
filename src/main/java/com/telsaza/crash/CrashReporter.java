package com.telsaza.crash;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Default uncaught exception handler: records the crash through the crash logger, then hands it on
 * to the handler that was the default when this one was made.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;
    private final String screenName;

    public CrashReporter(Context context) {
        this(context, null);
    }

    public CrashReporter(Context context, String screenName) {
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
        this.screenName = screenName;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        if (screenName != null) {
            Log.e("CrashReporter", "Uncaught exception in " + screenName);
        }
        Crashlytics.logException(error);
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
