/*
 * Lets the user enter a five digit zip code, prefilled from preferences, and hands it back to the
 * calling activity. Saving, from the menu or the keyboard's action key, checks the code, stores it
 * in preferences, sets result code 22 with the code as an extra and finishes the activity. An
 * invalid entry only shows a dialog and keeps the screen open. Cancelling returns the same result
 * code with an empty string, so the caller tells the two apart by the extra's value.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;

public class EnterZipcodeFragment extends SherlockFragment {
	
	private EditText zipcodeField;
	private ViewGroup rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
 		ViewGroup rootview = (ViewGroup) inflater.inflate(R.layout.fragment_enter_zipcode, null);
 		rootview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
 		rootView = rootview;
 		UiUtils.setActionBarTitle(getResources().getString(
				R.string.enter_zipcode_title), getSherlockActivity());

		zipcodeField = (EditText)rootview.findViewById(R.id.editText_zipcode_text);
		
		SharedPreferences preferences = PreferencesHelper.getPreferences(getActivity());
		// Shows the last saved code, or empty text when none is stored; saveZipcode writes the
		// same key.
		zipcodeField.setText(preferences.getString("user_entered_zip", ""));
		
		zipcodeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean res = false;
				
                // Saves on a key-down or on any action with a null event, when the action is
                // search, done or none, or the key is Enter. Because a null event passes both
                // checks, any action a keyboard reports without an event saves. Returning true
                // consumes the action.
                if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || 
                	 actionId == EditorInfo.IME_NULL || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					saveZipcode();
					res = true;
                }
                return res;
			}
			
		});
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
	 * Returns an empty code under the same result code as a save, without touching preferences.
	 */
	public final void cancel()
	{
		this.returnZipcode("");
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		/**Inflating Menu
		 * **/
		inflater.inflate(R.menu.enter_zip_menu_items, menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent=null;
			switch (item.getItemId()) {
			case android.R.id.home://Home
				intent = new Intent(getActivity(), HomeTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.menu_save:
				saveZipcode();
				break;
			
			case R.id.menu_cancel:
				// The keyboard is hidden before the activity finishes.
				UiUtils.hideKeyboard(getActivity(), zipcodeField);
				this.returnZipcode("");
				break;
				
			
			default:
				break;
			}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Stores a valid five digit zip code and returns it, otherwise shows a
	 * validation dialog.
	 */
	final void saveZipcode()
	{	if(zipcodeField != null){
			String zipcode = zipcodeField.getText().toString().trim();
			// After trimming, exactly five digits pass: "12345" and " 12345 " are stored, while
			// "1234", "123456" and "12a45" show the dialog.
			if (zipcode.matches("\\d{5}?")) {
				SharedPreferences preferences = PreferencesHelper.getPreferences(getActivity());
				preferences.edit().putString("user_entered_zip", zipcode).commit();
				this.returnZipcode(zipcode);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// Consumes the first press of the search key so it has no effect while the dialog
				// is open.
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
							return true;
						} else {
							return false;
						}
					}
				});
				builder.setIcon(R.drawable.renritec_dialog_logo)
				.setTitle(" ")
				.setMessage(getActivity().getResources().getString(R.string.enter_zipcode_validity_text))
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public final void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
					}
				});
				
				builder.show();
			}
		} 
	}
	private void returnZipcode(String zipcode)
	{
		Intent intent = new Intent();
		intent.putExtra("user_entered_zip", zipcode);
		// Both saving and cancelling finish with result code 22; the caller reads the extra under
		// the same key used in preferences.
		getActivity().setResult(22, intent);
		getActivity().finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (rootView != null) {
			UiUtils.recycleView(rootView.findViewById(R.id.root_view_zipcode_screen));  
			System.gc();
		}
	}
}
