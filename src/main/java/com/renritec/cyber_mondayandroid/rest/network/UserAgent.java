/*
 * Builds the User-Agent string from the app's package name, its version name and the Android
 * release, reading them from the context on every call.
 */
package com.renritec.cyber_mondayandroid.rest.network;

import android.content.Context;
import android.os.Build;

/**
 * The User-Agent value NetworkConnection sends with every request.
 */
final class UserAgent {

    /**
     * App package and version name plus the Android release, e.g.
     * "com.renritec.cyber_mondayandroid/1.0 (Android 15)". Falls back to "unknown" for a version
     * that cannot be read; never throws.
     */
    static String getUserAgent(final Context context) {
        // Both start as "unknown". A failure in getPackageName leaves both as they are; a failure
        // in getPackageInfo keeps the real package name with "unknown" as the version.
        String packageName = "unknown";
        String versionName = "unknown";
        try {
            packageName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            // keep what was read so far
        }
        return packageName + "/" + versionName + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
