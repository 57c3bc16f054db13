/*
 * Closes the network error dialog when OK is tapped. The constructor does not store the fragment
 * it is given, so the listener holds no reference to the screen.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.DialogInterface;

/**
 * OK handler for the loginWithJalnoza network dialog.
 */
final class ProductDetailLoginNetworkErrorOkListener implements DialogInterface.OnClickListener {

	ProductDetailLoginNetworkErrorOkListener(ProductDetailFragment fragment) { 
			
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{		
		// It only dismisses the dialog, and the screen stays open.
		dialog.dismiss();		
	}
}
