/*
 * OK button of the web screen's exit alert. It holds the CustomWebViewActivity so the button can
 * close that screen.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.DialogInterface;

final class WebViewExitAlertOkListener implements android.content.DialogInterface.OnClickListener
{

	final CustomWebViewActivity activity;

	WebViewExitAlertOkListener(CustomWebViewActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * OK dismisses the alert and then finishes the web screen.
	 */
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		// finish is called on activity.activity, the object that the web screen keeps in its
		// activity field.
		activity.activity.finish();
	}
}
