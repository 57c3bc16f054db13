// Stand-in for the Facebook SDK's Settings: logs the install it is told to publish.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class Settings {
    private Settings() {
    }

    public static void publishInstallAsync(Context context, String applicationId) {
        // Only logs; the real call reports the install to Facebook.
        Log.i("FacebookSettings", "publish install for app " + applicationId);
    }
}
