package com.renritec.cyber_mondayandroid.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * The part of the Android host that Robolectric leaves out: Robolectric records startService
 * without running the service. Shared by the tests and the start.
 */
public final class Host {

    private static int startId;

    /**
     * Runs each service started so far (and any they start in turn) to the end, then idles the
     * main looper so that the results they send through a ResultReceiver reach their listeners.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            Class<? extends Service> cls;
            try {
                cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ServiceController<? extends Service> controller =
                    Robolectric.buildService(cls, intent).create().startCommand(0, ++startId);
            if (controller.get() instanceof IntentService) {
                // An IntentService works on its own looper thread: wait until it is idle.
                Looper serviceLooper = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
                shadowOf(serviceLooper).idle();
            }
            controller.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Host() {
    }
}
