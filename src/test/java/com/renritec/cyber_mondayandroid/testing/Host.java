/*
 * Static helpers that play the Android system for Robolectric tests. They run the services an app
 * has started, open the activities it has started and hand back activity results. They also press,
 * type and touch as a user would. Most actions end in settle(), which alternates between running
 * queued services and idling the main looper until no service is waiting, so a test can assert
 * right after a call; settleLoaders also waits for the loader thread pool. The rest builds inputs:
 * touch events, NV21 camera frames holding a ZXing code, GPS fixes, and a port that is free but
 * closed.
 */
package com.renritec.cyber_mondayandroid.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestListener;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.location.LocationHandler;
import com.renritec.cyber_mondayandroid.rest.ui.SplashActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Function;
import java.util.function.IntSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The part of the Android host that Robolectric leaves out: Robolectric records startService
 * without running the service. Shared by the tests and the start.
 */
public final class Host {

    /**
     * Grows for the life of the JVM and is never reset, so each startCommand gets a distinct id,
     * starting at 1.
     */
    private static int startId;

    /**
     * Runs each service started so far (and any they start in turn) to the end, then idles the
     * main looper so that the results they send through a ResultReceiver reach their listeners.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // getNextStartedService removes the intent from Robolectric's queue. A service that starts
        // another during its run adds to the same queue, so the loop also runs that one.
        while ((intent = application.getNextStartedService()) != null) {
            Class<? extends Service> cls;
            try {
                // Only explicit intents work here: the class name comes from the component, which
                // must be set.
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
            // Every service, IntentService or not, is destroyed right after its one command, so no
            // service here outlives the loop step that ran it.
            controller.destroy();
            // Idling after each service delivers its results to listeners before the next queued
            // service runs.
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
        // Idling the main looper can run listener code that starts new services, so the loop
        // repeats. peekNextStartedService only looks at the queue and does not take anything from
        // it.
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
        // The loaders' pool is the static executor of the support library's ModernAsyncTask, found
        // by name through reflection.
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(
                Host.class.getClassLoader(), "android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        // The outer loop repeats because a finished loader posts to the main looper, which can
        // start more loads or services.
        do {
            settle();
            // A task that a pool thread has taken but not yet begun counts nowhere for a moment,
            // so the pool is idle only when its counts agree and stay the same for 20 ms.
            long tasks;
            // Example: getTaskCount 3 and getCompletedTaskCount 2 means the loop sleeps and checks
            // again. Both at 3, with no new task during the 20 ms, ends the wait.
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
    public static Activity nextActivity() {
        ActivityController<Activity> controller = nextController();
        return controller == null ? null : controller.get();
    }

    /** nextActivity(), returning the activity's controller (null when none was started). */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> nextController() {
        // getNextStartedActivity takes the intent from the queue, so each call opens the next
        // started activity in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        if (intent.getComponent() == null) {
            // An implicit intent must match an activity in the manifest; the package manager's
            // chosen match becomes the explicit component.
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).activityInfo;
            intent.setComponent(new ComponentName(info.packageName, info.name));
        }
        try {
            Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create, resume and visible.
            ActivityController<Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            // Settling here runs the services the new screen started while it was being created or
            // resumed, and delivers their results.
            settle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hands the result that a finished activity set back to the activity that started it for a
     * result, as the system does, then settles.
     */
    public static void returnResult(Activity finished, Activity caller) {
        // Robolectric matches the finished activity's own intent to the request code that caller
        // used in startActivityForResult, so finished must have been started that way by caller.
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
        // Arrays let the lambda write these values. The id stays -1 until start returns, so a
        // result delivered inside start itself is ignored, like the results of other requests.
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
        // Removing the listener after settling keeps it from catching results of later requests or
        // tests.
        manager.removeListener(listener);
        return result[0];
    }

    /** Marks the first-run flow done as the app does: the preference screen and the overlay viewed. */
    public static void firstRunDone() {
        // commit() writes synchronously, so a launch that follows already reads both flags.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("viewed_preferences_screen", true).putBoolean("viewed_overlay_screen", true).commit();
    }

    /** Starts SplashActivity as the launcher does, settles, and returns it. */
    public static Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        settle();
        return splash;
    }

    /** Launches the app as a returning user (first-run flow done) and returns the Home screen it opens. */
    public static Activity launchHome() {
        firstRunDone();
        // The splash screen returned by launch() is not needed; nextActivity opens the screen the
        // splash screen started.
        launch();
        return nextActivity();
    }

    /** Presses a button of the latest dialog (an AlertDialog), then settles. */
    public static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    /** Types the address into the sign-in stand-in's dialog (the latest dialog) and presses OK. */
    public static void signIn(String email) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText(email);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps away the overlay that the preference screen opened and hands its result back to that screen. */
    public static void tapOverlay(Activity preferences) {
        Activity overlay = nextActivity();
        // Clicking the button is expected to finish the overlay with a result that returnResult
        // can pass back.
        overlay.findViewById(R.id.transparent_button_overlay).performClick();
        returnResult(overlay, preferences);
    }

    /** A finger on the view at height y: down at the first x, moved through the next, up at the last, 20 ms apart. */
    public static void touch(View view, float y, float... xs) {
        // Every event shares down time t, and event i is stamped t + 20 * i. Example: xs {10, 50,
        // 90} gives DOWN at x 10 (t), MOVE at 50 (t+20) and UP at 90 (t+40). A single x gives only
        // DOWN, and two give DOWN and UP.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i < xs.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], y, 0));
        }
    }

    /** What read makes of each row the list's adapter gives, headers and footers included. */
    public static List<String> rows(ListView list, Function<View, String> read) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds a fresh view for each row. The count comes from the list's
            // own adapter, which includes headers and footers when the list wraps them.
            rows.add(read.apply(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The texts a view and the views in it show (hidden views and empty texts left out), joined by "|". */
    public static String texts(View view) {
        // GONE and INVISIBLE both end here, and a hidden group's children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The recursion is depth-first, and nested results join with the same "|", so the string
        // stays flat. Example: a TextView "A" next to a group holding "B" and "C" gives "A|B|C".
        // An empty child result is dropped, so no "||" appears.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String inner = texts(((ViewGroup) view).getChildAt(i));
            if (!inner.isEmpty()) {
                texts.add(inner);
            }
        }
        return String.join("|", texts);
    }

    /** An NV21 preview frame of the camera's size: the code ZXing draws, turned as a phone held upright sees it. */
    public static byte[] previewFrame(Camera camera, String text, BarcodeFormat format) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code takes three quarters of the shorter side; a 640x480 preview gives 480 * 3 / 4 =
        // 360.
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix code;
        try {
            code = new MultiFormatWriter().encode(text, format, side, side);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
        // NV21 holds a luma plane of width*height bytes, then interleaved chroma at half
        // resolution taking half that again. Example: 640x480 gives 307200 + 153600 = 460800
        // bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luma 0xff paints the whole frame white, and chroma 0x80 is the neutral value, so the
        // frame has no colour.
        Arrays.fill(frame, (byte) 0xff);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
        // Width and height swap here because the code is written transposed: a code row becomes a
        // frame column.
        int left = (size.width - code.getHeight()) / 2;
        int top = (size.height - code.getWidth()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Only the luma plane changes. The module at code (x, y) goes to frame row top
                    // + x, column left + y, and 0 makes it black.
                    frame[(top + x) * size.width + left + y] = 0;
                }
            }
        }
        return frame;
    }

    /** A local port that nothing listens on: one the system gives, closed again. */
    public static int closedPort() {
        // try-with-resources closes the socket before the port is returned, so nothing listens on
        // that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Saves a GPS fix at this place as the app's location handler does. */
    public static void saveLocation(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationHandler.saveLocation(RuntimeEnvironment.getApplication(), location);
    }

    /** A GPS fix at this place comes in to the location manager, as the device reports one. */
    public static void simulateLocation(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Stamped with the current time, as a fix from the device carries one.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    /**
     * Only static members exist, so no instance is made.
     */
    private Host() {
    }
}
