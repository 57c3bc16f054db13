package com.renritec.cyber_mondayandroid.testing;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.robolectric.TestLifecycleApplication;

/**
 * The application object of the tests and the start (robolectric.properties). After each test it
 * destroys the activities still alive, as the system does when their task ends, so that their
 * loaders close the cursors they hold. Left open, the cursors are finalized by the JVM in any
 * order after their windows, which crashes the native SQLite of Robolectric.
 */
public class HostApplication extends Application implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STOPPED, Stage.CREATED}) {
            for (Activity activity : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance()
                    .getActivitiesInStage(stage))) {
                instrumentation.runOnMainSync(() -> instrumentation.callActivityOnDestroy(activity));
            }
        }
    }
}
