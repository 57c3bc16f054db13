/*
 * Facebook button of the web screen's share dialog. It builds a JRActivityObject whose content
 * depends on fromLocalDealsScreen. The object goes with the provider "facebook" to the activity's
 * shareHelper, which opens the share flow.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;

import com.renritec.cyber_mondayandroid.R;
import com.jalnoza.android.engage.types.JRActivityObject;
import com.jalnoza.android.engage.types.JRImageMediaObject;

final class WebViewLocalScanShareFacebookListener implements android.view.View.OnClickListener
{

	final CustomWebViewActivity activity;
	final Dialog shareDialog;

	WebViewLocalScanShareFacebookListener(CustomWebViewActivity activity, Dialog dialog)
	{
		this.activity = activity;
		shareDialog = dialog;
	}

	/**
	 * Local deals post the app landing page with an image, plus a description and title from
	 * resources, under an empty action. Otherwise the object has no link (url null) and webUrl
	 * appears only as the title text. Both paths close the dialog after opening the share flow.
	 */
	public final void onClick(View v)
	{
		if(activity.fromLocalDealsScreen){
			Resources resources = activity.getResources();
			// All three texts come from resources. body_section1 becomes the description and
			// body_section2 the title.
			String body_fb_text = resources.getString(R.string.share_local_coupon_using_facebook);
			String body_section1 = resources.getString(R.string.share_local_coupon_facebook_url);
			String body_section2 = resources.getString(R.string.share_local_coupon_facebook_title);
			String shareURL = "http://www.shopdeals.example/load-shopdeals-app.htm";
			// The action text is empty, so the post's words come only from the user-generated
			// content.
			JRActivityObject interactingObject = new JRActivityObject("", shareURL);
			interactingObject.setUserGeneratedContent(body_fb_text);
			interactingObject.setDescription(body_section1);
			interactingObject.setTitle(body_section2);
			// The image links to the same landing page as the object itself.
			interactingObject.setMedia(new JRImageMediaObject("http://www.shopdeals.example/wp-content/themes/shopdeals/images/ted.png", shareURL));
			String providerName = "facebook";
			activity.shareHelper.showShareDialog(interactingObject, activity, providerName);
			shareDialog.dismiss();
		}else{
			// webUrl is set as the title below and is not the object's link.
			String body_fb_text = activity.getResources().getString(R.string.share_using_facebook_body_text);
			JRActivityObject interactingObject = new JRActivityObject("", null);
			interactingObject.setUserGeneratedContent(body_fb_text);
			interactingObject.setTitle(activity.webUrl);
			String providerName = "facebook";
			activity.shareHelper.showShareDialog(interactingObject, activity, providerName);
			shareDialog.dismiss();
		}
	}
}
