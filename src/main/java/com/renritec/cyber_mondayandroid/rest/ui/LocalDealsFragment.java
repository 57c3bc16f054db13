/*
 * Shows local deals for one category at a time, either as a list read from the content provider
 * through cursor loader 7 or, for localCategoryIndex with a stored link, as a
 * CustomWebviewFragment. On activity creation checkBusinessLogic asks the RequestManager for fresh
 * categories (requestType 1); onRequestResult keeps only the result whose id matches and posts
 * successRunnable or errorRunnable to the UI handler. A successful category check runs
 * onCategoryCheckFinished, which rebuilds the category panel and picks a location source: GPS
 * through checkGpsPermission, a stored zip through checkZipcode, or EnterZipcodeActivity. A
 * finished deals download (requestType 24) marks the category as downloaded and restarts loader 7.
 * Category count, titles, links, download flags, the entered zip and the location fallback flag
 * all live in SharedPreferences.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.data.provider.LocalDealsCategoryTable;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestListener;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.location.GmsLocationHandler;
import com.renritec.cyber_mondayandroid.rest.location.LocationHandler;
import com.renritec.cyber_mondayandroid.rest.location.LocationProviderUtils;
import com.renritec.cyber_mondayandroid.rest.ui.phone.EnterZipcodeActivity;
import com.renritec.cyber_mondayandroid.rest.ui.widget.IndexableListView;
import com.renritec.cyber_mondayandroid.rest.util.AppPropertyStore;
import com.renritec.cyber_mondayandroid.rest.util.AppsFlyerTracker;
import com.renritec.cyber_mondayandroid.rest.util.BitmapManager;
import com.renritec.cyber_mondayandroid.rest.util.FlurryTracker;
import com.renritec.cyber_mondayandroid.rest.util.NetworkUtils;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;
import com.renritec.cyber_mondayandroid.rest.util.ShareHelper;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jalnoza.android.engage.types.JRActivityObject;
import com.jalnoza.android.engage.types.JRImageMediaObject;

/**
 * <code>LocalDealsFragment</code> is the fragment that displays the local deals
 * of different categories for specific zip code.
 */
public class LocalDealsFragment extends SherlockListFragment implements LoaderCallbacks<Cursor>, RequestListener {

