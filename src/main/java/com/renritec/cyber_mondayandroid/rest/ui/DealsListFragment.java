/*
 * Shows the deals list for one category at a time, with a horizontally scrolling row of category
 * buttons above the list and a banner ad below it. The network calls set the static requestType
 * and keep the id from RequestManager in requestId. onRequestResult then posts successRunnable or
 * errorRunnable, which branch on requestType to start the next step. The usual chain is user
 * registration when no USER_SECRET_ID is stored, then the category update,
 * onCategoryStatusChecked, the deal list download, onDealsDownloaded and populateViews, which
 * starts cursor loader 1, or loader 13 with a filter query for a signed-in user's My Deals.
 * Category titles, the category count, per-category download flags and refresh time stamps live in
 * SharedPreferences, and static flags such as localClicked and returningFromLocal are shared with
 * other screens.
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
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.renritec.cyber_mondayandroid.rest.data.provider.DealTable;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestListener;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.holders.Option;
import com.renritec.cyber_mondayandroid.rest.holders.Selection;
import com.renritec.cyber_mondayandroid.rest.parser.RuleParser;
import com.renritec.cyber_mondayandroid.rest.ui.phone.HistoryActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductDetailActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductPreferenceActivity;
import com.renritec.cyber_mondayandroid.rest.util.AppPropertyStore;
import com.renritec.cyber_mondayandroid.rest.util.AppsFlyerTracker;
import com.renritec.cyber_mondayandroid.rest.util.BitmapManager;
import com.renritec.cyber_mondayandroid.rest.util.FlurryTracker;
import com.renritec.cyber_mondayandroid.rest.util.GoogleAnalyticsTracker;
import com.renritec.cyber_mondayandroid.rest.util.HistoryHelper;
import com.renritec.cyber_mondayandroid.rest.util.MemoryReciever;
import com.renritec.cyber_mondayandroid.rest.util.NetworkUtils;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;
import com.renritec.cyber_mondayandroid.rest.util.ShareHelper;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * The Class DealsListFragment.
 */
