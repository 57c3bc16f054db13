/*
 * Sends a WebView's page-load progress to the owning CustomWebviewFragment's progress bar. It also
 * confirms every JavaScript alert at once and reports it as handled, so pages never show an alert
 * dialog.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class CustomWebChromeClient extends WebChromeClient
{
	final CustomWebviewFragment fragment;
	
	CustomWebChromeClient(CustomWebviewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onProgressChanged(WebView view, int progress)
	{
		fragment.progressBar.setProgress(progress);
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result)
	{
		result.confirm();
		return true;
	}
}
