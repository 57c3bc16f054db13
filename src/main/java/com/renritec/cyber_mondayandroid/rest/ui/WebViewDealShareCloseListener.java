/*
 * Handles the Close button of the deal share dialog. It holds the activity and the dialog passed
 * in, and a click dismisses that dialog without sharing or tracking anything.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Dialog;
import android.view.View;

final class WebViewDealShareCloseListener implements android.view.View.OnClickListener
{

	final CustomWebViewActivity activity;
	final Dialog shareDialog;

	WebViewDealShareCloseListener(CustomWebViewActivity activity, Dialog dialog)
	{
		this.activity = activity;
		shareDialog = dialog;
	}

	/**
	 * Close only dismisses the dialog. Because this dialog is non-cancelable, the buttons are its
	 * only way out.
	 */
	public final void onClick(View v)
	{
		shareDialog.dismiss();
	}
}
