/*
 * Runs on the Timer thread when a LocationHandler request times out, stopping updates and
 * cancelling that timer before observers get "timeout".
 */
package com.renritec.cyber_mondayandroid.rest.location;

import android.location.LocationManager;

import java.util.TimerTask;

final class ProviderTimeoutTask extends TimerTask {
	private LocationHandler handler;
	private LocationManager manager;

	ProviderTimeoutTask(LocationHandler handler, LocationHandler _this,
			LocationManager locationManager) {
		this.handler = handler;
		manager = locationManager;
	}

	public final void run() {
		handler.stopLocating(manager);
		handler.setChanged();
		handler.notifyObservers("timeout");
	}
}
