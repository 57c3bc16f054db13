// Stand-in for the Flurry analytics SDK: logs what it is given.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        Log.d(TAG, "log enabled: " + enabled);
    }

    /**
     * Only logs; the real agent starts a session that it reports to Flurry.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session start: " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end");
    }

    public static void onEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "event " + eventId + " " + parameters);
    }
}
