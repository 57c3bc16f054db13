package com.renritec.cyber_mondayandroid.rest.ui;

import android.text.TextUtils;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;

/**
 * Handles a request whose resultCode is -1. No dialog shows if errorMessage is empty, and failed
 * deletes still reload the list.
 */
final class ShoppingAlertListFragment$8 implements java.lang.Runnable {
	public final void run() {
		ProgressHelper.dismissProgress(fragment.handler);
		if (!TextUtils.isEmpty(fragment.errorMessage)) {
			fragment.errorTitle = fragment.getResources().getString(
					R.string.dialog_error_title);
			fragment.showDialog(1);
		}
		if(ShoppingAlertListFragment.pendingAction == 13 || ShoppingAlertListFragment.pendingAction == 14){
			fragment.restartLoader();
		}
	}
	final ShoppingAlertListFragment fragment;
	ShoppingAlertListFragment$8(ShoppingAlertListFragment shoppingalertlistfragment)
	{
		fragment = shoppingalertlistfragment;
	}
}
