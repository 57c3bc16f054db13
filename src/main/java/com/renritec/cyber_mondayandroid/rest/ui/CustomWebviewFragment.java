/*
 * Hosts a configured WebView inside a fragment. onCreate takes the start URL, title and a flag
 * from saved state, fragment arguments or the activity's intent extras. onCreateView configures
 * the WebView and attaches the chrome client and a page client, and onActivityCreated adjusts the
 * URL and starts the first load. The options menu is rebuilt from the refreshing, hasNextPage and
 * hasPreviousPage fields, and menu actions drive reload, stop, back and forward. Teardown
 * dismisses the dialog and passes the view tree to UiUtils.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;

public class CustomWebviewFragment extends SherlockFragment
{
	private final String cancellableKey = "CustomWebviewFragment#STRING_EXTRA_DIALOG_IS_CANCALLABLE";
	private String url;
	private String title;

	SherlockFragmentActivity activity;
	
	private ViewGroup container;
	private AlertDialog dialog;

	ImageView spinner;
	ImageView errorIcon;
	
	/**
	 * When true the menu offers refresh, and when false it offers stop; selecting refresh sets it
	 * false and selecting stop sets it true, so the menu shows the action opposite to the last one
	 * chosen.
	 */
	boolean refreshing = false;	
	boolean hasPreviousPage = false;
	boolean hasNextPage = false;

	WebView webView;
	ProgressBar progressBar;

	boolean loadCompleted = false;

	String currentUrl;
	private boolean twitterAuth = false;

	String pendingUrl;
	String pendingTitle;

	boolean dismissed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.title = "";
		this.activity = (SherlockFragmentActivity) getActivity();

		// Restored state takes precedence over arguments; a missing saved URL leaves url null,
		// which makes onActivityCreated skip the first load.
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("CustomWebviewFragment#web_url");
			AppLog.logMessage("CustomWebviewFragment", "onCreate() : reload mUrl = "+url);
			title = savedInstanceState.getString("CustomWebviewFragment#title");
			twitterAuth = savedInstanceState.getBoolean("CustomWebviewFragment#TWITTER_AUTH");			

		} else {
			Bundle bundle = getArguments();

			if(bundle == null){
				// when fragment is not newly created via setting the fragment arguments through setArguments(), but instead is being re-created by Activity
				Intent intent = activity.getIntent();
				if (intent!=null&&intent.getExtras()!=null) {
					bundle = intent.getExtras(); 
				}
			}
			if (bundle.containsKey("CustomWebviewFragment#web_url")) {
				url = bundle.getString("CustomWebviewFragment#web_url");
			} else {
				url = "";
			}

			if (bundle.containsKey("CustomWebviewFragment#title")) {
				title = bundle.getString("CustomWebviewFragment#title");
			}

			if (bundle.containsKey("CustomWebviewFragment#TWITTER_AUTH")) {
				twitterAuth = bundle.getBoolean("CustomWebviewFragment#TWITTER_AUTH");
			}			

			AppLog.logMessage("CustomWebviewFragment", "onCreate() : On create mUrl = "+url);
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		this.container = (ViewGroup) inflater.inflate(R.layout.fragment_custom_webview, null);
		this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		webView = (WebView)this.container.findViewById(R.id.WebView);
		// Pinch zoom stays enabled, while on Honeycomb and later, where setDisplayZoomControls
		// exists, the on-screen zoom buttons are hidden.
		webView.getSettings().setBuiltInZoomControls(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {                
			webView.getSettings().setDisplayZoomControls(false);
		}

		webView.getSettings().setDatabaseEnabled(true); 
		String databasePath = "/data/data/" + this.getActivity().getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);

		// The app cache is capped at 8 MB (1024*1024*8 = 8,388,608 bytes) and, like the database,
		// lives under the app's private data directory built from its package name.
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAppCacheMaxSize(1024*1024*8);
		String appCachePath = "/data/data/" + this.getActivity().getPackageName() + "/cache/";
		webView.getSettings().setAppCachePath(appCachePath);

		webView.getSettings().setDomStorageEnabled(true);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		// The chrome client writes to progressBar on progress events; progressBar is assigned
		// before this method returns, and the first load starts only in onActivityCreated, so it
		// is set by then.
		webView.setWebChromeClient(new CustomWebChromeClient(this));

		webView.setWebViewClient(new CustomWebviewFragmentClient(this, (byte) 0));

		progressBar = (ProgressBar) this.container.findViewById(R.id.progressbar_loading);

		return this.container;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (url != null){   
			if (!url.startsWith("http://") && !url.startsWith("https://"))
			{
				url = "http://" + url;
			}

			currentUrl = url;

			webView.loadUrl(url);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	public void onPause() {
		// The WebView is paused and any showing dialog is dismissed before the fragment's own
		// pause handling runs.
		webView.onPause();

		if (dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}

		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first lets each invalidation rebuild the menu from the current fields without
		// keeping items from earlier inflations.
		menu.clear();

		if (refreshing) { 
			getSherlockActivity().getSupportMenuInflater().inflate(R.menu.refresh_menu_local_deals, menu);
		} else {
			getSherlockActivity().getSupportMenuInflater().inflate(R.menu.stop_page_menu_items, menu);
		}
		
		if (hasNextPage) {
			getSherlockActivity().getSupportMenuInflater().inflate(R.menu.next_page_menu_items, menu);
		}

		if (hasPreviousPage) {
			getSherlockActivity().getSupportMenuInflater().inflate(R.menu.previous_page_menu_items, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		// Refresh switches the menu to stop, shows the activity's spinner and reloads the last
		// known URL; an empty currentUrl only switches the menu.
		if (item.getItemId() == R.id.menu_refresh_local_deals){
			setRefreshing(false);

			if (!TextUtils.isEmpty(currentUrl)){
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
				webView.loadUrl(currentUrl);
			}

			result = true;
		}
		else if (item.getItemId() == R.id.menu_next_page_item){
			if (webView.canGoForward()){
				webView.goForward();
			}

			result = true;
		}
		else if (item.getItemId() == R.id.menu_previous_page_item){
			if (webView.canGoBack()){
				webView.goBack();
			}

			result = true;
		}
		else if (item.getItemId() == R.id.menu_stop_page_item){            
			setRefreshing(true);                
			webView.stopLoading();     

			result = true;
		}
		else{
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onDestroy() {		
		// Passing true to clearCache also removes cached disk files; the view tree under the root
		// view is then passed to UiUtils.recycleView, and a garbage collection is requested.
		if (webView != null) {
			webView.clearCache(true);
		}

		if (dialog!=null){
			dialog.dismiss();
		}			

		if (container!=null)
		{
			View view = container.findViewById(R.id.root_view_custom_webview_fragment);
			UiUtils.recycleView(view);
			System.gc();
		}
		super.onDestroy();
	}

	/**
	 * Invalidating the activity's menu makes onCreateOptionsMenu run again with the new flag.
	 */
	private void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		getSherlockActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (webView != null && getActivity() != null) {
			webView.reload();
		}
	}
}
