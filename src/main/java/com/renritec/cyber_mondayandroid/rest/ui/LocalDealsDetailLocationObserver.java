/*
 * Reacts to one location result for LocalDealsDetailFragment by first stopping location updates,
 * then posting work to the UI thread. A Location result goes to locationUpdated; a String result
 * dismisses the progress indicator and posts the saved zip code check. Any other result type has
 * no effect beyond stopping updates.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.location.Location;

import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;

import java.util.Observable;
import java.util.Observer;

final class LocalDealsDetailLocationObserver implements Observer {
    final LocalDealsDetailFragment fragment;

    private LocalDealsDetailLocationObserver(LocalDealsDetailFragment localDealsDetailFragment) {
        fragment = localDealsDetailFragment;
    }

    /**
     * The byte argument is ignored and only distinguishes this constructor from the private one.
     */
    LocalDealsDetailLocationObserver(LocalDealsDetailFragment localDealsDetailFragment, byte unused) {
        this(localDealsDetailFragment);
    }

    @Override
    public final void update(Observable observable, Object result) {
        AppLog.logMessage("LocalDealsDetailFragment", "LocationUpdateListener:update()");
        // This runs before the type checks, so every notification stops updates, whatever its
        // type.
        fragment.removeLocationUpdates();

        if (result instanceof Location) {
            // getActivity returns null once the fragment is detached, so this call needs the
            // fragment to still be attached.
            fragment.getActivity().runOnUiThread(new LocalDealsDetailLocationUpdate(this, result));
            return;
        } else if (result instanceof String) {
            // Progress is dismissed only in the String case, before the zip check is posted.
            ProgressHelper.dismissProgress(fragment.handler);
            fragment.getActivity().runOnUiThread(new LocalDealsDetailZipCheck(this));
            return;
        }
    }
}
