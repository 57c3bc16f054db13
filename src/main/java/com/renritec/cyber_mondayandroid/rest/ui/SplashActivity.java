/*
 * Does all startup work once in onCreate and then routes away. It first writes launch counters and
 * any push payload through one editor and commits them together. It then starts the configuration
 * request and push registration, and finally picks the next screen from two first-run flags.
 * viewed_overlay_screen is read from the default shared preferences, not the PreferencesHelper
 * store used above. Only the home screen branch forwards the launching intent's data.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.ui.phone.PreferenceScreenHelperActivity;
import com.renritec.cyber_mondayandroid.rest.util.TipsDialogFragment;
import com.google.android.gcm.GCMRegistrar;

/**
 * Launcher. Counts the launch, keeps the payload of a push notification for the deals list,
 * starts the app configuration download and the push registration, then opens the first-run
 * preference flow, the tips or the home screen.
 */
public class SplashActivity extends SherlockFragmentActivity {

	/**
	 * Payload keys of a push message; each value is stored under the same preference name.
	 */
	private static final String[] gcmKeys = {"GCM_PRODUCT_TYPE", "GCM_PRODUCT_ID", "GCM_ALERT_ID",
			"GCM_EXPRESS_VAL", "GCM_HASH_VAL"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		SharedPreferences preferences = PreferencesHelper.getPreferences(this);
		// A single editor collects every write, so one commit stores them together.
		SharedPreferences.Editor editor = preferences.edit();
		// HomeTabActivity reports the time spent in the app from this start time.
		editor.putLong("app_start_time", System.currentTimeMillis());
		// The deals list opens the category the user last chose once per launch.
		editor.putBoolean("LAUNCH_USER_SELECTED_CATEGORY", true);
		// The rate-us dialog is offered on some launch counts until the user rates or declines.
		if (preferences.getBoolean("display_rate_us_screen", true)) {
			// Counts only while the dialog is still wanted: the first launch stores 1, the next 2.
			editor.putInt("app_launch_count_rate_us", preferences.getInt("app_launch_count_rate_us", 0) + 1);
		}
		// The sign-in prompt is offered on some launch counts while the user is signed out.
		if (preferences.getString("JALNOZA_LOGIN_ID", null) == null) {
			// Once JALNOZA_LOGIN_ID is stored, this count stays at its last value.
			editor.putInt("app_launch_count_login_screen", preferences.getInt("app_launch_count_login_screen", 0) + 1);
		}
		// GCMIntentService opens this screen with the whole push payload; the deals list opens
		// its deal or product once the list has loaded.
		Bundle extras = getIntent().getExtras();
		// The alert title key marks a push launch. Without it, the GCM values from an earlier
		// launch are left as they were.
		if (extras != null && extras.containsKey(getString(R.string.gcm_alert_title))) {
			editor.putBoolean("IS_FROM_GCM", true);
			for (String key : gcmKeys) {
				// A payload key missing from the extras is written with a null value.
				editor.putString(key, extras.getString(key));
			}
		}
		editor.commit();

		// Started before the routing below, so the download runs whichever screen opens next.
		RequestManager.getInstance(this).requestAppConfiguration();
		// Registration is skipped once the device is marked as registered on the server.
		if (!GCMRegistrar.isRegisteredOnServer(this)) {
			// The sender id GCMIntentService registers with.
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		}

		if (!PreferenceScreenHelperActivity.isPreferencesViewed(this)) {
			startActivity(new Intent(this, PreferenceScreenHelperActivity.class));
			// Finishing takes the splash off the back stack, so Back from the next screen does not
			// return here.
			finish();
		} else if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("viewed_overlay_screen", false)) {
			// The first-run flow ended before its overlay, so the tips are shown instead; they
			// open the home screen and finish this activity.
			new TipsDialogFragment().show(getSupportFragmentManager(), "tips");
		} else {
			// For an ordinary launch the forwarded data is null.
			Intent intent = new Intent(this, HomeTabActivity.class);
			// An http link such as /upcbarcodescan selects its tab on the home screen.
			intent.setData(getIntent().getData());
			startActivity(intent);
			finish();
		}
	}
}