public class DealsListFragment extends SherlockListFragment implements
        LoaderManager.LoaderCallbacks, RequestListener {

    /** The preferences. */
    SharedPreferences preferences;

    /** The error message. */
    String errorMessage;

    /** The error title. */
    String errorTitle;

    /** The Constant TAG. */
    private static final String TAG = "DealsFragment";

    /** The Constant stateKey. */
    private final String stateKey = "savedStateLocalClick";

    /** The request id. */
    int requestId = -1;

    /** The handler. */
    Handler handler;

    /** The refresh helper. */
    BitmapManager refreshHelper;

    /** The category buttons. */
    Button[] categoryButtons;

    /** The current category id. */
    int currentCategoryId = AppState.myDealsCategoryIndex;

    /**
     * Passed to every DealsCursorAdapter this fragment creates. onActivityCreated sets it to 12
     * before it builds the first adapter, and onLoadFinished reuses the same value whenever it
     * replaces the adapter. When the low-storage dialog is shown instead, it keeps its default of
     * 0.
     */
    private int adapterMode;

    /** The deal list adapter. */
    private DealsCursorAdapter dealListAdapter;

    /** The root view. */
    private ViewGroup rootView;

    /** The needs refresh. */
    private boolean needsRefresh = false;

    /** The request manager. */
    RequestManager requestManager;

    /** The app context. */
    Context appContext;

    /** The query builder. */
    StringBuilder queryBuilder = new StringBuilder();

    /** The coming from detail. */
    private boolean comingFromDetail = false;

    /** The restoring category. */
    private boolean restoringCategory = false;

    /** The local return. */
    private boolean localReturn = false;

    /** The refresh requested. */
    private boolean refreshRequested = false;

    /** The force refresh. */
    boolean forceRefresh = false;

    /** The status helper. */
    private ListAuthCallback statusHelper;

    /** The result bundle. */
    Bundle resultBundle;

    /** The news id. */
    String newsId;

    /** The express preference. */
    String expressPreference;

    /** The alert id. */
    String alertId;

    /** The loaded keys. */
    private ArrayList<String> loadedKeys;

    /** The category panel layout. */
    private RelativeLayout categoryPanelLayout;

    /** The ad container. */
    LinearLayout adContainer = null;

    /** The request type. */
    static byte requestType;

    /** The default category id. */
    public static int defaultCategoryId = 0;

    /** The is from local. */
    public static boolean localClicked = false;

    /** The is coming from local. */
    public static boolean returningFromLocal = false;

    /** The ad view. */
    AdView adView;

    /** The scroll offset. */
    int maxScrollOffset;

    /** Runnable to handle successful completion of a request. */
    private final Runnable successRunnable = new Runnable()
    {
        /**
         * @see Runnable#run
         */
        @Override
        public final void run() {

            // Runs on the thread of handler after onRequestResult has stored the result in
            // resultBundle. It dispatches on the static requestType, which holds the kind of the
            // request started last. When response_status is missing or is neither Success nor
            // Failure (compared ignoring case), nothing at all happens here, so a progress dialog
            // that is showing stays up.
            AppLog.logMessage(TAG,
                    "mRunnableHandleOnRequestFinishedSuccessState()");
            String status = resultBundle
                    .getString("response_status");

            if (status != null
                    && status
                            .equalsIgnoreCase("Success"))
            {
                if (requestType == 1) // category update call
                {
                    // The category update has arrived. onCategoryStatusChecked either sends the
                    // user to the Local coupons tab or rebuilds the panel and downloads deals for
                    // currentCategoryId.
                    onCategoryStatusChecked();
                }
                else if (requestType == 2) // deal list call
                {
                    // Marks the categories as refreshed and the current category as downloaded,
                    // then starts the cursor loader that fills the list.
                    onDealsDownloaded();

                }
                else if (requestType == 5) // news detail call
                {
                    AppLog.logMessage(
                            TAG,
                            "newsDetailsDownloadedDoSomething()");

                    // The detail screen is opened by MIME type rather than by class, so the
                    // activity that declares vnd.cyber_monday.dealsdetailactivity receives these
                    // extras. The extras are copied straight from the fields of the news detail
                    // response.
                    ProgressHelper.dismissProgress(handler);
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    intent.putExtra(
                            "deal_category_name",
                            resultBundle
                                    .getString("category"));

                    intent.putExtra(
                            "deal_buy_url",
                            resultBundle
                                    .getString("link"));

                    intent.putExtra(
                            "deal_description",
                            resultBundle
                                    .getString("content"));

                    intent.putExtra(
                            "deal_expiration",
                            resultBundle
                                    .getString("expirationDate"));

                    intent.putExtra(
                            "deal_icon_url",
                            resultBundle
                                    .getString("picture"));

                    intent.putExtra(
                            "deal_publish_date",
                            resultBundle
                                    .getString("pubDate"));

                    intent.putExtra(
                            "deal_sale_price",
                            resultBundle
                                    .getString("salePrice"));

                    intent.putExtra(
                            "deal_title",
                            resultBundle
                                    .getString("title"));

                    intent.putExtra(
                            "deal_shipping_info",
                            resultBundle
                                    .getString("shipping"));

                    intent.putExtra(
                            "deal_short_title",
                            resultBundle
                                    .getString("shortTitle"));

                    intent.putExtra(
                            "deal_manu_part_number",
                            resultBundle
                                    .getString("manupartnum"));

                    // alertId, expressPreference and newsId do not come from the response.
                    // showDealsNewsDetails and onLoadFinished stored them on the fragment before
                    // this request started, so they belong to the request that produced this
                    // result.
                    intent.putExtra(
                            "deal_alert_id", alertId);

                    intent.putExtra(
                            "deal_express_preference_val",
                            expressPreference);

                    intent.putExtra(
                            "deal_news_id",
                            newsId);

                    intent.setType("vnd.android.cursor.item/vnd.cyber_monday.dealsdetailactivity");
                    getSherlockActivity().startActivity(intent);

                    // The short title from the response is the value reported to the three
                    // analytics trackers for the search item click.
                    String title = resultBundle
                            .getString("shortTitle");

                    FlurryTracker.logSearchItemClicked(
                            getActivity(), title);
                    AppsFlyerTracker.sendEvent(getActivity(),
                            R.string.analytics_event_search_item_clicked, title);
                    GoogleAnalyticsTracker.trackSearchItemClicked(
                            getActivity(), title);

                }
                else if (requestType == 16) // jalnoza authentication call
                {
                    AppLog.logMessage(TAG,
                            "userAuthenticatedDoSomething()");
                    AppLog.logMessage(TAG,
                            "showProductPreferencesScreen()");

                    // The login request has finished, so its progress dialog closes before any
                    // later step.
                    ProgressHelper.dismissProgress(handler);

                    SharedPreferences prefs = PreferencesHelper
                            .getPreferences(getActivity());

                    String loginId = prefs.getString(
                            "JALNOZA_LOGIN_ID", null);

                    // Nothing more happens when JALNOZA_LOGIN_ID is missing; the progress dialog
                    // is already closed.
                    if (loginId != null)
                    {

                        // Resetting app_launch_count_login_screen to 0 keeps onLoadFinished from
                        // offering the welcome login dialog again, because that dialog needs a
                        // count of exactly 6 or at least 16.
                        prefs.edit()
                                .putInt("app_launch_count_login_screen",
                                        0)
                                .commit();

                        // A user who is new on the server and has not yet seen the product
                        // preference screen is sent there. Everyone else has their stored
                        // preferences fetched from the server as requestType 26.
                        boolean isExistingUser = prefs
                                .getBoolean(
                                        "JALNOZA_IS_EXISTING_USER",
                                        false);

                        boolean isPrefsShown = prefs
                                .getBoolean(
                                        "PRODUCT_PREFERENCE_SHOWN",
                                        false);

                        // user is new so show prefs
                        if (!isExistingUser && !isPrefsShown)
                        {

                            getActivity()
                                    .startActivity(
                                            new Intent(
                                                    getActivity(),
                                                    ProductPreferenceActivity.class));
                        }
                        else
                        {
                            AppLog.logMessage(TAG,
                                    "getPreferenceDataFromServer()");

                            // Without a network only the error dialog appears, and the login
                            // counts as finished with no preferences fetched.
                            if (!NetworkUtils
                                    .isNetworkAvailable(getActivity())) // No network
                            {

                                errorMessage = getResources()
                                        .getString(
                                                R.string.network_not_available_msg);
                                errorTitle = getResources()
                                        .getString(
                                                R.string.network_not_available_title);
                                showErrorDialog();
                            }
                            else
                            {

                                // A progress dialog is shown only when none is up, so a dialog
                                // from an earlier step is reused rather than stacked.
                                if (!ProgressHelper
                                        .isProgressShowing())
                                {

                                    ProgressHelper
                                            .showProgressById(
                                                    R.string.progress_bar_downloading_deals_server,
                                                    handler,
                                                    getSherlockActivity());
                                }

                                // Worker mode 2 goes into the request arguments. The requestType
                                // 26 success branch below then stores the categories, vendors and
                                // email choice that come back.
                                Bundle args = new Bundle();
                                args.putByte(
                                        "expresspreferencesworkermode",
                                        (byte) 2);
                                requestType = 26;
                                // Needed because onRequestResult removed the listener before
                                // this runnable ran.
                                requestManager.addListener(DealsListFragment.this);
                                requestId = requestManager
                                        .requestExpressPreferences(args);

                            }
                        }

                    }
                }
                else if (requestType == 22) // user register
                {
                    // Registration success, failure and request error all go on the same way, so
                    // filter rules and categories are still loaded when registration did not
                    // succeed. Only the analytics events differ from a plain start.
                    AppLog.logMessage(TAG,
                            "registredUserDoSomething()");
                    checkFilterRule();
                    checkDealsCategoryDownload();

                    FlurryTracker.logEvent(getActivity(),
                            R.string.analytics_event_register_new_user);

                    AppsFlyerTracker.trackRegisterNewUser(getActivity());

                    GoogleAnalyticsTracker
                            .trackRegisterNewUser(getActivity());
                }
                else if (requestType == 26) // express preferences
                {
                    // The three strings are stored as received. A field missing from the result
                    // gives null, and putString with null removes that preference.
                    // PRODUCT_IDS_SELECTED is what onCreateLoader later reads to build the My
                    // Deals filter.
                    String productIdsSelected = resultBundle
                            .getString("categories");
                    String vendorIdsSelected = resultBundle
                            .getString("vendors");
                    String emailSelected = resultBundle
                            .getString("emailOn");

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("PRODUCT_IDS_SELECTED",
                            productIdsSelected);
                    editor.putString("VENDOR_IDS_SELECTED",
                            vendorIdsSelected);
                    editor.putString("EMAIL_SELECTED",
                            emailSelected);

                    editor.commit();

                    // With the preferences saved, the filter rule check and the category download
                    // follow, the same pair that ends registration.
                    checkFilterRule();
                    checkDealsCategoryDownload();
                }

            }
            else if (status != null
                    && status
                            .equalsIgnoreCase("Failure"))
            {
                // A Failure status closes the progress dialog for every request type. Only the
                // types below take further steps.
                ProgressHelper.dismissProgress(handler);

                if ((requestType == 1) || // category update call
                        (requestType == 2))
                { // deal list call
                    // Clearing forceRefresh lets the next bindCategoryPanelViews choose
                    // currentCategoryId again instead of keeping the one the refresh started with.
                    forceRefresh = false;

                    // Report the failed feed of the current category.
                    if (requestType == 2 && NetworkUtils.isNetworkAvailable(getActivity())) {
                        if (categoryButtons != null) {
                            Bundle args = new Bundle();
                            // The failed feed is named by the trimmed text of the current category
                            // button, so categoryButtons must hold more than currentCategoryId
                            // entries here. requestType becomes 8 and the feed error request
                            // replaces requestId.
                            args.putString("feed_error_data",
                                    categoryButtons[currentCategoryId].getText()
                                            .toString().trim());
                            requestType = 8;
                            requestId = requestManager.sendFeedError(args);
                        }
                    }

                }
                else if (requestType == 22) // user register call
                {
                    // As with success, a registration Failure still goes on to the filter rule
                    // check and the category download, and it still reports a new user.
                    AppLog.logMessage(TAG,
                            "registredUserDoSomething()");
                    checkFilterRule();
                    checkDealsCategoryDownload();

                    FlurryTracker.logEvent(getActivity(),
                            R.string.analytics_event_register_new_user);

                    AppsFlyerTracker.trackRegisterNewUser(getActivity());

                    GoogleAnalyticsTracker
                            .trackRegisterNewUser(getActivity());

                }
                else if (requestType == 5) // news detail call
                {
                    // A failed news detail request shows the server's error_msg, or the generic
                    // response error text when the bundle has none.
                    errorTitle = getResources()
                            .getString(R.string.dialog_error_title);

                    errorMessage = resultBundle
                            .getString("error_msg", getResources().getString(R.string.toast_response_error));
                    showErrorDialog();
                }
            }
        }
    };

    /** Called when the request has finished with an error. */
    private final Runnable errorRunnable = new Runnable()
    {
        @Override
        public final void run() {

            // Runs on the thread of handler after onRequestResult has chosen errorMessage from the
            // error code in the result. Like successRunnable it branches on the static
            // requestType. Other kinds get no follow-up here, and this method does not close their
            // progress dialog.
            AppLog.logMessage(TAG,
                    "mRunnableHandleOnRequestFinishedErrorState()");

            if ((requestType == 1) || // category update call
                    (requestType == 2))
            { // deal list call
                // A failed category or deal load hides the category panel, closes the progress
                // dialog and hides the list, so no stale buttons or rows stay on screen.
                forceRefresh = false;
                removeCategoryPanelViews();

                ProgressHelper.dismissProgress(handler);

                // hide deal list
                getListView().setVisibility(View.INVISIBLE);

                // Report the failed feed of the current category.
                if (requestType == 2 && NetworkUtils.isNetworkAvailable(getActivity())) {
                    if (categoryButtons != null) {
                        Bundle args = new Bundle();
                        args.putString("feed_error_data", categoryButtons[currentCategoryId].getText()
                                .toString().trim());
                        requestType = 8;
                        requestId = requestManager.sendFeedError(args);
                    }
                }

                // Sending the feed error above changes requestType to 8, so this dialog appears
                // only when no feed error was sent. That is a category update failure, or a deal
                // list failure with no network or no buttons.
                if (!TextUtils.isEmpty(errorMessage) && requestType != 8)
                {
                    errorTitle = getResources()
                            .getString(R.string.dialog_error_title);
                    showErrorDialog();
                }

            }
            else if (requestType == 22)
            {
                AppLog.logMessage(TAG,
                        "registredUserDoSomething()");
                // A registration error continues exactly like a successful registration, so the
                // deal list still loads for an unregistered user.
                checkFilterRule();
                checkDealsCategoryDownload();

                FlurryTracker.logEvent(getActivity(),
                        R.string.analytics_event_register_new_user);

                AppsFlyerTracker.trackRegisterNewUser(getActivity());

                GoogleAnalyticsTracker
                        .trackRegisterNewUser(getActivity());
            }
            else if (requestType == 5)
            {
                ProgressHelper.dismissProgress(handler);
                // For news details an error_msg from the result is shown. Without one, the
                // no-network text is used.
                errorMessage = resultBundle
                        .getString("error_msg");

                if (errorMessage == null)
                {
                    errorMessage = getResources()
                            .getString(
                                    R.string.network_not_available_msg);
                }

                errorTitle = getResources()
                        .getString(R.string.dialog_error_title);
                showErrorDialog();

            }
            else if (requestType == 26)
            {
                // An express preferences error runs the same two checks as success, but without
                // updating the stored selections.
                checkFilterRule();
                checkDealsCategoryDownload();

            }
        }
    };

    /** Called when one of the category buttons is selected. */
    private View.OnClickListener categoryClickListener = new View.OnClickListener()
    {
        // Each click checks the network first, so with no connection the error dialog appears and
        // the selection does not change. bindCategoryPanelViews sets both the id and the tag of
        // each button to its index in categoryButtons, which lets the id stand for
        // currentCategoryId.
        public final void onClick(View v) {

            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                errorMessage = getResources().getString(R.string.network_not_available_msg);
                errorTitle = getResources().getString(R.string.network_not_available_title);
                showErrorDialog();
            } else {
                final int id = v.getId();

                AppLog.logMessage(TAG, "resetCategoryButtonSelector()");
                if (categoryButtons != null) {

                    final int count = categoryButtons.length;
                    for (int i = 0; i < count; i++) {
                        // Every button except the clicked one loses its highlight, and the clicked
                        // one gets the pressed drawable below.
                        if (i != id) {
                            categoryButtons[i].setBackgroundResource(getResources()
                                    .getColor(android.R.color.transparent));
                        }
                    }
                }

                // The clicked button is found again by comparing tag strings. Because each tag is
                // the button's index, this returns the same button that was clicked.
                final String tag = v.getTag().toString();

                AppLog.logMessage(TAG, "getCategoryButtonByTag():tag = " + tag);

                Button clickedButton = null;

                if (categoryButtons != null) {

                    final int count = categoryButtons.length;
                    for (int i = 0; i < count; i++) {
                        if (categoryButtons[i].getTag().toString()
                                .equalsIgnoreCase(tag)) {
                            clickedButton = categoryButtons[i];
                            break;
                        }
                    }

                }

                clickedButton
                        .setBackgroundResource(R.drawable.btn_category_panel_pressed);

                // Clicking the category that is already selected only repaints its highlight.
                // Nothing is downloaded, saved or tracked.
                if (currentCategoryId != clickedButton.getId()) {
                    currentCategoryId = clickedButton.getId();
                    // Titles are stored per index under category_title plus the index, for example
                    // category_title3 for the fourth button. The title decides the routing below,
                    // compared ignoring case.
                    String category = preferences.getString("category_title"
                            + v.getTag(), "");

                    // The title is saved before routing, so a Local or Stores choice also becomes
                    // the last category that bindCategoryPanelViews and onCategoryStatusChecked
                    // restore later.
                    saveLastCategory(currentCategoryId);

                    // Local and Stores are not loaded here. Their index goes to
                    // AppState.pendingLocalDealsCategoryId and the local coupons tab takes over; only
                    // Local logs the local-deal event.
                    if (category.equalsIgnoreCase("Local")) {
                        localClicked = true;
                        FlurryTracker.logEvent(getActivity(),
                                R.string.analytics_event_local_deal_clicked);

                        AppsFlyerTracker.trackLocalDealClicked(getActivity());

                        GoogleAnalyticsTracker
                                .trackLocalDealClicked(getActivity());

                        AppState.pendingLocalDealsCategoryId = currentCategoryId;
                        AppState.pendingLocalDealsFromDealsScreen = true;
                        HomeTabActivity.selectLocalCouponsTab();

                    } else {

                        // Stores is routed like Local but sends no local deal event.
                        if (category.equalsIgnoreCase("Stores")) {
                            localClicked = true;
                            AppState.pendingLocalDealsCategoryId = currentCategoryId;
                            AppState.pendingLocalDealsFromDealsScreen = true;
                            HomeTabActivity.selectLocalCouponsTab();
                        } else {
                            // Any other category is shown from the cache when its downloaded flag
                            // is set, and fetched from the server otherwise.
                            downloadDealsIfNeeded();
                        }
                    }

                    // The category click is tracked for every change of category, including Local
                    // and Stores.
                    trackCategoryClick();
                }
            }

        }
    };

    /** Shows the banner ad once it has loaded and hides the container on failure. */
    private AdListener adListener = new AdListener()
    {
        // The AdView is added to the container only after an ad has loaded, replacing any earlier
        // child, so a failed load never leaves an empty ad slot on screen. An exception while
        // attaching is logged and swallowed.
        @Override
        public final void onAdLoaded() {
            try {
                if (adContainer != null) {
                    if (adContainer.getChildCount() != 0) {
                        adContainer.removeAllViews();
                    }
                    adContainer.addView(adView);
                    adContainer.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                AppLog.logError(TAG, "Error is" + e);
            }
        }

        // On failure the container is collapsed with GONE, so the list takes up its space.
        @Override
        public final void onAdFailedToLoad(int errorCode) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The framework recreates fragments through this public no-argument constructor, so all state
     * comes from preferences, static fields or the saved bundle.
     */
    public DealsListFragment() {
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support
     * .v4.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader loader, Object object) {
        // Only loader 1, the plain category query, and loader 13, the filtered My Deals query, are
        // handled; other ids are ignored. Each result replaces the whole adapter, not just its
        // cursor. The same pass handles one pending notification launch, or else the launch-count
        // dialogs.
        Cursor data = (Cursor) object;

        AppLog.logMessage(TAG, "onLoadFinished()");
        final int token = loader.getId();

        if (token == 1
                || token == 13) {

            // loadedKeys is emptied for each new result before the new adapter is built.
            loadedKeys.clear();
            getListView().setVisibility(View.VISIBLE);

            // This also closes the empty progress dialog that onCreateLoader shows while it parses
            // filter rules for loader 13.
            ProgressHelper.dismissProgress(handler);

            dealListAdapter = null;
            dealListAdapter = new DealsCursorAdapter(this,
                    getActivity(), adapterMode);

            setListAdapter(dealListAdapter);

            dealListAdapter.swapCursor(data);

            int count = preferences.getInt("app_launch_count_login_screen", 0);

            // IS_FROM_GCM is cleared before it is acted on, so a notification is handled once even
            // if the loaders finish again later.
            boolean isFromGcm = preferences.getBoolean(
                    "IS_FROM_GCM", false);

            if (isFromGcm)
            {
                preferences.edit()
                        .putBoolean("IS_FROM_GCM", false)
                        .commit();

                String productType = preferences.getString(
                        "GCM_PRODUCT_TYPE", "");

                // Type 1 passes the stored id as a news id, which showDealsNewsDetails fetches as
                // requestType 5. Type 2 passes it as a product id, which opens the product detail
                // search screen directly. The -1 arguments pick the path, and any other type does
                // nothing.
                if (productType.equalsIgnoreCase("1"))
                {
                    String newsId = preferences.getString("GCM_PRODUCT_ID", "");
                    String alertId = preferences.getString("GCM_ALERT_ID", "");
                    String expressValue = preferences.getString("GCM_EXPRESS_VAL", "");

                    this.newsId = newsId;
                    this.expressPreference = expressValue;

                    showDealsNewsDetails(newsId, "-1", alertId);

                }
                else if (productType.equalsIgnoreCase("2"))
                {
                    String productId = preferences.getString("GCM_PRODUCT_ID", "");
                    String alertId = preferences.getString("GCM_ALERT_ID", "");

                    showDealsNewsDetails("-1", productId, alertId);
                }
            }
            else
            {
                // The welcome dialog shows when app_launch_count_login_screen is exactly 6 or at
                // least 16. It shows at most once per process because
                // AppState.welcomeLoginDialogShown is static, and a notification launch skips it.
                if ((count == 6 || count >= 16)
                        && !AppState.welcomeLoginDialogShown)
                {
                    AppState.welcomeLoginDialogShown = true;
                    // Clearing needsRefresh makes the next onResume skip the one-hour refresh
                    // check, because that check needs needsRefresh to be true.
                    needsRefresh = false;
                    ListAuthCallback.showLoginDialog(getActivity());
                }

                // RATE US
                count = preferences.getInt("app_launch_count_rate_us", 0);

                // Offered only on launch counts 3, 6 and 15, and at most once per process through
                // the static AppState.rateUsDialogOffered flag. That flag is set even when the
                // dialog is then not shown.
                if ((count == 3 || count == 6 || count == 15)
                        && !AppState.rateUsDialogOffered)
                {
                    AppState.rateUsDialogOffered = true;

                    // The Rate Us dialog is not shown on Kindle devices.
                    if (!UiUtils.isKindle())
                    {
                        // Rate and No thanks both reset app_launch_count_rate_us to 0 and set
                        // display_rate_us_screen to false; Rate also opens the market page. Remind
                        // later only dismisses, leaving the counter unchanged.
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.dialog_rate_us);
                        dialog.setTitle(getResources().getString(
                                R.string.rate_us_dialog_title));

                        Button rateOption = (Button) dialog
                                .findViewById(R.id.rate_us_rate_option);
                        rateOption.setOnClickListener(new View.OnClickListener()
                        {
                            public final void onClick(View v) {
                                preferences
                                        .edit()
                                        .putInt("app_launch_count_rate_us",
                                                0).commit();
                                preferences
                                        .edit()
                                        .putBoolean(
                                                "display_rate_us_screen",
                                                false).commit();

                                ShareHelper.openMarketPage(getActivity());
                                dialog.dismiss();
                            }
                        });

                        Button remindLaterOption = (Button) dialog
                                .findViewById(R.id.rate_us_remind_option);
                        remindLaterOption
                                .setOnClickListener(new View.OnClickListener()
                                {
                                    public final void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                        Button noThanksOption = (Button) dialog
                                .findViewById(R.id.rate_us_no_thanks_option);
                        noThanksOption
                                .setOnClickListener(new View.OnClickListener()
                                {
                                    public final void onClick(View v) {
                                        preferences
                                                .edit()
                                                .putInt("app_launch_count_rate_us",
                                                        0).commit();
                                        preferences
                                                .edit()
                                                .putBoolean(
                                                        "display_rate_us_screen",
                                                        false).commit();

                                        dialog.dismiss();
                                    }
                                });

                        dialog.show();
                    }
                }
            }
        }

    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // appContext is kept for the analytics and history thread that onListItemClick starts,
        // which uses it instead of getActivity().
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        AppLog.logMessage(TAG, "onCreate()");

        // Restore the saved restore state.
        if (savedInstanceState == null) {
            // A fresh start clears the static localClicked. A recreated fragment restores the
            // value that onSaveInstanceState stored under stateKey.
            localClicked = false;
        } else {
            localClicked = savedInstanceState.getBoolean(stateKey);
        }

        handler = new Handler();
        requestManager = RequestManager.getInstance(getActivity());
        preferences = getActivity().getSharedPreferences(
                getActivity().getResources().getString(R.string.preferences_name),
                Context.MODE_PRIVATE);

        // Clearing categoriesRefreshedKey makes each new fragment instance fetch the category
        // update first in checkDealsCategoryDownload. Setting TIME_STAMP_REFRESH_DEALS to now
        // restarts the one-hour window that onResume and onActivityCreated compare against.
        preferences.edit().putBoolean(AppState.categoriesRefreshedKey,
                false).commit();

        preferences.edit()
                .putLong("TIME_STAMP_REFRESH_DEALS", System.currentTimeMillis())
                .commit();

        // statusHelper is created once here and is initialized with the activity on every
        // onResume.
        statusHelper = new ListAuthCallback(this);

        Log.d(TAG, "crashlytics log enabled" + AppLog.loggingEnabled);

    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Without setHasOptionsMenu(true) the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected on this fragment.
        setHasOptionsMenu(true);

        AppLog.logMessage(TAG, "onCreateView()");
        // loadedKeys is created with the view, so it exists before onCreateLoader or
        // onLoadFinished first clears it.
        loadedKeys = new ArrayList<String>();
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.fragment_deal_list, null);
        android.view.ViewGroup.LayoutParams wrapParams = new android.view.ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(wrapParams);
        this.rootView = v;
        categoryPanelLayout = (RelativeLayout) rootView
                .findViewById(R.id.RelativeLayout_category_panel_main);

        // The action bar title is replaced by the custom logo view while this fragment is shown.
        getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSherlockActivity().getSupportActionBar().setCustomView(R.layout.custom_view_logo_text);

        // adContainer is only looked up here. It gets an ad view only after onAdLoaded fires.
        adContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_BottomAd);

        return v;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.ListFragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppLog.logMessage(TAG, "onActivityCreated()");

        // Check if the storage is low.
        if (MemoryReciever.storageLow) {
            // When MemoryReciever.storageLow is set, only a blocking dialog appears: no adapter is
            // set and no registration or download starts, and OK finishes the activity. The flag
            // is cleared right after the dialog is shown, so the next creation goes ahead
            // normally.
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            Resources resources = getActivity().getResources();
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public final boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    // Returning true consumes the first Search press and a long Menu press, while
                    // other keys pass through. Back cannot close the dialog because it is not
                    // cancelable.
                    if ((keyCode == KeyEvent.KEYCODE_SEARCH)
                            && (event.getRepeatCount() == 0)
                            || ((keyCode == KeyEvent.KEYCODE_MENU) && (event
                                    .isLongPress()))) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            builder.setIcon(R.drawable.renritec_dialog_logo).setTitle(" ");

            builder.setMessage(resources
                    .getString(R.string.low_memory_message));

            builder.setCancelable(false).setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                            dialog.dismiss();
                        }
                    }).show();
            MemoryReciever.storageLow = false;
        } else {
            // The list allows one checked row at a time, which goes with the adapter's selected
            // position set in onListItemClick.
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            adapterMode = 12;
            // List adapter
            dealListAdapter = new DealsCursorAdapter(this, getActivity(),
                    adapterMode);
            setListAdapter(dealListAdapter);
            final long currentTime = System.currentTimeMillis();
            final long lastRefreshTime = preferences.getLong(
                    "TIME_STAMP_REFRESH_DEALS", 0L);

            // needsRefresh is still false from its initializer on a first creation, so this test
            // passes and checkUserRegistration starts the load chain. The one-hour window matters
            // only after needsRefresh has been set.
            if (!(needsRefresh)
                    || (currentTime - lastRefreshTime <= 3600000L)) {
                checkUserRegistration();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu,
     * android.view.MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu,
            MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu first drops any items already in it, so only the refresh menu and the
        // shopping list menu appear.
        menu.clear();

        inflater.inflate(R.menu.refresh_menu_items, menu);
        inflater.inflate(
                R.menu.deals_shoppinglist_menu_items,
                menu);

    }

    /*
     * (non-Javadoc)
     * @see
     * com.actionbarsherlock.app.SherlockListFragment#onOptionsItemSelected(com.actionbarsherlock
     * .view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Local menu item opens the local deals screen by MIME type and reports the same
            // local deal event as the Local category button.
            case R.id.menu_local:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("vnd.android.cursor.item/vnd.cyber_monday.localdealsactivity");
                startActivity(intent);

                FlurryTracker.logEvent(getActivity(),
                        R.string.analytics_event_local_deal_clicked);

                AppsFlyerTracker.trackLocalDealClicked(getActivity());

                GoogleAnalyticsTracker.trackLocalDealClicked(getActivity());
                break;
            case R.id.menu_shopping_list:
                startActivity(new Intent(getSherlockActivity(), HistoryActivity.class));
                // comingFromDetail keeps the next onResume from rebuilding the panel, and keeps
                // bindCategoryPanelViews and populateViews from changing the category or reloading
                // the list.
                comingFromDetail = true;
                break;
            case R.id.menu_refresh:
                // forceRefresh keeps bindCategoryPanelViews from overwriting currentCategoryId,
                // and refreshRequested stops onCategoryStatusChecked from redirecting to the Local
                // tab, so the refresh reloads the category that is on screen.
                forceRefresh = true;
                refreshRequested = true;
                refreshDeals();
                break;
            case android.R.id.home:

                // Rebuilding the panel can reassign currentCategoryId. For example, if it was 4
                // and the rebuild picks AppState.onlineCategoryIndex, that category is downloaded;
                // if it stays 4, nothing reloads.
                final int currentID = currentCategoryId;
                removeCategoryPanelViews();
                bindCategoryPanelViews();

                if (currentID != currentCategoryId) {
                    downloadDealsIfNeeded();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        // The AdView is paused, detached and destroyed on every pause, and onResume builds a new
        // one, so no ad keeps loading while the screen is hidden.
        if (adContainer != null && adView != null) {
            adView.pause();
            adContainer.removeAllViews();
            adView.destroy();
            adView = null;
            adContainer.setVisibility(View.GONE);
        }
        super.onPause();
        AppLog.logMessage(TAG, "onPause()");
        // Unregister from receiving notifications from the request manager.
        if (!ProgressHelper.isProgressShowing() && requestId != -1) {
            requestManager.removeListener(this);
            requestId = -1;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLog.logMessage(TAG, "onResume()");

        // Ads are shown only when the adDealList property equals true, compared ignoring case.
        if (AppPropertyStore.getProperty("adDealList",
                getActivity()).equalsIgnoreCase("true"))
        {
            adView = new AdView(getActivity());
            adView.setAdSize(AdSize.BANNER);
            adView.setAdListener(adListener);
            adView.setAdUnitId(getResources().getString(R.string.deal_list_ad_unit_id));
            if (adView != null) {
                AdRequest request = new AdRequest.Builder().build();
                adView.loadAd(request);
            }
        }
        // Resize the category panel for Kindle devices only.
        if (UiUtils.isKindle()) {
            // The panel height resource is in dp and is converted to pixels for this display. For
            // example, 60 dp at a density of 1.5 gives 90 px.
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            final int height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    getResources().getInteger(
                            R.integer.kindle_category_panel_height), metrics);

            final ViewGroup.LayoutParams params = categoryPanelLayout.getLayoutParams();
            params.height = height;
        }

        statusHelper.initialize(getActivity());

        // Timed out means more than an hour (3,600,000 ms) has passed since
        // TIME_STAMP_REFRESH_DEALS. A refresh needs both a timeout and needsRefresh. needsRefresh
        // is false until the end of the first onResume and again after any deal list request, so
        // the first resume never refreshes here.
        boolean timedout = false;
        final long currentTime = System.currentTimeMillis();
        final long lastRefreshTime = preferences.getLong(
                "TIME_STAMP_REFRESH_DEALS", 0L);
        if (currentTime - lastRefreshTime > 3600000L) {
            timedout = true;
        }

        if (!(needsRefresh && timedout)) {
            AppLog.logMessage(TAG, "onResume():nottimeout");
            // After the Local tab, the category goes back to AppState.myDealsCategoryIndex for a
            // signed-in user (JALNOZA_LOGIN_ID present) and to AppState.onlineCategoryIndex
            // otherwise.
            if (localClicked) {

                AppLog.logMessage(TAG, "onResume():nottimeout:Local clicked");
                String loginId = preferences.getString(
                        "JALNOZA_LOGIN_ID", null);
                if (loginId != null) {
                    AppLog.logMessage(TAG,
                            "onResume():nottimeout:Local clicked:cat set to default");

                    currentCategoryId = AppState.myDealsCategoryIndex;
                } else {
                    AppLog.logMessage(TAG,
                            "onResume():nottimeout:Local clicked:cat set to 1");
                    currentCategoryId = AppState.onlineCategoryIndex;
                }
                localClicked = false;
                populateViews();

            }

            // After a detail screen the registration chain runs again, and currentCategoryId is
            // kept because comingFromDetail is still set. Any other resume only rebuilds the
            // panel, and that rebuild may choose a new currentCategoryId.
            if (comingFromDetail) {
                AppLog.logMessage(TAG,
                        "onResume():nottimeout:coming from deal detail");
                checkUserRegistration();
            } else {
                AppLog.logMessage(TAG, "onResume():nottimeout:normal resume");
                removeCategoryPanelViews();
                bindCategoryPanelViews();
            }

        } else {
            AppLog.logMessage(TAG, "onResume():timeout:refresh deal");
            // The time stamp is renewed before the refresh, so the next hour starts now even when
            // refreshDeals then finds no network.
            preferences
                    .edit()
                    .putLong(
                            "TIME_STAMP_REFRESH_DEALS",
                            System.currentTimeMillis())
                    .commit();

            if (localClicked) {
                AppLog.logMessage(TAG, "onResume():Local clicked");
                String loginId = preferences.getString(
                        "JALNOZA_LOGIN_ID", null);
                if (loginId != null) {
                    AppLog.logMessage(TAG,
                            "onResume():Local clicked: cat set to default");

                    currentCategoryId = AppState.myDealsCategoryIndex;
                } else {
                    AppLog.logMessage(TAG,
                            "onResume():Local clicked: cat set to 1");
                    currentCategoryId = AppState.onlineCategoryIndex;
                }
                localClicked = false;
            }

            refreshDeals();
        }

        // When the static returningFromLocal flag is set, the fragment goes back to
        // defaultCategoryId. restoringCategory makes bindCategoryPanelViews apply that id again
        // after its loop, and localReturn keeps onCategoryStatusChecked from redirecting to Local
        // or Stores again.
        if (returningFromLocal) {

            AppLog.logMessage(TAG, "onResume():isComingFrom Local");
            restoringCategory = true;
            localReturn = true;
            returningFromLocal = false;

            currentCategoryId = defaultCategoryId;
            refreshDeals();
        }

        // Both flags are reset last, so every check above saw the values they had before this
        // resume.
        comingFromDetail = false;
        needsRefresh = true;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        // localClicked is saved under stateKey so onCreate can restore it after the fragment is
        // recreated.
        outState.putByte("savedStateRequestType", requestType);
        outState.putBoolean(stateKey, localClicked);
        super.onSaveInstanceState(outState);
    }

    /**
     * Call web service to download deals.
     */
    private void loadDealList(int categoryId) {

        // The category id is passed to RequestManager under the bundleId key, and the result comes
        // back through onRequestResult as requestType 2. needsRefresh is cleared only when a
        // request actually starts, so a missing network leaves it unchanged.
        AppLog.logMessage(
                TAG, "callDealListWS(): categoryId" + categoryId);

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            errorMessage = getResources().getString(R.string.network_not_available_msg);
            errorTitle = getResources().getString(R.string.network_not_available_title);
            showErrorDialog();
        } else {
            if (!ProgressHelper.isProgressShowing()) {
                ProgressHelper.showProgressById(R.string.progress_bar_downloading_deals_server,
                        handler, getSherlockActivity());
            }
            Bundle args = new Bundle();
            args.putInt("com.renritec.cyber_mondayandroid.deals.bundleId", categoryId);
            requestType = 2;
            requestManager.addListener(this);
            requestId = requestManager.getDealList(args);
            needsRefresh = false;
        }
    }

    @Override
    public final void onRequestResult(int requestId, int requestCode, Bundle data) {
        AppLog.logMessage(TAG, "onRequestFinished()");
        // Only the result of the request this fragment started last is handled; results with any
        // other id are ignored. The listener is removed and requestId reset before posting, so a
        // later step that starts a request must add the listener again.
        if (requestId == this.requestId) {

            this.resultBundle = data;

            requestManager.removeListener(this);
            this.requestId = -1;
            // A requestCode of -1 marks a failed request. Any other code counts as delivered, and
            // successRunnable then reads response_status. Both runnables run through handler,
            // which was created in onCreate.
            if (requestCode != -1) {
                handler.post(successRunnable);
            } else {
                if (data != null) {
                    final int errorCode = data.getInt("com.renritec.cyber_mondayandroid.rest.renritec.extras.error",
                            -1);

                    // Error code 2 gives the parsing error text and 1 the server connection text.
                    // Anything else, including a missing code read as -1, gives the generic
                    // response text. showErrorDialog later retitles the server connection case.
                    if (errorCode == 2) {
                        errorMessage = getResources().getString(R.string.toast_parsing_error);
                    } else if (errorCode == 1) {
                        errorMessage = getResources().getString(
                                R.string.toast_server_connection_error);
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
     * Gets the filter rule.
     * 
     * @param selectedCategories the selected categories
     * @return the filter rule
     */
    private static ArrayList<Selection> buildFilterRules(String selectedCategories) {

        // Returns one Selection for each entry of AppState.filterRules whose conditions
        // all occur in selectedCategories. The list is empty, never null, when nothing matches.
        ArrayList<Selection> rulesList = new ArrayList<Selection>();
        // Matching uses String.contains on the raw string, so a condition value is found anywhere
        // inside it; for example, the value 2 is found in 4,12. With an empty or null
        // selectedCategories no rule matches, and a rule with no conditions is never added.
        Selection selectionObj;
        int totalCount;
        int counter;
        int inerCounter;
        // The banners array of each rule must be non-null, since its length is read without a
        // check.
        for (counter = 0; counter < AppState.filterRules.size(); counter++) {
            totalCount = 0;
            totalCount = AppState.filterRules.get(counter).banners.length;

            if (totalCount > 0) {
                int containsCount = 0;
                for (inerCounter = 0; inerCounter < totalCount; inerCounter++) {

                    if (!TextUtils.isEmpty(selectedCategories)
                            && selectedCategories.contains(AppState.filterRules.get(counter).banners[inerCounter].value)) {
                        containsCount++;
                    }
                }

                // Add the rule only when all of its conditions are contained in the given categories.
                if (containsCount == totalCount) {
                    // The ids and options are copied into new objects, so edits to the returned
                    // rules leave AppState.filterRules untouched. An empty or missing array leaves
                    // ids or options null, and buildFilterQuery checks for that.
                    selectionObj = new Selection();

                    int idLength = 0;
                    if (AppState.filterRules.get(counter).ids != null) {
                        idLength = AppState.filterRules.get(counter).ids.length;
                    }
                    if (idLength > 0) {
                        selectionObj.ids = new int[idLength];
                        for (int i = 0; i < idLength; i++) {
                            selectionObj.ids[i] = AppState.filterRules.get(counter).ids[i];
                        }
                    }
                    int optionsLength = 0;
                    if (AppState.filterRules.get(counter).options != null) {
                        optionsLength = AppState.filterRules.get(counter).options.length;
                    }
                    if (optionsLength > 0) {
                        selectionObj.options = new Option[optionsLength];
                        for (int i = 0; i < optionsLength; i++) {
                            selectionObj.options[i] = new Option();
                            selectionObj.options[i].key = AppState.filterRules
                                    .get(counter).options[i].key;
                            selectionObj.options[i].value = AppState.filterRules
                                    .get(counter).options[i].value;
                        }
                    }
                    rulesList.add(selectionObj);
                }
            }

        }

        return rulesList;

    }

    /**
     * Prepare query filter.
     * 
     * @param filterRulesList the filter rules list
     * @return the string
     */
    private String buildFilterQuery(ArrayList<Selection> filterRulesList) {

        AppLog.logMessage(
                TAG, "prepareQueryStringForFilter()");
        // Builds an SQL selection that keeps the current category and excludes the sub-category
        // ids and id ranges of the given rules. For example, with currentCategoryId 3, ids 5 and 7
        // and one option from 10 to 20, the result is DEAL_CATEGORY_ID = 3 AND
        // DEAL_ITEM_SUB_CATEGORY_ID NOT IN( 5,7 ) AND DEAL_ITEM_SUB_CATEGORY_ID NOT BETWEEN 10 AND
        // 20. With no rules only the category test remains.
        StringBuilder outerQuery = new StringBuilder();

        StringBuilder notInLookUp = new StringBuilder();
        StringBuilder notBetweenLookUp = new StringBuilder();

        outerQuery.append("DEAL_CATEGORY_ID").append(" = ")
                .append(currentCategoryId);

        if (filterRulesList != null && filterRulesList.size() > 0) {
            int totalSelection = filterRulesList.size();
            for (int a = 0; a < totalSelection; a++) {

                if (filterRulesList.get(a).ids != null && filterRulesList.get(a).ids.length > 0) {
                    for (int b = 0; b < filterRulesList.get(a).ids.length; b++) {
                        notInLookUp.append(filterRulesList.get(a).ids[b]);
                        notInLookUp.append(",");
                    }
                }

                if (filterRulesList.get(a).options != null && filterRulesList.get(a).options.length > 0) {
                    for (int current = 0; current < filterRulesList.get(a).options.length; current++) {

                        notBetweenLookUp.append(" AND ")
                                .append("DEAL_ITEM_SUB_CATEGORY_ID")
                                .append(" NOT BETWEEN ");

                        int firstValue = 0;
                        int secondValue = 0;

                        // When the first bound is not a number, both bounds stay 0.
                        try {
                            // When only the second bound fails to parse, the first keeps its
                            // parsed value and the second stays 0.
                            firstValue = Integer.parseInt(filterRulesList.get(a).options[current].key);
                            secondValue = Integer.parseInt(filterRulesList.get(a).options[current].value);
                        } catch (Exception e) {
                        }

                        notBetweenLookUp.append(firstValue)
                                .append(" AND ")
                                .append(secondValue);

                    }
                }

            }
        }

        if (notInLookUp.length() > 0) {
            // The comma after the last id is replaced by the closing parenthesis, so 5,7, becomes
            // 5,7 ).
            final int LENGTH_BEFORE_LAST_COMMA = notInLookUp.lastIndexOf(",");
            final int LENGTH_AFTER_LAST_COMMA = LENGTH_BEFORE_LAST_COMMA + 1;

            // Put LOOKUPS into parenthesis
            outerQuery.append(" AND ")
                    .append("DEAL_ITEM_SUB_CATEGORY_ID")
                    .append(" NOT IN( ")
                    .append(notInLookUp.replace(LENGTH_BEFORE_LAST_COMMA, LENGTH_AFTER_LAST_COMMA,
                            " )").toString());
        }

        if (notBetweenLookUp.length() > 0) {
            outerQuery.append(notBetweenLookUp.toString());
        }

        return outerQuery.toString();

    }

    /**
     * Category status checked do something.
     */
    public final void onCategoryStatusChecked() {

        // Nothing happens when category_count is 0. Otherwise the user goes to the Local coupons
        // tab when the category to restore, or the first category on a fresh start, is Local or
        // Stores; in every other case the panel is rebuilt and deals for currentCategoryId are
        // downloaded. localReturn and refreshRequested are cleared only on the download paths.
        AppLog.logMessage(TAG,
                "checkingCategoryStatusFinishedDoSomething():mCurrentCategoryId " + currentCategoryId);

        int total = preferences.getInt(
                "category_count", 0);

        if (total > 0) {
            String firstTimeCategoryName = preferences.getString(
                    "category_title" + 0, "");

            final String lastCategorySelected = preferences.getString(
                    "LAST_CATEGORY_SELECTED_BY_USER", null);

            final boolean isLaunchUserSelectedCategory = preferences.getBoolean(
                    "LAUNCH_USER_SELECTED_CATEGORY", false);

            // The saved choice is used only on a launch flagged by LAUNCH_USER_SELECTED_CATEGORY,
            // and not after a Local return or a manual refresh.
            if (!TextUtils.isEmpty(lastCategorySelected) && isLaunchUserSelectedCategory) {
                if (!localReturn && !refreshRequested) {
                    if (lastCategorySelected
                            .equalsIgnoreCase("Stores")
                            || lastCategorySelected
                                    .equalsIgnoreCase("Local")) {

                        // The launch flag is cleared before the redirect, so the redirect happens
                        // only once per flagged launch.
                        preferences
                                .edit()
                                .putBoolean(
                                        "LAUNCH_USER_SELECTED_CATEGORY",
                                        false).commit();

                        if (lastCategorySelected
                                .equalsIgnoreCase("Stores")) {

                            FlurryTracker
                                    .logNonDefaultCategoryView(
                                            getActivity(),
                                            "Stores");

                            AppsFlyerTracker
                                    .sendEvent(
                                            getActivity(),
                                            R.string.analytics_event_non_default_category_view,
                                            "Stores");

                            GoogleAnalyticsTracker
                                    .trackNonDefaultCategoryView(
                                            getActivity(),
                                            "Stores");
                            // The pending category index for the coupons tab comes from AppState,
                            // with storesCategoryIndex for Stores and localCategoryIndex for
                            // Local.
                            AppState.pendingLocalDealsCategoryId = AppState.storesCategoryIndex;
                        } else if (lastCategorySelected
                                .equalsIgnoreCase("Local")) {

                            FlurryTracker.logNonDefaultCategoryView(getActivity(),
                                    "Local");

                            AppsFlyerTracker
                                    .sendEvent(
                                            getActivity(),
                                            R.string.analytics_event_non_default_category_view,
                                            "Local");

                            GoogleAnalyticsTracker
                                    .trackNonDefaultCategoryView(
                                            getActivity(),
                                            "Local");
                            AppState.pendingLocalDealsCategoryId = AppState.localCategoryIndex;
                        }

                        AppState.pendingLocalDealsFromDealsScreen = true;
                        HomeTabActivity.selectLocalCouponsTab();
                    } else {
                        localReturn = false;
                        refreshRequested = false;
                        removeCategoryPanelViews();
                        bindCategoryPanelViews();
                        // bindCategoryPanelViews runs first because it may change
                        // currentCategoryId, which loadDealList then requests.
                        loadDealList(currentCategoryId);
                    }
                } else {
                    localReturn = false;
                    refreshRequested = false;
                    removeCategoryPanelViews();
                    bindCategoryPanelViews();
                    loadDealList(currentCategoryId);
                }
            } else if (TextUtils.isEmpty(lastCategorySelected) && !TextUtils.isEmpty(firstTimeCategoryName) && !localReturn && !refreshRequested) {
                if (firstTimeCategoryName.equalsIgnoreCase("Stores")
                        || firstTimeCategoryName.equalsIgnoreCase("Local")) {

                    // REDIRECT for fresh start when sent by default to stores or local
                    AppState.pendingLocalDealsCategoryId = 0;
                    AppState.pendingLocalDealsFromDealsScreen = true;
                    preferences.edit().putBoolean("LAUNCH_USER_SELECTED_CATEGORY", false).commit();

                    if (firstTimeCategoryName.equalsIgnoreCase("Stores")) {
                        FlurryTracker.logNonDefaultCategoryView(getActivity(), "Stores");

                        AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_non_default_category_view,
                                "Stores");

                        GoogleAnalyticsTracker.trackNonDefaultCategoryView(getActivity(), "Stores");
                    } else {
                        FlurryTracker.logNonDefaultCategoryView(getActivity(), "Local");

                        AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_non_default_category_view,
                                "Local");

                        GoogleAnalyticsTracker.trackNonDefaultCategoryView(getActivity(), "Local");
                    }
                    HomeTabActivity.selectLocalCouponsTab();

                } else {
                    localReturn = false;
                    refreshRequested = false;
                    removeCategoryPanelViews();
                    bindCategoryPanelViews();
                    loadDealList(currentCategoryId);
                }
            } else {
                localReturn = false;
                refreshRequested = false;
                removeCategoryPanelViews();
                bindCategoryPanelViews();
                loadDealList(currentCategoryId);
            }
        }
    }

    /**
     * Check user registration.
     */
    private void checkUserRegistration() {

        AppLog.logMessage(TAG,
                "checkbusinesslogicToRegisterUser(): mCurrentCategoryId" + currentCategoryId + " "
                        + forceRefresh);

        // A missing USER_SECRET_ID starts registration as requestType 22, and every outcome of
        // that request later calls checkFilterRule and checkDealsCategoryDownload. With an id
        // present, both run right away. The progress dialog here is shown without the
        // isProgressShowing check used elsewhere.
        String serverSecretId = preferences.getString("USER_SECRET_ID", null);

        if (serverSecretId == null) {

            AppLog.logMessage(TAG, "callUserRegistrationWS()");
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                forceRefresh = false;
                errorMessage = getResources().getString(R.string.network_not_available_msg);
                errorTitle = getResources().getString(R.string.network_not_available_title);
                showErrorDialog();
            } else {

                ProgressHelper.showProgressById(R.string.progress_bar_downloading_deals_server,
                        handler,
                        getSherlockActivity());

                requestType = 22;
                requestManager.addListener(this);
                requestId = requestManager.registerUser();
            }

        } else {
            checkFilterRule();
            checkDealsCategoryDownload();
        }
    }

    /**
     * Check get filter rule from server.
     */
    final void checkFilterRule() {

        AppLog.logMessage(
                TAG,
                "checkBusinessLogicToGetFilterRuleFromServer(): mCurrentCategoryId" + currentCategoryId + " " + forceRefresh);

        // Only a signed-in user, with JALNOZA_LOGIN_ID present, triggers the request. With no time
        // stamp stored, the default 0 makes any current time count as more than a day. The request
        // is recorded as requestType 27 and its id replaces requestId.
        long currentTime = System.currentTimeMillis();

        long lastDownloadTime = preferences.getLong("TIME_STAMP_FILTER_RULE", 0L);

        long difference = currentTime - lastDownloadTime;

        // Refresh the filter rule once a day for signed-in users.
        if (difference > 86400000L) {
            String loginId = preferences.getString("JALNOZA_LOGIN_ID", null);
            if (loginId != null) {

                AppLog.logMessage(TAG, "getFilterRuleFromServer()");

                if (!NetworkUtils.isNetworkAvailable(getActivity())) {

                    errorMessage = getResources().getString(R.string.network_not_available_msg);
                    errorTitle = getResources().getString(R.string.network_not_available_title);
                    showErrorDialog();

                } else {
                    requestType = 27;
                    requestId = requestManager.getFilterRule();
                }

            }
        }
    }

    /**
     * Check download deal list for selected deal category.
     */
    final void checkDealsCategoryDownload() {

        AppLog.logMessage(TAG,
                "checkbusinesslogicToDownloadDealsCategory():mCurrentCategoryId" + currentCategoryId + " " + forceRefresh);

        // When the categories were already refreshed for this instance, the panel is rebuilt from
        // preferences and deals come from the cache or the server. Otherwise every download flag
        // is reset and a category update is requested as requestType 1, and its success continues
        // in onCategoryStatusChecked.
        boolean isCategoryRefreshed = preferences.getBoolean(AppState.categoriesRefreshedKey, false);

        if (isCategoryRefreshed) {
            removeCategoryPanelViews();
            bindCategoryPanelViews();
            downloadDealsIfNeeded();
        } else {

            // The reset runs before the network check, so even without a network the list is
            // hidden and category_count becomes 0.
            resetDealDownloadState();

            AppLog.logMessage(TAG, "callCategoryUpdateWS():mCurrentCategoryId " + currentCategoryId);

            if (!NetworkUtils.isNetworkAvailable(getActivity())) {

                forceRefresh = false;
                errorMessage = getResources().getString(R.string.network_not_available_msg);
                errorTitle = getResources().getString(R.string.network_not_available_title);
                showErrorDialog();

            } else {

                if (!ProgressHelper.isProgressShowing()) {
                    ProgressHelper.showProgressById(R.string.progress_bar_downloading_deals_server,
                            handler, getSherlockActivity());
                }
                requestType = 1;
                requestManager.addListener(this);
                requestId = requestManager.getCategoryUpdates();
            }

        }

    }

    /**
     * Download deals if needed.
     */
    final void downloadDealsIfNeeded() {

        AppLog.logMessage(
                TAG,
                "checkBusinessLogicToDownloadDeals(): mCurrentCategoryId " + currentCategoryId);

        // The loop reads only category_downloaded plus currentCategoryId, and only when that index
        // is below category_count. For example, with category_count 5 and currentCategoryId 7 the
        // flag stays false and the server is asked. With currentCategoryId 2 and
        // category_downloaded2 set, the cached rows are shown through populateViews.
        int total = preferences.getInt(
                "category_count", 0);
        boolean isDealDownloaded = false;
        for (int i = 0; i < total; i++) {

            if (i == currentCategoryId) {
                isDealDownloaded = preferences.getBoolean(
                        "category_downloaded" + i, false);

                if (isDealDownloaded) {
                    break;
                }

            }

        }

        if (!isDealDownloaded) {
            loadDealList(currentCategoryId);
        } else {
            populateViews();
        }

    }

    /**
     * Reset deal download state for category.
     */
    private void resetDealDownloadState() {

        AppLog.logMessage(TAG,
                "resetDealsAndCategoryDownload(): mCurrentCategoryId " + currentCategoryId + " " + forceRefresh);

        getListView().setVisibility(View.INVISIBLE);
        removeCategoryPanelViews();

        // Clears the downloaded flag of every known category, then sets category_count to 0. Until
        // the count is stored again, bindCategoryPanelViews draws nothing and
        // downloadDealsIfNeeded treats every category as not downloaded.
        int total = preferences.getInt("category_count", 0);
        for (int i = 0; i < total; i++) {
            preferences.edit().putBoolean("category_downloaded" + i, false)
                    .commit();

        }

        // reset category count
        preferences.edit().putInt("category_count", 0).commit();

    }

    /**
     * Deals downloaded.
     */
    public final void onDealsDownloaded()
    {
        // Setting categoriesRefreshedKey makes later checkDealsCategoryDownload calls skip the
        // category update until onCreate or refreshDeals clears it. Only the flag of the current
        // category is set, and only when its index is below category_count.
        AppLog.logMessage(TAG, "dealsDownloadedDoSomething()");

        // MARK CATEGORIES AS REFRESHED
        preferences.edit()
                .putBoolean(AppState.categoriesRefreshedKey, true)
                .commit();

        // MARK CATEGORY FLAG AS DOWNLOADED
        int total = preferences.getInt("category_count", 0);
        for (int i = 0; i < total; i++)

        {
            if (i == currentCategoryId) {
                preferences.edit()
                        .putBoolean("category_downloaded" + i, true)
                        .commit();
            }

        }

        populateViews();
    }

    /**
     * Populate views.
     */
    private void populateViews() {

        AppLog.logMessage(TAG, "populateViews()");

        // Any progress dialog from the request chain closes here, whether or not the loader is
        // restarted.
        if (ProgressHelper.isProgressShowing())
        {
            ProgressHelper.dismissProgress(handler);
        }
        // While returning from a detail screen the loader is not restarted, so the list keeps its
        // rows and position.
        if (!comingFromDetail) {
            AppLog.logMessage(TAG,
                    "prepareDealListCursor()");

            if (isAdded()) {

                LoaderManager loaderManager = getLoaderManager();

                if (loaderManager != null) {
                    String category = preferences.getString("category_title"
                            + currentCategoryId, "");

                    // Loader 13 applies the product preference and filter rule query, and it is
                    // used only for the My Deals category of a signed-in user; every other
                    // category uses loader 1. Each loader is destroyed before initLoader, so
                    // onCreateLoader runs again with the current category and preferences instead
                    // of handing back the old loader's data.
                    if (!TextUtils.isEmpty(category)
                            && category.equalsIgnoreCase("My Deals")
                            && preferences.getString("JALNOZA_LOGIN_ID", null) != null) {
                        loaderManager
                                .destroyLoader(13);
                        loaderManager.initLoader(13,
                                null, this);
                    } else {
                        loaderManager
                                .destroyLoader(1);
                        loaderManager
                                .initLoader(1,
                                        null, this);
                    }
                }
            }
        }

    }

    /**
     * Removes the category panel views.
     */
    final void removeCategoryPanelViews() {

        AppLog.logMessage(TAG,
                "removeCategoryPanelViews(): mCurrentCategoryId " + currentCategoryId + " " + forceRefresh);
        // The panel is hidden and its buttons removed, while categoryButtons keeps the old array
        // until bindCategoryPanelViews replaces it.
        RelativeLayout layout = (RelativeLayout) rootView
                .findViewById(R.id.RelativeLayout_category_panel_main);
        layout.setVisibility(View.INVISIBLE);

        LinearLayout linearLayout = (LinearLayout) rootView
                .findViewById(R.id.Layout_category_panel_container);

        linearLayout.removeAllViews();

        ImageView dividerView = (ImageView) rootView.findViewById(R.id.ImageView_list_divider);
        dividerView.setVisibility(View.INVISIBLE);

    }

    /**
     * Bind category button views.
     */
    private void bindCategoryPanelViews() {

        AppLog.logMessage(TAG,
                "bindCategoryPanelViews(): mCurrentCategoryId " + currentCategoryId + " " + forceRefresh);

        // Does nothing when category_count is 0, leaving categoryButtons as it was. Otherwise it
        // inflates one button per stored title, picks currentCategoryId, highlights it, wires the
        // scroll arrows and saves the chosen title as the last category.
        int total = preferences.getInt("category_count", 0);
        if (total != 0) {

            RelativeLayout layout = (RelativeLayout) rootView
                    .findViewById(R.id.RelativeLayout_category_panel_main);
            layout.setVisibility(View.VISIBLE);

            final LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            LinearLayout linearLayout = (LinearLayout) rootView
                    .findViewById(R.id.Layout_category_panel_container);

            // Each button comes from its own inflated layout, and the next one is inflated after
            // the current one is added, so every array entry is a separate view.
            View buttonLayout = layoutInflater.inflate(R.layout.deals_category_panel_button, null);

            categoryButtons = new Button[total];

            final String lastCategorySelected = preferences.getString(
                    "LAST_CATEGORY_SELECTED_BY_USER", null);

            int selectedIndex = -1;

            for (int i = 0; i < total; i++) {

                categoryButtons[i] = (Button) buttonLayout
                        .findViewById(R.id.Button_category_panel);
                // Both the id and the tag equal the index, which categoryClickListener relies on
                // to map a click back to currentCategoryId.
                categoryButtons[i].setId(i);
                categoryButtons[i].setTag(Integer.valueOf(i));
                String category = preferences.getString("category_title"
                        + i, "");

                // Remember the index of the category last selected by the user.
                if (!TextUtils.isEmpty(lastCategorySelected) && !TextUtils.isEmpty(category)
                        && category.equalsIgnoreCase(lastCategorySelected)) {
                    // A saved My Deals choice counts only for a signed-in user; otherwise
                    // AppState.onlineCategoryIndex is used.
                    if (lastCategorySelected.equalsIgnoreCase("My Deals")) {
                        String loginId = preferences.getString("JALNOZA_LOGIN_ID", null);
                        if (loginId != null) {
                            selectedIndex = i;
                        } else {
                            selectedIndex = AppState.onlineCategoryIndex;
                        }
                    } else {
                        selectedIndex = i;
                    }
                }

                categoryButtons[i].setText(category);

                // currentCategoryId is assigned on every pass unless comingFromDetail or
                // forceRefresh is set. The value left after the loop therefore comes from the last
                // category alone: its index when it is My Deals for a signed-in user, otherwise
                // AppState.onlineCategoryIndex. The steps after the loop may still override it.
                if (!TextUtils.isEmpty(category)
                        && category.equalsIgnoreCase("My Deals")) {
                    String loginId = preferences.getString("JALNOZA_LOGIN_ID", null);
                    if (loginId == null) {
                        // Without a login the My Deals button is hidden, so it cannot be selected
                        // by a click.
                        categoryButtons[i].setVisibility(View.GONE);
                        if (!comingFromDetail && !forceRefresh) {
                            currentCategoryId = AppState.onlineCategoryIndex;
                        }

                    } else {
                        categoryButtons[i].setVisibility(View.VISIBLE);
                        if (!comingFromDetail && !forceRefresh) {
                            currentCategoryId = i;
                        }

                    }
                } else {
                    if (!comingFromDetail && !forceRefresh) {
                        currentCategoryId = AppState.onlineCategoryIndex;
                    }

                }

                // Kindle Tab - Increase text size.
                if (UiUtils.isKindle()) {

                    final int textSize = getResources().getInteger(
                            R.integer.kindle_category_panel_button_text_size);

                    categoryButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                }

                // Set the click listener.
                categoryButtons[i].setOnClickListener(categoryClickListener);
                linearLayout.addView(buttonLayout, ViewGroup.LayoutParams.WRAP_CONTENT);
                buttonLayout = layoutInflater.inflate(R.layout.deals_category_panel_button, null);
            }

            // forceRefresh is used up by this pass, so the next rebuild chooses the category
            // normally again.
            forceRefresh = false;

            // if coming from local and restoring category to default
            if (restoringCategory) {
                restoringCategory = false;
                currentCategoryId = defaultCategoryId;
            }

            // On launch, restore the category the user picked before.
            if (preferences.getBoolean("LAUNCH_USER_SELECTED_CATEGORY",
                    false)) {
                // selectedIndex stays -1 when no title matches the saved one, and then the
                // category chosen in the loop stays. Either way the launch flag is cleared below,
                // so this restore happens once.
                if (selectedIndex != -1) {
                    currentCategoryId = selectedIndex;

                    // TRACK NON DEFAULT CATEGORY VIEW
                    String lastSelectedCategoryName = preferences.getString("category_title"
                            + currentCategoryId, "");

                    // My Deals and Online count as default categories and are not reported as a
                    // non-default view.
                    if (!lastSelectedCategoryName.equalsIgnoreCase("My Deals")
                            && !lastSelectedCategoryName
                                    .equalsIgnoreCase("Online")) {
                        FlurryTracker.logNonDefaultCategoryView(getActivity(),
                                lastSelectedCategoryName);
                        AppsFlyerTracker.sendEvent(getActivity(),
                                R.string.analytics_event_non_default_category_view,
                                lastSelectedCategoryName);
                        GoogleAnalyticsTracker.trackNonDefaultCategoryView(getActivity(),
                                lastSelectedCategoryName);
                    }
                }
                preferences
                        .edit()
                        .putBoolean(
                                "LAUNCH_USER_SELECTED_CATEGORY",
                                false).commit();
            }

            // currentCategoryId must be below category_count here, because it indexes
            // categoryButtons directly.
            categoryButtons[currentCategoryId]
                    .setBackgroundResource(R.drawable.btn_category_panel_pressed);

            final ImageView imageView1 = (ImageView) rootView
                    .findViewById(R.id.ImageView_previous);
            final ImageView imageView2 = (ImageView) rootView
                    .findViewById(R.id.ImageView_next);
            final HorizontalScrollView scrollView = (HorizontalScrollView) rootView
                    .findViewById(R.id.ScrollView_category_panel);

            ViewTreeObserver vto = scrollView.getViewTreeObserver();

            // The panel width is known only after layout, so the offset is computed in a listener
            // that removes itself on its first call. For example, a panel 1200 px wide on a 720 px
            // display gives a maxScrollOffset of 480.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // width of the panel beyond the screen
                    maxScrollOffset = scrollView.getChildAt(0).getMeasuredWidth()
                            - getActivity().getWindowManager().getDefaultDisplay().getWidth();
                }
            });

            // Listen for the click on left scrolling arrow.
            imageView1.setOnClickListener(new ImageView.OnClickListener() {
                public void onClick(View v) {
                    scrollView.arrowScroll(View.FOCUS_LEFT);

                    // The left arrow hides at scroll position 0, and the right arrow hides only
                    // past maxScrollOffset. With the 480 example, a position of exactly 480 still
                    // shows the right arrow.
                    if (scrollView.getScrollX() == 0) {
                        imageView1.setVisibility(View.INVISIBLE);
                    } else {
                        imageView1.setVisibility(View.VISIBLE);
                    }

                    if (scrollView.getScrollX() > maxScrollOffset) {
                        imageView2.setVisibility(View.INVISIBLE);
                    } else {
                        imageView2.setVisibility(View.VISIBLE);
                    }

                }
            });

            // Listen for the click on right scrolling arrow.
            imageView2.setOnClickListener(new ImageView.OnClickListener() {
                public void onClick(View v) {
                    scrollView.arrowScroll(View.FOCUS_RIGHT);
                    if (scrollView.getScrollX() == 0) {
                        imageView1.setVisibility(View.INVISIBLE);
                    } else {
                        imageView1.setVisibility(View.VISIBLE);
                    }
                    if (scrollView.getScrollX() > maxScrollOffset) {
                        imageView2.setVisibility(View.INVISIBLE);
                    } else {
                        imageView2.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Returning false leaves the touch to the scroll view, so the arrows update without
            // blocking scrolling.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (scrollView.getScrollX() == 0) {
                        imageView1.setVisibility(View.INVISIBLE);
                    } else {
                        imageView1.setVisibility(View.VISIBLE);
                    }
                    if (scrollView.getScrollX() > maxScrollOffset) {
                        imageView2.setVisibility(View.INVISIBLE);
                    } else {
                        imageView2.setVisibility(View.VISIBLE);
                    }
                    return false;
                }
            });

            // The 100 ms delay lets the new buttons be laid out before the selected one takes
            // focus, and the focus makes the scroll view bring it into view.
            // Focusable-in-touch-mode is turned on only for the requestFocus call.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Move the focus to the selected category button.
                    categoryButtons[currentCategoryId].setFocusableInTouchMode(true);
                    categoryButtons[currentCategoryId].requestFocus();
                    categoryButtons[currentCategoryId].setFocusableInTouchMode(false);
                    categoryButtons[currentCategoryId].setFocusable(true);
                    updateCategoryScrollArrows();
                }
            }, 100L);

            // The divider under the panel is shown again, matching what removeCategoryPanelViews
            // hid.
            ImageView dividerView = (ImageView) rootView.findViewById(R.id.ImageView_list_divider);
            dividerView.setVisibility(View.VISIBLE);

            // update last saved to current
            saveLastCategory(currentCategoryId);

        }

    }

    /*
     * (non-Javadoc)
     * @see android.app.ListFragment#onListItemClick(android.widget.ListView,
     * android.view.View, int, long)
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Columns are read by position from a query with a null projection, so these indexes must
        // follow the column order of the deal table's rows.
        Cursor currentCursor = (Cursor) getListAdapter().getItem(position);

        if (currentCursor != null && currentCursor.getCount() > 0) {

            // Recording the position lets the adapter mark the opened row.
            dealListAdapter.setSelectedPosition(position);
            final Bundle historyBundle = new Bundle();

            // intent
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // Cursor values

            final String historyTitle = currentCursor.getString(3);
            final String originalPrice = currentCursor.getString(23);
            final String guid = currentCursor.getString(24);
            final String shortTitle = currentCursor.getString(13);
            final String couponCode = currentCursor.getString(20);
            final String historyItemId = currentCursor.getString(19);
            final String manuPartNumber = currentCursor.getString(18);
            final String expirationDate = currentCursor.getString(17);
            final String rebateExpirationDate = currentCursor
                    .getString(16);
            final String rebateUrl = currentCursor.getString(15);
            final String rebateAmount = currentCursor.getString(14);
            final String price = currentCursor.getString(10);
            final String pubDate = currentCursor.getString(6);
            final String content = currentCursor.getString(4);
            final String category = currentCursor.getString(9);
            final String shippingInfo = currentCursor.getString(5);
            final String buyUrl = currentCursor.getString(7);
            final String imageUrl = currentCursor.getString(2);
            final String vedorName = currentCursor.getString(11);

            String itemCategoryId = currentCursor.getString(21);
            String vedorItemCategoryId = currentCursor.getString(22);

            String brand = currentCursor.getString(8);

            intent.putExtra("deal_buy_url", buyUrl);
            intent.putExtra("deal_icon_url", imageUrl);
            intent.putExtra("deal_shipping_info",
                    shippingInfo);
            intent.putExtra("deal_category_name", category);
            intent.putExtra("deal_description", content);
            intent.putExtra("deal_sale_price", price);
            intent.putExtra("deal_publish_date", pubDate);
            intent.putExtra("deal_title", historyTitle);

            intent.putExtra("deal_rebate_amount",
                    rebateAmount);
            intent.putExtra("deal_rebate_url", rebateUrl);
            intent.putExtra(
                    "deal_rebate_expiration", rebateExpirationDate);
            intent.putExtra("deal_expiration", expirationDate);

            intent.putExtra(
                    "deal_manu_part_number", manuPartNumber);
            intent.putExtra("deal_news_id", historyItemId);
            intent.putExtra("deal_coupon_code", couponCode);
            intent.putExtra("deal_short_title", shortTitle);
            intent.putExtra("deal_vedor", vedorName);

            intent.putExtra("deal_item_category_id", itemCategoryId);
            intent.putExtra("deal_item_sub_category_id",
                    vedorItemCategoryId);

            intent.putExtra("deal_original_price", originalPrice);
            intent.putExtra("deal_guid", guid);
            intent.putExtra("deal_brand", brand);

            intent.setType("vnd.android.cursor.item/vnd.cyber_monday.dealsdetailactivity");

            // comingFromDetail is set before the detail activity starts, so the next onResume
            // keeps the current category and list.
            comingFromDetail = true;
            startActivity(intent);

            // Analytics and the history record run on a new thread, off the main thread. The
            // thread reads only appContext and the captured final values, and historyBundle is
            // filled only inside it.
            new Thread(new Runnable() {

                public void run() {

                    Context ctx = appContext;
                    String title = shortTitle;

                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put(ctx.getResources().getString(R.string.analytics_event_deal_clicked),
                            title);

                    FlurryTracker.logEventWithParams(ctx,
                            R.string.analytics_event_deal_clicked, param);

                    AppsFlyerTracker.sendEvent(appContext,
                            R.string.analytics_event_deal_clicked, shortTitle);

                    GoogleAnalyticsTracker.trackDealAlertClicked(appContext, shortTitle);

                    historyBundle.putString("HISTORY_TITLE", historyTitle);
                    historyBundle.putString("SHORT_TITLE", shortTitle);
                    historyBundle.putString("deal_coupon_code", couponCode);
                    historyBundle.putString("HISTORY_ITEM_ID", historyItemId);
                    historyBundle.putString("MANU_PART_NUMBER",
                            manuPartNumber);
                    historyBundle.putString("EXPIRATION_DATE", expirationDate);
                    historyBundle.putString("deal_rebate_expiration",
                            rebateExpirationDate);
                    historyBundle.putString("deal_rebate_url", rebateUrl);
                    historyBundle.putString("deal_rebate_amount", rebateAmount);
                    historyBundle.putString("PRICE", price);
                    historyBundle.putString("PUB_DATE", pubDate);
                    historyBundle.putString("CONTENT", content);
                    historyBundle.putString("CATEGORY", category);
                    historyBundle.putString("SHIPPING", shippingInfo);
                    historyBundle.putString("LINK", buyUrl);
                    historyBundle.putString("IMAGE_URL", imageUrl);
                    historyBundle.putString("HISTORY_TYPE",
                            "NewsHistory");
                    // The creation date is taken on this thread when the record is saved, not when
                    // the row was clicked.
                    historyBundle.putString("CREATION_DATE", HistoryHelper
                            .getCurrentDate());
                    historyBundle.putString("VENDER", vedorName);

                    AppLog.logMessage(TAG, "addToHistory");

                    HistoryHelper.saveHistory(appContext, historyBundle);

                }

            }).start();

        }

    }

    /**
     * Refresh deals.
     */
    private void refreshDeals() {

        AppLog.logMessage(TAG,
                "refreshDeals(): mCurrentCategoryId" + currentCategoryId + " " + forceRefresh);

        // Without a network, forceRefresh is dropped and only the error dialog shows. Otherwise
        // categoriesRefreshedKey is cleared, so checkUserRegistration leads to a new category
        // update and a deal download instead of the cached rows.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {

            forceRefresh = false;
            errorMessage = getResources().getString(R.string.network_not_available_msg);
            errorTitle = getResources().getString(R.string.network_not_available_title);
            showErrorDialog();
        } else {

            refreshHelper.clearCache();

            preferences.edit().putBoolean(AppState.categoriesRefreshedKey, false).commit();
            checkUserRegistration();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int,
     * android.os.Bundle)
     */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Id 13 builds the My Deals query. Any other id queries rows whose DEAL_CATEGORY_ID equals
        // currentCategoryId, read at the moment the loader is created.
        CursorLoader cursorLoader = null;

        if (id == 13) {

            loadedKeys.clear();
            String productIdsSelected = preferences.getString("PRODUCT_IDS_SELECTED", "");

            // The stored selection is turned into the list of category ids that are not selected.
            // For example, with categoryIds 1, 2 and 3 and PRODUCT_IDS_SELECTED 1,3 the result is
            // 2. With nothing selected every id is listed, and with everything selected the string
            // is empty.
            final int lenght = ProductPreferencesFragment.categoryIds.length;

            StringBuilder colaLookUpsSb = new StringBuilder();

            for (int lookupCounter = 0; lookupCounter < lenght; lookupCounter++) {

                if (!productIdsSelected.contains(ProductPreferencesFragment.categoryIds[lookupCounter])) {
                    colaLookUpsSb.append(ProductPreferencesFragment.categoryIds[lookupCounter]).append(",");
                }
            }

            productIdsSelected = "";
            if (colaLookUpsSb.length() > 0) {
                productIdsSelected = colaLookUpsSb.substring(0, colaLookUpsSb.length() - 1);
            }

            AppLog.logMessage(TAG, "initFilterRule()");

            // Rules come from AppState.filterRules. When that list is empty, the JSON saved under
            // FILTER_RULE_JSON_DATA is first handed to RuleParser. A JSONException is printed and
            // the query is built from whatever rules there are, and the empty progress dialog
            // shown here is closed in onLoadFinished.
            if (AppState.filterRules.isEmpty()) {

                String jsonData = preferences.getString("FILTER_RULE_JSON_DATA", "");
                try {

                    ProgressHelper.showProgress("", handler, getSherlockActivity());

                    RuleParser.parseRules(jsonData);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            final String queryString = buildFilterQuery(buildFilterRules(productIdsSelected));
            cursorLoader = new CursorLoader(getActivity(), DealTable.contentUri, null,
                    queryString, null, null);

        } else {

            cursorLoader = new CursorLoader(getActivity(), DealTable.contentUri, null,
                    "DEAL_CATEGORY_ID=?", new String[] {
                        "" + currentCategoryId
                    }, null);

        }

        return cursorLoader;

    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support
     * .v4.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader loader) {

        // Dropping the cursor keeps the adapter from reading a cursor the loader has released.
        dealListAdapter.swapCursor(null);

    }

    /**
     * Shows the error dialog.
     */
    final void showErrorDialog() {

        // Callers must set errorMessage first. It is compared with equals below, so a null message
        // cannot be shown. The title and message are read from the fields at the moment of the
        // call.
        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(getActivity());
        errorDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The first Search key press is consumed so it cannot act behind the dialog. Back
                // does nothing because the dialog is not cancelable.
                if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // When the message is the server connection text that onRequestResult sets for error code
        // 1, the title becomes the unable to connect label, whatever the caller set.
        if (errorMessage.equals(getResources().getString(R.string.toast_server_connection_error))) {
            errorTitle = getResources().getString(R.string.unable_to_connect_label);
        }
        errorDialogBuilder.setIcon(R.drawable.icon).setTitle(errorTitle)
                .setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        errorDialogBuilder.show();
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.ListFragment#onConfigurationChanged(android.content.res.Configuration
     * )
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the display width, so the arrows are recomputed against the new
        // maxScrollOffset.
        updateCategoryScrollArrows();
    }

    /**
     * Update category panel scrolling arrows based on current selection.
     */
    final void updateCategoryScrollArrows() {

        if (rootView != null) {

            final HorizontalScrollView scrollView = (HorizontalScrollView) rootView
                    .findViewById(R.id.ScrollView_category_panel);
            final ImageView imageView1 = (ImageView) rootView
                    .findViewById(R.id.ImageView_previous);
            final ImageView imageView2 = (ImageView) rootView
                    .findViewById(R.id.ImageView_next);

            // Same formula as the layout listener in bindCategoryPanelViews: the content width
            // minus the display width.
            maxScrollOffset = scrollView.getChildAt(0).getMeasuredWidth()
                    - getActivity().getWindowManager().getDefaultDisplay().getWidth();

            if (scrollView.getScrollX() == 0) {
                imageView1.setVisibility(View.INVISIBLE);
            } else {
                imageView1.setVisibility(View.VISIBLE);
            }
            if (scrollView.getScrollX() > maxScrollOffset) {
                imageView2.setVisibility(View.INVISIBLE);
            } else {
                imageView2.setVisibility(View.VISIBLE);
            }

        }
    }

    /*
     * (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListFragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        // The ad is destroyed before the fragment is, and the listener is removed so no result
        // arrives for a destroyed fragment.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        requestManager.removeListener(this);
        AppLog.logMessage(TAG, "onDestroy()");

        if (rootView != null) {
            final View rootLayout = rootView.findViewById(R.id.root_view_deals_screen);
            // The view tree under root_view_deals_screen is recycled through UiUtils and a garbage
            // collection is requested.
            UiUtils.recycleView(rootLayout);

            System.gc();
        }
    }

    /**
     * Show news details screen.
     * 
     * @param dealsItemId the deals item id
     */
    private void showDealsNewsDetails(String dealsItemId, String productValue,
            String alertId) {

        AppLog.logMessage(TAG, "showDealsNewsDetailsScreen()");

        // A dealsItemId of -1 selects the product path, which opens ProductDetailActivity with the
        // product value and alert id and no server call. Any other id is fetched as news details
        // with requestType 5.
        if (dealsItemId.equals("-1"))
        {
            Intent intent = new Intent(getActivity(),
                    ProductDetailActivity.class);
            intent.putExtra("productdetailtext", productValue);
            intent.putExtra("productalertid",
                    alertId);
            intent.putExtra("productdetailtype",
                    "productdetailsearch");

            startActivity(intent);
        }
        else
        {
            // alertId is stored on the fragment because successRunnable builds the detail intent
            // from these fields later, when the result arrives.
            this.alertId = alertId;

            AppLog.logMessage(TAG,
                    "callToGetNewsDetailsWS()");

            if (!NetworkUtils.isNetworkAvailable(getActivity())) // No network
            {
                errorMessage = getResources().getString(
                        R.string.network_not_available_msg);
                errorTitle = getResources().getString(
                        R.string.network_not_available_title);
                showErrorDialog();
            }
            else
            {
                ProgressHelper.showProgressById(R.string.progress_bar_please_wait,
                        handler,
                        getSherlockActivity());

                requestType = 5;
                requestManager.addListener(this);
                Bundle args = new Bundle();
                args.putString("deals_newsId", dealsItemId);

                requestId = requestManager.getNewsDetails(args);

            }
        }

    }

    /**
     * Save last category.
     * 
     * @param buttonId the button id
     */
    final void saveLastCategory(int buttonId) {
        // save last category

        final String lastCategorySelectedName = preferences.getString("category_title"
                + buttonId, "");
        // The title, not the index, is saved, and bindCategoryPanelViews matches titles ignoring
        // case, so the choice still applies when the category order changes. An index with no
        // stored title saves an empty string, which the restore code treats as no saved category.
        preferences.edit().putString("LAST_CATEGORY_SELECTED_BY_USER", lastCategorySelectedName).commit();

    }

    /**
     * Tracks the click on the current category.
     */
    private void trackCategoryClick() {
        // The title is looked up through PreferencesHelper and sent as the event parameter to
        // Flurry, AppsFlyer and Google Analytics. The EasyTracker event uses the same string as
        // both category and action, with a value of 0.
        String categoryTitle = PreferencesHelper.getPreferences(getActivity())
                .getString("category_title" + currentCategoryId, "");

        Context activity = getActivity();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(activity.getResources().getString(R.string.analytics_event_category_Clicked),
                categoryTitle);
        FlurryTracker.logEventWithParams(activity, R.string.analytics_event_category_Clicked, params);

        AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_category_Clicked,
                categoryTitle);

        Context trackerContext = getActivity();
        Resources resources = trackerContext.getResources();
        EasyTracker.getInstance().setContext(trackerContext);
        EasyTracker.getTracker().sendEvent(
                resources.getString(R.string.analytics_event_category_Clicked),
                resources.getString(R.string.analytics_event_category_Clicked), categoryTitle, 0L);
    }

    /**
     * Calls the web service for the Jalnoza registration.
     */
    final void handleLoginSuccess() {

        // Starts the Jalnoza login request as requestType 16 with worker mode 1. On success,
        // successRunnable opens the product preference screen or fetches express preferences.
        AppLog.logMessage(TAG, "callRegisterJalnozaAuth()");

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            errorMessage = getResources().getString(R.string.network_not_available_msg);
            errorTitle = getResources().getString(R.string.network_not_available_title);
            showErrorDialog();
        } else {
            ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler,
                    getSherlockActivity());
            Bundle args = new Bundle();
            args.putByte("janrainworkermode", (byte) 1);
            requestManager.addListener(this);
            requestType = 16;
            requestId = requestManager.requestJalnozaLogin(args);
        }
    }

}
