/*
 * Lets the user edit the stored e-mail address and send it to the server, reusing the zip code
 * layout with only the e-mail views shown. The save menu item checks the text against a pattern
 * and checks connectivity. It then shows a progress indicator and sends the address through the
 * shared request manager, keeping the returned request id. The manager calls onRequestResult,
 * which keeps the result bundle or builds an error message, then posts responseTask or errorTask
 * to the UI-thread handler. Those tasks dismiss the progress and either store the address and
 * finish the activity or show a dialog through showAlert, while onDestroy unregisters the listener
 * and drops pending tasks.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestListener;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.util.NetworkUtils;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeEmailFragment extends SherlockFragment implements RequestListener {

	EditText emailField;
	/**
	 * Set to 1 when a change request is sent, and responseTask stores the address and finishes
	 * only when it is 1; being static, it is shared by every instance of this fragment.
	 */
	static byte saveRequested;
	/**
	 * Message shown by showAlert(1), which compares it against a string, so it is set before each
	 * call that reaches that case.
	 */
	String errorMessage;
	String dialogTitle;
	/**
	 * Result data of the matching request, handed from onRequestResult to responseTask.
	 */
	Bundle responseBundle;
	private TextView emailLabel;
	private RequestManager requestManager;
	/**
	 * Created in onCreate on the UI thread, so tasks posted from onRequestResult run on that
	 * thread.
	 */
	Handler handler;
	private EditText zipcodeField;
	private TextView zipcodeLabel;
	private ViewGroup rootView;
	/**
	 * Id returned by changeEmail for the pending request, or -1 when none is pending;
	 * onRequestResult ignores results whose id differs.
	 */
	private int requestId = -1;

	/**
	 * Initializes the handler used to post tasks to the UI thread and the
	 * request manager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		requestManager = RequestManager.getInstance(this.getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// Inflated without a parent, so the layout's own root parameters are not applied;
		// fill-parent parameters are set explicitly below.
		ViewGroup rootview = (ViewGroup) inflater.inflate(
				R.layout.fragment_enter_zipcode, null);
		rootview.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		rootView = rootview;
		UiUtils.setActionBarTitle(getResources().getString(
				R.string.change_email_title), getSherlockActivity());

		emailField = (EditText) rootview.findViewById(R.id.editText_email_text);
		emailLabel = (TextView) rootview
				.findViewById(R.id.textView_enter_email_label);
		zipcodeField = (EditText) rootview
				.findViewById(R.id.editText_zipcode_text);
		zipcodeLabel = (TextView) rootview
				.findViewById(R.id.textView_enter_zip_label);
		/*
		 * The layout is shared with the zip code screen, so the zip code
		 * views are hidden and the e-mail views shown.
		 */
		SharedPreferences preferences = PreferencesHelper
				.getPreferences(getActivity());
		zipcodeLabel.setVisibility(View.GONE);
		zipcodeField.setVisibility(View.GONE);
		emailLabel.setVisibility(View.VISIBLE);
		emailField.setVisibility(View.VISIBLE);
		// Prefills the address last stored after a successful change, or empty text when none is
		// stored.
		emailField.setText(preferences
				.getString("JALNOZA_VERIFIED_EMAIL", ""));
		return rootview;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UiUtils.hideKeyboard(getActivity(), zipcodeField);
	}

	/**
	 * Handles the server response: on success it stores the new e-mail and
	 * closes the screen, on failure it shows the returned error message.
	 */
	private final Runnable responseTask = new Runnable() {
		public final void run() {
			ProgressHelper.dismissProgress(handler);
			String msgStatus = responseBundle.getString("response_status");

			SharedPreferences preferences = PreferencesHelper
					.getPreferences(getActivity());
			// Any status other than Success or Failure, including a missing one, only dismisses
			// the progress: no dialog appears and the screen stays open.
			if ((msgStatus != null) && msgStatus.equalsIgnoreCase("Success")) {
				if (saveRequested == 1) {
					// The address is read from the field again, trimmed the same way as when it
					// was sent, rather than taken from the request bundle.
					String email = emailField.getText().toString().trim();
					preferences.edit().putString("JALNOZA_VERIFIED_EMAIL", email).commit();
					getActivity().finish();
				}

			} else if ((msgStatus != null)
					&& msgStatus.equalsIgnoreCase("Failure")) {
				dialogTitle = getResources().getString(
						R.string.dialog_error_title);
				// The server text, or the generic response error without one, becomes the dialog
				// message. showAlert(1) needs errorMessage to be non-null.
				errorMessage = responseBundle.getString("error_msg", getResources().getString(R.string.toast_response_error));
				showAlert(1);
			}
		}
	};

	/**
	 * If the request is failed, it shows the corresponding error message
	 */
	private final Runnable errorTask = new Runnable() {
		public final void run() {
			// errorMessage was set in onRequestResult before this task was posted, so the dialog
			// shows the parsing, connection or generic response message.
			ProgressHelper.dismissProgress(handler);
			if (!TextUtils.isEmpty(errorMessage)) {
				dialogTitle = getResources().getString(
						R.string.dialog_error_title);
				showAlert(1);
			}
		}
	};

	public final void closeScreen() {
		getActivity().finish();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		/** Inflating Menu **/
		inflater.inflate(R.menu.enter_zip_menu_items, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		// Home returns to the tab activity, clearing the activities above it in the task.
		case android.R.id.home: {
			intent = new Intent(getActivity(), HomeTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		case R.id.menu_save:
			if (emailField != null) {
				String enteredText = emailField.getText().toString().trim();

				String emailPattern = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

				Pattern pattern = Pattern.compile(emailPattern,
						Pattern.CASE_INSENSITIVE);

				Matcher matcher = pattern.matcher(enteredText);

				if (!matcher.matches()) {
					showAlert(37);
				} else {
					// Without a connection no request is sent and only the dialog is shown.
					if (NetworkUtils
							.isNetworkAvailable(getActivity()) == false) {
						errorMessage = getResources().getString(
								R.string.network_not_available_msg);
						dialogTitle = getResources().getString(
								R.string.network_not_available_title);
						showAlert(1);
					} else {
						ProgressHelper.showProgressById(
								R.string.progress_bar_please_wait, handler,
								getActivity());
						Bundle bundle = new Bundle();
						bundle.putString("change_email", emailField.getText()
								.toString().trim());
						// The flag and the listener are set before changeEmail is called, and the
						// returned id is kept so onRequestResult can tell this request's result
						// from others.
						saveRequested = 1;
						requestManager.addListener(this);
						requestId = requestManager
								.changeEmail(bundle);

					}
				}
			}

			break;

		case R.id.menu_cancel: {
			closeScreen();
			break;
		}

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows an error dialog: 1 for the stored error message, 37 for an
	 * invalid e-mail address.
	 */
	final void showAlert(int alertType) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Consumes the first press of the search key so it has no effect while the dialog is open;
		// repeats and other keys go on as usual.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public final boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
					return true;
				} else {
					return false;
				}
			}
		});
		switch (alertType) {
		case 1: {
			// Connection failures, which onRequestResult maps from error code 1, get the
			// unable-to-connect title; every other message gets the generic error title.
			if (errorMessage.equals(getResources().getString(
					R.string.toast_server_connection_error))) {
				dialogTitle = getResources().getString(
						R.string.unable_to_connect_label);
			} else {
				dialogTitle = getResources().getString(
						R.string.dialog_error_title);
			}
			builder.setIcon(R.drawable.icon)
					.setTitle(dialogTitle)
					.setMessage(errorMessage)
					.setCancelable(true)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								public final void onClick(
										DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
			break;
		}
		case 37:
			builder.setIcon(R.drawable.icon)
					.setTitle(
							getActivity().getResources().getString(
									R.string.dialog_error_title))
					.setMessage(
							getActivity().getResources().getString(
									R.string.invalid_email_msg))
					.setCancelable(true)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								public final void onClick(
										DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
		}
		builder.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering and removing pending tasks stops a late result or queued task from running
		// against a destroyed fragment, where getActivity and getResources no longer work.
		requestManager.removeListener(this);
		handler.removeCallbacks(responseTask);
		handler.removeCallbacks(errorTask);
		if (rootView != null) {
			UiUtils.recycleView(rootView
					.findViewById(R.id.root_view_zipcode_screen));
			System.gc();
		}
	}

	@Override
	public final void onRequestResult(int requestId, int resultCode, Bundle data) {
		// The manager may deliver results of other requests to this listener, so only the id kept
		// at save time is handled.
		if (requestId == this.requestId) {
			responseBundle = data;
			// Once the matching result arrives, the listener is removed and the id reset, so later
			// results are ignored until the next save.
			requestManager.removeListener(this);
			this.requestId = -1;
			// A result code other than RESULT_OK hands the bundle to responseTask to read its
			// status; with RESULT_OK the error extra picks the message for errorTask.
			if (resultCode != Activity.RESULT_OK) {
				handler.post(responseTask);
			} else {
				if (data != null) {
					// Error code 2 maps to the parsing message and 1 to the server connection
					// message, which later selects the unable-to-connect title. Any other value,
					// including the -1 default for a missing extra, maps to the generic response
					// message.
					int errorCode = data.getInt(
							"com.renritec.cyber_mondayandroid.rest.renritec.extras.error", -1);
					if (errorCode == 2) {
						errorMessage = getResources().getString(
								R.string.toast_parsing_error);
					} else if (errorCode == 1) {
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

				handler.post(errorTask);
			}

		}
	}
}
