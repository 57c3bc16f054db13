/*
 * Handles the SMS button in a deal's share dialog. A click shows progress and then takes one of
 * two routes. It either gives a JRActivityObject to the shortener along with a
 * WebViewDealShareShortUrlSmsCallback, which sends the text later, or it sends the unshortened
 * link at once and hides the progress itself. Either way, the share dialog closes and the share is
 * logged before onClick returns.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Dialog;
import android.view.View;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.util.AppsFlyerTracker;
import com.renritec.cyber_mondayandroid.rest.util.FlurryTracker;
import com.renritec.cyber_mondayandroid.rest.util.GoogleAnalyticsTracker;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;
import com.renritec.cyber_mondayandroid.rest.util.ShareHelper;
import com.jalnoza.android.engage.session.JRSession;
import com.jalnoza.android.engage.types.JRActivityObject;

final class WebViewDealShareSmsListener implements android.view.View.OnClickListener
{
	/**
	 * The callback also reads this field after onClick has returned.
	 */
	final CustomWebViewActivity activity;
	final String shareText;
	final Dialog shareDialog;

	WebViewDealShareSmsListener(CustomWebViewActivity activity, String s, Dialog dialog)
	{
		this.activity = activity;
		shareText = s;
		shareDialog = dialog;
	}

	/**
	 * shareText is the post link built from dealNewsId. With a session the link is shortened and
	 * the SMS is sent later from the callback, so progress stays until it runs. Without one the
	 * raw link is sent at once. The three trackers fire right after the click, before shortening
	 * finishes, so a tracked share does not prove an SMS went out.
	 */
	public final void onClick(View v)
	{
		final String shareURL =shareText;			
               
               JRSession session = JRSession.getInstance();
               ProgressHelper.showProgressById(R.string.progress_bar_please_wait,
                           	                    	activity.handler, activity);

               	            // A null session means the link can't be shortened. The message here
               	            // keeps the callback's layout: template, dealShortTitle, ": " and then
               	            // the link.
               	            if(session != null)
               	            {
               	               JRActivityObject interactingObject = new JRActivityObject("from xyz.", shareURL);
               	               // Passing this lets the callback reach activity later.
               	               interactingObject.shortenUrls(new WebViewDealShareShortUrlSmsCallback(this));

               	            } else {
               	           		String msgBody = activity.getResources().getString(
               								R.string.sms_msg_deals_screen);
               						StringBuffer msgText = new StringBuffer(msgBody).append(activity.dealShortTitle)
               								.append(": ").append(shareURL);

               						ShareHelper.shareViaSms(activity, msgText
               								.toString());
               						// Here the progress closes in the same call that opened it.
               						ProgressHelper.dismissProgress(activity.handler);
               	            }
		// The dialog closes even while shortening is still pending, and the callback never touches
		// it.
		shareDialog.dismiss();
	
		// The share is logged as "sms" under the full dealTitle, not under dealShortTitle.
		FlurryTracker.logShareItem(activity, activity.dealTitle, "sms");
		AppsFlyerTracker.trackShareItem(activity, activity.dealTitle, "sms");
		GoogleAnalyticsTracker.trackShareItem(activity, activity.dealTitle, "sms");
	}
}
