/*
 * Checks through the system LocationManager whether the network provider, or either of the GPS and
 * network providers, is currently enabled.
 */
package com.renritec.cyber_mondayandroid.rest.location;

import android.content.Context;
import android.location.LocationManager;

public final class LocationProviderUtils {

    public static boolean isNetworkProviderEnabled(final Context context) {
        final LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean status = false;
        // Providers are matched by name ignoring case; if the network provider is not listed at
        // all the result stays false.
        for (final String providerString : locationManager.getAllProviders()) {
            if (providerString.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
                status = locationManager.isProviderEnabled(providerString);
                break;
            }
        }
        return status;
    }

    public static boolean isAnyProviderEnabled(final Context context) {
        final LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean status = false;
        // Only GPS and network providers count; the loop stops at the first enabled one, so a
        // later disabled provider cannot reset the result to false.
        for (final String providerString : locationManager.getAllProviders()) {
            if (providerString.equalsIgnoreCase(LocationManager.GPS_PROVIDER) ||
                    providerString.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
                status = locationManager.isProviderEnabled(providerString);
                if (status) {
                    break;
                }
            }
        }
        return status;
    }
}
