// Stand-in for Google app indexing's AppIndex: logs the page views it is told of.
package com.google.android.gms.appindexing;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

public final class AppIndex {
    public static final Api APP_INDEX_API = new Api("AppIndex");

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public void view(GoogleApiClient client, Activity activity, Uri appUri, String title,
                Uri webUri, List<AppIndexingLink> outLinks) {
            // The client, activity and outLinks are not used here; the real view call reports the
            // view and its links to Google's index.
            Log.d("AppIndex", "view " + title + " " + appUri + " " + webUri);
        }

        @Override
        public void viewEnd(GoogleApiClient client, Activity activity, Uri appUri) {
            Log.d("AppIndex", "view end " + appUri);
        }
    };

    private AppIndex() {
    }
}
