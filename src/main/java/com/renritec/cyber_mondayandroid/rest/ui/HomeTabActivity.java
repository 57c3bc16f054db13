/*
 * Builds the home screen as a tab host with five fragment tabs: deals, search, scan or manual
 * barcode entry, local coupons and more. It restores the last selected tab, and it jumps to the
 * scan tab when launched from an http link whose path matches the scan path. The tab host is kept
 * in a static field so the static select methods can switch tabs from elsewhere, and those methods
 * rely on the fixed order in which initTabs adds the tabs. Analytics sessions start in onCreate
 * and end in onDestroy, which reports the time since a stored start time. App-indexing views are
 * opened in onStart and closed in onStop on a client built once in onCreate.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.util.AppsFlyerTracker;
import com.renritec.cyber_mondayandroid.rest.util.FlurryTracker;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;
import com.facebook.Settings;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.AppIndexApi;
import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen of the application
 */
public class HomeTabActivity extends SherlockFragmentActivity {

	/**
	 * Deep-link URI reported to the app-indexing API as this screen's view in onStart and ended in
	 * onStop; websiteUri is the matching web page passed alongside it.
	 */
	static final Uri appIndexUri = Uri.parse("android-app://com.renritec.cyber_mondayandroid/http/deals.example/homepage/");
	static final Uri websiteUri = Uri.parse("http://www.deals.example");
	private final String tabKey = "tab";
	private final String upcScanPath = "/upcbarcodescan";
	/**
	 * Hosts the tab content activities; it is created with single mode off, and its lifecycle
	 * events are forwarded by hand in initTabs, onPause and onResume.
	 */
	private LocalActivityManager localActivityManager;
	private TabManager tabs;
	private GoogleApiClient apiClient;
	/**
	 * Static so selectDealsTab and selectLocalCouponsTab can reach it without an instance; it
	 * holds the host of the most recently created activity and is null until initTabs first runs,
	 * which those methods check.
	 */
	private static TabHost tabHost;
	private String dealsLabel;
	private String scanLabel;
	private String searchLabel;
	private String moreLabel;
	private String localCouponsLabel;

