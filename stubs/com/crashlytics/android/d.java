// Stand-in for the Crashlytics crash reporter (its obfuscated class "d"): logs what it is given.
package com.crashlytics.android;

import android.util.Log;

public final class d {
    private static final String TAG = "Crashlytics";

    private d() {
    }

    /** Logs a message. */
    public static void c(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /** Logs a caught throwable. */
    public static void a(Throwable throwable) {
        Log.w(TAG, "logged exception", throwable);
    }
}
