/*
 * Shows a product's details from activity_product_detail and keeps a reference to the detail
 * fragment that layout declares. The first Search press and long Menu presses are consumed, and
 * every other key reaches the default handling.
 */
package com.renritec.cyber_mondayandroid.rest.ui.phone;

import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.ui.ProductDetailFragment;

/**
 *Activity used to show Product details based on product selection from product list
 */
public class ProductDetailActivity extends SherlockFragmentActivity {

	private static final String TAG = ProductDetailActivity.class.getSimpleName();

	private ProductDetailFragment detailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);

		// Valid only after setContentView has inflated the layout; it is null when no fragment has
		// that id.
		detailFragment = (ProductDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_product_detail);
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
				// Short Menu presses are not long presses and still reach super.
				if (event.isLongPress()) {
					return true;
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
