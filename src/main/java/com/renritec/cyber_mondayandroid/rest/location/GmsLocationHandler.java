package com.renritec.cyber_mondayandroid.rest.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.Observable;
import java.util.Timer;

/**
 * Observers receive a Location, "invalid", "timeout", or null when a cached fix was asked for and
 * none exists.
 */
public final class GmsLocationHandler extends Observable implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener {

    private Timer timeoutTimer;

    /**
     * Static, shared by all instances; the latest register call sets it.
     */
    private static Context appContext;

    private LocationClient locationClient;

    private LocationRequest locationRequest;

    private long startTime = 0;

    private long timeoutMillis = 20 * 1000; // Twenty seconds

    private boolean useLastLocation;

    /*
     * (non-Javadoc)
     * @see com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks#onConnected(android.os.Bundle)
     */
    @Override
    public final void onConnected(final Bundle bundle) {
        AppLog.logMessage("LocationHandlerGCM", "onConnected");
        // The flag is cleared first so that a later connection asks for fresh updates.
        if (useLastLocation) {
            useLastLocation = false;
            AppLog.logMessage("LocationHandlerGCM", "last Location Request");
            // Update with latest Location Coordinates stored by GMS.
            final Location location = locationClient.getLastLocation();
            if (location != null) {
                AppLog.logMessage("LocationHandlerGCM",
                        "GotGPSFix:onConnected::" + location.getLatitude()
                                + "::" + location.getLongitude());
                updateLocation(location);
            } else {
                // This path sends null, not "invalid" as updateLocation does.
                this.setChanged();
                this.notifyObservers(location);
            }
        } else {
            AppLog.logMessage("LocationHandlerGCM",
                    "Request for Fresh Location.");
            // Updates are requested only once connected. The timeout starts with the request, not
            // at register.
            locationClient.requestLocationUpdates(locationRequest, this);
            /*
             * Start the timeout listener, which
			 * unregisters the location client when
			 * invoked. 
			 */
            startTimeoutListener();
        }
    }

    @Override
    public final void onDisconnected() {
        AppLog.logMessage("LocationHandlerGCM", "onDisconnected");
        // Stops updates when the connection drops.
        locationClient.removeLocationUpdates(this);
    }

    /*
     * (non-Javadoc)
     * @see com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener#onConnectionFailed(com.google.android.gms.common.ConnectionResult)
     */
    @Override
    public final void onConnectionFailed(final ConnectionResult result) {
        AppLog.logMessage("LocationHandlerGCM", "onConnectionFailed");
        // startTime is set only here; the fix-time log in onLocationChanged measures from it.
        startTime = System.currentTimeMillis();
        this.setChanged();
        this.notifyObservers("invalid");
    }

    /*
     * (non-Javadoc)
     * @see com.google.android.gms.location.LocationListener#onLocationChanged(android.location.Location)
     */
    @Override
    public final void onLocationChanged(final Location location) {
        AppLog.logMessage("LocationHandlerGCM", "onLocationChanged()");
        AppLog.logMessage("LocationHandlerGCM", "GotGPSFix::onLocationChanged::"
                + location.getLatitude() + "::" + location.getLongitude());
        AppLog.logMessage("LocationHandlerGCM", "Location obtained from Provider::" + location.getProvider());
        // Integer division gives whole seconds.
        AppLog.logMessage("LocationHandlerGCM", "Total time to get a fix :: " + (System.currentTimeMillis() - startTime) / 1000);
        updateLocation(location);
    }

    // Opened to the package so the timeout task can flag a change
    @Override
    protected synchronized void setChanged() {
        super.setChanged();
    }

    /**
     * @param location
     * @description Saves the location to preferences or notifies observers
     * of an invalid location
     */
    private void updateLocation(final Location location) {
        AppLog.logMessage("LocationHandlerGCM", "updateLocation : location -> " + location);
        if (location != null) {
            // Uses the same preferences as LocationHandler, so isGpsFixStale covers fixes from
            // both.
            LocationHandler.saveGpsTimestamp(appContext, System.currentTimeMillis());
            LocationHandler.saveLocation(appContext, location);
            this.setChanged();
            this.notifyObservers(location);
        } else {
            this.setChanged();
            this.notifyObservers("invalid");
        }
    }

    /**
     * Method to register for location updates.
     *
     * @param context
     * @description creates a location client and connects it. And creates
     * locationRequest.
     */
    public final int register(final Context context) {
        // Returns the Play services status. Only SUCCESS creates and connects a client; any other
        // code starts nothing and no callbacks follow.
        AppLog.logMessage("LocationHandlerGCM", "register()");
        appContext = context;
        useLastLocation = false;
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status == ConnectionResult.SUCCESS) {
            /*
             * Create a new location client, using the
			 * enclosing class to handle callbacks.
			 */
            locationClient = new LocationClient(appContext, this, this);
            locationClient.connect();

            // Create a new global location parameters object
            locationRequest = LocationRequest.create();

            // Use low power accuracy
            AppLog.logMessage("LocationHandlerGCM", "want low accuracy");
            // Low-power priority, with the timeout reset to 20 s.
            locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
            timeoutMillis = 20 * 1000;
        }
        return status;
    }

    /**
     * Method to Unregister Location Update Request.
     */
    public final void unregister() {
        AppLog.logMessage("LocationHandlerGCM",
                "unregister() Location Client");
        // Acts only on a connected client; one still connecting is left alone.
        if (locationClient != null && locationClient.isConnected()) {
            AppLog.logMessage(
                    "LocationHandlerGCM",
                    "unregister() Location Client : remove locationUpdates and disconnect the client.");
            locationClient.removeLocationUpdates(this);
            locationClient.disconnect();
        }
    }

    /**
     * Starts an timer to stop and retry location. This is only way to ensure we
     * catch time out in case of Intermittent Fixes
     */
    private void startTimeoutListener() {
        AppLog.logMessage("LocationHandlerGCM", "startTimeoutListner()");
        // Each call makes a new Timer; stopTimeoutListener cancels the one held in this field.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new GmsTimeoutTask(this, this),
                timeoutMillis);
    }

    /**
     * Cancel waiting for a fix using this method
     */
    public final void stopTimeoutListener() {
        AppLog.logMessage("LocationHandlerGCM", "stopTimeoutListner");
        // The null check lets repeat calls do nothing.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }
}
