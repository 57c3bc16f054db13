package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.DialogInterface;

final class CustomWebViewActivity$10 implements android.content.DialogInterface.OnClickListener
{

	final CustomWebViewActivity activity;

	CustomWebViewActivity$10(CustomWebViewActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * OK dismisses the alert and then finishes the web screen.
	 */
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		activity.activity.finish();
	}
}
