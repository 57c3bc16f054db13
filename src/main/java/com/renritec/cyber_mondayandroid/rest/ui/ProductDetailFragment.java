/*
 * Shows one product's details and its offers list, after first deciding how the search is located:
 * by a recent GPS fix, a fresh location from one of two location handlers, or a saved or newly
 * entered zip code. checkLocationAndLoad and enterZipOrLoad pick a download mode and call
 * requestProductDetails. RequestManager answers through onRequestResult, which stores the result
 * bundle and posts successRunnable or errorRunnable on the main handler; both branch on the static
 * pendingRequestType. A successful details request is read from the ProductDetailsTable provider
 * into a Product, and loader 5 feeds ProductOffersTable rows into a ProductAdapter. The same
 * request path also serves local offers, alert removal, Jalnoza login and express preferences,
 * while showDialog builds every error and location prompt and finishOnDismiss decides whether its
 * OK button closes the activity.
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
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.data.provider.ProductDetailsTable;
import com.renritec.cyber_mondayandroid.rest.data.provider.ProductOffersTable;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestListener;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.holders.Product;
import com.renritec.cyber_mondayandroid.rest.location.GmsLocationHandler;
import com.renritec.cyber_mondayandroid.rest.location.LocationHandler;
import com.renritec.cyber_mondayandroid.rest.location.LocationProviderUtils;
import com.renritec.cyber_mondayandroid.rest.ui.phone.CreateAlertActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.EnterZipcodeActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductPreferenceActivity;
import com.renritec.cyber_mondayandroid.rest.ui.widget.CustomTextView;
import com.renritec.cyber_mondayandroid.rest.util.AppsFlyerTracker;
import com.renritec.cyber_mondayandroid.rest.util.BitmapManager;
import com.renritec.cyber_mondayandroid.rest.util.FlurryTracker;
import com.renritec.cyber_mondayandroid.rest.util.GoogleAnalyticsTracker;
import com.renritec.cyber_mondayandroid.rest.util.HistoryHelper;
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
import com.jalnoza.android.engage.session.JRSession;
import com.jalnoza.android.engage.types.JRActivityObject;
import com.jalnoza.android.engage.types.JRImageMediaObject;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Fragment displaying a list of deals corresponding to given Product.
 * Keyword, retailer with price and Image of Product are also displayed.
 */
public class ProductDetailFragment extends SherlockListFragment implements LoaderCallbacks<Cursor>, RequestListener {

    /**
     * Log tag passed to every AppLog call in this fragment.
     */
    private final String TAG = "ProductDetailFragment";

    /**
     * Key under which onSaveInstanceState stores productDetailType and onCreate reads it back; the
     * barcode fields are stored under their intent extra names instead.
     */
    private final String detailTypeKey = "product_detail_type";

    /**
     * Saved state key for productDetailText, the scanned or searched value sent with the details
     * request.
     */
    private final String detailTextKey = "product_detail_text";

    /**
     * Saved state key for alertId, which decides whether the alert button adds or removes an
     * alert.
     */
    private final String alertIdKey = "product_alert_id";

    /**
     * Saved state key for fromSettingsScreen, so a pending recheck after the location settings
     * screen survives recreation.
     */
    private final String fromSettingsKey = "is_from_settings_screen";

    // Dialog types handled by showDialog()
    private static final int DIALOG_USER_REGISTRATION_FAILURE = 1;

    /**
     * Shown when the location permission has not been granted; its buttons either mark the
     * permission granted and rerun checkLocationAndLoad or remember the refusal and fall back to
     * the zip code.
     */
    private static final int DIALOG_LOCATION_ACCESS_PERMISSION = 8;

    /**
     * Shown when no location provider is enabled; OK opens the system location settings, Cancel
     * falls back to the zip code.
     */
    private static final int DIALOG_LOCATION_NOT_ENABLED = 9;

    /**
     * Shown when LocationHandler.startLocating returns -1; OK falls back to the zip code.
     */
    private static final int DIALOG_LISTENER_REGISTER_FAILURE = 10;

    /**
     * The general error dialog; it reads errorTitle and errorMessage, and its OK button finishes
     * the activity unless finishOnDismiss is true. DIALOG_USER_REGISTRATION_FAILURE shows the same
     * fields but OK only dismisses.
     */
    private static final int DIALOG_NETWORK_ERROR = 13;

    /**
     * Shown by LocationObserver when an update carries no Location; OK increments
     * LOCATION_COULD_NOT_DETERMINED_COUNT before falling back to the zip code.
     */
    private static final int DIALOG_NO_LOCATION_FOUND = 35;

    // Types of the request currently pending
    private static final byte REQUEST_PRODUCT_DETAILS = 6;

    /**
     * Set by loadLocalOffers; successRunnable then rebuilds the offers list and its footers.
     */
    private static final byte REQUEST_LOCAL_OFFERS = 7;

    /**
     * Set by the alert button when alertId is not empty; success clears alertId and relabels the
     * button.
     */
    private static final byte REQUEST_DELETE_ALERT = 14;

    /**
     * Set by loginWithJalnoza; success continues to the preference screen or to
     * sendExpressPreferences.
     */
    private static final byte REQUEST_JALNOZA_LOGIN = 16;

    /**
     * Set by sendExpressPreferences; both success and error end by opening CreateAlertActivity.
     */
    private static final byte REQUEST_EXPRESS_PREFERENCES = 26;

    // Download modes of the product detail request
    private static final byte SEARCH_BY_DEVICE_LOCATION_ENHANCED_ACCURACY = 11;

    /**
     * Sent under productdetaildownloadmode when a saved or entered zip code is to be used instead
     * of the device location.
     */
    private static final byte SEARCH_BY_ZIP_OVERRIDE = 12;

    /**
     * Used only when EnterZipcodeActivity returns without a zip code, so the server falls back to
     * the device location.
     */
    private static final byte SEARCH_BY_DEVICE_LOCATION = 13;

    // Activity request and result codes
    private static final int REQUEST_ENTER_ZIPCODE = 21;

    /**
     * Result code that EnterZipcodeActivity is expected to return; any other result code for
     * REQUEST_ENTER_ZIPCODE is ignored by onActivityResult.
     */
    private static final int RESULT_ZIPCODE_ENTERED = 22;

    /**
     * Request code for ProductPreferenceActivity, started when a logged in user has not yet seen
     * the preference screen.
     */
    private static final int REQUEST_PRODUCT_PREFERENCE = 29;

    /**
     * Only this result code from ProductPreferenceActivity leads on to sendExpressPreferences.
     */
    private static final int RESULT_PRODUCT_PREFERENCE_SAVED = 30;

    /**
     * Message body of the next error dialog; showDialog compares it against the server connection
     * error text, so it must be set before DIALOG_NETWORK_ERROR is shown.
     */
    String errorMessage;

    /**
     * Title of the next error dialog; some paths set only errorMessage and leave the title from an
     * earlier assignment.
     */
    String errorTitle;

    /**
     * Cursor adapter for the offers list; created in onActivityCreated but attached to the list
     * only after product details arrive.
     */
    ProductAdapter adapter;

    /**
     * Row limit handed to ProductAdapter; set to 10 in onActivityCreated.
     */
    private int listLimit;

    /**
     * The bottom bar footer; addBottomHeader removes the previous one before adding a new one, so
     * the list holds at most one.
     */
    private View headerView;

    /**
     * Static local offer message footer, added after a local offers request when rows with
     * OFFERS_PRIORITY 'z' exist.
     */
    CustomTextView localOfferMessageView;

    /**
     * Result bundle of the last matching request; onRequestResult assigns it before posting
     * successRunnable, which reads it.
     */
    Bundle response;

    /**
     * Set when the user is sent to the location settings screen; onResume then reruns
     * checkLocationAndLoad once and clears it.
     */
    boolean fromSettingsScreen = false;

    /**
     * Preferences file named by R.string.preferences_name, opened in onCreate; some methods read
     * PreferencesHelper.getPreferences instead.
     */
    SharedPreferences preferences;

    /**
     * Clicking the title opens ProductDialogFragment in DIALOG_DESCRIPTION mode.
     */
    TextView titleView;

    TextView priceView;

    TextView sellersCountView;

    TextView detailsView;

    ImageView productImage;

    /**
     * Zoom icon that opens the same image dialog as the product image.
     */
    private ImageView zoomInImage;

    /**
     * Mode of the last product details request; loadLocalOffers sends the same value with its own
     * request.
     */
    byte downloadMode;

    /**
     * Scanned barcode or search text from the launching intent, sent as productdetailtext and also
     * saved in the scan history.
     */
    String productDetailText;

    /**
     * Either productdetailbarcode or productdetailsearch decides which history and analytics
     * records populateProductDetails writes; productdetailsearch adds a search click event.
     */
    String productDetailType;

    /**
     * Empty or null means the product is not an alert yet; a value means the alert button removes
     * that alert.
     */
    String alertId;

    /**
     * Null until populateProductDetails reads a row, and set back to null when the query returns
     * no rows; many click handlers read it.
     */
    Product product;

    /**
     * Created in onCreate on the main thread; request results are posted to it so their UI work
     * runs there, and ProgressHelper uses it to dismiss progress dialogs.
     */
    Handler handler;

    /**
     * Footer inviting the user to view local offers; added only when the product's local offer id
     * is not -1 and removed once a local offers request succeeds.
     */
    View localOffersFooter;

    /**
     * Inflated root of the screen, kept for later lookups in onResume, populateProductDetails and
     * onDestroy.
     */
    ViewGroup rootView;

    /**
     * Outer scroll view holding the details and the list; hidden until a product is shown and
     * scrolled to the top after each offers load.
     */
    ScrollView scrollView;

