/*
 * Stops the network error dialog from reacting to the search key and to a long press of the menu
 * key. Every other key returns false, so the dialog handles it as usual.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener used by the network error dialog in loginWithJalnoza.
 */
final class ProductDetailLoginNetworkErrorKeyBlocker implements DialogInterface.OnKeyListener {

	/**
	 * The fragment is accepted but not stored.
	 */
	ProductDetailLoginNetworkErrorKeyBlocker(ProductDetailFragment fragment) { 
			
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
		// Consumes the first press of the search key (84) and a long press of the menu key (82).
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
			return true;
		else
			return keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress();		
	}
}
