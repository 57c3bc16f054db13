/*
 * Lets the user create, edit or delete a shopping alert for a product, keyword or category,
 * checking the form and sending the result through the shared RequestManager. onCreate reads the
 * alert's values from the launching intent or from saved state into fields. onCreateView wires the
 * form and hides rows by alert type and device, and onResume copies those fields back into the
 * widgets, so the fields hold the form's state between screens. The create button checks the
 * input, logs analytics and sends an update or create request; the delete menu item first asks for
 * confirmation. Each request registers this fragment as listener and records its id and kind;
 * onRequestResult matches the id and posts a success or failure task to the handler, which shows
 * the outcome dialog and may finish the activity.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestListener;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.location.LocationProviderUtils;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ShoppingAlertCategoryActivity;
import com.renritec.cyber_mondayandroid.rest.util.AlertJsonBuilder;
import com.renritec.cyber_mondayandroid.rest.util.AppsFlyerTracker;
import com.renritec.cyber_mondayandroid.rest.util.FlurryTracker;
import com.renritec.cyber_mondayandroid.rest.util.GoogleAnalyticsTracker;
import com.renritec.cyber_mondayandroid.rest.util.NetworkUtils;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;
import com.google.analytics.tracking.android.EasyTracker;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Implements RequestListener so RequestManager can call onRequestResult when a create, update,
 * delete or category sync request ends.
 */
public class CreateAlertFragment extends SherlockFragment implements RequestListener {
    private ImageView localDealsDivider;
    private ViewGroup rootView;
    private ImageView pushNotificationDivider;
    TextView categoryTextView;
    private String categoryName;
    String categoryId;
    /**
     * Toggle states kept outside the widgets so onResume can put them back after the category
     * screen; in new mode onResume reloads email and push from preferences instead.
     */
    boolean emailChecked;
    boolean pushChecked;
    private boolean localDealsChecked;
    /**
     * Form values that onResume writes into the widgets and onSaveInstanceState saves; they change
     * only when code copies widget text into them, as the category click does.
     */
    String keyword;
    String targetPrice;
    String alertId;
    String alertType;
    String imageUrl;
    String manuPartNumber;
    /**
     * Edit-mode statuses from the launching intent; onCreateView compares each with "1" to preset
     * the toggles, so they must be non-null when launchMode is edit.
     */
    private String emailStatus;
    private String pushStatus;
    private String localDealsStatus;
    byte launchMode;
    EditText keywordField;
    EditText targetPriceField;
    String upc;
    private Button createButton;
    ToggleButton emailToggle;
    ToggleButton pushToggle;
    ToggleButton localDealsToggle;
    private TextView keywordLabel;
    private TextView keywordTextView;
    private TextView orTextView;
    private TextView localDealsTextView;
    private TextView pushTextView;
    private TextView fixedTextView;
    /**
     * With itemSubCategoryId, decides whether isSpecialSubcategory turns the form into a fixed
     * keyword alert.
     */
    private String itemCategoryId;
    private String itemSubCategoryId;
    /**
     * Subcategory ids that, under item category "0", make isSpecialSubcategory true.
     */
    private final String BLOG_CATEGORY_ID = "10000";
    private final String BLACK_FRIDAY_ID = "2400";
    private final String CYBER_MONDAY_ID = "2401";
    private final String EMAIL_ON = "1";
    private final String PUSH_ON = "1";
    private final String LOCAL_DEALS_ON = "1";

    private String dealBrand;


    // 9 = category time stamp download, 10 = create, 14 = delete, 15 = update
    static byte pendingRequestKind;
    /**
     * Holds the create request's bundle (worker mode and JSON) after a create; otherwise it is the
     * empty bundle made in onCreate.
     */
    Bundle requestBundle;

    /**
     * Launch modes read from the intent extra; a missing extra gives 0, which counts as new
     * wherever the code tests != LAUNCH_MODE_EDIT, but dialog 18 sets result 28 only for
     * LAUNCH_MODE_NEW.
     */
    public static byte LAUNCH_MODE_EDIT = 1;
    public static byte LAUNCH_MODE_NEW = 2;

    /**
     * Title and text for the next showDialog call; showDialog resets errorTitle to null after
     * showing, while errorMessage stays until overwritten.
     */
    String errorTitle;
    String errorMessage;

    /**
     * Created in onCreate on the main thread, so request results and progress changes posted to it
     * run on the UI thread.
     */
    Handler handler;

    // Request Variables.
    RequestManager requestManager;
    /**
     * Id of the request in flight, or -1 when none; pendingRequestKind is static, so it is shared
     * by every instance of this fragment.
     */
    int pendingRequestId = -1;

    // Result Variables.
    Bundle responseBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        requestManager = RequestManager.getInstance(getActivity());