	/** @see SherlockFragmentActivity#onCreate(Bundle) */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_tabhost);
		localActivityManager = new LocalActivityManager(this, false);
		// The tabs must exist before the saved tag can be applied, so restoring waits until
		// initTabs has added them.
		initTabs(savedInstanceState);
		if (savedInstanceState != null) {
			tabHost.setCurrentTabByTag(savedInstanceState.getString(tabKey));
		}

		Intent mIntent = getIntent();
		if (mIntent != null) {
			// Only an http URI is considered; a link whose path equals the scan path in any letter
			// case selects index 2, the scan or manual barcode tab, overriding any restored tab.
			if (null != mIntent.getData() && mIntent.getData().getScheme().equals("http")) {
			    String path = mIntent.getData().getPath();
			    if (path != null && path.equalsIgnoreCase(upcScanPath)) {
			    	if (tabHost != null) {
			    	    tabHost.setCurrentTab(2);
			    	}
			    }
			}
		}

		AppLog.logMessage("FlurryHelper", "initFlurry");
		FlurryAgent.setLogEnabled(true);
		// The session opened here is closed by onEndSession in onDestroy.
		FlurryAgent.onStartSession(HomeTabActivity.this, getResources().getString(R.string.flurry_key));
		
		EasyTracker.getInstance().setContext(HomeTabActivity.this);
        EasyTracker.getInstance().activityStart((Activity)HomeTabActivity.this);
        
        Resources res = getResources();        
        FlurryTracker.logEvent(HomeTabActivity.this, R.string.analytics_event_app_launched);

        EasyTracker.getInstance().setContext(HomeTabActivity.this); 
		// The launch event uses the same string for category and action, an empty label and a
		// value of 0.
		EasyTracker.getTracker().sendEvent(res.getString(R.string.analytics_event_app_launched), 
				res.getString(R.string.analytics_event_app_launched), "", (long)0);

		// Built once per activity and reused by every later onStart and onStop pair.
		apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();
	}

    @Override
    public void onStart() {
        super.onStart();
        // The client is connected before the view call that uses it; the empty link list means no
        // outbound links are reported with the view.
        apiClient.connect();
        List<AppIndexApi.AppIndexingLink> appIndexingLinks = new ArrayList<AppIndexApi.AppIndexingLink>();
        AppIndex.AppIndexApi.view(apiClient, this, appIndexUri,
                "ShopMate Deals", websiteUri, appIndexingLinks);
    }

    @Override
    public void onStop() {
        super.onStop();
        // viewEnd is sent while the client is still connected, so it must come before disconnect.
        AppIndex.AppIndexApi.viewEnd(apiClient, this, appIndexUri);
        apiClient.disconnect();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home item always returns to the deals tab, and the item is still passed
		// on to the superclass.
		case android.R.id.home:
			selectDealsTab();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Initialize the tabs and set custom (title and icon) indicators
	 */
	private void initTabs(Bundle savedInstanceState) {

		/** Initialize tab labels */
		Resources resources = getResources();
		dealsLabel = resources.getString(R.string.label_tab_deals);
		scanLabel = resources.getString(R.string.label_tab_scan);
		searchLabel = resources.getString(R.string.label_tab_search);
		moreLabel = resources.getString(R.string.label_tab_more);
		localCouponsLabel = resources.getString(R.string.label_tab_local_coupons);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// The manager must receive its create event before it is handed to the tab host in setup.
		localActivityManager.dispatchCreate(savedInstanceState);
		tabHost.setup(localActivityManager);

		// Only a camera with autofocus counts, so a device with a fixed-focus camera gets the
		// manual entry screen in the scan slot.
		boolean cameraExists = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_AUTOFOCUS);

		/** Adding tabs and sets text and logo for the tabs */
		this.tabs = new TabManager(this, tabHost);

		// The order of these calls sets the indices used elsewhere: deals 0, search 1, scan 2,
		// local coupons 3, more 4.
		this.tabs.addTab(createTabIndicator(dealsLabel, resources.getDrawable(R.drawable.selector_deals_tab)),
				DealsListFragment.class);

		this.tabs.addTab(createTabIndicator(searchLabel,resources.getDrawable(R.drawable.selector_search_tab)),
				SearchDealsFragment.class);

		if (cameraExists && !UiUtils.isKindle()) {
			this.tabs.addTab(createTabIndicator(scanLabel, resources
					.getDrawable(R.drawable.selector_scan_tab)), ScanBarcodeFragment.class);
		} else {
			this.tabs.addTab(createTabIndicator(scanLabel,resources.getDrawable(R.drawable.selector_scan_tab)), 
					ManualBarcodeFragment.class);
		}

		this.tabs.addTab(createTabIndicator(localCouponsLabel, resources.getDrawable(R.drawable.selector_daily_deals_tab)), 
				LocalDealsFragment.class);

		this.tabs.addTab(createTabIndicator(moreLabel,resources.getDrawable(R.drawable.selector_more_tab)), MoreFragment.class);
		
		TabWidget tab = tabHost.getTabWidget();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float scale = metrics.density;
		// Height in dp before scaling: 60 by default, 98 for a large screen at 160 dpi when
		// isKindle is false, and 72 whenever isKindle is true, which overrides the others.
		int height = 60;
		if (UiUtils.isLargeScreen(getResources())) {
			if (metrics.densityDpi == 160 && !UiUtils.isKindle()) {
				height = 98;
			}
		}
		if (UiUtils.isKindle()) {
			height = 72;
		}
		for ( int j = 0; j < tab.getChildCount() ; j++) {
		    LayoutParams params = tab.getChildAt(j).getLayoutParams();
		    // Converts dp to pixels by display density; for example, 60 dp at density 1.5 gives 90
		    // px, applied to each tab indicator.
		    params.height = (int)(height * scale);
		}
		tab.setBackgroundResource(android.R.color.black);
		boolean setStripEnabledCalled = false;
		try {
			// setStripEnabled is looked up by reflection so this still runs on widgets that lack
			// it.
			Method method = tab.getClass().getMethod("setStripEnabled", boolean.class);
			method.invoke(tab, false);
			setStripEnabledCalled = true;
		}  catch (NoSuchMethodException nsme){
			AppLog.logErrorWithException("HomeTabActivity", "NoSuchMethod", nsme);
		} catch (Exception e) {
			AppLog.logErrorWithException("HomeTabActivity", "NoSuchMethod", e);
			// Any failure other than a missing method still counts as handled, so the field
			// fallback below runs only when the method does not exist.
			setStripEnabledCalled = true;
		}
		if(!setStripEnabledCalled) {
			// Older tab widgets have no setStripEnabled, so hide the strips through their private fields
			try {
				@SuppressWarnings("rawtypes")
				Class tabClass = tab.getClass();
				@SuppressWarnings("unchecked")
				Field field = tabClass.getDeclaredField("mBottomLeftStrip");
				@SuppressWarnings("unchecked")
				Field field2 = tabClass.getDeclaredField("mBottomRightStrip");
				// The private fields must be made accessible before set; otherwise set throws and
				// the catch below only logs it.
				if (!field.isAccessible()) {
					field.setAccessible(true);
				}
				if (!field2.isAccessible()) {
				    field2.setAccessible(true);
				}
			    field.set(tab, getResources().getDrawable(R.drawable.tab_background_trans));
			    field2.set(tab, getResources().getDrawable(R.drawable.tab_background_trans));
			} catch (Exception e) {
				AppLog.logErrorWithException("HomeTabActivity", "NoSuchMethod setStripAvailable", e);
			}
		}
		this.tabs.updateTabTitleColors();
	}

	private TabSpec createTabIndicator(String tabTitle, Drawable tabIcon) {
		// The title doubles as the tab tag, which onSaveInstanceState stores; onKeyDown also looks
		// up the search fragment by the same label.
		TabSpec tabSpec = tabHost.newTabSpec(tabTitle);
		// Inflating against the tab widget without attaching gives the indicator layout params of
		// that parent; the tab host adds the view when the spec is added.
		View tabIndicator = LayoutInflater
				.from(HomeTabActivity.this).inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
		((TextView) tabIndicator.findViewById(R.id.title)).setText(tabTitle);
		((ImageView) tabIndicator.findViewById(R.id.icon)).setImageDrawable(tabIcon);
		tabSpec.setIndicator(tabIndicator);
		return tabSpec;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onPause() {
		// Forwards the pause to the hosted activities, telling them whether this activity is
		// finishing.
		localActivityManager.dispatchPause(isFinishing());
		super.onPause();
	}

	@Override
	protected void onResume() {
		localActivityManager.dispatchResume();
		// Reports the install asynchronously with the app id from resources, on every resume.
		Settings.publishInstallAsync(this, getResources().getString(R.string.facebook_app_id));
		
		super.onResume();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the current tab's tag, which is its label, for onCreate to restore.
		outState.putString(tabKey, tabHost.getCurrentTabTag());
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/**
		 * SOFT/HARD BACK BUTTON PRESS 
		 */
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// A back press with no repeat first lets the search fragment step out of its results;
			// if no results are showing, normal back handling runs.
			Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(searchLabel);
			if (currentFragment instanceof SearchDealsFragment) {
				SearchDealsFragment searchDealsFragment = (SearchDealsFragment) currentFragment;
				if (searchDealsFragment.isShowingResults()) {
					searchDealsFragment.onBackPressed();
					return true;
				}
			}
		} else if ((keyCode == KeyEvent.KEYCODE_SEARCH) &&
				(event.getRepeatCount() == 0)) {
			/**
			 * Consume the search key so the event is not propagated.
			 */
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_MENU) && event.isLongPress()) {
			// A long press on menu is consumed as well.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
    public void onDestroy(){
        super.onDestroy();        
        
        // The start time defaults to 0 when none is stored.
        String appStartTime= PreferencesHelper.getPreferences(HomeTabActivity.this).getLong("app_start_time",Long.parseLong("0"))+"";
        String appEndTime= System.currentTimeMillis()+"";
        
        // Elapsed milliseconds are converted to seconds; for example, a start of 1000 and an end
        // of 61000 give 60.0, which is sent as text to the three trackers below.
        double time= Double.parseDouble(appEndTime) - Double.parseDouble(appStartTime);		
        time = time/1000;        
        String appTime =time+"";        
       
        HashMap<String, String> params = new HashMap<String, String>();
		params.put(getResources().getString(R.string.analytics_event_time_spent_in_app), appTime);
		
		FlurryTracker.logEventWithParams(HomeTabActivity.this,
				R.string.analytics_event_time_spent_in_app, params);
				
		AppsFlyerTracker.sendEvent(HomeTabActivity.this, R.string.analytics_event_time_spent_in_app, appTime);

		Resources res = getResources();        

        EasyTracker.getInstance().setContext(HomeTabActivity.this); 		
		EasyTracker.getTracker().sendEvent(res.getString(R.string.analytics_event_time_spent_in_app), 
				res.getString(R.string.analytics_event_time_spent_in_app), appTime, (long)0);

		AppLog.logMessage("FlurryHelper", "stopFlurry");
		FlurryAgent.onEndSession(HomeTabActivity.this);
    	
		// Releases the tab host's view tree after reporting, then requests garbage collection.
		UiUtils.recycleView(findViewById(android.R.id.tabhost));
		System.gc();

    }

	/** 
	 * Select the Deals tab 
	 */
	public static void selectDealsTab() {
		// Index 0 is the deals tab; this does nothing before any tab host exists.
		if (tabHost != null) {
			tabHost.setCurrentTab(0);
		}
	}
	
	/** 
	 * Select the Local Coupons tab 
	 */
	public static void selectLocalCouponsTab() {
		if (tabHost != null) {
			// Index 3 is the local coupons tab, the fourth tab added in initTabs.
			tabHost.setCurrentTab(3);
		}
	}
}
