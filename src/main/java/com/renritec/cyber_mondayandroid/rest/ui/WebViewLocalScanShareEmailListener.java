/*
 * Email button of the web screen's share dialog. fromLocalDealsScreen chooses between fixed coupon
 * texts and a message built around webUrl. The subject and body go to ShareHelper.sendEmail, and
 * after that the dialog closes.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Dialog;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.util.ShareHelper;

final class WebViewLocalScanShareEmailListener implements android.view.View.OnClickListener
{

	final CustomWebViewActivity activity;
	final Dialog shareDialog;

	WebViewLocalScanShareEmailListener(CustomWebViewActivity activity, Dialog dialog)
	{
		this.activity = activity;
		shareDialog = dialog;
	}

	/**
	 * Local deals send a fixed subject and body. Otherwise the template gets webUrl and an empty
	 * second argument, then an HTML app link is appended, and Html.fromHtml keeps that link
	 * clickable.
	 */
	public final void onClick(View v)
	{
		// This branch sends plain strings. Only the other branch sends a Spanned.
		if(activity.fromLocalDealsScreen){
			Resources resources = activity.getResources();
			String body_subject = resources.getString(R.string.share_local_coupon_subject);
			String body_text = resources.getString(R.string.share_local_coupon_using_email);
			ShareHelper.sendEmail(activity, body_subject, body_text);
			shareDialog.dismiss();
		}else{
			Resources resources = activity.getResources();
			String body_subject = resources.getString(R.string.share_QR_result_sub_text);
			String shareURL = activity.webUrl;
			// shareURL fills the template's first slot and an empty string fills the second.
			String body_text = String.format(resources.getString(R.string.share_using_email_body_text), new Object[] {
				shareURL, ""
			});
			String appLink = "<a href= 'http://www.shopdeals.example/load-shopdeals-app.htm'>Sent from the ShopDeals app</a>";
			// The anchor is added after formatting, so it never goes through String.format and any
			// percent signs in it stay literal.
			body_text = (new StringBuilder()).append(body_text).append(appLink).toString();
			Spanned spanned = Html.fromHtml(body_text);
			ShareHelper.sendEmail(activity, body_subject, spanned);
			// Both branches dismiss only after sendEmail has been called.
			shareDialog.dismiss();
		}
	}
}
