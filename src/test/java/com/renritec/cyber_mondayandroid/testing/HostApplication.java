/*
 * Implements Robolectric's test lifecycle hooks on the app object. afterTest first runs the main
 * looper one second forward. It then walks the activities that the lifecycle monitor lists in each
 * live stage and destroys every one on the main thread.
 */
package com.renritec.cyber_mondayandroid.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.TestLifecycleApplication;

/**
 * The application object of the tests and the start (robolectric.properties). After each test it
 * lets a second pass, as on a device (tasks the screens posted with a delay run while they are
 * alive), then destroys the activities still alive, as the system does when their task ends, so
 * that their loaders close the cursors they hold. Left open, the cursors are finalized by the JVM in any
 * order after their windows, which crashes the native SQLite of Robolectric.
 */
public class HostApplication extends Application implements TestLifecycleApplication {

    /**
     * Nothing needs to happen before a test; only afterTest does work.
     */
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // This moves the paused main looper's clock one second ahead and runs what falls due.
        // Example: a task posted with a 500 ms delay runs, but one with 2000 ms does not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STOPPED, Stage.CREATED}) {
            // A copy of the list is iterated, because destroying an activity changes which
            // activities the monitor lists in that stage.
            for (Activity activity : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance()
                    .getActivitiesInStage(stage))) {
                // Lifecycle calls must run on the main thread; runOnMainSync waits for each
                // destroy to finish.
                instrumentation.runOnMainSync(() -> instrumentation.callActivityOnDestroy(activity));
            }
        }
    }
}
