package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.util.NetworkUtils;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;

/**
 * Yes on the individual delete confirmation.
 */
final class ShoppingAlertListFragment$3 implements android.content.DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The network is checked first so no progress dialog is left showing when nothing will be
		// sent.
		if(!NetworkUtils.isNetworkAvailable(fragment.getActivity())){
			fragment.errorMessage = fragment.getResources()
					.getString(
							R.string.network_not_available_msg);
			fragment.errorTitle = fragment.getResources().getString(
					R.string.network_not_available_title);									
			fragment.showDialog(1);
		}
		else{
			if (!ProgressHelper.isProgressShowing())	{
				ProgressHelper.showProgressById(R.string.progress_bar_please_wait,
						fragment.handler,
						fragment.getSherlockActivity());											
			}	
			Bundle b = new Bundle();																		
			// normalMode at click time picks delete-all or delete-selected. pendingAction is set
			// first so the result runnables know to reload and show the deleted notice.
			if(fragment.normalMode){
				// delete all alerts
				ShoppingAlertListFragment.pendingAction = 13;
				b.putByte("alertworkermode",
						(byte) 3);
			}
			else{
				// delete the selected alerts
				ShoppingAlertListFragment.pendingAction = 14;
				b.putString("alert_id",  fragment.adapter.getCheckedNames());
				b.putByte("alertworkermode",
						(byte) 2);
			}
			// The listener is attached before the request, and onRequestResult matches the
			// result by the returned id.
			fragment.requestManager.addListener(fragment);										
			fragment.pendingRequestId = fragment.requestManager.requestType11C(b);
			
		}

	}
	final ShoppingAlertListFragment fragment;
	ShoppingAlertListFragment$3(ShoppingAlertListFragment shoppingalertlistfragment)
	{
		fragment = shoppingalertlistfragment;
	}
}
