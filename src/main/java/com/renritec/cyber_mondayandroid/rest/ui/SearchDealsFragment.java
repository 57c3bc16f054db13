/*
 * Runs a deal-search screen. Typing three or more characters asks the shared RequestManager for
 * hints. A search can be submitted four ways: the keyboard action, the search icon, a tapped hint
 * or the "see more" footer, and each sends a paged search request. Every request records a type
 * and an id before it goes out, and onRequestResult acts only on a response whose id matches. It
 * then restarts a CursorLoader over the stored results or hints, or opens a deal screen.
 * onLoadFinished switches between the results list, the hint or past-search list and the
 * empty-hint panel. The static backAction and pendingRequestType tell navigateBack which of these
 * to restore.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.data.provider.ProductDetailsTable;
import com.renritec.cyber_mondayandroid.rest.data.provider.SearchHistoryTable;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestListener;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductDetailActivity;
import com.renritec.cyber_mondayandroid.rest.util.AppPropertyStore;
import com.renritec.cyber_mondayandroid.rest.util.AppsFlyerTracker;
import com.renritec.cyber_mondayandroid.rest.util.FlurryTracker;
import com.renritec.cyber_mondayandroid.rest.util.GoogleAnalyticsTracker;
import com.renritec.cyber_mondayandroid.rest.util.NetworkUtils;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;
import com.renritec.cyber_mondayandroid.rest.util.ShareHelper;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jalnoza.android.engage.types.JRActivityObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the raw LoaderCallbacks type, so one set of callbacks serves the three loader ids and
 * each cursor arrives as Object and is cast. Before every request the fragment registers itself as
 * a RequestListener. onRequestResult unregisters it for a matched response; onPause may also
 * remove it, and onDestroy always does.
 */
public class SearchDealsFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks, RequestListener {

    /**
     * Holds the ActionMode returned by startActionMode, typed as Object and cast where used. While
     * it is non-null, a long press cannot start a second mode. A tap on a hint finishes it first,
     * and onDestroyActionMode sets it back to null.
     */
    Object actionMode;
    /**
     * These ids go both to initLoader and to onCreateLoader. Id 2 reads search rows from the
     * product table, id 3 reads past searches newest first, and id 4 reads hint rows.
     */
    static final int QUERY_TOKEN_SEARCH_ITEM_LIST = 2;
    static final int QUERY_TOKEN_SEARCH_HINT_LIST = 3;
    static final int QUERY_TOKEN_HINT_LIST = 4;
    /**
     * Created in onCreate, which runs on the main thread. onRequestResult posts all of its dialog
     * and loader work through this handler, and ProgressHelper is given it to show and dismiss the
     * wait indicator.
     */
    Handler handler;
    /**
     * Codes passed to showDialog. DIALOG_TYPE_FAILURE shows dialogTitle and dialogMessage.
     * DIALOG_TYPE_RESULT always shows the fixed no-result text and ignores dialogMessage.
     */
    static final int DIALOG_TYPE_FAILURE = 1;

    static final int DIALOG_TYPE_RESULT = 7;
    /**
     * Callers set these fields just before calling showDialog. The title is not cleared between
     * dialogs, so a path that sets only the message, such as the 40-character limit check, shows
     * whichever title was set last.
     */
    String dialogMessage;
    String dialogTitle;
    /**
     * Holds the response of the last matched request. The runnable that onRequestResult posts
     * reads it later, and restoreSearchState reads its paging values, so it must be set before
     * either runs.
     */
    Bundle responseBundle;
    private final String pageKey = "SAVED_STATE_SEARCH_PAGE";
    ViewGroup rootView;
    private View footerView;
    private SearchResultsAdapter dealsAdapter;
    /**
     * The paging values are kept as strings and copied unchanged between response bundles, request
     * bundles, intent extras and saved state. resetSearchState sets page to "1" and the others to
     * "0". page is later passed to Integer.parseInt, which throws if it is not an integer.
     */
    String page;
    String numResults;
    String newsResults;
    String extResults;
    String offset;
    String start;
    String end;
    /**
     * The last submitted text, trimmed. A submit that gets past the length check leaves it at 40
     * characters or fewer. The footer reuses it to fetch more results.
     */
    String searchText;
    RequestManager requestManager;
    /**
     * The values stored in pendingRequestType. They tell onRequestResult whether a response
     * belongs to a search, a hint lookup or a deal-detail fetch.
     */
    static final byte REQ_LOAD_PROD_DETAILS = 5;
    static final byte REQ_SEARCH = 3;
    static final byte REQ_SEARCH_HINTS = 4;
    /**
     * Static, so one value is shared by every instance of this fragment and survives recreation.
     * onRequestResult branches on it, so it must be set before each request is sent.
     * navigateBack() sets it to -1, which matches none of the REQ_ codes.
     */
    static byte pendingRequestType;
    /**
     * -1 means no request is outstanding. onRequestResult acts only on the id stored here, so
     * responses to older requests are dropped once a newer request replaces the id.
     */
    int pendingRequestId = -1;
    /**
     * The keys below pair onSaveInstanceState with the saved-state branch of onCreate. Both sides
     * must use the same keys or the state will not be restored.
     */
    private final String scanScreenKey = "is_from_scan_screen";
    private final String searchTextKey = "SAVED_STATE_SEARCH_TEXT";
    private final String compareButtonKey = "SAVED_STATE_IS_FROM_COMPARE_BUTTON_CLICK";
    private final String screenTitleKey = "SAVED_STATE_SCREEN_TITLE";
    private final String searchEndKey = "SAVED_STATE_SEARCH_END";
    private final String extResultsKey = "SAVED_STATE_SEARCH_EXT_RESULTS";
    private final String newsResultsKey = "SAVED_STATE_SEARCH_NEWS_RESULTS";
    private final String numResultsKey = "SAVED_STATE_SEARCH_NUM_RESULTS";
    private final String offsetKey = "SAVED_STATE_SEARCH_OFFSET";
    private final String startKey = "SAVED_STATE_SEARCH_START";
    EditText searchEditText;
    private ListView hintListView;
    SearchHintAdapter hintAdapter;
    LinearLayout searchListContainer;
    private LinearLayout hintListContainer;
    private TextView resultsHeader;
    private TextView hintHeader;
    private ScrollView emptyHintScroll;
    /**
     * Holds the _id, read from column 0, of the long-pressed past-search row. A value of -1 means
     * no row was selected, and the delete action then skips the delete but still reloads the list.
     */
    int selectedPastSearchId = -1;
    /**
     * A one-shot flag that is set just before code calls setText(""). The empty-text branch of
     * afterTextChanged sees the flag and only clears it, so clearing the box from code does not
     * trigger navigateBack.
     */
    boolean hintsSuppressed = false;
    /**
     * Read from the intent on first creation and from saved state on recreation. fromCompareButton
     * is set to false when the user submits a search, which turns a compare-flow screen into an
     * ordinary search screen.
     */
    public boolean fromScanScreen = false;
    boolean fromCompareButton = false;
    /**
     * Looked up only when fromCompareButton is true in onCreateView, so it stays null otherwise.
     * Every use of it is inside a check of the same flag.
     */
    private RelativeLayout searchBarRef;
    SearchDealsAuthCallback shareHelper;

    // Variables related to google ads
    AdView adView;
    /**
     * Holds the bottom ad. adListener adds the loaded AdView here, and onPause empties and hides
     * it.
     */
    LinearLayout adContainer = null;

    // Variables related to barcode scan-result retrieval
    private String screenTitle;
    /**
     * The barcode details come from the intent or from saved state. They fill the scan-error panel
     * and the share text, and barcodeValue becomes the web-search query.
     */
    private String barcodeDate;
    private String barcodeTime;
    private String barcodeFormat;
    private String barcodeValue;

    /**
     * These constants are passed to the adapter constructors in onActivityCreated.
     */
    private int dealsAdapterType;
    private int hintAdapterType;
    /**
     * backAction is static, so onCreate and clearSearch reset it. afterTextChanged sets it to
     * RELOAD_LAST_SEARCH when hints are requested while results are on screen. navigateBack then
     * returns to those results instead of to the past-search list.
     */
    static final byte BACK_ACTION_RELOAD_PAST_SEARCHES = 1;
    static final byte BACK_ACTION_RELOAD_LAST_SEARCH = 2;
    static byte backAction = BACK_ACTION_RELOAD_PAST_SEARCHES;

