/*
 * Hosts the email-change form from activity_change_email and filters hardware keys. The first
 * Search press and any long Menu press are swallowed. The first Back press goes to the
 * change-email fragment instead of the default handling. Every other key reaches super.
 */
package com.renritec.cyber_mondayandroid.rest.ui.phone;

import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.ui.ChangeEmailFragment;

/**
 * <p>Activity that shows a form where user edits his email address</p>
 *
 */
public class ChangeEmailActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_email);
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

		// True is returned even when no fragment is found, so a first Back press never reaches the
		// default back handling. Only held-down repeats fall through to super.
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				ChangeEmailFragment changeEmailFragment = (ChangeEmailFragment) getSupportFragmentManager().findFragmentById(
						R.id.fragment_change_email);

				if (changeEmailFragment != null) {
					changeEmailFragment.closeScreen();
				}

				return true;
			}
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
}
