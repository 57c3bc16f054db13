/*
 * Writes each push-registration progress message to the Android log at info level under the tag
 * "MessageDisplay"; nothing is shown on screen.
 */
package com.renritec.cyber_mondayandroid;

import android.content.Context;
import android.util.Log;

/**
 * Reports the progress of push registration. It is called on the GCM IntentService's thread, so
 * the message is only logged.
 */
public final class MessageDisplay {

	public static void displayMessage(Context context, String message) {
		Log.i("MessageDisplay", message);
	}
}
