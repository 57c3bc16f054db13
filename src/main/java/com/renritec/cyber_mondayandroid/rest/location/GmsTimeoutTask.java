/*
 * Runs once when a GmsLocationHandler's fix timeout expires, on the Timer's own thread, and ends
 * the attempt by unregistering the client and telling observers "timeout".
 */
package com.renritec.cyber_mondayandroid.rest.location;

import com.renritec.cyber_mondayandroid.rest.core.AppLog;

import java.util.TimerTask;

final class GmsTimeoutTask extends TimerTask {

    private GmsLocationHandler handler;

    GmsTimeoutTask(final GmsLocationHandler gmsLocationHandler, final GmsLocationHandler _this) {

        AppLog.logMessage("LocationHandlerGCM", "GpsTimeoutListner(contructor)");
        handler = gmsLocationHandler;
    }

    public final void run() {
        AppLog.logMessage("LocationHandlerGCM", "LocationHandler::Gps fix timeout ");
        handler.unregister();
        handler.setChanged();
        handler.notifyObservers("timeout");
        // Cancels the timer that scheduled this task; the current run still finishes.
        handler.stopTimeoutListener();
    }
}
