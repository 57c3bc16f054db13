/*
 * Shows the product preferences screen from activity_product_preferences and reports how it was
 * left to the activity that started it. The first Back press finishes the screen with result code
 * 31, and PreferenceScreenHelperActivity answers that code by opening the overlay.
 */
package com.renritec.cyber_mondayandroid.rest.ui.phone;

import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.renritec.cyber_mondayandroid.R;

/**
 * <p>Activity that shows the product preferences screen</p>
 * 
 */
public class ProductPreferenceActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_preferences);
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
				if (event.getRepeatCount() == 0) {
					// tells the caller to open the overlay
					setResult(31);
					finish();
					return true;
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
