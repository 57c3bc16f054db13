package com.renritec.cyber_mondayandroid.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;

import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestListener;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.IntSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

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

    /**
     * What a new app process has: the backend reachable (the stub server, through the JVM's proxy
     * settings) and no RequestManager left from an earlier test, whose handler would be bound to
     * that test's main looper.
     */
    public static void newProcess() {
        StubServer.start();
        ReflectionHelpers.setStaticField(RequestManager.class, "instance", null);
    }

    /** Runs the started services and idles the main looper until neither has work left. */
    public static void settle() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        do {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
        } while (application.peekNextStartedService() != null);
    }

    /**
     * settle(), also waiting for the loaders (support-v4 runs CursorLoaders on its own thread
     * pool), until neither the services, the pool nor the main looper has work left.
     */
    public static void settleLoaders() {
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(
                Host.class.getClassLoader(), "android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        do {
            settle();
            // A task that a pool thread has taken but not yet begun counts nowhere for a moment,
            // so the pool is idle only when its counts agree and stay the same for 20 ms.
            long tasks;
            do {
                tasks = pool.getTaskCount();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            } while (tasks != pool.getCompletedTaskCount() || tasks != pool.getTaskCount());
        } while (!shadowOf(Looper.getMainLooper()).isIdle()
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
    }

    /**
     * Builds and resumes the activity that the next started intent opens, explicit or resolved
     * through the manifest's filters as the system would, then settles; null when none was started.
     */
    @SuppressWarnings("unchecked")
    public static Activity nextActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        if (intent.getComponent() == null) {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).activityInfo;
            intent.setComponent(new ComponentName(info.packageName, info.name));
        }
        try {
            Class<? extends Activity> cls =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hands the result that a finished activity set back to the activity that started it for a
     * result, as the system does, then settles.
     */
    public static void returnResult(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle();
    }

    /**
     * Sends one request as a screen does (start calls a RequestManager method and returns its
     * request id), settles, and returns the bundle a listener got for that id, with the result
     * code added as int "resultCode"; null when no result came.
     */
    public static Bundle request(IntSupplier start) {
        final int[] id = {-1};
        final Bundle[] result = new Bundle[1];
        RequestListener listener = (requestId, resultCode, data) -> {
            if (requestId == id[0]) {
                data.putInt("resultCode", resultCode);
                result[0] = data;
            }
        };
        RequestManager manager = RequestManager.getInstance(RuntimeEnvironment.getApplication());
        manager.addListener(listener);
        id[0] = start.getAsInt();
        settle();
        manager.removeListener(listener);
        return result[0];
    }

    private Host() {
    }
}
