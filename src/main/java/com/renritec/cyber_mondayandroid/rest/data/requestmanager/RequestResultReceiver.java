/*
 * Connects WorkerService back to RequestManager. The service sends a result code and bundle
 * through this receiver, and each result goes unchanged to the manager's dispatchResult.
 */
package com.renritec.cyber_mondayandroid.rest.data.requestmanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Forwards every result to the manager. Because it is built with a Handler, onReceiveResult runs
 * on that handler's thread.
 */
class RequestResultReceiver extends ResultReceiver {
    final RequestManager manager;

    RequestResultReceiver(final RequestManager manager, final Handler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void onReceiveResult(final int resultCode, final Bundle resultData) {
        this.manager.dispatchResult(resultCode, resultData);
    }
}
