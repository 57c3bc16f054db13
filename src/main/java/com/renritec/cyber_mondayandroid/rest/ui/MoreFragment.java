/*
 * A settings screen that binds a fixed set of rows to one click handler, shows stored
 * SharedPreferences values (alerts flag, sound flag, local-deals miles, zipcode, login id and
 * verified email) in its widgets, and starts network requests through the RequestManager
 * singleton. Before each request it records the returned id in requestId and the kind of request
 * in the static requestType. onRequestResult accepts only the matching id and posts
 * successRunnable or failureRunnable to the main-thread handler. Those runnables branch on
 * requestType and may chain further requests: category sync, then alert-status sync, then express
 * preferences. Actions that need a login set pendingAction and go through startAuthFlow, and
 * onAuthDone, continueAfterPreferences and openCreateAlert later read pendingAction to pick the
 * next screen. Throughout, a stored JALNOZA_LOGIN_ID preference means logged in, and
 * showLoggedOutUi removes it.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.data.provider.HistoryTable;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestListener;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ChangeEmailActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.CreateAlertActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.EnterZipcodeActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.HistoryActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductPreferenceActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ShoppingAlertListActivity;
import com.renritec.cyber_mondayandroid.rest.util.AppsFlyerTracker;
import com.renritec.cyber_mondayandroid.rest.util.FlurryTracker;
import com.renritec.cyber_mondayandroid.rest.util.NetworkUtils;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;
import com.renritec.cyber_mondayandroid.rest.util.ShareHelper;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Serves as the click listener for every row registered in onCreateView and as the RequestListener
 * for its own requests. It adds itself to the RequestManager before each request and removes
 * itself when a result for its id arrives, in onPause when no progress is showing, and in
 * onDestroy.
 */
