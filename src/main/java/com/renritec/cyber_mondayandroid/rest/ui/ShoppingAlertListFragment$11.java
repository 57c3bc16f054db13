package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.DialogInterface;

/**
 * OK on the empty-list notice. There is nothing to delete, so it only closes.
 */
final class ShoppingAlertListFragment$11 implements android.content.DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();	
	}
	final ShoppingAlertListFragment fragment;
	ShoppingAlertListFragment$11(ShoppingAlertListFragment shoppingalertlistfragment)
	{
		fragment = shoppingalertlistfragment;
	}
}
