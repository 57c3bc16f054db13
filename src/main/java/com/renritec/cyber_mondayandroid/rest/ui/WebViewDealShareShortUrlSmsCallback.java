/*
 * Finishes the deal page's SMS share once the link shortener returns. The message is built from
 * the fields of the deal screen, and then the progress shown by WebViewDealShareSmsListener is
 * hidden. The callback keeps that listener only so it can reach the listener's activity.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;
import com.renritec.cyber_mondayandroid.rest.util.ShareHelper;
import com.jalnoza.android.engage.types.JRActivityObject;

final class WebViewDealShareShortUrlSmsCallback
    implements JRActivityObject.ShortenedUrlCallback
{
    /**
     * Only its activity is read, which supplies the resources, dealShortTitle and the handler.
     */
    final WebViewDealShareSmsListener clickListener;
	
	/**
	 * The SMS is template, dealShortTitle, ": " and the short url, e.g. template + "Big TV: " +
	 * short link. Progress is dismissed through the activity handler.
	 */
	@Override
	public void setShortenedUrl(String shortenedUrl) {
		String msgBody = clickListener.activity.getResources().getString(
				R.string.sms_msg_deals_screen);
		StringBuffer msgText = new StringBuffer(msgBody).append(clickListener.activity.dealShortTitle)
				.append(": ").append(
	                           shortenedUrl);

		ShareHelper.shareViaSms(clickListener.activity, msgText.toString());

		// On the session path this is the only dismiss, so without it the progress shown at the
		// click would stay up.
		ProgressHelper.dismissProgress(clickListener.activity.handler);		
	}


    WebViewDealShareShortUrlSmsCallback(WebViewDealShareSmsListener clickListener)
    {
    	this.clickListener = clickListener;
    }
}
