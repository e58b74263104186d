// Stand-in for an outside crash-reporting library that no registry serves, written from its callers.
// Reported exceptions go to the device log with their stack traces.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        if (throwable == null) {
            Log.e(TAG, "logException called with null");
            return;
        }
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
