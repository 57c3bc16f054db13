/*
 * Hosts the zip code entry form from activity_enter_zipcode. The first Search press and long Menu
 * presses are swallowed, and the first Back press is handed to the fragment's cancel instead of
 * the default back handling.
 */
package com.renritec.cyber_mondayandroid.rest.ui.phone;

import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.ui.EnterZipcodeFragment;

/**
 * <p>Activity that shows a form where user enters zip code<p>
 */
public class EnterZipcodeActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_zipcode);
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
			case KeyEvent.KEYCODE_BACK:
				// The press is consumed even when the fragment lookup returns null, so the
				// activity is not closed by this first Back event; repeats fall through to super.
				if (event.getRepeatCount() == 0) {
					EnterZipcodeFragment fragment = (EnterZipcodeFragment) getSupportFragmentManager().findFragmentById(
							R.id.fragment_enter_zipcode);
					if (fragment != null) {
						fragment.cancel();
					}
					return true;
				}
				break;
		}
		return super.onKeyDown(keyCode, event);

	}

}
