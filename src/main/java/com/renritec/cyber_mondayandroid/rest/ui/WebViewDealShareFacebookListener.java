/*
 * Shares the current deal to Facebook from the deal share dialog. It builds a Jalnoza activity
 * object from the activity's deal fields and shareText. It asks the activity's shareHelper to show
 * the share dialog for the "facebook" provider, then closes the small dialog and reports the share
 * to three trackers.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Dialog;
import android.view.View;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.util.AppsFlyerTracker;
import com.renritec.cyber_mondayandroid.rest.util.FlurryTracker;
import com.renritec.cyber_mondayandroid.rest.util.GoogleAnalyticsTracker;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;
import com.jalnoza.android.engage.types.JRActivityObject;
import com.jalnoza.android.engage.types.JRImageMediaObject;

final class WebViewDealShareFacebookListener implements android.view.View.OnClickListener
{

	final CustomWebViewActivity activity;
	final String shareText;
	final Dialog shareDialog;

	WebViewDealShareFacebookListener(CustomWebViewActivity activity, String s, Dialog dialog)
	{
		this.activity = activity;
		shareText = s;
		shareDialog = dialog;
	}

	public final void onClick(View v)
	{
		// The post links shareText and uses the deal icon as its image. The description is
		// "Expires: " plus dealExpiration as stored, and the title is truncated. Tracking fires
		// once the share dialog opens, not after a completed post.
		String body_fb_text = activity.getResources().getString(R.string.share_using_facebook_body_text);	
		JRActivityObject interactingObject = new JRActivityObject("", shareText);
		interactingObject.setUserGeneratedContent(body_fb_text);
		interactingObject.setDescription("Expires: "+activity.dealExpiration);
		interactingObject.setTitle(UiUtils.truncate(activity.dealTitle));
		interactingObject.setMedia(new JRImageMediaObject(activity.dealIconUrl, shareText));

		String providerName = "facebook";
		activity.shareHelper.showShareDialog(interactingObject, activity, providerName);
		// Dismissed only after showShareDialog returns, so the share dialog is requested while
		// this one is still showing.
		shareDialog.dismiss();
		
		// The trackers receive the full, untruncated title, not the truncated one set on the post.
		FlurryTracker.logShareItem(activity, activity.dealTitle, "facebook");
		AppsFlyerTracker.trackShareItem(activity, activity.dealTitle, "facebook");
		GoogleAnalyticsTracker.trackShareItem(activity, activity.dealTitle, "facebook");
	}
}
