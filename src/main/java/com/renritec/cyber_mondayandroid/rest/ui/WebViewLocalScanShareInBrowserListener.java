/*
 * "In browser" button of the web screen's share dialog. It passes webUrl to
 * CustomWebViewActivity.showWebBrowser and then closes the dialog.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Dialog;
import android.view.View;

final class WebViewLocalScanShareInBrowserListener implements android.view.View.OnClickListener
{

	final CustomWebViewActivity activity;
	final Dialog shareDialog;

	WebViewLocalScanShareInBrowserListener(CustomWebViewActivity activity, Dialog dialog)
	{
		this.activity = activity;
		shareDialog = dialog;
	}

	/**
	 * Opens webUrl externally. For PDFs that is the viewer address, not the file.
	 */
	public final void onClick(View v)
	{
		CustomWebViewActivity.showWebBrowser(activity, activity.webUrl);
		// The dialog is dismissed after the launch call, and the web screen stays as it is.
		shareDialog.dismiss();
	}
}
