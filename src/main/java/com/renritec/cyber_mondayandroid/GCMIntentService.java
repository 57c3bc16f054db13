/*
 * Receives callbacks from the GCM client library base class and turns them into on-screen
 * messages, server calls and notifications. Registration and unregistration show a status message,
 * then hand the token to ServerRegistrar, which posts it to the backend and sets the on-server
 * flag that onUnregistered later reads. Each incoming message becomes a status-bar notification
 * that reopens SplashActivity with the message extras attached. The error callbacks only log and
 * display a message, and the base class still decides whether a recoverable error is retried.
 */
package com.renritec.cyber_mondayandroid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.ui.SplashActivity;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		// Passes the sender ID to the base class, which uses it when registering with GCM.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i("GCMIntentService", "Device registered: regId = " + registrationId);
		MessageDisplay.displayMessage(context, getString(R.string.gcm_registered));
		// ServerRegistrar.register runs on this callback's thread, so its retries and backoff
		// sleeps hold up this callback until they finish.
		ServerRegistrar.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("GCMIntentService", "Device unregistered");
		MessageDisplay.displayMessage(context, getString(R.string.gcm_unregistered));
		// The backend is called only when an earlier register succeeded and set the on-server
		// flag; without that flag there is no server record to remove.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerRegistrar.unregister(context, registrationId);
		} else {
			Log.i("GCMIntentService", "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i("GCMIntentService", "Received message");
		long when = System.currentTimeMillis();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Resources appResources = context.getResources();
		Bundle menuBundle = intent.getExtras();
		// The extras key is itself read from a string resource, so the title comes from whatever
		// key R.string.gcm_alert_title holds, and a missing key gives a null title.
		String titleString = menuBundle.getString(appResources
				.getString(R.string.gcm_alert_title));
		AppLog.logMessage("GCMIntentService", "title App = "+titleString);
		Notification notification = new Notification(R.drawable.ic_launcher, titleString,
				when);
		String appName = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context, SplashActivity.class);
		// start the splash screen in a fresh task
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Copies every GCM payload extra onto the launch intent so SplashActivity receives the
		// message data.
		notificationIntent.putExtras(intent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// with those of the newest message.
		PendingIntent intentBack = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, appName, titleString,
				intentBack);
		// Removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The fixed id 0 makes each new message replace the previous notification instead of
		// adding another.
		manager.notify(0, notification);

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		// Deleted-message reports are only logged; total is not used.
		Log.i("GCMIntentService", "Received deleted messages notification");

	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i("GCMIntentService", "Received error: " + errorId);
		MessageDisplay.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i("GCMIntentService", "Received recoverable error: " + errorId);
		MessageDisplay.displayMessage(context,
				getString(R.string.gcm_recoverable_error, errorId));
		// Returns the base class's answer on whether to retry, so this override only adds the
		// message display.
		return super.onRecoverableError(context, errorId);
	}

}
