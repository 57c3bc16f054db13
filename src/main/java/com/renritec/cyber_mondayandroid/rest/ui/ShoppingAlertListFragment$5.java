package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.DialogInterface;

/**
 * Closes the select-an-item prompt. Swipe mode stays on so alerts can still be picked.
 */
final class ShoppingAlertListFragment$5 implements android.content.DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();	

	}
	final ShoppingAlertListFragment fragment;
	ShoppingAlertListFragment$5(ShoppingAlertListFragment shoppingalertlistfragment)
	{
		fragment = shoppingalertlistfragment;
	}
}