    /**
     * DownloadMode.GPS downloads deals with the saved GPS location.
     */
    static final byte DOWNLOAD_MODE_GPS = 11;
    /**
     * DownloadMode.ZIPCODE downloads deals with a zip code set by user on the
     * Enter Zip screen (<code>EnterZipcodeActivity</code>).
     */
    static final byte DOWNLOAD_MODE_ZIP = 12;
    /**
     * DownloadMode.MANUALZIP downloads deals with a manually set zip code.
     */
    static final byte DOWNLOAD_MODE_MANUALZIP = 13;
    BitmapManager bmpManager;
    /**
     * <code>id_request_manager</code> is the unique request id for current
     * request.
     */
    private int id_request_manager = -1;
    /**
     * <code>requestType</code> is the requested type.
     */
    static byte requestType;
    /**
     * Set once in onCreateView to the inflated layout; every panel lookup
     * (removeCategoryPanelViews, bindCategoryPanelViews, updateScrollArrows) searches inside it,
     * so those calls need onCreateView to have run first.
     */
    ViewGroup rootView;
    /**
     * Hosts the CustomWebviewFragment that loadDealsFromUrl adds. It and the list take turns on
     * screen: loadDealsFromUrl shows this and hides the list, and onLoadFinished does the reverse
     * for storesCategoryIndex.
     */
    private LinearLayout webviewContainer;
    /**
     * The same view as getListView(), cast in onActivityCreated, so the layout's list must be an
     * IndexableListView or that cast fails.
     */
    private IndexableListView listView;
    /**
     * Starts empty in onActivityCreated and is replaced by a new adapter on each loader 7 result;
     * onListItemClick and onLoaderReset use whichever instance is current.
     */
    private LocalDealsCursorAdapter dealsAdapter;
    /**
     * Built fresh in each onResume when the matching ad property is "true", and destroyed and
     * nulled in each onPause, so no banner outlives a pause.
     */
    AdView adView;
    /**
     * Registered with whichever location helper checkGpsPermission picks and removed from it by
     * removeLocationUpdates.
     */
    LocalDealsLocationObserver locationObserver;
    /**
     * Used only when Google Play services reports anything but SUCCESS; checkGpsPermission and
     * removeLocationUpdates make the same check, so removal reaches the helper that was
     * registered.
     */
    LocationHandler locationHelper;
    /**
     * Used when Google Play services reports SUCCESS, in place of locationHelper.
     */
    GmsLocationHandler playServicesLocationHelper;
    /**
     * Shared instance from RequestManager.getInstance; this fragment adds itself as a listener
     * before each request and removes itself when the matching result arrives, on pause (in one
     * case) and in onDestroy.
     */
    RequestManager requestManager;
    /**
     * Written in onRequestResult and read later by successRunnable on the UI thread, so it always
     * holds the most recent matching result.
     */
    Bundle responseBundle;
    /**
     * Opened in onCreate; carries category_count, category_title<i>, category_link<i>,
     * category_downloaded<i>, user_entered_zip and the location flags read across this class.
     */
    SharedPreferences prefs;
    public static boolean forceHomeRefresh = false;
    /**
     * Width of the scroll content minus the display width. With content 1200 px wide on a 720 px
     * display it is 480, and the next arrow hides once scrollX passes 480.
     */
    int categoryPanelMaxScroll;
    /**
     * Last mode handed to downloadLocalDeals or loadDealsFromUrl (or set by a deep link); a
     * category click reuses it and onListItemClick passes it to the detail screen.
     */
    byte downloadMode;
    /**
     * Index i holds the button for category i, whose id and tag are also i, so selectedCategory
     * doubles as an index into this array.
     */
    Button categoryButtons[];
    /**
     * Its height is replaced in onResume when UiUtils.isKindle() is true.
     */
    private RelativeLayout categoryPanelMain;
    // Cursor limit passed to the deals adapter
    private int adapterCursorLimit;
    /**
     * Created in onCreate on the main thread; the result runnables and ProgressHelper's dismiss
     * calls are posted through it.
     */
    Handler handler;
    /**
     * Read by dialogs 1 and 36, so callers set it (and errorMessage) before calling showDialog
     * with those ids.
     */
    String errorTitle;
    String errorMessage;
    /**
     * Category index for the current view. It is the suffix for the category_* preference keys,
     * the selection argument of loader 7 and an index into categoryButtons.
     */
    int selectedCategory = 0;
    /**
     * Set to true when the user leaves for location settings from dialog 9. onResume then reruns
     * checkBusinessLogic once and clears it; while it is true, checkGpsPermission falls back to
     * the zip code instead of showing dialog 9 again.
     */
    boolean fromSettingsScreen = false;
    /**
     * Bundle keys under which onSaveInstanceState stores, and onCreate restores, the three flags
     * below.
     */
    private final String settingsKey = "is_from_settings_screen";
    private final String dealsCategoryKey = "deals_categoryid";
    private final String dealsScreenKey = "is_from_deals_screen";
    /**
     * Category to open when arriving from the deals screen; onCreate reads it and onCreateView
     * then replaces it with the AppState value.
     */
    private int categoryId = 0;
    private boolean fromDealsScreen = false;
    /**
     * True when loader 7 already exists at onActivityCreated; while true, onLoadFinished leaves
     * the progress dialog showing, and each load result clears it.
     */
    private boolean reloadPending = false;
    private boolean deferredLoad = false;
    /**
     * Deep link paths compared case-insensitively in onCategoryCheckFinished.
     */
    private final String couponsPath = "/coupons";
    private final String localCouponsPath = "/coupons/local";
    /**
     * Tag used both to add the web view fragment and to find and remove it when the user switches
     * to storesCategoryIndex.
     */
    private final String webviewFragmentTag = "CUSTOM_WEBVIEW_FRAGMENT";
    /**
     * Built in onCreate with this fragment and initialized again on every onResume.
     */
    LocalDealsLoginFragment shareHelper;
    /**
     * Found in onCreateView; the ad listener puts the banner in it and shows or hides it.
     */
    LinearLayout bottomAdContainer = null;
    /**
     * <code>mRunnableHandleOnRequestFinishedSuccessState</code> runnable for
     * the handling of the success state on finishing of the requested request.<br>
     * <code>Handler.post(mRunnableHandleOnRequestFinishedSuccessState);</code>
     * method will execute this runnable task on the UI thread.
     */
    private final Runnable successRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.logMessage("LocalDealsFragment", "mRunnableHandleOnRequestFinishedSuccessState()");
            // Only "Success" and "Failure" (any case) are handled; a null or other status does
            // nothing, and the progress dialog stays as it is.
            String response_status = responseBundle.getString("response_status");
            if (response_status != null && response_status.equalsIgnoreCase("Success")) {
                // requestType is static, so its last value is shared across instances; 1 is set by
                // the category check in checkBusinessLogic, and any other value is treated as a
                // finished deals download.
                if (requestType == 1) {
                   onCategoryCheckFinished();
                } else {
                   onLocalDealsDownloaded();
                }
            } else if (response_status != null && response_status.equalsIgnoreCase("Failure")) {
                // A failure always dismisses progress but shows dialog 36 only when the response
                // carries a non-empty error_msg.
                ProgressHelper.dismissProgress(handler);
                errorMessage = responseBundle.getString("error_msg");
                if (!TextUtils.isEmpty(errorMessage)) {
                    errorTitle = getResources().getString(R.string.dialog_error_title);
                    showDialog(36);
                }
            }
        }
    };
    /**
     * <code>mRunnableHandleOnRequestFinishedErrorState</code> runnable for the
     * handling of the error state on finishing of the requested request.<br>
     * <code>Handler.post(mRunnableHandleOnRequestFinishedErrorState);</code>
     * method will execute this runnable task on the UI thread.
     */
    private final Runnable errorRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.logMessage("LocalDealsFragment", "mRunnableHandleOnRequestFinishedErrorState()");
            // errorMessage was set by onRequestResult just before this runnable was posted; the
            // list is hidden so stale rows don't stay on screen behind the error.
            ProgressHelper.dismissProgress(handler);
            getListView().setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(errorMessage)) {
                errorTitle = getResources().getString(R.string.dialog_error_title);
                showDialog(36);
            }
        }
    };
    /**
     * Handles a tap on a category button. Offline it shows dialog 1 and changes nothing. Otherwise
     * it highlights the tapped button, and when the category differs from the current one it
     * either loads it here (the two local categories) or hands it to the deals tab, then logs
     * analytics.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                errorMessage = getResources().getString(R.string.network_not_available_msg);
                errorTitle = getResources().getString(R.string.network_not_available_title);
                showDialog(1);
                return;
            } else {
                // The view id is the category index set in bindCategoryPanelViews, so button cnt
                // is skipped while the others are cleared.
                int cnt = v.getId();
                if (categoryButtons != null) {
                    int l = categoryButtons.length;
                    for (int i = 0; i < l; i++) {
                        if (i != cnt) {
                            categoryButtons[i].setBackgroundResource(getResources().getColor(android.R.color.transparent));
                        }
                    }
                }
                Button selectedButton = null;
                if (categoryButtons != null) {
                    int l = categoryButtons.length;
                    for (int i = 0; i < l; i++) {
                        // Tags equal ids, so this finds the same button that was tapped; comparing
                        // tag strings keeps it working when the view passed in is not the array
                        // element.
                        if (categoryButtons[i].getTag().toString().equalsIgnoreCase(v.getTag().toString())) {
                            selectedButton = categoryButtons[i];
                            break;
                        }
                    }
                }
                selectedButton.setBackgroundResource(R.drawable.btn_category_panel_pressed);
                // Tapping the category already selected stops here: no reload, no hand-off and no
                // analytics.
                if (selectedCategory != selectedButton.getId()) {
                    selectedCategory = selectedButton.getId();
                    // Only storesCategoryIndex and localCategoryIndex are shown in this fragment. Any other
                    // category is passed to the deals tab as its default.
                    if (selectedCategory == AppState.storesCategoryIndex || selectedCategory == AppState.localCategoryIndex) {
                        if (selectedCategory == AppState.storesCategoryIndex) {
                            Fragment f;
                            // Switching to storesCategoryIndex removes the web view fragment added by
                            // loadDealsFromUrl(), found by its tag. onLoadFinished() then shows
                            // the list again.
                            f = getSherlockActivity().getSupportFragmentManager().findFragmentByTag(webviewFragmentTag);
                            if (f != null) {
                                getSherlockActivity().getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
                            }
                            getSherlockActivity().supportInvalidateOptionsMenu();
                        }
                        saveLastCategory(selectedCategory);
                        AppLog.logMessage("LocalDealsFragment", "checkBusinessLogicToDownloadLocalDeals()");
                        // A category counts as downloaded only if its index is below
                        // category_count. With a count of 5 and category 2 it reads
                        // category_downloaded2; with category 7 the loop never matches and
                        // downloaded stays false.
                        int nCount = prefs.getInt("category_count", 0);
                        boolean downloaded = false;
                        for (int i = 0; i < nCount; i++) {
                            if (i == selectedCategory) {
                                downloaded = prefs.getBoolean("category_downloaded" + i, false);
                                if (downloaded) {
                                    break;
                                }
                            }
                        }
                        if (downloaded) {
                            // Rows for this category are already in the provider, so loader 7 is
                            // restarted without a network request.
                            populateViews();
                        } else {
                            String urlToCall = getUrlForCategory(selectedCategory);
                            // localCategoryIndex opens its stored link in a web view. An empty link
                            // falls back to the regular deals download.
                            if (selectedCategory == AppState.localCategoryIndex &&
                                    (!TextUtils.isEmpty(urlToCall))) {
                                loadDealsFromUrl(downloadMode, urlToCall);
                            } else {
                                downloadLocalDeals(downloadMode);
                            }
                        }
                    } else {
                        // Categories other than the two local ones are shown by the deals tab,
                        // which reads these two statics when it is selected.
                        DealsListFragment.returningFromLocal = true;
                        DealsListFragment.defaultCategoryId = selectedCategory;
                        HomeTabActivity.selectDealsTab();
                    }
                    AppLog.logMessage("LocalDealsFragment", "sendSpotZotCategoryClickAnalytics category = " + selectedCategory);
                    // Only the two local categories send analytics; the same event name is sent to
                    // all three trackers, and EasyTracker needs its context set before
                    // getTracker().
                    if (selectedCategory == AppState.localCategoryIndex) {
                        FlurryTracker.logEvent(getActivity(), R.string.analytics_event_spot_zot_coupon_clicked);
                        AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_spot_zot_coupon_clicked, "");
                        Resources resources = getActivity().getResources();
                        EasyTracker.getInstance().setContext(getActivity());
                        EasyTracker.getTracker().sendEvent(resources.getString(R.string.analytics_event_spot_zot_coupon_clicked), resources.getString(R.string.analytics_event_spot_zot_coupon_clicked), "", 0L);
                    } else if (selectedCategory == AppState.storesCategoryIndex) {
                        FlurryTracker.logEvent(getActivity(), R.string.analytics_event_spot_zot_stores_clicked);
                        AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_spot_zot_stores_clicked, "");
                        Resources resources = getActivity().getResources();
                        EasyTracker.getInstance().setContext(getActivity());
                        EasyTracker.getTracker().sendEvent(resources.getString(R.string.analytics_event_spot_zot_stores_clicked), resources.getString(R.string.analytics_event_spot_zot_stores_clicked), "", 0L);
                    }
                }
            }
        }
    };
    /**
     * Passed to the location progress dialog. Cancelling it stops location updates and moves on to
     * the zip code path; downloadLocalDeals clears this listener once a download starts.
     */
    private DialogInterface.OnCancelListener progressCancelListener =
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AppLog.logMessage("LocalDealsFragment", "ProgressBar : onCancel()");
                    removeLocationUpdates();
                    checkZipcode();
                }
            };
    /**
     * Places the banner only after an ad has loaded, clearing any earlier child first; any
     * exception while adding it is logged and the banner is left out.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            try {
                if (bottomAdContainer != null) {
                    if (bottomAdContainer.getChildCount() != 0) {
                        bottomAdContainer.removeAllViews();
                    }
                    bottomAdContainer.addView(adView);
                    bottomAdContainer.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                AppLog.logError("LocalDealsFragment", "Error is" + e);
            }
        }

        @Override
        public void onAdFailedToLoad(int arg0) {
            // A failed load hides the container so no empty space is left for the banner.
            if (bottomAdContainer != null) {
                bottomAdContainer.setVisibility(View.GONE);
            }
        }

    };

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor localCursor = (Cursor) data;
        AppLog.logMessage("LocalDealsFragment", "onLoadFinished()");
        // The list and web view share the screen. A storesCategoryIndex load always brings the list back
        // and hides the web view.
        if (selectedCategory == AppState.storesCategoryIndex) {
            getListView().setVisibility(View.VISIBLE);
            webviewContainer.setVisibility(View.GONE);
        }
        // 7 is the only loader id this fragment creates, so other ids fall through and only reset
        // reloadPending.
        int loaderId = loader.getId();
        switch (loaderId) {
            case 7:
                getListView().setVisibility(View.VISIBLE);
                // When a retained loader delivered this result during recreation, progress belongs
                // to the request still under way and is left showing.
                if (!reloadPending) {
                    ProgressHelper.dismissProgress(handler);
                }
                if (dealsAdapter != null) {
                    dealsAdapter = null;
                }
                // A new adapter is built and set on each result, then given the cursor again
                // through swapCursor, so the list always starts from a fresh adapter bound to this
                // cursor.
                dealsAdapter = new LocalDealsCursorAdapter(this, getActivity(), localCursor, adapterCursorLimit);
                this.listView.setAdapter(dealsAdapter);
                dealsAdapter.swapCursor(localCursor);
                // Fast scroll turns on at 15 rows or more: 14 rows leave it off, 15 turn it on.
                if (localCursor.getCount() >= 15) {
                    listView.setFastScrollEnabled(true);
                } else {
                    listView.setFastScrollEnabled(false);
                }
                break;
            default:
                break;
        }
        reloadPending = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logMessage("LocalDealsFragment", "onCreate()");
        // On a first start the category and origin come from the launching intent; on recreation
        // they come from the saved bundle.
        if (savedInstanceState == null) {
            fromSettingsScreen = false;
            // Get intent
            categoryId = getActivity().getIntent().getIntExtra("com.renritec.cyber_mondayandroid.localdeals.isfromdealscategoryid", 0);
            fromDealsScreen = getActivity().getIntent().getBooleanExtra("com.renritec.cyber_mondayandroid.localdeals.isfromdealsscreen", false);
        } else {
            fromSettingsScreen = savedInstanceState.getBoolean(settingsKey);
            // Restore value of members from saved state
            categoryId = savedInstanceState.getInt(dealsCategoryKey);
            fromDealsScreen = savedInstanceState.getBoolean(dealsScreenKey);
            // Copied into the AppState statics because onCreateView reads its values from there,
            // not from these fields.
            AppState.pendingLocalDealsCategoryId = categoryId;
            AppState.pendingLocalDealsFromDealsScreen = fromDealsScreen;
        }
        shareHelper = new LocalDealsLoginFragment(this);
        handler = new Handler();
        locationHelper = new LocationHandler();
        playServicesLocationHelper = new GmsLocationHandler();
        locationObserver = new LocalDealsLocationObserver(this, (byte) 0);
        requestManager = RequestManager.getInstance(getActivity());
        // Mode 0 is Context.MODE_PRIVATE; the file name comes from the preferences_name string.
        prefs = getActivity().getSharedPreferences(
                getActivity().getResources().getString(R.string.preferences_name), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.logMessage("LocalDealsFragment", "onCreateView()");
        // Lets onCreateOptionsMenu replace the activity's items with the share menu.
        setHasOptionsMenu(true);
        // categoryId and fromDealsScreen are always taken from AppState.pendingLocalDealsCategoryId and
        // AppState.pendingLocalDealsFromDealsScreen here, replacing what onCreate read. The statics are reset to 0 and
        // false straight away, so a later creation of this fragment starts from the defaults
        // unless onCreate restores them again from saved state.
        categoryId = AppState.pendingLocalDealsCategoryId;
        fromDealsScreen = AppState.pendingLocalDealsFromDealsScreen;
        AppState.pendingLocalDealsCategoryId = 0;
        AppState.pendingLocalDealsFromDealsScreen = false;
        if (!fromDealsScreen) {
            // When app_name equals "ShopApp", the default category is localCategoryIndex. Otherwise it
            // is storesCategoryIndex.
            if (getResources().getString(R.string.app_name).equalsIgnoreCase("ShopApp")) {
                selectedCategory = AppState.localCategoryIndex;
            } else {
                selectedCategory = AppState.storesCategoryIndex;
            }
        } else {
            // Arriving from the deals screen opens the category that screen passed, even if it is
            // not one of the two local categories.
            selectedCategory = categoryId;
        }
        ViewGroup fView =
                (ViewGroup) inflater.inflate(R.layout.fragment_local_deal_list, null);
        fView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        rootView = fView;

        /**
         * <code>bindViews()</code> method binds the defined views from
         * <code>R.java</code>, so to use them further.
         */
        AppLog.logMessage("LocalDealsFragment", "bindViews()");
        categoryPanelMain =
                (RelativeLayout) rootView.findViewById(R.id.RelativeLayout_category_panel_main);
        // Replaces the action bar title with a custom logo view while this fragment is shown.
        getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSherlockActivity().getSupportActionBar().setCustomView(R.layout.custom_view_logo_text);
        webviewContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_webview_container);
        bottomAdContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_BottomAd);
        return fView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLog.logMessage("LocalDealsFragment", "onActivityCreated()");
        // A loader that survives recreation still delivers its cursor, so reloadPending tells
        // onLoadFinished not to dismiss progress for that first result.
        Loader<Cursor> cursorLoader = this.getLoaderManager().getLoader(7);
        if (cursorLoader != null) {
            reloadPending = true;
        }
        listView = (IndexableListView) getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The same limit of 10 is passed to every adapter built here and in onLoadFinished.
        adapterCursorLimit = 10;
        dealsAdapter = new LocalDealsCursorAdapter(this, getActivity(), null, adapterCursorLimit);
        this.listView.setAdapter(dealsAdapter);
        listView.setFastScrollEnabled(true);
        // The panel is rebuilt from the stored categories before the refresh; with a
        // category_count of 0, bindCategoryPanelViews returns early and the panel stays empty.
        removeCategoryPanelViews();
        bindCategoryPanelViews();
        // Clearing the refreshed flag right before checkBusinessLogic means every activity
        // creation takes the branch that resets downloads and requests category updates.
        prefs.edit().putBoolean(AppState.categoriesRefreshedKey, false).commit();
        checkBusinessLogic();
    }

    @Override
    public void onPause() {
        // The banner is detached and destroyed on every pause, and onResume builds a new one.
        if (bottomAdContainer != null && adView != null) {
            adView.pause();
            bottomAdContainer.removeAllViews();
            adView.destroy();
            adView = null;
            bottomAdContainer.setVisibility(View.GONE);
        }
        super.onPause();
        AppLog.logMessage("LocalDealsFragment", "onPause()");
        // While progress is showing, the listener is kept so the result of the running request
        // still arrives; otherwise it is dropped if a request is still outstanding.
        if (!ProgressHelper.isProgressShowing() && id_request_manager != -1) {
            requestManager.removeListener(this);
        }
    }

    @Override
    public void onResume() {
        AppLog.logMessage("LocalDealsFragment", "onResume()");
        // The panel height is set from a dp integer resource converted to pixels for the current
        // display metrics.
        if (UiUtils.isKindle()) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int categoryPanelHeightPixels = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(
                    R.integer.kindle_category_panel_height), metrics);
            categoryPanelMain.getLayoutParams().height = categoryPanelHeightPixels;
        }
        super.onResume();
        // The ad unit depends on origin and category: adCouponList when not from the deals screen,
        // otherwise adLocalList or adStoreList for the two local categories; any other category
        // from the deals screen gets no banner.
        if (!fromDealsScreen) {
            if (AppPropertyStore.getProperty("adCouponList", getActivity())
                    .equalsIgnoreCase("true")) {
                adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdListener(adListener);
                adView.setAdUnitId(getResources().getString(R.string.coupon_list_ad_unit_id));
                loadAd();
            }
        } else {
            if (selectedCategory == AppState.localCategoryIndex) {
                if (AppPropertyStore.getProperty("adLocalList", getActivity())
                        .equalsIgnoreCase("true")) {
                    adView = new AdView(getActivity());
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdListener(adListener);
                    adView.setAdUnitId(getResources().getString(R.string.local_list_ad_unit_id));
                    loadAd();
                }
            } else if (selectedCategory == AppState.storesCategoryIndex) {
                if (AppPropertyStore.getProperty("adStoreList", getActivity())
                        .equalsIgnoreCase("true")) {
                    adView = new AdView(getActivity());
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdListener(adListener);
                    adView.setAdUnitId(getResources().getString(R.string.store_list_ad_unit_id));
                    loadAd();
                }
            }
        }
        shareHelper.initialize(getActivity());
        // After a return from location settings the whole flow runs again once, so newly enabled
        // providers are picked up.
        if (fromSettingsScreen) {
            checkBusinessLogic();
            fromSettingsScreen = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        AppLog.logMessage("LocalDealsFragment", "onSaveInstanceState()");
        // Saves the static requestType along with the three flags that onCreate restores.
        savedInstanceState.putByte("savedStateRequestType", requestType);
        savedInstanceState.putBoolean(settingsKey, fromSettingsScreen);
        savedInstanceState.putInt(dealsCategoryKey, categoryId);
        savedInstanceState.putBoolean(dealsScreenKey, fromDealsScreen);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Called when a new location is available; loads the deals for it.
     */
    final void locationUpdated(Location location) {
        AppLog.logMessage("LocalDealsFragment", "  locationUpdated(): " + location);
        // The location argument is only logged; the request itself uses GPS mode, and
        // loadDealsFromUrl reads coordinates from LocationHandler.getSavedLocation.
        String urlToCall = getUrlForCategory(selectedCategory);
        if (selectedCategory == AppState.localCategoryIndex &&
                (!TextUtils.isEmpty(urlToCall))) {
            loadDealsFromUrl(DOWNLOAD_MODE_GPS, urlToCall);
        } else {
            downloadLocalDeals(DOWNLOAD_MODE_GPS);
        }
    }

    /**
     * Starts the deals download for selectedCategory. Offline it shows dialog 1. Otherwise it
     * either opens the download progress or takes over a progress already showing (such as the
     * location one) by making it not cancelable, updating its text and clearing its cancel
     * listener, so a cancel no longer triggers the zip fallback. The result comes back through
     * onRequestResult with requestType 24.
     */
    private void downloadLocalDeals(byte downloadMode) {
        AppLog.logMessage("LocalDealsFragment", "callLocalDealListWS()");
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            errorMessage = getResources().getString(R.string.network_not_available_msg);
            errorTitle = getResources().getString(R.string.network_not_available_title);
            showDialog(1);
            return;
        } else {
            if (!ProgressHelper.isProgressShowing()) {
                ProgressHelper.showProgressById(
                        R.string.progress_bar_downloading_deals_server, handler, getSherlockActivity());
            } else {
                ProgressHelper.makeNotCancelable();
                ProgressHelper.updateProgressMessage(getActivity());
                ProgressHelper.clearCancelListener();
            }
            Bundle reqBundle = new Bundle();
            reqBundle.putInt("com.renritec.cyber_mondayandroid.localdeals.bundleId", selectedCategory);
            reqBundle.putByte("localdealsdownloadmode", downloadMode);
            requestType = 24;
            this.downloadMode = downloadMode;
            // Setting the count to 1 after a zip download makes later checks skip GPS and go
            // straight to checkZipcode.
            if (this.downloadMode == DOWNLOAD_MODE_ZIP) {
                prefs.edit().putInt("LOCATION_COULD_NOT_DETERMINED_COUNT", 1).commit();
            }
            // The request is added to the queue
            requestManager.addListener(this);
            // The id is kept so that onRequestResult() ignores results of any other request.
            id_request_manager = requestManager.requestLocalDeals(reqBundle);
        }
    }

    /**
     * <code>checkbusinesslogicToDownloadLocalDealsCategory()</code> method is
     * written to check a business logic which takes a choice making of local
     * deals should be downloaded from server or to load previous category
     * bottom bar for local deals.
     */
    private void checkBusinessLogic() {
        AppLog.logMessage("LocalDealsFragment", "checkbusinesslogicToDownloadLocalDealsCategory()");
        boolean refreshed =
                prefs.getBoolean(AppState.categoriesRefreshedKey, false);
        if (!refreshed) {
            AppLog.logMessage("LocalDealsFragment", "resetDealsAndCategoryDownload()");
            getListView().setVisibility(View.INVISIBLE);
            removeCategoryPanelViews();
            int nCount = prefs.getInt("category_count", 0);
            for (int i = 0; i < nCount; i++) {
                prefs.edit().putBoolean("category_downloaded" + i, false).commit();
            }
            prefs.edit().putInt("category_count", 0).commit();
            AppLog.logMessage("LocalDealsFragment", "callCategoryUpdateWS()");
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                errorMessage = getResources().getString(R.string.network_not_available_msg);
                errorTitle = getResources().getString(R.string.network_not_available_title);
                showDialog(1);
                return;
            } else {
               if (!ProgressHelper.isProgressShowing()) {
                   ProgressHelper.showProgressById(
                           R.string.progress_bar_downloading_deals_server,
                           handler, getSherlockActivity());
               }
               requestType = 1;
               // The request is added to the queue
               requestManager.addListener(this);
               id_request_manager = requestManager.getCategoryUpdates();
            }
        } else {
            removeCategoryPanelViews();
            bindCategoryPanelViews();
            // GPS is tried only while no location failure is recorded and no zip has been entered;
            // either one sends the flow to checkZipcode.
            if (prefs.getInt("LOCATION_COULD_NOT_DETERMINED_COUNT", 0) != 1 &&
                TextUtils.isEmpty(prefs.getString("user_entered_zip", ""))) {
                checkGpsPermission();
            } else {
                checkZipcode();
            }
        }
    }

    /**
     * <code>removeCategoryPanelViews()</code> is method to remove category panel.
     */
    private void removeCategoryPanelViews() {
        // INVISIBLE keeps the panel's space in the layout; the buttons are removed so
        // bindCategoryPanelViews can add them again without duplicates.
        AppLog.logMessage("LocalDealsFragment", "removeCategoryPanelViews()");
        RelativeLayout panelMainView =
                (RelativeLayout) rootView.findViewById(R.id.RelativeLayout_category_panel_main);
        panelMainView.setVisibility(View.INVISIBLE);
        LinearLayout panelContainer =
                (LinearLayout) rootView.findViewById(R.id.Layout_category_panel_container);
        panelContainer.removeAllViews();
        ImageView dividerView = (ImageView) rootView.findViewById(R.id.ImageView_list_divider);
        dividerView.setVisibility(View.INVISIBLE);
    }

    public final void onCategoryCheckFinished() {
        AppLog.logMessage("LocalDealsFragment","checkingCategoryStatusFinishedDoSomething()");
        // Marking categories as refreshed stops checkBusinessLogic from requesting them again
        // until the flag is cleared.
        prefs.edit().putBoolean(AppState.categoriesRefreshedKey, true).commit();
        if (rootView != null) {
            Intent intent = getActivity().getIntent();
            // An http deep link picks the start category. The path /coupons selects storesCategoryIndex
            // and /coupons/local selects localCategoryIndex, and both set the manual-zip mode. Any
            // other path keeps the current selection.
            if (intent != null && intent.getData() != null &&
                    intent.getData().getScheme().equals("http")) {
                String path = intent.getData().getPath();
                if (path != null) {
                    if (path.equalsIgnoreCase(couponsPath) ||
                            path.equalsIgnoreCase(localCouponsPath)) {
                        downloadMode = DOWNLOAD_MODE_MANUALZIP;
                    }
                    if (path.equalsIgnoreCase(couponsPath)) {
                        selectedCategory = AppState.storesCategoryIndex;
                    } else if (path.equalsIgnoreCase(localCouponsPath)) {
                        selectedCategory = AppState.localCategoryIndex;
                    }
                }
            }
            removeCategoryPanelViews();
            bindCategoryPanelViews();
        }
        String lateGPS = AppPropertyStore.getProperty("lateGPS", getActivity());
        // With lateGPS set to "true" and storesCategoryIndex selected, deals load at once with no prompts.
        // The order is: GPS when permission exists and the saved fix is fresh, then the entered
        // zip, then manual zip.
        if (selectedCategory == AppState.storesCategoryIndex &&
                lateGPS.equalsIgnoreCase("true")) {
            // GPS is used here only if permission was granted and the saved fix is not stale, and
            // this branch never shows a dialog.
            if (LocationHandler.hasGpsPermission(getActivity()) && !LocationHandler.isGpsFixStale(getActivity())) {
                downloadLocalDeals(DOWNLOAD_MODE_GPS);
                return;
            }
            if (!TextUtils.isEmpty(prefs.getString("user_entered_zip", ""))) {
                downloadLocalDeals(DOWNLOAD_MODE_ZIP);
            } else {
                downloadLocalDeals(DOWNLOAD_MODE_MANUALZIP);
            }
        } else {
            // Same GPS-or-zip choice as the refreshed branch of checkBusinessLogic.
            if (prefs.getInt("LOCATION_COULD_NOT_DETERMINED_COUNT", 0) != 1 &&
              TextUtils.isEmpty(prefs.getString("user_entered_zip", ""))) {
                checkGpsPermission();
            } else {
                checkZipcode();
            }
        }
    }

    @Override
    public final void onRequestResult(int requestId, final int resultCode, Bundle resultData) {
        AppLog.logMessage("LocalDealsFragment", "onRequestFinished()");
        // Confirm it is the resultant of correct request
        if (requestId == id_request_manager) {
            // Save the values of arguments of this method to be used further according to type of request.
            responseBundle = resultData;
            // The request is removed from the queue
            requestManager.removeListener(this);
            id_request_manager = -1;
            // Post a Runnable to the handler, so as to be executed on the UI thread.
            if (resultCode != -1) {
                handler.post(successRunnable);
            } else {
                if (resultData != null) {
                    int errorType = resultData.getInt("com.renritec.cyber_mondayandroid.rest.renritec.extras.error", -1);
                    if (errorType == 2) {
                        errorMessage = getResources().getString(R.string.toast_parsing_error);
                    } else if (errorType == 1) {
                        errorMessage = getResources().getString(R.string.toast_server_connection_error);
                    } else {
                        errorMessage = getResources().getString(R.string.toast_response_error);
                    }
                } else {
                    errorMessage = getResources().getString(R.string.toast_response_error);
                }
                handler.post(errorRunnable);
            }
        }
    }

    /**
     * Decides how to find a location. With permission and a fresh saved fix it downloads at once.
     * With a stale fix it needs a location provider: none enabled gives dialog 9 (or the zip code
     * after a trip to settings); otherwise it shows location progress and registers for updates.
     * Without permission it asks with dialog 8 unless UiUtils.isKindle() is true or the user
     * declined before.
     */
    final void checkGpsPermission() {
        AppLog.logMessage("LocalDealsFragment", "checkGPSPermission()");
        if (LocationHandler.hasGpsPermission(getActivity())) {
            if (!LocationHandler.isGpsFixStale(getActivity())) {
                String urlToCall = getUrlForCategory(selectedCategory);
                if (selectedCategory == AppState.localCategoryIndex &&
                    (!TextUtils.isEmpty(urlToCall))) {
                    loadDealsFromUrl(DOWNLOAD_MODE_GPS, urlToCall);
                } else {
                    downloadLocalDeals(DOWNLOAD_MODE_GPS);
                }
                return;
            }
            if (!LocationProviderUtils.isAnyProviderEnabled(getActivity())) {
                if (!fromSettingsScreen) {
                    showDialog(9);
                    return;
                } else {
                    checkZipcode();
                    return;
                }
            } else {
                ProgressHelper.showLocationProgress(getSherlockActivity(), handler, progressCancelListener);
                AppLog.logMessage("LocalDealsFragment", "requestLocationUpdate()");
                // The framework LocationManager helper is used only when Google Play services is
                // unavailable; removeLocationUpdates makes the same check.
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS) {
                    locationHelper.addObserver(locationObserver);
                    int statusCode = locationHelper.startLocating(
                            getActivity().getApplicationContext(),
                            (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
                    // startLocating returning -1 undoes the registration, drops the progress
                    // dialog and shows dialog 10, whose OK button goes to the zip code.
                    if (statusCode == -1) {
                        removeLocationUpdates();
                        ProgressHelper.dismissProgress(handler);
                        showDialog(10);
                    }
                } else {
                    playServicesLocationHelper.addObserver(locationObserver);
                    playServicesLocationHelper.register(getActivity().getApplicationContext());
                }
            }
        } else {
            boolean hasUserDisAllowed =
                    prefs.getBoolean("LOCATION_NOT_ALLOWED_BY_USER", false);
            // A stored refusal means dialog 8 is never shown again and the zip code is used.
            if (UiUtils.isKindle() || hasUserDisAllowed) {
                checkZipcode();
            } else {
                showDialog(8);
            }
        }
    }

    public final void onLocalDealsDownloaded() {
        int i;
        AppLog.logMessage("LocalDealsFragment", "localDealsDownloadedDoSomething()");
        SharedPreferences.Editor edit = prefs.edit();
        // Only an index below category_count is marked; the edits are committed together before
        // the list reloads.
        int nCount = prefs.getInt("category_count", 0);
        for (i = 0; i < nCount; i++) {
            if (i == selectedCategory) {
                edit.putBoolean("category_downloaded" + i, true);
            }
        }
        edit.commit();
        populateViews();
    }

    final void populateViews() {
        AppLog.logMessage("LocalDealsFragment", "populateViews()");
        AppLog.logMessage("LocalDealsFragment", "prepareDealListCursor()");
        // Destroying before init forces a new query with the current selectedCategory, since
        // initLoader alone would reuse an existing loader and its old selection argument; the
        // isAdded check skips this once the fragment is detached.
        if (isAdded()) {
            getLoaderManager().destroyLoader(7);
            getLoaderManager().initLoader(7, null, this);
        }
    }

    /**
     * <code>bindCategoryPanelViews()</code> is a method to bind your category
     * panel views here.<br>
     * For responsive design, the number of items may vary on the run time, so
     * buttons will dynamically injected on the Horizontal Scroll View with the
     * help of a LayoutInflater.
     */
    private void bindCategoryPanelViews() {
        AppLog.logMessage("LocalDealsFragment", "bindCategoryPanelViews()");
        RelativeLayout panelMainView = (RelativeLayout) rootView.findViewById(R.id.RelativeLayout_category_panel_main);
        panelMainView.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout panelContainer =
                (LinearLayout) rootView.findViewById(R.id.Layout_category_panel_container);
        // The first button view is inflated before the loop and the next one at the end of each
        // pass, so every category gets its own view.
        View catView = inflater.inflate(R.layout.deals_category_panel_button, null);
        int nCount = prefs.getInt("category_count", 0);
        if (nCount == 0)
            return;
        categoryButtons = new Button[nCount];
        for (int i = 0; i < nCount; i++) {
            categoryButtons[i] = (Button) catView.findViewById(R.id.Button_category_panel);
            // Id and tag both equal i; the click listener reads the id as the category index and
            // matches buttons by tag.
            categoryButtons[i].setId(i);
            categoryButtons[i].setTag(i);
            String category =
                    prefs.getString("category_title" + i, "");
            // The "My Deals" button is shown only when JALNOZA_LOGIN_ID is stored.
            if (category.equalsIgnoreCase("My Deals")) {
                if (prefs.getString("JALNOZA_LOGIN_ID", null) == null) {
                    categoryButtons[i].setVisibility(View.GONE);
                } else {
                    categoryButtons[i].setVisibility(View.VISIBLE);
                }
            }
            categoryButtons[i].setText(category);
            if (UiUtils.isKindle()) {
                int kindleCategoryPanelButtonTextSize = getResources().getInteger(
                        R.integer.kindle_category_panel_button_text_size);
                categoryButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, kindleCategoryPanelButtonTextSize);
            }
            categoryButtons[i].setOnClickListener(categoryClickListener);
            panelContainer.addView(catView, ViewGroup.LayoutParams.WRAP_CONTENT);
            catView =
                    inflater.inflate(R.layout.deals_category_panel_button, null);
        }
        // Highlights the saved or default category's button after all buttons are created.
        categoryButtons[selectedCategory].setBackgroundResource(R.drawable.btn_category_panel_pressed);
        // Scrolling arrow buttons initialization
        final ImageView previousButton =
                (ImageView) rootView.findViewById(R.id.ImageView_previous);
        final ImageView nextButton =
                (ImageView) rootView.findViewById(R.id.ImageView_next);
        // Scroll View calculations for scrolling
        final HorizontalScrollView categoryScrollView =
                (HorizontalScrollView) rootView.findViewById(R.id.ScrollView_category_panel);
        ViewTreeObserver vto = categoryScrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener runs once, after the first layout pass has measured the panel
                // content, and then removes itself.
                categoryScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(
                        this);
                categoryPanelMaxScroll =
                        categoryScrollView.getChildAt(0).getMeasuredWidth() -
                                getActivity().getWindowManager().getDefaultDisplay().getWidth();
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryScrollView.arrowScroll(HorizontalScrollView.FOCUS_LEFT);
                // After each arrow scroll the previous arrow hides at the left edge and the next
                // arrow hides once scrollX passes categoryPanelMaxScroll.
                if (categoryScrollView.getScrollX() == 0) {
                    previousButton.setVisibility(View.INVISIBLE);
                } else {
                    previousButton.setVisibility(View.VISIBLE);
                }
                if (categoryScrollView.getScrollX() > categoryPanelMaxScroll) {
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryScrollView.arrowScroll(HorizontalScrollView.FOCUS_RIGHT);
                if (categoryScrollView.getScrollX() == 0) {
                    previousButton.setVisibility(View.INVISIBLE);
                } else {
                    previousButton.setVisibility(View.VISIBLE);
                }
                if (categoryScrollView.getScrollX() > categoryPanelMaxScroll) {
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        });
        categoryScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (categoryScrollView.getScrollX() == 0) {
                    previousButton.setVisibility(View.INVISIBLE);
                } else {
                    previousButton.setVisibility(View.VISIBLE);
                }
                if (categoryScrollView.getScrollX() > categoryPanelMaxScroll) {
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the touch to the scroll view itself; this listener only
                // refreshes the arrows.
                return false;
            }
        });
        // After 100 ms the panel has been laid out, so requesting focus lets the scroll view bring
        // the selected button into view; focus in touch mode is switched off again so later taps
        // act as clicks.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                categoryButtons[selectedCategory].setFocusableInTouchMode(true);
                categoryButtons[selectedCategory].requestFocus();
                categoryButtons[selectedCategory].setFocusableInTouchMode(false);
                categoryButtons[selectedCategory].setFocusable(true);
                updateScrollArrows();
            }
        }, 100);
        ImageView listView = (ImageView) rootView.findViewById(R.id.ImageView_list_divider);
        listView.setVisibility(View.VISIBLE);
        // Stores the title of the selected category, not its index.
        saveLastCategory(selectedCategory);
    }

    /**
     * This method will be called when an item in the list is selected. Subclasses
     * should override. Subclasses can call getListView().getItemAtPosition(position)
     * if they need to access the data associated with the selected item.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Cursor cursor = (Cursor) listView.getAdapter().getItem(position);
        // A null or empty cursor means there is no row to open.
        if (cursor == null || cursor.getCount() <= 0)
            return;
        dealsAdapter.setSelectedPosition(position);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.putExtra("com.renritec.cyber_mondayandroid.localdealsdetail.categoryId", selectedCategory);
        // Store name of the selected item
        i.putExtra("com.renritec.cyber_mondayandroid.localdealsdetail.storeName", cursor.getString(2));
        // Link of the selected item
        i.putExtra("com.renritec.cyber_mondayandroid.localdealsdetail.link", cursor.getString(12));
        i.putExtra("com.renritec.cyber_mondayandroid.localdealsdetail.downloadMode", downloadMode);
        // No component is named; the detail screen is found by this MIME type together with
        // ACTION_VIEW.
        i.setType("vnd.android.cursor.item/vnd.cyber_monday.localdealsdetailactivity");
        startActivity(i);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case 7:
                // The selection string ends in a GROUP BY, so each store name gives one row,
                // ordered by LOCAL_DEALS_INDEX. For category 3 the argument is "3".
                loader = new CursorLoader(getActivity(), LocalDealsCategoryTable.CONTENT_URI,
                        null, "LOCAL_DEALS_CATEGORY_ID=? GROUP BY LOCAL_DEALS_STORE_NAME",
                        new String[]{selectedCategory + ""}, "LOCAL_DEALS_INDEX");
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the cursor the provider is about to close so the list no longer reads from it.
        dealsAdapter.swapCursor(null);
    }

    /**
     * <code>onCreateOptionsMenu()</code> is callback method to create
     * OptionsMenu items in the resources file, the latter xml file is loaded and
     * added to the menu one by one with the MenuInflater.
     */
    @Override
    public void onCreateOptionsMenu(
            Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        AppLog.logMessage("LocalDealsFragment", "onCreateOptionsMenu");
        // Clearing first leaves only the share item from this fragment in the menu.
        menu.clear();
        inflater.inflate(R.menu.share_menu_items, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share:
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    errorMessage = getResources().getString(R.string.network_not_available_msg);
                    errorTitle = getResources().getString(R.string.network_not_available_title);
                    showDialog(1);
                    // Offline, the share dialog is not built.
                    return super.onOptionsItemSelected(item);
                }
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog_product_share);
                dialog.setTitle(getResources().getString(R.string.share_dialog_title));
                // set the custom dialog components - text, image and button
                Button close_button = (Button) dialog.findViewById(R.id.share_close_button);
                close_button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Button openBrowser_button = (Button) dialog.findViewById(R.id.open_browser_button);
                // The open-in-browser button is never used on this screen.
                openBrowser_button.setVisibility(View.GONE);
                Button text_button = (Button) dialog.findViewById(R.id.share_text_button);
                if (UiUtils.isKindle()) {
                    text_button.setVisibility(View.GONE);
                } else {
                    text_button.setVisibility(View.VISIBLE);
                }
                text_button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String shareBody = getResources().getString(R.string.share_local_coupon_using_sms);
                        ShareHelper.shareViaSms(getActivity(), shareBody);
                        ProgressHelper.dismissProgress(handler);
                        dialog.dismiss();
                    }
                });
                Button email_button = (Button) dialog.findViewById(R.id.share_email_button);
                email_button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Resources res = getResources();
                        String emailSubject = res.getString(R.string.share_local_coupon_subject);
                        String emailBody = res.getString(R.string.share_local_coupon_using_email);
                        ShareHelper.sendEmail(getActivity(), emailSubject, emailBody);
                        dialog.dismiss();
                    }
                });
                Button twitter_button = (Button) dialog.findViewById(R.id.share_twitter_button);
                twitter_button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String twitterBody = getResources().getString(R.string.share_local_coupon_using_twitter);
                        // The string resource holds markup; fromHtml turns it into plain text
                        // before it is shared.
                        CharSequence body = Html.fromHtml(twitterBody);
                        JRActivityObject activity = new JRActivityObject(body.toString(), "http://www.shopapp.example/load-app.htm");
                        activity.setUserGeneratedContent(body.toString());
                        String providers[] = { "twitter" };
                        LocalDealsLoginFragment.showShareDialog(activity, getActivity(), providers);
                        dialog.dismiss();
                    }
                });
                Button facebook_button = (Button) dialog.findViewById(R.id.share_facebook_button);
                facebook_button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Resources resources = getResources();
                        String facebookBody = resources.getString(R.string.share_local_coupon_using_facebook);
                        String description = resources.getString(R.string.share_local_coupon_facebook_url);
                        String title = resources.getString(R.string.share_local_coupon_facebook_title);
                        JRActivityObject activity = new JRActivityObject("", "http://www.shopapp.example/load-app.htm");
                        activity.setUserGeneratedContent(facebookBody);
                        activity.setDescription(description);
                        activity.setTitle(title);
                        JRImageMediaObject thumbnail = new JRImageMediaObject("http://www.shopapp.example/wp-content/themes/shopapp/images/ted.png", "http://www.shopapp.example/load-app.htm");
                        activity.setMedia(thumbnail);
                        String providers[] = { "facebook" };
                        LocalDealsLoginFragment.showShareDialog(activity, getActivity(), providers);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case android.R.id.home:
                // Going home hands off to the deals tab: the my-deals category when
                // JALNOZA_LOGIN_ID is stored, the online one otherwise.
                DealsListFragment.returningFromLocal = true;
                // The default category for the deals tab depends on whether JALNOZA_LOGIN_ID is
                // stored.
                if (prefs.getString("JALNOZA_LOGIN_ID", null) != null) {
                    DealsListFragment.defaultCategoryId = AppState.myDealsCategoryIndex;
                } else {
                    DealsListFragment.defaultCategoryId = AppState.onlineCategoryIndex;
                }
                HomeTabActivity.selectDealsTab();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds and shows a new alert for the given id on each call; an unknown id shows an empty
     * dialog. The key listener swallows the first press of the search key so it cannot interfere
     * while the dialog is up.
     */
    void showDialog(final int id) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH
                        && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        switch (id) {
            case 36:
                // A server connection error gets the unable-to-connect title instead of the
                // caller's title. OK then sends the user to the deals tab, so an error leaves this
                // screen.
                if (errorMessage.equals(getResources().getString(R.string.toast_server_connection_error))) {
                    errorTitle = getResources().getString(R.string.unable_to_connect_label);
                }
                dialog.setIcon(R.drawable.icon).setTitle(errorTitle)
                        .setMessage(errorMessage).setCancelable(false)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        DealsListFragment.returningFromLocal = true;
                                        if (prefs.getString("JALNOZA_LOGIN_ID", null) != null) {
                                            DealsListFragment.defaultCategoryId = AppState.myDealsCategoryIndex;
                                        } else {
                                            DealsListFragment.defaultCategoryId = AppState.onlineCategoryIndex;
                                        }
                                        HomeTabActivity.selectDealsTab();
                                    }
                                });
                break;
            case 10:
                // Shown when startLocating fails; OK falls back to the zip code.
                dialog.setIcon(R.drawable.renritec_dialog_logo).setTitle(" ")
                        .setMessage(getActivity().getResources().getString(R.string.dialog_no_location_provider_found))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                checkZipcode();
                            }
                        });
                break;
            case 9:
                // Location providers are all off: OK opens the system settings and sets
                // fromSettingsScreen so onResume runs the flow again; cancel falls back to the zip
                // code.
                dialog.setIcon(R.drawable.renritec_dialog_logo).setTitle(" ")
                        .setMessage(getResources().getString(R.string.gps_setting_msg)).setCancelable(false)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        startActivity(new Intent(
                                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        fromSettingsScreen = true;
                                    }
                                })
                        .setNegativeButton(R.string.description_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                checkZipcode();
                            }
                        });
                break;
            case 8:
                // Permission request: allowing records the grant and retries checkGpsPermission,
                // now on its granted branch; declining stores LOCATION_NOT_ALLOWED_BY_USER and
                // falls back to the zip code.
                dialog.setIcon(R.drawable.renritec_dialog_logo).setTitle(" ")
                        .setMessage(getResources().getString(R.string.dialog_location_access_permission_message))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.btn_allow), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                                LocationHandler.markGpsPermissionGranted(getActivity());
                                checkGpsPermission();
                            }
                        }).setNegativeButton(R.string.btn_dont_allow, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                       prefs.edit().putBoolean("LOCATION_NOT_ALLOWED_BY_USER",true).commit();
                       checkZipcode();
                   }
               });
                break;
            case 1:
                // Plain message dialog for caller-set errorTitle and errorMessage, used for the
                // no-network case; OK only dismisses.
                dialog.setIcon(R.drawable.icon).setTitle(errorTitle)
                        .setMessage(errorMessage).setCancelable(false)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                break;
            case 35:
                String message;
                // The message depends on whether the network location provider is enabled. OK
                // records the failure count of 1 so later runs skip GPS, then falls back to the
                // zip code.
                if (LocationProviderUtils.isNetworkProviderEnabled(getActivity())) {
                    message = getActivity().getResources().getString(R.string.dialog_no_location_found);
                } else {
                    message = getActivity().getResources().getString(R.string.dialog_no_location_found_wifi_disable);
                }
                dialog.setIcon(R.drawable.icon)
                        .setTitle(getResources().getString(R.string.dialog_no_location_found_title))
                        .setMessage(message).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                prefs.edit().putInt("LOCATION_COULD_NOT_DETERMINED_COUNT", 1).commit();
                                checkZipcode();
                            }
                        });
                break;
            default:
                break;
        }
        dialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen width changes on rotation, so the max scroll and arrow visibility are worked out
        // again.
        updateScrollArrows();
    }

    /**
     * Works out categoryPanelMaxScroll again from the current widths and sets the arrows, using
     * GONE where the panel listeners use INVISIBLE. Returns early before onCreateView has set
     * rootView.
     */
    final void updateScrollArrows() {
        if (rootView == null)
            return;
        final HorizontalScrollView categoryScrollView = (HorizontalScrollView)
                rootView.findViewById(R.id.ScrollView_category_panel);
        final ImageView previousButton = (ImageView)
                rootView.findViewById(R.id.ImageView_previous);
        final ImageView nextButton = (ImageView)
                rootView.findViewById(R.id.ImageView_next);
        categoryPanelMaxScroll =
                categoryScrollView.getChildAt(0).getMeasuredWidth() -
                        getActivity().getWindowManager().getDefaultDisplay().getWidth();
        if (categoryScrollView.getScrollX() == 0) {
            previousButton.setVisibility(View.GONE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }
        if (categoryScrollView.getScrollX() > categoryPanelMaxScroll) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Drops the request listener and any location registration before the fragment goes away,
        // so no later callback reaches it.
        requestManager.removeListener(this);
        removeLocationUpdates();
        super.onDestroy();
        AppLog.logMessage("LocalDealsFragment", "onDestroy()");
        if (rootView != null) {
            // Frees the views under the screen root through UiUtils.recycleView before asking for
            // garbage collection.
            UiUtils.recycleView(rootView.findViewById(R.id.root_view_deals_screen));
            System.gc();
        }
    }

    final void removeLocationUpdates() {
        AppLog.logMessage("LocalDealsFragment", "removeLocationUpdate()");
        // Same Google Play services check as checkGpsPermission, so the helper that was registered
        // is the one stopped.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS) {
            locationHelper.deleteObserver(locationObserver);
            locationHelper.stopLocating((LocationManager) getActivity().getSystemService(
                            Context.LOCATION_SERVICE));
        } else {
            playServicesLocationHelper.deleteObserver(locationObserver);
            playServicesLocationHelper.unregister();
        }
    }

    /**
     * With a stored zip it loads deals in zip mode, through the stored link for
     * localCategoryIndex. Without one it drops any progress and opens EnterZipcodeActivity for
     * request code 21.
     */
    public final void checkZipcode() {
        AppLog.logMessage("LocalDealsFragment", "Check business logic to get zipcode");
        String zipCode = prefs.getString("user_entered_zip", "");
        if (!TextUtils.isEmpty(zipCode)) {
            String urlToCall = getUrlForCategory(selectedCategory);
            if (selectedCategory == AppState.localCategoryIndex &&
                    (!TextUtils.isEmpty(urlToCall))) {
                loadDealsFromUrl(DOWNLOAD_MODE_ZIP, urlToCall);
            } else {
                downloadLocalDeals(DOWNLOAD_MODE_ZIP);
            }
        } else {
            ProgressHelper.dismissProgress(handler);
            Intent intent = new Intent(getActivity(), EnterZipcodeActivity.class);
            startActivityForResult(intent, 21);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.logMessage("LocalDealsFragment", "onActivityResult()");
        // Only request 21 with result code 22 and a non-empty zip loads deals; other result codes
        // are ignored, and an empty zip shows dialog 36, whose OK moves to the deals tab.
        if (requestCode == 21) {
            if (resultCode == 22) {
                String zipCode =
                        data.getStringExtra("user_entered_zip");
                if (!TextUtils.isEmpty(zipCode)) {
                    String urlToCall = getUrlForCategory(selectedCategory);
                    if (selectedCategory == AppState.localCategoryIndex &&
                            (!TextUtils.isEmpty(urlToCall))) {
                        loadDealsFromUrl(DOWNLOAD_MODE_ZIP, urlToCall);
                    } else {
                        downloadLocalDeals(DOWNLOAD_MODE_ZIP);
                    }
                } else {
                    errorTitle =
                            getResources().getString(R.string.dialog_error_title);
                    errorMessage =
                           getResources().getString(R.string.dialog_no_location_set);
                   if (UiUtils.isKindle()) {
                       errorMessage =
                               getResources().getString(R.string.dialog_no_zipcode_set);
                   }
                   showDialog(36);
                }
            } else {
                return;
            }
        }
    }

    final void saveLastCategory(int value) {
        // An index with no stored title saves an empty string.
        String lastCategory =
                prefs.getString("category_title" + value, "");
        prefs.edit().putString("LAST_CATEGORY_SELECTED_BY_USER", lastCategory).commit();
    }

    final String getUrlForCategory(int selectedId) {
        AppLog.logMessage("LocalDealsFragment", "getUrlToLoadLocal()");
        // Returns "" when no link is stored for the index, which callers read as "use the regular
        // download".
        return prefs.getString("category_link" + selectedId, "");
    }

    /**
     * Shows a category's stored link in a web view instead of the list. Offline it shows dialog 1.
     * Otherwise it drops progress, appends the location and replaces the container's content with
     * a new CustomWebviewFragment under webviewFragmentTag.
     */
    final void loadDealsFromUrl(byte downloadMode, String urlToCall) {
        AppLog.logMessage("LocalDealsFragment", "callLocalDealListWithUrl()");
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            errorMessage = getResources().getString(R.string.network_not_available_msg);
            errorTitle = getResources().getString(R.string.network_not_available_title);
            showDialog(1);
            return;
        } else {
            ProgressHelper.dismissProgress(handler);
            Bundle reqBundle = new Bundle();
            this.downloadMode = downloadMode;
            // Same zip-mode rule as downloadLocalDeals, so later checks go straight to
            // checkZipcode.
            if (this.downloadMode == DOWNLOAD_MODE_ZIP) {
                prefs.edit().putInt("LOCATION_COULD_NOT_DETERMINED_COUNT", 1).commit();
            }
            AppLog.logMessage("LocalDealsFragment", "prepareRequestUrl()");
            // The location joins the link with "&", after any query already in it: GPS adds
            // "&locn=" then coods[0], a comma and coods[1], zip mode adds "&locn=" and the zip,
            // and manual-zip mode adds nothing.
            switch (downloadMode) {
                case DOWNLOAD_MODE_GPS: // GPS coordinates
                    double[] coods;
                    coods = LocationHandler.getSavedLocation(getActivity());
                    urlToCall += "&locn=" + coods[0] + "," + coods[1];
                    break;
                case DOWNLOAD_MODE_ZIP: // zipcode by user input
                    String zipCode = PreferencesHelper.getPreferences(
                            getActivity()).getString("user_entered_zip", "");
                    urlToCall += "&locn=" + zipCode;
                    break;
            }
            reqBundle.putString("CustomWebviewFragment#web_url", urlToCall);
            getListView().setVisibility(View.GONE);
            webviewContainer.setVisibility(View.VISIBLE);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction =
                    fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.LinearLayout_webview_container,
                    Fragment.instantiate(getActivity(), CustomWebviewFragment.class.getName()
                    , reqBundle), webviewFragmentTag);
            // commitAllowingStateLoss lets the swap go through even after the activity has saved
            // its state, such as when this runs from a dialog or result callback.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void loadAd() {
        // Called right after onResume builds adView; the guard skips the request when no banner
        // was created.
        if (adView != null) {
            // Initiate a generic request to load it with an ad
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }
}
