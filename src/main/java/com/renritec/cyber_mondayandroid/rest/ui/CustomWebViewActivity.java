/*
 * Shows a web address in a WebView on an ActionBarSherlock screen, with an optional coupon-code
 * caption, a share dialog and menu items for stop or refresh and for back and forward. onCreate
 * takes its settings from the saved instance state when there is one, or else from the intent
 * extras. It then normalizes the address and loads it. onSaveInstanceState writes the same keys
 * back, so a recreated screen restores them. The options menu is rebuilt from the origin flags and
 * the refresh, next and previous flags, and the share item picks one of three dialog setups by
 * origin. Two static helpers take the activity explicitly, one for the exit alert and one for
 * opening an external browser.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;

public class CustomWebViewActivity extends SherlockActivity
{
	/**
	 * Tag for log messages here and in the static helpers.
	 */
	static final String TAG = CustomWebViewActivity.class.getSimpleName();
	private String title, couponCode;
	/**
	 * The origin flags choose the menu and the share dialog. In the menu fromScanScreen is tested
	 * before fromLocalDealsScreen; in sharing fromDealDetailScreen is tested first.
	 */
	private boolean showBottomBar, fromScanScreen=false, fromDealDetailScreen;
	boolean fromLocalDealsScreen=false;
	/**
	 * webUrl is what is actually loaded and may be wrapped in the document viewer; currentUrl
	 * keeps the normalized address before that wrap; exitMessage is the text that showExitAlert
	 * displays.
	 */
	String webUrl, currentUrl, exitMessage;
	WebView webView;

   	Handler handler;
   	JalnozaLoginFragment shareHelper;
    /**
     * Self-reference, set in onCreate.
     */
    CustomWebViewActivity activity;
       private View separatorView;
    
   	/**
   	 * True puts a refresh item in the menu, false puts a stop item. It starts false, so the first
   	 * menu offers stop while the first page loads.
   	 */
   	boolean showRefreshOption = false;
   	private boolean showPreviousPage = false;
   	private boolean showNextPage = false;

   	private boolean loading;
   	private String dealNewsId;
   	/**
   	 * Filled only when the intent carries the deal detail key; dealNewsId becomes the tail of the
   	 * shared link.
   	 */
   	String dealShortTitle, dealTitle, dealGuid, dealExpiration, dealIconUrl;
   	boolean dealIsBlogCategory;
   	
	/**
	 * User lifecycle activity callbacks
	 * ---------------------------------------------------------------------------------------------
	 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // Must come before setContentView, since Android rejects window feature requests once
	    // content has been set.
	    requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_custom_webview);

		// Empty by default so the title call at the end has a string when no title extra is given.
		title ="";
		activity=this;

		// A saved state takes precedence over the intent. Its "web_url" holds the earlier
		// currentUrl, so a restored screen reloads the address as it was before the viewer wrap.
		if(savedInstanceState != null)
	    {		
			webUrl = savedInstanceState.getString("web_url");
			title = savedInstanceState.getString("title");
			showBottomBar = savedInstanceState.getBoolean("show_bottom_bar");
			couponCode = savedInstanceState.getString("coupon_code");
			fromScanScreen = savedInstanceState.getBoolean("IS_FROM_SCAN_SCREEN");
			fromLocalDealsScreen = savedInstanceState.getBoolean("IS_FROM_LOCAL_DEALS_SCREEN");
			fromDealDetailScreen = savedInstanceState.getBoolean("IS_FROM_DEAL_DETAIL_SCREEN");
			dealNewsId = savedInstanceState.getString("DEAL_NEWS_ID");
			dealShortTitle = savedInstanceState.getString("DEAL_SHORT_TITLE");
			dealTitle = savedInstanceState.getString("DEAL_TITLE");
			dealGuid = savedInstanceState.getString("DEAL_GUID");
			dealExpiration = savedInstanceState.getString("DEAL_EXPIRATION");
			dealIconUrl = savedInstanceState.getString("DEAL_ICON_URL");
			dealIsBlogCategory = savedInstanceState.getBoolean("DEAL_IS_BLOG_CATEGORY");
			// Goes through the setter so the menu is invalidated to match the restored flag.
			setShowRefreshOption(savedInstanceState.getBoolean("show_refresh_option"));
	    }
	    else
	    {
	    	Intent intent = getIntent();
	    	if(intent != null){
	    		// Each extra is read only when its key is present; otherwise the field keeps its
	    		// default.
	    		if(intent.getExtras().containsKey("web_url")){
	    			webUrl = intent.getExtras().getString("web_url");
	    		}
	    		else{
	    			webUrl = "";
	    		}
	    		if(intent.getExtras().containsKey("title")){
	    			title = intent.getExtras().getString("title");
	    		}
	    		if(intent.getExtras().containsKey("show_bottom_bar")){
	    			showBottomBar = intent.getExtras().getBoolean("show_bottom_bar");
	    		}
	    		if(intent.getExtras().containsKey("coupon_code")){
	    			couponCode = intent.getExtras().getString("coupon_code");
	    		}
	    		if(intent.getExtras().containsKey("IS_FROM_SCAN_SCREEN")){
	    			fromScanScreen = intent.getExtras().getBoolean("IS_FROM_SCAN_SCREEN");
	    			
	    		}
	    		if(intent.getExtras().containsKey("IS_FROM_LOCAL_DEALS_SCREEN")){
	    			fromLocalDealsScreen = intent.getExtras().getBoolean("IS_FROM_LOCAL_DEALS_SCREEN");
	    			
	    		}
	    		// The deal fields are read whenever this key exists, even when its value is false.
	    		if(intent.getExtras().containsKey("IS_FROM_DEAL_DETAIL_SCREEN")){
	    			fromDealDetailScreen = intent.getExtras().getBoolean("IS_FROM_DEAL_DETAIL_SCREEN");

	    			dealNewsId = intent.getStringExtra("DEAL_NEWS_ID");
	    			dealShortTitle = intent.getStringExtra("DEAL_SHORT_TITLE");
	    			dealTitle = intent.getStringExtra("DEAL_TITLE");
	    			dealGuid = intent.getStringExtra("DEAL_GUID");
	    			dealExpiration = intent.getStringExtra("DEAL_EXPIRATION");
	    			dealIconUrl = intent.getStringExtra("DEAL_ICON_URL");
	    			dealIsBlogCategory = intent.getBooleanExtra("DEAL_IS_BLOG_CATEGORY", false);
	    		}
	    	}
	    	else
	    		webUrl = "";
	    }

	    TextView textView = (TextView)findViewById(R.id.TextView_coupon_code_caption);
	    separatorView = findViewById(R.id.view01);

	    // The caption shows only when a bottom bar is requested and a code exists. The field
	    // itself is overwritten with the label_code string followed by the code.
	    if(showBottomBar && !TextUtils.isEmpty(couponCode)){
	    	couponCode = this.getResources().getString(R.string.label_code)+couponCode;
	    	textView.setText(couponCode);
	    	textView.setVisibility(View.VISIBLE);
	    	separatorView.setVisibility(View.VISIBLE);
	    }
	    else{
	    	textView.setVisibility(View.GONE);
	    	separatorView.setVisibility(View.GONE);
	    }

		webView = (WebView)findViewById(R.id.webview);

		// JavaScript and DOM storage are on. Overview mode together with a wide viewport fits the
		// page width to the screen.
		final WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		
		/* Enabling html5 webview caching */
	    settings.setDatabaseEnabled(true);
	    // The database and app cache paths are built from the package name under /data/data. The
	    // cache is capped at 8 * 1024 * 1024 = 8,388,608 bytes.
	    String databaseDirectory = "/data/data/"+getPackageName()+"/databases/";
	    settings.setDatabasePath(databaseDirectory);
	    settings.setAppCacheEnabled(true);
	    settings.setAppCacheMaxSize(8 * 1024 * 1024);
	    String appCachePath = "/data/data/"+getPackageName()+"/cache/";
	    settings.setAppCachePath(appCachePath);

		webView.setWebViewClient(new CustomWebViewClient(this));

		AppLog.logMessage(TAG, "Url is "+webUrl);

		if(webUrl != null)
		{	
			if (!webUrl.startsWith("http://") && !webUrl.startsWith("https://"))
				webUrl = "http://" + webUrl;
			
			// Recorded before the document wrap, so refresh and the saved state use the direct
			// address rather than the viewer address.
			currentUrl = webUrl;		
			
		    // Any url containing ".pdf" anywhere, query included, loads through the Google Docs
		    // viewer, with the address appended encoded as its url parameter.
		    if(webUrl.contains(".pdf"))
		    	webUrl = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(webUrl);
			
		    webView.loadUrl(webUrl);
		}
		
		// Only the "&amp;" entity is unescaped in the title. Other entities are shown as they are.
		getSupportActionBar().setTitle(title.replaceAll("&amp;", "&"));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// Created on the main thread, so it posts to the main looper.
		handler = new Handler();
		// The helper is set up with this activity before any share action can use it.
		shareHelper=new JalnozaAuthFragment(this);
		shareHelper.initialize(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		
		super.onPostCreate(savedInstanceState);
	}


	/**
	 * A scan origin gets only the scan menu, and a local deals origin gets only share. Any other
	 * origin gets share plus refresh or stop, plus next and previous when their flags are set.
	 * Inflation order sets the item order.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(fromScanScreen){
			getSupportMenuInflater().inflate(R.menu.scan_result_menu_items, menu);

		}else if(fromLocalDealsScreen){
			getSupportMenuInflater().inflate(R.menu.share_menu_items, menu);
			
		}else {
			getSupportMenuInflater().inflate(R.menu.share_menu_items, menu);
			
			if(showRefreshOption)
				getSupportMenuInflater().inflate(R.menu.refresh_menu_items, menu);
			else
				getSupportMenuInflater().inflate(R.menu.stop_page_menu_items, menu);
			
			if(showNextPage)
				getSupportMenuInflater().inflate(R.menu.next_page_menu_items, menu);
			
			if(showPreviousPage)
				getSupportMenuInflater().inflate(R.menu.previous_page_menu_items, menu);		
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
    	// CLEAR_TOP reuses an existing home instance and finishes the activities above it. There
    	// is no return here, so the result comes from the superclass call at the end.
    	if (item.getItemId() == android.R.id.home) 
		{
			Intent intent = new Intent(this, HomeTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else if (item.getItemId() == R.id.menu_refresh)
		{
			// Switches the menu back to stop, shows the spinner and reloads currentUrl. Nothing
			// loads when currentUrl is empty.
			setShowRefreshOption(false);
			if(!TextUtils.isEmpty(currentUrl)){
				setSupportProgressBarIndeterminateVisibility(true);
				webView.loadUrl(currentUrl);
			}
			return true;
		}
		else if (item.getItemId() == R.id.menu_share)
		{
			// The deal detail dialog cannot be cancelled and hides both browser buttons. It shares
			// a link built from dealNewsId through the four channel buttons.
			if(fromDealDetailScreen){
			//Share deal detail screen URL
			final Dialog shareDialog = new Dialog(this);
			shareDialog.setCancelable(false);

			shareDialog.setContentView(R.layout.dialog_product_share);

			shareDialog.setTitle(getResources().getString(R.string.share_dialog_title));
		    Button closeButton = (Button) shareDialog.findViewById(R.id.share_close_button);
		    
		   final String detailsScreenUrl = "http://www.shopdeals.example?post_type=deals&p="
						+ dealNewsId;
			closeButton.setOnClickListener(new WebViewDealShareCloseListener(this, shareDialog));

			Button inBrowserButton = (Button) shareDialog.findViewById(R.id.print_in_webView_button);
			inBrowserButton.setVisibility(View.GONE);
			Button openInBrowserButton = (Button) shareDialog.findViewById(R.id.open_browser_button);
			openInBrowserButton.setVisibility(View.GONE);

			Button textButton = (Button) shareDialog.findViewById(R.id.share_text_button);
			// The text button is hidden whenever UiUtils.isKindle() returns true.
			if (UiUtils.isKindle()) {
				textButton.setVisibility(View.GONE);
			} else {
				textButton.setVisibility(View.VISIBLE);
			}
			textButton.setOnClickListener(new WebViewDealShareSmsListener(this, detailsScreenUrl, shareDialog));

			Button emailButton = (Button) shareDialog.findViewById(R.id.share_email_button);
			emailButton.setOnClickListener(new WebViewDealShareEmailListener(this, detailsScreenUrl, shareDialog));

			Button twitterButton = (Button) shareDialog.findViewById(R.id.share_twitter_button);
			twitterButton.setOnClickListener(new WebViewDealShareTwitterListener(this, detailsScreenUrl, shareDialog));
			
			Button fbButton = (Button) shareDialog.findViewById(R.id.share_facebook_button);
			fbButton.setOnClickListener(new WebViewDealShareFacebookListener(this, detailsScreenUrl, shareDialog));
			
			shareDialog.show();		
			
			
			}else if(fromLocalDealsScreen || fromScanScreen){
				//Share local deal url via sms, email, twitter, facebook
				final Dialog shareDialog = new Dialog(this);

				shareDialog.setContentView(R.layout.dialog_product_share);

				shareDialog.setTitle(getResources().getString(R.string.share_dialog_title));
				
			    Button closeButton = (Button) shareDialog.findViewById(R.id.share_close_button);
				closeButton.setOnClickListener(new WebViewLocalScanShareCloseListener(this, shareDialog));

				Button inBrowserButton = (Button) shareDialog.findViewById(R.id.print_in_webView_button);
				inBrowserButton.setVisibility(View.VISIBLE);
				inBrowserButton.setOnClickListener(new WebViewLocalScanShareInBrowserListener(this, shareDialog));
				Button openInBrowserButton = (Button) shareDialog.findViewById(R.id.open_browser_button);
				openInBrowserButton.setOnClickListener(new WebViewLocalScanShareOpenInBrowserListener(this, shareDialog));

				Button textButton = (Button) shareDialog.findViewById(R.id.share_text_button);
				if (UiUtils.isKindle()) {
					textButton.setVisibility(View.GONE);
				} else {
					textButton.setVisibility(View.VISIBLE);
				}
				textButton.setOnClickListener(new WebViewLocalScanShareSmsListener(this, shareDialog));

				Button emailButton = (Button) shareDialog.findViewById(R.id.share_email_button);
				emailButton.setOnClickListener(new WebViewLocalScanShareEmailListener(this, shareDialog));

				Button twitterButton = (Button) shareDialog.findViewById(R.id.share_twitter_button);
				twitterButton.setOnClickListener(new WebViewLocalScanShareTwitterListener(this, shareDialog));
				
				Button fbButton = (Button) shareDialog.findViewById(R.id.share_facebook_button);
				fbButton.setOnClickListener(new WebViewLocalScanShareFacebookListener(this, shareDialog));
				
				shareDialog.show();
				
			}else{
			// Every other origin gets a dialog with only the browser buttons and close; all four
			// share channels are hidden.
			final Dialog shareDialog = new Dialog(this);
			shareDialog.setContentView(R.layout.dialog_product_share);

			shareDialog.setTitle(getResources().getString(R.string.share_dialog_title));
			
		    Button closeButton = (Button) shareDialog.findViewById(R.id.share_close_button);
			closeButton.setOnClickListener(new WebViewBrowserOnlyShareCloseListener(this, shareDialog));

			Button inBrowserButton = (Button) shareDialog.findViewById(R.id.print_in_webView_button);
			inBrowserButton.setVisibility(View.VISIBLE);
			inBrowserButton.setOnClickListener(new WebViewBrowserOnlyShareInBrowserListener(this, shareDialog));
			Button openInBrowserButton = (Button) shareDialog.findViewById(R.id.open_browser_button);
			openInBrowserButton.setOnClickListener(new WebViewBrowserOnlyShareOpenInBrowserListener(this, shareDialog));
						
			Button textButton = (Button) shareDialog.findViewById(R.id.share_text_button);
			textButton.setVisibility(View.GONE);

			Button emailButton = (Button) shareDialog.findViewById(R.id.share_email_button);
			emailButton.setVisibility(View.GONE);

			Button twitterButton = (Button) shareDialog.findViewById(R.id.share_twitter_button);
			twitterButton.setVisibility(View.GONE);
			
			Button fbButton = (Button) shareDialog.findViewById(R.id.share_facebook_button);
			fbButton.setVisibility(View.GONE);

			shareDialog.show();
			}
			return true;
		}
		else if (item.getItemId() == R.id.menu_next_page_item)
		{
			// The canGoForward and canGoBack checks make these items do nothing at the ends of the
			// history.
			if (webView.canGoForward())
				webView.goForward();
			
			return true;
		}
		else if (item.getItemId() == R.id.menu_previous_page_item)
		{
			if (webView.canGoBack())
				webView.goBack();
			
			return true;
		}
		else if (item.getItemId() == R.id.menu_stop_page_item)
		{
			// Sets the flag first so the rebuilt menu shows refresh in place of stop.
			setShowRefreshOption(true);
			webView.stopLoading();
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Keys must match those read in onCreate. The address is saved before the viewer wrap,
		// so it may already carry the scheme.
		outState.putString("web_url", currentUrl);
		outState.putString("title",title);
		outState.putBoolean("show_bottom_bar", showBottomBar);
		outState.putString("coupon_code", couponCode);
		outState.putBoolean("IS_FROM_SCAN_SCREEN", fromScanScreen);
		outState.putBoolean("IS_FROM_LOCAL_DEALS_SCREEN", fromLocalDealsScreen);
		outState.putBoolean("show_refresh_option", showRefreshOption);
		outState.putBoolean("IS_FROM_DEAL_DETAIL_SCREEN", fromDealDetailScreen);
		outState.putBoolean("DEAL_IS_BLOG_CATEGORY", dealIsBlogCategory);
		outState.putString("DEAL_NEWS_ID", dealNewsId);
		outState.putString("DEAL_SHORT_TITLE", dealShortTitle);
		outState.putString("DEAL_TITLE", dealTitle);
		outState.putString("DEAL_GUID", dealGuid);
		outState.putString("DEAL_ICON_URL", dealIconUrl);
		outState.putString("DEAL_EXPIRATION", dealExpiration);
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen at once instead of stepping back through web history; the
		// previous-page item does that instead.
		if ( ( keyCode == KeyEvent.KEYCODE_BACK ))
		{
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/** Shows the exit message in a non-cancelable alert that closes the screen on OK. */
	static void showExitAlert(CustomWebViewActivity activity)
	{
		// A non-cancelable dialog needs an explicit way out, which the OK listener provides. The
		// title is a single space, and the message comes from exitMessage.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setOnKeyListener(new WebViewExitAlertSearchKeyBlocker(activity));
		builder.setIcon(R.drawable.renritec_dialog_logo).setTitle(" ").setMessage(activity.exitMessage)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new WebViewExitAlertOkListener(activity));
		builder.show();
	}

	/** Opens the given url in an external browser, adding "http://" when no scheme is given. */
	static void showWebBrowser(CustomWebViewActivity activity, String url)
	{
		String VFY_URL = url;
		if (VFY_URL != null && !VFY_URL.startsWith("http://") && !VFY_URL.startsWith("https://"))
			VFY_URL = "http://" + VFY_URL;

		// Any exception from starting the view intent, such as no app being able to handle it, is
		// logged and not rethrown.
		try{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VFY_URL));
			activity.startActivity(intent);
		}catch(Exception e){
			AppLog.logErrorWithException(TAG, "ShowWebBrowser()", e);
		}
	}
		
	public final void setLoading(boolean loading)
	{
		this.loading = loading;
	}

	@Override
	public void onDestroy() {
		// Recycles the root view before the superclass teardown. The WebView cache, disk files
		// included, is cleared only when UiUtils.isKindle() is true.
		UiUtils.recycleView(findViewById(R.id.root_view_custom_webview));
		if(webView!=null && UiUtils.isKindle()){
			webView.clearCache(true);
		}
		System.gc();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Invalidating makes onCreateOptionsMenu run again, so the stop and refresh swap shows at
	 * once.
	 */
	private void setShowRefreshOption(boolean showRefreshOption)
	{
		this.showRefreshOption = showRefreshOption;
		supportInvalidateOptionsMenu();
	}

	/**
	 * Unlike setShowRefreshOption, this setter and setShowNextPage do not invalidate the menu, so
	 * their change shows only at the next rebuild.
	 */
	public final void setShowPreviousPage(boolean showPreviousPage)
	{
		this.showPreviousPage = showPreviousPage;
	}

	public final void setShowNextPage(boolean showNextPage)
	{
		this.showNextPage = showNextPage;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
    	// The home icon is shown on large screens or when UiUtils.getOrientation returns a value
    	// other than 1, and hidden otherwise.
    	if(UiUtils.isLargeScreen(this) || UiUtils.getOrientation(this)!=1)
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		else	
			getSupportActionBar().setDisplayShowHomeEnabled(false);
		super.onConfigurationChanged(newConfig);
		
	}

}
