package com.renritec.cyber_mondayandroid.rest.ui;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;

/**
 * Follow-up for a request whose resultCode is not -1. responseBundle must be set, and a
 * response_status other than Success or Failure does nothing.
 */
final class ShoppingAlertListFragment$7 implements java.lang.Runnable {
	public final void run() {
		String responseResult = fragment.responseBundle
				.getString("response_status");
		if (responseResult != null
				&& responseResult
						.equalsIgnoreCase("Success")) {
			if(ShoppingAlertListFragment.pendingAction == 11){
				fragment.restartLoader();
			}
			else if (ShoppingAlertListFragment.pendingAction == 13){
				// After a delete, the reload starts before the deleted notice (dialog 28) shows.
				fragment.restartLoader();
				fragment.showDialog(28);
			}
			else if(ShoppingAlertListFragment.pendingAction == 14){
				// Selection mode ends before the list reloads.
				fragment.resetSwipeState();
				fragment.adapter.notifyDataSetChanged();
				fragment.restartLoader();
				fragment.showDialog(28);
			}
		} else if (responseResult != null
				&& responseResult
						.equalsIgnoreCase("Failure")) {
			ProgressHelper.dismissProgress(fragment.handler);
			fragment.errorMessage = fragment.responseBundle
					.getString("error_msg", fragment.getResources().getString(R.string.toast_response_error));
			fragment.showDialog(1);
			// A failed delete still reloads, so the list shows what the local table holds.
			if(ShoppingAlertListFragment.pendingAction == 13 || ShoppingAlertListFragment.pendingAction == 14){
				fragment.restartLoader();
			}
		}
	}
	final ShoppingAlertListFragment fragment;
	ShoppingAlertListFragment$7(ShoppingAlertListFragment shoppingalertlistfragment)
	{
		fragment = shoppingalertlistfragment;
	}
}
