/*
 * Runs the first-launch registration flow behind a splash screen and ends by opening the overlay
 * screen. onRequestResult accepts only the result whose id matches pendingRequestId and posts
 * completionTask to the main-thread handler, which branches on the static pendingMode.
 * Registration success opens the product preference screen for a result. A Jalnoza success sends
 * the express preferences request, and an express preferences success shows a congratulations
 * dialog that leads to the overlay. No network, status -1 or a "Failure" status go straight to
 * openOverlay.
 */
package com.renritec.cyber_mondayandroid.rest.ui.phone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestListener;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.ui.OverlayActivity;
import com.renritec.cyber_mondayandroid.rest.util.GoogleAnalyticsTracker;
import com.renritec.cyber_mondayandroid.rest.util.AppsFlyerTracker;
import com.renritec.cyber_mondayandroid.rest.util.FlurryTracker;
import com.renritec.cyber_mondayandroid.rest.util.NetworkUtils;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * <p>Activity that shows the splash screen while the user is registered</p>
 * And
 * depending on the response the control is passed to the Product preference screen or the Overlay
 */

public class PreferenceScreenHelperActivity extends SherlockActivity implements RequestListener {

	/**
	 * Holds the request in flight: 22 is registration, 16 is the Jalnoza login, 25 is express
	 * preferences. It is static, so every instance of this activity shares it.
	 */
	static byte pendingMode;

	/**
	 * -1 means no request is awaited. onRequestResult resets it to -1, so a repeated callback with
	 * the old id is ignored.
	 */
	int pendingRequestId = -1;

	/**
	 * The result bundle of the last matched request, stored before completionTask is posted and
	 * read by it.
	 */
	Bundle responseData;

	/**
	 * Named app preferences holding the product, vendor and notification choices read in the
	 * Jalnoza branch.
	 */
	SharedPreferences preferences;

	RequestManager requestManager;

	/**
	 * Created on the main thread in onCreate, so everything posted to it runs on the main thread
	 * after the current callback returns.
	 */
	Handler handler;