        // A fresh start reads every value from the activity's intent; after recreation the values
        // saved by onSaveInstanceState are used instead, including categoryName, which the intent
        // does not carry.
        if(savedInstanceState == null) {
            Intent intent = getActivity().getIntent();
            this.launchMode = intent.getByteExtra("com.renritec.cyber_mondayandroid.rest.ui.launchmode", (byte)0);
            this.alertId = intent.getStringExtra("com.renritec.cyber_mondayandroid.rest.ui.alertid");
            this.alertType = intent.getStringExtra("com.renritec.cyber_mondayandroid.rest.ui.alerttype");
            this.keyword = intent.getStringExtra("com.renritec.cyber_mondayandroid.rest.ui.keyword");
            this.categoryId = intent.getStringExtra("com.renritec.cyber_mondayandroid.rest.ui.categoryid");
            // For a new alert the passed price is lowered by 5% as a suggested target, e.g. "20"
            // becomes "19.00"; when editing, the alert's stored target price is shown unchanged.
            if(this.launchMode != LAUNCH_MODE_EDIT)
            {
                this.targetPrice = discountTargetPrice(intent.getStringExtra("com.renritec.cyber_mondayandroid.rest.ui.targetprice"));
            }
            else
            {
                this.targetPrice = intent.getStringExtra("com.renritec.cyber_mondayandroid.rest.ui.targetprice");
            }
            this.imageUrl = intent.getStringExtra("com.renritec.cyber_mondayandroid.rest.ui.imageurl");
            this.manuPartNumber = intent.getStringExtra("com.renritec.cyber_mondayandroid.rest.ui.manupartnum");
            this.emailStatus = intent.getStringExtra("com.renritec.cyber_mondayandroid.rest.ui.emailnotificationstatus");
            this.pushStatus = intent.getStringExtra("com.renritec.cyber_mondayandroid.rest.ui.pushnotificationstatus");
            this.upc = intent.getStringExtra("com.renritec.cyber_mondayandroid.rest.ui.upc");
            this.localDealsStatus = intent.getStringExtra("com.renritec.cyber_mondayandroid.rest.ui.localdealstatus");
            this.itemCategoryId = intent.getStringExtra("com.renritec.cyber_mondayandroid.rest.ui.itemCategoryid");
            this.itemSubCategoryId = intent.getStringExtra("com.renritec.cyber_mondayandroid.rest.ui.itemSubCategoryid");
            this.dealBrand = intent.getStringExtra("com.renritec.cyber_mondayandroid.rest.ui.dealBrand");
        }
        else
        {

            this.alertId = savedInstanceState.getString("com.renritec.cyber_mondayandroid.rest.ui.alertid");
            this.alertType = savedInstanceState.getString("com.renritec.cyber_mondayandroid.rest.ui.alerttype");
            this.keyword = savedInstanceState.getString("com.renritec.cyber_mondayandroid.rest.ui.keyword");
            this.categoryId = savedInstanceState.getString("com.renritec.cyber_mondayandroid.rest.ui.categoryid");
            this.categoryName = savedInstanceState.getString("com.renritec.cyber_mondayandroid.rest.ui.categoryname");
            this.targetPrice = savedInstanceState.getString("com.renritec.cyber_mondayandroid.rest.ui.targetprice");
            this.imageUrl = savedInstanceState.getString("com.renritec.cyber_mondayandroid.rest.ui.imageurl");
            this.manuPartNumber = savedInstanceState.getString("com.renritec.cyber_mondayandroid.rest.ui.manupartnum");
            this.upc = savedInstanceState.getString("com.renritec.cyber_mondayandroid.rest.ui.upc");
            // launchMode is restored here too, so a recreated fragment keeps its edit or new
            // behaviour.
            this.launchMode = savedInstanceState.getByte("com.renritec.cyber_mondayandroid.rest.ui.launchmode");
            this.emailStatus = savedInstanceState.getString("com.renritec.cyber_mondayandroid.rest.ui.emailnotificationstatus");
            this.pushStatus = savedInstanceState.getString("com.renritec.cyber_mondayandroid.rest.ui.pushnotificationstatus");
            this.localDealsStatus = savedInstanceState.getString("com.renritec.cyber_mondayandroid.rest.ui.localdealstatus");
            this.itemCategoryId = savedInstanceState.getString("com.renritec.cyber_mondayandroid.rest.ui.itemCategoryid");
            this.itemSubCategoryId = savedInstanceState.getString("com.renritec.cyber_mondayandroid.rest.ui.itemSubCategoryid");
            this.dealBrand = savedInstanceState.getString("com.renritec.cyber_mondayandroid.rest.ui.dealBrand");
        }

        requestBundle = new Bundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu is called and the delete item can appear in edit mode.
        setHasOptionsMenu(true);
        // Inflated without a parent, so the match-parent layout params are set by hand on the next
        // line.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_create_alert, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.rootView = rootView;
        UiUtils.setActionBarTitle(getResources().getString(R.string.title_shopping_alert), getSherlockActivity());
        keywordField = (EditText)rootView.findViewById(R.id.editText_keyword);
        targetPriceField = (EditText) rootView.findViewById(R.id.editText_target_price);
        createButton = (Button) rootView.findViewById(R.id.button_create_shopping_alert);
        emailToggle = (ToggleButton)rootView.findViewById(R.id.toggle_button_email_notification);
        pushToggle = (ToggleButton)rootView.findViewById(R.id.toggle_button_push_notification);
        localDealsToggle = (ToggleButton)rootView.findViewById(R.id.toggle_button_local_deals);
        keywordLabel = (TextView) rootView.findViewById(R.id.textView_keyword);
        keywordTextView =(TextView) rootView.findViewById(R.id.textView_keyword_text);
        categoryTextView = (TextView) rootView.findViewById(R.id.textView_category_selection);
        localDealsTextView =(TextView) rootView.findViewById(R.id.textView_local_deals);
        pushTextView = (TextView) rootView.findViewById(R.id.textView_push_notification);
        fixedTextView = (TextView) rootView.findViewById(R.id.textView_fixed_text);
        orTextView = (TextView) rootView.findViewById(R.id.textView_or);
        localDealsDivider = (ImageView) rootView.findViewById(R.id.imageView_below_local_deals);
        pushNotificationDivider = (ImageView) rootView.findViewById(R.id.imageView_below_push_notification);

        // On Kindle devices the push and local deals rows are hidden; the hidden toggles keep
        // their checked state and the create handler still reads them.
        if(UiUtils.isKindle())
        {
            localDealsTextView.setVisibility(View.GONE);
            pushTextView.setVisibility(View.GONE);
            localDealsToggle.setVisibility(View.GONE);
            pushNotificationDivider.setVisibility(View.GONE);
            pushToggle.setVisibility(View.GONE);
            localDealsDivider.setVisibility(View.GONE);
        }
        else
        {
            localDealsTextView.setVisibility(View.VISIBLE);
            pushTextView.setVisibility(View.VISIBLE);
            localDealsToggle.setVisibility(View.VISIBLE);
            pushNotificationDivider.setVisibility(View.VISIBLE);
            pushToggle.setVisibility(View.VISIBLE);
            localDealsDivider.setVisibility(View.VISIBLE);
        }

