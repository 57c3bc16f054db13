package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.DialogInterface;

/**
 * OK button of the error dialog (id 1), also shown for the no-network message. Other pendingAction
 * values only close it.
 */
final class ShoppingAlertListFragment$10 implements android.content.DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();	
		// reload the list after a failed delete request
		if(ShoppingAlertListFragment.pendingAction == 13 || ShoppingAlertListFragment.pendingAction == 14){
			fragment.restartLoader();
		}

	}
	final ShoppingAlertListFragment fragment;
	ShoppingAlertListFragment$10(ShoppingAlertListFragment shoppingalertlistfragment)
	{
		fragment = shoppingalertlistfragment;
	}
}