    /**
     * Location source used when Google Play services is not available, driven through the
     * LocationManager.
     */
    LocationHandler locationProvider;

    /**
     * Location source used when Google Play services is available; removeLocationUpdates repeats
     * the same availability test so the observer is removed from the handler it was added to.
     */
    private GmsLocationHandler networkLocationProvider;

    /**
     * Label and action depend on alertId: remove the alert when one is set, otherwise start adding
     * one.
     */
    Button alertButton;

    /**
     * Shared request manager; this fragment adds itself as listener before each request and
     * removes itself when a matching result arrives.
     */
    RequestManager requestManager;

    /**
     * Static, so every instance of this fragment shares one value; the result runnables branch on
     * it to decide what a finished request was.
     */
    static byte pendingRequestType;

    /**
     * -1 means no request is pending. onRequestResult ignores any result whose id does not
     * match.
     */
    int pendingRequestId = -1;

    /**
     * Mode passed to ProductDialogFragment.newInstance for the text dialog; it is unrelated to the
     * showDialog constants even though the values overlap.
     */
    static int DIALOG_DESCRIPTION = 1;

    /**
     * Mode passed to ProductDialogFragment.newInstance for the enlarged image.
     */
    static int DIALOG_IMAGE = 2;

    /**
     * When true the share menu item shows the no-information error instead of the share dialog, as
     * it does when product is null.
     */
    private boolean noShareInfo = false;

    /**
     * Jalnoza login and share helper bound to this fragment; initialized again in every onResume.
     */
    ShareLoginHelper loginHelper;

    /**
     * Single observer instance attached to whichever location handler is active, so
     * removeLocationUpdates can detach the same object.
     */
    private LocationObserver locationObserver;

    /**
     * Set once Read more is tapped; the layout listener then keeps the Read more link hidden on
     * every later layout pass.
     */
    boolean descriptionExpanded = false;

    /**
     * Inverse flag for DIALOG_NETWORK_ERROR: false makes the OK button finish the activity, true
     * leaves the screen open.
     */
    boolean finishOnDismiss = false;

    /**
     * Banner ad view, created fresh in each onResume and destroyed and set to null in onPause.
     */
    AdView adView;

    /**
     * Container for the banner ad; hidden when the ad fails to load or the fragment pauses.
     */
    LinearLayout adContainer = null;

    /**
     * The three barcode fields come from the launching intent and are forwarded to the search
     * screen when the details request fails with code 500U.
     */
    String barcodeFormat;

    String barcodeTime;

    String barcodeDate;

    /**
     * Empty constructor as per the Fragment documentation
     */
    public ProductDetailFragment() {}

    /**
     * Receives updates from the location providers
     */
    private class LocationObserver implements Observer {

        /**
         * {@inheritDoc}
         */
        @Override
        public void update(Observable observable, Object data) {
            // Updates are stopped first, so only this single result is handled and no later update
            // can start a second request.
            removeLocationUpdates();
            ProgressHelper.dismissProgress(handler);

            // A Location starts the device location request; any other payload means locating
            // failed and leads to the no-location dialog.
            if (data instanceof Location) {
                locationUpdated((Location) data);
            } else {
                showDialog(DIALOG_NO_LOCATION_FOUND);
            }
        }
    }

    /**
     * Stops locating and falls back to the zip code when the location progress is cancelled.
     */
    private DialogInterface.OnCancelListener progressCancelListener = new DialogInterface.OnCancelListener() {
        // Attached to the locating progress dialog by checkLocationAndLoad.
        @Override
        public final void onCancel(final DialogInterface dialogInterface) {
            AppLog.logMessage(TAG, "ProgressBar : onCancel()");

            // Locating is stopped before falling back, otherwise a late location update could
            // still fire the observer and start a second details request.
            removeLocationUpdates();

            enterZipOrLoad();
        }
    };

