/*
 * Shares the current deal by email from the deal share dialog. It formats the body from a string
 * resource with the deal title and a link, then appends an app footer link. The HTML becomes
 * styled text and goes with the subject to ShareHelper.sendEmail. Finally the dialog closes and
 * the share is reported to three trackers.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Dialog;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.util.AppsFlyerTracker;
import com.renritec.cyber_mondayandroid.rest.util.FlurryTracker;
import com.renritec.cyber_mondayandroid.rest.util.GoogleAnalyticsTracker;
import com.renritec.cyber_mondayandroid.rest.util.ShareHelper;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;

final class WebViewDealShareEmailListener implements android.view.View.OnClickListener
{

	final CustomWebViewActivity activity;
	/**
	 * The link used for deals outside the blog category, supplied by whoever builds the dialog.
	 */
	final String shareText;
	final Dialog shareDialog;

	WebViewDealShareEmailListener(CustomWebViewActivity activity, String s, Dialog dialog)
	{
		this.activity = activity;
		shareText = s;
		shareDialog = dialog;
	}

	public final void onClick(View v)
	{
		Resources resources = activity.getResources();

		// Blog-category deals link to dealGuid and others to the post link. The title passes
		// through UiUtils.truncate. The appended HTML link survives Html.fromHtml as a clickable
		// link. The subject is dealShortTitle + " Deal", e.g. "Big TV Deal".
		String body_text = activity.dealIsBlogCategory?(String.format(resources.getString(R.string.share_using_email_body_text), 
											new Object[] {UiUtils.truncate(activity.dealTitle), activity.dealGuid})):
										(String.format(resources.getString(R.string.share_using_email_body_text), 
											new Object[] {UiUtils.truncate(activity.dealTitle), shareText}));

		String appLink = "<a href= 'http://www.shopdeals.example/load-shopdeals-app.htm'>Sent from the ShopDeals app</a>";
		
		body_text = body_text+appLink;
		
		Spanned spanned = Html.fromHtml(body_text);
		
		ShareHelper.sendEmail(activity, activity.dealShortTitle+" Deal", spanned);
		shareDialog.dismiss();

		// All three trackers receive the full, untruncated title and the method name "email".
		FlurryTracker.logShareItem(activity, activity.dealTitle, "email");
		AppsFlyerTracker.trackShareItem(activity, activity.dealTitle, "email");
		GoogleAnalyticsTracker.trackShareItem(activity, activity.dealTitle, "email");
	}
}
