/*
 * Completes the web screen's SMS share once shortening returns. It reaches the resources and the
 * handler through the click listener that created it.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;
import com.renritec.cyber_mondayandroid.rest.util.ShareHelper;
import com.jalnoza.android.engage.types.JRActivityObject;

final class WebViewLocalScanShareShortUrlSmsCallback
    implements JRActivityObject.ShortenedUrlCallback
{

    /**
     * Only this listener's activity is read.
     */
    final WebViewLocalScanShareSmsListener clickListener;
    
    WebViewLocalScanShareShortUrlSmsCallback(WebViewLocalScanShareSmsListener clickListener)
    {
    	this.clickListener = clickListener;
    }

	/**
	 * Runs once shortening completes. It sends the SMS template plus the short url, then hides the
	 * progress the click listener started.
	 */
	public void setShortenedUrl(String shortenedUrl) 
	{
		String msgBody = clickListener.activity.getResources().getString(
				R.string.sms_msg_deals_screen);
		// Unlike the deal callback, this adds no title and no ": ". The short URL follows the
		// template directly.
		StringBuffer msgText = new StringBuffer(msgBody)
				.append(shortenedUrl);

		ShareHelper.shareViaSms(clickListener.activity, msgText
				.toString());

		// On the session path this is the only dismiss, so the progress stays up until the
		// shortener calls back.
		ProgressHelper.dismissProgress(clickListener.activity.handler);
	}

}
