package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.DialogInterface;

/**
 * No on the delete-all confirmation: it closes without sending any request.
 */
final class ShoppingAlertListFragment$12 implements android.content.DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

	}
	final ShoppingAlertListFragment fragment;
	ShoppingAlertListFragment$12(ShoppingAlertListFragment shoppingalertlistfragment)
	{
		fragment = shoppingalertlistfragment;
	}
}
