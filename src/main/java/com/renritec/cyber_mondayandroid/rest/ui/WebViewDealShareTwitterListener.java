/*
 * Handles the twitter button in a deal's share dialog. The deal title is shortened to fit, passed
 * through a resource template, and wrapped in a JRActivityObject together with the link. The
 * activity's shareHelper then opens the twitter share flow for that object, and the dialog closes
 * and the share is logged.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Dialog;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.util.AppsFlyerTracker;
import com.renritec.cyber_mondayandroid.rest.util.FlurryTracker;
import com.renritec.cyber_mondayandroid.rest.util.GoogleAnalyticsTracker;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;
import com.jalnoza.android.engage.types.JRActivityObject;

final class WebViewDealShareTwitterListener implements android.view.View.OnClickListener
{

	final CustomWebViewActivity activity;
	/**
	 * This is the constructor's s, and it is used below as the object's link.
	 */
	final String shareText;
	final Dialog shareDialog;

	WebViewDealShareTwitterListener(CustomWebViewActivity activity, String s, Dialog dialog)
	{
		this.activity = activity;
		shareText = s;
		shareDialog = dialog;
	}

	public final void onClick(View v)
	{
		Resources resources = activity.getResources();
		// The null check below lets a null result from UiUtils.truncate pass on unchanged.
		String trunc = UiUtils.truncate(activity.dealTitle);
		// Titles longer than 95 characters keep their first 94 plus "...", so a 120-character
		// title becomes 97. Html.fromHtml turns template entities into plain text before the tweet
		// text is built.
		if(trunc != null && trunc.length() > 95)
			trunc = (new StringBuilder()).append(trunc.substring(0, 94)).append("...").toString();

		// The template has one format argument, trunc. Because the HTML is converted after
		// formatting, any markup in the title is also parsed.
		CharSequence body_text = Html.fromHtml(String.format(resources.getString(R.string.share_using_twitter_body_text), new Object[] {
			trunc
		}));
		// The same plain text serves as both the action and the user-generated content.
		JRActivityObject interactingObject = new JRActivityObject(body_text.toString(), shareText);
		interactingObject.setUserGeneratedContent(body_text.toString());
		String providerName = "twitter";
		// With the provider "twitter", the shareHelper opens the share flow for this object.
		activity.shareHelper.showShareDialog(interactingObject, activity, providerName);
		shareDialog.dismiss();
		
		// Tracking runs when the button is clicked, not when a tweet is posted.
		FlurryTracker.logShareItem(activity, activity.dealTitle, "twitter");
		AppsFlyerTracker.trackShareItem(activity, activity.dealTitle, "twitter");
		GoogleAnalyticsTracker.trackShareItem(activity, activity.dealTitle, "twitter");
	}
}
