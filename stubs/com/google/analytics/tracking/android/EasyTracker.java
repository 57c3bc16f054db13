// Stand-in for the Google Analytics v2 EasyTracker: logs what it is given.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class EasyTracker {
    private static final EasyTracker INSTANCE = new EasyTracker();
    private static final Tracker TRACKER = new Tracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static Tracker getTracker() {
        return TRACKER;
    }

    public void setContext(Context context) {
        Log.d("EasyTracker", "context " + context);
    }

    /**
     * Only logs; the real EasyTracker begins tracking the activity's session here.
     */
    public void activityStart(Activity activity) {
        Log.i("EasyTracker", "activity start " + activity.getClass().getSimpleName());
    }
}