        // alertType must be non-null here. A product alert has no category choice and its price
        // label reads required, matching the empty-price check (dialog 27) in the create handler.
        if(alertType.equalsIgnoreCase("Product"))
        {
            orTextView.setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.textView_category)).setVisibility(View.GONE);
            categoryTextView.setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.textView_optional)).setText(getResources().getString(R.string.label_required));
        }
        else if(alertType.equalsIgnoreCase("Keyword") || alertType.equalsIgnoreCase("Category"))
        {
            // Keyword and category alerts keep the keyword field editable and never offer local
            // deals, even on non-Kindle devices.
            keywordField.setFocusable(true);
            keywordField.setClickable(true);
            keywordField.setFocusableInTouchMode(true);

            orTextView.setVisibility(View.VISIBLE);
            localDealsToggle.setVisibility(View.GONE);
            localDealsTextView.setVisibility(View.GONE);
            pushNotificationDivider.setVisibility(View.GONE);
        }

        // In edit mode the toggles start from the alert's stored statuses, "1" meaning on;
        // onResume does not reload preferences in this mode, so these states reach the widgets.
        if(launchMode == LAUNCH_MODE_EDIT)
        {
            if(alertType.equalsIgnoreCase("Product"))
            {
                if(localDealsStatus.equalsIgnoreCase("1"))
                {
                    localDealsToggle.setChecked(true);
                    localDealsChecked = true;
                }
            }
            else
            {
                orTextView.setVisibility(View.VISIBLE);
                localDealsToggle.setVisibility(View.GONE);
                localDealsTextView.setVisibility(View.GONE);
                pushNotificationDivider.setVisibility(View.GONE);
            }

            if(emailStatus.equalsIgnoreCase("1"))
            {
                emailToggle.setChecked(true);
                emailChecked = true;
            }

            if(pushStatus.equalsIgnoreCase("1"))
            {
                pushToggle.setChecked(true);
                pushChecked = true;
            }
        }

        // Each click stores the toggle in preferences at once, so a new alert started later, or
        // this form after the category screen, starts with the same choice.
        emailToggle.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                PreferencesHelper.getPreferences(getActivity()).edit().putBoolean("email_notification_shopping_alert", emailToggle.isChecked()).commit();
            }
        });

        pushToggle.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                PreferencesHelper.getPreferences(getActivity()).edit().putBoolean("push_notification_shopping_alert", pushToggle.isChecked()).commit();
            }
        });

        // Checks run in a fixed order and stop at the first failure, each with its own dialog:
        // network, price format, price length, negative price, missing product price, keyword or
        // category choice, notification method, location for local deals, keyword content.
        createButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Stays 0 when the field is empty or not a plain float; it feeds only the negative
                // check and analytics.
                float target_price = 0;

                if(!NetworkUtils.isNetworkAvailable(getActivity())) {
                    errorMessage = getResources().getString(R.string.network_not_available_msg);
                    errorTitle = getResources().getString(R.string.network_not_available_title);
                    showDialog(1);
                    return;
                }

                // This local shadows the field of the same name; the field itself is left
                // unchanged here.
                String targetPrice = targetPriceField.getText().toString().trim();

                // Float.parseFloat takes no comma decimal separator, so "9,50" fails and leaves
                // target_price at 0 for the checks and analytics below. The value sent later
                // turns a comma into a point and is parsed again; text that fails even so (".",
                // "abc") would throw there, so it gets the invalid-price dialog 20 here.
                try
                {
                    if(!TextUtils.isEmpty(targetPrice)) {
                        target_price = Float.parseFloat(targetPrice);
                    }
                }
                catch(Exception exception)
                {
                    target_price = 0;
                    AppLog.logErrorWithException("CreateAlertFragment", "parseFloat()", exception);
                    try {
                        Double.parseDouble(targetPrice.replaceAll(",", "."));
                    } catch(NumberFormatException invalidPrice) {
                        showDialog(20);
                        return;
                    }
                }

                // Counts raw characters, so "1234.567" (8 characters) is rejected while "9999.99"
                // passes.
                if(targetPrice.length() > 7) {
                    showDialog(19);
                    return;
                }

                // Only text that parsed as a float can come out negative here, e.g. "-5" shows
                // dialog 21.
                if(target_price < 0)
                {
                    showDialog(21);
                    return;
                }

                // Only product alerts need a price; keyword and category alerts may leave it empty
                // and are sent with price 0.
                if(TextUtils.isEmpty(targetPriceField.getText().toString().trim()) && alertType.equalsIgnoreCase("Product"))
                {
                    showDialog(27);
                    return;
                }

                // Exactly one of keyword and category must be filled: both empty shows 16, both
                // filled shows 22, and both of those dialogs also clear the category text.
                if(TextUtils.isEmpty(keywordField.getText().toString().trim()) && TextUtils.isEmpty(categoryTextView.getText().toString().trim()))
                {
                    showDialog(16);
                    return;
                }

                if(!TextUtils.isEmpty(keywordField.getText().toString().trim()) && !TextUtils.isEmpty(categoryTextView.getText().toString().trim())) {
                    showDialog(22);
                    return;
                }


                // At least one of email and push must be on; local deals alone is not enough.
                if(!emailToggle.isChecked() && !pushToggle.isChecked())
                {
                    showDialog(17);
                    return;
                }

                // Local deals on a product alert needs some enabled location provider; dialog 9
                // asks the user to turn on location.
                if(alertType.equalsIgnoreCase("Product") && localDealsToggle.isChecked() && !LocationProviderUtils.isAnyProviderEnabled(getSherlockActivity()))
                {
                    showDialog(9);
                    return;
                }

                // keywords must be at most 20 characters without punctuation or control characters
                if(alertType.equalsIgnoreCase("Keyword")) {
                    if((!TextUtils.isEmpty(keywordField.getText().toString().trim())) &&

                            (keywordField.getText().toString().trim().length() > 20 || UiUtils.containsPunctuation(keywordField.getText().toString().trim()) || UiUtils.containsControlChar(keywordField.getText().toString().trim()))

                            || (!TextUtils.isEmpty(keywordField.getText().toString().trim())) && (keywordField.getText().toString().trim().length() > 20 || UiUtils.containsPunctuation(keywordField.getText().toString().trim()) || UiUtils.containsControlChar(keywordField.getText().toString().trim())))
                    {
                        showDialog(42);

                        return;
                    }
                }
                // A keyword alert with an empty keyword field is sent as a category alert. The
                // field alertType itself changes, so later code, onResume and saved state see the
                // new type.
                if (alertType.equalsIgnoreCase("Keyword")) {

                    if (TextUtils.isEmpty(keywordField.getText().toString().trim())) {
                        alertType = "Category";
                    }else {
                        alertType = "Keyword";
                    }

                }

                // scat is the analytics label: the category text for category alerts, otherwise
                // the keyword.
                String scat = "";

                if (alertType.equalsIgnoreCase("Category"))
                {
                    scat = categoryTextView.getText().toString().trim();
                }
                else
                {
                    scat = keywordField.getText().toString().trim();
                }

                // The click and the price go to Flurry, to Google Analytics through the helper
                // (click) and EasyTracker (price), and to AppsFlyer; the price is the float's
                // string form, e.g. "19.0", or "0.0" when the field was empty or used a comma.
                Context clickedContext = getActivity();
                HashMap<String, String> clickedParams = new HashMap<String, String>();
                clickedParams.put(clickedContext.getResources().getString(R.string.analytics_event_deal_alert_clicked), scat);
                FlurryTracker.logEventWithParams(clickedContext, R.string.analytics_event_deal_alert_clicked, clickedParams);
                Context priceContext = getActivity();
                HashMap<String, String> priceParams = new HashMap<String, String>();
                priceParams.put(priceContext.getResources().getString(R.string.analytics_event_deal_alert_price), "" + target_price);
                FlurryTracker.logEventWithParams(priceContext, R.string.analytics_event_deal_alert_price, priceParams);

                GoogleAnalyticsTracker.trackDealAlertClicked(getActivity(), scat);
                Context trackerContext = getActivity();
                Resources trackerResources = trackerContext.getResources();
                EasyTracker.getInstance().setContext(trackerContext);
                EasyTracker.getTracker().sendEvent(trackerResources.getString(R.string.analytics_event_deal_alert_price),
                        trackerResources.getString(R.string.analytics_event_deal_alert_price), "" + target_price, 0L);

                AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_deal_alert_clicked, scat);
                AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_deal_alert_price, ""+target_price);

                // Edit mode sends an update (worker mode 4) keyed by alertId; any other mode
                // builds a create request.
                if(launchMode == LAUNCH_MODE_EDIT)
                {
                    // Update Shop Alert.

                    if(!NetworkUtils.isNetworkAvailable(getActivity())) {
                        errorMessage = getResources().getString(R.string.network_not_available_msg);
                        errorTitle = getResources().getString(R.string.network_not_available_title);
                        showDialog(1);
                        return;
                    }

                    // Progress stays up until successTask or failureTask dismisses it; onPause
                    // keeps the listener registered while it shows.
                    ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getActivity());

                    Bundle bundle = new Bundle();

                    bundle.putString("alert_id", alertId);
                    bundle.putByte("alertworkermode", (byte) 4);
                    bundle.putString("category", categoryId);
                    bundle.putString("emailOn", emailToggle.isChecked()?"1":"0");
                    // An empty imageUrl is replaced by a fixed placeholder image address.
                    bundle.putString("imageURL", TextUtils.isEmpty(imageUrl)?"http://api.shop.example/NO_IMAGE_200x200.png ":imageUrl);
                    bundle.putString("keyword", keywordField.getText().toString().trim());
                    bundle.putString("localDealsOn", localDealsToggle.isChecked()?"1":"0");
                    bundle.putString("manuPartNumber", manuPartNumber);
                    String targetprice = targetPriceField.getText().toString().trim();
                    // The price is parsed again with a comma read as the decimal point, so "9,50"
                    // is sent as "9.5"; an empty field is sent as "0.0".
                    double dtargetprice = 0.0D;

                    if(!TextUtils.isEmpty(targetprice)) {
                        dtargetprice = Double.parseDouble(targetprice.replaceAll(",", ".")) * 1D;
                    }
                    bundle.putString("price", "" + dtargetprice);
                    bundle.putString("pushOn", pushToggle.isChecked()?"1":"0");

                    // Non-product types are set again from the keyword field, so the sent type
                    // follows what the user typed rather than how the form was opened.
                    if (!alertType.equalsIgnoreCase("Product")) {
                        if (TextUtils.isEmpty(keywordField.getText().toString().trim())) {
                            alertType = "Category";
                        }else {
                            alertType = "Keyword";
                        }

                    }

                    bundle.putString("alertType", alertType);

                    bundle.putString("upc", upc);


                    // Kind and listener are set before the request starts so onRequestResult can
                    // match the id and successTask can pick the update dialog 26.
                    pendingRequestKind = 15;
                    requestManager.addListener(CreateAlertFragment.this);
                    pendingRequestId = requestManager.requestUpdateAlert(bundle);
                }
                else
                {
                    // Create Shop Alert.

                    if(!NetworkUtils.isNetworkAvailable(getActivity())) {
                        errorMessage = getResources().getString(R.string.network_not_available_msg);
                        errorTitle = getResources().getString(R.string.network_not_available_title);
                        showDialog(1);
                        return;
                    }

                    ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getActivity());

                    // A one-element array because AlertJsonBuilder.toJson takes an array of
                    // bundles.
                    Bundle bundle[] = { new Bundle() };

                    bundle[0].putString("category", categoryId);
                    bundle[0].putString("emailOn", emailToggle.isChecked()?"1":"0");
                    bundle[0].putString("imageURL", TextUtils.isEmpty(imageUrl)?"http://api.shop.example/NO_IMAGE_200x200.png ":imageUrl);
                    bundle[0].putString("keyword", keywordField.getText().toString().trim());
                    bundle[0].putString("localDealsOn", localDealsToggle.isChecked()?"1":"0");
                    bundle[0].putString("manuPartNumber", TextUtils.isEmpty(manuPartNumber)?"":manuPartNumber);
                    String targetprice = targetPriceField.getText().toString().trim();
                    double dtargetprice =  0.0D;
                    if(!TextUtils.isEmpty(targetprice)) {
                        targetprice = targetprice.replaceAll(",", ".");

                        dtargetprice = Double.parseDouble(targetprice) * 1D;
                    }
                    // Unlike the update path, an empty price is sent as "0.00" instead of "0.0".
                    bundle[0].putString("price", TextUtils.isEmpty(targetprice)?"0.00":"" + dtargetprice);
                    bundle[0].putString("pushOn", pushToggle.isChecked()?"1":"0");

                    if (!alertType.equalsIgnoreCase("Product")) {
                        if (TextUtils.isEmpty(keywordField.getText().toString().trim())) {
                            alertType = "Category";
                        }else {
                            alertType = "Keyword";
                        }
                    }

                    bundle[0].putString("alertType", alertType);


                    // Without a manufacturer part number the alert is sent as a category or keyword alert.
                    if (!TextUtils.isEmpty(manuPartNumber)) {

                        bundle[0].putString("alertType", alertType);

                    }else {

                        // Any type other than Category, Product included, is sent as Keyword here;
                        // e.g. a product alert opened without a part number goes out as a keyword
                        // alert.
                        if (alertType.equalsIgnoreCase("Category")) {
                            bundle[0].putString("alertType", "Category");
                        }else {
                            bundle[0].putString("alertType", "Keyword");
                        }

                    }

                    // A null part number or upc goes out as an empty string on create, while the
                    // update path passes both as they are.
                    bundle[0].putString("upc", TextUtils.isEmpty(upc)?"":upc);

                    // The JSON is built before clear(), since clearing empties the same bundle the
                    // array holds.
                    String jsonData = AlertJsonBuilder.toJson(bundle);


                    // the request carries only the worker mode and the JSON payload
                    bundle[0].clear();
                    // Worker mode 1 marks a create, as 4 marks an update and 2 a delete.
                    bundle[0].putByte("alertworkermode", (byte) 1);
                    bundle[0].putString("alertworkerjsondata", jsonData);
                    requestBundle = bundle[0];

                    pendingRequestKind = 10;
                    requestManager.addListener(CreateAlertFragment.this);
                    pendingRequestId = requestManager.requestCreateAlert(bundle[0]);
                }
            }
        });

        // onResume writes the fields back into the widgets when the category screen closes, so the
        // current input and toggle states are copied into the fields first or they would be lost.
        categoryTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // keep the entered values while the category screen is shown
                keyword = keywordField.getText().toString().trim();
                targetPrice = targetPriceField.getText().toString().trim();

                emailChecked = emailToggle.isChecked();
                pushChecked = pushToggle.isChecked();

                // Request code 23 is matched in onActivityResult, which accepts only result code
                // 24.
                startActivityForResult(new Intent(getActivity(), ShoppingAlertCategoryActivity.class), 23);
            }
        });

        // to deal with blogs categories sublevels
        if(isSpecialSubcategory())
        {
            // Runs after the listeners are set and before onResume, which shows this fixed keyword
            // read-only; the price, category and local deals rows are hidden, and forcing
            // alertType to Keyword makes the create path send a keyword alert.
            if(itemSubCategoryId.equalsIgnoreCase(BLOG_CATEGORY_ID)) {
                keyword = getResources().getString(R.string.blog);

            }else if(itemSubCategoryId.equalsIgnoreCase(BLACK_FRIDAY_ID)) {
                keyword = getResources().getString(R.string.black_friday);

            }else if(itemSubCategoryId.equalsIgnoreCase(CYBER_MONDAY_ID)) {
                keyword = getResources().getString(R.string.cyber_monday);

            }
            orTextView.setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.textView_category)).setVisibility(View.GONE);
            categoryTextView.setVisibility(View.GONE);
            ((ImageView) rootView.findViewById(R.id.imageView_below_price_target)).setVisibility(View.GONE);


            ((RelativeLayout) rootView.findViewById(R.id.relative_layout_target_price)).setVisibility(View.GONE);
            ((ImageView) rootView.findViewById(R.id.imageView_below_category)).setVisibility(View.GONE);
            localDealsTextView.setVisibility(View.GONE);
            localDealsToggle.setVisibility(View.GONE);


            alertType = "Keyword";

        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters only while a request is pending, since onRequestResult already removes the
        // listener once the matching result arrives.
        super.onDestroy();

        if(pendingRequestId != -1) {
            requestManager.removeListener(this);
        }

        if(rootView != null)
        {
            // Recycles the inflated view tree and asks for a garbage collection only if
            // onCreateView ran.
            UiUtils.recycleView(rootView.findViewById(R.id.root_view_create_alert_fragment));
            System.gc();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While the progress dialog shows, the listener stays registered so a request in flight
        // can still report back; otherwise a pending request's listener is dropped.
        if(!ProgressHelper.isProgressShowing())
        {
            if(pendingRequestId != -1) {
                requestManager.removeListener(this);
            }
        }


    }

    @Override
    public void onResume() {
        // Copies the fields back into the widgets on every resume, including after the category
        // screen, so widget text never copied into the fields is replaced.
        super.onResume();

        if (alertType.equalsIgnoreCase("Product"))
        {
            UiUtils.hideKeyboard(getActivity(), targetPriceField);
        }
        else
        {
            UiUtils.hideKeyboard(getActivity(), keywordField);
        }

        keywordTextView.setVisibility(View.GONE);
        keywordField.setVisibility(View.VISIBLE);

        // New alerts take email and push from preferences, defaulting to email off and push on;
        // local deals always starts off.
        if (launchMode != LAUNCH_MODE_EDIT)
        {
            SharedPreferences preferences = PreferencesHelper.getPreferences(getActivity());

            emailChecked = preferences.getBoolean("email_notification_shopping_alert", false);
            pushChecked = preferences.getBoolean("push_notification_shopping_alert", true);
            localDealsChecked = false;
        }

        // A deal brand becomes the keyword, except "Various" or "Generic" when there is no part
        // number; with a part number any non-empty brand is used. E.g. no part number and brand
        // "Various" leaves the keyword alone, while a part number with brand "Various" sets
        // keyword "Various".
        if(TextUtils.isEmpty(manuPartNumber) && !TextUtils.isEmpty(dealBrand) && !dealBrand.equalsIgnoreCase("Various") && !dealBrand.equalsIgnoreCase("Generic")) {
                keyword = dealBrand;
        }
        if(!TextUtils.isEmpty(manuPartNumber) && !TextUtils.isEmpty(dealBrand)) {
            keyword = dealBrand;
        }

        // The keyword goes into the edit field even when that field is hidden below, because the
        // create handler reads the keyword from it.
        keywordField.setText(keyword);

        // Product and special subcategory alerts show the keyword as fixed text instead of an
        // editable field.
        if (alertType.equalsIgnoreCase("Product") || isSpecialSubcategory())
        {
            keywordLabel.setText(getResources().getString(R.string.keywords) + " :");

            if(isSpecialSubcategory()) {
                fixedTextView.setText(getResources().getString(R.string.set_target_price_fixed_text_for_blogs));
            }else {
                fixedTextView.setText(getResources().getString(R.string.set_target_price_fixed_text));
            }



            keywordField.setVisibility(View.GONE);

            keywordTextView.setVisibility(View.VISIBLE);

            keywordTextView.setText(keyword);

        }
        // Runs after onActivityResult, which Android delivers before onResume; for category alerts
        // the shown name is looked up again from categoryId.
        if (alertType.equalsIgnoreCase("Category"))
            categoryTextView.setText(AppState.getCategoryName(getActivity(),categoryId));
        targetPriceField.setText(targetPrice);

        // The widgets take the field states set by the edit-mode statuses, the preferences or the
        // category click.
        localDealsToggle.setChecked(localDealsChecked);
        emailToggle.setChecked(emailChecked);
        pushToggle.setChecked(pushChecked);

        if(launchMode == LAUNCH_MODE_EDIT)
        {
            // The same button serves both modes; only its label changes, and the click handler
            // picks update or create from launchMode.
            createButton.setText(getResources().getString(R.string.update_shopping_alert));

        }
        else
        {
            createButton.setText(getResources().getString(R.string.create_shopping_alert));
        }

        if(rootView != null) {
            rootView.requestFocus();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the same keys onCreate reads back, taken from the fields; the toggle booleans are
        // not among them, so they come again from statuses or preferences.
        outState.putString("com.renritec.cyber_mondayandroid.rest.ui.alertid", alertId);
        outState.putString("com.renritec.cyber_mondayandroid.rest.ui.alerttype", alertType);
        outState.putString("com.renritec.cyber_mondayandroid.rest.ui.keyword", keyword);
        outState.putString("com.renritec.cyber_mondayandroid.rest.ui.categoryid", categoryId);
        outState.putString("com.renritec.cyber_mondayandroid.rest.ui.categoryname", categoryName);
        outState.putString("com.renritec.cyber_mondayandroid.rest.ui.targetprice", targetPrice);
        outState.putString("com.renritec.cyber_mondayandroid.rest.ui.imageurl", imageUrl);
        outState.putString("com.renritec.cyber_mondayandroid.rest.ui.manupartnum", manuPartNumber);
        outState.putString("com.renritec.cyber_mondayandroid.rest.ui.upc", upc);
        outState.putString("com.renritec.cyber_mondayandroid.rest.ui.emailnotificationstatus", emailStatus);
        outState.putString("com.renritec.cyber_mondayandroid.rest.ui.pushnotificationstatus", pushStatus);
        outState.putString("com.renritec.cyber_mondayandroid.rest.ui.localdealstatus", localDealsStatus);
        outState.putByte("com.renritec.cyber_mondayandroid.rest.ui.launchmode", launchMode);
        outState.putString("com.renritec.cyber_mondayandroid.rest.ui.itemCategoryid", itemCategoryId);
        outState.putString("com.renritec.cyber_mondayandroid.rest.ui.itemSubCategoryid", itemSubCategoryId);
        outState.putString("com.renritec.cyber_mondayandroid.rest.ui.dealBrand", dealBrand);

        super.onSaveInstanceState(outState);
    }

    /**
     * Builds and shows a dialog chosen by id; most ids pick only a message, while 1 shows
     * errorMessage, 24 asks for confirmation and sends a delete, and 18, 26 and 28 finish the
     * activity when OK is pressed.
     */
    final void showDialog(final int dialogId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final Resources resources = getResources();

        // Consumes the first press of the search key and a long press of menu so they do nothing
        // while the dialog is up.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if((keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) ||
                        (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress())) {
                    return true;
                }

                return false;
            }
        });

        // With no errorTitle the dialog shows the app logo and a blank title; a set title uses the
        // app icon.
        if(TextUtils.isEmpty(errorTitle)) {
            builder.setIcon(R.drawable.renritec_dialog_logo).setTitle(" ");
        }
        else {
            builder.setIcon(R.drawable.icon).setTitle(errorTitle);
        }

        switch(dialogId) {
            case 42:
                builder.setMessage(getResources().getString(R.string.dialog_keyword_invalid));
                break;
            case 18:
                builder.setMessage(resources.getString(R.string.successfully_added_shopping_list_alert));
                break;

            case 1:
                // general error: shows errorMessage under errorTitle
                if(errorMessage.equals(getResources().getString(R.string.toast_server_connection_error)))
                    errorTitle = getResources().getString(R.string.unable_to_connect_label);
                // The title is set again because this case may have just replaced errorTitle, e.g.
                // with the unable-to-connect label for the server connection error.
                builder.setTitle(errorTitle);
                builder.setMessage(errorMessage);
                break;
            case 16:
                builder.setMessage(resources.getString(R.string.enter_keywords_or_select_category));
                // Clearing the category text makes the user pick again; categoryId keeps its old
                // value.
                categoryTextView.setText("");
                break;

            case 22:
                builder.setMessage(resources.getString(R.string.enter_either_keywords_or_category));
                categoryTextView.setText("");
                break;

            case 27:
                builder.setMessage(resources.getString(R.string.enter_target_price));
                break;
            case 20:
                builder.setMessage(resources.getString(R.string.invalid_taget_price));
                break;
            case 21:
                builder.setMessage(resources.getString(R.string.target_price_cannot_be_negavite));
                break;
            case 19:
                builder.setMessage(resources.getString(R.string.target_price_is_too_long));
                break;
            case 17:
                builder.setMessage(resources.getString(R.string.no_alert_method_set));
                break;
            case 26:
                builder.setMessage(resources.getString(R.string.shopping_list_sucessfully_updated));
                break;
            case 24:
                builder.setMessage(getResources().getString(R.string.dialog_delete_confirmation));
                break;
            case 28:
                builder.setMessage(resources.getString(R.string.shopping_list_sucessfully_deleted));
                break;
            case 9:
                builder.setMessage(resources.getString(R.string.gps_setting_msg));
                break;

        }

        // Not cancelable, so back does not close it; only the buttons do.
        builder.setCancelable(false);

        // Delete confirmation: yes checks the network, shows progress and sends a delete (worker
        // mode 2, kind 14) for alertId, after which successTask shows dialog 28.
        if(dialogId == 24) {
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    if(!NetworkUtils.isNetworkAvailable(getActivity())) {
                        errorMessage = getResources().getString(R.string.network_not_available_msg);
                        errorTitle = getResources().getString(R.string.network_not_available_title);
                        showDialog(1);
                    }
                    else {
                        ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getActivity());
                        Bundle bundle = new Bundle();
                        pendingRequestKind = 14;
                        bundle.putByte("alertworkermode", (byte) 2);
                        bundle.putString("alert_id", alertId);

                        requestManager.addListener(CreateAlertFragment.this);
                        pendingRequestId = requestManager.requestDeleteAlerts(bundle);
                    }

                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
        }
        else {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {


                    dialog.dismiss();



                    // After a successful create the activity finishes, returning result 28 only
                    // for LAUNCH_MODE_NEW; after a delete (28) or update (26) it returns 26 and
                    // finishes.
                    if(dialogId == 18) {
                        if(launchMode == LAUNCH_MODE_NEW) {
                            getSherlockActivity().setResult(28);
                        }

                        getActivity().finish();
                    }
                    else if(dialogId == 28 || dialogId == 26 ){
                        getSherlockActivity().setResult(26);
                        getSherlockActivity().finish();



                    }



                }
            });
        }

        builder.show();
        // Reset after show so a later dialog without its own title falls back to the logo and
        // blank title.
        errorTitle = null;
    }

    @Override
    public final void onRequestResult(int requestId, int resultCode, Bundle responseBundle) {

        // Results for other request ids are ignored. The bundle is stored, the listener removed
        // and the pending id cleared before posting, so the posted task reads this bundle and a
        // later result with the same id no longer matches.
        if(requestId == pendingRequestId) {

            this.responseBundle = responseBundle;

            requestManager.removeListener(this);
            pendingRequestId = -1;

            // Any result code other than -1 counts as success at this level; successTask still
            // checks the response status.
            if(resultCode != -1) {
                // Response Success
                handler.post(successTask);
            }
            else { // Response Failure.
                if(responseBundle != null) {
                    // Error type 2 means a parsing error and 1 a server connection error; any
                    // other type, or a missing bundle, gets the generic response error.
                    int errorType = responseBundle.getInt("com.renritec.cyber_mondayandroid.rest.renritec.extras.error", -1);

                    if(errorType == 2) {
                        errorMessage = getResources().getString(R.string.toast_parsing_error);
                    }
                    else if(errorType == 1) {
                        errorMessage = getResources().getString(R.string.toast_server_connection_error);
                    }
                    else {
                        errorMessage =  getResources().getString(R.string.toast_response_error);
                    }
                }
                else {
                    errorMessage = getResources().getString(R.string.toast_response_error);
                }

                handler.post(failureTask);
            }
        }
    }

    /**
     * Runs on the handler's thread. A Success status picks the dialog by pendingRequestKind, and
     * kind 9 (category sync) gets none, so only the progress closes; a Failure status shows the
     * server's error_msg under the error title, and any other or missing status shows nothing.
     */
    private final Runnable successTask = new Runnable() {
        public void run() {

            ProgressHelper.dismissProgress(handler);

            String status = responseBundle.getString("response_status");

            // if successful
            if(status != null && status.equalsIgnoreCase("Success")) {
                if(pendingRequestKind == 10) {
                    errorMessage = getResources().getString(R.string.successfully_added_shopping_list_alert);
                    showDialog(18);
                    // remember the notification choices for the next alert
                    SharedPreferences.Editor editor = PreferencesHelper.getPreferences(getActivity()).edit();
                    editor.putBoolean("push_notification_shopping_alert", pushToggle.isChecked());
                    editor.putBoolean("email_notification_shopping_alert", emailToggle.isChecked());
                    editor.commit();
                }
                else if(pendingRequestKind == 14) {
                    showDialog(28);
                }
                // UPDATE Shopping ALERT
                else if(pendingRequestKind == 15) {
                    showDialog(26);
                }
            }
            else if(status != null && status.equalsIgnoreCase("Failure")) {
                errorTitle = getResources().getString(R.string.dialog_error_title);
                errorMessage = responseBundle.getString("error_msg", getResources().getString(R.string.toast_response_error));
                showDialog(1);
            }
        }
    };

    /**
     * Shows the message chosen in onRequestResult under the error title, whenever that message is
     * non-empty; the progress closes either way.
     */
    private final Runnable failureTask = new Runnable() {
        public void run() {
            ProgressHelper.dismissProgress(handler);

            if(!TextUtils.isEmpty(errorMessage))
            {
                errorTitle = getResources().getString(R.string.dialog_error_title);
                showDialog(1);
            }
        }
    };

    // Suggests a target price 5% below the given price, formatted with two decimals.
    private static String discountTargetPrice(String targetPrice) {
        // Example: "$1,299.99" loses the comma and dollar sign, 1299.99 minus 5% is 1234.9905, and
        // "#.00" formats it as "1234.99". The minimum of one integer digit gives "0.38" rather
        // than ".38" for "0.40". DecimalFormat uses the default locale's separators, so the result
        // may hold a comma, which the create handler later reads as a decimal point.
        if(TextUtils.isEmpty(targetPrice)) {
            return "";
        }
        try {
            // Commas are dropped as thousands separators, so "12,50" is read as 1250 and suggested
            // as "1187.50".
            targetPrice = targetPrice.replaceAll(",", "").replace("$", "").trim();
            double targetPricevalue = Double.parseDouble(targetPrice);
            String rounded = "" + (targetPricevalue - 0.05 * targetPricevalue);
            String str = "#.00";
            DecimalFormat df = new DecimalFormat(str);
            df.setMinimumIntegerDigits(1);
            return df.format(Double.parseDouble(rounded));
        }
        catch(Exception e) {
            AppLog.logErrorWithException("CreateAlertFragment", "presetTargetPrice()", e);
        }
        // On a parse failure the stripped text comes back, e.g. "$abc" returns "abc".
        return targetPrice;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Until the stored flag TIME_STAMP_CATEGORY_DOWNLOADED is true, each start sends a
        // category sync (kind 9) with an empty bundle and shows progress; offline it shows the
        // network dialog and sends nothing.
        SharedPreferences pref = PreferencesHelper.getPreferences(getActivity());

        boolean tsDownloaded = pref.getBoolean("TIME_STAMP_CATEGORY_DOWNLOADED", false);

        if(!tsDownloaded) {
            if(!NetworkUtils.isNetworkAvailable(getActivity())) {
                errorMessage = getResources().getString(R.string.network_not_available_msg);
                errorTitle = getResources().getString(R.string.network_not_available_title);
                showDialog(1);
                return;
            }

            ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler, getActivity());

            Bundle bundle = new Bundle();
            pendingRequestKind = 9;

            requestManager.addListener(this);
            pendingRequestId = requestManager.requestCategorySync(bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // update Category name.
        if (requestCode == 23  &&  resultCode == 24)
        {
            // data must be non-null for result 24; the picked name and id replace the current
            // ones, and categoryName is kept so onSaveInstanceState can save it.
            categoryName = data.getStringExtra("alert_category_name");
            categoryId = data.getStringExtra("alert_category_id");
            categoryTextView.setText(categoryName.trim());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // The delete item exists only when editing an existing alert.
        if(launchMode == LAUNCH_MODE_EDIT)
        {
            inflater.inflate(R.menu.delete_menu_items, menu);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home clears the back stack down to HomeTabActivity; delete opens confirmation dialog 24.
        // Either way the item is then passed to the superclass.
        Intent intent = null;
        switch(item.getItemId())
        {
            case android.R.id.home:
                intent = new Intent(getActivity(), HomeTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.menu_delete_item:
                showDialog(24);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isSpecialSubcategory() {

        // True only when itemCategoryId is "0", ignoring case, and itemSubCategoryId is one of the
        // three special ids; a null id in either gives false.
        if(itemCategoryId == null) {
            return false;

        }else if(itemSubCategoryId == null) {
            return false;

        }else if(itemCategoryId != null  && itemSubCategoryId != null &&itemCategoryId.equalsIgnoreCase("0") &&
                (itemSubCategoryId.equalsIgnoreCase(BLOG_CATEGORY_ID) || itemSubCategoryId.equalsIgnoreCase(BLACK_FRIDAY_ID) ||
                        itemSubCategoryId.equalsIgnoreCase(CYBER_MONDAY_ID))) {
            return true;

        }else {
            return false;
        }

    }
}
