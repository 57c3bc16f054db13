/*
 * Does the same job as LocalDealsDetailLocationObserver, but for LocalDealsFragment. Each
 * notification stops location updates. A Location is then posted to locationUpdated, while a
 * String dismisses the progress indicator and posts the zip code check. Any other result is
 * ignored after updates stop, and no log line is written here.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.location.Location;

import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;

import java.util.Observable;
import java.util.Observer;

final class LocalDealsLocationObserver implements Observer {
	final LocalDealsFragment fragment;

	private LocalDealsLocationObserver(LocalDealsFragment localDealsFragment) {
		fragment = localDealsFragment;
	}

	/**
	 * The byte argument is ignored and only distinguishes this constructor from the private one.
	 */
	LocalDealsLocationObserver(LocalDealsFragment localDealsFragment,
			byte unused) {
		this(localDealsFragment);
	}

	@Override
	public final void update(Observable observable, Object result) {
		// Called before the type checks, so one notification of any kind ends the location
		// request.
		fragment.removeLocationUpdates();
		if (result instanceof Location) {
			fragment.getActivity().runOnUiThread(
					new LocalDealsLocationUpdate(this, result));
			return;
		} else if (result instanceof String) {
			ProgressHelper.dismissProgress(fragment.handler);
			fragment.getActivity()
					.runOnUiThread(new LocalDealsZipCheck(this));
			return;
		} else
			return;
	}
}
