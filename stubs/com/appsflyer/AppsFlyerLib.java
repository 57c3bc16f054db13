// Stand-in for the AppsFlyer tracking SDK: logs what it is given.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public final class AppsFlyerLib {
    private AppsFlyerLib() {
    }

    public static void sendTrackingWithEvent(Context context, String devKey, String eventName, String eventValue) {
        // Only logs; the real SDK reports the event to AppsFlyer.
        Log.i("AppsFlyerLib", "event " + eventName + " = " + eventValue + " (key " + devKey + ")");
    }
}