public class MoreFragment extends SherlockFragment implements
		OnClickListener, RequestListener {

	private TextView informationText;
	private TextView accountText;
	private TextView optionsText;
	private TextView shoppingAlertText;
	private TextView shareText;
	private TextView legalText;

	private TextView websiteText;
	private TextView facebookText;
	private TextView twitterText;

	private TextView emailText;
	private TextView loginLogoutText;
	private TextView versionText;
	private TextView privacyPolicyText;
	private TextView termsText;
	private TextView displayShoppingListText;
	private RelativeLayout zipcodeLayout;
	private RelativeLayout changeEmailLayout;
	private ToggleButton soundsToggle;
	/**
	 * Mirrors the "enable_ALERT" preference. After every result handled while logged in, both
	 * runnables write its checked state back to that preference, so a successful alert request is
	 * persisted through this widget.
	 */
	ToggleButton alertsToggle;
	private TextView zipcodeText;
	/**
	 * Numeric field for the local-deals radius; a value is stored only when the IME Done action is
	 * pressed and it lies in 3 to 97.
	 */
	EditText milesEdit;
	private TextView localDealsText;

	private TextView sendFeedbackText;
	private TextView rateUsText;
	private TextView alertsText;
	private TextView dealPreferencesText;
	private TextView createAccountText;
	private TextView changeEmailText;

	private TextView deleteAccountText;
	private TextView historyText;
	private TextView aboutText;
	private TextView helpText;
	private TextView createAlertText;
	private TextView shareAppText;

	/**
	 * Posts the request-result runnables and is handed to ProgressHelper for showing and
	 * dismissing the progress dialog.
	 */
	Handler handler;
	JalnozaLoginHelper loginHelper;
	private ViewGroup rootView;
	/**
	 * Bundle from the last accepted result; successRunnable reads it later on the UI thread, so it
	 * is assigned before the runnable is posted.
	 */
	Bundle response;
	/**
	 * Shared with showDialog: callers set title and message before calling showDialog(1), and
	 * showDialog clears title after showing, so a dialog shown without a fresh title gets the logo
	 * and a blank title.
	 */
	String title;
	String message;

	/**
	 * -1 means no request in flight. onRequestResult resets it to -1 and ignores results for any
	 * other id.
	 */
	int requestId = -1;

	RequestManager requestManager;
	SharedPreferences preferences;

	/**
	 * The action that started the auth flow: 1 shopping list, 2 create account, 4 new alert, 5
	 * login, 6 change email, and -1 for none. It is saved across recreation and read by onAuthDone
	 * and openCreateAlert.
	 */
	private byte pendingAction = -1;

	/**
	 * These are compile-time constants because they are final with constant initializers, which
	 * lets them serve as case labels; they double as pendingAction values and as the worker-mode
	 * byte put into request params.
	 */
	private final int modeFirst = 1;
	private final int modeSecond = 2;
	private final int modeThird = 3;
	private final int modeFourth = 4;
	// Type of the request in flight, checked by the result runnables
	static byte requestType;

	/**
	 * Bundle key under which pendingAction survives onSaveInstanceState and is restored in
	 * onCreate.
	 */
	private final String jalnozaAuthForKey = "JAINRAIN_AUTH_FOR";

	/**
	 * Set only before the alert-status sync that follows a successful login sync (request type
	 * 16). When that sync (type 23) ends in success, Failure status or error, the flag triggers
	 * the express-preferences request and is then cleared.
	 */
	boolean alertSyncPending = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the main thread, so runnables posted from onRequestResult run on the UI
		// thread.
		handler = new Handler();
		// Every request and listener registration in this class goes through this shared manager
		// instance.
		requestManager = RequestManager.getInstance(getActivity());
		loginHelper = new JalnozaLoginHelper(this);
		// Restoring pendingAction lets an auth flow started before the fragment was recreated
		// still end in the same action.
		if (savedInstanceState != null) {
			pendingAction = savedInstanceState.getByte(jalnozaAuthForKey);
		}
		preferences = PreferencesHelper
				.getPreferences(getActivity().getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// Inflated without a parent, so the root gets no layout params from the container; the
		// next statement sets match-parent in both directions.
		rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_more_screen, null);
		rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		final String actionBarTitle = getResources().getString(
				R.string.title_preferences);
		UiUtils.setActionBarTitle(actionBarTitle, getSherlockActivity());
		historyText = (TextView) rootView
				.findViewById(R.id.textView_history);
		aboutText = (TextView) rootView
				.findViewById(R.id.textView_about);
		alertsText = (TextView) rootView.findViewById(R.id.textView_alerts);
		createAccountText = (TextView) rootView
				.findViewById(R.id.textView_create_account);
		createAlertText = (TextView) rootView
				.findViewById(R.id.textView_create_new_alert);
		deleteAccountText = (TextView) rootView
				.findViewById(R.id.textView_delete_account);
		displayShoppingListText = (TextView) rootView
				.findViewById(R.id.textView_display_shopping_list);
		emailText = (TextView) rootView.findViewById(R.id.textView_email_address);
		facebookText = (TextView) rootView.findViewById(R.id.textView_facebook);
		helpText = (TextView) rootView
				.findViewById(R.id.textView_help);
		rateUsText = (TextView) rootView.findViewById(R.id.textView_rate_us);
		localDealsText = (TextView) rootView
				.findViewById(R.id.textView_local_deals);
		loginLogoutText = (TextView) rootView
				.findViewById(R.id.textView_login_logout);
		dealPreferencesText = (TextView) rootView
				.findViewById(R.id.textView_deal_preferences);
		privacyPolicyText = (TextView) rootView
				.findViewById(R.id.textView_privacy_policy);
		sendFeedbackText = (TextView) rootView
				.findViewById(R.id.textView_send_feedback);
		shareAppText = (TextView) rootView.findViewById(R.id.textView_share_app);
		termsText = (TextView) rootView
				.findViewById(R.id.textView_terms_of_use);
		twitterText = (TextView) rootView.findViewById(R.id.textView_twitter);
		versionText = (TextView) rootView.findViewById(R.id.textView_version_id);
		websiteText = (TextView) rootView.findViewById(R.id.textView_website);
		zipcodeText = (TextView) rootView
				.findViewById(R.id.textView_zipcode_value);
		informationText = (TextView) rootView
				.findViewById(R.id.textView_information);
		optionsText = (TextView) rootView.findViewById(R.id.textView_options);
		accountText = (TextView) rootView.findViewById(R.id.textView_account);
		shoppingAlertText = (TextView) rootView
				.findViewById(R.id.textView_shopping_alert);
		shareText = (TextView) rootView.findViewById(R.id.textView_share);
		legalText = (TextView) rootView.findViewById(R.id.textView_legal);
		changeEmailText = (TextView) rootView
				.findViewById(R.id.textView_change_email);

		soundsToggle = (ToggleButton) rootView
				.findViewById(R.id.toggle_button_sounds);
		alertsToggle = (ToggleButton) rootView
				.findViewById(R.id.toggle_button_alerts);
		milesEdit = (EditText) rootView.findViewById(R.id.editText_miles);

		zipcodeLayout = (RelativeLayout) rootView
				.findViewById(R.id.relative_layout_zipcode);
		changeEmailLayout = (RelativeLayout) rootView
				.findViewById(R.id.relative_layout_change_email);

		// All rows share onClick, which dispatches on the view id.
		historyText.setOnClickListener(this);
		aboutText.setOnClickListener(this);
		alertsText.setOnClickListener(this);
		createAccountText.setOnClickListener(this);
		createAlertText.setOnClickListener(this);
		deleteAccountText.setOnClickListener(this);
		displayShoppingListText.setOnClickListener(this);
		facebookText.setOnClickListener(this);
		helpText.setOnClickListener(this);
		rateUsText.setOnClickListener(this);
		localDealsText.setOnClickListener(this);
		loginLogoutText.setOnClickListener(this);
		dealPreferencesText.setOnClickListener(this);
		privacyPolicyText.setOnClickListener(this);
		sendFeedbackText.setOnClickListener(this);
		shareAppText.setOnClickListener(this);
		termsText.setOnClickListener(this);
		twitterText.setOnClickListener(this);
		websiteText.setOnClickListener(this);
		soundsToggle.setOnClickListener(this);
		alertsToggle.setOnClickListener(this);
		zipcodeLayout.setOnClickListener(this);
		changeEmailLayout.setOnClickListener(this);

		// A number-class input type limits the keyboard to digits, but parsing can still fail. For
		// example, "9999999999" overflows int, parseInt throws, milesNum stays 0 and the range
		// check shows dialog 15.
		milesEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		milesEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				boolean returnValue = false;
				// Only the Done action is handled and consumed by returning true; any other action
				// returns false so the default editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String milesStr = milesEdit.getText().toString().trim();
					// Hide the keyboard
					UiUtils.hideKeyboard(getActivity(), milesEdit);
					if (!TextUtils.isEmpty(milesStr)) {
						int milesNum = 0;
						try {
							milesNum = Integer.parseInt(milesStr);
						} catch (Exception e) {
							AppLog.logErrorWithException(
									"MoreFragment",
									"onEditorAction()", e);
						}
						// Inclusive range 3 to 97. For example, "2" opens dialog 15, whose OK
						// button puts the stored value back in the field, while "50" is stored.
						if (milesNum < 3 || milesNum > 97) {
							showDialog(15);
						} else {
							// Stored as the trimmed string rather than the parsed int, matching
							// how onResume reads it back with getString.
							preferences
									.edit()
									.putString(
											"local_deals_miles",
											milesStr).commit();
						}

					}
					returnValue = true;
				}

				return returnValue;
			}
		});

		// The initial logged-in or logged-out state of the rows depends only on whether a login id
		// is stored.
		final String jalnozaLoginId = preferences.getString(
				"JALNOZA_LOGIN_ID", null);
		if (jalnozaLoginId != null) {
			showLoggedInUi();
		} else {
			showLoggedOutUi();
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Category sync runs only while this flag is missing or false. Otherwise a logged-in user
		// goes straight to the alert-status sync.
		boolean isCatlogTimeStampExists = preferences.getBoolean(
				"TIME_STAMP_CATEGORY_DOWNLOADED", false);
		if (!isCatlogTimeStampExists) {
			if (!NetworkUtils.isNetworkAvailable(getActivity())) {
				message = getResources().getString(
						R.string.network_not_available_msg);
				title = getResources().getString(
						R.string.network_not_available_title);
				showDialog(1);
			} else {
				ProgressHelper.showProgressById(
						R.string.progress_bar_please_wait, handler,
						getActivity());
				Bundle params = new Bundle();
				// requestType is set before the request is sent so the result runnables see 9. Any
				// type 9 outcome, whether success, Failure status or error, then runs
				// syncAlertStatus if a login id is stored.
				requestType = 9;
				requestManager.addListener(this);
				requestId = requestManager.requestCategorySync(params);
			}
		} else {
			final String jalnozaLoginId = preferences.getString(
					"JALNOZA_LOGIN_ID", null);
			if (jalnozaLoginId != null) {
				syncAlertStatus();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here stops results from reaching a destroyed fragment.
		requestManager.removeListener(this);
		if (rootView != null) {
			final View rootFragmentView = rootView
					.findViewById(R.id.root_view_fragment_more_screen);
			UiUtils.recycleView(rootFragmentView);
			System.gc();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The listener is dropped only when a request is outstanding and no progress dialog is up.
		// While progress is showing, it stays registered so the pending result can still arrive
		// and its runnable can dismiss the progress.
		if (!ProgressHelper.isProgressShowing() && requestId != -1) {
			requestManager.removeListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loginHelper.initialize(getActivity());
		// Section headers and the version label are set from resources on every resume.
		informationText.setText(getResources().getString(
				R.string.information));
		optionsText.setText(getResources().getString(
				R.string.options));
		accountText.setText(getResources().getString(
				R.string.account));
		shoppingAlertText.setText(getResources().getString(
				R.string.shopping_alert));
		shareText.setText(getResources().getString(
				R.string.share));
		legalText.setText(getResources().getString(
				R.string.legal));
		versionText.setText(getResources().getString(
				R.string.client_version));

		// Alerts default to off and sounds to on when no value is stored.
		final boolean isAlertEnabled = preferences.getBoolean(
				"enable_ALERT", false);
		alertsToggle.setChecked(isAlertEnabled);

		// The miles field falls back to the resource default when no radius has been stored.
		final String defaultMiles = getResources().getString(
				R.string.localdeals_default_miles);
		final String miles = preferences.getString(
				"local_deals_miles", defaultMiles);

		milesEdit.setText(miles);

		final String zipcode = preferences.getString(
				"user_entered_zip", "");
		// An empty stored zipcode leaves the field's existing text in place.
		if (!TextUtils.isEmpty(zipcode)) {
			zipcodeText.setText(zipcode);
		}
		// Sounds default to on when no value is stored.
		final boolean isSoundsEnabled = preferences.getBoolean(
				"enable_sound", true);

		if (isSoundsEnabled) {
			soundsToggle.setChecked(true);
		} else {
			soundsToggle.setChecked(false);
		}

		updateAlertToggle();

		final String miles1 = preferences.getString(
				"local_deals_miles", "");
		// Only a stored, non-empty radius replaces the text set above.
		if (!TextUtils.isEmpty(miles1)) {
			milesEdit.setText(miles1);
		}

		// Html.fromHtml renders each label with a non-breaking space and a grey-coloured suffix.
		websiteText.setText(Html
				.fromHtml("Website:&#160<font color=#9B9B9B>(www.shopwise.example)"));
		facebookText
				.setText(Html
						.fromHtml("Facebook:&#160<font color=#9B9B9B>(www.facebook.com/Shopwise)"));
		twitterText
				.setText(Html
						.fromHtml("Twitter:&#160<font color=#9B9B9B>(@Shopwise)"));

		final String jalnozaLoginId = preferences.getString(
				"JALNOZA_LOGIN_ID", null);
		// The verified email is shown only when logged in and non-empty; otherwise the text
		// already in the field stays.
		if (jalnozaLoginId != null) {
			final String email = preferences.getString(
					"JALNOZA_VERIFIED_EMAIL", "");
			if (!TextUtils.isEmpty(email)) {
				emailText.setText(email);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves pendingAction so onCreate can restore it after recreation.
		outState.putByte(jalnozaAuthForKey, pendingAction);
	}

	/**
	 * Sets the toggle from the stored alerts flag, treating a missing value as off.
	 */
	final void updateAlertToggle() {
		final boolean isAlertEnabled = preferences.getBoolean(
				"enable_ALERT", false);
		if (isAlertEnabled) {
			alertsToggle.setChecked(true);
		} else {
			alertsToggle.setChecked(false);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.textView_history:
			
			Intent updateListIntent = new Intent(getSherlockActivity(), HistoryActivity.class);
            startActivity(updateListIntent);
		
			break;
		case R.id.textView_create_new_alert:
			// pendingAction must be set before startAuthFlow, because a logged-in user whose
			// preferences are already handled reaches onAuthDone synchronously, and onAuthDone
			// reads it.
			pendingAction = 4;
			startAuthFlow();
			
			// Each of the three trackers gets the same event string; for EasyTracker it is both
			// category and action, with an empty label and value 0.
			FlurryTracker.logEvent(getActivity(), R.string.analytics_event_create_new_alert_clicked);
			AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_create_new_alert_clicked, "");
			EasyTracker.getInstance().setContext(getActivity());
			EasyTracker.getTracker().sendEvent(
					getActivity().getResources().getString(R.string.analytics_event_create_new_alert_clicked),
					getActivity().getResources().getString(R.string.analytics_event_create_new_alert_clicked),
					"", (long) 0);
			
			break;
		case R.id.textView_display_shopping_list:
			pendingAction = modeFirst;
			startAuthFlow();
			
			FlurryTracker.logEvent(getActivity(), R.string.analytics_event_display_shopping_alert_clicked);
			AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_display_shopping_alert_clicked, "");
			EasyTracker.getInstance().setContext(getActivity());
			EasyTracker.getTracker().sendEvent(getActivity().getResources().getString(R.string.analytics_event_display_shopping_alert_clicked),
					getActivity().getResources().getString(R.string.analytics_event_display_shopping_alert_clicked),
					"", (long) 0);
			
			break;
		case R.id.toggle_button_alerts:
			// isChecked already reflects the flip caused by this click. Unchecked sends mode 2
			// (request type 19) and checked sends mode 1 (type 18). If the request fails, the
			// runnables undo the flip: type 18 unchecks the toggle and type 19 checks it again.
			final boolean isAlertChecked = alertsToggle.isChecked();
			if (!isAlertChecked) {
				sendAlertToggle(modeSecond);
			} else {
				sendAlertToggle(modeFirst);
			}
			break;
		case R.id.textView_about:
			openWebPage("http://www.shopwise.example/mobile/app-about.php",
					getResources().getString(R.string.about),
					false);

			break;
		case R.id.textView_help:
			openWebPage("http://www.shopwise.example/mobile/app-help.php",
					getResources().getString(R.string.help),
					false);
			break;
		case R.id.textView_rate_us:
			ShareHelper.openMarketPage(getActivity());
			break;

		case R.id.textView_send_feedback:
			// Share content is prepared before the feedback email is composed; the share-app row
			// below uses the same order.
			ShareHelper.prepareShareContent(getActivity());
			ShareHelper.sendFeedbackEmail(getActivity());
			break;
		case R.id.toggle_button_sounds:
			// The sound choice is saved immediately, with no request.
			final boolean isSoundEnabled = soundsToggle.isChecked();
			if (isSoundEnabled) {
				preferences.edit().putBoolean("enable_sound", true).commit();
			} else {
				preferences.edit().putBoolean("enable_sound", false).commit();
			}
			break;
		case R.id.relative_layout_zipcode:
			Intent i = new Intent(getSherlockActivity(), EnterZipcodeActivity.class);
			startActivity(i);
			break;
		case R.id.textView_create_account:
			pendingAction = modeSecond;
			startAuthFlow();
			
			FlurryTracker.logEvent(getActivity(), R.string.analytics_event_create_account_clicked);
			AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_create_account_clicked, "");
			EasyTracker.getInstance().setContext(getActivity());
			EasyTracker.getTracker().sendEvent(getActivity().getResources().getString(R.string.analytics_event_create_account_clicked),
					getActivity().getResources().getString(R.string.analytics_event_create_account_clicked),
					"", (long) 0);

			break;
		case R.id.textView_login_logout:
			// When logged out, this row starts the auth flow with pendingAction 5. When logged in,
			// it shows either the offline dialog or logout confirmation dialog 30. Analytics are
			// sent in every case.
			final String jalnozaLoginId = preferences.getString(
					"JALNOZA_LOGIN_ID", null);
			if (jalnozaLoginId == null) {
				pendingAction = 5;
				startAuthFlow();
			} else {
				if (!NetworkUtils.isNetworkAvailable(getActivity())) {
					message = getResources().getString(
							R.string.network_not_available_msg);
					title = getResources().getString(
							R.string.network_not_available_title);
					showDialog(1);
				} else {
					showDialog(30);
				}
			}

			FlurryTracker.logEvent(getActivity(), R.string.analytics_event_login_logout_clicked);
			AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_login_logout_clicked, "");
			EasyTracker.getInstance().setContext(getActivity());
			EasyTracker.getTracker().sendEvent(getActivity().getResources().getString(R.string.analytics_event_login_logout_clicked),
					getActivity().getResources().getString(R.string.analytics_event_login_logout_clicked),
					"", (long) 0);

			
			break;
		case R.id.textView_deal_preferences:

			Intent intent = new Intent(getActivity(), ProductPreferenceActivity.class);
			startActivity(intent);

			break;
		case R.id.relative_layout_change_email:
			// When logged out, this starts the auth flow with pendingAction 6. When logged in, it
			// shows confirmation dialog 38, whose Yes button opens ChangeEmailActivity.
			final String jalnozaLoginId1 = preferences.getString(
					"JALNOZA_LOGIN_ID", null);
			if (jalnozaLoginId1 == null) {
				pendingAction = 6;
				startAuthFlow();
			} else {
				showDialog(38);
			}
			break;
		case R.id.textView_delete_account:
			final String jalnozaLoginId2 = preferences.getString(
					"JALNOZA_LOGIN_ID", null);
			// The row stays clickable when logged out, but it only acts when a login id is stored.
			if (jalnozaLoginId2 != null) {
				
				FlurryTracker.logEvent(getActivity(), R.string.analytics_event_delete_account_clicked);
				AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_delete_account_clicked, "");
				EasyTracker.getInstance().setContext(getActivity());
				EasyTracker.getTracker().sendEvent(getActivity().getResources().getString(R.string.analytics_event_delete_account_clicked),
						getActivity().getResources().getString(R.string.analytics_event_delete_account_clicked),
						"", (long) 0);
				
				showDialog(31);
			}

			break;
		case R.id.textView_share_app:
			ShareHelper.prepareShareContent(getActivity());
			ShareHelper.sendShareEmail(getActivity());
			break;
		case R.id.textView_website:
			String url = "http://www.shopwise.example";
			// The scheme is prefixed only when missing, so the URL handed to ACTION_VIEW always
			// has an explicit scheme.
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = "http://" + url;
			Intent browserIntent = new Intent(
					Intent.ACTION_VIEW, Uri.parse(url));
			// Starting the browser can throw ActivityNotFoundException when nothing handles
			// ACTION_VIEW, so the exception is logged rather than allowed to propagate.
			try {
				startActivity(browserIntent);
			} catch (Exception e) {
				AppLog.logErrorWithException("MoreFragment",
						"ShowWebBrowser()", e);
			}
			break;
		case R.id.textView_facebook:
			// The social pages pass true for show_bottom_bar; the site's own pages pass false.
			openWebPage("https://www.facebook.com/Shopwise", getResources()
					.getString(R.string.renritec_on_facebook), true);

			break;
		case R.id.textView_twitter:
			openWebPage("https://twitter.com/Shopwise", getResources()
					.getString(R.string.renritec_on_twitter), true);

			break;
		case R.id.textView_privacy_policy:
			openWebPage("http://www.shopwise.example/mobile/app-privacy.php", getResources()
					.getString(R.string.privacy_policy), false);
			break;
		case R.id.textView_terms_of_use:
			openWebPage("http://www.shopwise.example/mobile/app-terms.php", getResources()
					.getString(R.string.terms_of_use), false);
			break;

		default:
			break;
		}
	}

	private void sendAlertToggle(final int alerttoggle) {
		// When offline, an error dialog is shown and the toggle is unchecked for any mode, and no
		// request is sent.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			message = getResources().getString(
					R.string.network_not_available_msg);
			title = getResources().getString(
					R.string.network_not_available_title);
			showDialog(1);
			alertsToggle.setChecked(false);
		} else {
			ProgressHelper.showProgressById(
					R.string.progress_bar_please_wait, handler, getActivity());
			Bundle params = new Bundle();
			// Maps the mode to its worker-mode byte and to request types 18 to 21. For any other
			// value, params stay empty and requestType keeps its previous value. onClick only
			// passes modes 1 and 2.
			switch (alerttoggle) {
			case modeFirst:
				params.putByte("janrainworkermode",
						(byte) modeFirst);
				requestType = 18;
				requestManager.addListener(this);
				break;
			case modeSecond:
				params.putByte("janrainworkermode",
						(byte) modeSecond);
				requestType = 19;
				requestManager.addListener(this);
				break;
			case modeThird:
				params.putByte("janrainworkermode",
						(byte) modeThird);
				requestType = 20;
				requestManager.addListener(this);
				break;
			case modeFourth:
				params.putByte("janrainworkermode",
						(byte) modeFourth);
				requestType = 21;
				requestManager.addListener(this);
				break;

			default:
				break;
			}

			// Recording the id lets onRequestResult recognise this request's result.
			requestId = requestManager.requestSubscription(params);
		}
	}

	/**
	 * Opens the in-app web view with three extras: the URL, the screen title and the bottom-bar
	 * flag.
	 */
	private void openWebPage(String url, String title, boolean isFacebook) {
		Intent mobileWebIntent = new Intent(getSherlockActivity(), CustomWebViewActivity.class);
		mobileWebIntent.putExtra("web_url", url);
		mobileWebIntent.putExtra("title", title);
		mobileWebIntent.putExtra("show_bottom_bar", isFacebook);
		startActivity(mobileWebIntent);
	}

	/**
	 * Builds and shows an AlertDialog for ids 1, 15, 30, 31 and 38. Any other id gets only a title
	 * and an OK button.
	 */
	final void showDialog(final int dialogId) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Consumes the first press of the search key and a long press of the menu key, so neither
		// acts while the dialog is open.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {

				return ((keyCode == KeyEvent.KEYCODE_SEARCH
						&& event.getRepeatCount() == 0)
						|| (keyCode == KeyEvent.KEYCODE_MENU && event
								.isLongPress()));
			}
		});
		// With no title set, the dialog shows the logo and a single-space title; otherwise it
		// shows the app icon and the title.
		if (TextUtils.isEmpty(title)) {
			builder.setIcon(R.drawable.renritec_dialog_logo).setTitle(" ");
		} else {
			builder.setIcon(R.drawable.icon).setTitle(
					title);
		}

		switch (dialogId) {
		case 1:
			// message must be set before showDialog(1) because equals is called on it. When it is
			// the server-connection error string, the title is replaced with the unable-to-connect
			// label.
			if (message
					.equals(getResources()
							.getString(
									R.string.toast_server_connection_error))) {
				title = getResources().getString(R.string.unable_to_connect_label);
				builder.setTitle(title);
			}
			builder.setMessage(message);
			break;
		case 15:
			builder.setMessage(getActivity().getResources().getString(
					R.string.enter_valid_local_deals_miles_text));
			break;
		case 30:
			builder.setMessage(getActivity().getResources().getString(
					R.string.logout_user_account_message));
			break;
		case 31:
			builder.setMessage(getActivity().getResources().getString(
					R.string.delete_user_account_message));
			break;
		case 38:
			builder.setMessage(getActivity().getResources().getString(
					R.string.change_email_address));
			break;
		
		}

		builder.setCancelable(true);
		// Logout confirmation: Yes signs out through the helper, clears history data, resets the
		// login-screen launch counter and switches to the logged-out UI, which also removes the
		// stored login preferences.
		if (dialogId == 30) {
			builder.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							AppLog.logMessage("MoreFragment",
									"Logout pressed()");
							loginHelper.signOutAll();
							deleteHistoryData();
							preferences.edit()
									.putInt("app_launch_count_login_screen", 0).commit();

							showLoggedOutUi();
							deleteHistoryData();

							dialog.dismiss();
						}

					});
			builder.setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
		} else if (dialogId == 31) {
			// Delete confirmation: Yes sends a login-worker request in mode 2 tagged as request
			// type 17. Only a successful result runs the logout steps, in successRunnable.
			builder.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if (!NetworkUtils
									.isNetworkAvailable(getActivity())) {
								message = getResources()
										.getString(
												R.string.network_not_available_msg);
								title = getResources()
										.getString(
												R.string.network_not_available_title);
								showDialog(1);
							} else {
								ProgressHelper
										.showProgressById(
												R.string.progress_bar_please_wait,
												handler, getActivity());
								Bundle params = new Bundle();
								params.putByte(
										"janrainworkermode",
										(byte) modeSecond);
								requestType = 17;
								requestManager.addListener(MoreFragment.this);
								requestId = requestManager
										.requestJalnozaLogin(params);
							}
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
		} else if (dialogId == 38) {
			
			builder.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent i = new Intent(getSherlockActivity(), ChangeEmailActivity.class);
							startActivity(i);
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
		}else {

			// Every other id gets a single OK button. For dialog 15 it puts the stored radius, or
			// the resource default, back in the field, which discards the out-of-range entry.
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (dialogId == 15) {
								final String distance = getResources()
										.getString(
												R.string.localdeals_default_miles);
								final String miles1 = preferences.getString(
										"local_deals_miles",
										distance);
								milesEdit.setText(miles1);
							}
							dialog.dismiss();

						}

					});
		}
		builder.show();
		// Clearing title means each caller has to set it again before its next dialog.
		title = null;
	}

	@Override
	public final void onRequestResult(final int requestId,
			final int resultCode, final Bundle responseBundle) {

		// Results for other ids are ignored, including any result arriving after requestId has
		// been reset to -1.
		if (requestId == this.requestId) {
			// Stored in a field because the posted runnables read it later.
			this.response = responseBundle;
			requestManager.removeListener(this);
			this.requestId = -1;

			// A result code of -1 is the error path. The error extra chooses the message: 2 gives
			// the parsing error, 1 gives the server-connection error (which showDialog turns into
			// the unable-to-connect title), and any other value or a null bundle gives the generic
			// response error.
			if (resultCode == -1) {
				if (responseBundle != null) {
					final int errorType = responseBundle.getInt(
							"com.renritec.cyber_mondayandroid.rest.renritec.extras.error", -1);
					if (errorType == 2) {
						message = getResources().getString(
								R.string.toast_parsing_error);
					} else if (errorType == 1) {
						message = getResources()
								.getString(
										R.string.toast_server_connection_error);
					} else {
						message = getResources().getString(
								R.string.toast_response_error);
					}

				} else {
					message = getResources().getString(
							R.string.toast_response_error);
				}

				// Posting to the main-thread handler keeps dialogs and widget changes on the UI
				// thread whatever thread delivered the result.
				handler.post(failureRunnable);
			} else {
				handler.post(successRunnable);
			}

		}
	}
	/**
	 * Handles a non-error result by its response_status, compared without regard to case. A status
	 * that is neither Success nor Failure, or null, skips both branches and reaches only the final
	 * write-back.
	 */
	private final Runnable successRunnable = new Runnable() {
		@Override
		public void run() {
			ProgressHelper.dismissProgress(handler);
			final String status = response
					.getString("response_status");

			if (status != null && status.equalsIgnoreCase("Success")) {
				// After a successful category sync, a logged-in user continues with the
				// alert-status sync.
				if (requestType == 9) {
					final String jalnozaLoginId = preferences.getString(
							"JALNOZA_LOGIN_ID", null);
					if (jalnozaLoginId != null) {
						syncAlertStatus();
					}
				} else if (requestType == 16) {
					final String jalnozaLoginId = preferences.getString(
							"JALNOZA_LOGIN_ID", null);
					if (jalnozaLoginId != null) {

						alertSyncPending = true;
						syncAlertStatus();
					}
				} else if (requestType == 26) {
					final String vendorIds = response
							.getString("vendors");
					final String productIds = response
							.getString("categories");
					final String emailSelected = response
							.getString("emailOn");
					final SharedPreferences.Editor editor = preferences.edit();
					editor.putString("PRODUCT_IDS_SELECTED",
							productIds);
					editor.putString("VENDOR_IDS_SELECTED",
							vendorIds);
					editor.putString("EMAIL_SELECTED",
							emailSelected);
					editor.commit();
					onAuthDone();
				} else if (requestType == 17) {
					loginHelper.signOutAll();
					deleteHistoryData();
					preferences.edit()
							.putInt("app_launch_count_login_screen", 0).commit();
					showLoggedOutUi();
					deleteHistoryData();
				} else if (requestType == 23) {
					// The server's alert status becomes the stored flag below. Before that, a
					// pending sync chains the express-preferences request in mode 2 (type 26) and
					// reuses a progress dialog that is already showing.
					final boolean alertStatus = response
							.getBoolean("alert_status");

					if (alertSyncPending) {
						
						if (!NetworkUtils
								.isNetworkAvailable(getActivity())) {
							message = getResources()
									.getString(
											R.string.network_not_available_msg);
							title = getResources()
									.getString(
											R.string.network_not_available_title);
							showDialog(1);
						} else {
							// Show the progress dialog unless one is
							// already showing
							final boolean isProgressShowing = ProgressHelper
									.isProgressShowing();
							if (!isProgressShowing) {
								ProgressHelper
										.showProgressById(
												R.string.progress_bar_downloading_deals_server,
												handler,
												getSherlockActivity());
							}

							Bundle params = new Bundle();
							params.putByte(
									"expresspreferencesworkermode",
									(byte) modeSecond);
							requestType = 26;
							requestManager.addListener(MoreFragment.this);
							requestId = requestManager
									.requestExpressPreferences(params);
						}
						
						
					}

					// The flag is written even when a chained request has just been sent, and the
					// toggle is updated from it.
					preferences
							.edit()
							.putBoolean("enable_ALERT",
									alertStatus).commit();

					updateAlertToggle();
					alertSyncPending = false;
				}
			} else if (status != null
					&& status.equalsIgnoreCase("Failure")) {
				// A Failure status on type 9 continues exactly as a success does.
				if (requestType == 9) {
					final String jalnozaLoginId = preferences.getString(
							"JALNOZA_LOGIN_ID", null);
					if (jalnozaLoginId != null) {
						syncAlertStatus();
					}
				} else if (requestType == 23) {
					final boolean alertStatus = preferences.getBoolean(
							"enable_ALERT", false);

					if (alertSyncPending) {
						
						if (!NetworkUtils
								.isNetworkAvailable(getActivity())) {
							message = getResources()
									.getString(
											R.string.network_not_available_msg);
							title = getResources()
									.getString(
											R.string.network_not_available_title);
							showDialog(1);
						} else {
							// Show the progress dialog unless one is
							// already showing
							final boolean isProgressShowing = ProgressHelper
									.isProgressShowing();
							if (!isProgressShowing) {
								ProgressHelper
										.showProgressById(
												R.string.progress_bar_downloading_deals_server,
												handler,
												getSherlockActivity());
							}

							Bundle params = new Bundle();
							params.putByte(
									"expresspreferencesworkermode",
									(byte) modeSecond);
							requestType = 26;
							requestManager.addListener(MoreFragment.this);
							requestId = requestManager
									.requestExpressPreferences(params);
						}
						
						
					}

					preferences
							.edit()
							.putBoolean("enable_ALERT",
									alertStatus).commit();

					updateAlertToggle();
					alertSyncPending = false;
				} else {
					// For any other type, the server's error_msg is shown under the error title,
					// and an alert toggle request is undone: type 18 unchecks the toggle and type
					// 19 checks it again.
					title = getResources().getString(
							R.string.dialog_error_title);
					message = response
							.getString("error_msg");
					showDialog(1);

					if (requestType == 18) {
						alertsToggle.setChecked(false);
					} else if (requestType == 19) {
						alertsToggle.setChecked(true);
					}

				}
			}

			// While logged in, the toggle state is persisted after every result this runnable
			// handles; this is how a successful type 18 or 19 change is saved.
			final String jalnozaLoginId = preferences.getString(
					"JALNOZA_LOGIN_ID", null);
			if (jalnozaLoginId != null) {
				preferences
						.edit()
						.putBoolean("enable_ALERT",
								alertsToggle.isChecked()).commit();
			}

		}
	};

	/**
	 * Runs for results with code -1 and follows the Failure branch of successRunnable; the error
	 * message was already chosen in onRequestResult.
	 */
	private final Runnable failureRunnable = new Runnable() {

		@Override
		public void run() {
			ProgressHelper.dismissProgress(handler);
			if (requestType == 9) {
				final String jalnozaLoginId = preferences.getString(
						"JALNOZA_LOGIN_ID", null);
				if (jalnozaLoginId != null) {
					syncAlertStatus();
				}
			} else if (requestType == 23) {
				final boolean alertStatus = preferences.getBoolean(
						"enable_ALERT", false);

				if (alertSyncPending) {
					
					if (!NetworkUtils.isNetworkAvailable(getActivity())) {
						message = getResources().getString(
								R.string.network_not_available_msg);
						title = getResources().getString(
								R.string.network_not_available_title);
						showDialog(1);
					} else {
						// Show the progress dialog unless one is already showing
						final boolean isProgressShowing = ProgressHelper
								.isProgressShowing();
						if (!isProgressShowing) {
							ProgressHelper
									.showProgressById(
											R.string.progress_bar_downloading_deals_server,
											handler, getSherlockActivity());
						}

						Bundle params = new Bundle();
						params.putByte("expresspreferencesworkermode",
								(byte) modeSecond);
						requestType = 26;
						requestManager.addListener(MoreFragment.this);
						requestId = requestManager.requestExpressPreferences(params);
					}
					
					
				}

				preferences.edit()
						.putBoolean("enable_ALERT",
								alertStatus).commit();

				updateAlertToggle();
				alertSyncPending = false;
			} else {
				// An error dialog appears only when a message is set. The toggle is then undone
				// for types 18 and 19, and a failed express-preferences request (type 26) still
				// finishes the pending action through onAuthDone.
				if (!TextUtils.isEmpty(message)
						&& requestType != 9) {
					title = getResources().getString(
							R.string.dialog_error_title);
					showDialog(1);

					if (requestType == 18) {
						alertsToggle.setChecked(false);
					} else if (requestType == 19) {
						alertsToggle.setChecked(true);
					} else if (requestType == 26) {
						onAuthDone();
					}

					// The possibly reverted toggle state is persisted so the stored flag matches
					// what is shown.
					preferences.edit()
							.putBoolean("enable_ALERT",
									alertsToggle.isChecked()).commit();
				}
			}
		}
	};

	/**
	 * Switches to the logged-in UI first. pendingAction 1 opens the shopping alert list and marks
	 * product preferences as shown; 2 to 6 go to continueAfterPreferences; any other value does
	 * nothing more.
	 */
	final void onAuthDone() {
		showLoggedInUi();
		switch (pendingAction) {
		case modeFirst:
			Intent updateListIntent = new Intent(getSherlockActivity(), ShoppingAlertListActivity.class);
            startActivity(updateListIntent);
			preferences.edit()
					.putBoolean("PRODUCT_PREFERENCE_SHOWN", true).commit();
			break;
		case modeSecond:
			continueAfterPreferences();
			break;
		case modeThird:
			continueAfterPreferences();
			break;
		case modeFourth:
			continueAfterPreferences();
			break;
		case 5:
			continueAfterPreferences();
			break;
		case 6:
			continueAfterPreferences();
			break;

		default:
			break;
		}

	}

	/**
	 * The alert toggle is enabled and shows the stored flag, as onResume and updateAlertToggle do.
	 */
	private void showLoggedInUi() {
		// Greys the create-account row, shows the change-email row and the stored email, and
		// enables the delete, alerts and deal-preference rows.
		final Resources res = getResources();
		changeEmailText.setVisibility(View.VISIBLE);
		createAccountText.setTextColor(res.getColor(R.color.color_gray));
		loginLogoutText.setText(res.getString(R.string.label_log_out));
		emailText.setText(preferences.getString("JALNOZA_VERIFIED_EMAIL", ""));

		deleteAccountText.setTextColor(res.getColor(android.R.color.white));
		deleteAccountText.setOnClickListener(this);

		alertsText.setTextColor(res.getColor(android.R.color.white));
		alertsToggle.setEnabled(true);
		updateAlertToggle();

		dealPreferencesText.setClickable(true);
		dealPreferencesText.setTextColor(getResources().getColor(
				android.R.color.white));
	}

	/**
	 * Besides restyling the rows, removes the four stored login keys, so every later login check
	 * in this class reports logged out. The stored alerts flag is left unchanged; only the toggle
	 * is unchecked and disabled.
	 */
	final void showLoggedOutUi() {

		AppLog.logMessage("MoreFragment", "updateUiIfLoggedOut()");

		final Resources res = getResources();

		createAccountText.setTextColor(res.getColor(android.R.color.white));
		loginLogoutText.setText(res.getString(R.string.login_logout));

		final SharedPreferences.Editor editor = preferences.edit();
		editor.remove("JALNOZA_LOGIN_ID");
		editor.remove("JALNOZA_IS_EXISTING_USER");
		editor.remove("PRODUCT_PREFERENCE_SHOWN");
		editor.remove("JALNOZA_VERIFIED_EMAIL");
		editor.commit();

		changeEmailText.setVisibility(View.GONE);
		emailText.setText(res.getString(R.string.email_address));

		deleteAccountText.setTextColor(res.getColor(R.color.color_gray));
		deleteAccountText.setOnClickListener(this);

		alertsText.setTextColor(res.getColor(R.color.color_gray));
		alertsToggle.setEnabled(false);
		alertsToggle.setChecked(false);

		dealPreferencesText.setClickable(false);
		dealPreferencesText.setTextColor(getResources().getColor(
				R.color.color_gray));
	}

	private void deleteHistoryData() {
		AppLog.logMessage("MoreFragment", "deleteHistoryData()");
		// Resets the two history counters, then deletes through the content resolver with no
		// selection or arguments.
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("SEND_ALL_HISTORY_ONCE", false);
		editor.putInt("SHOWN_JALNOZA_COUNTER_FOR_HISTORY", 0);
		editor.commit();
		getActivity().getContentResolver().delete(HistoryTable.contentUri,
				null, null);
	}

	private void startAuthFlow() {
		// When offline, only the error dialog appears. When logged out, the helper's login dialog
		// opens. When logged in, an existing user or one who has seen product preferences goes
		// straight to onAuthDone; otherwise ProductPreferenceActivity starts with request code 29.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			message = getResources().getString(
					R.string.network_not_available_msg);
			title = getResources().getString(
					R.string.network_not_available_title);
			showDialog(1);
		} else {
			final String jalnozaLoginId = preferences.getString(
					"JALNOZA_LOGIN_ID", null);

			if (jalnozaLoginId == null) {
				final int action = pendingAction;
				loginHelper.showLoginDialog(getActivity());
			} else {
				final boolean isExistingUser = preferences.getBoolean(
						"JALNOZA_IS_EXISTING_USER", false);
				final boolean preferenceShown = preferences.getBoolean(
						"PRODUCT_PREFERENCE_SHOWN", false);
				
					if (isExistingUser || preferenceShown) {
						onAuthDone();
					} else {
						Intent intent = new Intent(getActivity(),
								ProductPreferenceActivity.class);
						startActivityForResult(intent,
								29);
					}
		
			}
		}
	}

	private void continueAfterPreferences() {
		// Applies the same preference check as startAuthFlow. For example, a logged-in existing
		// user who taps create account goes from startAuthFlow through onAuthDone to here, then to
		// openCreateAlert, which does nothing for pendingAction 2.
		final String jalnozaLoginId = preferences.getString(
				"JALNOZA_LOGIN_ID", null);

			if (jalnozaLoginId != null) {
				final boolean isExistingUser = preferences.getBoolean(
						"JALNOZA_IS_EXISTING_USER", false);
				final boolean displaySearchDeals = preferences.getBoolean(
						"PRODUCT_PREFERENCE_SHOWN", false);

				if (!isExistingUser && !displaySearchDeals) {
					Intent intent = new Intent(getActivity(),
							ProductPreferenceActivity.class);
					startActivityForResult(intent,
							29);
				} else {
					openCreateAlert();
				}
			}else{
				openCreateAlert();
			}
	}

	private void openCreateAlert() {
		// Only pendingAction 4 acts: it opens CreateAlertActivity for a keyword alert with the
		// keyword, target price, part number and UPC extras all empty.
		switch (pendingAction) {
		case 4:
			final Intent intent = new Intent(getActivity(),
					CreateAlertActivity.class);
			intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.alerttype",
					"Keyword");
			intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.keyword", "");
			intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.targetprice", "");
			intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.manupartnum", "");
			intent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.upc", "");
			getActivity().startActivity(intent);
			break;
		


		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 29 with result code 30 continues to openCreateAlert. Any other result,
		// such as a cancelled screen, leaves the pending action unfinished.
		if (requestCode == 29
				&& resultCode == 30) {
			openCreateAlert();
		}
	}

	/**
	 * Sends a subscription request in worker mode 5 tagged as type 23. It is called after category
	 * sync, after a login sync, and from onActivityCreated when categories are already downloaded.
	 */
	final void syncAlertStatus() {
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			message = getResources().getString(
					R.string.network_not_available_msg);
			title = getResources().getString(
					R.string.network_not_available_title);
			showDialog(1);
		} else {
			ProgressHelper.showProgressById(
					R.string.progress_bar_please_wait, handler,
					getSherlockActivity());
			Bundle extras = new Bundle();
			extras.putByte("janrainworkermode", (byte) 5);
			requestType = 23;
			requestManager.addListener(this);
			requestId = requestManager.requestSubscription(extras);
		}
	}

	/**
	 * Sends a login-worker request in mode 1 tagged as type 16. Its success sets alertSyncPending
	 * and runs syncAlertStatus, which in turn leads to the express-preferences request.
	 */
	void startJalnozaSync() {
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			message = getResources().getString(
					R.string.network_not_available_msg);
			title = getResources().getString(
					R.string.network_not_available_title);
			showDialog(1);
		} else {
			ProgressHelper.showProgressById(
					R.string.progress_bar_please_wait, handler,
					getSherlockActivity());
			Bundle extras = new Bundle();
			extras.putByte("janrainworkermode", (byte) 1);
			requestManager.addListener(this);
			requestType = 16;
			requestId = requestManager.requestJalnozaLogin(extras);
		}
	}

}
