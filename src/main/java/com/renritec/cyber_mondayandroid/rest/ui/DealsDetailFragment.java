/*
 * Shows one deal on a single screen: its price, shipping, rebate, expiration, an HTML body in a
 * WebView and an ad, plus buttons to buy, compare prices, share and add or remove a shopping
 * alert. Deal fields come from the activity's intent, or from the saved-state bundle on
 * recreation. When the screen is opened from an http link whose path contains /deals/, the fields
 * are fetched again by news id and bound a second time. Every network call follows the same
 * pattern: set the static requestMode, register with the shared RequestManager and keep the
 * returned id in pendingRequestId. onRequestResult then posts successRunnable or failureRunnable
 * to the handler, and both branch on requestMode. errorMessage and errorTitle are shared by all
 * failure paths and read by showErrorDialog. bindViews must run after the deal fields are set,
 * because it also assigns webView, adView and shoppingAlertButton, which the lifecycle methods use
 * later.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.annotation.SuppressLint;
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.data.provider.ProductDetailsTable;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestListener;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.ui.phone.CreateAlertActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductDetailActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductPreferenceActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.SearchDealsActivity;
import com.renritec.cyber_mondayandroid.rest.util.AppsFlyerTracker;
import com.renritec.cyber_mondayandroid.rest.util.BitmapManager;
import com.renritec.cyber_mondayandroid.rest.util.FlurryTracker;
import com.renritec.cyber_mondayandroid.rest.util.GoogleAnalyticsTracker;
import com.renritec.cyber_mondayandroid.rest.util.NetworkUtils;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;
import com.renritec.cyber_mondayandroid.rest.util.ShareHelper;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.AppIndexApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jalnoza.android.engage.session.JRSession;
import com.jalnoza.android.engage.types.JRActivityObject;
import com.jalnoza.android.engage.types.JRImageMediaObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Suppresses the lint warning about enabling JavaScript, which bindViews turns on for the deal
 * body WebView. The class is its own download listener and its own request listener, so every
 * request result comes back through onRequestResult.
 */
@SuppressLint ( "SetJavaScriptEnabled")
public class DealsDetailFragment extends SherlockFragment implements DownloadListener, RequestListener {
    // Tag passed to every AppLog call in this class.
    final String logTag = DealsDetailFragment.class.getSimpleName();
    // Built with this fragment in onCreate and initialized again with the current activity on
    // every onResume.
    DealsDetailAuthCallback socialHelper;
    // Id of the one request whose result this fragment is waiting for; -1 means none.
    // onRequestResult ignores any result whose id differs, so a new request started before the old
    // one finishes replaces it.
    int pendingRequestId = -1;
    // Shared manager from getInstance; this fragment adds itself as a listener before each request
    // and removes itself when the matching result arrives, on pause or on destroy.
    RequestManager requestManager;
    // Result data of the last matching request, stored in onRequestResult before a runnable is
    // posted, so both runnables read the same bundle. It can be null on a failed request.
    Bundle resultBundle;
    // Fixed app URI passed unchanged to AppIndexApi.view in onStart and to viewEnd in onStop.
    static final Uri appIndexUri  = Uri.parse("android-app://com.renritec.cyber_mondayandroid/http/dealfinder.example/deals/");
    // Assigned in bindViews; paused in onPause. The deal description is loaded into it as HTML.
    private WebView webView;
    // web address of the shown deal, reported to app indexing
    Uri webUri=null;

    // Category names that mark a deal as a blog post; isBlogPost compares them against
    // categoryName without regard to case.
    private static final String blogCategory = "Blog";
    private static final String blogPostCategory = "Blog Post";

    // Root of the inflated layout; every findViewById in bindViews and onDestroy goes through it,
    // so bindViews must not run before onCreateView sets it.
    private ViewGroup rootView;
    // Created in onCreate on the thread that runs the lifecycle, so the runnables posted from
    // onRequestResult and the progress dialog calls run on that thread.
    Handler handler;
    // errorMessage and errorTitle are filled just before showErrorDialog runs. showErrorDialog
    // resets errorTitle to null after each dialog, but errorMessage keeps its last value until it
    // is overwritten.
    String errorMessage;
    String errorTitle;
    private RelativeLayout detailLayout;
    // Static, so every instance of this fragment shares it. It records which kind of request is
    // pending (3 search, 5 deal details, 14 alert delete, 16 login, 26 express preferences), and
    // both runnables branch on it.
    static byte requestMode;
    // Both formatters are replaced on every parseDealDate call, first with a pattern that has
    // minutes and then, after a parse failure, with one that has only hours.
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat fallbackDateFormat;
    // Looked up at the end of bindViews, then loaded and resumed in onResume, paused in onPause
    // and destroyed in onDestroy.
    private AdView adView;
    // Hidden by default in the layout; only checkDealExiprationStatus makes it visible, and
    // nothing hides it again.
    private TextView expiredStatusView;
    // Destination opened by openBuyNow; when it is empty, the image and the shop button do
    // nothing.
    String buyUrl;
    String shippingInfo;
    String description;
    String newsId;
    String manuPartNumber;
    String salePrice;
    private String originalPrice;
    private String rebateAmount;
    String rebateUrl;
    private String rebateExpiration;
    String categoryName;
    String guid;
    String brand;
    String shortTitle ;
    String dealIconUrl;
    String title;
    String publishDate;
    String expirationDate;
    private GoogleApiClient googleApiClient;

    // Keys used both for the intent extras read in onCreate and for the saved-state bundle written
    // in onSaveInstanceState; the same constant is used on both sides, so a field survives
    // recreation.
    private static final String iconUrlKey = "deal_icon_url";
    private static final String buyUrlKey = "deal_buy_url";
    private static final String shippingInfoKey = "deal_shipping_info";
    private static final String categoryNameKey = "deal_category_name";
    private static final String descriptionKey = "deal_description";
    private static final String publishDateKey = "deal_publish_date";
    private static final String titleKey = "deal_title";
    private static final String salePriceKey = "deal_sale_price";
    private static final String rebateAmountKey = "deal_rebate_amount";
    private static final String rebateUrlKey = "deal_rebate_url";
    private static final String rebateExpirationKey = "deal_rebate_expiration";
    private static final String expirationKey = "deal_expiration";
    private static final String manuPartNumberKey = "deal_manu_part_number";
    private static final String newsIdKey = "deal_news_id";
    private static final String couponCodeKey = "deal_coupon_code";
    private static final String categoryIdKey = "deal_category_id";
    private static final String shortTitleKey = "deal_short_title";
    private static final String vendorKey = "deal_vendor";
    private static final String itemCategoryIdKey = "deal_item_category_id";
    private static final String itemSubCategoryIdKey = "deal_item_sub_category_id";
    private static final String originalPriceKey = "deal_original_price";
    private static final String alertIdKey = "deal_alert_id";
    private static final String expressPreferenceKey = "deal_express_preference_value" ;
    private static final String guidKey = "deal_guid";
    private static final String brandKey = "deal_brand";


    // Passed on to the buy page in openBuyNow.
    String couponCode;
    // categoryId and subCategoryId are read from the item category keys. They decide whether zero
    // shipping is hidden, and they are passed on to CreateAlertActivity.
    String categoryId;
    String subCategoryId;
    // alertId and expressPreference decide whether the alert button adds or removes an alert.
    // After a successful delete, successRunnable sets both to empty strings.
    String alertId;
    String expressPreference;

    // Found in bindViews; onResume sets its label and successRunnable resets it after a delete.
    Button shoppingAlertButton;

    // Fills every deal field from the activity's intent on a fresh start, or from the saved bundle
    // on a restart. Reading the bundle keeps values that a deep-link fetch replaced, instead of
    // falling back to the intent's old extras. It then creates the handler, request manager, auth
    // callback and app-indexing client, and derives webUri from newsId.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logMessage(logTag, "onCreate");