	private PreferenceFlowHelper preferenceFlow;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.activity_splash);

		// Marks the preferences screen as seen as soon as the splash is created, whether or not
		// registration later succeeds.
		PreferenceManager.getDefaultSharedPreferences(PreferenceScreenHelperActivity.this).edit()
				.putBoolean("viewed_preferences_screen", Boolean.TRUE).commit();

		handler = new Handler();
		requestManager = RequestManager.getInstance(this);

		preferenceFlow = new PreferenceFlowHelper(this);

		preferenceFlow.initialize(this);

		// Without a connection registration is skipped; openOverlay finishes the activity, but the
		// rest of onCreate still runs.
		if (!NetworkUtils.isNetworkAvailable(this)) { // Check device connectivity
			openOverlay();
		}
		else {
			pendingMode = 22; // user registration
			// pendingMode is set and the listener added before the request goes out, so its result
			// is handled as a registration.
			requestManager.addListener(this);
			pendingRequestId = requestManager.registerUser();
		}

		// Assigned after the request is sent, but completionTask runs from the main-thread queue
		// only after onCreate returns.
		preferences = getSharedPreferences(getResources().getString(R.string.preferences_name), Context.MODE_PRIVATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removing the listener and any queued completionTask keeps a late result from acting on a
		// destroyed activity.
		requestManager.removeListener(this);
		handler.removeCallbacks(completionTask);
		super.onDestroy();
	}

	/**
	 * Returns false until this activity has been created once, since onCreate writes the flag to
	 * the default shared preferences.
	 */
	public static boolean isPreferencesViewed(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("viewed_preferences_screen", Boolean.FALSE);
	}

	@Override
	public final void onRequestResult(final int requestId, final int status, final Bundle data) {
		// Results for other requests are ignored. The listener is dropped after a match, so each
		// follow-up request adds it again.
		if (requestId == pendingRequestId) {
			responseData = data;

			requestManager.removeListener(this);
			pendingRequestId = -1;

			// Status -1 opens the overlay at once on the calling thread. Any other status defers
			// to completionTask, which then checks response_status.
			if (status != -1) {
				handler.post(completionTask);
			}
			else {
				openOverlay();
			}
		}
	}

	/**
	 * Runnable that will run on Main thread that handles the response of the pending request
	 */
	private final Runnable completionTask = new Runnable() {

		@Override
		public final void run() {
			// Only a case-insensitive "Success" or "Failure" acts. A null or other status leaves
			// the splash showing with no request pending.
			String responseStatus = responseData.getString("response_status");
			Resources resources;

			if (responseStatus != null && responseStatus.equalsIgnoreCase("Success")) {
				// Jalnoza request done, send the selected preferences
				if (pendingMode == 16) {
					if (NetworkUtils.isNetworkAvailable(PreferenceScreenHelperActivity.this)) { // Check device connectivity
						String selectedProducts = preferences.getString("PRODUCT_IDS_SELECTED", "");
						String selectedStores = preferences.getString("VENDOR_IDS_SELECTED", "");

						String emailOption = "0", pushOption = "0";

						String selectedScreen = preferences.getString("EMAIL_SELECTED", "0");

						// Exactly one channel is chosen: "0" (also the default) turns push on, "1"
						// turns email on, and any other value leaves both at "0".
						if (selectedScreen.equalsIgnoreCase("0")) {
							pushOption = "1"; // Push Notification
						}
						else if (selectedScreen.equalsIgnoreCase("1")) {
							emailOption = "1";// Email Option
						}

						Bundle data = new Bundle();
						data.putString("categories", selectedProducts);
						data.putString("vendors", selectedStores);
						data.putString("emailOn", emailOption);
						data.putString("pushOn", pushOption);

						data.putByte("expresspreferencesworkermode", (byte) 1);

						// Switched before sending so the result reaches the express preferences
						// branch. The listener is added again because onRequestResult removed it.
						pendingMode = 25; // express preferences response

						requestManager.addListener(PreferenceScreenHelperActivity.this);
						pendingRequestId = requestManager.requestExpressPreferences(data);
					}
					else {
						openOverlay();
					}

					// These analytics events are sent after a Jalnoza success whether the express
					// request went out or the overlay opened for lack of network.
					AppsFlyerTracker.sendEvent(PreferenceScreenHelperActivity.this,
							R.string.analytics_user_registered_after_preferences, "");

					// Track in Google Analytics
					resources = getResources();
					EasyTracker.getInstance().setContext(PreferenceScreenHelperActivity.this);
					EasyTracker.getTracker().sendEvent(
							resources.getString(R.string.analytics_user_registered_after_preferences),
							resources.getString(R.string.analytics_user_registered_after_preferences), "", (long) 0);

					FlurryTracker.logEvent(PreferenceScreenHelperActivity.this,
							R.string.analytics_user_registered_after_preferences);
				}
				// User registered, open the Product preference screen
				else if (pendingMode == 22) {
					Intent intent = new Intent(PreferenceScreenHelperActivity.this, ProductPreferenceActivity.class);

					startActivityForResult(intent, 29);

					FlurryTracker.logEvent(PreferenceScreenHelperActivity.this, R.string.analytics_event_register_new_user);

					AppsFlyerTracker.trackRegisterNewUser(PreferenceScreenHelperActivity.this);

					GoogleAnalyticsTracker.trackRegisterNewUser(PreferenceScreenHelperActivity.this);
				}

				else if (pendingMode == 25) {
					AlertDialog.Builder alert_box;

					// The themed Builder constructor exists only from API 11, so older devices get
					// the default dialog theme.
					if (Build.VERSION.SDK_INT >= 11)
						alert_box = new AlertDialog.Builder(PreferenceScreenHelperActivity.this, AlertDialog.THEME_HOLO_DARK);
					else
						alert_box = new AlertDialog.Builder(PreferenceScreenHelperActivity.this);

					resources = getResources();

					alert_box.setOnKeyListener(new OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Applies the activities' key filtering inside the dialog.
							if ((keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
									|| (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress())) {
								return true;
							}
							return false;
						}
					});
					alert_box.setIcon(R.drawable.renritec_dialog_logo).setTitle(" ");
					alert_box.setMessage(resources.getString(R.string.congratulations_message));

					// Not cancelable, so Back or an outside touch cannot close it; OK is the only
					// way on, and it opens the overlay.
					alert_box.setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							openOverlay();
						}
					}).show();

				}
			}
			else if (responseStatus != null && responseStatus.equalsIgnoreCase("Failure")) {
				openOverlay();
			}
		}
	};

	/**
	 * <p>Hides the splash logo, shows the progress and sends the Jalnoza request</p>
	 */
	final void startJalnozaLogin() {
		if (!NetworkUtils.isNetworkAvailable(this)) { // Check device connectivity
			openOverlay();
		}
		else {
			handler.post(new Runnable() {

				@Override
				public final void run() {
					((ImageView) findViewById(R.id.logo_object)).setVisibility(View.GONE);
					((ImageView) findViewById(R.id.logo_text)).setVisibility(View.GONE);
				}
			});
			ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, this);

			Bundle data = new Bundle();
			data.putByte("janrainworkermode", (byte) 1);

			requestManager.addListener(this);
			// Set before the request is sent so its result is routed to the Jalnoza branch of
			// completionTask.
			pendingMode = 16; // Jalnoza request
			pendingRequestId = requestManager.requestJalnozaLogin(data);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Product preference screen was left with the back key
		if (resultCode == 31) {
			// A Back exit from the preference screen goes straight to the overlay without the
			// login dialog.
			Intent intent = new Intent(PreferenceScreenHelperActivity.this, OverlayActivity.class);

			startActivity(intent);

			finish();
		}
		else {
			// Any other result code shows the login dialog; requestCode is not checked.
			PreferenceFlowHelper.showLoginDialog(this);
		}
	}

	/**
	 * <p>Method that opens the Overlay Activity</p>
	 */
	final void openOverlay() {
		// Progress started by startJalnozaLogin is dismissed before leaving. finish() removes the
		// splash, so Back cannot return to it.
		ProgressHelper.dismissProgress(handler);

		Intent intent = new Intent(this, OverlayActivity.class);
		startActivity(intent);

		finish();
	}
}
