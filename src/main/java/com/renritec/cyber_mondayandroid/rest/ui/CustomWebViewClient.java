/*
 * Drives a CustomWebViewActivity from WebView page events. Page start and page finish set the
 * activity's spinner, loading state, refresh option and back/forward flags, then invalidate its
 * options menu so the menu is rebuilt from those fields. Link loads are routed by URL: PDFs go
 * through a hosted document viewer, some schemes leave through an ACTION_VIEW intent, and the rest
 * load in the same WebView. Load errors store the description on the activity and show its exit
 * alert.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renritec.cyber_mondayandroid.rest.core.AppLog;

final class CustomWebViewClient extends WebViewClient
{
	final CustomWebViewActivity activity;
	
	CustomWebViewClient(CustomWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
		
		activity.setSupportProgressBarIndeterminateVisibility(true);
		activity.setLoading(true);
		activity.showRefreshOption = false;
		activity.supportInvalidateOptionsMenu();		
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		try
		{
			// Matching is case-sensitive and can occur anywhere in the URL, so ".../a.pdf?x=1"
			// goes to the viewer while ".../A.PDF" loads directly; the URL is encoded into the
			// viewer's url parameter.
			if (url != null && url.contains(".pdf"))
			{
				view.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
			}
			else if (url != null && (url.toLowerCase().startsWith("tel:") || url.toLowerCase().startsWith("mailto")
					|| url.toLowerCase().startsWith("market:") || url.toLowerCase().startsWith("geo:")))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(intent);
				
				// Only store links also close the activity after handing off; the other schemes
				// keep it open behind the launched app.
				if (url.toLowerCase().startsWith("market:"))
				{
					activity.finish();
				}
			}
			else
			{
				view.loadUrl(url);
			}
		}
		catch (Exception ex)
		{
			AppLog.logErrorWithException(CustomWebViewActivity.TAG, "shouldOverrideUrlLoading()", ex);
		}
		
		// Always true, because every branch has already loaded or handed off the URL itself; a
		// failure, such as no app for an intent, is only logged.
		return true;
	}

	@Override
	public final void onPageFinished(WebView view, String url)
	{
		activity.setSupportProgressBarIndeterminateVisibility(false);
		activity.setLoading(false);
		activity.showRefreshOption = true;
		activity.currentUrl = url;
		
		// The back and forward flags come from the WebView's history after each page, and the menu
		// invalidation at the end applies them.
		if (activity.webView.canGoBack())
		{
			activity.setShowPreviousPage(true);
		}
		else
		{
			activity.setShowPreviousPage(false);
		}
		
		if (activity.webView.canGoForward())
		{
			activity.setShowNextPage(true);
		}
		else
		{
			activity.setShowNextPage(false);
		}
		
		activity.supportInvalidateOptionsMenu();
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		activity.setSupportProgressBarIndeterminateVisibility(false);
		
		activity.exitMessage = description;
      
		// The alert is skipped once the activity is finishing, so no dialog is shown for an
		// activity that is going away.
		if (!activity.isFinishing())
		{
			CustomWebViewActivity.showExitAlert(activity);
		}
		
		activity.webView.clearView();
	}
}