        // A null bundle means no earlier instance saved state, so the intent is the only source of
        // deal data.
        if (savedInstanceState == null) {
            // This is a fresh start, so extract arguments from intent
            Intent intent = getActivity().getIntent();
            dealIconUrl = intent.getStringExtra(iconUrlKey);
            buyUrl = intent.getStringExtra(buyUrlKey);
            shippingInfo = intent.getStringExtra(shippingInfoKey);
            description = intent.getStringExtra(descriptionKey );
            salePrice = intent.getStringExtra(salePriceKey );
            publishDate = intent.getStringExtra(publishDateKey);
            title = intent.getStringExtra(titleKey);
            rebateAmount = intent.getStringExtra(rebateAmountKey);
            rebateUrl = intent.getStringExtra(rebateUrlKey);
            rebateExpiration = intent.getStringExtra(rebateExpirationKey);
            expirationDate = intent.getStringExtra(expirationKey);
            categoryName = intent.getStringExtra(categoryNameKey);
            manuPartNumber = intent.getStringExtra(manuPartNumberKey);
            newsId = intent.getStringExtra(newsIdKey);
            couponCode = intent.getStringExtra(couponCodeKey);
            shortTitle = intent.getStringExtra(shortTitleKey) ;

            categoryId = intent.getStringExtra(itemCategoryIdKey);
            subCategoryId = intent.getStringExtra(itemSubCategoryIdKey);
            originalPrice = intent.getStringExtra(originalPriceKey);
            alertId = intent.getStringExtra(alertIdKey);
            expressPreference = intent.getStringExtra("deal_express_preference_val");
            guid=intent.getStringExtra(guidKey);
            brand=intent.getStringExtra(brandKey);

        } else {
            // This is a restart, so extract arguments from saved instance
            // state
            dealIconUrl = savedInstanceState.getString(iconUrlKey);
            buyUrl = savedInstanceState.getString(buyUrlKey);
            shippingInfo = savedInstanceState.getString(shippingInfoKey);
            description = savedInstanceState.getString(descriptionKey );
            salePrice = savedInstanceState.getString(salePriceKey );
            publishDate = savedInstanceState.getString(publishDateKey);
            title = savedInstanceState.getString(titleKey);
            rebateAmount = savedInstanceState.getString(rebateAmountKey);
            rebateUrl = savedInstanceState.getString(rebateUrlKey);
            rebateExpiration = savedInstanceState.getString(rebateExpirationKey);
            expirationDate = savedInstanceState.getString(expirationKey);
            categoryName = savedInstanceState.getString(categoryNameKey);
            manuPartNumber = savedInstanceState.getString(manuPartNumberKey);
            newsId = savedInstanceState.getString(newsIdKey);
            couponCode = savedInstanceState.getString(couponCodeKey);
            shortTitle = savedInstanceState.getString(shortTitleKey);

            categoryId = savedInstanceState.getString(itemCategoryIdKey);
            subCategoryId = savedInstanceState.getString(itemSubCategoryIdKey);
            originalPrice = savedInstanceState.getString(originalPriceKey);
            alertId = savedInstanceState.getString(alertIdKey);
            expressPreference = savedInstanceState.getString(expressPreferenceKey);
            guid=savedInstanceState.getString(guidKey);
            brand=savedInstanceState.getString(brandKey);

        }

        // Handler bound to the current thread's looper; all UI updates after a request go through
        // it.
        handler = new Handler();
        // One shared manager for the app; because listeners are registered on it, this fragment
        // has to remove itself, which onRequestResult, onPause and onDestroy do.
        requestManager = RequestManager.getInstance(getActivity());
        socialHelper = new DealsDetailAuthCallback(this);

        FragmentActivity mActivity = getActivity();
        // Built here but only connected in onStart and disconnected in onStop.
        googleApiClient = new GoogleApiClient.Builder(mActivity).addApi(AppIndex.APP_INDEX_API).build();

