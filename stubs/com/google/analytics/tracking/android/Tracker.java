// Stand-in for the Google Analytics v2 Tracker: logs the events it is given.
package com.google.analytics.tracking.android;

import android.util.Log;

public final class Tracker {
    Tracker() {
    }

    public void sendEvent(String category, String action, String label, Long value) {
        // Only logs; the real Tracker sends the event to Google Analytics.
        Log.i("Tracker", "event " + category + " / " + action + " / " + label + " / " + value);
    }
}
