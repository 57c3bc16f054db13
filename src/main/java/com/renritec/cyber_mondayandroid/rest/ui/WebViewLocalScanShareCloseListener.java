/*
 * Close button of the web screen's share dialog. It is built with the dialog that it closes.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Dialog;
import android.view.View;

final class WebViewLocalScanShareCloseListener implements android.view.View.OnClickListener
{

	final CustomWebViewActivity activity;
	/**
	 * The dialog this button belongs to. Dismissing it is the button's whole action.
	 */
	final Dialog shareDialog;

	WebViewLocalScanShareCloseListener(CustomWebViewActivity activity, Dialog dialog)
	{
		this.activity = activity;
		shareDialog = dialog;
	}

	/**
	 * Close only dismisses the share dialog; the web screen stays open.
	 */
	public final void onClick(View v)
	{
		shareDialog.dismiss();
	}
}
