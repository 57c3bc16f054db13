/*
 * Callback type through which RequestManager hands each finished request's id, result code and
 * data to registered listeners.
 */
package com.renritec.cyber_mondayandroid.rest.data.requestmanager;

import android.os.Bundle;

import java.util.EventListener;

public interface RequestListener extends EventListener {
    void onRequestResult(int requestId, int resultCode, Bundle data);
}
