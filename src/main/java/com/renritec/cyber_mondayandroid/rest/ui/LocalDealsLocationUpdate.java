/*
 * A Runnable that passes a stored result to LocalDealsFragment.locationUpdated, so that the
 * observer can make that call on the UI thread.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.location.Location;

final class LocalDealsLocationUpdate implements Runnable {
	final LocalDealsLocationObserver outer;
	final Object location;

	LocalDealsLocationUpdate(LocalDealsLocationObserver locationobserver,
			Object obj) {
		outer = locationobserver;
		location = obj;
	}

	@Override
	public final void run() {
		// The cast would throw ClassCastException for anything but a Location; the observer
		// creates this only after an instanceof Location check.
		outer.fragment.locationUpdated((Location) location);
	}
}