        // Web address for app indexing, built from the news id. onActivityCreated replaces it when
        // the screen opens from a deep link.
        webUri=Uri.parse("http://www.dealfinder.example/?post_type=deals&p="+newsId);
    }

    // Inflates the detail layout, makes it fill its container, and binds the current deal fields
    // into it right away.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu is never invoked and the share item never
        // appears.
        setHasOptionsMenu(true);
        AppLog.logMessage(logTag, "onCreateView");

        // Inflate the layout for this fragment
        ViewGroup layout = (ViewGroup) inflater.inflate(
                R.layout.fragment_deals_detail_screen, null);
        // Inflating with a null parent drops the root's XML layout params, so full-size params are
        // set by hand.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        rootView = layout;

        // rootView has to be assigned before this call, because every lookup in bindViews goes
        // through it.
        bindViews();
        return rootView;
    }

    // Handles a deep link. For an http intent data URI whose path contains /deals/, the last path
    // segment is taken as the news id and the deal's details are requested from the server. Until
    // the result arrives, the screen keeps what bindViews drew from the intent extras.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intent intent = getActivity().getIntent();
        Uri deepLinkingUri;
        String deepLinkingNewsId = null;
        String[] paths;

        // Checks if the app was opened through a link
        if (intent != null  && intent.getData() != null) {
            deepLinkingUri = intent.getData() ;
            String scheme = deepLinkingUri.getScheme();
            // Only the http scheme is handled; any other link leaves the intent-supplied fields in
            // place.
            if (scheme.equals("http"))
            {
                String path = deepLinkingUri.getPath();

                if(path!= null && path.contains("/deals/"))
                {
                    // Example: path "/deals/12345" splits into "", "deals" and "12345", so the
                    // length is 3 and the id is "12345". Path "/deals/" splits into "" and "deals"
                    // only, because trailing empty strings are dropped, so it is skipped.
                    paths = path.split("/");

                    if (paths.length > 2) {
                        deepLinkingNewsId = paths[paths.length - 1];
                        // Updated before onStart runs, so app indexing reports the linked deal
                        // instead of the one built in onCreate.
                        webUri = Uri.parse("http://www.dealfinder.example/?post_type=deals&p="+deepLinkingNewsId);
                        Log.d(logTag, "NewsID is :"+deepLinkingNewsId);

                        // With no network, only an error dialog is shown and nothing is fetched.
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            errorMessage = getResources().getString(R.string.network_not_available_msg);
                            errorTitle = getResources().getString(R.string.network_not_available_title);
                            showErrorDialog();
                        } else {

                            // The progress dialog stays up until successRunnable or
                            // failureRunnable dismisses it.
                            ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getSherlockActivity());

                            // Mode 5 makes successRunnable copy the returned fields into this
                            // fragment and call bindViews again.
                            requestMode = 5;
                            requestManager.addListener(this);
                            Bundle bundle = new Bundle();
                            bundle.putString("deals_newsId", deepLinkingNewsId);
                            pendingRequestId = requestManager.getNewsDetails(bundle);
                        }

                    }
                }
            }

        }

    }
    // Connects the app-indexing client and reports that this deal is being viewed. If title is
    // null or empty, the fixed fallback title is used.
    @Override
    public void onStart() {
        super.onStart();

        googleApiClient.connect();
        // No extra app-indexing links are passed; the list stays empty.
        ArrayList<AppIndexApi.AppIndexingLink> segments = new ArrayList<AppIndexApi.AppIndexingLink>();

        FragmentActivity mActivity = getActivity();
        String Title=title;
        if(title == null || title.isEmpty()) {
            Title = "DealFinder Deals";
        }
        AppIndex.AppIndexApi.view(googleApiClient, mActivity, appIndexUri, Title, webUri, segments);
    }

    // Ends the app-indexing view with the same app URI that onStart reported. viewEnd is called
    // while the client is still connected, and only then does the client disconnect.
    @Override
    public void onStop() {
        super.onStop();

        FragmentActivity mActivity = getActivity();
        AppIndex.AppIndexApi.viewEnd(googleApiClient, mActivity, appIndexUri);
        googleApiClient.disconnect();
    }

    // Pauses the ad and the WebView while the screen is hidden. The request listener is removed
    // only when no progress dialog is showing and a request is still pending.
    @Override
    public void onPause() {
        AppLog.logMessage(logTag, "onPause");
        adView.pause();
        super.onPause();
        // While a progress dialog is showing, the listener stays registered, so a request still
        // running across the pause can deliver its result and dismiss the dialog.
        if (ProgressHelper.isProgressShowing() == false && pendingRequestId != -1) {
            requestManager.removeListener(this);
        }

        webView.onPause();
    }

    // Requests a new ad each time the screen resumes, labels the alert button from the current
    // alert state, moves focus to the detail layout, and initializes the social helper with the
    // current activity.
    @Override
    public void onResume() {
        super.onResume();
        AppLog.logMessage(logTag, "onResume");

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.resume();

        // Example: alertId "" with expressPreference "TRUE" gives the Remove label, and so does
        // alertId "7" with expressPreference null. Only an empty alertId together with anything
        // other than "true" (any case) gives Add. The click handler uses the same tests.
        if (TextUtils.isEmpty(alertId)
                && (TextUtils.isEmpty(expressPreference) || (!(expressPreference
                .equalsIgnoreCase("true"))))) {
            shoppingAlertButton.setText(getResources().getString(R.string.label_add_shopping_alert));
        } else {
            shoppingAlertButton.setText(getResources().getString(R.string.label_remove_shopping_alert));
        }
        detailLayout.setFocusable(true);
        detailLayout.requestFocusFromTouch();
        socialHelper.initialize(getActivity());
    }

    // Writes every deal field under the key that onCreate reads on restart, so fields changed by
    // the deep-link fetch or cleared after an alert delete survive recreation.
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        AppLog.logMessage(logTag, "onSaveInstanceState");
        // Save data into Bundle which will be read later.
        savedInstanceState.putString(iconUrlKey,dealIconUrl);
        savedInstanceState.putString(buyUrlKey,buyUrl);
        savedInstanceState.putString(shippingInfoKey, shippingInfo);
        savedInstanceState.putString(descriptionKey, description);
        savedInstanceState.putString(salePriceKey, salePrice);
        savedInstanceState.putString(publishDateKey, publishDate );
        savedInstanceState.putString(titleKey, title);
        savedInstanceState.putString(rebateAmountKey, rebateAmount );
        savedInstanceState.putString(rebateUrlKey, rebateUrl );
        savedInstanceState.putString(rebateExpirationKey, rebateExpiration);
        savedInstanceState.putString(expirationKey, expirationDate);
        savedInstanceState.putString(categoryNameKey, categoryName);
        savedInstanceState.putString(manuPartNumberKey, manuPartNumber);
        savedInstanceState.putString(newsIdKey, newsId);
        savedInstanceState.putString(couponCodeKey, couponCode);
        savedInstanceState.putString(shortTitleKey, shortTitle);

        savedInstanceState.putString(itemCategoryIdKey, categoryId);
        savedInstanceState.putString(itemSubCategoryIdKey, subCategoryId);
        savedInstanceState.putString(originalPriceKey, originalPrice);
        savedInstanceState.putString(alertIdKey, alertId);
        savedInstanceState.putString(expressPreferenceKey, expressPreference);
        savedInstanceState.putString(guidKey,guid);
        savedInstanceState.putString(brandKey,brand);
        super.onSaveInstanceState(savedInstanceState);
    }
    // Adds the share entries to the menu; this is only called because onCreateView sets
    // setHasOptionsMenu.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adding menu entries
        inflater.inflate(R.menu.share_menu_items, menu);
    }

    // The share item opens a custom dialog with SMS, email, Twitter and Facebook choices. Each
    // choice closes the dialog and is logged to the three analytics trackers. Home returns to
    // HomeTabActivity. Every item, handled or not, returns the superclass result.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_share:
                // Without a network, sharing stops at the error dialog and the share dialog is
                // never built.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    errorMessage = getResources().getString(R.string.network_not_available_msg);
                    errorTitle = getResources().getString(R.string.network_not_available_title);
                    showErrorDialog();
                } else {
                    final Dialog dialog = new Dialog(getActivity());

                    // Not cancelable, so only the close button or one of the share choices
                    // dismisses it.
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.dialog_product_share);
                    String dialogTitle = getResources().getString(R.string.share_dialog_title);
                    dialog.setTitle(dialogTitle);

                    Button closeButton = (Button) dialog
                            .findViewById(R.id.share_close_button);
                    // Deal web link built from the current newsId; it is final so the click
                    // handlers below can capture it.
                    final String shareUrl = "http://www.dealfinder.example?post_type=deals&p="+ newsId;

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The print and open-in-browser buttons from the shared dialog layout are not
                    // used on this screen.
                    Button printContent_btn = (Button) dialog
                            .findViewById(R.id.print_in_webView_button);
                    printContent_btn.setVisibility(View.GONE);

                    Button openInBrowser_btn = (Button) dialog
                            .findViewById(R.id.open_browser_button);
                    openInBrowser_btn.setVisibility(View.GONE);

                    Button shareText_btn = (Button) dialog.findViewById(R.id.share_text_button);
                    // The text-message option is hidden when UiUtils.isKindle reports a Kindle
                    // device, and shown otherwise.
                    if(UiUtils.isKindle()) {
                        shareText_btn.setVisibility(View.GONE);
                    } else {
                        shareText_btn.setVisibility(View.VISIBLE);
                    }

                    shareText_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With a session, the link is shortened asynchronously and the SMS is
                            // composed in the callback. Without one, the full link is used at
                            // once. Both paths dismiss the progress dialog, while the share dialog
                            // and the tracking calls below run without waiting for the callback.
                            JRSession session = JRSession.getInstance();
                            ProgressHelper.showProgressById(
                                    R.string.progress_bar_please_wait, handler,
                                    getActivity());
                            // if session == null return full url
                            if (session != null) {
                                JRActivityObject activity = new JRActivityObject(
                                        "from xyz.", shareUrl);

                                activity.shortenUrls(new JRActivityObject.ShortenedUrlCallback() {

                                    @Override
                                    public void setShortenedUrl(String url) {
                                        String messageBody = getResources()
                                                .getString(
                                                        R.string.sms_msg_deals_screen);
                                        StringBuffer buffer = new StringBuffer(
                                                messageBody).append(shortTitle)
                                                .append(": ").append(url);
                                        ShareHelper.shareViaSms(getActivity(),
                                                buffer.toString());
                                        ProgressHelper
                                                .dismissProgress(handler);
                                    }
                                });
                            } else {
                                String messageBody = getResources()
                                        .getString(
                                                R.string.sms_msg_deals_screen);
                                StringBuffer buffer = new StringBuffer(
                                        messageBody).append(shortTitle)
                                        .append(": ").append(shareUrl);
                                ShareHelper.shareViaSms(getActivity(), buffer
                                        .toString());
                                ProgressHelper.dismissProgress(handler);
                            }
                            dialog.dismiss();

                            FlurryTracker.logShareItem(getActivity(), title, "sms");

                            AppsFlyerTracker.trackShareItem(getActivity(), title, "sms");

                            GoogleAnalyticsTracker.trackShareItem(getActivity(), title, "sms");
                        }
                    });
                    Button shareViaEmail_btn = (Button) dialog
                            .findViewById(R.id.share_email_button);
                    shareViaEmail_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String bodyText;
                            Resources resources = getResources();
                            // Blog posts link to their guid in the email body; every other deal
                            // links to shareUrl. The formatted text plus a trailing anchor is
                            // turned into styled text with Html.fromHtml.
                            if(isBlogPost()) {
                                bodyText = String.format(resources.getString(R.string.share_using_email_body_text), UiUtils.truncate(title), guid);
                            } else {
                                bodyText = String.format(resources.getString(R.string.share_using_email_body_text), UiUtils.truncate(title), shareUrl);
                            }
                            Spanned body = Html.fromHtml(bodyText + "<a href= 'http://www.dealfinder.example/load-dealfinder-app.htm'>Sent from the DealFinder app</a>");

                            // Subject is the short title followed by " Deal".
                            ShareHelper.sendEmail(getActivity(), shortTitle + " Deal" , body);
                            dialog.dismiss();
                            FlurryTracker.logShareItem(getActivity(), title, "email");

                            AppsFlyerTracker.trackShareItem(getActivity(), title, "email");

                            GoogleAnalyticsTracker.trackShareItem(getActivity(), title, "email");
                        }

                    });

                    Button tweet_btn = (Button) dialog
                            .findViewById(R.id.share_twitter_button);
                    tweet_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For twitter append url in custom message

                            Resources resources = getResources();
                            // Titles longer than 95 characters are cut to their first 94 and given
                            // "...". Example: a 120-character title becomes 94 characters plus
                            // "...", 97 in all.
                            String title_twitter = UiUtils.truncate(title);
                            if (title_twitter != null && title_twitter.length() > 95) {
                                title_twitter = title_twitter.substring(0, 94);
                                title_twitter += "...";
                            }
                            String extraMessage = String.format(resources.getString(R.string.share_using_twitter_body_text), title_twitter);
                            // Passes the formatted message through Html.fromHtml and back to a
                            // plain string, which removes markup and decodes entities before the
                            // text is shared.
                            extraMessage = Html.fromHtml(extraMessage).toString();
                            JRActivityObject activity = new JRActivityObject(extraMessage, shareUrl);
                            activity.setUserGeneratedContent(extraMessage);
                            // Only the twitter provider is passed to the share dialog.
                            String[] providers = {"twitter"};
                            DealsDetailAuthCallback.showShareDialog(activity,getActivity(),providers);
                            dialog.dismiss();
                            FlurryTracker.logShareItem(getActivity(), title, "twitter");

                            AppsFlyerTracker.trackShareItem(getActivity(), title, "twitter");

                            GoogleAnalyticsTracker.trackShareItem(getActivity(), title, "twitter");
                        }
                    });

                    // Facebook button in Facebook Option Item
                    Button facebook_btn = (Button) dialog
                            .findViewById(R.id.share_facebook_button);
                    facebook_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Create a share content object
                            String extraMessage = getResources().getString(R.string.share_using_facebook_body_text);;

                            // The action text is empty; the message goes in as user content, with
                            // the expiration as the description and the truncated title as the
                            // title.
                            JRActivityObject activity = new JRActivityObject("",
                                    shareUrl);

                            activity.setUserGeneratedContent(extraMessage);
                            activity.setDescription("Expires: " + expirationDate);
                            activity.setTitle(UiUtils.truncate(title));
                            // The deal icon is attached as an image whose link points back to
                            // shareUrl.
                            activity.setMedia(new JRImageMediaObject(dealIconUrl,shareUrl));
                            String[] providers = {"facebook"};
                            DealsDetailAuthCallback.showShareDialog(activity,getActivity(),providers);
                            dialog.dismiss();

                            FlurryTracker.logShareItem(getActivity(), title, "facebook");

                            AppsFlyerTracker.trackShareItem(getActivity(), title, "facebook");

                            GoogleAnalyticsTracker.trackShareItem(getActivity(), title, "facebook");
                        }

                    });
                    dialog.show();
                }
                break;

            //For Handling Home menu item
            case android.R.id.home:
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeTabActivity to the front and
                // finishes the activities above it in the task, instead of stacking a new copy.
                Intent intent = new Intent(getActivity(), HomeTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    // Destroys the ad, removes this fragment from the shared request manager whatever state it is
    // in, and hands the screen's root view to UiUtils.recycleView before asking for a garbage
    // collection.
    @Override
    public void onDestroy() {
        adView.destroy();
        AppLog.logMessage(logTag, "onDestroy");
        super.onDestroy();
        requestManager.removeListener(this);

        if (rootView != null) {
            UiUtils.recycleView(rootView
                    .findViewById(R.id.root_view_deal_deatails_screen));
            System.gc();
        }
    }

    // Runs when the hosting activity handles configuration changes itself. Focus is put back on
    // the detail layout, as in onResume.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLog.logMessage(logTag, "onConfigurationChanged");
        detailLayout.setFocusable(true);
        detailLayout.requestFocusFromTouch();
    }

    // Results for any id other than pendingRequestId are dropped. A match stores the data,
    // detaches the listener and clears the pending id, then posts successRunnable or
    // failureRunnable to the handler so the UI work runs on the handler's thread. On failure the
    // error extra picks the message: 2 gives the parsing error text, 1 the server connection text,
    // and anything else, including a missing key (read as -1) or null data, the generic response
    // error.
    @Override
    public final void onRequestResult(final int requestId, int resultCode, Bundle resultData) {

        AppLog.logMessage(logTag, "onRequestFinished");

        if (requestId == pendingRequestId) {
            resultBundle = resultData;
            requestManager.removeListener(this);
            pendingRequestId = -1;

            // -1 marks a failed request
            if (resultCode != -1) {
                handler.post(successRunnable);
            } else {

                if (resultData != null) {
                    int error = resultData.getInt("com.renritec.cyber_mondayandroid.rest.renritec.extras.error", -1);

                    if (error == 2) {
                        errorMessage = getResources().getString(R.string.toast_parsing_error);
                    } else if (error == 1) {
                        errorMessage = getResources().getString(R.string.toast_server_connection_error);
                    } else {
                        errorMessage = getResources().getString(R.string.toast_response_error);
                    }
                } else {
                    errorMessage = getResources().getString(R.string.toast_response_error);
                }

                handler.post(failureRunnable);
            }
        }

    }


    // Parses a deal date with the pattern that has minutes, then with the hours-only pattern, both
    // in Locale.ENGLISH so day names, month names and AM/PM parse the same on any device locale.
    // The parsed date is formatted and parsed again with the same pattern, which gives the same
    // instant at that pattern's precision. Returns null when both patterns fail.
    private Date parseDealDate(String dealDateString) {
        AppLog.logMessage(logTag, "formatDate");
        dateFormat = new SimpleDateFormat("EEE MMM d, yyyy hh:mm aaa z", Locale.ENGLISH);
        fallbackDateFormat = new SimpleDateFormat("EEE MMM d, yyyy hh:mm aaa z", Locale.ENGLISH);
        Date formattedNewDate = null;
        String formattedDate = "";
        try {
            Date date = dateFormat.parse(dealDateString);
            formattedDate = fallbackDateFormat.format(date);
            formattedNewDate = fallbackDateFormat.parse(formattedDate);
        } catch (ParseException e) {
            // The first failure is logged, and a second attempt is made with a pattern that has no
            // minutes field.
            AppLog.logErrorWithException(logTag, "formatDate(): First time", e);
            dateFormat = new SimpleDateFormat("EEE MMM d, yyyy hh aaa z", Locale.ENGLISH);
            fallbackDateFormat = new SimpleDateFormat("EEE MMM d, yyyy hh aaa z", Locale.ENGLISH);
            try {
                Date date = dateFormat.parse(dealDateString);
                formattedDate = fallbackDateFormat.format(date);
                formattedNewDate = fallbackDateFormat.parse(formattedDate);
            } catch (ParseException e1) {
                // After the second failure, the method returns null.
                AppLog.logErrorWithException(logTag, "formatDate(): Second time", e1);
            }
        }
        return formattedNewDate;
    }

    // Binds every deal field to the layout; it is called from onCreateView and again after a
    // deep-link fetch succeeds. It shows or hides the price, list price, shipping, rebate and
    // blog-only parts, loads the HTML body and image, and wires the buy, compare, alert and report
    // buttons. The ad view is looked up last, and it has to exist before onResume loads an ad.
    final void bindViews() {
        AppLog.logMessage(logTag, "bindViews");
        ImageView productImageView;
        TextView productTitleview;
        TextView priceView;
        TextView buyNowOrCompareBnutton;
        TextView comparePriceButton;
        TextView shippingChargeView = (TextView) rootView
                .findViewById(R.id.textView_shipping_charge);
        // expiredStatusView is found before the expiration check below, which depends on it.
        detailLayout = (RelativeLayout) rootView
                .findViewById(R.id.relative_layout_deals_detail_screen);
        expiredStatusView = (TextView) rootView.findViewById(R.id.textView_expired_status);
        Resources resources = getResources();

        // The category name goes into the action bar with "&amp;" turned back into "&". Example:
        // "Home &amp; Garden" becomes "Home & Garden". A null or empty name gives an empty title.
        String categoryNamefinal = TextUtils.isEmpty(categoryName) ? "" : categoryName.replaceAll("&amp;", "&");
        UiUtils.setActionBarTitle(categoryNamefinal,getSherlockActivity());

        // If the date cannot be parsed, parseDealDate returns null and Date.after(null) throws.
        // The exception is logged here and binding carries on, with the expired label left hidden.
        try {
            if (!TextUtils.isEmpty(expirationDate))
                checkDealExiprationStatus(expirationDate);
        } catch (Exception e) {
            AppLog.logError(logTag, "Exception Message : " + e.getMessage());
        }

        // Get details contents view
        productTitleview = (TextView) rootView
                .findViewById(R.id.textView_product_title);
        productTitleview.setText(TextUtils.isEmpty(title) ? "" : title);

        priceView = (TextView) rootView
                .findViewById(R.id.textView_product_price);

        // A full discount shows the Free label. A sale price that formats to "$0.00" is hidden.
        // Any other price is shown as the raw salePrice string, together with the plus sign that
        // joins it to shipping.
        if (!TextUtils.isEmpty(salePrice))
        {
            if (UiUtils.isFullDiscount(originalPrice, salePrice)) {
                priceView.setVisibility(View.VISIBLE);
                priceView.setText(resources.getString(R.string.label_free));
            }
            else
            {
                if (!UiUtils.getPrettyPrice(salePrice).equals("$0.00")) {
                    priceView.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.textView_plus_sign).setVisibility(View.VISIBLE);
                    priceView.setText(salePrice);
                } else {
                    priceView.setVisibility(View.GONE);
                    ((TextView) rootView
                            .findViewById(R.id.textView_plus_sign))
                            .setVisibility(View.GONE);
                    // Once the price and plus sign are hidden, the shipping text gets a 10-pixel
                    // left padding.
                    shippingChargeView.setPadding(10, 0, 0, 0);
                }

            }
        }
        else {
            priceView.setVisibility(View.GONE);

            ((TextView) rootView.findViewById(R.id.textView_plus_sign))
                    .setVisibility(View.GONE);
            shippingChargeView.setPadding(10, 0, 0, 0);
        }

        TextView listPriceLabelView = (TextView) rootView.findViewById(R.id.TextView_list_price_label);
        TextView listPriceDiscountView = (TextView) rootView.findViewById(R.id.TextView_list_price);

        // A discount of 0 hides both list-price views. Otherwise the label shows the original
        // price and the discount text is formatted with the percent. Example: 25 is formatted as
        // "25%".
        int discount = UiUtils.getDiscountPercent(originalPrice, salePrice);
        if (discount == 0) {
            listPriceDiscountView.setVisibility(View.GONE);
            listPriceLabelView.setVisibility(View.GONE);
        } else {
            listPriceLabelView.setText(getResources().getString(R.string.list_price_text_label) + " " + originalPrice);
            listPriceLabelView.setVisibility(View.VISIBLE);

            String discountText = getResources().getString(R.string.list_price_text);
            discountText = String.format(discountText, discount + "%");
            listPriceDiscountView.setText(discountText);
            listPriceDiscountView.setVisibility(View.VISIBLE);
        }

        // A charge that formats to "$0.00" is hidden, along with the plus sign, when either
        // category id is null or matches one of the listed ids; otherwise it becomes the
        // free-shipping label. A nonzero charge is shown after the shipping label. The text is set
        // even when the view is hidden.
        if (!TextUtils.isEmpty(shippingInfo)) {
            String shippingCharge = UiUtils.getPrettyPrice(shippingInfo);
            if (shippingCharge.equals("$0.00")) {
                if (categoryId == null || subCategoryId == null ||
                        categoryId.equals("2") || categoryId.equals("0")
                        || categoryId.equals("10") || subCategoryId.equals("301") ||
                        subCategoryId.equals("1401") || subCategoryId.equals("2309"))
                {
                    // Hide the shipping info
                    shippingChargeView.setVisibility(View.GONE);
                    ((TextView) rootView.findViewById(R.id.textView_plus_sign))
                            .setVisibility(View.GONE);

                } else {
                    shippingCharge = resources.getString(R.string.label_free_shipping);
                }

            } else {
                shippingCharge = resources.getString(R.string.label_shipping) + shippingCharge;
            }
            shippingChargeView.setText(shippingCharge);
        }

        // Display the details in webview
        webView = (WebView) rootView
                .findViewById(R.id.webView_deals_detail_body);
        // The body is never served from cache, and scripts in the HTML are allowed to run.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
        });

        // The condition holds only when isLargeScreen and isHoneycomb both return true.
        // getDimension returns pixels, cast to int for the default font size.
        if (UiUtils.isLargeScreen(getActivity())
                && (!UiUtils.isLargeScreen(getActivity()) || UiUtils
                .isHoneycomb())) {
            int smallText = (int) resources.getDimension(R.dimen.text_size_medium);
            webView.getSettings().setDefaultFontSize(smallText);
        }

        webView.setWebViewClient(new DealsDetailWebViewClient(this, (byte) 0));
        // The description is rendered as HTML in UTF-8 with no base URL.
        webView.loadDataWithBaseURL(null, description,"text/html", "utf-8", null);

        // get product image view
        productImageView = (ImageView) rootView
                .findViewById(R.id.imageView_product_image);
        // An image is loaded only when an icon URL exists; the placeholder bitmap shows until the
        // download arrives.
        if (!TextUtils.isEmpty(dealIconUrl)) {
            BitmapManager bitmapManager = new BitmapManager(getActivity());
            bitmapManager.setPlaceholder(BitmapFactory.decodeResource(resources,R.drawable.tab_background_trans));

            int width = resources.getInteger(R.integer.image_width_big);
            int height = resources.getInteger(R.integer.image_width_big);
            bitmapManager.display(dealIconUrl,productImageView, width, height);
        }
        // Make image clickable
        productImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBuyNow();
            }
        });

        // Shop Now or Compare function
        buyNowOrCompareBnutton = (Button) rootView
                .findViewById(R.id.button_shop_now);
        buyNowOrCompareBnutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBuyNow();
            }
        });

        comparePriceButton = (Button) rootView
                .findViewById(R.id.button_compare_price);
        // The compare button is made visible only when a manufacturer part number exists;
        // otherwise it keeps its layout visibility.
        if (!TextUtils.isEmpty(manuPartNumber)) {
            comparePriceButton.setVisibility(View.VISIBLE);
        }
        // Searches stores for the part number, and the result is handled by successRunnable in
        // mode 3. The click is then logged to all three trackers under the short title.
        comparePriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSearchStoreWS(manuPartNumber);

                Context context = getActivity();
                String title = shortTitle;
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(context.getResources().getString(R.string.analytics_event_compare_price_clicked),
                        title);
                FlurryTracker.logEventWithParams(context,
                        R.string.analytics_event_compare_price_clicked, map);

                // Google Analytics tracker
                Context trackerContext = getActivity();
                String trackerTitle = shortTitle;
                Resources trackerResources = trackerContext.getResources();
                EasyTracker.getInstance().setContext(trackerContext);
                EasyTracker.getTracker().sendEvent(
                        trackerResources.getString(R.string.analytics_event_compare_price_clicked),
                        trackerResources.getString(R.string.analytics_event_compare_price_clicked),
                        trackerTitle, 0L);

                AppsFlyerTracker.sendEvent(getActivity(),
                        R.string.analytics_event_compare_price_clicked, shortTitle);
            }
        });

        shoppingAlertButton = (Button) rootView
                .findViewById(R.id.button_add_shopping_alert);

        // When expressPreference is "true", it deletes the express alert for this deal using the
        // stored hash. With an alertId, it deletes that alert. Both deletes use mode 14. Otherwise
        // the click starts the add flow, which needs a login. A user who is not logged in gets the
        // login dialog. A new user who has not yet seen the preferences screen goes there first.
        // Anyone else goes straight to fetchPreferences.
        shoppingAlertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!TextUtils.isEmpty(expressPreference)
                        && expressPreference.equalsIgnoreCase("true")) {
                    // call bulk Delete
                    AppLog.logMessage(logTag, "callDeleteShoppingListExpressPrefsWS");
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        errorMessage = getResources().getString(R.string.network_not_available_msg);
                        errorTitle = getResources().getString(R.string.network_not_available_title);
                        showErrorDialog();
                    } else {
                        // A progress dialog is shown only if none is already up, so dialogs do not
                        // stack.
                        if (ProgressHelper.isProgressShowing() == false) {
                            ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getSherlockActivity());
                        }

                        SharedPreferences pre = PreferencesHelper.getPreferences(getActivity());
                        // The stored hash is sent as it is, which can be null if nothing was saved
                        // under that key.
                        String hashVal = pre.getString("GCM_HASH_VAL", null);

                        Bundle bundle = new Bundle();
                        requestMode = 14;
                        bundle.putString("deal_id", newsId);
                        bundle.putString("hash_val", hashVal);
                        bundle.putByte("alertworkermode", (byte) 6);
                        requestManager.addListener(DealsDetailFragment.this);
                        pendingRequestId = requestManager.requestDeleteAlerts(bundle);
                    }
                } else {
                    if (!TextUtils.isEmpty(alertId)) {
                        // Delete shopping alert
                        AppLog.logMessage(logTag, "callDeleteShoppingListWS");
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            errorMessage = getResources().getString(R.string.network_not_available_msg);
                            errorTitle = getResources().getString(R.string.network_not_available_title);
                            showErrorDialog();
                        } else {
                            if (ProgressHelper.isProgressShowing() == false) {
                                ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getSherlockActivity());
                            }

                            Bundle bundle = new Bundle();
                            requestMode = 14;
                            bundle.putString("alert_id", alertId);
                            bundle.putByte("alertworkermode", (byte) 2);
                            requestManager.addListener(DealsDetailFragment.this);
                            pendingRequestId = requestManager.requestDeleteAlerts(bundle);
                        }
                    } else {
                        Context context = getActivity();
                        String title = shortTitle;
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(context.getResources().getString(R.string.analytics_event_wish_list_clicked),
                                title);
                        FlurryTracker.logEventWithParams(context,
                                R.string.analytics_event_wish_list_clicked, map);

                        // Google Analytics tracker
                        Context trackerContext = getActivity();
                        String trackerTitle = shortTitle;
                        Resources trackerResources = trackerContext.getResources();
                        EasyTracker.getInstance().setContext(trackerContext);
                        EasyTracker.getTracker().sendEvent(
                                trackerResources.getString(R.string.analytics_event_wish_list_clicked),
                                trackerResources.getString(R.string.analytics_event_wish_list_clicked),
                                trackerTitle, 0L);

                        AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_wish_list_clicked, shortTitle);

                        SharedPreferences preferences = PreferencesHelper.getPreferences(getActivity());
                        String loginId = preferences.getString("JALNOZA_LOGIN_ID", null);
                        // Without a stored login id, the login dialog opens, but only when there
                        // is a network.
                        if (loginId == null) {
                            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                                errorMessage = getResources().getString(R.string.network_not_available_msg);
                                errorTitle = getResources().getString(R.string.network_not_available_title);
                                showErrorDialog();
                            } else {
                                DealsDetailAuthCallback.showLoginDialog(getActivity());
                            }
                        } else {
                            boolean isExisting = preferences.getBoolean("JALNOZA_IS_EXISTING_USER", false);
                            if (isExisting == false && preferences.getBoolean("PRODUCT_PREFERENCE_SHOWN", false) == false) {
                                // Request code 29 is matched in onActivityResult, which calls
                                // fetchPreferences when the result is 30.
                                startActivityForResult(new Intent(getActivity(), ProductPreferenceActivity.class), 29);
                            } else {
                                fetchPreferences();
                            }
                        }
                    }
                }
            }
        });

        // Blog posts include their guid in the error report and other deals send null; in both
        // cases the error email is sent after the report.
        TextView reportError = (TextView) rootView.findViewById(R.id.textView_report_error);
        reportError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isBlogPost()) {
                    ShareHelper.sendErrorReport(getActivity(), newsId, guid);
                } else {
                    ShareHelper.sendErrorReport(getActivity(), newsId, null);
                }
                ShareHelper.sendErrorEmail(getActivity());
            }
        });

        LinearLayout rebateInfoLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_rebate_info_container);

        // The rebate block is shown only when the amount, the URL and the expiration are all
        // non-empty; if any one is missing, the whole block is hidden.
        if (TextUtils.isEmpty(rebateAmount)
                || TextUtils.isEmpty(rebateUrl)
                || TextUtils.isEmpty(rebateExpiration)) {
            rebateInfoLayout.setVisibility(View.GONE);
        } else {
            rebateInfoLayout.setVisibility(View.VISIBLE);

            TextView rebateAmountView = (TextView) rootView.findViewById(R.id.textView_rebate_amount);
            rebateAmountView.setText(rebateAmount);

            TextView rebateExpirationView = (TextView) rootView.findViewById(R.id.textView_rebate_expiration);
            rebateExpirationView
                    .setText(resources.getString(R.string.label_Rebate_Expiration)
                            + rebateExpiration);

            TextView linkifyableText = (TextView) rootView.findViewById(R.id.textView_rebate_linkify_text);
            String linkifyableString = resources.getString(R.string.label_rebate);
            linkifyableText.setText(linkifyableString);

            // The pattern is compiled from the label text itself, so the whole label becomes a
            // single link. The empty scheme adds no prefix to the URL that the transform filter
            // returns.
            Pattern pattern = Pattern.compile(linkifyableString);
            String scheme = "";

            // Every match of the label is accepted as a link.
            Linkify.MatchFilter matchFilter = new Linkify.MatchFilter() {
                @Override
                public final boolean acceptMatch(CharSequence s, int start, int end) {
                    return true;
                }
            };

            // the rebate label links to the rebate address
            Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
                @Override
                public final String transformUrl(final Matcher match, String url) {
                    return rebateUrl;
                }
            };

            Linkify.addLinks(linkifyableText, pattern, scheme, matchFilter, transformFilter);
        }

        // Blog posts have no product to buy, so the shop button, image, first separator and both
        // price containers are hidden.
        if(isBlogPost()) {
            buyNowOrCompareBnutton.setVisibility(View.GONE);
            productImageView.setVisibility(View.GONE);

            View separatorFirst = rootView.findViewById(R.id.separatorFirst);
            LinearLayout listPriceInfo = (LinearLayout) rootView.findViewById(R.id.linearLayout_list_price_info_container);
            LinearLayout priceInfo = (LinearLayout) rootView.findViewById(R.id.linearLayout_price_info_container);

            separatorFirst.setVisibility(View.GONE);
            listPriceInfo.setVisibility(View.GONE);
            priceInfo.setVisibility(View.GONE);
        }

        // find the adView in the layout
        adView = (AdView) rootView.findViewById(R.id.adView);
    }

    // Returns true when categoryName equals "Blog" or "Blog Post" in any case; a null name gives
    // false.
    final boolean isBlogPost() {
        if(categoryName!= null && (categoryName.equalsIgnoreCase(blogCategory) || categoryName.equalsIgnoreCase(blogPostCategory))) {
            return true;
        } else {
            return false;
        }
    }

    // Opens the in-app web view on buyUrl, passing the coupon code, the trimmed category as title
    // and the deal's identifying fields, then logs the click to all three trackers. Nothing
    // happens when buyUrl is empty.
    private void openBuyNow() {
        if (!TextUtils.isEmpty(buyUrl)) {
            Intent intent = new Intent(getActivity(), CustomWebViewActivity.class);
            intent.putExtra("show_bottom_bar", true);
            intent.putExtra("web_url", buyUrl);
            intent.putExtra("coupon_code", couponCode);
            intent.putExtra("title", TextUtils.isEmpty(categoryName) ? "" : categoryName.trim());
            intent.putExtra("DEAL_NEWS_ID", newsId);
            intent.putExtra("DEAL_SHORT_TITLE", shortTitle);
            intent.putExtra("DEAL_TITLE", title);
            intent.putExtra("DEAL_GUID", guid);
            intent.putExtra("DEAL_EXPIRATION", expirationDate);
            intent.putExtra("DEAL_ICON_URL", dealIconUrl);
            intent.putExtra("DEAL_IS_BLOG_CATEGORY", isBlogPost());
            intent.putExtra("IS_FROM_DEAL_DETAIL_SCREEN", true);
            startActivity(intent);

            Context context = getActivity();
            String buyTitle = shortTitle;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(context.getResources().getString(R.string.analytics_event_buy_now_clicked),
                    buyTitle);
            FlurryTracker.logEventWithParams(context,
                    R.string.analytics_event_buy_now_clicked, map);

            AppsFlyerTracker.sendEvent(getActivity(),
                    R.string.analytics_event_buy_now_clicked, shortTitle);

            // Google Analytics tracker
            Context trackerContext = getActivity();
            String trackerTitle = shortTitle;
            Resources trackerResources = trackerContext.getResources();
            EasyTracker.getInstance().setContext(trackerContext);
            EasyTracker.getTracker().sendEvent(
                    trackerResources.getString(R.string.analytics_event_buy_now_clicked),
                    trackerResources.getString(R.string.analytics_event_buy_now_clicked),
                    trackerTitle, 0L);
        }
    }

    // With a network, starts the login request in mode 16. On success, successRunnable checks
    // whether the user already exists and continues to the preferences screen or to
    // fetchPreferences. Without a network it only shows the error dialog.
    final void handleLoginSuccess() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            errorMessage = getResources().getString(R.string.network_not_available_msg);
            errorTitle = getResources().getString(R.string.network_not_available_title);
            showErrorDialog();
        } else {
            ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getSherlockActivity());

            Bundle bundle = new Bundle();
            bundle.putByte("janrainworkermode", (byte) 1);
            requestManager.addListener(this);
            requestMode = 16;
            pendingRequestId = requestManager.requestJalnozaLogin(bundle);
        }
    }

    // Requests the user's express preferences in mode 26. On success, successRunnable stores them
    // and opens CreateAlertActivity. On failure, failureRunnable opens CreateAlertActivity with
    // the same extras but without storing anything.
    final void fetchPreferences() {

        AppLog.logMessage(logTag, "userAuthenticatedDoSomething");

        AppLog.logMessage(logTag, "getPreferenceDataFromServer");

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            errorMessage = getResources().getString(R.string.network_not_available_msg);
            errorTitle = getResources().getString(R.string.network_not_available_title);
            showErrorDialog();
        } else {
            // first show a progress bar
            if (ProgressHelper.isProgressShowing() == false) {
                // Shows the downloading text only when no other progress dialog is already up; an
                // earlier dialog, such as the login's, is left showing.
                ProgressHelper.showProgressById(
                        R.string.progress_bar_downloading_deals_server,
                        handler, getSherlockActivity());
            }

            Bundle bundle = new Bundle();
            bundle.putByte("expresspreferencesworkermode", (byte) 2);
            requestMode = 26;
            requestManager.addListener(this);
            pendingRequestId = requestManager.requestExpressPreferences(bundle);

        }

    }

    // Dismisses the progress dialog, then acts only when response_status is "Success" or "Failure"
    // in any case. Any other status, or none, just closes the dialog. On success the branch
    // follows requestMode.
    private final Runnable successRunnable = new Runnable() {
        @Override
        public final void run() {
            ProgressHelper.dismissProgress(handler);
            String requestStatus = resultBundle.getString("response_status");

            if (requestStatus != null
                    && requestStatus.equalsIgnoreCase("Success")) {
                // handle success call back

                SharedPreferences pre = PreferencesHelper
                        .getPreferences(getActivity());

                // After login, an existing user goes straight to fetchPreferences. A new user sees
                // the preferences screen once, tracked by PRODUCT_PREFERENCE_SHOWN, and
                // fetchPreferences follows only after that screen returns result 30.
                if (requestMode == 16) {

                    boolean isExisting = pre.getBoolean("JALNOZA_IS_EXISTING_USER", false);
                    if (isExisting == true) {

                        fetchPreferences();
                    } else {
                        if (pre.getBoolean("PRODUCT_PREFERENCE_SHOWN", false) == false) {
                            startActivityForResult(
                                    new Intent(getActivity(), ProductPreferenceActivity.class), 29);
                        } else {
                            fetchPreferences();
                        }
                    }
                } else if (requestMode == 3) {
                    showSearchResults();
                } else if (requestMode == 26) {
                    // fetched preferences
                    String vendorIds = resultBundle.getString("vendors");
                    String productIds = resultBundle.getString("categories");
                    String emailOn = resultBundle.getString("emailOn");
                    // store values in a pref file
                    SharedPreferences.Editor editor = pre.edit();
                    editor.putString("PRODUCT_IDS_SELECTED", productIds);
                    editor.putString("VENDOR_IDS_SELECTED", vendorIds);
                    editor.putString("EMAIL_SELECTED", emailOn);
                    editor.commit();
                    // invoke create alerts screen
                    Intent intent = new Intent(getActivity(),
                            CreateAlertActivity.class);
                    intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.alerttype",
                            "Product");
                    intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.keyword",
                            shortTitle);
                    // categoryId is passed under both the category and the item-category extras,
                    // and the UPC is always empty.
                    intent.putExtra(
                            "com.renritec.cyber_mondayandroid.rest.ui.categoryid",
                            categoryId);
                    intent.putExtra(
                            "com.renritec.cyber_mondayandroid.rest.ui.targetprice",
                            salePrice);
                    intent.putExtra(
                            "com.renritec.cyber_mondayandroid.rest.ui.imageurl",
                            dealIconUrl);
                    intent.putExtra(
                            "com.renritec.cyber_mondayandroid.rest.ui.manupartnum",
                            manuPartNumber);
                    intent.putExtra(
                            "com.renritec.cyber_mondayandroid.rest.ui.itemCategoryid",
                            categoryId);
                    intent.putExtra(
                            "com.renritec.cyber_mondayandroid.rest.ui.itemSubCategoryid",
                            subCategoryId);
                    intent.putExtra(
                            "com.renritec.cyber_mondayandroid.rest.ui.upc", "");
                    intent.putExtra(
                            "com.renritec.cyber_mondayandroid.rest.ui.dealBrand",
                            brand);
                    getActivity().startActivity(intent);
                } else if (requestMode == 14) {

                    // Empty strings, rather than null, are enough for the isEmpty tests in
                    // onResume and the click handler to treat the alert as gone. The three stored
                    // alert keys are removed as well.
                    alertId = "";
                    expressPreference = "";
                    SharedPreferences.Editor editor = pre.edit();
                    editor.remove("GCM_EXPRESS_VAL");
                    editor.remove("GCM_ALERT_ID");
                    editor.remove("GCM_HASH_VAL");
                    editor.commit();
                    shoppingAlertButton
                            .setText(getResources().getString(R.string.label_add_shopping_alert));

                } else if (requestMode == 5) {

                    // Only these fields come from the response. Rebate, coupon, original price and
                    // the category ids keep their intent values. webUri is not rebuilt from the
                    // new newsId.
                    dealIconUrl = resultBundle.getString("picture");
                    buyUrl = resultBundle.getString("link");
                    shippingInfo = resultBundle.getString("shipping");
                    description = resultBundle.getString("content");
                    salePrice = resultBundle.getString("salePrice");
                    publishDate = resultBundle.getString("pubDate");
                    title = resultBundle.getString("title");
                    expirationDate = resultBundle.getString("expirationDate");
                    categoryName = resultBundle.getString("category");
                    manuPartNumber = resultBundle.getString("manupartnum");
                    newsId = resultBundle.getString("newsId");
                    shortTitle = resultBundle.getString("shortTitle");
                    guid = resultBundle.getString("guid");
                    brand = resultBundle.getString("brand");

                    // Binds the whole layout again, so the fetched fields replace what was drawn
                    // from the intent.
                    bindViews();
                }
            } else if (requestStatus != null
                    && requestStatus.equalsIgnoreCase("Failure")) {
                // A failed search shows the fixed no-results text. Every other mode shows the
                // server's error_msg, which may be null.
                errorTitle = getResources().getString(R.string.dialog_error_title);
                if (requestMode == 3) {
                    errorMessage = getResources().getString(
                            R.string.dialog_msg_no_search_result);
                } else {
                    errorMessage = resultBundle.getString("error_msg");
                }

                showErrorDialog();
            }
        }
    };

    // For search and detail requests, the server's error_msg replaces the message chosen in
    // onRequestResult, and a null message falls back to the no-network text. For mode 26,
    // CreateAlertActivity still opens with the deal's extras. Because onRequestResult always sets
    // errorMessage before posting, the error dialog follows in every mode.
    private final Runnable failureRunnable = new Runnable() {
        @Override
        public final void run() {
            ProgressHelper.dismissProgress(handler);

            if (requestMode == 3 || requestMode == 5) {
                if (resultBundle != null && resultBundle.getString("error_msg") != null) {
                    errorMessage = resultBundle.getString("error_msg");
                }
                if (errorMessage == null) {
                    errorMessage = getResources().getString(
                            R.string.network_not_available_msg);
                }
            } else if (requestMode == 26) {// create alert from detail screen

                Intent intent = new Intent(getActivity(),
                        CreateAlertActivity.class);
                intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.alerttype",
                        "Product");
                intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.keyword",
                        shortTitle);
                intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.categoryid",
                        categoryId);
                intent.putExtra(
                        "com.renritec.cyber_mondayandroid.rest.ui.targetprice", salePrice);
                intent.putExtra(
                        "com.renritec.cyber_mondayandroid.rest.ui.imageurl", dealIconUrl);
                intent.putExtra(
                        "com.renritec.cyber_mondayandroid.rest.ui.manupartnum",
                        manuPartNumber);
                intent.putExtra(
                        "com.renritec.cyber_mondayandroid.rest.ui.itemCategoryid",
                        categoryId);
                intent.putExtra(
                        "com.renritec.cyber_mondayandroid.rest.ui.itemSubCategoryid",
                        subCategoryId);
                intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.upc", "");
                intent.putExtra(
                        "com.renritec.cyber_mondayandroid.rest.ui.dealBrand",
                        brand);
                getActivity().startActivity(intent);
            }

            if (!TextUtils.isEmpty(errorMessage)) {
                errorTitle = getResources().getString(R.string.dialog_error_title);
                showErrorDialog();
            }
        }
    };

    // Shows the expired label when the current time is later than the parsed expiration; it never
    // hides the label. A null parse result makes after throw, which bindViews catches.
    final void checkDealExiprationStatus(String dateToCheck) {
        AppLog.logMessage(logTag, "checkDealExiprationStatus");

        Date todayDate = new Date();
        Date formattedDate = parseDealDate(dateToCheck);
        Calendar cal = Calendar.getInstance();
        cal.setTime(todayDate);
        if (todayDate.after(formattedDate)) {
            expiredStatusView.setVisibility(View.VISIBLE);
        }
    }

    // Builds a modal error dialog from errorTitle and errorMessage, with only an OK button. An
    // empty title gives the logo icon and a blank title. The server-connection message always
    // replaces the title with the unable-to-connect label. errorTitle is cleared once the dialog
    // is shown, so the next dialog only has a title if its caller sets one.
    final void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Suppress search button(so it wont interfere)
                if ((keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
                        || (keyCode == KeyEvent.KEYCODE_MENU && event
                        .isLongPress())) {
                    // Consuming the first search key press and a long menu press keeps those keys
                    // from acting while the dialog is up.
                    return true;
                } else {
                    return false;
                }
            }
        });

        if (TextUtils.isEmpty(errorTitle)) {
            builder.setIcon(R.drawable.renritec_dialog_logo).setTitle(" ");

        } else {
            builder.setIcon(R.drawable.icon).setTitle(errorTitle);
        }
        if ((getResources().getString(R.string.toast_server_connection_error).equals(errorMessage))) {
            errorTitle = getResources().getString(R.string.unable_to_connect_label);
            builder.setTitle(errorTitle);
        }
        builder.setMessage(errorMessage).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        errorTitle = null;
    }

    // Only request code 29 with result code 30, from the preferences screen, continues the
    // add-alert flow; every other result is ignored.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.logMessage(logTag, "onActivityResult");

        if (requestCode == 29) {
            if (resultCode == 30) {
                fetchPreferences();
            }
        }

    }

    // Logs the search to the three trackers, shows progress and requests the first page of store
    // results for the text in mode 3. successRunnable then calls showSearchResults. Without a
    // network, only the error dialog appears.
    final void callSearchStoreWS(String searchText) {
        AppLog.logMessage(logTag, "callSearchStoreWS");
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            errorMessage = getResources().getString(R.string.network_not_available_msg);
            errorTitle = getResources().getString(R.string.network_not_available_title);
            showErrorDialog();
        } else {
            // Log Flurry Search events

            // Flurry tracker
            FlurryTracker.logSearchClicked(getActivity(), searchText);

            // AppsFlyer tracker
            AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_search_clicked, searchText);

            // Google Analytics tracker
            GoogleAnalyticsTracker.trackSearchClicked(getActivity(), searchText);

            ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getSherlockActivity());

            requestMode = 3;
            requestManager.addListener(this);
            Bundle bundle = new Bundle();
            bundle.putString("searchtext", searchText);
            // Every paging value starts at "0" except page, which starts at "1".
            bundle.putString("end", "0");
            bundle.putString("extResults", "0");
            bundle.putString("newsResults", "0");
            bundle.putString("numResults", "0");
            bundle.putString("offset", "0");
            bundle.putString("page", "1");
            bundle.putString("start", "0");
            pendingRequestId = requestManager.requestSearch(bundle);
        }
    }

    // Loads the stored rows whose PRODUCT_TYPE is 'search' by calling loadInBackground directly,
    // so the query runs on the calling thread. More than one row opens SearchDealsActivity with
    // the paging values, each empty one defaulting to "0" (page to "1"). Exactly one row opens
    // ProductDetailActivity only when column 14 holds "-1". Zero rows do nothing. The cursor is
    // closed whenever it is not null.
    public final void showSearchResults() {
        AppLog.logMessage(logTag, "searchingFinishedDoSomething");
        String selection = "PRODUCT_TYPE='search'";
        CursorLoader loader = new CursorLoader(getActivity(), ProductDetailsTable.CONTENT_URI, null, selection, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor != null) {
            if (cursor.getCount() > 1) {
                Intent intent = new Intent(getActivity(),
                        SearchDealsActivity.class);
                if (resultBundle != null) {
                    String page = resultBundle.getString("page");
                    if (TextUtils.isEmpty(page)) {
                        page = "1";
                    }
                    String numResults = resultBundle.getString("numResults");
                    if (TextUtils.isEmpty(numResults)) {
                        numResults = "0";
                    }
                    String newsResults = resultBundle.getString("newsResults");
                    if (TextUtils.isEmpty(newsResults)) {
                        newsResults = "0";
                    }
                    String extResults = resultBundle.getString("extResults");
                    if (TextUtils.isEmpty(extResults)) {
                        extResults = "0";
                    }
                    String offset = resultBundle.getString("offset");
                    if (TextUtils.isEmpty(offset)) {
                        offset = "0";
                    }
                    String start = resultBundle.getString("start");
                    if (TextUtils.isEmpty(start)) {
                        start = "0";
                    }
                    String end = resultBundle.getString("end");
                    if (TextUtils.isEmpty(end)) {
                        end = "0";
                    }
                    intent.putExtra("end", end);
                    intent.putExtra("extResults", extResults);
                    intent.putExtra("newsResults", newsResults);
                    intent.putExtra("numResults", numResults);
                    intent.putExtra("offset", offset);
                    intent.putExtra("page", page);
                    intent.putExtra("start", start);
                    // The search text passed on is the part number, which is also what the compare
                    // button searched for.
                    intent.putExtra("searchtext", manuPartNumber);
                }
                intent.putExtra("IS_FROM_COMPARE_BUTTON_CLICK", true);
                intent.putExtra("SCREEN_TITLE", shortTitle);

                startActivity(intent);
            } else if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                String productCategoryId = cursor.getString(14);
                String content = cursor.getString(11);
                AppLog.logMessage(logTag, "showDealsNewsDetailsScreen");
                if (productCategoryId.equals("-1")) {
                    Intent intent = new Intent(getActivity(),
                            ProductDetailActivity.class);
                    intent.putExtra("productdetailtext", content);
                    intent.putExtra("productdetailtype", "productdetailsearch");

                    startActivity(intent);
                }
            }
            cursor.close();
        }
    }

    // Hands the download URL to any activity that can view it, through an ACTION_VIEW intent.
    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        AppLog.logMessage(logTag, "onDownloadStart");
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
