package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ShoppingAlertListFragment$9 implements android.content.DialogInterface.OnKeyListener {
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Disable search and menu key.dialog should not dismiss while
		// pressing Menu and Search key. This code handles menu key and
		// search key press
		if ((keyCode == KeyEvent.KEYCODE_SEARCH
				&& event.getRepeatCount() == 0)
				|| (keyCode == KeyEvent.KEYCODE_MENU && event
						.isLongPress())) {
			return true;
		}
		// Other keys get default handling. Back still cannot close these dialogs, since each case
		// sets setCancelable(false).
		return false;
	}
	final ShoppingAlertListFragment fragment;
	ShoppingAlertListFragment$9(ShoppingAlertListFragment shoppingalertlistfragment)
	{
		fragment = shoppingalertlistfragment;
	}
}
