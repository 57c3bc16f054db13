/*
 * Drives a CustomWebviewFragment's web view by reading and writing that fragment's fields
 * directly. Links with tel, mailto, market or geo prefixes go to other apps through an intent;
 * every other link loads in the same view. Each load runs onPageStarted and then onPageFinished,
 * which switch the progress bar, the refreshing flag and the options menu; onPageFinished also
 * copies the URL and back/forward state into the fragment. On a failed load, onReceivedError loads
 * a blank page and sets dismissed, so that page's onPageFinished keeps the last URL until the next
 * tapped link clears dismissed.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.util.NetworkUtils;
import com.renritec.cyber_mondayandroid.rest.util.ToastHelper;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;

import java.util.Locale;

/**
 * Web view client to display web pages.
 * 
 */
final class CustomWebviewFragmentClient extends WebViewClient {
    /**
     * Current fragment.
     */
    final CustomWebviewFragment fragment;

    /**
     * Private constructor
     * 
     * @param fragment Parent fragment.
     */
    private CustomWebviewFragmentClient(CustomWebviewFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * To initialize private constructor.
     * 
     * @param fragment Parent fragment.
     */
    CustomWebviewFragmentClient(CustomWebviewFragment fragment, byte b) {
        this(fragment);
    }

    /**
     * Shows the progress bar and clears refreshing as each load starts. The options menu is
     * rebuilt so it reflects that flag. Setting loadCompleted lets onPageFinished act for this
     * load.
     */
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        fragment.progressBar.setVisibility(View.VISIBLE);
        fragment.refreshing = false;
        fragment.activity.supportInvalidateOptionsMenu();
        fragment.loadCompleted = true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppLog.logMessage("CustomWebviewFragment", "shouldOverrideUrlLoading(): url = " + url);
        // Cleared on each navigation so onPageFinished records the new page. onReceivedError sets
        // it again.
        fragment.dismissed = false;
        // Any exception below is caught and logged, including one from starting an activity, and
        // the URL is then dropped without loading.
        try {
            // Case-insensitive prefix test. These schemes go to another app instead of this view.
            // "mailto" has no colon, so any URL starting with those letters matches.
            if (url != null && (url.toLowerCase(Locale.getDefault()).startsWith("tel:") || url.toLowerCase(Locale.getDefault()).startsWith("mailto")
                    || url.toLowerCase(Locale.getDefault()).startsWith("market:") || url.toLowerCase(Locale.getDefault()).startsWith("geo:"))) {
                // Order matters: on a Kindle a geo link shows the map toast even when offline,
                // because this check comes before the network check.
                if (url.toLowerCase(Locale.getDefault()).startsWith("geo:") && UiUtils.isKindle()) {
                    ToastHelper.showToast(R.string.toast_map_feature_not_supported, fragment.activity, false);
                } else if (url.toLowerCase(Locale.getDefault()).startsWith("tel:") && !UiUtils.hasTelephony(fragment.getActivity())) {
                    ToastHelper.showToast(R.string.toast_call_feature_not_supported, fragment.activity, false);
                } else if (url.toLowerCase(Locale.getDefault()).startsWith("geo:") && !NetworkUtils.isNetworkAvailable(fragment.activity)) {
                    ToastHelper.showToast(R.string.network_not_available_msg, fragment.activity, false);
                } else {
                    // ACTION_VIEW with the raw URL, so the system picks the app that handles the
                    // scheme; if no app does, startActivity throws and the catch below logs it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    fragment.startActivity(intent);
                    // Opening a store link also finishes the hosting activity.
                    if (url.toLowerCase(Locale.getDefault()).startsWith("market:")) {
                        fragment.getActivity().finish();
                    }
                }
            } else {
                // Ordinary links load in this same view, so navigation stays in the fragment and
                // its back history grows.
                view.loadUrl(url);
                // onPageStarted sets this again when the new load begins. onPageFinished does
                // nothing while it is false.
                fragment.loadCompleted = false;
            }
        } catch (Exception e) {
            AppLog.logError("CustomWebviewFragment", "Exception: " + e);
        }
        // Always true, even after a caught exception, so the WebView never loads a URL on its own.
        return true;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Skipped once the fragment is no longer added, so its views are not touched.
        if (fragment.loadCompleted && fragment.isAdded()) {
            // Hides the progress bar and sets refreshing true, the reverse of what onPageStarted
            // does.
            fragment.progressBar.setVisibility(View.GONE);
            fragment.refreshing = true;
            // After an error, the blank replacement page must not overwrite currentUrl or the back
            // and forward state.
            if (!fragment.dismissed) {
                fragment.currentUrl = url;
                // Read once the load has finished, when the WebView's history includes the new
                // page.
                fragment.hasPreviousPage = fragment.webView.canGoBack();
                fragment.hasNextPage = fragment.webView.canGoForward();
                // Either view may be null; each is updated only when present.
                if (fragment.spinner != null) {
                    // spinner follows canGoBack and errorIcon follows canGoForward.
                    if (fragment.hasPreviousPage) {
                        fragment.spinner.setVisibility(View.VISIBLE);
                    } else {
                        fragment.spinner.setVisibility(View.GONE);
                    }
                }
                if (fragment.errorIcon != null) {
                    if (fragment.hasNextPage) {
                        fragment.errorIcon.setVisibility(View.VISIBLE);
                    } else {
                        fragment.errorIcon.setVisibility(View.GONE);
                    }
                }
            }
            // Runs whether or not dismissed was set, so the menu is rebuilt after every finished
            // load, including the blank page after an error.
            fragment.activity.supportInvalidateOptionsMenu();
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        AppLog.logMessage("CustomWebviewFragment", "onReceivedError(): failingUrl = " + failingUrl);
        // Turns off the activity's title-bar progress indicator; onPageFinished of the blank page
        // hides the fragment's own progress bar.
        fragment.activity.setSupportProgressBarIndeterminateVisibility(false);
        // Replaces the error page with blank content and keeps currentUrl as the history URL.
        fragment.webView.clearView();
        fragment.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", fragment.currentUrl);
        try {
            // Values are stored only while the activity is not finishing.
            if (!fragment.activity.isFinishing()) {
                // pendingTitle receives the WebView's error description and pendingUrl the
                // dialog_error_title string, both kept on the fragment.
                fragment.pendingTitle = description;
                fragment.pendingUrl = fragment.getResources().getString(R.string.dialog_error_title);
            }
        } catch (Exception e) {
            // getResources throws once the fragment is detached. Catching it lets onReceivedError
            // run to the end, so dismissed is still set.
            AppLog.logError("CustomWebviewFragment", "onReceivedError(): " + e);
        }
        // Makes the onPageFinished of the blank page keep the last recorded URL.
        fragment.dismissed = true;
    }
}
