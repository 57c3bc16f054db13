// Stand-in for Google app indexing's AppIndexApi: the calls the app makes on it.
package com.google.android.gms.appindexing;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

public interface AppIndexApi {

    void view(GoogleApiClient client, Activity activity, Uri appUri, String title, Uri webUri,
            List<AppIndexingLink> outLinks);

    void viewEnd(GoogleApiClient client, Activity activity, Uri appUri);

    /** A link from the viewed page to another app page. */
    final class AppIndexingLink {
    }
}
