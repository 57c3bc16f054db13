/*
 * Gets a location through the platform LocationManager and keeps the latest fix in shared
 * preferences. startLocating picks the best enabled provider, schedules a 20 second
 * ProviderTimeoutTask and requests updates. onLocationChanged saves the fix and its time, then
 * passes it to observers, while the timeout task calls stopLocating and sends "timeout". The
 * static helpers read the same preferences without an instance, for example to judge with
 * isGpsFixStale whether a new fix is needed.
 */
package com.renritec.cyber_mondayandroid.rest.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;

import java.util.Observable;
import java.util.Timer;

public final class LocationHandler extends Observable implements
        LocationListener {

    // Time at which the location request was started
    private long requestTimeMillis;

    private Timer timeoutTimer;

    /**
     * Static, so all instances share it; each startLocating call replaces it, and
     * onLocationChanged saves through it.
     */
    private static Context appContext;

    @Override
    public final void onLocationChanged(final Location location) {
        // Observers receive either the Location itself or the string "invalid", so they must check
        // the argument type.
        if (location != null) {
            AppLog.logMessage(
                    "LocationHandler",
                    "Location update Successfuly time = "
                            + (System.currentTimeMillis() - requestTimeMillis));
            AppLog.logMessage("LocationHandler",
                    "Lat is = " + location.getLatitude());
            AppLog.logMessage("LocationHandler",
                    "Lon is = " + location.getLongitude());
            saveGpsTimestamp(appContext, System.currentTimeMillis());
            saveLocation(appContext, location);
            this.setChanged();
            this.notifyObservers(location);
        } else {
            AppLog.logMessage(
                    "LocationHandler",
                    "Location update fail time = "
                            + (System.currentTimeMillis() - requestTimeMillis));
            this.setChanged();
            this.notifyObservers("invalid");
        }
    }

    /**
     * Provider status and enable/disable events are ignored; a provider that delivers nothing
     * reaches observers only through the timeout.
     */
    @Override
    public final void onStatusChanged(final String provider, final int status,
                                      final Bundle extras) {

    }

    @Override
    public final void onProviderEnabled(final String provider) {

    }

    @Override
    public final void onProviderDisabled(final String provider) {

    }

    // Opened to the package so the timeout task can flag a change
    @Override
    protected synchronized void setChanged() {
        super.setChanged();
    }

    public final int startLocating(final Context context,
                                   final LocationManager locationManager) {
        appContext = context;
        final Criteria criteria = new Criteria();
        // Allowing cost with medium power lets getBestProvider pick providers that may incur cost;
        // the true argument limits the choice to enabled providers.
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        final String bestProvider = locationManager.getBestProvider(criteria,
                true);
        requestTimeMillis = System.currentTimeMillis();
        // The timer starts before the provider check, so even when -1 is returned observers get
        // "timeout" after 20 seconds unless stopLocating is called first.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new ProviderTimeoutTask(this, this,
                locationManager), 20 * 1000);
        if (bestProvider != null) {
            locationManager.requestLocationUpdates(bestProvider, 0, 0, this);
            return 0;
        }
        return -1;
    }

    public final void stopLocating(final LocationManager locationManager) {
        locationManager.removeUpdates(this);
        // Clearing the field means a second call, such as from both the timeout task and the
        // caller, only repeats removeUpdates.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    public static void markGpsPermissionGranted(final Context context) {
        final SharedPreferences preferences = getPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("gpsPermissionFlag", true);
        editor.commit();
    }

    public static boolean hasGpsPermission(final Context context) {
        final SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean("gpsPermissionFlag", false);
    }

    public static void saveGpsTimestamp(final Context context,
                                        final long timeStamp) {
        final SharedPreferences preferences = getPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("gpsTimeStamp", timeStamp);
        editor.commit();
    }

    public static void saveLocation(final Context context,
                                    final Location location) {
        final SharedPreferences preferences = getPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        // Coordinates are stored as decimal strings, e.g. latitude 12.5 becomes "12.5", and
        // getSavedLocation parses them back with Double.parseDouble.
        editor.putString("lat", "" + location.getLatitude());
        editor.putString("lon", "" + location.getLongitude());
        editor.commit();
    }

    public static double[] getSavedLocation(final Context context) {
        final SharedPreferences preferences = getPreferences(context);
        // Index 0 holds latitude and 1 longitude; with nothing saved both default to 0.0.
        final double[] location = new double[2];
        location[0] = Double
                .parseDouble(preferences.getString("lat", "" + 0));
        location[1] = Double.parseDouble(preferences.getString("lon", "" + 0));
        return location;
    }

    private static SharedPreferences getPreferences(final Context context) {
        // Every helper uses this one private file named by a string resource, so all keys here
        // share it.
        return context.getSharedPreferences(context.getResources().getString(
                R.string.preferences_name), Context.MODE_PRIVATE);
    }

    public static boolean isGpsFixStale(final Context context) {
        final SharedPreferences preferences = getPreferences(context);
        long timeStamp = preferences.getLong("gpsTimeStamp", 0);
        // Stale means older than 1000*60*30 = 1,800,000 ms, i.e. 30 minutes; with no saved
        // timestamp the default 0 makes any current time count as stale.
        return (System.currentTimeMillis() - timeStamp) > (1000 * 60 * 30);
    }
}
