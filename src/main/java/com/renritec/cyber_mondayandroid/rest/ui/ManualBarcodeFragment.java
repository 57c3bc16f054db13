package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.ui.phone.ProductDetailActivity;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;

/**
 * This screen launched when there is no camera on the device
 * to take a barcode scan.
 * 
 */
public class ManualBarcodeFragment extends SherlockFragment {

	private ViewGroup rootView;
	String dialogTitle;
	String dialogMessage;

	/**
	 * Called to have the fragment instantiate its user interface view.
	 * @param LayoutInflater - The LayoutInflater object to set layout specific options
	 * @param ViewGroup - This is the parent view that the Fragment's UI should be attached to
	 * @param savedInstanceState - Contains the data it most recently supplied in onSaveInstanceState(Bundle)
	 * @return a view for the Fragment's UI, or null if there is no UI
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		// The view is inflated without a parent, so the fill-parent layout params are set
		// explicitly on the next line.
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(
				R.layout.fragment_manual_barcode_screen, null);
		viewGroup.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rootView = viewGroup;
		final Resources resources = getResources();
		UiUtils.setActionBarTitle(resources.getString(R.string.manual_barcode_screen_title), getSherlockActivity());

		@SuppressWarnings("deprecation")
		final EditText editText = (EditText) viewGroup.findViewById(R.id.editText_search_text);
		editText.setHint(resources.getString(R.string.hint_text_manual_scan_barcode));
		// Restricts the keyboard to digits.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setOnEditorActionListener(new OnEditorActionListener(){
			public final boolean onEditorAction(TextView view, final int pActionID, KeyEvent event) {
				/*Hide the keyboard then make sure there is something in the search field before doing the search*/
				if (pActionID == EditorInfo.IME_ACTION_SEARCH){
					String input = editText.getText().toString().trim();
					UiUtils.hideKeyboard(getActivity(), editText);
					Resources res = getResources();
					// Only 12 or 13 characters pass the length check. A wrong length shows the
					// invalid_barcode title with the invalid_upc message; a failed
					// isValidCardNumber check shows the opposite pair.
					if ((input != null) && (input.length() > 11) && (input.length() < 14))  {
						if(UiUtils.isValidCardNumber(input)) {
							Intent mIntent = new Intent(getActivity(),ProductDetailActivity.class);
							// The barcode goes to ProductDetailActivity as text, with type
							// productdetailbarcode.
							mIntent.putExtra("productdetailtext", input);
							mIntent.putExtra("productdetailtype", "productdetailbarcode");
							startActivity(mIntent);
						} else {
							dialogTitle = res.getString(R.string.invalid_upc_title);
							dialogMessage = res.getString(R.string.invalid_barcode_msg);
							showInvalidDialog();
						}
					} else {
						dialogTitle = res.getString(R.string.invalid_barcode_title);
						dialogMessage = res.getString(R.string.invalid_upc_msg);
						showInvalidDialog();
					}
					// Only the search action is consumed. Any other editor action returns false
					// and gets default handling.
					return true;
				}
				return false;
			}
		});

		LinearLayout searchLinearLayout = (LinearLayout) viewGroup.findViewById(R.id.search_ic_container);
		// Tapping the search icon repeats the editor-action validation, so any change must be made
		// in both places.
		searchLinearLayout.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				String input = editText.getText().toString().trim();
				UiUtils.hideKeyboard(getActivity(), editText);
				Resources res = getResources();
				if ((input != null) && (input.length() > 11) && (input.length() < 14))  {
					
					if(UiUtils.isValidCardNumber(input)) {
						Intent mIntent = new Intent(getActivity(),ProductDetailActivity.class);
						mIntent.putExtra("productdetailtext", input);
						mIntent.putExtra("productdetailtype", "productdetailbarcode");
						startActivity(mIntent);
					} else {
						dialogTitle = res.getString(R.string.invalid_upc_title);
						dialogMessage = res.getString(R.string.invalid_barcode_msg);
						showInvalidDialog();
					}
				} else {
					dialogTitle = res.getString(R.string.invalid_barcode_title);
					dialogMessage = res.getString(R.string.invalid_upc_msg);
					showInvalidDialog();
				}	
			}
		});
		UiUtils.hideKeyboard(getActivity(), editText);
		return viewGroup;
	}

	/**
	 * Method creates a dialog to show user an error that a coupon could 
	 * not be found for the barcode that was scanned.
	 */
	final void showInvalidDialog() {
		// Reads dialogTitle and dialogMessage, so callers must set both fields first.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public final boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event) {
				/**
				 * Consume the SEARCH HARD BUTTON
				 */
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						&& event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}

		});
		builder.setIcon(R.drawable.icon).setTitle(dialogTitle)
		.setMessage(dialogMessage)
		.setCancelable(true)
		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Returns to the home screen when the action bar home item is selected.
	 * @param item - The selected menu item
	 * @return boolean - Result of the superclass handling
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(getActivity(), HomeTabActivity.class);
			// CLEAR_TOP returns to an existing HomeTabActivity and clears the activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called when the Fragment is no longer in use
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		/* This is required to release the memory used by images from getting leaked through a fragment */
		if (rootView != null) {
			UiUtils.recycleView(rootView.findViewById(R.id.root_view_manual_barcode_screen));
			System.gc();
		}
	}

	/**
	 * Called when the system is about to start resuming another Fragment.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Called when the Fragment is visible to the user.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

}
