/*
 * Shows one store's local deals in a list. The rows come from LocalDealsCategoryTable through a
 * CursorLoader with id 9, and for the Stores category they are first refreshed by a RequestManager
 * download. checkDownloadPreconditions picks the path when the fragment starts and again on return
 * from the location settings screen; with downloadMode 13 it may go through
 * continueWithLocationFlow, which asks for location permission, sends the user to settings, waits
 * for a fix or falls back to launchEnterZipcodeScreen. downloadDeals registers the fragment as a
 * listener, and onRequestResult posts responseRunnable or errorRunnable to the main-thread
 * handler, where success reloads the cursor and failure shows dialog 1. Preferences persist the
 * entered zip code, a refusal of location access and a flag that sends later runs to the zip path,
 * and a share menu builds SMS, email, Twitter and Facebook messages from storeName.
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
import android.provider.Settings;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.core.LocalDealsCategoryIds;
import com.renritec.cyber_mondayandroid.rest.data.provider.LocalDealsCategoryTable;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestListener;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.location.GmsLocationHandler;
import com.renritec.cyber_mondayandroid.rest.location.LocationHandler;
import com.renritec.cyber_mondayandroid.rest.location.LocationProviderUtils;
import com.renritec.cyber_mondayandroid.rest.ui.phone.EnterZipcodeActivity;
import com.renritec.cyber_mondayandroid.rest.util.AppsFlyerTracker;
import com.renritec.cyber_mondayandroid.rest.util.FlurryTracker;
import com.renritec.cyber_mondayandroid.rest.util.NetworkUtils;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;
import com.renritec.cyber_mondayandroid.rest.util.ShareHelper;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jalnoza.android.engage.types.JRActivityObject;
import com.jalnoza.android.engage.types.JRImageMediaObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class LocalDealsDetailFragment extends SherlockListFragment

        implements LoaderManager.LoaderCallbacks, RequestListener {
    private static byte savedRequestType;
    /**
     * Created in onCreate on the main thread, so the runnables and progress calls posted to it run
     * on the UI thread even if onRequestResult is invoked from another thread.
     */
    Handler handler;
    /**
     * Set before each showDialog(1); the dialog shows it as the message and also compares it with
     * the server-connection string to pick a different title.
     */
    String errorMessage;
    String errorTitle;
    /**
     * Keys for the state written in onSaveInstanceState and read back in onCreate; the values must
     * stay in step between those two methods.
     */
    private final String savedCategoryIdKey = "SAVED_STATE_CATEGORY_ID";
    private final String savedStoreNameKey = "SAVED_STATE_STORE_NAME";
    private final String savedLinkKey = "SAVED_STATE_LINK";
    private final String savedDownloadModeKey = "SAVED_STATE_DOWNLOAD_MODE";
    /**
     * Stores whether the user was sent to the system location settings by dialog 9, so a recreated
     * fragment still rechecks the preconditions in onResume.
     */
    private final String fromSettingsKey = "is_from_settings_screen";
    private ViewGroup rootView;
    private LocalDealsDetailAdapter dealsAdapter;
    private static final String TAG = "LocalDealsDetailFragment";
    private int categoryId;
    String storeName;
    private String link;
    /**
     * Sent with each request. It is 11 after a location fix and 12 when a zip code is used. A
     * value of 13 taken from the intent makes checkDownloadPreconditions run the location or zip
     * checks before downloading, and -1 is the default when the intent has no extra.
     */
    byte downloadMode;
    boolean fromSettingsScreen = false;
    /**
     * The two trackers are alternatives: continueWithLocationFlow and removeLocationUpdates each
     * pick one by Google Play Services availability, the platform LocationHandler when it is
     * unavailable and GmsLocationHandler otherwise.
     */
    LocationHandler locationManagerTracker;
    private GmsLocationHandler fusedLocationTracker;
    private RequestManager requestManager;
    private LocalDealsDetailLocationObserver locationObserver;
    LocalDealsDetailLoginFragment socialShare;
    /**
     * The value -1 means no request is outstanding; onRequestResult ignores results whose id
     * differs and resets this to -1 once the matching result arrives.
     */
    private int pendingRequestId = -1;
    /**
     * Written by onRequestResult just before responseRunnable is posted, which then reads its
     * status and error message on the UI thread.
     */
    Bundle responseBundle;
    SharedPreferences prefs;
    /**
     * Fixed to 12 in onActivityCreated and passed to every adapter built, including the one
     * recreated in onLoadFinished.
     */
    private int adapterMode;

    private final Runnable responseRunnable;
    private final Runnable errorRunnable;
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * The three callbacks are assigned here because they are final fields and each one calls back
     * into this fragment's state.
     */
    public LocalDealsDetailFragment() {
        this.responseRunnable = new Runnable() {
            public final void run() {
                // A status of "Success" (case ignored) reloads the list; "Failure" dismisses
                // progress and shows the server's error_msg. Any other status, or none, takes
                // neither branch.
                final String response_status = responseBundle
                        .getString("response_status");
                if (response_status != null
                        && response_status.equalsIgnoreCase("Success")) {
                    // Progress is not dismissed here; onLoadFinished does that once the fresh
                    // cursor arrives.
                    reloadDeals();

                } else if (response_status != null
                        && response_status
                        .equalsIgnoreCase("Failure")) {
                    ProgressHelper.dismissProgress(handler);
                    errorMessage = responseBundle
                            .getString("error_msg");
                    // getResources throws on a detached fragment, and an empty server message
                    // would give an empty dialog, so both cases skip the dialog.
                    if (!TextUtils.isEmpty(errorMessage) && isAdded()) {
                        errorTitle = getResources().getString(R.string.dialog_error_title);
                        showDialog(1);
                    }

                }

            }
        };
        this.errorRunnable = new Runnable() {
            public final void run() {
                // Progress is dismissed before the isAdded check so the spinner does not stay up
                // when the fragment has already been detached.
                ProgressHelper.dismissProgress(handler);
                if (!isAdded()) {
                    return;
                }
                // Hides the list behind the error dialog; onLoadFinished makes it visible again on
                // the next successful load.
                getListView().setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(errorMessage)) {
                    errorTitle = getResources().getString(R.string.dialog_error_title);
                    showDialog(1);
                }
            }
        };
        this.cancelListener = new DialogInterface.OnCancelListener() {
            // Backing out of the location progress spinner stops the location updates started in
            // continueWithLocationFlow and falls back to zip code entry.
            public final void onCancel(DialogInterface dialog) {
                AppLog.logMessage(TAG, "ProgressBar : onCancel()");
                removeLocationUpdates();
                launchEnterZipcodeScreen();
            }
        };
    }

    /**
     * Receives a fix from the location observer. Mode 11 tells the request that the download is
     * location based rather than zip based.
     */
    void locationUpdated(Location location) {
        AppLog.logMessage(TAG, "  locationUpdated(): " + location);
        downloadMode = 11;
        downloadDeals();
    }

    @Override
    public void onLoadFinished(Loader loader, final Object data) {
        // Only loader id 9 is created in onCreateLoader, so any other id falls through the switch
        // with no effect.
        final Cursor cursor = (Cursor) data;
        final int id = loader.getId();
        Log.d(TAG, "onloadFinished");
        switch (id) {

            case 9:
                Log.d(TAG, "count is " + cursor.getCount());
                getListView().setVisibility(View.VISIBLE);
                ProgressHelper.dismissProgress(handler);
                // A new adapter is built on every load instead of only swapping the cursor, so
                // adapter state such as the selected position starts fresh after each reload.
                dealsAdapter = null;
                dealsAdapter = new LocalDealsDetailAdapter(this, getActivity(), adapterMode);
                setListAdapter(dealsAdapter);
                dealsAdapter.swapCursor(cursor);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // Built once per fragment; onResume initialises it with the current activity before any
        // share button can use it.
        this.socialShare = new LocalDealsDetailLoginFragment(this);
        this.requestManager = RequestManager.getInstance(getActivity());
        // A saved bundle takes precedence over the intent, so a recreated fragment keeps the same
        // category, store, link, mode and settings flag rather than rereading the launch intent.
        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getInt(savedCategoryIdKey);
            storeName = savedInstanceState.getString(savedStoreNameKey);
            link = savedInstanceState.getString(savedLinkKey);
            downloadMode = savedInstanceState.getByte(savedDownloadModeKey);
            fromSettingsScreen = savedInstanceState.getBoolean(fromSettingsKey);
        } else {
            final Intent arg = getActivity().getIntent();
            // A missing extra gives categoryId -1, which matches neither branch in
            // checkDownloadPreconditions, so nothing is loaded or downloaded.
            categoryId = (int) arg.getIntExtra("com.renritec.cyber_mondayandroid.localdealsdetail.categoryId", -1);
            storeName = (String) arg.getStringExtra("com.renritec.cyber_mondayandroid.localdealsdetail.storeName");
            link = (String) arg.getStringExtra("com.renritec.cyber_mondayandroid.localdealsdetail.link");
            downloadMode = (byte) arg.getByteExtra("com.renritec.cyber_mondayandroid.localdealsdetail.downloadMode", (byte) -1);
            // A fresh launch never starts in the return-from-settings state.
            fromSettingsScreen = false;
        }
        this.locationManagerTracker = new LocationHandler();
        this.fusedLocationTracker = new GmsLocationHandler();
        // The same observer instance is added to and removed from whichever tracker is in use, so
        // removeLocationUpdates can detach it.
        this.locationObserver = new LocalDealsDetailLocationObserver(this, (byte) 0);
        // Holds the zip code, the location-refused flag and the could-not-determine flag that
        // steer checkDownloadPreconditions and continueWithLocationFlow.
        this.prefs = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.preferences_name),
                Context.MODE_PRIVATE);


    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is not invoked, and the share item would never
        // appear.
        setHasOptionsMenu(true);
        // Inflated with no parent, so the layout params are set explicitly below to fill the
        // container.
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_list_with_spinner, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.rootView = rootView;

        getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
        // storeName was already set in onCreate, which runs before onCreateView.
        UiUtils.setActionBarTitle(storeName, getSherlockActivity());
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Single choice mode lets the adapter highlight the row chosen in onListItemClick.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapterMode = 12;
        this.dealsAdapter = new LocalDealsDetailAdapter(this, getActivity(), adapterMode);
        // An empty adapter is set before any data arrives, so the list is already bound when
        // onLoadFinished swaps in the cursor.
        setListAdapter(dealsAdapter);
        // Runs after the activity exists because the paths use getActivity, getListView and the
        // loader manager.
        checkDownloadPreconditions();

    }

    @Override
    public void onPause() {
        super.onPause();
        // While the progress dialog is showing, the listener stays attached so the pending result
        // can still arrive; otherwise a pending request stops reporting to this fragment once it
        // is paused.
        if (!ProgressHelper.isProgressShowing() && this.pendingRequestId != -1) {
            requestManager.removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-initialised on every resume so the share helper is bound to the current activity.
        this.socialShare.initialize(getActivity());
        if (fromSettingsScreen) {
            // Dialog 9 set fromSettingsScreen before opening settings; the flag is cleared only
            // after this call, so continueWithLocationFlow still sees it and goes to zip entry
            // instead of showing dialog 9 again when no provider has been enabled.
            checkDownloadPreconditions();
            fromSettingsScreen = false;


        }


    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {

        outState.putByte("savedStateRequestType", savedRequestType);
        outState.putInt(savedCategoryIdKey, categoryId);
        outState.putString(savedStoreNameKey, storeName);
        outState.putString(savedLinkKey, link);
        outState.putByte(savedDownloadModeKey, downloadMode);
        outState.putBoolean(fromSettingsKey, fromSettingsScreen);

        super.onSaveInstanceState(outState);

    }

    /**
     * Without a network it shows dialog 1, whose OK button finishes the activity. Otherwise it
     * shows a progress spinner if one is not already up, records the mode, and sends the request
     * with this fragment attached as listener.
     */
    final void downloadDeals() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            this.errorMessage = getResources().getString(
                    R.string.network_not_available_msg);
            this.errorTitle = getResources().getString(
                    R.string.network_not_available_title);
            showDialog(1);


        } else {
            if (!ProgressHelper.isProgressShowing()) {
                ProgressHelper.showProgressById(R.string.progress_bar_downloading_deals_server, this.handler, getSherlockActivity());

            }
            // A zip-based download sets the flag to 1, so the next mode-13 start in
            // checkDownloadPreconditions skips location and goes straight to
            // launchEnterZipcodeScreen.
            if (this.downloadMode == 12) {
                prefs.edit().putInt("LOCATION_COULD_NOT_DETERMINED_COUNT", 1).commit();
            }
            Bundle bundle = new Bundle();
            // The Stores query in onCreateLoader selects rows with category value "5", the same
            // number put here under the bundleId key.
            bundle.putInt("com.renritec.cyber_mondayandroid.localdeals.bundleId", 5);
            bundle.putByte("localdealsdownloadmode", downloadMode);
            bundle.putString("localdealsdetaillink", link);
            // The listener is added before the request starts, so a result delivered right away
            // still reaches onRequestResult.
            this.requestManager.addListener(this);
            this.pendingRequestId = this.requestManager.requestLocalDeals(bundle);
        }

    }

    @Override
    public final void onRequestResult(int requestId,
                                      final int resultCode, Bundle resultBundle) {
        // Results for other request ids are ignored. The listener is removed and the pending id
        // cleared before the isAdded check, so a detached fragment also stops waiting.
        if (requestId == this.pendingRequestId) {
            this.responseBundle = resultBundle;
            this.requestManager.removeListener(this);
            this.pendingRequestId = -1;
            if (!isAdded()) {
                ProgressHelper.dismissProgress(this.handler);
                return;
            }
            // A resultCode of -1 takes the error path: an error extra of 2 gives the parsing
            // message, 1 the server-connection message, and any other value or a null bundle the
            // generic response message.
            if (resultCode == -1) {
                if (resultBundle != null) {
                    final int errorCode = resultBundle
                            .getInt("com.renritec.cyber_mondayandroid.rest.renritec.extras.error", -1);

                    if (errorCode == 2) {
                        this.errorMessage = getResources().getString(
                                R.string.toast_parsing_error);
                    } else if (errorCode == 1) {
                        this.errorMessage = getResources()
                                .getString(
                                        R.string.toast_server_connection_error);
                    } else {
                        this.errorMessage = getResources().getString(
                                R.string.toast_response_error);
                    }
                } else {
                    this.errorMessage = getResources().getString(
                            R.string.toast_response_error);
                }
                // The UI work is posted rather than run here so dialogs and list changes happen on
                // the handler's thread.
                this.handler.post(this.errorRunnable);

            } else {
                this.handler.post(this.responseRunnable);
            }
        }

    }

    private void checkDownloadPreconditions() {

        AppLog.logMessage(TAG, "checkBusinessLogicToDownloadLocalDealsDetail");
        // LOCAL_DEALS_CATEGORY_ID_LOCAL (Local) is shown from the local provider only, with no
        // download. LOCAL_DEALS_CATEGORY_ID_STORES (Stores) downloads, after location or zip checks
        // when downloadMode is 13. Any other categoryId starts neither a load nor a download.
        if (categoryId == LocalDealsCategoryIds.LOCAL_DEALS_CATEGORY_ID_LOCAL) {
            prepareDealDetailListCursor();
        } else if (categoryId == LocalDealsCategoryIds.LOCAL_DEALS_CATEGORY_ID_STORES) {

            if (downloadMode == 13) {

                // The location flow runs only when the could-not-determine flag is not 1 and no
                // zip is saved. For example, a flag of 1 or a saved zip such as "10001" both lead
                // to launchEnterZipcodeScreen, which downloads at once when a zip is saved.
                if (prefs.getInt("LOCATION_COULD_NOT_DETERMINED_COUNT", 0) != 1
                        && TextUtils.isEmpty(prefs.getString("user_entered_zip", ""))) {


                    continueWithLocationFlow();
                } else {
                    launchEnterZipcodeScreen();

                }


            } else {
                downloadDeals();

            }

        }


    }


    /**
     * Called from responseRunnable after a successful download; reloading from the provider picks
     * up the rows that were just stored.
     */
    public final void reloadDeals() {
        prepareDealDetailListCursor();
    }

    private void prepareDealDetailListCursor() {
        Log.d(TAG, "Inside prepareDealDetailListCursor");

        if (isAdded()) {
            // Destroying first forces a new query; initLoader alone would reuse an existing loader
            // with id 9 and deliver its old cursor.
            getLoaderManager().destroyLoader(9);
            getLoaderManager().initLoader(9, null, this);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);
        // The adapter returns its cursor moved to the clicked row, so the column reads below come
        // from that row.
        Cursor item = (Cursor) getListAdapter().getItem(position);
        if (item != null && item.getCount() > 0) {
            dealsAdapter.setSelectedPosition(position);
            // Columns are read by index (7, 15 and 3), so they depend on the column order of
            // LocalDealsCategoryTable.
            String redirectUrl = item.getString(7);
            String couponCode = item.getString(15);
            // A row with no redirect URL opens nothing but is still highlighted and still logged
            // to analytics below.
            if (!TextUtils.isEmpty(redirectUrl)) {
                final Intent intent = new Intent(getActivity(), CustomWebViewActivity.class);
                intent.putExtra("show_bottom_bar", true);
                intent.putExtra("IS_FROM_LOCAL_DEALS_SCREEN", true);
                intent.putExtra("web_url", redirectUrl);
                intent.putExtra("title",
                        TextUtils.isEmpty(storeName) ? "" : storeName.trim());
                if (!TextUtils.isEmpty(couponCode)) {
                    intent.putExtra("coupon_code", couponCode);
                }
                startActivity(intent);
            }
            // The store id taken from column 3 is the value sent to all three analytics calls for
            // either category.
            final String storeId = item.getString(3);
            // Each category sends the same event name to Flurry, AppsFlyer and Google Analytics,
            // with the store id as the parameter; other categories log nothing.
            if (categoryId == LocalDealsCategoryIds.LOCAL_DEALS_CATEGORY_ID_LOCAL) {

                //flurry event logging
                FlurryTracker.logEventWithParams(getActivity(), R.string.analytics_event_spot_zot_coupon_entry_clicked,
                        new HashMap<String, String>() {
                            {
                                put(getActivity().getResources().getString(R.string.analytics_event_spot_zot_coupon_entry_clicked), storeId);
                            }
                        });
                //appsflyer tracking
                AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_spot_zot_coupon_entry_clicked,
                        storeId);
                //ga tracking
                Context context = getActivity();
                Resources resources = context.getResources();
                // The tracker needs a context before sendEvent, so setContext is called on every
                // click.
                EasyTracker.getInstance().setContext(context);
                EasyTracker.getTracker().sendEvent(resources.getString(R.string.analytics_event_spot_zot_coupon_entry_clicked),
                        resources.getString(R.string.analytics_event_spot_zot_coupon_entry_clicked),
                        storeId, 0L);


            } else if (categoryId == LocalDealsCategoryIds.LOCAL_DEALS_CATEGORY_ID_STORES) {
                //flurry event logging
                FlurryTracker.logEventWithParams(getActivity(), R.string.analytics_event_spot_zot_stores_entry_clicked,
                        new HashMap<String, String>() {
                            {
                                put(getActivity().getResources().getString(R.string.analytics_event_spot_zot_stores_entry_clicked), storeId);
                            }
                        });
                //appsflyer tracking
                AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_spot_zot_stores_entry_clicked,
                        storeId);
                //ga tracking
                Context context = getActivity();
                Resources resources = context.getResources();
                EasyTracker.getInstance().setContext(context);
                EasyTracker.getTracker().sendEvent(resources.getString(R.string.analytics_event_spot_zot_stores_entry_clicked),
                        resources.getString(R.string.analytics_event_spot_zot_stores_entry_clicked),
                        storeId, 0L);


            }


        }


    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;


        switch (id) {
            case 9:
                // Stores rows are matched by category alone. Every other category matches both
                // categoryId and storeName, so a null storeName would not match rows that have
                // one.
                if (categoryId == LocalDealsCategoryIds.LOCAL_DEALS_CATEGORY_ID_STORES) {
                    String selection = "LOCAL_DEALS_CATEGORY_ID=?";
                    loader = new CursorLoader(getActivity(),
                            LocalDealsCategoryTable.CONTENT_URI, null, selection,
                            new String[]{"5"}, null);
                } else {
                    String selection = "LOCAL_DEALS_CATEGORY_ID=? AND LOCAL_DEALS_STORE_NAME=?";
                    loader = new CursorLoader(getActivity(),
                            LocalDealsCategoryTable.CONTENT_URI, null, selection,
                            new String[]{categoryId + "", storeName}, null);

                }


                break;

        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader arg0) {
        // Releases the adapter's reference to the cursor the loader is about to close.
        dealsAdapter.swapCursor(null);

    }

    //start adding methods of share option menu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The share item is added on top of whatever the activity's menu already holds.
        inflater.inflate(R.menu.share_menu_items, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share:
                // Sharing needs the network; without it dialog 1 is shown, and its OK button
                // finishes the activity.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    this.errorMessage = getResources().getString(
                            R.string.network_not_available_msg);
                    this.errorTitle = getResources().getString(
                            R.string.network_not_available_title);
                    showDialog(1);
                } else {
                    final Dialog shareDialog = new Dialog(getActivity());
                    shareDialog.setContentView(R.layout.dialog_product_share);
                    shareDialog
                            .setTitle(getResources().getString(R.string.share_dialog_title));
                    ((Button) shareDialog.findViewById(R.id.share_close_button))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {

                                    shareDialog.dismiss();
                                }
                            });
                    ((Button) shareDialog.findViewById(R.id.open_browser_button))
                            .setVisibility(View.GONE);

                    Button textButton = ((Button) shareDialog.findViewById(R.id.share_text_button));
                    // The SMS button is hidden when UiUtils.isKindle() is true and shown
                    // otherwise.
                    if (UiUtils.isKindle()) {
                        textButton.setVisibility(View.GONE);
                    } else {
                        textButton.setVisibility(View.VISIBLE);
                    }
                    textButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // The raw storeName goes into the first format argument and the
                            // URL-encoded one into the second. For example, "Joe's Pizza" becomes
                            // "Joe%27s+Pizza"; if encoding fails, the raw name is used for both.
                            String storeName = LocalDealsDetailFragment.this.storeName;
                            try {
                                storeName = URLEncoder.encode(LocalDealsDetailFragment.this.storeName, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            String result = String.format(getResources().getString(
                                    R.string.share_local_detail_coupon_text), LocalDealsDetailFragment.this.storeName, storeName);
                            ShareHelper.shareViaSms(getActivity(), result);
                            ProgressHelper.dismissProgress(handler);
                            shareDialog.dismiss();

                        }
                    });
                    ((Button) shareDialog.findViewById(R.id.share_email_button))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {

                                    String storeName = LocalDealsDetailFragment.this.storeName;
                                    try {
                                        storeName = URLEncoder.encode(LocalDealsDetailFragment.this.storeName, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    String subject = String.format(getResources().getString(R.string.share_local_detail_coupon_title),
                                            LocalDealsDetailFragment.this.storeName);
                                    String result = String.format(getResources().getString(
                                            R.string.share_local_detail_coupon_text), LocalDealsDetailFragment.this.storeName, storeName);
                                    ShareHelper.sendEmail(getActivity(), subject, result);
                                    shareDialog.dismiss();

                                }
                            });
                    ((Button) shareDialog.findViewById(R.id.share_twitter_button))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    String storeName = LocalDealsDetailFragment.this.storeName;
                                    try {
                                        storeName = URLEncoder.encode(LocalDealsDetailFragment.this.storeName, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // The Twitter text may contain markup, so Html.fromHtml turns
                                    // it into plain text before it becomes both the activity text
                                    // and the user content.
                                    CharSequence shareMessage = Html.fromHtml(String.format(getResources().getString(
                                            R.string.share_local_detail_coupon_twitter_text), LocalDealsDetailFragment.this.storeName, storeName));

                                    JRActivityObject activity = new JRActivityObject(shareMessage.toString(),
                                            "http://www.deals.example/load-app.htm");
                                    activity.setUserGeneratedContent(shareMessage.toString());
                                    String[] providerName = {"twitter"};
                                    socialShare.showShareDialog(activity, getActivity(), providerName);
                                    shareDialog.dismiss();

                                }
                            });
                    ((Button) shareDialog.findViewById(R.id.share_facebook_button))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    String storeName = LocalDealsDetailFragment.this.storeName;
                                    try {
                                        storeName = URLEncoder.encode(LocalDealsDetailFragment.this.storeName, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // For Facebook the formatted text becomes the user content, a
                                    // fixed resource string the description, and the title subject
                                    // the title, with an image attached.
                                    CharSequence shareMessage = getResources().getString(R.string.share_local_coupon_facebook_url);
                                    String subject = String.format(getResources().getString(R.string.share_local_detail_coupon_title),
                                            LocalDealsDetailFragment.this.storeName);
                                    String result = String.format(getResources().getString(
                                            R.string.share_local_detail_coupon_text), LocalDealsDetailFragment.this.storeName, storeName);
                                    JRActivityObject activity;
                                    activity = new JRActivityObject("",
                                            "http://www.deals.example/load-app.htm");
                                    activity.setUserGeneratedContent(result);
                                    activity.setDescription(shareMessage.toString());
                                    activity.setTitle(subject);
                                    activity.setMedia(new JRImageMediaObject(
                                            "http://www.deals.example/images/ted.png",
                                            "http://www.deals.example/load-app.htm"));
                                    String[] providerName = {"facebook"};
                                    socialShare.showShareDialog(activity, getActivity(), providerName);
                                    shareDialog.dismiss();

                                }
                            });

                    shareDialog.show();
                }

                break;

            case android.R.id.home:
                // CLEAR_TOP removes the activities above an existing HomeTabActivity instead of
                // stacking a new copy on top of them.
                final Intent intent = new Intent(getActivity(), HomeTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
        // The superclass result is returned for every item, including the two handled here.
        return super.onOptionsItemSelected(item);
    }

    //end share option menu

    final void showDialog(final int id) {

        // Builds a non-cancelable alert for the given id. Ids 1, 8, 9, 10 and 35 are handled; any
        // other id shows a bare dialog with no text or buttons.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first press of the search key is consumed; repeats and all other keys
                // pass through to the dialog.
                if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        switch (id) {
            case 1:


                // The server-connection message gets its own title, replacing whatever errorTitle
                // was set before.
                if (this.errorMessage.equals(getResources().getString(
                        R.string.toast_server_connection_error))) {
                    this.errorTitle = getResources().getString(
                            R.string.unable_to_connect_label);
                }
                dialog.setIcon(R.drawable.icon).setTitle(this.errorTitle)
                        .setMessage(this.errorMessage)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public final void onClick(
                                            DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // Every error dialog ends the screen, so the user always
                                        // leaves through it after an error.
                                        getActivity()
                                                .finish();
                                    }
                                });
                break;
            case 8:
                dialog.setIcon(R.drawable.renritec_dialog_logo)
                        .setTitle(" ")
                        .setMessage(
                                getResources().getString(
                                        R.string.dialog_location_access_permission_message))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.btn_allow),
                                new DialogInterface.OnClickListener() {
                                    public final void onClick(
                                            DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // Records the permission through the tracker before
                                        // continuing, so continueWithLocationFlow now passes its
                                        // permission check instead of showing this dialog again.
                                        locationManagerTracker
                                                .markGpsPermissionGranted(getActivity());
                                        continueWithLocationFlow();

                                    }
                                })
                        .setNegativeButton(R.string.btn_dont_allow,
                                new DialogInterface.OnClickListener() {
                                    public final void onClick(
                                            DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // The refusal is persisted, so later runs of
                                        // continueWithLocationFlow go straight to zip entry
                                        // without asking again.
                                        prefs.edit().putBoolean("LOCATION_NOT_ALLOWED_BY_USER", true).commit();
                                        launchEnterZipcodeScreen();

                                    }
                                });
                break;

            case 9:
                dialog.setIcon(R.drawable.renritec_dialog_logo)
                        .setTitle(" ")
                        .setMessage(
                                getResources().getString(
                                        R.string.gps_setting_msg))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public final void onClick(
                                            DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        startActivity(new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        // Set after starting the settings screen, so onResume
                                        // reruns checkDownloadPreconditions when the user comes
                                        // back.
                                        fromSettingsScreen = true;
                                    }
                                })
                        .setNegativeButton(R.string.description_cancel,
                                new DialogInterface.OnClickListener() {
                                    public final void onClick(
                                            DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        launchEnterZipcodeScreen();

                                    }
                                });
                break;

            case 10:
                dialog.setIcon(R.drawable.renritec_dialog_logo)
                        .setTitle(" ")
                        .setMessage(getActivity().getResources().getString(R.string.dialog_no_location_provider_found))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public final void onClick(
                                            DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        launchEnterZipcodeScreen();
                                    }
                                });
                break;

            case 35:

                // The message depends on whether the network location provider is enabled.
                String message = LocationProviderUtils.isNetworkProviderEnabled(getActivity()) ? getActivity()
                        .getResources().getString(R.string.dialog_no_location_found)
                        : getActivity().getResources().getString(R.string.dialog_no_location_found_wifi_disable);
                dialog.setIcon(R.drawable.icon).setTitle(getResources().getString(R.string.dialog_no_location_found_title))
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public final void onClick(
                                            DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // Setting the flag to 1 makes later mode-13 starts skip
                                        // the location flow in checkDownloadPreconditions.
                                        prefs.edit().putInt("LOCATION_COULD_NOT_DETERMINED_COUNT", 1).commit();
                                        launchEnterZipcodeScreen();
                                    }
                                });
                break;


        }
        dialog.show();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rootView != null) {
            // Recycles the views under the root before the fragment goes away, then asks the
            // runtime to collect garbage.
            UiUtils.recycleView(rootView.findViewById(R.id.root_view_deals_screen));
            System.gc();
        }

    }

    final void removeLocationUpdates() {
        AppLog.logMessage(TAG, "removeLocationUpdate()");

        // Uses the same Play Services test as continueWithLocationFlow, so it detaches the
        // observer from the tracker that was started.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS) {
            this.locationManagerTracker.deleteObserver(this.locationObserver);
            this.locationManagerTracker.stopLocating((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
        } else {
            this.fusedLocationTracker.deleteObserver(this.locationObserver);
            fusedLocationTracker.unregister();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        AppLog.logMessage(TAG, "onActivityResult()");
        // Only request 21 (zip entry) with result 22 is handled. A non-empty zip downloads in mode
        // 12; an empty one shows an error dialog whose OK button finishes the activity.
        switch (requestCode) {
            case 21:
                switch (resultCode) {
                    case 22:
                        if (!TextUtils.isEmpty(intent.getStringExtra("user_entered_zip"))) {
                            downloadMode = 12;
                            downloadDeals();
                        } else {
                            errorTitle = getResources().getString(R.string.dialog_error_title);
                            errorMessage = getResources().getString(R.string.dialog_no_location_set);
                            // When UiUtils.isKindle() is true, the error text asks for a zip code
                            // instead of a location.
                            if (UiUtils.isKindle()) {
                                errorMessage = getResources().getString(R.string.dialog_no_zipcode_set);
                            }
                            showDialog(1);
                        }

                }
        }


    }

    /**
     * Without permission it goes to zip entry if UiUtils.isKindle() is true or the user refused
     * before, and shows dialog 8 otherwise. With permission and a stale fix it starts location
     * updates if a provider is on, or sends the user to settings. With permission and a recent fix
     * it downloads in mode 11 right away.
     */
    final void continueWithLocationFlow() {

        AppLog.logMessage(TAG, "continueWithLocationFlow");
        if (!this.locationManagerTracker.hasGpsPermission(getActivity())) {
            boolean isLocationPermissionNotAllowed = prefs.getBoolean("LOCATION_NOT_ALLOWED_BY_USER", false);

            if (UiUtils.isKindle() || isLocationPermissionNotAllowed) {
                launchEnterZipcodeScreen();
            } else {
                showDialog(8);
            }
        } else if (LocationHandler
                .isGpsFixStale(getActivity())) {
            // With no provider enabled, dialog 9 offers the settings screen, unless the user has
            // just returned from there, in which case zip entry is used.
            if (LocationProviderUtils.isAnyProviderEnabled(getActivity())) {
                // The progress spinner takes cancelListener, so backing out stops updates and
                // moves to zip entry.
                ProgressHelper.showLocationProgress(getSherlockActivity(), this.handler, this.cancelListener);

                AppLog.logMessage(TAG, "requestLocationUpdate()");
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS) {
                    this.locationManagerTracker.addObserver(this.locationObserver);

                    // A return of -1 from startLocating means no updates started: the observer is
                    // removed, the spinner dismissed and dialog 10 shown.
                    if (this.locationManagerTracker.startLocating(getActivity().
                            getApplicationContext(), (LocationManager) getActivity()
                            .getSystemService(Context.LOCATION_SERVICE)) == -1) {
                        removeLocationUpdates();
                        ProgressHelper.dismissProgress(this.handler);
                        showDialog(10);
                    }
                } else {
                    this.fusedLocationTracker.addObserver(this.locationObserver);
                    // Registration uses the application context, so the tracker does not hold a
                    // reference to the activity.
                    fusedLocationTracker.register(getActivity().getApplicationContext());
                }


            } else {
                if (fromSettingsScreen) {
                    launchEnterZipcodeScreen();
                } else {
                    showDialog(9);
                }
            }


        } else {
            // A recent enough fix is reused without asking for new updates.
            downloadMode = 11;
            downloadDeals();
        }

    }

    final void launchEnterZipcodeScreen() {
        // A saved zip skips the entry screen and downloads in mode 12 at once. Otherwise the
        // spinner is dismissed and EnterZipcodeActivity starts with request 21, whose result
        // onActivityResult handles.
        if (!TextUtils.isEmpty(prefs.getString("user_entered_zip", ""))) {
            downloadMode = 12;
            downloadDeals();
        } else {
        AppLog.logMessage("LocalDealsDetailFragment", "launchEnterZipcodeScreen");
            ProgressHelper.dismissProgress(handler);
        Intent intent = new Intent(getActivity(), EnterZipcodeActivity.class);
        startActivityForResult(intent, 21);
    }
    }


}
