/*
 * Wires the Close button of the browser-only share dialog. It holds the activity and the dialog,
 * and a click only dismisses that dialog.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Dialog;
import android.view.View;

final class WebViewBrowserOnlyShareCloseListener implements android.view.View.OnClickListener
{

	final CustomWebViewActivity activity;
	final Dialog shareDialog;

	WebViewBrowserOnlyShareCloseListener(CustomWebViewActivity activity, Dialog dialog)
	{
		this.activity = activity;
		shareDialog = dialog;
	}

	/**
	 * Close only dismisses the dialog; the page stays loaded.
	 */
	public final void onClick(View v)
	{
		shareDialog.dismiss();
	}
}
