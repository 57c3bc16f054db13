/*
 * Shows local deals from activity_local_deals. It filters Search and long Menu presses like the
 * other phone screens, and raises a static refresh flag on LocalDealsFragment whenever Back leaves
 * the screen.
 */
package com.renritec.cyber_mondayandroid.rest.ui.phone;

import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.ui.LocalDealsFragment;

/**
 * Activity used to show Local Deals based on user selection
 */
public class LocalDealsActivity extends SherlockFragmentActivity {

	private static final String TAG = LocalDealsActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_deals);
	}

	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed so the flag is already true when the activity finishes.
		// Back is not intercepted in onKeyDown, so the default back handling reaches this method.
		LocalDealsFragment.forceHomeRefresh = true;
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				if (event.getRepeatCount() == 0) {
					return true;
				}
				break;
			case KeyEvent.KEYCODE_MENU:
				if (event.isLongPress()) {
					return true;
				}
				break;
		}

		return super.onKeyDown(keyCode, event);
	}
}
