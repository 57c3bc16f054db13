package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.DialogInterface;

/**
 * No on the individual delete confirmation: nothing is sent and the selection stays.
 */
final class ShoppingAlertListFragment$2 implements android.content.DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

	}
	final ShoppingAlertListFragment fragment;
	ShoppingAlertListFragment$2(ShoppingAlertListFragment shoppingalertlistfragment)
	{
		fragment = shoppingalertlistfragment;
	}
}
