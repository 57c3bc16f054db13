/*
 * Lets the user pick favourite vendors from a grid of nine tiles, choose how deal alerts are
 * delivered, and submit that choice to the server. Four parallel arrays share one index: vendor
 * ids, logo URLs, logo views and selection marker views, and a fifth array of progress bars uses
 * the same index. A marker's visibility is the selection state; Done saves it to
 * SharedPreferences, and submitPreferences sends the saved values through RequestManager. The
 * request result arrives in onRequestResult, which posts a success or failure runnable to the main
 * thread. On success an overlay screen opens, and its result decides the result code this screen
 * finishes with.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestListener;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.util.AppsFlyerTracker;
import com.renritec.cyber_mondayandroid.rest.util.BitmapManager;
import com.renritec.cyber_mondayandroid.rest.util.FlurryTracker;
import com.renritec.cyber_mondayandroid.rest.util.GoogleAnalyticsTracker;
import com.renritec.cyber_mondayandroid.rest.util.NetworkUtils;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as click listener for the tiles and Done button, as RequestListener for the submit request,
 * and as Observer of the image loader so it can hide each tile's progress bar once its logo
 * arrives.
 */
public class VendorPreferenceFragment extends SherlockFragment implements
        View.OnClickListener, RequestListener, Observer {
    /**
     * Static, so it is shared by every instance; submitPreferences sets it to 25 and
     * successRunnable opens the overlay only while it still holds 25.
     */
    static byte pendingAction;
    /**
     * Written by onRequestResult just before successRunnable is posted, and read only by that
     * runnable.
     */
    Bundle response;
    Handler handler;
    private RequestManager requestManager;
    /**
     * -1 means no request is outstanding; otherwise it is the id RequestManager returned, used to
     * match callbacks.
     */
    private int requestId = -1;
    /**
     * productImages[i] is the selection marker and categoryImages[i] is the logo for vendorIds[i];
     * both hold nine entries to match the nine ids and URLs.
     */
    private ImageView[] productImages;
    private ImageView[] categoryImages;
    private TextView alertText;
    private ToggleButton emailToggle;
    private Button doneButton;
    private ViewGroup rootView;
    private SharedPreferences preferences;
    /**
     * Set only by the skip menu item, and read by submitPreferences to choose the early-finish
     * path.
     */
    private boolean skipRequested = false;
    private ArrayList<String> selectedVendorIds;
    private BitmapManager imageLoader;
    public static boolean emailOnlyMode = false;
    String errorTitle;
    String errorMessage;

    /*
     * UI elements
     */
    ProgressBar[] progressBars;

    /**
     * Comes from the launching intent, or from saved state after recreation; skip finishes at once
     * only when this is true.
     */
    private boolean skipped = false;
    private final String skippedKey = "SAVED_KEY_NAME_PRODUCT_PREF_SKIPPED";

    // -----------------------------------------------------------------------------------------------
    String[] vendorImageUrls = new String[] {
            "http://www.deals.example/i/categories/vendor_amazon.png",
            "http://www.deals.example/i/categories/vendor_bestbuy.png",
            "http://www.deals.example/i/categories/vendors_dell.png",
            "http://www.deals.example/i/categories/vendors_ebay.png",
            "http://www.deals.example/i/categories/vendors_gap.png",
            "http://www.deals.example/i/categories/vendors_newegg.png",
            "http://www.deals.example/i/categories/vendors_nordstrom.png",
            "http://www.deals.example/i/categories/vendors_sportsauthority.png",
            "http://www.deals.example/i/categories/vendors_walmart.png"
    };
    /*
     * need to pass the vendor ids to the webservice. Hard code the array with
     * vendor ids.
     */
    private String[] vendorIds = {"202",
        "203",
        "196",
        "207",
        "378",
        "197",
        "388",
        "379",
        "216"
    };

    /**
     * Runs before onCreateView, so the arrays it allocates here are ready for the view lookups.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // One shared manager instance; listeners are added per request and removed when it
        // completes.
        requestManager = RequestManager.getInstance(getActivity());
        selectedVendorIds = new ArrayList<String>();
        productImages = new ImageView[9];
        categoryImages = new ImageView[9];
        progressBars = new ProgressBar[9];

        preferences = PreferencesHelper.getPreferences(getActivity());

        // Saved state wins over the intent, so the skip flag survives a rotation even if the
        // intent were different.
        if (savedInstanceState != null) {
            skipped = savedInstanceState.getBoolean(skippedKey);
        } else {
            skipped = getActivity().getIntent().getBooleanExtra(
                    "KEY_NAME_PRODUCT_PREF_SKIPPED", false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Hides all nine logo spinners after a configuration change.
        super.onConfigurationChanged(newConfig);
        hideProgressBars();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Turns on the options menu so onCreateOptionsMenu adds the skip item.
        setHasOptionsMenu(true);
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_product_preferences, null);
        // Inflated with a null parent, so match-parent layout params are set here by hand.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        UiUtils.setStyledActionBarTitle(getResources().getString(
                R.string.product_preferences_title), getSherlockActivity());
        // assign the imageViews for product preferences
        productImages[0] = (ImageView) rootView
                .findViewById(R.id.imageView_product_preferences_1);
        productImages[1] = (ImageView) rootView
                .findViewById(R.id.imageView_product_preferences_2);
        productImages[2] = (ImageView) rootView
                .findViewById(R.id.imageView_product_preferences_3);
        productImages[3] = (ImageView) rootView
                .findViewById(R.id.imageView_product_preferences_4);
        productImages[4] = (ImageView) rootView
                .findViewById(R.id.imageView_product_preferences_5);
        productImages[5] = (ImageView) rootView
                .findViewById(R.id.imageView_product_preferences_6);
        productImages[6] = (ImageView) rootView
                .findViewById(R.id.imageView_product_preferences_7);
        productImages[7] = (ImageView) rootView
                .findViewById(R.id.imageView_product_preferences_8);
        productImages[8] = (ImageView) rootView
                .findViewById(R.id.imageView_product_preferences_9);

        // assign the category imageviews
        categoryImages[0] = (ImageView) rootView
                .findViewById(R.id.imageView_category_1);
        categoryImages[1] = (ImageView) rootView
                .findViewById(R.id.imageView_category_2);
        categoryImages[2] = (ImageView) rootView
                .findViewById(R.id.imageView_category_3);
        categoryImages[3] = (ImageView) rootView
                .findViewById(R.id.imageView_category_4);
        categoryImages[4] = (ImageView) rootView
                .findViewById(R.id.imageView_category_5);
        categoryImages[5] = (ImageView) rootView
                .findViewById(R.id.imageView_category_6);
        categoryImages[6] = (ImageView) rootView
                .findViewById(R.id.imageView_category_7);
        categoryImages[7] = (ImageView) rootView
                .findViewById(R.id.imageView_category_8);
        categoryImages[8] = (ImageView) rootView
                .findViewById(R.id.imageView_category_9);

        // Spinner i covers logo i; update() hides it when vendorImageUrls[i] finishes loading.
        progressBars[0] = (ProgressBar) rootView
                .findViewById(R.id.progress_bar_1);
        progressBars[1] = (ProgressBar) rootView
                .findViewById(R.id.progress_bar_2);
        progressBars[2] = (ProgressBar) rootView
                .findViewById(R.id.progress_bar_3);
        progressBars[3] = (ProgressBar) rootView
                .findViewById(R.id.progress_bar_4);
        progressBars[4] = (ProgressBar) rootView
                .findViewById(R.id.progress_bar_5);
        progressBars[5] = (ProgressBar) rootView
                .findViewById(R.id.progress_bar_6);
        progressBars[6] = (ProgressBar) rootView
                .findViewById(R.id.progress_bar_7);
        progressBars[7] = (ProgressBar) rootView
                .findViewById(R.id.progress_bar_8);
        progressBars[8] = (ProgressBar) rootView
                .findViewById(R.id.progress_bar_9);

        doneButton = (Button) rootView.findViewById(R.id.button_done);
        alertText = (TextView) rootView.findViewById(R.id.textView_alerttext);
        emailToggle = (ToggleButton) rootView
                .findViewById(R.id.toggle_button_vendor_preferences);

        // event handling
        setProductClickListeners();
        // Marker and logo of the same tile both go to onClick, so tapping either one toggles the
        // selection.
        setCategoryClickListeners();

        // add listener for done button
        doneButton.setOnClickListener(this);
        // Makes the alert text and the email toggle visible whatever visibility the layout gives
        // them.
        alertText.setVisibility(View.VISIBLE);

        emailToggle.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Recycles the bitmaps under the root layout before asking for a garbage collection;
        // skipped when onCreateView never ran.
        super.onDestroy();
        // recycle the bitmap
        if (rootView != null) {
            UiUtils.recycleView(rootView
                    .findViewById(R.id.root_view_product_preferences));
            System.gc();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the in-memory list; the stored VENDOR_IDS_SELECTED string is the lasting record
        // of the selection.
        selectedVendorIds.clear();
        // Dismiss progress
        ProgressHelper.dismissProgress(handler);
        // Stops listening only when the progress dialog is really gone and a request is
        // outstanding, so its result is no longer delivered to this paused fragment.
        if (!ProgressHelper.isProgressShowing()) {
            // remove listener to this task
            if (requestId != -1) {
                requestManager.removeListener(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Check if product preferences has been already stored, and show if each
        // vendor as been selected when resumed
        for (int i = 0; i < vendorIds.length; i++) {
            // Restores each marker with a substring test on the stored comma-joined string, e.g.
            // "202,196" shows tiles 0 and 2; an empty or missing value hides all nine.
            if (preferences.getString("VENDOR_IDS_SELECTED", "").contains(vendorIds[i]))
                productImages[i].setVisibility(View.VISIBLE);
            else
                productImages[i].setVisibility(View.INVISIBLE);
        }

        // "1" in EMAIL_SELECTED leaves the toggle unchecked. Any other value, including an
        // unexpected one, checks it.
        if (preferences.getString("EMAIL_SELECTED", "0")
                .equalsIgnoreCase("1"))
            emailToggle.setChecked(false);
        else
            emailToggle.setChecked(true);

    }

    /**
     * Only the skip flag is saved; selections are rebuilt from SharedPreferences in onResume.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // keep whether the preferences were skipped
        savedInstanceState.putBoolean(skippedKey, skipped);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 29 is the request code used when successRunnable starts the overlay; other request codes
        // are ignored here.
        if (requestCode == 29) {
            // When the overlay returns 31 this screen also finishes with 31; any other result
            // code, including a cancel, becomes 30.
            if (resultCode == 31) {
                // keep the activity result as skipped
                getSherlockActivity().setResult(31);
            } else {
                getSherlockActivity().setResult(30);
            }

            // Always finishes after the overlay returns, whatever its result.
            getSherlockActivity().finish();

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Records that this screen has been shown; it runs after onCreate, so preferences is
        // already set.
        preferences.edit()
                .putBoolean("PRODUCT_PREFERENCE_SHOWN", true)
                .commit();
        // Created here and not in onCreate because display() needs the logo views that
        // onCreateView has filled.
        imageLoader = new BitmapManager(getActivity());
        imageLoader.addObserver(this);
        Resources res = getResources();
        // The size resources are in dp; applyDimension turns them into pixels, e.g. 100 dp at
        // density 2.0 gives 200 px, and the cast truncates any fraction.
        int width = res.getInteger(R.integer.image_width_product_preferences);
        int height = res.getInteger(R.integer.image_height_product_preferences);
        // convert the dp pixels to match the size
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int imageHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, height, metrics);
        int imageWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, width, metrics);
        // Load all images
        for (int i = 0; i < vendorImageUrls.length; i++) {
            // Relies on vendorImageUrls and categoryImages both having nine entries; the loader
            // notifies update() with the URL when it finishes.
            imageLoader.display(vendorImageUrls[i], categoryImages[i],
                    imageWidth, imageHeight);
        }
        // Each time the activity is created, logs to the analytics trackers that the preferences
        // screen was opened.
        FlurryTracker.logEvent(getActivity(),
                R.string.analytics_event_express_prefrences_clicked);
        GoogleAnalyticsTracker.trackExpressPreferencesClicked(getActivity());

    }

    /**
     * Both helpers need the view arrays filled, so they run only after the lookups in
     * onCreateView.
     */
    private void setProductClickListeners() {
        for (int i = 0; i < productImages.length; i++) {
            productImages[i].setOnClickListener(this);
        }
    }

    private void setCategoryClickListeners() {
        for (int i = 0; i < categoryImages.length; i++) {
            categoryImages[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Every tile case maps marker id N or logo id N to productImages[N-1] and flips it between
        // VISIBLE and INVISIBLE; GONE is never set, so the two states are enough.
        switch (v.getId()) {
            case R.id.imageView_product_preferences_1:
            case R.id.imageView_category_1:
                if (productImages[0].getVisibility() == View.INVISIBLE) {
                    productImages[0].setVisibility(View.VISIBLE);
                } else {
                    productImages[0].setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.imageView_product_preferences_2:
            case R.id.imageView_category_2:
                if (productImages[1].getVisibility() == View.INVISIBLE) {
                    productImages[1].setVisibility(View.VISIBLE);
                } else {
                    productImages[1].setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.imageView_product_preferences_3:
            case R.id.imageView_category_3:
                if (productImages[2].getVisibility() == View.INVISIBLE) {
                    productImages[2].setVisibility(View.VISIBLE);
                } else {
                    productImages[2].setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.imageView_product_preferences_4:
            case R.id.imageView_category_4:
                if (productImages[3].getVisibility() == View.INVISIBLE) {
                    productImages[3].setVisibility(View.VISIBLE);
                } else {
                    productImages[3].setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.imageView_product_preferences_5:
            case R.id.imageView_category_5:
                if (productImages[4].getVisibility() == View.INVISIBLE) {
                    productImages[4].setVisibility(View.VISIBLE);
                } else {
                    productImages[4].setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.imageView_product_preferences_6:
            case R.id.imageView_category_6:
                if (productImages[5].getVisibility() == View.INVISIBLE) {
                    productImages[5].setVisibility(View.VISIBLE);
                } else {
                    productImages[5].setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.imageView_product_preferences_7:
            case R.id.imageView_category_7:
                if (productImages[6].getVisibility() == View.INVISIBLE) {
                    productImages[6].setVisibility(View.VISIBLE);
                } else {
                    productImages[6].setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.imageView_product_preferences_8:
            case R.id.imageView_category_8:
                if (productImages[7].getVisibility() == View.INVISIBLE) {
                    productImages[7].setVisibility(View.VISIBLE);
                } else {
                    productImages[7].setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.imageView_product_preferences_9:
            case R.id.imageView_category_9:
                if (productImages[8].getVisibility() == View.INVISIBLE) {
                    productImages[8].setVisibility(View.VISIBLE);
                } else {
                    productImages[8].setVisibility(View.INVISIBLE);
                }
                break;
            // Saves the tile choices and the toggle to SharedPreferences before submitting,
            // because submitPreferences reads the stored values and not the views.
            case R.id.button_done:
                // save the selected vendor data to shared preferences
                StringBuilder builder = new StringBuilder();
                // Keeps vendorIds order, not tap order; e.g. tiles 0 and 2 give "202,196,", then
                // the trailing comma is cut to "202,196".
                for (int i = 0; i < productImages.length; i++) {
                    if (productImages[i].getVisibility() == View.VISIBLE) {
                        selectedVendorIds.add(vendorIds[i]);
                        builder.append(vendorIds[i]).append(",");
                    }
                }
                // Remove last comma
                String selectedIds = "";
                // With no tile selected the builder stays empty and an empty string is stored, so
                // the substring call never sees length -1.
                if (builder.length() > 0) {
                    selectedIds = builder.substring(0, builder.length() - 1);
                }
                // Store selected vendor ids in preferences
                preferences.edit()
                        .putString("VENDOR_IDS_SELECTED",
                                selectedIds).commit();
                // The stored value is the inverse of the toggle: checked stores "0", unchecked
                // stores "1", and onResume reads it back the same way.
                if (emailToggle.isChecked()) {
                    preferences.edit()
                            .putString("EMAIL_SELECTED",
                                    "0").commit();
                } else {
                    preferences.edit()
                            .putString("EMAIL_SELECTED",
                                    "1").commit();
                }
                // Done leaves skipRequested untouched, so it goes down the skip path only if the
                // skip item was tapped earlier and the screen was flagged as skipped.
                submitPreferences();
                break;

            default:
                break;
        }

    }

    /**
     * Can be called from a non-UI thread, so the view changes are posted to the activity's UI
     * thread; an exception there, e.g. with no activity attached, is logged and not thrown.
     */
    final void hideProgressBars() {
        for (int i = 0; i < progressBars.length; i++) {
            try {
                // The outer loop posts the same runnable once per bar, and each run hides all nine
                // bars.
                getSherlockActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        for (int i = 0; i < progressBars.length; i++) {
                            progressBars[i].setVisibility(View.INVISIBLE);
                        }
                    }
                });
            } catch (Exception e) {
                AppLog.logErrorWithException("VendorPreferenceFragment",
                        "dismissBitmapProgressBarsIfLoading()", e);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu,
            final MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Adds the skip item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.skip_menu_items, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_skip:

                // Sets the flag before submitting so submitPreferences can finish at once when the
                // screen was launched as skipped; otherwise the stored preferences are submitted
                // as with Done.
                skipRequested = true;
                submitPreferences();
                break;

            default:
                break;
        }
        // Returns the superclass result even after handling skip, so the item is not reported as
        // consumed.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posted to the main thread by onRequestResult; it reads response, which that method set just
     * before posting.
     */
    private final Runnable successRunnable = new Runnable() {
        @Override
        public final void run() {
            ProgressHelper.dismissProgress(handler);
            // Statuses are compared without case; a status that is neither Success nor Failure, or
            // a missing one, only dismisses the progress.
            String response_status = response
                    .getString("response_status");
            if (response_status != null
                    && response_status
                            .equalsIgnoreCase("Success")) {
                // Opens the overlay only for the submit that set pendingAction, and only while the
                // fragment is still attached to an activity.
                if (pendingAction == 25) {
                    hideProgressBars();
                    if (getActivity() != null) {
                        Intent successData = new Intent(getActivity(),
                                com.renritec.cyber_mondayandroid.rest.ui.OverlayActivity.class);

                        successData
                                .putExtra("KEY_NAME_IS_FROM_MORE_SCREEN",
                                        true);
                        // Started from the fragment with code 29, so its result comes back to this
                        // fragment's onActivityResult, which then finishes the screen.
                        startActivityForResult(successData,
                                29);
                    }
                }

            } else if (response_status != null
                    && response_status
                            .equalsIgnoreCase("Failure")) {
                // If error title and message is available show in dialog
                errorTitle = getResources().getString(
                        R.string.dialog_error_title);
                // Uses the server's error_msg when the response has one, and the generic response
                // error text otherwise.
                errorMessage = response
                        .getString("error_msg", getResources().getString(R.string.toast_response_error));
                showErrorDialog();
                // Do not set result and finish activity
            }
        }
    };

    /**
     * Posted after onRequestResult has set errorMessage; the title is set here because
     * showErrorDialog clears it after each use.
     */
    private final Runnable failureRunnable = new Runnable() {
        @Override
        public final void run() {
            ProgressHelper.dismissProgress(handler);
            // The dialog only appears when a message was set. onRequestResult always sets one
            // before posting this runnable.
            if (!TextUtils.isEmpty(errorMessage)) {
                errorTitle = getResources().getString(
                        R.string.dialog_error_title);
                showErrorDialog();
            }
            // Do not set result and finish activity
        }
    };

    @Override
    public final void onRequestResult(final int requestType,
            final int resultCode, final Bundle resultData) {
        // Callbacks for other request ids are ignored, so results from other screens sharing the
        // manager do not trigger dialogs here.
        if (requestType == requestId) {
            // save the returned data in the field
            response = resultData;
            // the request completed, remove listener
            requestManager.removeListener(this);
            // Resetting the id marks that no request is outstanding, so a late duplicate callback
            // with the old id is dropped.
            requestId = -1;

            // The RequestManager result code -1 marks failure; any other code is treated as a
            // reply and its status is checked in successRunnable.
            if (resultCode != -1) {
                // dismiss dialog from main thread

                handler.post(successRunnable);
            } else {
                // The error type extra picks the message: 2 uses the parsing error text, 1 the
                // server connection text, and a missing extra or any other value the generic
                // response error text.
                if (resultData != null) {
                    int errorType = resultData.getInt(
                            "com.renritec.cyber_mondayandroid.rest.renritec.extras.error", -1);
                    if (errorType == 2) {
                        errorMessage = getResources().getString(
                                R.string.toast_parsing_error);
                    } else if (errorType == 1) {
                        errorMessage = getResources().getString(
                                R.string.toast_server_connection_error);
                    } else {
                        errorMessage = getResources().getString(
                                R.string.toast_response_error);
                    }
                } else {
                    errorMessage = getResources().getString(
                            R.string.toast_response_error);
                }
                handler.post(failureRunnable);
            }
        }
    }

    /**
     * Finishes with 31 when a skip was requested on a screen flagged as skipped; if no login id is
     * stored it finishes with 30 without sending anything; otherwise it logs analytics and sends
     * the stored preferences.
     */
    private void submitPreferences() {
        // check if skip was tapped on
        if (skipRequested && skipped) {
            getSherlockActivity().setResult(31);
            getSherlockActivity().finish();
        } else {

            AppsFlyerTracker.sendEvent(getSherlockActivity(),
                    R.string.analytics_vender_clicked, "");
            // Google Analytics
            Context context = getSherlockActivity();
            Resources resources = context.getResources();

            // The tracker gets the activity context before the event is sent, because sendEvent
            // goes through the shared tracker instance.
            EasyTracker.getInstance().setContext(context);
            EasyTracker.getTracker().sendEvent(
                    resources
                            .getString(R.string.analytics_vender_clicked),
                    resources
                            .getString(R.string.analytics_vender_clicked), "",
                    (long) 0);
            FlurryTracker.logEvent(getSherlockActivity(),
                    R.string.analytics_vender_clicked);
            // submit the data if we are logged in, otherwise finish
            if (preferences.getString("JALNOZA_LOGIN_ID", null) != null) {
                // Shows the wait dialog before the network check; when there is no network it is
                // dismissed at once and a dialog is shown instead.
                ProgressHelper.showProgressById(
                        R.string.progress_bar_please_wait, handler,
                        getActivity());
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ProgressHelper.dismissProgress(handler);
                    errorMessage = getResources().getString(
                            R.string.network_not_available_msg);
                    errorTitle = getResources().getString(
                            R.string.network_not_available_title);
                    showErrorDialog();
                } else {
                    // need to get the data from	SharedPreferences product Ids and vendors
                    String productIds = preferences.getString(
                            "PRODUCT_IDS_SELECTED", "");
                    String vendorIds = preferences.getString(
                            "VENDOR_IDS_SELECTED", "");
                    String emailOn;
                    String pushOn;
                    // Checked sends emailOn "0" and pushOn "1", unchecked the reverse, and the
                    // matching EMAIL_SELECTED value is stored again, so the skip path keeps the
                    // same mapping as Done.
                    if (emailToggle.isChecked()) {
                        // we need to tell server in the payload
                        // that email is off
                        emailOn = "0";
                        pushOn = "1";
                        preferences
                                .edit()
                                .putString("EMAIL_SELECTED",
                                        "0").commit();
                    } else {
                        // email is on and push is off
                        pushOn = "0";
                        emailOn = "1";
                        preferences
                                .edit()
                                .putString("EMAIL_SELECTED",
                                        "1").commit();
                    }
                    Bundle inputData = new Bundle();
                    inputData.putString("categories", productIds);
                    inputData.putString("vendors", vendorIds);
                    inputData.putString("emailOn", emailOn);
                    inputData.putString("pushOn", pushOn);
                    // The mode byte 1 and the keys categories, vendors, emailOn and pushOn make up
                    // the input bundle passed to requestExpressPreferences.
                    inputData.putByte("expresspreferencesworkermode", (byte) 1);
                    // Set before the request starts so that successRunnable can tell the result
                    // belongs to this submit.
                    pendingAction = 25;

                    // Register the listener before starting the request so the completion callback
                    // reaches this fragment. The returned id is how onRequestResult tells this
                    // request apart from others.
                    requestManager.addListener(this);
                    requestId = requestManager.requestExpressPreferences(inputData);
                }
            } else {
                getSherlockActivity().setResult(30);
                getSherlockActivity().finish();
            }
        }
    }

    /**
     * Reads errorTitle and errorMessage, which callers set first; errorMessage has to be non-null
     * because equals is called on it.
     */
    final void showErrorDialog() {
        // Show error message
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The listener consumes the first press of the search key and a long press of the menu
        // key; other keys get the default handling.
        builder.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(final DialogInterface dialog,
                    final int keyCode, final KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_SEARCH
                        && event.getRepeatCount() == 0)
                        || (keyCode == KeyEvent.KEYCODE_MENU && event
                                .isLongPress())) {
                    return true;
                }
                return false;
            }
        });
        // An empty title shows the app logo with a single-space title; otherwise the icon with the
        // given title.
        if (TextUtils.isEmpty(errorTitle)) {
            builder.setIcon(R.drawable.renritec_dialog_logo).setTitle(" ");
        } else {
            builder.setIcon(R.drawable.icon).setTitle(errorTitle);
        }
        // The server connection message always gets the unable-to-connect title in place of
        // whatever title was chosen above.
        if (errorMessage.equals(getResources().getString(
                R.string.toast_server_connection_error))) {
            errorTitle = getResources().getString(
                    R.string.unable_to_connect_label);
            builder.setTitle(errorTitle);
        }
        builder.setMessage(errorMessage);
        // The dialog cannot be cancelled, so the OK button is the only way to close it.
        builder.setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(
                                    final DialogInterface dialog,
                                    final int which) {
                                dialog.dismiss();
                            }
                        }).show();
        // Clears the title so the next dialog does not reuse it; callers set it again before each
        // call.
        errorTitle = null;
    }

    /**
     * Called by the image loader, maybe off the main thread, with the URL of the logo that
     * finished loading.
     */
    @Override
    public void update(Observable observable, Object data) {
        // The cast assumes the loader always sends the URL as a String.
        final String url = (String) data;

        /*
         * Since this observable can be called from UI thread or other threads
         * spawned internally we have to make sure main thread changes UI, so
         * the work is run on the UI thread
         */
        try {
            getSherlockActivity().runOnUiThread(new Runnable() {

                @Override
                public final void run() {
                    for (int i = 0; i < progressBars.length; i++) {
                        // URLs are compared without case, and a match hides only the spinner with
                        // the same index; an unknown URL hides none.
                        if (url.equalsIgnoreCase(vendorImageUrls[i])) {
                            // we have found the progressbar index, remove it
                            progressBars[i].setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Errors from posting to the UI thread, e.g. when no activity is attached, are logged
            // and not rethrown.
            AppLog.logErrorWithException("VendorPreferenceFragment",
                    "matchUrl()", e);
        }

    }
}
