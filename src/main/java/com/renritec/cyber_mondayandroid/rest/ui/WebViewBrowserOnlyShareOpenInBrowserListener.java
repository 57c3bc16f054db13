/*
 * Handles the open-in-browser button of the browser-only share dialog. webUrl is read when the
 * button is clicked, so the address current at that moment is the one opened, not the one present
 * when the dialog was built.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Dialog;
import android.view.View;

final class WebViewBrowserOnlyShareOpenInBrowserListener implements android.view.View.OnClickListener
{

	final CustomWebViewActivity activity;
	final Dialog shareDialog;

	WebViewBrowserOnlyShareOpenInBrowserListener(CustomWebViewActivity activity, Dialog dialog)
	{
		this.activity = activity;
		shareDialog = dialog;
	}

	/**
	 * Same action as the in-browser button: webUrl opens externally and the dialog closes.
	 */
	public final void onClick(View v)
	{
		CustomWebViewActivity.showWebBrowser(activity, activity.webUrl);
		shareDialog.dismiss();
	}
}