    /**
     * Handles the response of a finished request.
     */
    private final Runnable successRunnable = new Runnable() {

        @Override
        public final void run() {
            // response is assigned in onRequestResult before this runnable is posted. A status
            // other than Success or Failure, including null, is ignored.
            final String responseStatus = response.getString("response_status");

            // Statuses are compared without case, so SUCCESS and success are both accepted.
            if (responseStatus != null && responseStatus.equalsIgnoreCase("Success")) {
                // This local shadows the preferences field. The Jalnoza and express preference
                // branches below read and write this instance.
                final SharedPreferences preferences = PreferencesHelper.getPreferences(getActivity());

                // The details request stores its data in the provider; populateProductDetails
                // reads it back from there rather than from the bundle.
                if (pendingRequestType == REQUEST_PRODUCT_DETAILS) {
                    populateProductDetails();
                } else if (pendingRequestType == REQUEST_LOCAL_OFFERS) {
                    // Local offers branch: the invite footer is removed so it cannot be tapped
                    // again, the offers loader is restarted to show the new rows, and the message
                    // footer is rebuilt.
                    ProgressHelper.dismissProgress(handler);

                    if (localOffersFooter != null) {
                        getListView().removeFooterView(localOffersFooter);
                    }

                    restartOffersLoader();

                    // The previous message footer is removed first so repeated requests never
                    // stack two copies in the list.
                    if (localOfferMessageView != null) {
                        getListView().removeFooterView(localOfferMessageView);
                    }

                    // Counts rows with OFFERS_PRIORITY 'z'; the query runs on the calling thread
                    // because loadInBackground is called directly.
                    final CursorLoader cursorLoader = new CursorLoader(getActivity(), ProductOffersTable.CONTENT_URI,
                            null, "OFFERS_PRIORITY='z'", null, null);

                    final Cursor cursor = cursorLoader.loadInBackground();

                    if (cursor != null) {
                        // The message footer is added only when at least one such row exists; with
                        // zero rows the list has no message.
                        if (cursor.getCount() > 0) {
                            localOfferMessageView = new CustomTextView(getActivity());

                            // Styled in code: white background, gray text, size from
                            // R.integer.text_size_local_offer_static_msg and a 5 pixel horizontal
                            // padding.
                            localOfferMessageView.setBackgroundColor(getResources().getColor(android.R.color.white));
                            localOfferMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(
                                    R.integer.text_size_local_offer_static_msg));

                            final Typeface typeFace = Typeface.createFromAsset(getResources().getAssets(),
                                    "fonts/DroidSans.ttf");
                            localOfferMessageView.setTypeface(typeFace, Typeface.NORMAL);
                            localOfferMessageView.setPadding(5, 0, 5, 0);

                            localOfferMessageView.setText(getResources().getString(
                                    R.string.label_local_offer_milo_static_text));
                            localOfferMessageView
                                    .setTextColor(getResources().getColor(R.color.color_gray));
                            // A null click listener removes any handler set earlier on this view.
                            localOfferMessageView.setOnClickListener(null);
                            getListView().addFooterView(localOfferMessageView);
                        }

                        cursor.close();
                    }

                    // The bottom bar is added again after the new footers; addBottomHeader removes
                    // the old one first, so the bar ends up as the last footer.
                    if (!TextUtils.isEmpty(product.bottomBarText)) {
                        addBottomHeader(product.bottomBarText);
                    }
                } else if (pendingRequestType == REQUEST_JALNOZA_LOGIN) {
                    ProgressHelper.dismissProgress(handler);

                    // Read from the local preferences instance obtained through PreferencesHelper,
                    // not from the preferences field.
                    final boolean isPreferenceSet = preferences.getBoolean("PRODUCT_PREFERENCE_SHOWN", false);

                    // Existing Jalnoza users go straight to the express preferences request. New
                    // users see the preference screen once, until PRODUCT_PREFERENCE_SHOWN is set.
                    if (preferences.getBoolean("JALNOZA_IS_EXISTING_USER", false)) {
                        // Same three way choice as the alert button click handler, run here after
                        // a successful login.
                        sendExpressPreferences();
                    } else if (!isPreferenceSet) {
                        startActivityForResult(new Intent(getActivity(), ProductPreferenceActivity.class),
                                REQUEST_PRODUCT_PREFERENCE);
                    } else {
                        sendExpressPreferences();
                    }
                } else if (pendingRequestType == REQUEST_DELETE_ALERT) {
                    // Alert removed: clearing alertId makes the next button click add an alert
                    // instead of removing one.
                    ProgressHelper.dismissProgress(handler);

                    alertId = "";
                    alertButton.setText(getResources().getString(R.string.label_add_shopping_alert));
                } else if (pendingRequestType == REQUEST_EXPRESS_PREFERENCES) {

                    // The server's stored choices of vendors, categories and email setting are
                    // copied into the preferences that CreateAlertActivity is expected to read.
                    final String expressVendors = response.getString("vendors");
                    final String expressCategories = response.getString("categories");
                    final String express_Email_On = response.getString("emailOn");

                    final SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("PRODUCT_IDS_SELECTED", expressCategories);
                    editor.putString("VENDOR_IDS_SELECTED", expressVendors);
                    editor.putString("EMAIL_SELECTED", express_Email_On);
                    // commit writes synchronously, so the values are stored before
                    // CreateAlertActivity starts.
                    editor.commit();

                    // Product fields are attached only when a product has been loaded; otherwise
                    // the alert screen gets just the alert type.
                    final Intent intent = new Intent(getActivity(), CreateAlertActivity.class);
                    intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.alerttype", "Product");

                    if (product != null) {
                        intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.keyword", product.title);
                        intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.targetprice", product.price);
                        intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.imageurl", product.imageUrl);
                        intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.manupartnum",
                                product.manufacturerPartNumber);
                        intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.upc", product.upc);
                    }

                    getActivity().startActivity(intent);
                }
            } else if (responseStatus != null && responseStatus.equalsIgnoreCase("Failure")) {
                // Failure branch: the server reported an error code and message rather than a
                // transport error.
                ProgressHelper.dismissProgress(handler);

                final String errorCode = response.getString("error_code");
                final String errorMsg = response.getString("error_msg");

                // Code 500U hands the scanned value and barcode details to the search deals
                // screen, found by MIME type, and closes this activity.
                if (errorCode.equalsIgnoreCase("500U")) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setType("vnd.android.cursor.item/vnd.cyber_monday.searchdealsactivity");
                    intent.putExtra("IS_FROM_SCAN_SCREEN", true);
                    intent.putExtra("SEARCH_SCREEN_BARCODE_DATE", barcodeDate);
                    intent.putExtra("SEARCH_SCREEN_BARCODE_TIME", barcodeTime);
                    intent.putExtra("SEARCH_SCREEN_BARCODE_FORMAT", barcodeFormat);
                    intent.putExtra("SEARCH_SCREEN_BARCODE_VAL", productDetailText);

                    startActivity(intent);

                    getActivity().finish();
                } else {
                    // Only the message is taken from the server; errorTitle keeps whatever it was
                    // last set to.
                    errorMessage = errorMsg;

                    // Failures of local offer and alert removal requests keep the screen open
                    if (pendingRequestType == REQUEST_LOCAL_OFFERS) {
                        // Local offers and alert removal are actions on an already shown product,
                        // so the OK button just closes the dialog; every other failure closes the
                        // activity.
                        finishOnDismiss = true;
                    } else if (pendingRequestType == REQUEST_DELETE_ALERT) {
                        finishOnDismiss = true;
                    } else {
                        finishOnDismiss = false;
                    }
                    showDialog(DIALOG_NETWORK_ERROR);
                }
            }
        }
    };

    /**
     * Handles a request that finished with an error.
     */
    private final Runnable errorRunnable = new Runnable() {

        @Override
        public final void run() {
            // Runs for transport and parsing errors, after onRequestResult has already set
            // errorMessage.
            ProgressHelper.dismissProgress(handler);

            // Defaults to closing the activity on OK; only the local offers case overrides it.
            finishOnDismiss = false;

            if (pendingRequestType == REQUEST_LOCAL_OFFERS) {
                // Remove the local offer message footer and report that no local offers were found
                if (localOfferMessageView != null) {
                    // The message footer is removed, and errorMessage is replaced by the no local
                    // offers text whatever the original error was.
                    getListView().removeFooterView(localOfferMessageView);
                }
                errorMessage = getResources().getString(R.string.error_msg_no_local_offers_found);

                // Keep the screen open after the dialog
                finishOnDismiss = true;
            } else if (pendingRequestType == REQUEST_EXPRESS_PREFERENCES) {
                // A failed express preferences request still opens CreateAlertActivity, with the
                // same extras as the success path, before the error dialog appears.
                final Intent intent = new Intent(getActivity(), CreateAlertActivity.class);
                intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.alerttype", "Product");

                if (product != null) {
                    intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.keyword", product.title);
                    intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.targetprice", product.price);
                    intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.imageurl", product.imageUrl);
                    intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.manupartnum",
                            product.manufacturerPartNumber);
                    intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.upc", product.upc);
                }

                getActivity().startActivity(intent);
            }

            // The title is always the generic error title here, unless showDialog swaps it for the
            // server connection error.
            errorTitle = getResources().getString(R.string.dialog_error_title);

            showDialog(DIALOG_NETWORK_ERROR);
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        final Cursor cursor = data;

        AppLog.logMessage(TAG, "  onLoadFinished()");

        // Loader 5 is the offers loader created in onCreateLoader; other ids only trigger the
        // scroll reset below.
        if (loader.getId() == 5) {
            // The new cursor replaces the adapter's current one, which closes the old cursor
            // through changeCursor.
            adapter.swapCursor(cursor);
            adapter.changeCursor(cursor);

            final ListView myListView = getListView();

            // The list's own adapter is read here, which after addFooterView wraps ProductAdapter,
            // so footers are measured with the rows.
            final ListAdapter myListAdapter = myListView.getAdapter();
            if (myListAdapter != null) {
                // The list sits inside a ScrollView, so its height is fixed to the sum of all row
                // heights plus dividers to show every row without its own scrolling; for example
                // three rows of 100 pixels with 2 pixel dividers give 300 + 2 * 2 = 304.
                int totalHeight = 0;
                // Each row is measured with at most the list's current width and unlimited height,
                // so wrapped text gets its full height.
                final int desiredWidth = View.MeasureSpec.makeMeasureSpec(myListView.getWidth(),
                        View.MeasureSpec.AT_MOST);
                for (int i = 0; i < myListAdapter.getCount(); i++) {
                    final View listItem = myListAdapter.getView(i, null, myListView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight();
                }

                final ViewGroup.LayoutParams params = myListView.getLayoutParams();
                params.height = totalHeight + myListView.getDividerHeight() * (myListAdapter.getCount() - 1);
                myListView.setLayoutParams(params);
                myListView.requestLayout();
            }
        }

        if (scrollView != null) {
            // The scroll to the top is posted so it runs after the height change above has been
            // laid out.
            scrollView.post(new Runnable() {

                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A first start reads the request values from the launching intent; a recreation reads
        // them from the saved state bundle.
        if (savedInstanceState == null) {
            productDetailType = getActivity().getIntent().getStringExtra("productdetailtype");
            productDetailText = getActivity().getIntent().getStringExtra("productdetailtext");
            alertId = getActivity().getIntent().getStringExtra("productalertid");
            barcodeFormat = getActivity().getIntent().getStringExtra("productdetailformat");
            barcodeDate = getActivity().getIntent().getStringExtra("productdetaildate");
            barcodeTime = getActivity().getIntent().getStringExtra("productdetailtime");

            // A fresh start never owes a recheck after the settings screen.
            fromSettingsScreen = false;
        } else {
            productDetailType = savedInstanceState.getString(detailTypeKey);
            productDetailText = savedInstanceState.getString(detailTextKey);
            alertId = savedInstanceState.getString(alertIdKey);
            fromSettingsScreen = savedInstanceState.getBoolean(fromSettingsKey);
            barcodeFormat = savedInstanceState.getString("productdetailformat");
            barcodeDate = savedInstanceState.getString("productdetaildate");
            barcodeTime = savedInstanceState.getString("productdetailtime");
        }

        // All location and request helpers are created here, before onActivityCreated calls
        // checkLocationAndLoad, which needs them.
        locationProvider = new LocationHandler();
        networkLocationProvider = new GmsLocationHandler();

        locationObserver = new LocationObserver();
        handler = new Handler();
        requestManager = RequestManager.getInstance(getActivity());
        loginHelper = new ShareLoginHelper(this);
        preferences = getActivity().getSharedPreferences(
                getActivity().getResources().getString(R.string.preferences_name), Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to add the share item.
        setHasOptionsMenu(true);

        // Inflated without a parent, so match parent layout params are set explicitly.
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_product_details_screen, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        this.rootView = rootView;

        scrollView = (ScrollView) rootView.findViewById(R.id.product_detail_root_view);
        titleView = (TextView) rootView.findViewById(R.id.textView_product_title);
        priceView = (TextView) rootView.findViewById(R.id.textView_product_price);
        sellersCountView = (TextView) rootView.findViewById(R.id.textView_sellers_count);
        detailsView = (TextView) rootView.findViewById(R.id.textView_product_details);
        zoomInImage = (ImageView) rootView.findViewById(R.id.imageView_product_zoomIn_image);

        final TextView readMoreTextView = (TextView) rootView.findViewById(R.id.textView_read_more);
        readMoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding sets a 500 line limit and records the choice so the layout listener
                // stops offering Read more.
                descriptionExpanded = true;
                detailsView.setMaxLines(500);
                readMoreTextView.setVisibility(View.GONE);
            }
        });

        // Runs after every layout pass, because the line count of detailsView is known only once
        // it has been laid out.
        detailsView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // For example, a description laid out in five lines shows Read more until
                        // it is tapped; one of three lines or fewer never shows it.
                        if ((detailsView.getLineCount() > 3) && !descriptionExpanded) {
                            readMoreTextView.setVisibility(View.VISIBLE);
                        } else {
                            readMoreTextView.setVisibility(View.GONE);
                        }
                    }
                });

        productImage = (ImageView) rootView.findViewById(R.id.imageView_product_image);

        // The image click and the zoom icon both open the image dialog; any fragment already
        // tagged dialog is removed first and the transaction goes on the back stack, so Back
        // closes the dialog.
        productImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
                final Fragment prev = getSherlockActivity().getSupportFragmentManager()
                        .findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                ProductDialogFragment.newInstance(product, DIALOG_IMAGE).show(ft, "dialog");
            }
        });

        alertButton = (Button) rootView.findViewById(R.id.button_add_shopping_alert);

        // Removes the current alert when alertId is set; otherwise logs the wish list event to
        // three trackers and continues with login, preference screen or express preferences.
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                final SharedPreferences pref = PreferencesHelper.getPreferences(getActivity());
                //Alert id is not empty means product is already an alert, so delete it
                if (!TextUtils.isEmpty(alertId)) {
                    // Without network the user sees DIALOG_USER_REGISTRATION_FAILURE, whose OK
                    // button leaves the activity open.
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        errorMessage = getResources().getString(R.string.network_not_available_msg);
                        errorTitle = getResources().getString(R.string.network_not_available_title);
                        showDialog(DIALOG_USER_REGISTRATION_FAILURE);
                    } else {
                        // A progress dialog that is already showing is reused instead of stacking
                        // a second one.
                        if (!ProgressHelper.isProgressShowing()) {
                            ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler,
                                    getSherlockActivity());
                        }

                        final Bundle bundle = new Bundle();
                        // The request type is set before the request is sent, so the result is
                        // handled as an alert removal.
                        pendingRequestType = REQUEST_DELETE_ALERT;
                        bundle.putString("alert_id", alertId);
                        bundle.putByte("alertworkermode", (byte) 2);

                        // The listener is registered before requestDeleteAlerts, which returns the
                        // id that onRequestResult matches against.
                        requestManager.addListener(ProductDetailFragment.this);
                        pendingRequestId = requestManager.requestDeleteAlerts(bundle);
                    }
                } else {
                    //Event WishList clicked
                    final Context activity = getActivity();
                    // The same event name is logged to Flurry, AppsFlyer and Google Analytics with
                    // the product title as value.
                    final String title = product.title;
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put(activity.getResources().getString(
                            R.string.analytics_event_product_detail_wish_list_clicked), title);
                    FlurryTracker.logEventWithParams(activity,
                            R.string.analytics_event_product_detail_wish_list_clicked, params);
                    AppsFlyerTracker
                            .sendEvent(getActivity(),
                                    R.string.analytics_event_product_detail_wish_list_clicked,
                                    product.title);
                    final Context trackerContext = getActivity();
                    final String trackedTitle = product.title;
                    final Resources resources = trackerContext.getResources();
                    EasyTracker.getInstance().setContext(trackerContext);
                    EasyTracker.getTracker().sendEvent(
                            resources.getString(R.string.analytics_event_product_detail_wish_list_clicked),
                            resources.getString(R.string.analytics_event_product_detail_wish_list_clicked),
                            trackedTitle, 0L);
                    //Alert id is empty that means product is not an alert
                    //Send ADDPRODUCT request
                    if (pref.getString("JALNOZA_LOGIN_ID", null) == null) {
                        // No saved Jalnoza login id: with network the login dialog is shown,
                        // otherwise the network error dialog.
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            errorMessage = getResources().getString(
                                    R.string.network_not_available_msg);
                            errorTitle = getResources().getString(R.string.network_not_available_title);
                            showDialog(DIALOG_NETWORK_ERROR);
                        } else {
                            ShareLoginHelper.showLoginDialog(getActivity());
                        }
                    } else {
                        // Existing Jalnoza users and users who have already seen the preference
                        // screen go straight to the express preferences request; others see
                        // ProductPreferenceActivity first.
                        final boolean isPreferenceSet = pref.getBoolean("PRODUCT_PREFERENCE_SHOWN", false);

                        if (pref.getBoolean("JALNOZA_IS_EXISTING_USER", false)) {
                            sendExpressPreferences();
                        } else if (!isPreferenceSet) {
                            startActivityForResult(new Intent(getActivity(), ProductPreferenceActivity.class),
                                    REQUEST_PRODUCT_PREFERENCE);
                        } else {
                            sendExpressPreferences();
                        }
                    }
                }
            }
        });

        // Same dialog handling as the image click, but in DIALOG_DESCRIPTION mode.
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
                final Fragment prev = getSherlockActivity().getSupportFragmentManager()
                        .findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                ProductDialogFragment.newInstance(product, DIALOG_DESCRIPTION).show(ft, "dialog");

            }
        });

        zoomInImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
                final Fragment prev = getSherlockActivity().getSupportFragmentManager()
                        .findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                ProductDialogFragment.newInstance(product, DIALOG_IMAGE).show(ft, "dialog");
            }
        });

        // Looked up once here; onResume fills it with a new ad and onPause empties it.
        adContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_BottomAd);

        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Single choice mode lets ProductAdapter highlight the selected offer set by
        // setSelectedPosition.
        final ListView listView = getListView();
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listLimit = 10;

        // The adapter is built here but attached only in populateProductDetails, after the footers
        // are in place.
        adapter = new ProductAdapter(this, getActivity(), listLimit);

        // Starts the whole chain: locate or ask for a zip code, then request the product details.
        checkLocationAndLoad();
    }

    @Override
    public void onPause() {
        // The ad is paused, detached, destroyed and dropped, so every onResume creates a new one.
        if ((adContainer != null) && (adView != null)) {
            adView.pause();
            adContainer.removeAllViews();
            adView.destroy();
            adView = null;
            adContainer.setVisibility(View.GONE);
        }
        super.onPause();

        // While a progress dialog is showing the listener stays registered, so a result that
        // arrives during the pause is still handled.
        if (!ProgressHelper.isProgressShowing() && pendingRequestId != -1) {
            requestManager.removeListener(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        //Load banner ads using Google AdMob
        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(adListener);
        adView.setAdUnitId(getResources().getString(R.string.main_ad_unit_id));

        if (adView != null) {
            final AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        final LinearLayout productDetailsRootLayout = (LinearLayout) rootView
                .findViewById(R.id.root_view_product_details_screen);
        // The root layout takes focus from touch.
        productDetailsRootLayout.setFocusable(true);
        productDetailsRootLayout.requestFocusFromTouch();

        // The button label is refreshed on each resume from alertId, which alert removal or a new
        // state may have changed.
        if (!TextUtils.isEmpty(alertId)) {
            alertButton.setText(getResources().getString(R.string.label_remove_shopping_alert));
        } else {
            alertButton.setText(getResources().getString(R.string.label_add_shopping_alert));
        }

        // The login helper is initialized with the current activity on every resume.
        loginHelper.initialize(getActivity());

        // Returning from the location settings screen reruns the location check once, with
        // fromSettingsScreen still true so a still disabled provider falls back to the zip code
        // instead of prompting again.
        if (fromSettingsScreen) {
            checkLocationAndLoad();
            fromSettingsScreen = false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The barcode values are saved under the same names the launching intent uses, which
        // onCreate reads back.
        outState.putString(detailTextKey, productDetailText);
        outState.putString(detailTypeKey, productDetailType);
        outState.putString(alertIdKey, alertId);
        outState.putBoolean(fromSettingsKey, fromSettingsScreen);
        outState.putString("productdetaildate", barcodeDate);
        outState.putString("productdetailtime", barcodeTime);
        outState.putString("productdetailformat", barcodeFormat);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.share_menu_items, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share:
                // With no product or no share information an error is shown; finishOnDismiss true
                // keeps the screen open after OK.
                if (noShareInfo || product == null) {
                    errorMessage = getResources().getString(R.string.no_info_to_share);
                    errorTitle = getResources().getString(R.string.dialog_error_title);
                    finishOnDismiss = true;
                    showDialog(DIALOG_NETWORK_ERROR);
                } else {
                    // A custom dialog with one button per share channel; each channel closes it
                    // after starting the share and logs the channel to three trackers.
                    final Dialog customDialog = new Dialog(getActivity());
                    customDialog.setContentView(R.layout.dialog_product_share);
                    customDialog.setTitle(getResources().getString(R.string.share_dialog_title));

                    //Setting click listeners for all share option buttons
                    final Button closeShareDialogButton = (Button) customDialog
                            .findViewById(R.id.share_close_button);
                    closeShareDialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            customDialog.dismiss();
                        }
                    });

                    final Button share_browserButton = (Button) customDialog
                            .findViewById(R.id.open_browser_button);
                    // The open in browser button is always hidden on this screen.
                    share_browserButton.setVisibility(View.GONE);

                    final Button share_smsButton = (Button) customDialog.findViewById(R.id.share_text_button);

                    // The SMS option is hidden on Kindle devices.
                    if (UiUtils.isKindle()) {
                        share_smsButton.setVisibility(View.GONE);
                    } else {
                        share_smsButton.setVisibility(View.VISIBLE);
                    }

                    share_smsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            //Share to text with the product link appended
                            final  JRSession jalnozaSession = JRSession.getInstance();
                            // The progress dialog is dismissed either right away or from the link
                            // shortening callback.
                            ProgressHelper.showProgressById(R.string.progress_bar_please_wait,handler, getActivity());
                            String productShareUrl = product.shareUrl;
                            String renritecLinkToShare = getResources().getString(R.string.renritec_link_to_share_product);
							// Without a product specific share link the app's general share link
							// is used.
							if (TextUtils.isEmpty(productShareUrl)) {
								productShareUrl = renritecLinkToShare;
							}
							// The SMS body is the formatted text with the truncated title and
							// price; the link is appended later with no separator added.
							final String smsText = String.format(getResources().getString(R.string.sms_msg),
                                    UiUtils.truncate(product.title), product.price);
							
							// The link is shortened only with a Jalnoza session and a product
							// specific link. In that case the SMS is sent, and the progress
							// dismissed, from the shortening callback.
							if(jalnozaSession != null&& !productShareUrl.equalsIgnoreCase(renritecLinkToShare)) {
								// The share object exists only to shorten productShareUrl; the
								// text passed to it is not used in the SMS.
								JRActivityObject share = new JRActivityObject("from xyz.", productShareUrl);
                                   
                                    share.shortenUrls(new JRActivityObject.ShortenedUrlCallback() {
										
										@Override
										public void setShortenedUrl(String shortUrl) {
											final StringBuffer smsTextBuffer =  new StringBuffer(smsText).append(shortUrl);
	                                    	ShareHelper.shareViaSms(getActivity(), smsTextBuffer.toString());
	                                    	ProgressHelper.dismissProgress(handler);
										}
									});
							} else {
								final StringBuffer smsTextBuffer =  new StringBuffer(smsText).append(productShareUrl);
                            	ShareHelper.shareViaSms(getActivity(), smsTextBuffer.toString());
                            	ProgressHelper.dismissProgress(handler);
							}

                            // The share dialog closes at once, even while the shortening callback
                            // is still pending.
                            customDialog.dismiss();

                            //Event ShareWith SMS clicked
                            FlurryTracker.logShareItem(getActivity(), product.title, "sms");
                            AppsFlyerTracker.trackShareItem(getActivity(), product.title, "sms");
                            GoogleAnalyticsTracker.trackShareItem(getActivity(), product.title, "sms");
                        }
                    });

                    final Button share_emailButton = (Button) customDialog.findViewById(R.id.share_email_button);
                    share_emailButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            // The email subject comes from a resource; the body is an HTML
                            // template filled with the title, the price and the share link.
                            final Resources resources = getResources();
                            final String subjectText = resources.getString(R.string.share_email_sub_text);
                            final StringBuilder emailTitle = new StringBuilder()
                                    .append(UiUtils.truncate(product.title)).append(" from ").append(product.price);
                            String emailHtmlText = String.format(
                                    resources.getString(R.string.share_using_email_body_text), emailTitle.toString(),
                                    product.shareUrl);

                            //Append the app slogan
                            emailHtmlText = emailHtmlText
                                    + "<a href= 'http://www.dealscout.example/load-app.htm'>Sent from the DealScout app</a>";

                            // The HTML body is turned into styled text, so the appended link stays
                            // clickable in mail clients that keep spans.
                            final Spanned emailText = Html.fromHtml(emailHtmlText);

                            ShareHelper.sendEmail(getActivity(), subjectText, emailText);

                            customDialog.dismiss();

                            //Event Shared with Email clicked
                            FlurryTracker.logShareItem(getActivity(), product.title, "email");
                            AppsFlyerTracker.trackShareItem(getActivity(), product.title, "email");
                            GoogleAnalyticsTracker.trackShareItem(getActivity(), product.title, "email");
                        }
                    });

                    final Button share_twitterButton = (Button) customDialog
                            .findViewById(R.id.share_twitter_button);
                    share_twitterButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            final Resources resources = getResources();
                            // The tweet text is limited to 97 characters: a truncated title of
                            // more than 95 characters keeps its first 94 and gets three dots, for
                            // example 120 characters become 94 plus dots. A null title passes
                            // through unchanged.
                            final String title = UiUtils.truncate(product.title);
                            final String productShareUrl = product.shareUrl;
                            final String t = (title == null) || (title.length() <= 95) ? title :
                                    title.substring(0, 94) + "...";

                            String twitterText = String.format(
                                    resources.getString(R.string.share_using_twitter_body_text), t);
                            // Parsing through Html.fromHtml and back to a plain String strips
                            // markup and decodes entities from the template.
                            final Spanned twitterText_sp = Html.fromHtml(twitterText);
                            twitterText = twitterText_sp.toString(); //converting from spanned to String

                            //Create activity obj and share it into twitter.

                            final JRActivityObject activity = new JRActivityObject(twitterText,
                                    productShareUrl);
                            activity.setUserGeneratedContent(twitterText);

                            // Only the twitter provider is offered in the Jalnoza share dialog.
                            final String[] providerNames = new String[]{"twitter"};
                            ShareLoginHelper.showShareDialog(activity, getActivity(),
                                    providerNames);

                            customDialog.dismiss();

                            //Event Shared with Twitter clicked
                            FlurryTracker.logShareItem(getActivity(), product.title, "twitter");
                            AppsFlyerTracker.trackShareItem(getActivity(), product.title, "twitter");
                            GoogleAnalyticsTracker.trackShareItem(getActivity(), product.title, "twitter");
                        }

                    });

                    final Button share_facebookButton = (Button) customDialog
                            .findViewById(R.id.share_facebook_button);
                    share_facebookButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            final Resources resources = getResources();
                            final String facebookText = resources.getString(R.string.share_using_facebook_body_text);
                            final String productShareUrl = product.shareUrl;
                            // Facebook shares get an empty action text, the resource text as user
                            // content, the truncated title and the product image linked to the
                            // share URL.
                            final JRActivityObject activity = new JRActivityObject("", productShareUrl);
                            
                            activity.setUserGeneratedContent(facebookText);
                            activity.setTitle(UiUtils.truncate(product.title));

                            activity.setMedia(new JRImageMediaObject(product.imageUrl, productShareUrl));

                            final String[] providerName = new String[]{"facebook"};
                            ShareLoginHelper.showShareDialog(activity, getActivity(),
                                    providerName);

                            customDialog.dismiss();

                            //Event Shared with Facebook clicked
                            FlurryTracker.logShareItem(getActivity(), product.title, "facebook");
                            AppsFlyerTracker.trackShareItem(getActivity(), product.title, "facebook");
                            GoogleAnalyticsTracker.trackShareItem(getActivity(), product.title, "facebook");
                        }
                    });

                    customDialog.show();
                }
                break;
            case android.R.id.home:

                // Home navigates to HomeTabActivity, clearing the activities above it from the
                // task.
                final Intent intent = new Intent(getActivity(), HomeTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Determines the user's location, or falls back to the zip code, and then loads the product details
     */
    public final void checkLocationAndLoad() {
        // Checks run in a fixed order: permission, earlier failure or saved zip, a fresh GPS fix,
        // any enabled provider, and only then the fallback prompts.
        if (locationProvider.hasGpsPermission(getActivity())) {
            //LOCATION_COULD_NOT_DETERMINED_COUNT == 1 means user has previously reject his current location used option
            //User has entered his ZipCode explicitly from EnterZipcodeActivity
            if (preferences.getInt("LOCATION_COULD_NOT_DETERMINED_COUNT", 0) == 1 ||
                    !TextUtils.isEmpty(preferences.getString("user_entered_zip", ""))) {
                // A recorded location failure count of 1 or a saved zip skips locating and goes
                // straight to the zip code path; the count test is equality with 1.
                enterZipOrLoad();
                return;
            }
            //Check if previous GPS fix is obsolete.
            if (!locationProvider.isGpsFixStale(getActivity())) {
                // A fix that is not stale is used at once, without starting a new location search.
                requestProductDetails(SEARCH_BY_DEVICE_LOCATION_ENHANCED_ACCURACY);
                return;
            }
            //check if any location Provider is enabled or not
            if (LocationProviderUtils.isAnyProviderEnabled(getActivity())) {
                //No previous GPSfix found, Start from blank STATE
                ProgressHelper.showLocationProgress(getSherlockActivity(), handler, progressCancelListener);
                // The progress dialog shown just above is cancellable through
                // progressCancelListener, which falls back to the zip code.
                AppLog.logMessage(TAG, "requestLocationUpdate()");
                // The handler chosen here must match the one removeLocationUpdates stops, which
                // applies the same Google Play services test.
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS) {
                    // The observer is attached before locating starts, so the first update is
                    // delivered.
                    locationProvider.addObserver(locationObserver);
                    // A return of -1 means locating could not start; updates are removed, progress
                    // dismissed and the user offered the zip code path.
                    if (locationProvider.startLocating(getActivity().getApplicationContext(),
                            (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)) == -1) {
                        removeLocationUpdates();
                        ProgressHelper.dismissProgress(handler);
                        showDialog(DIALOG_LISTENER_REGISTER_FAILURE);
                    }
                    return;
                }
                networkLocationProvider.addObserver(locationObserver);
                networkLocationProvider.register(getActivity()
                        .getApplicationContext());
                return;
            }
            // When no provider is enabled the settings prompt is shown, except right after
            // returning from the settings screen, where the code falls through to the zip code.
            if (!fromSettingsScreen) {
                //No GPS provider found so ask the user to enable it
                showDialog(DIALOG_LOCATION_NOT_ENABLED);
                return;
            }
        } else {
            // Without the permission the user is asked, unless on Kindle or after an earlier
            // refusal; both of those fall through to the zip code.
            final boolean location_notAllowed = preferences.getBoolean("LOCATION_NOT_ALLOWED_BY_USER", false);

            if (!UiUtils.isKindle() && !location_notAllowed) {
                //No GPS permission found so ask the user to allow
                showDialog(DIALOG_LOCATION_ACCESS_PERMISSION);
                return;
            }
        }

        enterZipOrLoad();
    }

    /**
     * Loads the product details by the entered zip code, or asks the user to enter one.
     */
    public final void enterZipOrLoad() {
        // Reads the zip from the PreferencesHelper preferences, not from the preferences field.
        final SharedPreferences preferences = PreferencesHelper.getPreferences(getActivity());
        final String zip = preferences.getString("user_entered_zip", "");

        // No saved zip opens EnterZipcodeActivity; its result is handled in onActivityResult,
        // which then sends the request.
        if (TextUtils.isEmpty(zip)) {
            final Intent entetZIPIntent = new Intent(getActivity(), EnterZipcodeActivity.class);
            startActivityForResult(entetZIPIntent, REQUEST_ENTER_ZIPCODE);
        } else {
            requestProductDetails(SEARCH_BY_ZIP_OVERRIDE);
        }
    }

    /**
     * Function to show dialog on various Location events
     *
     * @param dialogType Type of the dialog to show
     */
    private void showDialog(final int dialogType) {
        // Each call builds and shows a new dialog; a dialogType not matched below still shows an
        // empty dialog.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        //Ignore the search key press here
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(final DialogInterface dialogInterface, final int keyCode,
                    final KeyEvent keyEvent) {
                // Returning true consumes only the first press of the search key, so it cannot act
                // on the screen behind these non cancellable dialogs.
                return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (keyEvent.getRepeatCount() == 0));
            }
        });

        switch (dialogType) {
            case DIALOG_LISTENER_REGISTER_FAILURE:

                // No location listener could be registered; OK falls back to the zip code path.
                dialog.setIcon(R.drawable.renritec_dialog_logo).setTitle(" ")
                        .setMessage(getActivity().getResources()
                                .getString(R.string.dialog_no_location_provider_found)).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                enterZipOrLoad();
                            }
                        });
                break;

            case DIALOG_LOCATION_NOT_ENABLED:
                // OK opens the system location settings and sets fromSettingsScreen so onResume
                // runs the location check again on return.
                dialog.setIcon(R.drawable.renritec_dialog_logo).setTitle(" ")
                        .setMessage(getResources().getString(R.string.gps_setting_msg))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                //Open settings for GPS
                                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                                fromSettingsScreen = true;
                            }
                        })
                        .setNegativeButton(R.string.description_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                enterZipOrLoad();
                            }
                        });
                break;

            case DIALOG_LOCATION_ACCESS_PERMISSION:
                // Allow records the permission through the location handler and restarts the
                // check, which now passes its permission test.
                dialog.setIcon(R.drawable.renritec_dialog_logo).setTitle(" ")
                        .setMessage(getResources().getString(R.string.dialog_location_access_permission_message))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.btn_allow), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                locationProvider.markGpsPermissionGranted(getActivity());

                                checkLocationAndLoad();
                            }
                        })
                        .setNegativeButton(R.string.btn_dont_allow, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // The refusal is stored so checkLocationAndLoad never asks again
                                // and goes straight to the zip code.
                                final SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("LOCATION_NOT_ALLOWED_BY_USER", true);
                                editor.commit();

                                enterZipOrLoad();
                            }
                        });
                break;

            case DIALOG_USER_REGISTRATION_FAILURE:
                // OK has no listener, so it only closes the dialog and the activity stays open.
                dialog.setIcon(R.drawable.icon).setTitle(errorTitle).setMessage(errorMessage)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, null);
                break;

            case DIALOG_NETWORK_ERROR:
                // A server connection error gets the unable to connect title in place of whatever
                // errorTitle held; errorMessage must not be null here.
                if (errorMessage.equals(getResources().getString(R.string.toast_server_connection_error))) {
                    errorTitle = getResources().getString(R.string.unable_to_connect_label);
                }
                dialog.setIcon(R.drawable.icon).setTitle(errorTitle).setMessage(errorMessage)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();

                                // finishOnDismiss false closes the activity, true leaves the user
                                // on the screen.
                                if (!finishOnDismiss) {
                                    getActivity().finish();
                                }
                            }
                        });
                break;

            case DIALOG_NO_LOCATION_FOUND:
                String message = null;

                // The message differs depending on whether the network location provider is
                // enabled.
                if (LocationProviderUtils.isNetworkProviderEnabled(getActivity())) {
                    message = getActivity().getResources().getString(
                            R.string.dialog_no_location_found);
                } else {
                    message = getActivity().getResources().getString(
                            R.string.dialog_no_location_found_wifi_disable);
                }

                dialog.setIcon(R.drawable.icon)
                        .setTitle(getResources().getString(R.string.dialog_no_location_found_title))
                        .setMessage(message).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Each failure raises LOCATION_COULD_NOT_DETERMINED_COUNT; after
                                // the first one it is 1, and checkLocationAndLoad then skips
                                // locating and uses the zip code path.
                                int count = preferences.getInt("LOCATION_COULD_NOT_DETERMINED_COUNT", 0);

                                count++;

                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("LOCATION_COULD_NOT_DETERMINED_COUNT", count);
                                editor.commit();
                                enterZipOrLoad();
                            }
                        });
                break;

            default:
                break;
        }

        dialog.show();
    }

    /**
     * Removes the location updates
     */
    final void removeLocationUpdates() {
        // Detaches the observer and stops whichever location handler checkLocationAndLoad started,
        // chosen by the same Google Play services test.
        AppLog.logMessage(TAG, "removeLocationUpdate()");

        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS) {
            locationProvider.deleteObserver(locationObserver);
            locationProvider
                    .stopLocating((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
        } else {
            networkLocationProvider.deleteObserver(locationObserver);
            networkLocationProvider.unregister();
        }
    }

    /**
     * Loads the product details once the user's location is known
     */
    private void locationUpdated(final Location location) {
        // The Location itself is only logged; the request carries the download mode, not the
        // coordinates.
        AppLog.logMessage(TAG, "  locationUpdated(): " + location);

        requestProductDetails(SEARCH_BY_DEVICE_LOCATION_ENHANCED_ACCURACY);
    }

    /**
     * Requests the product details from the server
     */
    private void requestProductDetails(final byte downloadMode) {
        // The mode is stored before the network check so a later local offers request reuses it.
        this.downloadMode = downloadMode;

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            errorMessage = getResources().getString(R.string.network_not_available_msg);
            errorTitle = getResources().getString(R.string.network_not_available_title);
            showDialog(DIALOG_NETWORK_ERROR);
        } else {
            ProgressHelper.showProgressById(R.string.progress_bar_please_wait,handler, getSherlockActivity());

            // First add the listener and then the request
            requestManager.addListener(this);

            final Bundle bundle = new Bundle();

            // The request bundle carries the scanned or searched text, its type and the location
            // mode.
            bundle.putString("productdetailtext", productDetailText);
            bundle.putString("productdetailtype", productDetailType);
            bundle.putByte("productdetaildownloadmode", downloadMode);

            // Set before sending so successRunnable calls populateProductDetails for this result.
            pendingRequestType = REQUEST_PRODUCT_DETAILS;

            // The returned id is kept so onRequestResult can ignore results for other requests.
            pendingRequestId = requestManager.requestProductDetails(bundle);
        }
    }

    /**
     * Requests the local offers of the product from the server
     */
    private void loadLocalOffers() {
        // Without network the error dialog's OK closes the activity, since finishOnDismiss is set
        // to false.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            errorMessage = getResources().getString(R.string.network_not_available_msg);
            errorTitle = getResources().getString(R.string.network_not_available_title);
            finishOnDismiss = false;
            showDialog(DIALOG_NETWORK_ERROR);
        } else {
            ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getSherlockActivity());

            requestManager.addListener(this);

            final Bundle bundle = new Bundle();
            bundle.putByte("productdetaildownloadmode", downloadMode);
            // The local offer id comes from the loaded product, so this runs only after
            // populateProductDetails has set product.
            bundle.putString("productdetaillocalofferid", product.localOfferId);

            // Set before sending so successRunnable and errorRunnable take their local offers
            // branches.
            pendingRequestType = REQUEST_LOCAL_OFFERS;

            pendingRequestId = requestManager.requestLocalOffers(bundle);
        }
    }

    /**
     * Logs the user in through Jalnoza, or tells him that the network is not available
     */
    final void loginWithJalnoza() {
        // Without network an error dialog is built here with its own key blocker and OK listener
        // classes instead of showDialog.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            errorMessage = getResources().getString(R.string.network_not_available_msg);
            errorTitle = getResources().getString(R.string.network_not_available_title);

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            getResources();
            builder.setOnKeyListener(new ProductDetailLoginNetworkErrorKeyBlocker(this));

            if (TextUtils.isEmpty(errorTitle)) {
                builder.setIcon(R.drawable.renritec_dialog_logo).setTitle(" ");
            } else {
                builder.setIcon(R.drawable.icon).setTitle(errorTitle);
            }
            builder.setMessage(errorMessage);
            builder.setCancelable(false).setPositiveButton(android.R.string.ok, new ProductDetailLoginNetworkErrorOkListener(this))
                    .show();

            // The title is cleared once the dialog has been built, so it does not carry into a
            // later dialog.
            errorTitle = null;
        } else {
            ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getSherlockActivity());

            final Bundle bundle = new Bundle();
            // Worker mode 1 is passed to the Jalnoza login request.
            bundle.putByte("janrainworkermode", (byte) 1);

            requestManager.addListener(this);

            // A successful login continues in successRunnable's REQUEST_JALNOZA_LOGIN branch.
            pendingRequestType = REQUEST_JALNOZA_LOGIN;

            pendingRequestId = requestManager.requestJalnozaLogin(bundle);
        }
    }

    /**
     * Reads the product details from the database, shows them and logs the history and analytics events
     */
    private void populateProductDetails() {
        // The details are read from the provider where the request stored them; the query runs on
        // the calling thread.
        ProgressHelper.dismissProgress(handler);

        final Cursor cursor = new CursorLoader(getActivity(), ProductDetailsTable.CONTENT_URI, null,
                "PRODUCT_TYPE='detail'", null, null).loadInBackground();

        if (cursor != null) {
            // Only the first row with PRODUCT_TYPE detail is used; an empty result leaves product
            // null and skips every later step.
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(-1);

                product = new Product();

                cursor.moveToFirst();

                // Columns are read by fixed index, so these positions must follow the column order
                // of ProductDetailsTable.
                product.itemId = cursor.getString(11);
                product.title = cursor.getString(3);
                product.price = cursor.getString(7);
                product.sellerCount = cursor.getString(8);
                product.description = cursor.getString(6);
                product.imageUrl = cursor.getString(1);
                product.screenTitle = cursor.getString(15);
                product.bottomBarText = cursor.getString(20);
                product.bottomBarUrl = cursor.getString(19);
                // The active flag is true only when the column holds true, in any case.
                product.active = cursor.getString(12).equalsIgnoreCase("true");
                product.productId = cursor.getString(2);
                product.localOfferId = cursor.getString(13);
                product.shareUrl = cursor.getString(24);
                product.manufacturerPartNumber = cursor.getString(4);
                product.upc = cursor.getString(5);
                product.providerName = cursor.getString(21);

                AppLog.logMessage(TAG, "populateViews()");

                if (product != null) {
                    final Resources resources = getResources();

                    // The action bar title comes from the product's screen title.
                    UiUtils.setActionBarTitle(product.screenTitle, getSherlockActivity());

                    // The details only become visible once a product has been loaded.
                    scrollView.setVisibility(View.VISIBLE);

                    titleView.setText(product.title);

                    // An empty price leaves the price view as the layout defines it.
                    if (!TextUtils.isEmpty(product.price)) {
                        final String price = UiUtils.getPrettyPrice(product.price);

                        // A price that formats to "$0.00" hides both the price and the minus sign.
                        // This check depends on the exact output of UiUtils.getPrettyPrice.
                        if (!price.equals("$0.00")) {
                            // Any other formatted price is shown as returned by
                            // UiUtils.getPrettyPrice.
                            priceView.setText(price);
                        } else {
                            priceView.setVisibility(View.GONE);
                            ((TextView) rootView.findViewById(R.id.textView_minus_sign)).setVisibility(View.GONE);
                        }
                    }

                    if (!TextUtils.isEmpty(product.description)) {
                        detailsView.setText(product.description);
                    } else {
                        // A missing description shows the no description text instead.
                        detailsView.setText(resources.getString(R.string.product_detail_no_desc));
                    }

                    if (!TextUtils.isEmpty(product.sellerCount)) {
                        // The count string is parsed to pick the label: 3 gives 3 plus the plural
                        // label, 1 or 0 gives the singular one.
                        if (Integer.parseInt(product.sellerCount) > 1) {
                            sellersCountView.setText(product.sellerCount
                                    + resources.getString(R.string.label_sellers));
                        } else {
                            sellersCountView.setText(product.sellerCount
                                    + resources.getString(R.string.label_seller));
                        }
                    }

                    if (!TextUtils.isEmpty(product.imageUrl)) {
                        // The image loads through BitmapManager with a placeholder and the width
                        // and height from R.integer.image_width and image_height.
                        final BitmapManager bitmapManager = new BitmapManager(getActivity());
                        bitmapManager.setPlaceholder(BitmapFactory.decodeResource(resources,
                                R.drawable.tab_background_trans));

                        final int imageWidth = resources.getInteger(R.integer.image_width);
                        final int imageHeight = resources.getInteger(R.integer.image_height);

                        bitmapManager.display(product.imageUrl, productImage, imageWidth, imageHeight);
                    }

                    // A local offer id of "-1" means that the product has no local offers
                    if (!product.localOfferId.equals("-1")) {
                        // A reload replaces the invite footer instead of adding a second copy.
                        if (localOffersFooter != null) {
                            getListView().removeFooterView(localOffersFooter);
                        }

                        localOffersFooter = ((LayoutInflater) getActivity().getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_header, null);

                        final TextView localOffersTitle = (TextView) localOffersFooter
                                .findViewById(R.id.TextView_list_header_title);
                        localOffersTitle.setText(getResources().getString(
                                R.string.label_click_to_view_local_offers));
                        localOffersTitle.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Tapping the invite footer sends the local offers request for
                                // this product.
                                loadLocalOffers();
                            }
                        });

                        getListView().addFooterView(localOffersFooter);
                    }

                    // The bottom bar footer is added after the invite footer, so it sits last in
                    // the list.
                    if (!TextUtils.isEmpty(product.bottomBarText)) {
                        addBottomHeader(product.bottomBarText);
                    }
                }

                // Restarting loader 5 queries the offers stored with the details and delivers them
                // through onLoadFinished.
                restartOffersLoader();

                // The adapter is attached after the footers have been added.
                setListAdapter(adapter);
            } else {
                // No detail row means no product, so the history and analytics blocks below are
                // skipped.
                product = null;
            }

            cursor.close();
        }

        // Barcode scans save a history entry with today's date and the scanned value, then log a
        // scan event.
        if (product != null && productDetailType.equalsIgnoreCase("productdetailbarcode")) {
            final Bundle bundle = new Bundle();
            bundle.putString("HISTORY_TITLE", product.title);
            bundle.putString("HISTORY_ITEM_ID", product.itemId);
            bundle.putString("CREATION_DATE", HistoryHelper.getCurrentDate());
            bundle.putString("IMAGE_URL", product.imageUrl);
            bundle.putString("PRICE", product.price);
            bundle.putString("NUM_OF_SELLER", product.sellerCount);
            bundle.putString("SCAN_CODE", productDetailText);
            bundle.putString("HISTORY_TYPE", "ProductHistory");

            HistoryHelper.saveHistory(getActivity(), bundle);

            if (product != null) {
                final Resources resources = getResources();
                // The scan details string lists each non-empty field as label, colon, value,
                // space; for example a UPC of 123 and a title of Lamp give the UPC label, " : 123
                // ", the title label and " : Lamp ".
                final StringBuilder builder = new StringBuilder("");

                if (!TextUtils.isEmpty(product.upc)) {
                    builder.append(resources.getString(R.string.analytics_upc));
                    builder.append(" : ");
                    builder.append(product.upc);
                    builder.append(" ");
                }

                if (!TextUtils.isEmpty(product.manufacturerPartNumber)) {
                    // Label of the manufacturer part number
                    builder.append(resources.getString(2131362248));
                    builder.append(" : ");
                    builder.append(product.manufacturerPartNumber);
                    builder.append(" ");
                }

                if (!TextUtils.isEmpty(product.title)) {
                    builder.append(resources.getString(R.string.analytics_title));
                    builder.append(" : ");
                    builder.append(product.title);
                    builder.append(" ");
                }

                if (!TextUtils.isEmpty(product.providerName)) {
                    builder.append(resources.getString(R.string.analytics_provider_name));
                    builder.append(" : ");
                    builder.append(product.providerName);
                    builder.append(" ");
                }

                final Context activity = getActivity();
                final String scanDetails = builder.toString();
                final HashMap<String, String> params = new HashMap<String, String>();
                // The event name doubles as the Flurry parameter key, with the scan details as its
                // value.
                params.put(activity.getResources().getString(R.string.analytics_event_scan_bar_code), scanDetails);
                FlurryTracker.logEventWithParams(activity, R.string.analytics_event_scan_bar_code, params);

                AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_scan_bar_code,
                        builder.toString());

                final Context trackerContext = getActivity();
                final String trackedDetails = builder.toString();
                final Resources trackerResources = trackerContext.getResources();
                EasyTracker.getInstance().setContext(trackerContext);
                EasyTracker.getTracker().sendEvent(
                        trackerResources.getString(R.string.analytics_event_scan_bar_code),
                        trackerResources.getString(R.string.analytics_event_scan_bar_code), trackedDetails, 0L);
            }
        }

        // Search results log a search item click to all three trackers.
        if (product != null && productDetailType.equalsIgnoreCase("productdetailsearch")) {
            FlurryTracker.logSearchItemClicked(getActivity(), product.title);
            AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_search_item_clicked, product.title);
            GoogleAnalyticsTracker.trackSearchItemClicked(getActivity(), product.title);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A zip code result with a non-empty zip requests details by zip override.
        if ((requestCode == REQUEST_ENTER_ZIPCODE) && (resultCode == RESULT_ZIPCODE_ENTERED)) {
            final String zip = data.getStringExtra("user_entered_zip");

            if (!TextUtils.isEmpty(zip)) {
                // EnterZipcodeActivity stores the zip in preferences itself, so the request reads
                // it from there, not from this extra.
                requestProductDetails(SEARCH_BY_ZIP_OVERRIDE);
            } else {
                //User has cancelled the location search by zipcode screen so Load product details with location search by lat and lon
                requestProductDetails(SEARCH_BY_DEVICE_LOCATION);
            }
        } else if (requestCode == REQUEST_PRODUCT_PREFERENCE && resultCode == RESULT_PRODUCT_PREFERENCE_SAVED) {
            // After the preference screen is saved the express preferences request is sent.
            sendExpressPreferences();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onRequestResult(final int id, final int result, final Bundle resultData) {

        // Results for other request ids are ignored, so a stale request cannot overwrite the
        // current screen.
        if (id == pendingRequestId) {
            response = resultData;

            // The listener is removed and the pending id cleared before posting, so each request
            // is handled once and onPause sees nothing pending.
            requestManager.removeListener(this);

            pendingRequestId = -1;

            // Any result other than -1 is handed to successRunnable, which reads the status from
            // the bundle.
            if (result != -1) {
                handler.post(successRunnable);
            } else {
                if (resultData != null) {
                    // Error code 2 maps to the parsing error text, 1 to the server connection
                    // error text, which showDialog pairs with the unable to connect title, and
                    // anything else to the generic response error.
                    final int errorCode = resultData.getInt("com.renritec.cyber_mondayandroid.rest.renritec.extras.error",
                            -1);

                    if (errorCode == 2) {
                        errorMessage = getResources().getString(R.string.toast_parsing_error);
                    } else if (errorCode == 1) {
                        errorMessage = getResources().getString(R.string.toast_server_connection_error);
                    } else {
                        errorMessage = getResources().getString(R.string.toast_response_error);
                    }
                } else {
                    errorMessage = getResources().getString(R.string.toast_response_error);
                }

                // Posting to the handler created in onCreate moves the dialog work onto the main
                // thread.
                handler.post(errorRunnable);
            }
        }
    }

    /**
     * To start loader for Local Offers....loader callbacks
     */
    final void restartOffersLoader() {
        // The loader manager is used only while the fragment is attached to an activity.
        if (isAdded()) {
            // An existing loader 5 is restarted to query again; otherwise it is created for the
            // first time.
            if (getLoaderManager().getLoader(5) != null) {
                getLoaderManager().restartLoader(5, null, this);
            } else {
                getLoaderManager().initLoader(5, null, this);
            }
        }
    }

    /**
     * Opens the deal, the buy page or the store location of the clicked offer
     *
     * @param listView The list which has been clicked
     * @param position Denotes the index of the list item which has been clicked
     */
    @Override
    public void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        super.onListItemClick(listView, view, position, id);

        // The clicked row's cursor comes from ProductAdapter, positioned on that row.
        final Cursor cursor = (Cursor) getListAdapter().getItem(position);

        if ((cursor != null) && (cursor.getCount() > 0)) {
            // get the type of the cursor data
            final String logoType = cursor.getString(32);

            // Column 32 decides the action: a opens the deal detail screen, b opens the buy URL in
            // the web view, z in any case opens the store location screen; any other value does
            // nothing.
            if (logoType.equals("a")) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // The deal details are copied column by column into extras for an activity found
                // by MIME type.
                intent.putExtra("deal_buy_url", cursor.getString(18));
                intent.putExtra("deal_icon_url", cursor.getString(19));
                intent.putExtra("deal_shipping_info", cursor.getString(20));
                intent.putExtra("deal_category_name", cursor.getString(24));
                intent.putExtra("deal_description", cursor.getString(27));
                intent.putExtra("deal_sale_price", cursor.getString(26));
                intent.putExtra("deal_publish_date", cursor.getString(23));
                intent.putExtra("deal_title", cursor.getString(14));
                intent.putExtra("deal_expiration", cursor.getString(22));

                intent.setType("vnd.android.cursor.item/vnd.cyber_monday.dealsdetailactivity");

                startActivity(intent);
            } else if (logoType.equals("b")) {
                // The selected position is stored in the adapter so the clicked offer stays
                // highlighted.
                adapter.setSelectedPosition(position);

                final String buyNowUrl = cursor.getString(11);
                final String storeName = cursor.getString(1);

                // Column 11 holds the buy URL and column 1 the store name shown as the page title.
                openWebPage(buyNowUrl, storeName);

                final Context activity = getActivity();
                final HashMap<String, String> params = new HashMap<String, String>();
                // The buy URL is logged to Flurry, AppsFlyer and Google Analytics under the buy
                // button event.
                params.put(activity.getResources().getString(
                        R.string.analytics_event_product_detail_buy_button_clicked), buyNowUrl);
                FlurryTracker.logEventWithParams(activity,
                        R.string.analytics_event_product_detail_buy_button_clicked, params);

                AppsFlyerTracker
                        .sendEvent(getActivity(),
                                R.string.analytics_event_product_detail_buy_button_clicked, buyNowUrl);

                final Context trackerContext = getActivity();
                final Resources resources = trackerContext.getResources();
                EasyTracker.getInstance().setContext(trackerContext);
                EasyTracker.getTracker().sendEvent(
                        resources.getString(R.string.analytics_event_product_detail_buy_button_clicked),
                        resources.getString(R.string.analytics_event_product_detail_buy_button_clicked),
                        buyNowUrl, 0L);
            } else if (logoType.equalsIgnoreCase("z")) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // Store id, name and icon come from columns 29, 31 and 30 and go to an activity
                // found by MIME type.
                intent.putExtra("store_id", cursor.getString(29));
                intent.putExtra("store_name", cursor.getString(31));
                intent.putExtra("store_icon", cursor.getString(30));

                adapter.setSelectedPosition(position);

                intent.setType("vnd.android.cursor.item/vnd.cyber_monday.store_location_activity");

                startActivity(intent);
            }
        }
    }

    /**
     * Opens the given url in the in-app web view
     * @param url the URL to open
     * @param source Store name shown as title
     */
    final void openWebPage(final String url, final String source) {
        // An empty URL does nothing; otherwise the page opens in CustomWebViewActivity with its
        // bottom bar, titled with the trimmed source or an empty title.
        if (!TextUtils.isEmpty(url)) {

            final Intent bottomIntent = new Intent(getActivity(), CustomWebViewActivity.class);
            bottomIntent.putExtra("show_bottom_bar", true);
            bottomIntent.putExtra("web_url", url);
            bottomIntent.putExtra("title", TextUtils.isEmpty(source) ? "" : source.trim());

            startActivity(bottomIntent);
        }
    }

    /**
     * Adds the bottom bar as a list footer, replacing any earlier one, and makes it open
     * bottomBarUrl when clicked.
     */
    private void addBottomHeader(final String text) {
        if (headerView != null) {
            getListView().removeFooterView(headerView);
        }

        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        headerView = inflater.inflate(R.layout.list_header, null);
        headerView.setBackgroundColor(getResources().getColor(R.color.color_dark_gray));

        final TextView sectionTitle = (TextView) headerView.findViewById(R.id.TextView_list_header_title);

        // Padding is in raw pixels: large Honeycomb screens center the text with 20 pixels top and
        // bottom, other large screens get 50 pixels at the sides, and all other screens 10 pixels
        // at the sides.
        if (UiUtils.isLargeScreen(getActivity())) {
            if (UiUtils.isHoneycomb()) {
                sectionTitle.setGravity(Gravity.CENTER);
                sectionTitle.setPadding(0, 20, 0, 20);
            } else {
                sectionTitle.setPadding(50, 5, 50, 5);
            }
        } else {
            sectionTitle.setPadding(10, 5, 10, 5);
        }

        sectionTitle.setText(text);

        sectionTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click does nothing until a product with a bottom bar URL is loaded; otherwise
                // it opens the URL and logs it to three trackers.
                if ((product != null) && !TextUtils.isEmpty(product.bottomBarUrl)) {
                    openWebPage(product.bottomBarUrl, null);

                    final Context activity = getActivity();
                    final String bottomBarUrl = product.bottomBarUrl;
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put(activity.getResources().getString(
                            R.string.analytics_event_product_detail_bottombar_clicked), bottomBarUrl);
                    FlurryTracker.logEventWithParams(activity,
                            R.string.analytics_event_product_detail_bottombar_clicked, params);

                    AppsFlyerTracker
                            .sendEvent(getActivity(),
                                    R.string.analytics_event_product_detail_bottombar_clicked, product.bottomBarUrl);

                    final Context trackerContext = getActivity();
                    final String trackedUrl = product.bottomBarUrl;
                    final Resources resources = trackerContext.getResources();
                    EasyTracker.getInstance().setContext(trackerContext);
                    EasyTracker.getTracker().sendEvent(
                            resources.getString(R.string.analytics_event_product_detail_bottombar_clicked),
                            resources.getString(R.string.analytics_event_product_detail_bottombar_clicked),
                            trackedUrl, 0L);

                }
            }
        });

        // Added as a footer, so it appears below the offers rather than above them.
        getListView().addFooterView(headerView);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle data) {
        AppLog.logMessage(TAG, "  onCreateLoader()");

        // Loader 5 queries every offer row, sorted by OFFERS_PRIORITY and then LO_QUALITY; any
        // other id returns no loader.
        if (id == 5) {
            return new CursorLoader(getActivity(), ProductOffersTable.CONTENT_URI, null,
                    null, null, "OFFERS_PRIORITY,LO_QUALITY");
        } else {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        AppLog.logMessage(TAG, "  onLoaderReset()");

        // Swapping in null releases the cursor that the reset loader is about to close.
        adapter.swapCursor(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change reloads the offers so the list is filled again.
        restartOffersLoader();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // The ad is destroyed and the listener removed, so no request result reaches the destroyed
        // fragment.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        requestManager.removeListener(this);
        if (rootView != null) {
            // The view tree is recycled through UiUtils and a garbage collection is requested.
            UiUtils.recycleView(rootView.findViewById(R.id.root_view_product_details_screen));

            //Cleanup the memory at the end
            System.gc();
        }
    }

    /**
     * Shows the banner ad once it is loaded and hides its container when loading fails
     */
    private AdListener adListener = new AdListener() {
        /**
         * {@inheritDoc}
         *
         * @see com.google.android.gms.ads.AdListener#onAdLoaded()
         */
        @Override
        public final void onAdLoaded() {
            try {
                // A loaded ad replaces any view already in the container and makes the container
                // visible; an exception here is only logged.
                if (adContainer != null) {
                    if (adContainer.getChildCount() != 0) {
                        adContainer.removeAllViews();
                    }

                    adContainer.addView(adView);
                    adContainer.setVisibility(View.VISIBLE);
                }
            } catch (final Exception e) {
                AppLog.logError(TAG, "Error is" + e);
            }
        }

        /**
         * {@inheritDoc}
         *
         * @see com.google.android.gms.ads.AdListener#onAdFailedToLoad(int)
         */
        @Override
        public final void onAdFailedToLoad(final int errorCode) {
            // A failed ad hides its container so it takes no space.
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        }
    };
    
    // Sending Express preferences Method.
    final void sendExpressPreferences()
    {
        // Without network the no-network dialog uses DIALOG_USER_REGISTRATION_FAILURE, so OK
        // leaves the screen open.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            errorMessage = getResources().getString(R.string.network_not_available_msg);
            errorTitle = getResources().getString(R.string.network_not_available_title);
            showDialog(DIALOG_USER_REGISTRATION_FAILURE);
        } else {
            // The downloading progress text is shown only when no progress dialog is already
            // visible.
            if (!ProgressHelper.isProgressShowing()) {
                ProgressHelper.showProgressById(R.string.progress_bar_downloading_deals_server, handler,
                        getSherlockActivity());
            }
            final Bundle expressPrefBundle = new Bundle();
            // Success stores the returned preferences and opens CreateAlertActivity; an error
            // opens it too, followed by the error dialog.
            pendingRequestType = REQUEST_EXPRESS_PREFERENCES;
            expressPrefBundle.putByte("expresspreferencesworkermode", (byte) 2);

            requestManager.addListener(this);
            pendingRequestId = requestManager.requestExpressPreferences(expressPrefBundle);
        }
    }
}
