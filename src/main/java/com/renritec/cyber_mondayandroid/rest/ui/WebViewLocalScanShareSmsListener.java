/*
 * SMS button of the web screen's share dialog. fromLocalDealsScreen picks either a fixed coupon
 * text or webUrl. For webUrl, a present JRSession sends the work through
 * WebViewLocalScanShareShortUrlSmsCallback, which sends the text and hides the progress later.
 * Without a session, the message is sent on the spot. No share tracking runs here.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Dialog;
import android.view.View;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;
import com.renritec.cyber_mondayandroid.rest.util.ShareHelper;
import com.jalnoza.android.engage.session.JRSession;
import com.jalnoza.android.engage.types.JRActivityObject;

final class WebViewLocalScanShareSmsListener implements android.view.View.OnClickListener
{

	final CustomWebViewActivity activity;
	final Dialog shareDialog;

	WebViewLocalScanShareSmsListener(CustomWebViewActivity activity, Dialog dialog)
	{
		this.activity = activity;
		shareDialog = dialog;
	}

	/**
	 * Local deals send fixed text with no link. Otherwise webUrl is shared. With a session it is
	 * shortened first and the SMS goes out from the callback, so progress stays up until then.
	 * Without a session the raw url goes out at once. The dialog closes immediately in every case.
	 */
	public final void onClick(View v)
	{
		if(activity.fromLocalDealsScreen){
			String msgBody = activity.getResources()
					.getString(R.string.share_local_coupon_using_sms);
			ShareHelper.shareViaSms(activity, msgBody);
			ProgressHelper.dismissProgress(activity.handler);
		}else{
			final String shareURL =activity.webUrl;			
			 
	            JRSession session = JRSession.getInstance();
	            // Progress is shown before the session check, so both branches below have
	            // something to dismiss.
	            ProgressHelper.showProgressById(R.string.progress_bar_please_wait,
	            			activity.handler, activity);

	            if(session != null)
	            {
	               JRActivityObject interactingObject = new JRActivityObject("from xyz.", shareURL);
	               // The callback is given this listener and reads activity from it.
	               interactingObject.shortenUrls(new WebViewLocalScanShareShortUrlSmsCallback(this));

	            } else {
	           		String msgBody = activity.getResources().getString(
							R.string.sms_msg_deals_screen);
					// The layout matches the callback, with the template and then the raw URL and
					// nothing in between.
					StringBuffer msgText = new StringBuffer(msgBody).append(shareURL);

					ShareHelper.shareViaSms(activity, msgText
							.toString());
					ProgressHelper.dismissProgress(activity.handler);
	            }
		}
		// This runs on every path and before any shortener callback.
		shareDialog.dismiss();
	}

}