    /**
     * The contextual action bar started by a long press on a past search. Its one item deletes
     * that history row.
     */
    ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            final MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.delete_search_hint_menu_items, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            // Returning false tells the framework the menu was left as inflated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            final boolean result;
            switch (item.getItemId()) {
                // Deletes by _id from the history table, then reloads the past-search loader so
                // the list drops the row. The reload runs even when no row was selected. Finishing
                // the mode then triggers onDestroyActionMode.
                case R.id.menu_delete:
                    // Delete the selected past search, if one was selected
                    if (selectedPastSearchId != -1) {
                        final String where = "_id=" + selectedPastSearchId;
                        getSherlockActivity().getContentResolver().delete(SearchHistoryTable.CONTENT_URI, where, null);
                    }
                    reloadPastSearches();
                    mode.finish();
                    result = true;
                    break;
                default:
                    result = false;
            }
            return result;
        }

        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            // Clearing the field lets the next long press start a new action mode.
            actionMode = null;
        }
    };

    /**
     * Dispatches on the loader id. For id 2 it sets which container is visible from the row count
     * and rebuilds the footer. Ids 3 and 4 swap the hint adapter's cursor and show that list. A
     * null cursor for id 2 hides the results, while for ids 3 and 4 it only empties the adapter.
     */
    @Override
    public void onLoadFinished(final Loader loader, final Object cursor1) {
        final Cursor cursor = (Cursor) cursor1;
        final int loaderId = loader.getId();
        if (loaderId == QUERY_TOKEN_SEARCH_ITEM_LIST) {
            AppLog.logMessage("SearchDealsFragment", "onLoadFinished(): QUERY_TOKEN_SEARCH_ITEM_LIST");
            if (cursor != null) {
                final int count = cursor.getCount();
                if (count > 0) {
                    // A single result opens at once through openDealOrProduct. For example, a row
                    // whose news id is "-1" opens the product screen, and in the compare flow it
                    // also finishes the activity.
                    if (count == 1) {
                        getListView().setVisibility(View.VISIBLE);
                        dealsAdapter.swapCursor(cursor);
                        cursor.moveToFirst();
                        // get the news id from the cursor
                        final String newsId = cursor.getString(14);
                        // get the short title from the cursor
                        final String productText = cursor.getString(11);
                        openDealOrProduct(newsId, productText, count);
                    } else {
                        getListView().setVisibility(View.VISIBLE);
                        dealsAdapter.swapCursor(cursor);
                        if (fromCompareButton) {
                            UiUtils.setActionBarTitle(this.screenTitle, getSherlockActivity());
                            searchBarRef.setVisibility(View.VISIBLE);
                        }
                    }
                    // Inside count > 0, this condition is true only for one row in the compare
                    // flow, which keeps its own title and layout. In every other case the results
                    // list is shown and the hint views are hidden.
                    if (fromCompareButton && (count <= 1)) {
                        /*Do Nothing*/
                    } else {
                        // set the action bar title
                        UiUtils.setActionBarTitle(this.searchText, getSherlockActivity());
                        // The flag is set before setText("") so the TextWatcher takes the clearing
                        // as programmatic and does not call navigateBack.
                        hintsSuppressed = true;
                        searchEditText.setText("");
                        searchListContainer.setVisibility(View.VISIBLE);
                        emptyHintScroll.setVisibility(View.GONE);
                        hintListContainer.setVisibility(View.GONE);
                        // Destroying the past-search loader stops a later delivery on id 3 from
                        // showing the hint list over the results.
                        getLoaderManager().destroyLoader(QUERY_TOKEN_SEARCH_HINT_LIST);
                    }
                    // Runs after the block above, so in the compare flow screenTitle replaces the
                    // searchText title set there.
                    if (fromCompareButton) {
                        // set the action bar title
                        UiUtils.setActionBarTitle(this.screenTitle, getSherlockActivity());
                    }
                } else if (count <= 0) {
                    if (footerView != null) {
                        getListView().removeFooterView(footerView);
                    }
                    if (fromCompareButton) {
                        UiUtils.setActionBarTitle(this.screenTitle, getSherlockActivity());
                        searchBarRef.setVisibility(View.VISIBLE);
                    }
                    dealsAdapter.swapCursor(null);
                    UiUtils.setActionBarTitle(getResources().getString(R.string.label_search), getSherlockActivity());
                    searchListContainer.setVisibility(View.GONE);
                    dialogMessage = getResources().getString(R.string.dialog_msg_no_search_result);
                    dialogTitle = getResources().getString(R.string.dialog_error_title);
                    showDialog(DIALOG_TYPE_FAILURE);
                }
                // Every non-null cursor reaches this point, so the footer is rebuilt even after an
                // empty result.
                final String pageNumber = page;
                // The old footer is removed before a new one is inflated, so at most one footer
                // stays attached.
                if (footerView != null) {
                    getListView().removeFooterView(footerView);
                }

                final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                footerView = inflater.inflate(R.layout.search_deals_footer_layout, null);
                TextView footerTextView = (TextView) footerView.findViewById(R.id.TextView_list_header_title);
                // The "see more" link shows when page parses to a number above zero. After a
                // response, restoreSearchState puts "1" in place of an empty page, so the link
                // shows unless the server sent zero or less.
                if (Integer.parseInt(pageNumber) > 0) {
                    footerTextView.setVisibility(View.VISIBLE);
                    footerTextView.setGravity(Gravity.CENTER);
                    if (UiUtils.isTablet(getActivity())) {
                        footerTextView.setPadding(0, 10, 0, 10);
                    }
                    footerTextView.setText(getResources().getString(R.string.label_see_more_results));
                    // The footer click repeats the submit sequence using the stored searchText and
                    // the paging values from the last response, so the request carries whatever
                    // next-page position those values give.
                    footerTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                UiUtils.hideKeyboard(getActivity(), searchEditText);
                                final String searchTextParam = searchText;
                                if (!TextUtils.isEmpty(searchTextParam)) {
                                    searchText = searchTextParam.trim();
                                    if (searchText.length() > 40) {
                                        dialogMessage = getResources().getString(R.string.dialog_msg_search_text_limit);
                                        showDialog(DIALOG_TYPE_FAILURE);
                                    } else {
                                        // A page of "1" or less is treated as a new search. Paging
                                        // is reset, the text is saved to history outside the
                                        // compare flow, and the past searches reload. For example,
                                        // after a response with page "3", a footer click skips all
                                        // of this.
                                        if (!TextUtils.isEmpty(page) && Integer.parseInt(page) <= 1) {
                                            // This is a new search text. Initialize the search related values
                                            resetSearchState();
                                            if (!fromCompareButton) {
                                                saveSearchTextInDb(searchText);
                                            }
                                            // new text inserted. Reload past searches.
                                            reloadPastSearches();
                                        }
                                        // The text is copied to a final local so the analytics
                                        // calls and the request bundle all get the same value.
                                        final String searchTextLocal = searchText;
                                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                                            dialogMessage = getResources().getString(R.string.network_not_available_msg);
                                            dialogTitle = getResources().getString(R.string.network_not_available_title);
                                            showDialog(DIALOG_TYPE_FAILURE);
                                        } else {
                                            FlurryTracker.logSearchClicked(getActivity(), searchTextLocal);
                                            AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_search_clicked, searchTextLocal);
                                            GoogleAnalyticsTracker.trackSearchClicked(getActivity(), searchTextLocal);
                                            ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getSherlockActivity());
                                            // The type must be set before the request goes out so
                                            // that onRequestResult takes the search branch for
                                            // its response.
                                            pendingRequestType = REQ_SEARCH;
                                            // The listener is registered before the request is
                                            // sent, so it is in place when the response arrives.
                                            requestManager.addListener(SearchDealsFragment.this);
                                            final Bundle requestBundle = new Bundle();
                                            requestBundle.putString("searchtext", searchTextLocal);
                                            requestBundle.putString("end", end);
                                            requestBundle.putString("extResults", extResults);
                                            requestBundle.putString("newsResults", newsResults);
                                            requestBundle.putString("numResults", numResults);
                                            requestBundle.putString("offset", offset);
                                            requestBundle.putString("page", page);
                                            requestBundle.putString("start", start);
                                            // The returned id is the only value onRequestResult
                                            // accepts, so a response to any earlier request is
                                            // ignored from now on.
                                            pendingRequestId = requestManager.requestSearch(requestBundle);
                                            // On the scan layout the barcode panel and its buttons
                                            // are hidden so the results take their place.
                                            if (fromScanScreen) {
                                                TextView barcodeHeader = (TextView) rootView.findViewById(R.id.textview_header_Barcode);
                                                barcodeHeader.setVisibility(View.GONE);
                                                TextView barcodeNumTextView = (TextView) rootView.findViewById(R.id.textview_Barcode_number);
                                                barcodeNumTextView.setVisibility(View.GONE);
                                                ImageView errorImageView = (ImageView) rootView.findViewById(R.id.imageView_below_barcode_image);
                                                errorImageView.setVisibility(View.GONE);
                                                ImageView dummyImageView = (ImageView) rootView.findViewById(R.id.dummyImageView);
                                                dummyImageView.setVisibility(View.GONE);
                                                Button appSearchButton = (Button) rootView.findViewById(R.id.button_search_renritec);
                                                appSearchButton.setVisibility(View.GONE);
                                                Button googleSearchButton = (Button) rootView.findViewById(R.id.button_search_google);
                                                googleSearchButton.setVisibility(View.GONE);
                                                ScrollView errorScrollView = (ScrollView) rootView.findViewById(R.id.scrollView_scan_error_container);
                                                errorScrollView.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                } else {
                                    dialogMessage = getResources().getString(R.string.dialog_msg_enter_search_text);
                                    showDialog(DIALOG_TYPE_FAILURE);
                                }
                            } else {
                                dialogMessage = getResources().getString(R.string.network_not_available_msg);
                                dialogTitle = getResources().getString(R.string.network_not_available_title);
                                showDialog(DIALOG_TYPE_FAILURE);
                            }
                        }
                    });
                } else {
                    footerTextView.setVisibility(View.GONE);
                }
                // The ad is requested only when the adSearchList property equals "true", ignoring
                // case, and onResume has created adView.
                if (AppPropertyStore.getProperty("adSearchList", getActivity()).equalsIgnoreCase("true")) {
                    if (adView != null) {
                        final AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                    }
                }
                // The adapter is set again after the footer is added so the ListView rebuilds its
                // wrapper around the adapter and the new footer.
                getListView().addFooterView(footerView);
                setListAdapter(dealsAdapter);
            } else {
                // A null cursor hides the results and detaches the footer. setListAdapter runs
                // again only when a footer was removed.
                searchListContainer.setVisibility(View.GONE);
                dealsAdapter.swapCursor(null);
                if (footerView != null) {
                    getListView().removeFooterView(footerView);
                    setListAdapter(dealsAdapter);
                }
            }
        } else if (loaderId == QUERY_TOKEN_SEARCH_HINT_LIST) {
            if (!fromCompareButton) {
                hintAdapter.swapCursor(cursor);
                // set the action bar title
                UiUtils.setActionBarTitle(getResources().getString(R.string.label_search), getSherlockActivity());
                if (cursor != null) {
                    final int count = cursor.getCount();
                    AppLog.logMessage("SearchDealsFragment", "past search count = " + count);
                    // When history exists, the box is cleared under hintsSuppressed and the list
                    // shows with its header. That header's text is set to the popular-hints label
                    // in onCreateView.
                    if (count > 0) {
                        hintsSuppressed = true;
                        searchEditText.setText("");
                        hintHeader.setVisibility(View.VISIBLE);
                        emptyHintScroll.setVisibility(View.GONE);
                        hintListContainer.setVisibility(View.VISIBLE);
                        searchListContainer.setVisibility(View.GONE);
                    } else {
                        emptyHintScroll.setVisibility(View.VISIBLE);
                        hintListContainer.setVisibility(View.GONE);
                        searchListContainer.setVisibility(View.GONE);
                    }
                }
            }
        } else if (loaderId == QUERY_TOKEN_HINT_LIST) {
            hintAdapter.swapCursor(cursor);
            if (cursor != null) {
                final int count = cursor.getCount();
                AppLog.logMessage("SearchDealsFragment", "hint search count = " + count);
                if (count > 0) {
                    hintHeader.setVisibility(View.GONE);
                    emptyHintScroll.setVisibility(View.GONE);
                    hintListContainer.setVisibility(View.VISIBLE);
                    searchListContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The order matters here. The handler and requestManager are set first, then paging is reset,
     * then the intent or saved state is read, and the share helper comes last.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        requestManager = RequestManager.getInstance(getActivity());
        // backAction is static and may still hold a value from an earlier instance, so every new
        // fragment starts from the past-search state. resetSearchState then gives each paging
        // field a value before any branch below can overwrite it.
        backAction = BACK_ACTION_RELOAD_PAST_SEARCHES;

        // Initialize the search related values
        resetSearchState();

        // On first creation the values come from the launching intent. When the fragment is
        // recreated, they come from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            fromScanScreen = getActivity().getIntent().getBooleanExtra("IS_FROM_SCAN_SCREEN", false);
            this.fromCompareButton = getActivity().getIntent().getBooleanExtra("IS_FROM_COMPARE_BUTTON_CLICK", false);
            this.screenTitle = getActivity().getIntent().getStringExtra("SCREEN_TITLE");
            this.barcodeDate = getActivity().getIntent().getStringExtra("SEARCH_SCREEN_BARCODE_DATE");
            this.barcodeTime = getActivity().getIntent().getStringExtra("SEARCH_SCREEN_BARCODE_TIME");
            this.barcodeFormat = getActivity().getIntent().getStringExtra("SEARCH_SCREEN_BARCODE_FORMAT");
            this.barcodeValue = getActivity().getIntent().getStringExtra("SEARCH_SCREEN_BARCODE_VAL");
            // In the compare flow the intent also carries an existing search, with its paging
            // values and text. onActivityCreated then shows that search from the stored rows
            // without sending a request. Any extra that is absent becomes null.
            if (this.fromCompareButton) {
                this.end = getActivity().getIntent().getStringExtra("end");
                this.extResults = getActivity().getIntent().getStringExtra("extResults");
                this.newsResults = getActivity().getIntent().getStringExtra("newsResults");
                this.numResults = getActivity().getIntent().getStringExtra("numResults");
                this.offset = getActivity().getIntent().getStringExtra("offset");
                this.page = getActivity().getIntent().getStringExtra("page");
                this.start = getActivity().getIntent().getStringExtra("start");
                this.searchText = getActivity().getIntent().getStringExtra("searchtext");
            }
        } else {
            this.fromScanScreen = savedInstanceState.getBoolean(scanScreenKey);
            this.fromCompareButton = savedInstanceState.getBoolean(compareButtonKey);
            this.screenTitle = savedInstanceState.getString(screenTitleKey);
            this.end = savedInstanceState.getString(searchEndKey);
            this.extResults = savedInstanceState.getString(extResultsKey);
            this.newsResults = savedInstanceState.getString(newsResultsKey);
            this.numResults = savedInstanceState.getString(numResultsKey);
            this.offset = savedInstanceState.getString(offsetKey);
            this.page = savedInstanceState.getString(pageKey);
            this.start = savedInstanceState.getString(startKey);
            this.searchText = savedInstanceState.getString(searchTextKey);
            this.barcodeDate = savedInstanceState.getString("SEARCH_SCREEN_BARCODE_DATE");
            this.barcodeTime = savedInstanceState.getString("SEARCH_SCREEN_BARCODE_TIME");
            this.barcodeFormat = savedInstanceState.getString("SEARCH_SCREEN_BARCODE_FORMAT");
            this.barcodeValue = savedInstanceState.getString("SEARCH_SCREEN_BARCODE_VAL");
        }
        // The share helper is built with this fragment and initialized with the activity. The
        // share dialog in onOptionsItemSelected calls its static showShareDialog.
        shareHelper = new SearchDealsAuthCallback(this);
        shareHelper.initialize(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The scan flow inflates its own layout with the barcode panel. All later findViewById
        // lookups run against rootView, whichever layout was chosen.
        setHasOptionsMenu(true);
        if (fromScanScreen) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search_screen_scan, null);
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search_screen, null);
        }
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // set the action bar title
        UiUtils.setActionBarTitle(getResources().getString(R.string.label_search), getSherlockActivity());

        searchEditText = (EditText) rootView.findViewById(R.id.editText_search_text);
        // The keyboard action submits the search. It accepts the search, done and unspecified
        // actions, a null event, or the Enter key.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // A null event means the action came from the soft keyboard rather than a hardware
                // key. Key-up events are skipped so that one press submits only once.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_ACTION_UNSPECIFIED || event == null
                            || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // Paging is reset only when the box holds text. An empty box falls through
                        // to the enter-text dialog with the paging values unchanged.
                        if (!TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                            // This is a new search text. Initialize the search related values
                            resetSearchState();
                        }
                        // Typing a search leaves the compare flow, so this search is saved to
                        // history and handled as an ordinary search.
                        fromCompareButton = false;
                        final String searchTextLocal = searchEditText.getText().toString().trim();
                        UiUtils.hideKeyboard(getActivity(), searchEditText);
                        if (!TextUtils.isEmpty(searchTextLocal)) {
                            searchText = searchTextLocal.trim();
                            // For example, a 41-character string shows the limit dialog and sends
                            // no request.
                            if (searchText.length() > 40) {
                                dialogMessage = getResources().getString(R.string.dialog_msg_search_text_limit);
                                showDialog(DIALOG_TYPE_FAILURE);
                            } else {
                                // The reset above has already set page to "1" for this same
                                // non-empty text, so on this path the branch always runs. Each
                                // typed search is therefore saved and the past searches reload.
                                if (!TextUtils.isEmpty(page) && Integer.parseInt(page) <= 1) {
                                    // This is a new search text. Initialize the search related values
                                    resetSearchState();
                                    if (!fromCompareButton) {
                                        saveSearchTextInDb(searchText);
                                    }
                                    // new text inserted. Reload past searches.
                                    reloadPastSearches();
                                }
                                final String temp = searchText;
                                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                                    dialogMessage = getResources().getString(R.string.network_not_available_msg);
                                    dialogTitle = getResources().getString(R.string.network_not_available_title);
                                    showDialog(DIALOG_TYPE_FAILURE);
                                } else {
                                    FlurryTracker.logSearchClicked(getActivity(), temp);
                                    AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_search_clicked, temp);
                                    GoogleAnalyticsTracker.trackSearchClicked(getActivity(), temp);
                                    ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getSherlockActivity());
                                    // pendingRequestType must be set before the request goes out
                                    // so that onRequestResult takes the search branch for its
                                    // response.
                                    pendingRequestType = REQ_SEARCH;
                                    requestManager.addListener(SearchDealsFragment.this);
                                    final Bundle requestBundle = new Bundle();
                                    requestBundle.putString("searchtext", temp);
                                    requestBundle.putString("end", end);
                                    requestBundle.putString("extResults", extResults);
                                    requestBundle.putString("newsResults", newsResults);
                                    requestBundle.putString("numResults", numResults);
                                    requestBundle.putString("offset", offset);
                                    requestBundle.putString("page", page);
                                    requestBundle.putString("start", start);
                                    pendingRequestId = requestManager.requestSearch(requestBundle);
                                    if (fromScanScreen) {
                                        // hide the barcode images
                                        final TextView barcodeHeader = (TextView) rootView.findViewById(R.id.textview_header_Barcode);
                                        barcodeHeader.setVisibility(View.GONE);
                                        final TextView barcodeNumTextView = (TextView) rootView.findViewById(R.id.textview_Barcode_number);
                                        barcodeNumTextView.setVisibility(View.GONE);
                                        final ImageView barcodeImageBelow = (ImageView) rootView.findViewById(R.id.imageView_below_barcode_image);
                                        barcodeImageBelow.setVisibility(View.GONE);
                                        final ImageView barcodeImageView = (ImageView) rootView.findViewById(R.id.dummyImageView);
                                        barcodeImageView.setVisibility(View.GONE);
                                        final Button appSearchButton = (Button) rootView.findViewById(R.id.button_search_renritec);
                                        appSearchButton.setVisibility(View.GONE);
                                        final Button googleSearchButton = (Button) rootView.findViewById(R.id.button_search_google);
                                        googleSearchButton.setVisibility(View.GONE);
                                        final ScrollView errorScrollView = (ScrollView) rootView.findViewById(R.id.scrollView_scan_error_container);
                                        errorScrollView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } else {
                            dialogMessage = getResources().getString(R.string.dialog_msg_enter_search_text);
                            showDialog(DIALOG_TYPE_FAILURE);
                        }
                        // Returning true consumes the action, so the keyboard's default handling
                        // does not also run.
                        return true;
                    }
                }
                return false;
            }
        });


        // Watches the box to fetch hints while the user types, and to go back when the box is
        // emptied by hand.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                final String searchTextLocal = s.toString().trim();
                if (!TextUtils.isEmpty(searchTextLocal)) {
                    // Hints are requested only from the third character. For example, "tv" sends
                    // nothing and "tvs" sends a hint request.
                    if (searchTextLocal.length() >= 3) {
                        // get the search hints
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            pendingRequestType = REQ_SEARCH_HINTS;
                            requestManager.addListener(SearchDealsFragment.this);
                            final Bundle requestBundle = new Bundle();
                            requestBundle.putString("searchtext", searchTextLocal);
                            // This replaces pendingRequestId. If a search is still in flight, its
                            // response will be dropped when it arrives.
                            pendingRequestId = requestManager.requestSearchHints(requestBundle);

                            // isShown is true only when the view and all of its ancestors are
                            // visible. backAction records whether the user was looking at results
                            // when the hints appeared.
                            if (searchListContainer.isShown()) {
                                backAction = BACK_ACTION_RELOAD_LAST_SEARCH;
                            } else {
                                backAction = BACK_ACTION_RELOAD_PAST_SEARCHES;
                            }
                        }
                    }
                } else {
                    // search text is empty. Show the past searches, if it is not from the search UI
                    if (!hintsSuppressed) {
                        navigateBack();
                        getLoaderManager().destroyLoader(QUERY_TOKEN_HINT_LIST);
                    } else {
                        hintsSuppressed = false;
                    }
                }
            }
        });

        // The search icon runs the same sequence as the keyboard action.
        final LinearLayout searchIcClickFrame = (LinearLayout) rootView.findViewById(R.id.search_ic_container);
        searchIcClickFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                    // This is a new search text. Initialize the search related values
                    resetSearchState();
                }
                fromCompareButton = false;
                final String searchTextLocal = searchEditText.getText().toString().trim();
                UiUtils.hideKeyboard(getActivity(), searchEditText);
                if (!TextUtils.isEmpty(searchTextLocal)) {
                    searchText = searchTextLocal.trim();
                    if (searchText.length() > 40) {
                        dialogMessage = getResources().getString(R.string.dialog_msg_search_text_limit);
                        showDialog(DIALOG_TYPE_FAILURE);
                    } else {
                        if (!TextUtils.isEmpty(page) && Integer.parseInt(page) <= 1) {
                            // This is a new search text. Initialize the search related values
                            resetSearchState();
                            if (!fromCompareButton) {
                                saveSearchTextInDb(searchText);
                            }
                            // new text inserted. Reload past searches.
                            reloadPastSearches();
                        }
                        final String temp = searchText;
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            dialogMessage = getResources().getString(R.string.network_not_available_msg);
                            dialogTitle = getResources().getString(R.string.network_not_available_title);
                            showDialog(DIALOG_TYPE_FAILURE);
                        } else {
                            FlurryTracker.logSearchClicked(getActivity(), temp);
                            AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_search_clicked, temp);
                            GoogleAnalyticsTracker.trackSearchClicked(getActivity(), temp);
                            ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getSherlockActivity());
                            pendingRequestType = REQ_SEARCH;
                            requestManager.addListener(SearchDealsFragment.this);
                            final Bundle requestBundle = new Bundle();
                            requestBundle.putString("searchtext", temp);
                            requestBundle.putString("end", end);
                            requestBundle.putString("extResults", extResults);
                            requestBundle.putString("newsResults", newsResults);
                            requestBundle.putString("numResults", numResults);
                            requestBundle.putString("offset", offset);
                            requestBundle.putString("page", page);
                            requestBundle.putString("start", start);
                            pendingRequestId = requestManager.requestSearch(requestBundle);
                            if (fromScanScreen) {
                                // hide the barcode images
                                final TextView barcodeHeader = (TextView) rootView.findViewById(R.id.textview_header_Barcode);
                                barcodeHeader.setVisibility(View.GONE);
                                final TextView barcodeNumTextView = (TextView) rootView.findViewById(R.id.textview_Barcode_number);
                                barcodeNumTextView.setVisibility(View.GONE);
                                final ImageView barcodeImageBelow = (ImageView) rootView.findViewById(R.id.imageView_below_barcode_image);
                                barcodeImageBelow.setVisibility(View.GONE);
                                final ImageView barcodeImageView = (ImageView) rootView.findViewById(R.id.dummyImageView);
                                barcodeImageView.setVisibility(View.GONE);
                                final Button appSearchButton = (Button) rootView.findViewById(R.id.button_search_renritec);
                                appSearchButton.setVisibility(View.GONE);
                                final Button googleSearchButton = (Button) rootView.findViewById(R.id.button_search_google);
                                googleSearchButton.setVisibility(View.GONE);
                                final ScrollView errorScrollView = (ScrollView) rootView.findViewById(R.id.scrollView_scan_error_container);
                                errorScrollView.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    dialogMessage = getResources().getString(R.string.dialog_msg_enter_search_text);
                    showDialog(DIALOG_TYPE_FAILURE);
                }

            }
        });

        emptyHintScroll = (ScrollView) rootView.findViewById(R.id.scrollView_list_empty_hint_container);
        searchListContainer = (LinearLayout) rootView.findViewById(R.id.linearLayout_search_list_container);
        hintListContainer = (LinearLayout) rootView.findViewById(R.id.linearLayout_hint_list_container);
        resultsHeader = (TextView) rootView.findViewById(R.id.textView_search_count_header);
        hintHeader = (TextView) rootView.findViewById(R.id.textView_hint_list_header);
        // The header text is set once here. The two hint branches of onLoadFinished only show or
        // hide it.
        hintHeader.setText(getResources().getString(R.string.label_popular_hints));

        hintListView = (ListView) rootView.findViewById(R.id.listHint);
        // Tapping a row searches for that row's text. The search is sent as if the text had been
        // typed, and the text goes to history.
        hintListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                // Any open action mode is finished first, so the delete bar does not stay up over
                // the results.
                if (actionMode != null) {
                    ((ActionMode) actionMode).finish();
                }
                final Cursor hintCursor = (Cursor) hintAdapter.getItem(position);
                if (hintCursor != null && hintCursor.getCount() > 0) {
                    hintAdapter.setSelectedPosition(position);
                    // Column 1 holds the text of the row. getItem returns the adapter's cursor,
                    // which is read here at the tapped row.
                    final String hintText = hintCursor.getString(1);

                    // This is a new search text. Initialize the search related values
                    resetSearchState();
                    // resetSearchState has just set page to "1", so the branch below always saves
                    // the tapped text and reloads past searches.
                    fromCompareButton = false;
                    final String searchTextLocal = hintText;
                    UiUtils.hideKeyboard(getActivity(), searchEditText);
                    if (!TextUtils.isEmpty(searchTextLocal)) {
                        searchText = searchTextLocal.trim();
                        if (searchText.length() > 40) {
                            dialogMessage = getResources().getString(R.string.dialog_msg_search_text_limit);
                            showDialog(DIALOG_TYPE_FAILURE);
                        } else {
                            if (!TextUtils.isEmpty(page) && Integer.parseInt(page) <= 1) {
                                // This is a new search text. Initialize the search related values
                                resetSearchState();
                                if (!fromCompareButton) {
                                    saveSearchTextInDb(searchText);
                                }
                                // new text inserted. Reload past searches.
                                reloadPastSearches();
                            }
                            final String temp = searchText;
                            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                                dialogMessage = getResources().getString(R.string.network_not_available_msg);
                                dialogTitle = getResources().getString(R.string.network_not_available_title);
                                showDialog(DIALOG_TYPE_FAILURE);
                            } else {
                                FlurryTracker.logSearchClicked(getActivity(), temp);
                                AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_search_clicked, temp);
                                GoogleAnalyticsTracker.trackSearchClicked(getActivity(), temp);
                                ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getSherlockActivity());
                                pendingRequestType = REQ_SEARCH;
                                requestManager.addListener(SearchDealsFragment.this);
                                final Bundle requestBundle = new Bundle();
                                requestBundle.putString("searchtext", temp);
                                requestBundle.putString("end", end);
                                requestBundle.putString("extResults", extResults);
                                requestBundle.putString("newsResults", newsResults);
                                requestBundle.putString("numResults", numResults);
                                requestBundle.putString("offset", offset);
                                requestBundle.putString("page", page);
                                requestBundle.putString("start", start);
                                pendingRequestId = requestManager.requestSearch(requestBundle);
                                if (fromScanScreen) {
                                    // hide the barcode images
                                    final TextView barcodeHeader = (TextView) rootView.findViewById(R.id.textview_header_Barcode);
                                    barcodeHeader.setVisibility(View.GONE);
                                    final TextView barcodeNumTextView = (TextView) rootView.findViewById(R.id.textview_Barcode_number);
                                    barcodeNumTextView.setVisibility(View.GONE);
                                    final ImageView barcodeImageBelow = (ImageView) rootView.findViewById(R.id.imageView_below_barcode_image);
                                    barcodeImageBelow.setVisibility(View.GONE);
                                    final ImageView barcodeImageView = (ImageView) rootView.findViewById(R.id.dummyImageView);
                                    barcodeImageView.setVisibility(View.GONE);
                                    final Button appSearchButton = (Button) rootView.findViewById(R.id.button_search_renritec);
                                    appSearchButton.setVisibility(View.GONE);
                                    final Button googleSearchButton = (Button) rootView.findViewById(R.id.button_search_google);
                                    googleSearchButton.setVisibility(View.GONE);
                                    final ScrollView errorScrollView = (ScrollView) rootView.findViewById(R.id.scrollView_scan_error_container);
                                    errorScrollView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        dialogMessage = getResources().getString(R.string.dialog_msg_enter_search_text);
                        showDialog(DIALOG_TYPE_FAILURE);
                    }
                }
            }
        });

        hintListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final boolean returnValue;
                // Delete is offered only when no action mode is open and the last request was not
                // a hint lookup. pendingRequestType stays REQ_SEARCH_HINTS until navigateBack sets
                // it to -1, so server hints cannot be deleted.
                if (actionMode == null && pendingRequestType != REQ_SEARCH_HINTS) {
                    // Start the CAB using the CAB Callback we created
                    final Cursor hintCursor = (Cursor) hintAdapter.getItem(position);
                    if (hintCursor != null && hintCursor.getCount() > 0) {
                        // Column 0 is the row's _id. The delete action builds its _id selection
                        // from it.
                        selectedPastSearchId = hintCursor.getInt(0);
                    } else {
                        selectedPastSearchId = -1;
                    }
                    // The row is marked as selected so the user can see which entry the delete
                    // applies to.
                    actionMode = getSherlockActivity().startActionMode(actionModeCallback);
                    view.setSelected(true);
                    returnValue = true;
                } else {
                    returnValue = false;
                }
                return returnValue;
            }
        });
        // Any touch on the hint list hides the keyboard. Returning false lets the touch go on to
        // clicks and scrolling.
        hintListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                UiUtils.hideKeyboard(getActivity(), searchEditText);
                return false;
            }
        });

        // In the compare flow the search bar is made invisible, which keeps its space, and all
        // three containers start hidden. onLoadFinished shows the bar and the results once rows
        // arrive.
        if (fromCompareButton) {
            searchBarRef = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_searchbar_ref);
            searchBarRef.setVisibility(View.INVISIBLE);

            emptyHintScroll.setVisibility(View.GONE);
            searchListContainer.setVisibility(View.GONE);
            hintListContainer.setVisibility(View.GONE);
        }

        // The scan flow never shows the search UI first. If the googleMissingUPC property is
        // "true", a web search opens and this activity finishes. Otherwise the scan-error panel is
        // shown.
        if (fromScanScreen) {
            if (AppPropertyStore.getProperty("googleMissingUPC", getActivity()).equalsIgnoreCase("true")) {
                searchGoogleForBarcode();
                getActivity().finish();
            } else {
                showScanError();
            }
        }

        // The ad container is looked up last. adListener fills it once an ad loads.
        adContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_BottomAd);
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapters are created here, after the views exist. onLoadFinished and onLoaderReset
        // must not run before this, because they call the adapters.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dealsAdapterType = 23;
        dealsAdapter = new SearchResultsAdapter(this, getActivity(), dealsAdapterType);
        setListAdapter(dealsAdapter);

        hintListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        hintAdapterType = 3;
        hintAdapter = new SearchHintAdapter(this, getActivity(), hintAdapterType);
        hintListView.setAdapter(hintAdapter);

        // onCreate set backAction to RELOAD_PAST_SEARCHES, so history loads here unless the value
        // changed before this point.
        if (backAction == BACK_ACTION_RELOAD_PAST_SEARCHES) {
            reloadPastSearches();
        }

        if (this.fromCompareButton) {
            UiUtils.hideKeyboard(getActivity(), searchEditText);
            // set the result-header if it is from the compare flow
            resultsHeader.setText(String.format(getResources().getString(R.string.label_search_header), this.end, this.numResults));
            // The compare flow shows the rows already stored for its search, and the header is
            // filled from end and numResults in that order, so no new request is needed.
            reloadSearchList();
        }
        UiUtils.hideKeyboard(getActivity(), searchEditText);
    }

    /**
     * The AdView is destroyed on every pause and rebuilt in onResume, and its container is hidden
     * until a new ad loads.
     */
    @Override
    public void onPause() {
        if (adContainer != null) {
            if (adView != null) {
                adView.pause();
                adContainer.removeAllViews();
                adView.destroy();
                adView = null;
                adContainer.setVisibility(View.GONE);
            }
        }
        super.onPause();
        // The listener is removed only when no progress indicator is showing and a request is
        // pending. A request still under a progress indicator keeps its listener through the
        // pause.
        if (!ProgressHelper.isProgressShowing()) {
            if (pendingRequestId != -1) {
                requestManager.removeListener(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new AdView is created on each resume when the adSearchList property is "true". The ad
        // itself is requested only in onLoadFinished.
        if (AppPropertyStore.getProperty("adSearchList", getActivity()).equalsIgnoreCase("true")) {
            adView = new AdView(getActivity());
            adView.setAdSize(AdSize.BANNER);
            adView.setAdListener(adListener);
            final String AD_UNIT_ID = getResources().getString(R.string.search_ad_unit_id);
            adView.setAdUnitId(AD_UNIT_ID);
        }
    }

    /**
     * Saves the flags, paging strings, search text and barcode details under the keys that
     * onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putBoolean(scanScreenKey, fromScanScreen);
        outState.putBoolean(compareButtonKey, fromCompareButton);
        outState.putString(screenTitleKey, this.screenTitle);
        outState.putString(searchEndKey, end);
        outState.putString(extResultsKey, extResults);
        outState.putString(newsResultsKey, newsResults);
        outState.putString(numResultsKey, numResults);
        outState.putString(offsetKey, offset);
        outState.putString(pageKey, page);
        outState.putString(startKey, start);
        outState.putString(searchTextKey, searchText);
        outState.putString("SEARCH_SCREEN_BARCODE_DATE", barcodeDate);
        outState.putString("SEARCH_SCREEN_BARCODE_TIME", barcodeTime);
        outState.putString("SEARCH_SCREEN_BARCODE_FORMAT", barcodeFormat);
        outState.putString("SEARCH_SCREEN_BARCODE_VAL", barcodeValue);
        super.onSaveInstanceState(outState);
    }

    /**
     * Accepts only the response whose id matches pendingRequestId. Before branching, it dismisses
     * progress, keeps the bundle, unregisters and clears the id. When resultCode differs from
     * RESULT_OK, the posted runnable reads response_status. Otherwise it turns the bundle's error
     * type into a dialog message.
     */
    @Override
    public final void onRequestResult(final int requestId, final int resultCode, final Bundle responseBundleLocal) {
        if (requestId == pendingRequestId) {
            ProgressHelper.dismissProgress(handler);
            responseBundle = responseBundleLocal;
            requestManager.removeListener(this);
            pendingRequestId = -1;
            if (resultCode != Activity.RESULT_OK) {
                // Everything after this runs through the handler, so the dialogs and loader
                // restarts happen on the thread that created the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final String responseStatus = responseBundle.getString("response_status");
                        // response_status is compared ignoring case. A missing status, or any
                        // value other than Success or Failure, leaves the screen as it is.
                        if (responseStatus != null && responseStatus.equalsIgnoreCase("Success")) {
                            if (pendingRequestType == REQ_SEARCH) {
                                restoreSearchState();
                            } else if (pendingRequestType == REQ_SEARCH_HINTS) {
                                // A hint response destroys and reopens loader 4, so the hint rows
                                // are read again rather than served from the old load.
                                final int hintListId = QUERY_TOKEN_HINT_LIST;
                                getLoaderManager().destroyLoader(hintListId);
                                getLoaderManager().initLoader(hintListId, null, SearchDealsFragment.this);
                            } else if (pendingRequestType == REQ_LOAD_PROD_DETAILS) {
                                // The deal screen is started by MIME type, not by class. Each
                                // field of the response goes in as an extra with a deal_ prefix.
                                final Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The intent categoryName parameter
                                final String categoryName = responseBundle.getString("category");
                                intent.putExtra("deal_category_name", categoryName);
                                // The intent buyUrl parameter
                                final String buyUrl = responseBundle.getString("link");
                                intent.putExtra("deal_buy_url", buyUrl);
                                // The intent description parameter
                                final String description = responseBundle.getString("content");
                                intent.putExtra("deal_description", description);
                                // The intent expiration parameter
                                final String expiration = responseBundle.getString("expirationDate");
                                intent.putExtra("deal_expiration", expiration);
                                // The intent iconUrl parameter
                                final String iconUrl = responseBundle.getString("picture");
                                intent.putExtra("deal_icon_url", iconUrl);
                                // The intent publishDate parameter
                                final String publishDate = responseBundle.getString("pubDate");
                                intent.putExtra("deal_publish_date", publishDate);
                                // The intent salePrice parameter
                                final String salePrice = responseBundle.getString("salePrice");
                                intent.putExtra("deal_sale_price", salePrice);
                                // The intent title parameter
                                final String title = responseBundle.getString("title");
                                intent.putExtra("deal_title", title);
                                // The intent shipping information
                                final String shipping = responseBundle.getString("shipping");
                                intent.putExtra("deal_shipping_info", shipping);
                                // The intent short title parameter
                                final String shortTitle = responseBundle.getString("shortTitle");
                                intent.putExtra("deal_short_title", shortTitle);
                                // The intent news id
                                final String newsId = responseBundle.getString("newsId");
                                intent.putExtra("deal_news_id", newsId);
                                String manufacturerNum;
                                // The manufacturer part number is added only outside the compare
                                // flow.
                                if (!fromCompareButton) {
                                    // Manu part number
                                    manufacturerNum = responseBundle.getString("manupartnum");
                                    intent.putExtra("deal_manu_part_number", manufacturerNum);
                                }
                                intent.setType("vnd.android.cursor.item/vnd.cyber_monday.dealsdetailactivity");
                                getSherlockActivity().startActivity(intent);

                                // Send analytics events
                                final String item = responseBundle.getString("shortTitle");
                                FlurryTracker.logSearchItemClicked(getActivity(), item);
                                AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_search_item_clicked, item);
                                GoogleAnalyticsTracker.trackSearchItemClicked(getActivity(), item);
                            }
                        } else if (responseStatus != null && responseStatus.equalsIgnoreCase("Failure")) {
                            dialogMessage = responseBundle.getString("error_msg", getResources().getString(R.string.toast_response_error));
                            if (pendingRequestType == REQ_SEARCH) {
                                showDialog(DIALOG_TYPE_RESULT);
                            } else if (pendingRequestType == REQ_LOAD_PROD_DETAILS) {
                                showDialog(DIALOG_TYPE_FAILURE);
                            }
                        }
                    }
                });
            } else {
                // Response errors
                if (responseBundle != null) {
                    // Check the type of response error
                    final int errorType = responseBundle.getInt("com.renritec.cyber_mondayandroid.rest.renritec.extras.error", -1);
                    // The error type is an int in the bundle, -1 when absent. For example, 2
                    // selects the parsing-error text, 1 the server-connection text, and anything
                    // else the generic text.
                    if (errorType == 2) {
                        dialogMessage = getResources().getString(R.string.toast_parsing_error);
                    } else if (errorType == 1) {
                        dialogMessage = getResources().getString(R.string.toast_server_connection_error);
                    } else {
                        dialogMessage = getResources().getString(R.string.toast_response_error);
                    }
                } else {
                    dialogMessage = getResources().getString(R.string.toast_response_error);
                }
                // Display the error dialog
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For search and deal-detail requests this replaces the mapped message
                        // with the bundle's error_msg. If that is missing, it falls back to the
                        // network-unavailable text.
                        if (pendingRequestType == REQ_SEARCH) {
                            dialogMessage = responseBundle != null ? responseBundle.getString("error_msg") : dialogMessage;
                            if (dialogMessage == null) {
                                dialogMessage = getResources().getString(R.string.network_not_available_msg);
                            }
                        } else if (pendingRequestType == REQ_LOAD_PROD_DETAILS) {
                            dialogMessage = responseBundle != null ? responseBundle.getString("error_msg") : dialogMessage;
                            if (dialogMessage == null) {
                                dialogMessage = getResources().getString(R.string.network_not_available_msg);
                            }
                        }
                        // Hint lookups never show a dialog. When the message is the
                        // server-connection text, showDialog swaps the title for the
                        // unable-to-connect label.
                        if (dialogMessage != null && pendingRequestType != REQ_SEARCH_HINTS) {
                            dialogTitle = getResources().getString(R.string.dialog_error_title);
                            showDialog(DIALOG_TYPE_FAILURE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Copies the paging values from responseBundle, which must not be null. It puts "1" in place
     * of an empty page and "0" in place of any other empty value. For example, page "" and end
     * "20" give page "1" and end "20". It then updates the header and reloads the results.
     */
    public final void restoreSearchState() {
        // Read the paging values from the search response
        Bundle bundle = responseBundle;

        String controlVal = bundle.getString("page");
        page = TextUtils.isEmpty(controlVal) ? "1" : controlVal;
        controlVal = bundle.getString("numResults");
        numResults = TextUtils.isEmpty(controlVal) ? "0" : controlVal;
        controlVal = bundle.getString("newsResults");
        newsResults = TextUtils.isEmpty(controlVal) ? "0" : controlVal;
        controlVal = bundle.getString("extResults");
        extResults = TextUtils.isEmpty(controlVal) ? "0" : controlVal;
        controlVal = bundle.getString("offset");
        offset = TextUtils.isEmpty(controlVal) ? "0" : controlVal;
        controlVal = bundle.getString("start");
        start = TextUtils.isEmpty(controlVal) ? "0" : controlVal;
        controlVal = bundle.getString("end");
        end = TextUtils.isEmpty(controlVal) ? "0" : controlVal;
        // Update the result-header
        resultsHeader.setText(String.format(getResources().getString(R.string.label_search_header), end, numResults));
        // The rows are read from the local product table through loader 2, so the results appear
        // only after onLoadFinished.
        reloadSearchList();
    }

    /**
     * Destroying the loader before initLoader forces a new query. initLoader on an id that is
     * still alive would reuse that loader and return its old data.
     */
    private void reloadSearchList() {
        final int searchTextId = QUERY_TOKEN_SEARCH_ITEM_LIST;
        getLoaderManager().destroyLoader(searchTextId);
        getLoaderManager().initLoader(searchTextId, null, SearchDealsFragment.this);
    }

    /**
     * Runs a delete and then an insert as one batch. Saving the same text again removes the old
     * row and adds a new one with a higher _id, so it moves to the top of the newest-first list.
     * Any failure is only logged.
     */
    private void saveSearchTextInDb(final String text) {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // Remove an earlier copy of the same text before it is stored again
        operations.add(ContentProviderOperation.newDelete(SearchHistoryTable.CONTENT_URI)
                .withSelection("SEARCH_TEXT=?", new String[]{text}).build());
        // The insert is added after the delete, so the batch removes any earlier copy of the text
        // before storing it again.
        SearchHistoryTable.addInsertOperation(SearchHistoryTable.CONTENT_URI, operations, text, "PAST_SEARCH_TEXT");
        try {
            getActivity().getContentResolver().applyBatch("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", operations);
        } catch (RemoteException e) {
            AppLog.logErrorWithException("SearchDealsFragment", "saveSearchTextInDb()", e);
        } catch (OperationApplicationException e) {
            AppLog.logErrorWithException("SearchDealsFragment", "saveSearchTextInDb()", e);
        }
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);
        // Initialize the cursor to the selected list item,then get the cursor
        // data
        final Cursor listCursor = (Cursor) getListAdapter().getItem(position);
        // The cursor is used only when it has rows. The news id is read from column 14 and the
        // short title from column 11.
        if (listCursor != null) {
            if (listCursor.getCount() > 0) {
                dealsAdapter.setSelectedPosition(position);
                // get the news id from the cursor
                final String newsId = listCursor.getString(14);
                // get the short title from the cursor
                final String productText = listCursor.getString(11);
                openDealOrProduct(newsId, productText, listCursor.getCount());
            }
        }
    }

    /**
     * Creates a loader for each of the three ids: search rows from the product table, past
     * searches sorted by _id descending, or hint rows. Any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int loaderId, final Bundle bundle) {
        final Loader<Cursor> loader;
        if (loaderId == QUERY_TOKEN_SEARCH_ITEM_LIST) {
            loader = new CursorLoader(getActivity(), ProductDetailsTable.CONTENT_URI, null, "PRODUCT_TYPE='search'", null, null);
        } else if (loaderId == QUERY_TOKEN_SEARCH_HINT_LIST) {
            loader = new CursorLoader(getActivity(), SearchHistoryTable.CONTENT_URI, null, "DATA_TYPE=?",
                    new String[]{"PAST_SEARCH_TEXT"}, "_id DESC");
        } else if (loaderId == QUERY_TOKEN_HINT_LIST) {
            // get the list of all hint texts
            loader = new CursorLoader(getActivity(), SearchHistoryTable.CONTENT_URI, null, "DATA_TYPE=?",
                    new String[]{"SEARCH_HINT"}, null);
        } else {
            loader = null;
        }
        return loader;
    }

    /**
     * Clears the adapter for ids 2 and 3 when their data goes away. A reset of id 4 leaves the
     * hint adapter as it is.
     */
    @Override
    public void onLoaderReset(final Loader loader) {
        final int loaderId = loader.getId();
        if (loaderId == QUERY_TOKEN_SEARCH_ITEM_LIST) {
            dealsAdapter.swapCursor(null);
        } else if (loaderId == QUERY_TOKEN_SEARCH_HINT_LIST) {
            hintAdapter.swapCursor(null);
        }
    }

    /**
     * Builds and shows an alert for the given type. dialogMessage must be non-null for
     * DIALOG_TYPE_FAILURE, because equals is called on it. An unknown type still shows an empty
     * dialog.
     */
    final void showDialog(final int dialogType) {
        final Resources resources = getResources();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                final boolean returnValue;
                // The first press of the search key is consumed so it does not reach the screen
                // behind the dialog. Repeats and all other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    if (event.getRepeatCount() == 0) {
                        returnValue = true;
                    } else {
                        returnValue = false;
                    }
                } else {
                    returnValue = false;
                }
                return returnValue;
            }
        });
        switch (dialogType) {
            case DIALOG_TYPE_RESULT:
                builder.setIcon(R.drawable.renritec_dialog_logo).setTitle(" ").setMessage(resources.getString(R.string.dialog_msg_no_search_result)).setCancelable(true)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                dialog.dismiss();
                            }
                        });
                break;
            case DIALOG_TYPE_FAILURE:
                // The title is switched here, so the server-connection message always shows with
                // the unable-to-connect label, whatever title the caller set.
                if (dialogMessage.equals(getResources().getString(R.string.toast_server_connection_error))) {
                    dialogTitle = getResources().getString(R.string.unable_to_connect_label);
                }
                builder.setIcon(R.drawable.icon).setTitle(dialogTitle).setMessage(dialogMessage).setCancelable(true)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                dialog.dismiss();
                            }
                        });
                break;
            default:
                // Dialog type is undefined; do nothing.
                break;
        }
        builder.show();
    }

    /**
     * Sets page to "1" and the other paging values to "0". The submit paths use page "1" or less
     * to tell a new search from a request for more results.
     */
    final void resetSearchState() {
        page = "1";
        numResults = "0";
        newsResults = "0";
        extResults = "0";
        offset = "0";
        start = "0";
        end = "0";
    }

    /**
     * Skipped in the scan flow, which does not show history. The destroy-then-init pair forces a
     * new query.
     */
    final void reloadPastSearches() {
        if (!fromScanScreen) {
            getLoaderManager().destroyLoader(QUERY_TOKEN_SEARCH_HINT_LIST);
            getLoaderManager().initLoader(QUERY_TOKEN_SEARCH_HINT_LIST, null, SearchDealsFragment.this);
        }
    }

    /**
     * Back goes through the same navigateBack path as the clearing of the search box.
     */
    public final void onBackPressed() {
        navigateBack();
    }

    /**
     * Returns true when results are visible, or when the hint list is visible and showing server
     * hints. Past-search lists do not count. Before the views exist it returns false.
     */
    public final boolean isShowingResults() {
        final boolean result;
        if (searchListContainer != null && hintListContainer != null) {
            result = searchListContainer.isShown() || (hintListContainer.isShown() && pendingRequestType == REQ_SEARCH_HINTS);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * When results are showing, the compare flow finishes, the scan flow goes back to its barcode
     * handling, and the plain flow goes back to the past searches. When server hints are showing,
     * backAction decides whether past searches or the last results come back.
     */
    final void navigateBack() {
        if (searchListContainer.isShown()) {
            if (fromCompareButton) {
                getActivity().finish();
            } else if (fromScanScreen) {
                // The scan flow hides both lists, then either opens a web search and finishes the
                // activity, or shows the scan-error panel again.
                hintHeader.setVisibility(View.GONE);
                searchListContainer.setVisibility(View.GONE);
                hintListContainer.setVisibility(View.GONE);

                if (AppPropertyStore.getProperty("googleMissingUPC", getActivity()).equalsIgnoreCase("true")) {
                    searchGoogleForBarcode();
                    getActivity().finish();
                } else {
                    showScanError();
                }
            } else {
                // The plain flow shows history again and reloads it, so any search saved in the
                // meantime appears.
                reloadPastSearches();
                hintHeader.setVisibility(View.VISIBLE);
                searchListContainer.setVisibility(View.GONE);
                hintListContainer.setVisibility(View.VISIBLE);
            }
        } else if (hintListContainer.isShown() && pendingRequestType == REQ_SEARCH_HINTS) {
            // The hint list is hidden first, and the loader chosen by backAction then shows the
            // right view when it delivers.
            hintListContainer.setVisibility(View.GONE);
            if (backAction == BACK_ACTION_RELOAD_PAST_SEARCHES) {
                if (fromCompareButton) {
                    fromCompareButton = false;
                }
                reloadPastSearches();
            } else if (backAction == BACK_ACTION_RELOAD_LAST_SEARCH) {
                reloadSearchList();
            }
            // Setting the type to -1 matches no request code. This makes long-press delete
            // available again and makes isShowingResults return false for the hint list.
            pendingRequestType = -1;
        }
    }

    /**
     * Opens a deal or a product from the given news id.
     *
     * @param newsId news id of the deal, "-1" for a product
     * @param productText product text passed to the product detail screen
     * @param listCursorCount number of rows in the result list
     */
    private void openDealOrProduct(final String newsId, final String productText, final int listCursorCount) {
        // Precondition: newsId is non-null. "-1" opens the product screen locally without a
        // request. Any other id fetches deal details, which onRequestResult then opens.
        if (newsId.equals("-1")) {
            final Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
            intent.putExtra("productdetailtext", productText);
            intent.putExtra("productdetailtype", "productdetailsearch");
            startActivity(intent);
            // A compare flow with a single result finishes its activity once the product screen
            // starts, so that screen does not linger behind it.
            if (fromCompareButton && (listCursorCount == 1)) {
                getActivity().finish();
            }
        } else {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                dialogMessage = getResources().getString(R.string.network_not_available_msg);
                dialogTitle = getResources().getString(R.string.network_not_available_title);
                showDialog(DIALOG_TYPE_FAILURE);
            } else {
                ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getSherlockActivity());
                // The detail request follows the same type-then-listener-then-id order as a
                // search, and onRequestResult opens the deal screen from its response.
                pendingRequestType = REQ_LOAD_PROD_DETAILS;
                requestManager.addListener(this);
                final Bundle requestBundle = new Bundle();
                requestBundle.putString("deals_newsId", newsId);
                pendingRequestId = requestManager.getNewsDetails(requestBundle);
            }
        }
    }

    /**
     * Hides all three containers and destroys all three loaders, so no late delivery can show them
     * again. The box is then cleared under hintsSuppressed so the TextWatcher does not call
     * navigateBack.
     */
    public final void clearSearch() {
        searchListContainer.setVisibility(View.GONE);
        emptyHintScroll.setVisibility(View.GONE);
        hintListContainer.setVisibility(View.GONE);
        backAction = BACK_ACTION_RELOAD_PAST_SEARCHES;
        getLoaderManager().destroyLoader(QUERY_TOKEN_HINT_LIST);
        getLoaderManager().destroyLoader(QUERY_TOKEN_SEARCH_ITEM_LIST);
        getLoaderManager().destroyLoader(QUERY_TOKEN_SEARCH_HINT_LIST);
        hintsSuppressed = true;
        searchEditText.setText("");
    }

    @Override
    public void onDestroy() {
        // Destroy the ad when it is no longer visible.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        // The listener is removed whatever the request state, so a response that arrives after
        // destruction is not delivered to this fragment.
        requestManager.removeListener(this);
        if (rootView != null) {
            final View rootLayout = rootView.findViewById(R.id.root_view_search_screen);
            // Recycles the views under the screen's root layout and then calls System.gc once the
            // fragment is destroyed.
            UiUtils.recycleView(rootLayout);
            System.gc();
        }
    }

    // Controls the ad listener
    private AdListener adListener = new AdListener() {
        // Clears the container before adding the ad, so only the current AdView is ever attached.
        // Any exception here is logged, and the screen keeps running without the ad.
        @Override
        public void onAdLoaded() {
            try {
                if (adContainer != null) {
                    if (adContainer.getChildCount() != 0) {
                        adContainer.removeAllViews();
                    }
                    adContainer.addView(adView);
                    adContainer.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                AppLog.logError("SearchDealsFragment", "Error is" + e);
            }
        }

        // On a failed load the container stays hidden.
        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Shows the scan-error panel with the barcode value and a button for a web search.
     * Html.fromHtml renders the markup in the paragraph text. Invalidating the options menu
     * rebuilds it with the scan menu items.
     */
    private void showScanError() {
        final Resources resources = getResources();
        // fill the text here
        final String mainBody = resources.getString(R.string.label_scan_error_para1);

        // make the barcode images visible
        final TextView barcodeHeader = (TextView) rootView.findViewById(R.id.textview_header_Barcode);
        barcodeHeader.setVisibility(View.VISIBLE);
        final TextView barcodeNumTextView = (TextView) rootView.findViewById(R.id.textview_Barcode_number);
        barcodeNumTextView.setVisibility(View.VISIBLE);
        barcodeNumTextView.setText(barcodeValue);
        final ImageView barcodeImageBelow = (ImageView) rootView.findViewById(R.id.imageView_below_barcode_image);
        barcodeImageBelow.setVisibility(View.VISIBLE);
        final ImageView barcodeImageView = (ImageView) rootView.findViewById(R.id.dummyImageView);
        barcodeImageView.setVisibility(View.VISIBLE);
        final Button appSearchButton = (Button) rootView.findViewById(R.id.button_search_renritec);
        appSearchButton.setVisibility(View.VISIBLE);
        final Button googleSearchButton = (Button) rootView.findViewById(R.id.button_search_google);
        googleSearchButton.setVisibility(View.VISIBLE);
        googleSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchGoogleForBarcode();
            }
        });
        final ScrollView errorScrollView = (ScrollView) rootView.findViewById(R.id.scrollView_scan_error_container);
        errorScrollView.setVisibility(View.VISIBLE);
        final TextView errorTextView = (TextView) rootView.findViewById(R.id.textView_scan_error_para1);
        errorTextView.setText(Html.fromHtml(mainBody));
        UiUtils.setActionBarTitle(getResources().getString(R.string.label_scan_result), getSherlockActivity());
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu first drops the host's items. Only the scan flow adds the back and
        // share items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        if (fromScanScreen) {
            inflater.inflate(R.menu.back_menu_item, menu);
            inflater.inflate(R.menu.share_menu_scan_result, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Back leaves the results through navigateBack when they are showing, and otherwise
            // closes the activity.
            case R.id.menu_back: {
                if (searchListContainer.isShown()) {
                    navigateBack();
                } else {
                    getActivity().finish();
                }
            }
            break;
            case R.id.menu_share_scan_result: {
                // Sharing needs the network. Without it the failure dialog is shown and no share
                // dialog opens.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    dialogMessage = getResources().getString(R.string.network_not_available_msg);
                    dialogTitle = getResources().getString(R.string.network_not_available_title);
                    showDialog(DIALOG_TYPE_FAILURE);
                } else {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.dialog_product_share);
                    dialog.setTitle(getResources().getString(R.string.share_dialog_title));
                    final Button closeButton = (Button) dialog.findViewById(R.id.share_close_button);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            dialog.dismiss();
                        }
                    });
                    // The template is filled with the barcode value, its format, the literal
                    // "TEXT", the time and the date, in that order. The SMS, email, Twitter and
                    // Facebook buttons all reuse this text.
                    final String shareDialogMessage = String.format(getResources().getString(R.string.share_barcode_result_text_formatted),
                            this.barcodeValue, this.barcodeFormat, "TEXT", this.barcodeTime, this.barcodeDate);
                    final Spanned shareDialogText = Html.fromHtml(shareDialogMessage);

                    final Button printButton = (Button) dialog.findViewById(R.id.print_in_webView_button);
                    // Print and browser are hidden for barcode results, and SMS is hidden on
                    // Kindle devices.
                    printButton.setVisibility(View.GONE);
                    final Button webViewButton = (Button) dialog.findViewById(R.id.open_browser_button);
                    webViewButton.setVisibility(View.GONE);
                    final Button sendTextButton = (Button) dialog.findViewById(R.id.share_text_button);
                    if (UiUtils.isKindle()) {
                        sendTextButton.setVisibility(View.GONE);
                    } else {
                        sendTextButton.setVisibility(View.VISIBLE);
                    }
                    sendTextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String message = getResources().getString(R.string.share_barcode_result_sub_text);
                            // The SMS body is the subject line, a newline, and the share text as
                            // plain text without its HTML markup.
                            StringBuffer sb = new StringBuffer(message).append("\n").append(shareDialogText.toString());
                            ShareHelper.shareViaSms(getActivity(), sb.toString());
                            dialog.dismiss();
                        }
                    });
                    final Button sendEmailButton = (Button) dialog.findViewById(R.id.share_email_button);
                    sendEmailButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Resources resources = getResources();
                            final String emailSubject = resources.getString(R.string.share_barcode_result_sub_text);
                            // The email body wraps the raw HTML share message in the email
                            // template and adds a link, then renders it with Html.fromHtml.
                            String emailBodyText = String.format(resources.getString(R.string.share_using_email_body_text), shareDialogMessage, "");
                            Spanned emailBody = Html.fromHtml(emailBodyText
                                    + "<a href= 'http://www.shop-deals.example/load-app.htm'>Sent from the DealScout app</a>");
                            ShareHelper.sendEmail(getActivity(), emailSubject, emailBody);
                            dialog.dismiss();
                        }
                    });

                    final Button shareTwitterButton = (Button) dialog.findViewById(R.id.share_twitter_button);
                    shareTwitterButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            getResources();
                            // The Twitter share uses the share text both as the activity text and
                            // as the user's own content.
                            JRActivityObject myActivity = new JRActivityObject(shareDialogText.toString(), "http://www.shop-deals.example/load-app.htm");
                            myActivity.setUserGeneratedContent(shareDialogText.toString());
                            String[] myProviders = {"twitter"};
                            SearchDealsAuthCallback.showShareDialog(myActivity, getActivity(), myProviders);
                            dialog.dismiss();
                        }
                    });
                    final Button shareFacebookWidget = (Button) dialog.findViewById(R.id.share_facebook_button);
                    shareFacebookWidget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            final String fbBodyText = getResources().getString(R.string.share_barcode_result_sub_text);
                            // The Facebook share puts the share text in the title and the subject
                            // line in the user content.
                            JRActivityObject myActivity = new JRActivityObject("", "http://www.shop-deals.example/load-app.htm");
                            myActivity.setUserGeneratedContent(fbBodyText);
                            myActivity.setTitle(shareDialogText.toString());
                            String[] myProviders = {"facebook"};
                            SearchDealsAuthCallback.showShareDialog(myActivity, getActivity(), myProviders);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
            break;
        }
        // super's result is returned even for the two items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reports the unknown barcode to three analytics trackers. It then opens CustomWebViewActivity
     * at a Google search whose query is the barcode value.
     */
    final void searchGoogleForBarcode() {
        // Report the unknown barcode to the analytics services
        final Context context = getActivity();
        // The event parameters map the event-name string to the barcode value.
        final HashMap<String, String> eventParams = new HashMap<String, String>();
        eventParams.put(context.getResources().getString(R.string.analytics_event_barcode_not_found), this.barcodeValue);
        FlurryTracker.logEventWithParams(context, R.string.analytics_event_barcode_not_found, eventParams);
        AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_barcode_not_found, barcodeValue);
        final Context trackerContext = getActivity();
        final Resources resources = trackerContext.getResources();
        // EasyTracker is given a context before getTracker is called, because the tracker uses
        // that context.
        EasyTracker.getInstance().setContext(trackerContext);
        EasyTracker.getTracker().sendEvent(resources.getString(R.string.analytics_event_barcode_not_found),
                resources.getString(R.string.analytics_event_barcode_not_found), barcodeValue, 0L);
        final String urlText = "https://www.google.com/search?q=" + barcodeValue;
        final Intent intent = new Intent(getActivity(), CustomWebViewActivity.class);
        intent.putExtra("web_url", urlText);
        getActivity().startActivity(intent);
    }
}
