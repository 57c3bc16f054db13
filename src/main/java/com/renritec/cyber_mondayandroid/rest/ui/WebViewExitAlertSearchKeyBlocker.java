/*
 * Key listener attached to the web screen's exit alert. It keeps the search key from acting while
 * the alert is showing.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the first press of the search key while the alert shows. Repeats and all other keys get
 * default handling.
 */
final class WebViewExitAlertSearchKeyBlocker implements android.content.DialogInterface.OnKeyListener
{
	final CustomWebViewActivity activity;
	
	WebViewExitAlertSearchKeyBlocker(CustomWebViewActivity activity)
	{
		this.activity = activity;
	}

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		boolean flag;
		// The down and the up of a single press both have a repeat count of 0, so both are
		// consumed. Repeats from a held key have counts of 1 or more and return false.
		if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
			flag = true;
		else
			flag = false;
		return flag;
	}
}
