/*
 * Handles page events for the deal detail web view. Any link the page tries to follow is recorded
 * with three analytics services and then opened in CustomWebViewActivity instead of in place, with
 * the fragment's coupon code and title passed along. A load error replaces the page with empty
 * HTML. The fragment supplies the context, the fields passed as extras and the log tag.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.util.AppsFlyerTracker;
import com.renritec.cyber_mondayandroid.rest.util.FlurryTracker;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;

/**
 * Web view client to display web page.
 * 
 */
final class DealsDetailWebViewClient extends WebViewClient {
    /**
     * Current fragment.
     */
    final DealsDetailFragment fragment;

    /**
     * Private constructor
     * 
     * @param fragment Parent fragment.
     */
    private DealsDetailWebViewClient(DealsDetailFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Constructor.
     * 
     * @param fragment Parent fragment.
     */
    DealsDetailWebViewClient(DealsDetailFragment fragment, byte b) {
        // The byte argument is not used; this only forwards to the private constructor.
        this(fragment);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            Context context = fragment.getActivity();

            // Track result
            HashMap<String, String> eventAttr = new HashMap<String, String>();
            // The same string resource names the Flurry event and keys its one attribute, whose
            // value is the clicked URL.
            eventAttr.put(context.getResources().getString(R.string.analytics_event_hyperLink_clicked), url);
            FlurryTracker.logEventWithParams(context, R.string.analytics_event_hyperLink_clicked, eventAttr);

            AppsFlyerTracker.sendEvent(fragment.getActivity(), R.string.analytics_event_hyperLink_clicked, url);

            // Track result in GA
            Context trackerContext = fragment.getActivity();
            Resources res = trackerContext.getResources();
            // The tracker gets the activity as context before the event is sent; category and
            // action are both the event name, the label is the URL and the value is 0.
            EasyTracker.getInstance().setContext(trackerContext);
            EasyTracker.getTracker().sendEvent(res.getString(R.string.analytics_event_hyperLink_clicked),
                    res.getString(R.string.analytics_event_hyperLink_clicked), url, 0L);

            Intent intent = new Intent(fragment.getActivity(), CustomWebViewActivity.class);
            intent.putExtra("web_url", url);
            intent.putExtra("show_bottom_bar", true);
            intent.putExtra("coupon_code", fragment.couponCode);
            // A null or empty title becomes an empty string; otherwise surrounding whitespace is
            // trimmed.
            intent.putExtra("title", TextUtils.isEmpty(fragment.title) ? "" : fragment.title.trim());
            fragment.startActivity(intent);
        } catch (Exception ex) {
            // Any failure, such as the fragment having no activity, is logged and the link is
            // still treated as handled.
            AppLog.logErrorWithException(fragment.logTag, "shouldOverrideUrlLoading()", ex);
        }
        // Returning true tells the WebView not to load the URL itself, so the page stays put even
        // when opening the activity failed.
        return true;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Replaces whatever the failed load left in the view with an empty HTML page.
        view.loadData("", "text/html", "UTF-8");
    }
}
