/*
 * Handles the in-browser button of the browser-only share dialog. It passes the activity's current
 * webUrl to CustomWebViewActivity.showWebBrowser and then dismisses the dialog it was created
 * with.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Dialog;
import android.view.View;

final class WebViewBrowserOnlyShareInBrowserListener implements android.view.View.OnClickListener
{

	final CustomWebViewActivity activity;
	final Dialog shareDialog;

	WebViewBrowserOnlyShareInBrowserListener(CustomWebViewActivity activity, Dialog dialog)
	{
		this.activity = activity;
		shareDialog = dialog;
	}

	/**
	 * Opens webUrl in an external browser, then closes the dialog.
	 */
	public final void onClick(View v)
	{
		CustomWebViewActivity.showWebBrowser(activity, activity.webUrl);
		shareDialog.dismiss();
	}
}
