/*
 * Shows a full-screen overlay behind a transparent button and records in the default shared
 * preferences that it was viewed. When launched from the More screen, each resume shows a
 * non-cancelable congratulations dialog until OK is tapped. Tapping the overlay or pressing back
 * leaves: from More it returns result code 30 and finishes; otherwise it starts HomeTabActivity
 * and finishes. The two flags are saved and restored so the behaviour survives recreation.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.renritec.cyber_mondayandroid.R;

/**
 * Overlays the entire screen to get the user to read a
 * message and then is dismissed to continue to the Home screen.
 */
public class OverlayActivity extends SherlockFragmentActivity implements OnClickListener {
	/**
	 * Taken from the launching intent, or from saved state after recreation; it decides both
	 * whether the dialog shows and where leaving goes.
	 */
	private boolean isFromMore = false;
	private final String fromMoreKey = "SAVE_KEY_NAME_IS_FROM_MORE";
	private final String okClickedKey = "SAVE_KEY_NAME_IS_OK_CLICKED";
	private Button overlayButton;
	private AlertDialog dialog;
	/**
	 * Becomes true only when the dialog's OK button is tapped, and stops the dialog from
	 * reappearing on later resumes.
	 */
	boolean isOkClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.activity_overlay);
		overlayButton = (Button) findViewById(R.id.transparent_button_overlay);
		overlayButton.setOnClickListener(this);
		if(savedInstanceState != null) {
			isFromMore = savedInstanceState.getBoolean(fromMoreKey);
			isOkClicked = savedInstanceState.getBoolean(okClickedKey);
		} else {
			// Restored state takes precedence over the intent extra, so only a fresh start reads
			// the extra.
			isFromMore = getIntent().getBooleanExtra("KEY_NAME_IS_FROM_MORE_SCREEN", false);
			isOkClicked = false;
		}
		// Written on every creation, recreation included; commit writes synchronously.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("viewed_overlay_screen", true).commit();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFromMore && !isOkClicked) {
			// Any dialog still showing is dismissed first, so a resume never stacks a second one.
			dismissDialog();
			AlertDialog.Builder builder;
			// The themed builder constructor needs API 11, so older versions fall back to the
			// default theme.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				builder = new AlertDialog.Builder(OverlayActivity.this, AlertDialog.THEME_HOLO_DARK);
			} else {
				builder = new AlertDialog.Builder(OverlayActivity.this);
			}
			Resources res = getResources();
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public final boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					/**
					 * Consume the SEARCH HARD BUTTON and a long press on MENU
					 */
					if (keyCode == KeyEvent.KEYCODE_SEARCH
							&& event.getRepeatCount() == 0) {
						return true;
					} else if ((keyCode == KeyEvent.KEYCODE_MENU) && event.isLongPress()) {
						return true;
					}
					return false;
				}

			});
			builder.setIcon(R.drawable.renritec_dialog_logo).setTitle(" ");
			builder.setMessage(res.getString(R.string.congratulations_message));
			// Not cancelable, so back cannot close it; only OK does.
			builder.setCancelable(false);

			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							isOkClicked = true;
						}
					});
			dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	protected void onPause() {
		// Closing the dialog before the activity pauses keeps its window from outliving the
		// activity; onResume shows it again if OK was not tapped.
		dismissDialog();
		super.onPause();
	}

	private void dismissDialog() {
		if ((dialog != null) && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		/* Save the state so it survives a screen rotation */
		outState.putBoolean(fromMoreKey, isFromMore);
		outState.putBoolean(okClickedKey, isOkClicked);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// Back behaves exactly like tapping the overlay.
		leaveOverlay();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		/** Re-set the content view explicitly so the layout matches the new configuration. */
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.activity_overlay);
	}

	@Override
	public void onClick(View v) {
		leaveOverlay();
	}

	private void leaveOverlay() {
		if (isFromMore) {
			// Returns result code 30 to the launching activity before finishing.
			setResult(30);
			finish();
		} else {
			// Otherwise the home tabs are started and the overlay finishes, so it is not left on
			// the back stack.
			Intent btnOnClickIntent = new Intent(
					OverlayActivity.this,
					HomeTabActivity.class);
			startActivity(btnOnClickIntent);
			finish();
		}
	}
}
