/*
 * Twitter button of the web screen's share dialog. A resource text and a link chosen by
 * fromLocalDealsScreen go into a JRActivityObject. The activity's shareHelper opens that object in
 * the twitter share flow, and then the dialog closes.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;

import com.renritec.cyber_mondayandroid.R;
import com.jalnoza.android.engage.types.JRActivityObject;

final class WebViewLocalScanShareTwitterListener implements android.view.View.OnClickListener
{

	final CustomWebViewActivity activity;
	final Dialog shareDialog;

	WebViewLocalScanShareTwitterListener(CustomWebViewActivity activity, Dialog dialog)
	{
		this.activity = activity;
		shareDialog = dialog;
	}

	/**
	 * Local deals tweet the app landing page instead of the loaded page. The same body text serves
	 * as both the action and the user content.
	 */
	public final void onClick(View v)
	{
		Resources resources = activity.getResources();
		String body_text = resources.getString(R.string.share_QR_result_twitter_body_text);
		String shareURL;
		if(activity.fromLocalDealsScreen)
			shareURL = "http://www.shopdeals.example/load-shopdeals-app.htm";
		else
			shareURL = activity.webUrl;
		// Unlike the deal twitter listener, the text is neither truncated nor passed through
		// Html.fromHtml.
		JRActivityObject interactingObject = new JRActivityObject(body_text, shareURL);
		interactingObject.setUserGeneratedContent(body_text);
		String providerName = "twitter";
		activity.shareHelper.showShareDialog(interactingObject, activity, providerName);
		// No share tracking runs here.
		shareDialog.dismiss();
	}
}
