/*
 * AsyncTask that runs CategorySync.syncCategories off the main thread using the application
 * context. Any exception is logged and swallowed, so a failed download never reaches the caller.
 */
package com.renritec.cyber_mondayandroid.rest.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.renritec.cyber_mondayandroid.rest.action.CategorySync;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;

/**
 * Downloads the alert categories in the background while the home screen opens, so the alert
 * screens find them stored.
 */
final class CategoryLoader extends AsyncTask<Void, Void, Void> {

    /**
     * This is the application context, not the activity. Holding it keeps the finished splash
     * screen from being retained.
     */
    private final Context context;

    CategoryLoader(Activity activity) {
        // The application context outlives the splash screen, which finishes right away.
        context = activity.getApplicationContext();
    }

    @Override
    protected final Void doInBackground(Void... params) {
        try {
            CategorySync.syncCategories(context);
        } catch (Exception e) {
            // Errors are only logged. The task returns null either way and has no onPostExecute,
            // so callers get no signal of failure.
            AppLog.logErrorWithException("CategoryLoader", "doInBackground()", e);
        }
        return null;
    }
}
