/*
 * Shows a deal's details from activity_deal_detail and keeps a reference to the detail fragment
 * that layout declares. It filters keys like the other phone screens: the first Search press and
 * long Menu presses are consumed, and everything else reaches the default handling.
 */
package com.renritec.cyber_mondayandroid.rest.ui.phone;

import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.ui.DealsDetailFragment;

/**
 *Activity used to show deal details based on selection from deals list
 */
public class DealsDetailActivity extends SherlockFragmentActivity {

	private static final String TAG = DealsDetailActivity.class.getSimpleName();

	/**
	 * Looked up only after setContentView, since the fragment exists only once the layout is
	 * inflated; it is null if no fragment has that id.
	 */
	private DealsDetailFragment detailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_detail);

		detailFragment = (DealsDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_deal_detail);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				if (event.getRepeatCount() == 0) {
					return true;
				}
				break;
			case KeyEvent.KEYCODE_MENU:
				// A short Menu press is not a long press, so it still reaches super's default
				// handling.
				if (event.isLongPress()) {
					return true;
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
