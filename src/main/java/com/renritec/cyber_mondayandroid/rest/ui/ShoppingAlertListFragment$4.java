package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.DialogInterface;

/**
 * OK on the deleted notice. The list reload was already started before it showed.
 */
final class ShoppingAlertListFragment$4 implements android.content.DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	final ShoppingAlertListFragment fragment;
	ShoppingAlertListFragment$4(ShoppingAlertListFragment shoppingalertlistfragment)
	{
		fragment = shoppingalertlistfragment;
	}
}
