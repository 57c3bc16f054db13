/*
 * Shows the history list from activity_history, swallowing the first Search press and long Menu
 * presses and passing all other keys to the default handling.
 */
package com.renritec.cyber_mondayandroid.rest.ui.phone;

import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.renritec.cyber_mondayandroid.R;

/**
 * <p>Activity that shows a list view of History items</p>
 */
public class HistoryActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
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
