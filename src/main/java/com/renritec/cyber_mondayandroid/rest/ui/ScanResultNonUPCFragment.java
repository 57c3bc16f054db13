/*
 * Shows the result of scanning a barcode that is not a UPC: its format, a fixed type of TEXT, the
 * scan date and time, and the raw value. The user can search that value or share it. onCreate
 * takes the four values from the launching Intent on first creation, or from saved state
 * afterward, sets up the social share callback and logs an analytics event. onSaveInstanceState
 * writes the same four keys back, and onCreateView fills the labels from the fields onCreate set.
 * The options menu offers back and share; share checks the network, then opens a dialog whose
 * buttons send text built from the same fields by SMS, email, Twitter or Facebook.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.util.AppsFlyerTracker;
import com.renritec.cyber_mondayandroid.rest.util.FlurryTracker;
import com.renritec.cyber_mondayandroid.rest.util.NetworkUtils;
import com.renritec.cyber_mondayandroid.rest.util.ShareHelper;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.jalnoza.android.engage.types.JRActivityObject;

import java.util.HashMap;

public class ScanResultNonUPCFragment extends SherlockFragment
{

	private final String logTag = "ScanResultNonUPCFragment";
	private String format;
	private String time;
	private String date;
	private ViewGroup rootView;
	private String networkTitle;
	private String networkMessage;
	/**
	 * The scanned raw value, used in the labels, the analytics events, the search query and every
	 * share text.
	 */
	String barcodeValue;
	/**
	 * Built in onCreate around this fragment, while the Twitter and Facebook buttons call the
	 * static showShareDialog rather than this instance.
	 */
	ScanResultNonUPCAuthCallback shareHelper;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A null bundle means first creation, so the values come from the launching Intent;
		// otherwise they come from the keys onSaveInstanceState wrote.
		if (savedInstanceState == null)
		{
			Intent intent = getActivity().getIntent();
			format = intent.getStringExtra("SCAN_RESULT_NON_UPC_BARCODE_FORMAT");
			barcodeValue = intent.getStringExtra("SCAN_RESULT_NON_UPC_BARCODE_VAL");
			date = intent.getStringExtra("SCAN_RESULT_NON_UPC_BARCODE_DATE");
			time = intent.getStringExtra("SCAN_RESULT_NON_UPC_BARCODE_TIME");
		}
		else
		{
			format = savedInstanceState.getString("SCAN_RESULT_NON_UPC_BARCODE_FORMAT");
			barcodeValue = savedInstanceState.getString("SCAN_RESULT_NON_UPC_BARCODE_VAL");
			time = savedInstanceState.getString("SCAN_RESULT_NON_UPC_BARCODE_TIME");
			date = savedInstanceState.getString("SCAN_RESULT_NON_UPC_BARCODE_DATE");

		}

		// Social share helper
		shareHelper = new ScanResultNonUPCAuthCallback(this);		
		shareHelper.initialize(getActivity());

		Context activity = getActivity();
		// These events sit outside the if above, so they are logged again each time the fragment
		// is recreated, for example after a rotation.
		HashMap<String, String> eventParams = new HashMap<String, String>();
		// Flurry gets one parameter keyed by the event name itself, with the barcode as its value.
		eventParams.put(activity.getResources().getString(R.string.analytics_event_non_upc_screen_barcode), barcodeValue);
		FlurryTracker.logEventWithParams(activity, R.string.analytics_event_non_upc_screen_barcode, eventParams);
		AppsFlyerTracker.sendEvent(getActivity(), R.string.analytics_event_non_upc_screen_barcode, barcodeValue);
		// Google analytics tracking 
		Resources resources = getActivity().getResources();
		EasyTracker.getInstance().setContext(getActivity());
		// Category and action are both the event name, the label is the barcode and the value is
		// 0.
		EasyTracker.getTracker().sendEvent(resources.getString(R.string.analytics_event_non_upc_screen_barcode), resources.getString(R.string.analytics_event_non_upc_screen_barcode), barcodeValue, 0L);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Without this, onCreateOptionsMenu is not called and the back and share items never
		// appear.
		setHasOptionsMenu(true);
		// Inflating with a null parent drops the layout's own root params, so the next line sets
		// MATCH_PARENT on both axes.
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_non_upc_scan_result, null);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Each label below puts one field into an HTML string template and renders it with
		// Html.fromHtml; a null field shows as the text null, and the type label always gets the
		// literal TEXT.
		Resources resources = getResources();
		UiUtils.setActionBarTitle(resources.getString(R.string.label_scan_result), getSherlockActivity()); 
		((TextView) rootView.findViewById(R.id.textView_format_val)).setText(Html.fromHtml(String.format(resources.getString(R.string.barcode_format_text), format)));
		((TextView) rootView.findViewById(R.id.textView_type_val)).setText(Html.fromHtml(String.format(resources.getString(R.string.barcode_type_text), "TEXT"))); 
		((TextView) rootView.findViewById(R.id.textView_date_val)).setText(Html.fromHtml(String.format(resources.getString(R.string.barcode_date_text), date)));
		((TextView) rootView.findViewById(R.id.textView_time_val)).setText(Html.fromHtml(String.format(resources.getString(R.string.barcode_time_text), time)));
		((TextView) rootView.findViewById(R.id.textView_barcode_value)).setText(barcodeValue);

		((Button) rootView.findViewById(R.id.button_google_search)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The query is passed under the web_url extra to CustomWebViewActivity, so the
				// results open inside the app.
				String searchUrl = "https://www.google.com/search?q=" + barcodeValue;
				Intent webViewIntent = new Intent(getActivity(), CustomWebViewActivity.class);
				webViewIntent.putExtra("web_url", searchUrl);
				getActivity().startActivity(webViewIntent);
			}
		});
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys match the ones onCreate reads, so a recreated fragment restores the same four
		// values.
		outState.putString("SCAN_RESULT_NON_UPC_BARCODE_FORMAT", format);
		outState.putString("SCAN_RESULT_NON_UPC_BARCODE_VAL", barcodeValue);
		outState.putString("SCAN_RESULT_NON_UPC_BARCODE_TIME", time);
		outState.putString("SCAN_RESULT_NON_UPC_BARCODE_DATE", date);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.back_menu_item, menu);
		inflater.inflate(R.menu.share_menu_scan_result, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_back:
			// Back closes the whole host activity, not only this fragment.
			getActivity().finish();
			break;
		case R.id.menu_share_scan_result:
			// Sharing needs a connection; without one, only an alert is shown and no share dialog
			// opens.
			if (!NetworkUtils.isNetworkAvailable(getActivity()))
			{
				networkMessage = getResources().getString(R.string.network_not_available_msg);
				networkTitle = getResources().getString(R.string.network_not_available_title);
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
				dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Returning true consumes the first press of the search key and a long
						// press of menu, so those keys do nothing while the alert is up; other
						// keys get default handling.
						return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) ||
						(keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress());
					}
				});
				// An empty title swaps in the logo and a single space as the title.
				if(TextUtils.isEmpty(networkTitle)){
					dialogBuilder.setIcon(R.drawable.renritec_dialog_logo).setTitle(" ");
				}else{
					dialogBuilder.setIcon(R.drawable.icon).setTitle(networkTitle);
				}
				dialogBuilder.setMessage(networkMessage);
				// Not cancelable, so Back or a touch outside won't close the alert; only OK
				// dismisses it.
				dialogBuilder.setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).show();
				// The title is cleared after the alert is shown, while the message keeps its
				// value.
				networkTitle = null;
			}
			else
			{
				final Dialog dialog = new Dialog(getActivity());
				dialog.setContentView(R.layout.dialog_product_share);
				dialog.setTitle(getResources().getString(R.string.share_dialog_title));
				Button shareCloseBtn = (Button) dialog.findViewById(R.id.share_close_button);
				shareCloseBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// Arguments in order are value, format, the fixed type TEXT, time and date; this
				// HTML text and its styled copy are final so the button listeners below can read
				// them.
				final String newContent = String.format(getResources().getString(R.string.share_barcode_result_text_formatted), barcodeValue,format, "TEXT", time,date);
				final Spanned spanned = Html.fromHtml(newContent);

				((Button) dialog.findViewById(R.id.print_in_webView_button)).setVisibility(View.GONE); 
				((Button) dialog.findViewById(R.id.open_browser_button)).setVisibility(View.GONE); 
				// The print and browser buttons of the shared dialog layout are hidden above, and
				// this SMS button is hidden too when UiUtils.isKindle() returns true.
				Button shareTextButton = (Button) dialog.findViewById(R.id.share_text_button);
				if(UiUtils.isKindle()){
					shareTextButton.setVisibility(View.GONE);
				}else{
					shareTextButton.setVisibility(View.VISIBLE);
				}
				shareTextButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                          String subject = getResources().getString(R.string.share_barcode_result_sub_text);
                          // The SMS text is the subject line, a newline, then the plain text of
                          // the styled result with its HTML tags removed.
                          String smsContent = new StringBuffer(subject).append("\n").append(spanned.toString()).toString();
						ShareHelper.shareViaSms(getActivity(), smsContent);
						dialog.dismiss();					
					}
				});
				Button emailButton = (Button) dialog.findViewById(R.id.share_email_button);
				emailButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Resources resources = getResources();
						String subject = resources.getString(R.string.share_barcode_result_sub_text);
						// Email keeps the HTML form of the result inside the body template, with
						// an empty second argument; a link is appended and the whole text is
						// styled before it is sent.
						String emailBodyTxt = String.format(resources.getString(R.string.share_using_email_body_text),newContent,"");
						StringBuilder emailContent = new StringBuilder(emailBodyTxt).append("<a href= 'http://www.shopscan.example/load-app.htm'>Sent from the ShopScan app</a>");			
						final Spanned spanned = Html.fromHtml(emailContent.toString());
						ShareHelper.sendEmail(getActivity(), subject, spanned);								
						dialog.dismiss();
					}
				}
				);
				Button twitterButton = (Button) dialog.findViewById(R.id.share_twitter_button);
				twitterButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getResources();
						// Twitter gets the plain result text as both the action and the user
						// content, with a fixed URL.
						JRActivityObject shareActivity = new JRActivityObject(spanned.toString(), "http://www.shopscan.example/load-app.htm");
						shareActivity.setUserGeneratedContent(spanned.toString());
						String[] providers = { "twitter" };
						ScanResultNonUPCAuthCallback.showShareDialog(shareActivity, getActivity(), providers);
						dialog.dismiss();
					}
				});
				Button facebookBtn = (Button) dialog.findViewById(R.id.share_facebook_button);
				facebookBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String subjectTxt = getResources().getString(R.string.share_barcode_result_sub_text);
						// Facebook gets an empty action, the subject as user content and the plain
						// result text as the title.
						JRActivityObject shareActivity = new JRActivityObject("", "http://www.shopscan.example/load-app.htm");
						shareActivity.setUserGeneratedContent(subjectTxt);
						shareActivity.setTitle(spanned.toString());						
						String[] providers = { "facebook" };
						ScanResultNonUPCAuthCallback.showShareDialog(shareActivity, getActivity(), providers);
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			break;
		default:
			break;
		}
		// Every case breaks to here, so the method always returns the superclass's result, even
		// for items it handled.
		return super.onOptionsItemSelected(item);
	}
}
