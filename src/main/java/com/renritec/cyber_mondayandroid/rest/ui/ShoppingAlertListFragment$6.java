package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.Intent;
import android.view.View;

import com.renritec.cyber_mondayandroid.rest.ui.phone.CreateAlertActivity;

/**
 * Create button: opens the editor in new mode as a keyword alert, with blank text extras and no
 * alert id.
 */
final class ShoppingAlertListFragment$6 implements android.view.View.OnClickListener {
	public final void onClick(View button) {
    	Intent createAlertIntent = new Intent(fragment.getActivity(),
				CreateAlertActivity.class);
		// start a new keyword alert with empty values
    	createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.alerttype", "Keyword");
    	createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.keyword", "");
		createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.targetprice", "");
		createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.manupartnum", "");
		createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.upc", "");
		createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.launchmode", CreateAlertFragment.LAUNCH_MODE_NEW);
		// Code 27 makes onActivityResult fetch alerts from the server again when this screen
		// returns 28.
		fragment.startActivityForResult(createAlertIntent, 27);

	}
	final ShoppingAlertListFragment fragment;
	ShoppingAlertListFragment$6(ShoppingAlertListFragment shoppingalertlistfragment)
	{
		fragment = shoppingalertlistfragment;
	}
}
