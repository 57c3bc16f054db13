/*
 * Shows the locally stored history list (news, product, QR code and wish entries) from a content
 * provider through a CursorLoader, opens a detail screen for a tapped entry, and deletes either
 * every entry or the rows picked after a left swipe. On each resume that is not a return from a
 * detail screen, it runs a server chain steered by the static requestMode byte: category sync,
 * then showNextScreen, which shows a login dialog, opens the preference screen or calls
 * syncHistoryToServer. That upload runs once and then pages history, and each success reloads the
 * loader. Every request registers this fragment as listener and stores pendingRequestId, so
 * onRequestResult can post onResponseSuccess or onResponseFailure, which branch on requestMode.
 * Error dialogs read the errorMessage and errorTitle fields, which callers set just before
 * showDialog.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.renritec.cyber_mondayandroid.rest.data.provider.HistoryTable;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestListener;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.ui.phone.DealsDetailActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductDetailActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductPreferenceActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ShoppingAlertListActivity;
import com.renritec.cyber_mondayandroid.rest.util.AppsFlyerTracker;
import com.renritec.cyber_mondayandroid.rest.util.BitmapManager;
import com.renritec.cyber_mondayandroid.rest.util.FlurryTracker;
import com.renritec.cyber_mondayandroid.rest.util.HistoryHelper;
import com.renritec.cyber_mondayandroid.rest.util.NetworkUtils;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;
import com.renritec.cyber_mondayandroid.rest.util.SwipeGestureListener;
import com.renritec.cyber_mondayandroid.rest.util.SwipeListener;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;
import com.google.analytics.tracking.android.EasyTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class HistoryFragment extends SherlockListFragment implements LoaderCallbacks, RequestListener, SwipeListener {

    /**
     * Loader id given to the LoaderManager; onCreateLoader and onLoadFinished act only on this id
     * and ignore any other.
     */
    private static final int HISTORY_LOADER_ID = 11;
    private static final int DIALOG_ERROR = 1;
    /**
     * Shares the value 29 with PRODUCT_PREFERENCE_REQUEST_CODE, but one is only switched on in
     * showDialog and the other is only an activity request code, so the two never meet.
     */
    private static final int DIALOG_SELECT_ITEM_TO_DELETE = 29;
    private static final int DIALOG_ID_HISTORY_LIST_EMPTY = 33;
    private static final int DIALOG_ID_CLEAR_SETTING = 34;
    private static final int PRODUCT_PREFERENCE_REQUEST_CODE = 29;

    Handler handler;
    RequestManager requestManager;
    /**
     * Id of the one request this fragment waits for, or -1 when none is pending; onRequestResult
     * drops results whose id differs.
     */
    int pendingRequestId = -1;
    String errorMessage;
    String errorTitle;
    /**
     * Static, so one value is shared by every instance of this fragment. Values set here: 1
     * history page, 3 delete all, 4 delete selected, 5 history upload, 9 category sync, 16 login,
     * 26 express preferences; both response runnables branch on it.
     */
    static byte requestMode;
    /**
     * Result bundle of the last matched request, set in onRequestResult before onResponseSuccess
     * is posted.
     */
    Bundle responseData;
    /**
     * Paging state as returned by the server in mode 1; requestNextPage sends all three back, and
     * the list footer is added only while hasNextPage is true.
     */
    boolean hasNextPage;
    String nextPage;
    String currentPage;
    /**
     * Row count of the cursor last delivered to onLoadFinished, 0 for a null cursor; the delete
     * menu uses it to choose between the confirmation and the empty-list dialog.
     */
    private int itemCount;
    /**
     * True until a left swipe: delete then removes all history. False means only the adapter's
     * selected ids are deleted. resetSwipeParameter sets it back to true.
     */
    private boolean deleteAllMode = true;
    /**
     * Read by other code through isSwipeActive; set by onSwipeLeft and cleared by
     * resetSwipeParameter.
     */
    private boolean swipeActive = false;
    private SimpleDateFormat isoDateFormat;
    private SimpleDateFormat displayDateFormat;
    private View footerView;
    /**
     * Zero until the first load finishes, after which onLoadFinished sets it to 3 for every new
     * adapter.
     */
    private int adapterMode;
    private HistoryCursorAdapter adapter;
    /**
     * Set by onItemTap so the next onResume skips the whole request chain once and then clears
     * itself.
     */
    private boolean returningFromDetail = false;
    private ViewGroup rootView;
    BitmapManager imageManager;
    private TextView emptyView;
    private HistoryAuthCallback navigator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it is bound to the main thread's looper; the response runnables
        // and the progress helper post through it.
        handler = new Handler();
        requestManager = RequestManager.getInstance(getActivity());
        // Used by formatSectionTitle: the first pattern reads a year-month-day string, the second
        // writes weekday name, month name and day number in the default locale.
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        displayDateFormat = new SimpleDateFormat("EEEE, MMMM d");
        navigator = new HistoryAuthCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Inflating with a null parent drops the layout's root parameters, which is why they are
        // set again by hand just below.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_history_screen, null);
        // Reset root view LayoutParams
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = (TextView) rootView.findViewById(R.id.textView_empty_shopping_list);
        SharedPreferences prefs = PreferencesHelper.getPreferences(getActivity());
        // Counts how often this screen was created. It increments only while the stored value is
        // 10 or less, so it stops at 11. Trace: first view gives 1 and enables the helper, views 2
        // to 9 disable it, the tenth gives 10 and the eleventh 11, both enabling it, and from then
        // on 11 stays and it remains enabled.
        int value = prefs.getInt("SHOWN_JALNOZA_COUNTER_FOR_HISTORY", 0);
        if (value <= 10) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("SHOWN_JALNOZA_COUNTER_FOR_HISTORY", ++value).commit();
        }
        boolean value1 = value == 1;
        value1 = value1 || value >= 10;
        // showNextScreen reads this flag to show the login dialog once and then clears it.
        HistoryHelper.enabled = value1;
        UiUtils.setActionBarTitle(getString(R.string.label_tab_shopping_list), getSherlockActivity());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so no request result reaches this fragment after it is destroyed.
        requestManager.removeListener(this);
        if (rootView != null) {
            UiUtils.recycleView(rootView.findViewById(R.id.root_view_history_list_screen));
            System.gc();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.logMessage("HistoryFragment", "onPause()");
        // The listener is kept while a progress dialog is showing, so a running request can still
        // deliver its result; otherwise a pending request is dropped when the screen pauses.
        if (!ProgressHelper.isProgressShowing() && pendingRequestId != -1) {
            requestManager.removeListener(this);
        }
        // Leaving the screen also leaves swipe-selection mode; adapter is already set by
        // onActivityCreated at this point.
        resetSwipeParameter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from a detail screen.
        navigator.initialize(getActivity());
        if (!returningFromDetail) {
            SharedPreferences prefs = PreferencesHelper.getPreferences(getActivity());
            // Until the category timestamp flag is set, a category sync (mode 9) runs first; its
            // success and its failure both continue to showNextScreen.
            if (!prefs.getBoolean("TIME_STAMP_CATEGORY_DOWNLOADED", false)) {
                // Offline, only an error is shown and the local table is loaded; no request is
                // sent.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    errorMessage = getResources().getString(R.string.network_not_available_msg);
                    errorTitle = getResources().getString(R.string.network_not_available_title);
                    showDialog(DIALOG_ERROR);
                    reloadHistoryLoader();
                } else {
                    ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getActivity());
                    Bundle params = new Bundle();
                    requestMode = 9;
                    requestManager.addListener(this);
                    pendingRequestId = requestManager.requestCategorySync(params);
                }
            } else {
                // Categories already present: go straight to login, preference or history sync.
                showNextScreen();
            }
        } else {
            // Back from a detail screen: keep the current list and skip the chain this one time.
            returningFromDetail = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paging starts at page "1" with no next page, so no footer appears until a mode 1
        // response says otherwise.
        hasNextPage = false;
        nextPage = "1";
        currentPage = "1";
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Starts with a null cursor; the list stays empty until the loader delivers a cursor and
        // onLoadFinished replaces this adapter.
        adapter = new HistoryCursorAdapter(this, getActivity(), null, adapterMode);
        ListView list = getListView();
        SwipeGestureListener swipeGestureListener = new SwipeGestureListener();
        // The gesture listener reports back into this fragment through the SwipeListener methods,
        // onSwipeLeft, onSwipeRight and onItemTap.
        swipeGestureListener.setListener(this);
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), swipeGestureListener);
        list.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the detector returns true the ListView does not get the event, so a
                // consumed gesture does not also scroll or click the list.
                return gestureDetector.onTouchEvent(event);
            }
        });
        setListAdapter(adapter);
    }

    final void reloadHistoryLoader() {
        // Destroying first forces a fresh query; initLoader on an existing id would reuse that
        // loader and its last cursor.
        getLoaderManager().destroyLoader(HISTORY_LOADER_ID);
        getLoaderManager().initLoader(HISTORY_LOADER_ID, null, this);
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {
        Loader loader = null;
        switch (loaderId) {
            case HISTORY_LOADER_ID:
                // Newest creation date first; within one date by type ascending, then newest row
                // id first.
                String sortOrder = "CREATION_DATE desc, HISTORY_TYPE asc, _id desc ";
                loader = new CursorLoader(getActivity(), HistoryTable.contentUri, null, null, null, sortOrder);
        }
        // Null for any id other than HISTORY_LOADER_ID.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        Cursor cursor = (Cursor) o;
        switch (loader.getId()) {
            case HISTORY_LOADER_ID:
                // Each finished load builds a new adapter on the new cursor, so per-adapter state
                // is not carried over.
                adapter = null;
                adapterMode = 3;
                adapter = new HistoryCursorAdapter(this, getActivity(), cursor, adapterMode);
                setListAdapter(adapter);
                if (cursor != null) {
                    itemCount = cursor.getCount();
                } else {
                    itemCount = 0;
                }
                // The empty-list text is shown only when the cursor has no rows or is null.
                if (itemCount == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                adapter.swapCursor(cursor);
                // The see-more footer appears only for a logged-in user (login id stored) whose
                // last history page said there is a next page; otherwise any old footer is
                // removed.
                if (PreferencesHelper.getPreferences(getActivity()).getString("JALNOZA_LOGIN_ID", null) != null && hasNextPage) {
                    if (footerView != null) {
                        // Removing the previous footer first keeps the list from showing two
                        // see-more rows after repeated loads.
                        getListView().removeFooterView(footerView);
                    }
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    footerView = inflater.inflate(R.layout.list_header, null);
                    TextView listHeader = (TextView) footerView.findViewById(R.id.TextView_list_header_title);
                    listHeader.setGravity(17);
                    if (UiUtils.isTablet(getActivity())) {
                        listHeader.setPadding(0, 10, 0, 10);
                    }
                    listHeader.setText(getResources().getString(R.string.label_see_more_results));
                    listHeader.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Tapping see-more while offline only shows the error; online it asks
                            // for the next page (mode 1), whose success reloads this loader.
                            if (!NetworkUtils.isNetworkAvailable(HistoryFragment.this.getActivity())) {
                                errorMessage = HistoryFragment.this.getResources().getString(R.string.network_not_available_msg);
                                errorTitle = HistoryFragment.this.getResources().getString(R.string.network_not_available_title);
                                showDialog(DIALOG_ERROR);
                            } else {
                                requestNextPage();
                            }
                        }
                    });
                    getListView().addFooterView(footerView);
                    // The adapter is set again after adding or removing the footer so the ListView
                    // rebuilds its wrapping of the adapter with the current footer.
                    setListAdapter(adapter);
                } else if (footerView != null) {
                    getListView().removeFooterView(footerView);
                    setListAdapter(adapter);
                }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Releases the cursor the loader is about to close, so the adapter no longer reads from
        // it.
        adapter.swapCursor(null);
    }

    @Override
    public final void onRequestResult(final int requestId, final int resultCode, final Bundle response) {
        // Results for any other request id are ignored, including results arriving after
        // pendingRequestId was cleared.
        if (requestId == pendingRequestId) {
            ProgressHelper.dismissProgress(handler);
            // Stored before posting, because onResponseSuccess reads it later on the handler's
            // thread.
            responseData = response;
            requestManager.removeListener(this);
            // Cleared so a repeated callback with the same id is ignored.
            pendingRequestId = -1;
            // A result code of -1 marks a failed request
            if (resultCode != -1) {
                // Posting moves the follow-up onto the handler's thread, the main thread on which
                // the handler was created.
                handler.post(onResponseSuccess);
            } else {
                if (response != null) {
                    // Error code 2 selects the parsing message, 1 the server connection message
                    // (which later gets its own dialog title), anything else or a missing code the
                    // generic response message.
                    int errorNum = response.getInt("com.renritec.cyber_mondayandroid.rest.renritec.extras.error", -1);
                    if (errorNum == 2) {
                        errorMessage = getResources().getString(R.string.toast_parsing_error);
                    } else if (errorNum == 1) {
                        errorMessage = getResources().getString(R.string.toast_server_connection_error);
                    } else {
                        errorMessage = getResources().getString(R.string.toast_response_error);
                    }
                } else {
                    errorMessage = getResources().getString(R.string.toast_response_error);
                }
                handler.post(onResponseFailure);
            }
        }
    }

    /**
     * The success chain reads responseData, which onRequestResult sets before posting this
     * runnable.
     */
    private final Runnable onResponseSuccess = new Runnable() {
        public final void run() {
            // A status that is neither Success nor Failure, or is missing, ends the chain
            // silently. The progress dialog was already dismissed in onRequestResult.
            String responseStatus = responseData.getString("response_status");
            // Status is compared without regard to case; only Success continues the chain by mode.
            if (responseStatus != null && responseStatus.equalsIgnoreCase("Success")) {
                SharedPreferences prefs = PreferencesHelper.getPreferences(getActivity());
                // Mode 1, history page: store the server's paging values and reload the local
                // list.
                if (requestMode == 1) {
                    hasNextPage = responseData.getBoolean("next");
                    nextPage = responseData.getString("nextPage");
                    currentPage = responseData.getString("page");
                    reloadHistoryLoader();
                } else if (requestMode == 3) {
                    hasNextPage = false;
                    reloadHistoryLoader();
                } else if (requestMode == 4) {
                    onSelectedHistoryDeleted();
                } else if (requestMode == 9) {
                    // Mode 9, category sync done: continue to login, preference or history sync.
                    showNextScreen();
                } else if (requestMode == 5) {
                    // Mode 5, upload done: setting SEND_ALL_HISTORY_ONCE makes later calls to
                    // syncHistoryToServer skip the upload and only page history.
                    prefs.edit().putBoolean("SEND_ALL_HISTORY_ONCE", true).commit();
                    requestNextPage();
                } else if (requestMode == 16) {
                    boolean isExistingUser = prefs.getBoolean("JALNOZA_IS_EXISTING_USER", false);
                    if (isExistingUser) {
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            errorMessage = getResources().getString(R.string.network_not_available_msg);
                            errorTitle = getResources().getString(R.string.network_not_available_title);
                            showDialog(DIALOG_ERROR);
                        } else {
                            // Checked first so a second progress dialog is not stacked on one
                            // still showing.
                            if (!ProgressHelper.isProgressShowing()) {
                                ProgressHelper.showProgressById(R.string.progress_bar_downloading_deals_server, handler,
                                        getSherlockActivity());
                            }
                            Bundle loadParams = new Bundle();
                            loadParams.putByte("expresspreferencesworkermode", (byte) 2);
                            requestMode = 26;
                            requestManager.addListener(HistoryFragment.this);
                            pendingRequestId = requestManager.requestExpressPreferences(loadParams);
                        }
                    } else {
                        boolean productPreferenceShown = prefs.getBoolean("PRODUCT_PREFERENCE_SHOWN", false);
                        if (!productPreferenceShown) {
                            Intent intent = new Intent(getActivity(), ProductPreferenceActivity.class);
                            // Started for a result with PRODUCT_PREFERENCE_REQUEST_CODE; the chain
                            // does not continue from this branch.
                            startActivityForResult(intent, PRODUCT_PREFERENCE_REQUEST_CODE);
                        } else {
                            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                                errorMessage = getResources().getString(R.string.network_not_available_msg);
                                errorTitle = getResources().getString(R.string.network_not_available_title);
                                showDialog(DIALOG_ERROR);
                            } else {
                                if (!ProgressHelper.isProgressShowing()) {
                                    ProgressHelper.showProgressById(
                                        R.string.progress_bar_downloading_deals_server,
                                        handler,
                                        getSherlockActivity());
                                }
                                Bundle loadParams = new Bundle();
                                loadParams.putByte("expresspreferencesworkermode", (byte) 2);
                                requestMode = 26;
                                requestManager.addListener(HistoryFragment.this);
                                pendingRequestId = requestManager.requestExpressPreferences(loadParams);
                            }
                        }
                    }
                } else if (requestMode == 26) {
                    // Mode 26: the server's category, vendor and email selections are saved to
                    // preferences before the history sync continues.
                    String vendors = responseData.getString("vendors");
                    String categories = responseData.getString("categories");
                    String email = responseData.getString("emailOn");
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putString("PRODUCT_IDS_SELECTED", categories);
                    ed.putString("VENDOR_IDS_SELECTED", vendors);
                    ed.putString("EMAIL_SELECTED", email);
                    ed.commit();
                    syncHistoryToServer();
                }
            } else if (responseStatus != null && responseStatus.equalsIgnoreCase("Failure")) {
                // A Failure status shows the server's error_msg; delete failures reload the list,
                // a category sync failure goes on to syncHistoryToServer, and any other mode stops
                // here.
                ProgressHelper.dismissProgress(handler);
                errorMessage = responseData.getString("error_msg");
                showDialog(DIALOG_ERROR);
                if (requestMode == 3 || requestMode == 4) {
                    reloadHistoryLoader();
                } else if (requestMode == 9) {
                    syncHistoryToServer();
                }
            }
        }
    };
    /**
     * The error dialog appears only when a message was set. The follow-up still runs: deletes,
     * history pages and history uploads reload the list, categories continue to showNextScreen,
     * and preferences continue to syncHistoryToServer.
     */
    private final Runnable onResponseFailure = new Runnable() {
        public final void run() {
            ProgressHelper.dismissProgress(handler);
            if (!TextUtils.isEmpty(errorMessage)) {
                errorTitle = getResources().getString(R.string.dialog_error_title);
                showDialog(DIALOG_ERROR);
            }
            // Login failure (mode 16) has no follow-up here; only the dialog, if any, is shown.
            if (requestMode == 3 || requestMode == 4 || requestMode == 1 || requestMode == 5) {
                reloadHistoryLoader();
            } else if (requestMode == 9) {
                showNextScreen();
            } else if (requestMode == 26) {
                syncHistoryToServer();
            }
        }
    };

    /**
     * Offline, only the error dialog is shown. Online, a login request is sent as mode 16, whose
     * success leads to loading preferences or showing the preference screen.
     */
    void handleLoginSuccess() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            errorMessage = getResources().getString(R.string.network_not_available_msg);
            errorTitle = getResources().getString(R.string.network_not_available_title);
            showDialog(DIALOG_ERROR);
        } else {
            ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getSherlockActivity());
            Bundle params = new Bundle();
            params.putByte("janrainworkermode", (byte) 1);
            requestManager.addListener(this);
            requestMode = 16;
            pendingRequestId = requestManager.requestJalnozaLogin(params);
        }
    }

    /**
     * Builds and shows a new dialog on each call. For DIALOG_ERROR, errorMessage must be non-null
     * and errorTitle set, since both are read here.
     */
    final void showDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // consume the search key and a long-pressed menu key while the dialog is shown
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return (keyCode == 84 && event.getRepeatCount() == 0) || (keyCode == 82 && event.isLongPress());
            }
        });
        switch (id) {

            case DIALOG_ERROR:
                // The server connection message gets the unable-to-connect title in place of
                // whatever title the caller set.
                if (errorMessage.equals(this.getResources().getString(R.string.toast_server_connection_error))) {
                    errorTitle = getResources().getString(R.string.unable_to_connect_label);
                }
                builder.setIcon(R.drawable.icon).setTitle(errorTitle).setMessage(errorMessage).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                break;
            case DIALOG_SELECT_ITEM_TO_DELETE:
                // A single space as title keeps the title area with its icon but shows no text.
                builder.setIcon(R.drawable.renritec_dialog_logo).setTitle(" ")
                        .setMessage(getResources().getString(R.string.please_select_item_to_delete)).setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                break;
            case DIALOG_ID_HISTORY_LIST_EMPTY:
                builder.setIcon(R.drawable.renritec_dialog_logo).setTitle(" ")
                        .setMessage(getResources().getString(R.string.dialog_msg_history_list_empty)).setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                break;

            // Confirmation before deleting; only Yes goes on to deleteSelectedHistory, No just
            // closes the dialog.
            case DIALOG_ID_CLEAR_SETTING:
                builder.setIcon(R.drawable.renritec_dialog_logo)
                        .setMessage(getResources().getString(R.string.dialog_msg_shopping_alert_list_delete_confirmation))
                        .setTitle(" ").setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                deleteSelectedHistory();
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                break;
            default:
                break;
        }

        builder.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.delete_menu_items, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // CLEAR_TOP returns to an existing home activity by finishing the activities above
                // it in the task.
                Intent i = new Intent(getActivity(), HomeTabActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            case R.id.menu_delete_item:
                // In delete-all mode a non-empty list asks for confirmation first and an empty
                // list only shows a notice. In swipe mode at least one row must be selected, and
                // selected rows are deleted with no confirmation.
                if (deleteAllMode) {
                    if (itemCount > 0) {
                        showDialog(DIALOG_ID_CLEAR_SETTING);
                    } else {
                        showDialog(DIALOG_ID_HISTORY_LIST_EMPTY);
                    }
                } else if (adapter.getSelectedCount() == 0) {
                    showDialog(DIALOG_SELECT_ITEM_TO_DELETE);
                } else {
                    deleteSelectedHistory();
                }
                break;
            default:
                break;
        }
        // Always falls through to the superclass, also for handled items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns a year-month-day string into weekday, month name and day. If parsing fails the error
     * is logged and the input comes back unchanged.
     */
    final String formatSectionTitle(String date) {
        try {
            Date parsed = isoDateFormat.parse(date);
            date = displayDateFormat.format(parsed);
        } catch (ParseException e) {
            AppLog.logErrorWithException("HistoryFragment", "formatDate()", e);
        }
        return date;
    }

    public final boolean isSwipeActive() {
        return swipeActive;
    }

    /**
     * Back to delete-all mode with no selection; callers call notifyDataSetChanged or reload
     * themselves to redraw rows.
     */
    private void resetSwipeParameter() {
        AppLog.logMessage("HistoryFragment", "resetSwipeParameter() ");
        swipeActive = false;
        deleteAllMode = true;
        adapter.selectedIds.clear();
    }

    /**
     * Shared end point of a local delete and a successful server delete (mode 4): leave selection
     * mode, redraw, then requery the table.
     */
    final void onSelectedHistoryDeleted() {
        AppLog.logMessage("HistoryFragment", "selectedHistoryListDeletedDoSomething()");
        resetSwipeParameter();
        adapter.notifyDataSetChanged();
        reloadHistoryLoader();
    }

    final void requestNextPage() {
        // Offline, the error is shown and the local list is reloaded so the screen still has data.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            errorMessage = this.getResources().getString(R.string.network_not_available_msg);
            errorTitle = this.getResources().getString(R.string.network_not_available_title);
            showDialog(DIALOG_ERROR);
            reloadHistoryLoader();
        } else {
            ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getSherlockActivity());
            Bundle params = new Bundle();
            requestMode = 1;
            params.putBoolean("next", hasNextPage);
            // A nextPage of "-1" sends the current page as nextPage, so the same page is requested
            // again.
            params.putString("nextPage", nextPage.equalsIgnoreCase("-1") ? currentPage : nextPage);
            params.putString("page", currentPage);
            // Worker mode 1 and requestMode 1 together mark a page fetch; its success stores the
            // new paging values.
            params.putByte("historyworkermode", (byte) 1);
            requestManager.addListener(this);
            pendingRequestId = requestManager.requestHistoryList(params);
        }
    }

    final void syncHistoryToServer() {
        SharedPreferences prefs = PreferencesHelper.getPreferences(getActivity());
        // With no stored login id nothing is sent; the list is only reloaded from the local table.
        if (prefs.getString("JALNOZA_LOGIN_ID", null) == null) {
            reloadHistoryLoader();
        } else {
            // The full upload runs until the mode 5 success sets this flag; after that only pages
            // are fetched.
            if (!prefs.getBoolean("SEND_ALL_HISTORY_ONCE", false)) {
                StringBuilder jsonData = new StringBuilder("");
                Cursor cursor = new CursorLoader(getActivity(), HistoryTable.contentUri, null, null, null,
                        "HISTORY_TYPE").loadInBackground();
                if (cursor != null) {
                    ArrayList newsHistoryData = new ArrayList();
                    ArrayList productHistoryData = new ArrayList();
                    ArrayList qrHistoryData = new ArrayList();
                    if (cursor.getCount() > 0) {
                        // Rewinds before the first row so the loop's first moveToNext lands on row
                        // 0.
                        cursor.moveToPosition(-1);
                        Bundle bundle;
                        while (cursor.moveToNext()) {
                            // Column indexes are positions in the table's full column set (null
                            // projection). Only NewsHistory, ProductHistory and QRCodeHistory rows
                            // are collected; rows of any other type, such as WishHistory, are not
                            // uploaded.
                            String historyType = cursor.getString(21);
                            if (historyType.equalsIgnoreCase("NewsHistory")) {
                                Bundle bundle2 = new Bundle();
                                bundle = new Bundle();
                                bundle.putString("HISTORY_TITLE", cursor.getString(4));
                                bundle.putString("SHORT_TITLE", cursor.getString(7));
                                bundle.putString("HISTORY_ITEM_ID", cursor.getString(2));
                                bundle.putString("MANU_PART_NUMBER", cursor.getString(14));
                                bundle.putString("EXPIRATION_DATE", cursor.getString(10));
                                bundle.putString("PRICE", cursor.getString(6));
                                bundle.putString("PUB_DATE", cursor.getString(9));
                                bundle.putString("CATEGORY", cursor.getString(8));
                                bundle.putString("SHIPPING", cursor.getString(11));
                                bundle.putString("LINK", cursor.getString(13));
                                bundle.putString("IMAGE_URL", cursor.getString(5));
                                bundle.putString("CREATION_DATE", cursor.getString(3));
                                bundle.putString("HISTORY_TYPE", "NewsHistory");
                                newsHistoryData.add(bundle);
                            } else if (historyType.equalsIgnoreCase("ProductHistory")) {
                                Bundle bundle2 = new Bundle();
                                bundle = new Bundle();
                                bundle.putString("HISTORY_TITLE", cursor.getString(4));
                                bundle.putString("HISTORY_ITEM_ID", cursor.getString(2));
                                bundle.putString("CREATION_DATE", cursor.getString(3));
                                bundle.putString("IMAGE_URL", cursor.getString(5));
                                bundle.putString("PRICE", cursor.getString(6));
                                bundle.putString("NUM_OF_SELLER", cursor.getString(19));
                                bundle.putString("SCAN_CODE", cursor.getString(20));
                                bundle.putString("HISTORY_TYPE", "ProductHistory");
                                productHistoryData.add(bundle);
                            } else if (historyType.equalsIgnoreCase("QRCodeHistory")) {
                                Bundle bundle2 = new Bundle();
                                bundle = new Bundle();
                                bundle.putString("SCAN_CODE", cursor.getString(20));
                                bundle.putString("CREATION_DATE", cursor.getString(3));
                                bundle.putString("HISTORY_TYPE", "QRCodeHistory");
                                qrHistoryData.add(bundle);
                            }
                        }
                        // The three JSON parts are joined with a comma only between non-empty
                        // parts. Example: 2 news rows, 0 product rows, 1 QR row give the news
                        // part, one comma, then the QR part.
                        int newsCounter = newsHistoryData.size();
                        if (newsCounter > 0) {
                            Bundle[] bundleArray1 = new Bundle[newsCounter];
                            for (int i = 0; i < newsCounter; i++) {
                                bundleArray1[i] = (Bundle) newsHistoryData.get(i);
                            }
                            jsonData.append(HistoryHelper.newsHistoryJson(bundleArray1));
                        }
                        int productCounter = productHistoryData.size();
                        if (productCounter > 0) {
                            if (newsCounter > 0) {
                                jsonData.append(",");
                            }
                            Bundle[] bundleArray1 = new Bundle[productCounter];
                            for (int i = 0; i < productCounter; i++) {
                                bundleArray1[i] = (Bundle) productHistoryData.get(i);
                            }
                            jsonData.append(HistoryHelper.productHistoryJson(bundleArray1));
                        }

                        int qrCounter = qrHistoryData.size();
                        if (qrCounter > 0) {
                            if (productCounter > 0 || newsCounter > 0) {
                                jsonData.append(",");
                            }
                            Bundle[] bundleArray1 = new Bundle[qrCounter];
                            for (int i = 0; i < qrCounter; i++) {
                                bundleArray1[i] = (Bundle) qrHistoryData.get(i);
                            }
                            jsonData.append(HistoryHelper.qrCodeHistoryJson(bundleArray1));
                        }
                    }
                    cursor.close();
                }
                // Wrapped and sent even when the cursor was null or empty, in which case the inner
                // content is an empty string.
                String jsonString = HistoryHelper.wrapHistoryJson(jsonData.toString());
                // Offline, the upload is skipped and the local list is reloaded; the flag stays
                // unset so the next sync tries again.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    errorMessage = getResources().getString(R.string.network_not_available_msg);
                    errorTitle = getResources().getString(R.string.network_not_available_title);
                    showDialog(DIALOG_ERROR);
                    reloadHistoryLoader();
                } else {
                    if (!ProgressHelper.isProgressShowing()) {
                        ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getSherlockActivity());
                    }
                    Bundle loadParams = new Bundle();
                    // Mode 5 success sets the sent-once flag and fetches page data; failure
                    // reloads the list.
                    requestMode = 5;
                    loadParams.putByte("historyworkermode", (byte) 4);
                    requestManager.addListener(this);
                    loadParams.putString("historyworkerjsondata", jsonString);
                    pendingRequestId = requestManager.requestSendHistory(loadParams);
                }
            } else {
                requestNextPage();
            }
        }
    }

    final void deleteSelectedHistory() {
        SharedPreferences prefs = PreferencesHelper.getPreferences(getActivity());
        // Without a login id the rows are removed from the local table directly. With one, the
        // delete goes to the server and the list reloads in onResponseSuccess.
        if (prefs.getString("JALNOZA_LOGIN_ID", null) == null) {
            ArrayList ops = new ArrayList();
            if (deleteAllMode) {
                ops.add(ContentProviderOperation.newDelete(HistoryTable.contentUri).build());
            } else {
                // The adapter's selected id list is placed as-is inside the IN clause.
                String inClause = "_id IN (" + adapter.getSelectedIdList() + ")";
                ops.add(ContentProviderOperation.newDelete(HistoryTable.contentUri).withSelection(inClause, null)
                        .build());
            }
            try {
                // The authority string must match the provider behind HistoryTable.contentUri, or
                // the batch fails.
                getActivity().getContentResolver().applyBatch(
                        "com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", ops);
            } catch (RemoteException e) {
                AppLog.logErrorWithException("HistoryFragment", "deleteHistoryItemFromLocalDB()", e);
            } catch (OperationApplicationException e) {
                AppLog.logErrorWithException("HistoryFragment", "deleteHistoryItemFromLocalDB()", e);
            }
            // Runs whether or not the batch threw, so selection mode is left and the list is
            // requeried either way.
            onSelectedHistoryDeleted();
        } else {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                errorMessage = getResources().getString(R.string.network_not_available_msg);
                errorTitle = getResources().getString(R.string.network_not_available_title);
                showDialog(DIALOG_ERROR);
            } else {
                if (!ProgressHelper.isProgressShowing()) {
                    ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getSherlockActivity());
                }
                Bundle params = new Bundle();
                if (deleteAllMode) {
                    // Delete all is mode 3 with worker mode 3; delete selected is mode 4 with
                    // worker mode 2 and the selected ids.
                    requestMode = 3;
                    params.putByte("historyworkermode", (byte) 3);
                } else {
                    requestMode = 4;
                    params.putString("history_id", adapter.getSelectedIdList());
                    params.putByte("historyworkermode", (byte) 2);
                }
                requestManager.addListener(this);
                pendingRequestId = requestManager.requestDeleteHistory(params);
            }
        }
        // The delete event goes to every tracker on every path, also when offline and nothing was
        // deleted.
        FlurryTracker.logEvent(getActivity(), R.string.analytics_event_history_deleted_clicked);
        AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_history_deleted_clicked, "");
        Context activity = getActivity();
        Resources resources = activity.getResources();
        EasyTracker.getInstance().setContext(activity);
        EasyTracker.getTracker().sendEvent(resources.getString(R.string.analytics_event_history_deleted_clicked),
                resources.getString(R.string.analytics_event_history_deleted_clicked), "", 0L);
    }

    final void showNextScreen() {
        SharedPreferences prefs = PreferencesHelper.getPreferences(getActivity());
        // No login id: the first call while the helper flag is on clears it and shows the login
        // dialog; otherwise syncHistoryToServer runs, which without a login only reloads the local
        // list.
        if (prefs.getString("JALNOZA_LOGIN_ID", null) == null) {
            if (HistoryHelper.enabled) {
                HistoryHelper.enabled = false;
                HistoryAuthCallback.showLoginDialog(getActivity());
            } else {
                syncHistoryToServer();
            }
        } else {
            boolean isExistingUser = prefs.getBoolean("JALNOZA_IS_EXISTING_USER", false);
            boolean productPreferenceNotShown = !prefs.getBoolean("PRODUCT_PREFERENCE_SHOWN", false);
            // The second operand is true when the preference screen was already shown. Existing
            // users and users past that screen sync history; others get the preference screen,
            // started without a result code.
            if (isExistingUser || !productPreferenceNotShown) {
                syncHistoryToServer();
            } else {
                Intent intent = new Intent(getActivity(), ProductPreferenceActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public final void onItemTap(final int position) {
        Cursor cursor = (Cursor) getListAdapter().getItem(position);
        // The adapter returns the cursor moved to the tapped row. A tap below the rows (position
        // -1) leaves it before the first row, and opens nothing.
        if (cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
            // Marks the tapped row in the adapter before the detail screen opens.
            adapter.setSelectedPosition(position);
            // Column 21 holds the history type that selects the target screen; other indexes
            // follow the same column order used in syncHistoryToServer.
            String historyType = cursor.getString(21);
            String eventHolder = "";
            if (historyType.equalsIgnoreCase("NewsHistory")) {
                Intent intent = new Intent(getActivity(), DealsDetailActivity.class);
                intent.putExtra("deal_buy_url", cursor.getString(13));
                intent.putExtra("deal_icon_url", cursor.getString(5));
                intent.putExtra("deal_shipping_info", cursor.getString(11));
                intent.putExtra("deal_category_name", cursor.getString(8));
                intent.putExtra("deal_sale_price", cursor.getString(6));
                intent.putExtra("deal_publish_date", cursor.getString(9));
                intent.putExtra("deal_title", cursor.getString(4));
                intent.putExtra("deal_expiration", cursor.getString(10));
                intent.putExtra("deal_manu_part_number", cursor.getString(14));
                intent.putExtra("deal_news_id", cursor.getString(2));
                intent.putExtra("deal_short_title", cursor.getString(7));
                intent.putExtra("deal_description", cursor.getString(12));
                startActivity(intent);
                eventHolder = cursor.getString(7);
            } else if (historyType.equalsIgnoreCase("ProductHistory")) {
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                // Product entries reopen through their scan code, column 20, handled as a barcode.
                intent.putExtra("productdetailtext", cursor.getString(20));
                intent.putExtra("productdetailtype", "productdetailbarcode");
                startActivity(intent);
                eventHolder = cursor.getString(4);
            } else {
                if (historyType.equalsIgnoreCase("QRCodeHistory")) {
                    Intent intent = new Intent(getActivity(), CustomWebViewActivity.class);
                    intent.putExtra("show_bottom_bar", true);
                    // For QR entries column 20 is used as the page address shown in the web view.
                    intent.putExtra("web_url", cursor.getString(20));
                    intent.putExtra("title", getResources().getString(R.string.label_scan_result));
                    intent.putExtra("IS_FROM_SCAN_SCREEN", true);
                    startActivity(intent);
                    eventHolder = cursor.getString(20);
                } else if (historyType.equalsIgnoreCase("WishHistory")) {
                    Intent intent = new Intent(getActivity(), ShoppingAlertListActivity.class);
                    startActivity(intent);
                    // Wish entries open the alert list; the event label is the title, or for a
                    // Category search the category name looked up from column 8, empty when not
                    // found.
                    String searchType = cursor.getString(18);
                    if (!searchType.equalsIgnoreCase("Category")) {
                        eventHolder = cursor.getString(4);
                    } else {
                        String categoryId = cursor.getString(8);
                        String categoryName = AppState.getCategoryName(getActivity(), categoryId);
                        if (TextUtils.isEmpty(categoryName)) {
                            categoryName = "";
                        }
                        eventHolder = categoryName;
                    }
                }
            }
            // Set for every readable row, even when the type matched nothing and no screen opened,
            // so the next onResume skips its request chain once.
            returningFromDetail = true;
            Context activity = getActivity();
            HashMap<String, String> params = new HashMap<String, String>();
            // The same label is sent to all three trackers; it stays empty for an unmatched type.
            params.put(activity.getResources().getString(R.string.analytics_event_history_clicked), eventHolder);
            FlurryTracker.logEventWithParams(activity, R.string.analytics_event_history_clicked, params);
            AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_history_clicked, eventHolder);
            Context trackerContext = getActivity();
            Resources resources = trackerContext.getResources();
            EasyTracker.getInstance().setContext(trackerContext);
            EasyTracker.getTracker().sendEvent(resources.getString(R.string.analytics_event_history_clicked),
                    resources.getString(R.string.analytics_event_history_clicked), eventHolder, 0L);
        }
    }

    @Override
    public final void onSwipeRight() {
        // A right swipe leaves selection mode and clears the picked rows.
        resetSwipeParameter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onSwipeLeft() {
        AppLog.logMessage("HistoryFragment", "setSwipeParameter() ");
        // A left swipe switches the delete menu from delete-all to deleting only the selected
        // rows; the redraw lets the rows show the new mode.
        swipeActive = true;
        deleteAllMode = false;
        adapter.notifyDataSetChanged();
    }
}
