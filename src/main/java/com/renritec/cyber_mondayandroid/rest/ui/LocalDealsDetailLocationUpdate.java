/*
 * A Runnable that passes a stored result to LocalDealsDetailFragment.locationUpdated, so that the
 * observer can run that call on the UI thread.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.location.Location;

final class LocalDealsDetailLocationUpdate implements Runnable {
    final LocalDealsDetailLocationObserver outer;
    /**
     * Stored as an Object and cast in run; the observer builds this only after an instanceof
     * Location check, so the cast holds.
     */
    final Object location;

    LocalDealsDetailLocationUpdate(LocalDealsDetailLocationObserver locationobserver, Object obj) {
        outer = locationobserver;
        location = obj;
    }

    @Override
    public final void run() {
        outer.fragment.locationUpdated((Location) location);
    }
}
