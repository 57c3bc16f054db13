/*
 * Wraps ConnectivityManager's active-network lookup in one static check.
 */
package com.renritec.cyber_mondayandroid.rest.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check the screens make before they start a request.
 */
public final class NetworkUtils {

    /**
     * True when the active network is present and connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no default network, for example in airplane mode, getActiveNetworkInfo returns
        // null. That yields false rather than a NullPointerException.
        return info != null && info.isConnected();
    }
}
