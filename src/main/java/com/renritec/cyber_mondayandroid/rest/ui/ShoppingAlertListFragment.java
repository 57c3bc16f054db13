/*
 * Shows the user's shopping alerts in a list, refreshing them from the server first and then
 * reading them from the local provider. onActivityCreated calls requestAlerts, which registers
 * this fragment with RequestManager and keeps the returned id in pendingRequestId. onRequestResult
 * matches that id and posts a success or failure runnable to the handler; a successful result
 * calls restartLoader, which runs the raw join query, and onLoadFinished builds a new adapter from
 * the cursor. A left swipe turns on selection mode so the delete menu removes only checked rows;
 * otherwise it removes every alert. The static pendingAction, plus errorMessage and errorTitle,
 * carry state from the request code to the runnables, dialogs and dialog buttons.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.data.provider.ShoppingAlertListTable;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestListener;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.ui.phone.CreateAlertActivity;
import com.renritec.cyber_mondayandroid.rest.util.BitmapManager;
import com.renritec.cyber_mondayandroid.rest.util.NetworkUtils;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;
import com.renritec.cyber_mondayandroid.rest.util.SwipeGestureListener;
import com.renritec.cyber_mondayandroid.rest.util.SwipeListener;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This Fragment queries all the shopping alert created by users and display it
 * into a list. The shopping alert list page will allow users to delete existing
 * alerts and allow them to modify existing alert and create new alert.
 * <p>
 * This fragment has an action bar menu with delete option on it.
 */
public class ShoppingAlertListFragment extends SherlockListFragment implements
		LoaderManager.LoaderCallbacks, RequestListener, SwipeListener {
	/**
	 * Created in onCreate and passed to ProgressHelper. Request results are posted through it, so
	 * the runnables run on the thread that created it.
	 */
	Handler handler;
	/**
	 * Kept so onDestroy can recycle the inflated layout; it stays null if onCreateView never ran.
	 */
	private ViewGroup rootView;
	RequestManager requestManager;
	/**
	 * Set by the no-network checks, by onRequestResult and by RequestSuccessTask. It is read by
	 * showDialog for DIALOG_SERVER_ERROR, so it must be set before that dialog is requested.
	 */
	String errorMessage;
	/**
	 * Result bundle of the last matched request; RequestSuccessTask reads "response_status" and
	 * "error_msg" from it.
	 */
	Bundle responseBundle;
	String errorTitle;
	/**
	 * -1 means no request is in flight. onRequestResult ignores results with any other id and
	 * resets this to -1.
	 */
	int pendingRequestId = -1;
	/**
	 * Replaced by a new instance on every finished load. DeleteYesListener and resetSwipeState
	 * reach the checked rows through it.
	 */
	ShoppingAlertListAdapter adapter;
	/**
	 * Stays 0 until the first finished load sets it, so the placeholder adapter in
	 * onActivityCreated is built with 0.
	 */
	private int cursorFlags;
    /**
     * Both formats are created once in onCreate and used only by getSectionTitle.
     */
    private SimpleDateFormat isoDateFormat, displayDateFormat;
    private Button createAlertButton;
    BitmapManager bitmapManager;
	/**
	 * Row count of the last finished load; a value of 0 makes the delete menu show the empty-list
	 * notice.
	 */
	private int itemCount;
	private TextView emptyView;
	/**
	 * Static, so all instances of this class share it. requestAlerts sets it to 11, delete-all
	 * sets 13 and the selected-rows delete sets 14. The result runnables and the error OK button
	 * read it to decide whether to reload.
	 */
	static byte pendingAction;
	/**
	 * True until a left swipe. While false, the delete menu and DeleteYesListener act on the
	 * checked rows instead of on every alert.
	 */
	boolean normalMode = true;
	/**
	 * Set with normalMode by the swipe handlers and read through isSwipeActive.
	 */
	private boolean swipeActive=false;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLoadFinished(Loader loader, Object result) {
		// The callbacks are declared raw, so the result arrives as Object and is cast here.
		Cursor data = (Cursor) result;
		// check the correct Id is set before reloading adapter
		if (loader.getId() == 10) {
			// check and cancel progress dialog
			ProgressHelper.dismissProgress(handler);
			// A new adapter is built around the cursor on every load rather than reusing the old
			// one, and it is installed before the empty view is updated.
			adapter = null;
			cursorFlags = 8;
			adapter = new ShoppingAlertListAdapter(this, getActivity(), data, cursorFlags);
			setListAdapter(adapter);
			// A null cursor counts as zero rows, so it shows the empty view just as an empty
			// result does.
			if (data != null) {
				itemCount = data.getCount();
			} else {
				itemCount = 0;
			}
			if (itemCount == 0) {
				emptyView.setVisibility(View.VISIBLE);

			} else {
				emptyView.setVisibility(View.GONE);
			}
			// reset the adapter with the latest cursor
			adapter.swapCursor(data);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    // Without this, onCreateOptionsMenu is not called and the delete menu never appears.
	    setHasOptionsMenu(true);
        // The layout is inflated with no parent, so it gets no layout params from one; they are
        // set below so it fills its container.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_shopping_alert_list, null);
        ViewGroup.LayoutParams rootViewLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootViewLayoutParams);

        // This field keeps the layout that onDestroy recycles.
        this.rootView = rootView;
        emptyView = (TextView) this.rootView.findViewById(R.id.textView_empty_alert_list);
        UiUtils.setActionBarTitle(getResources().getString(
        		R.string.title_shopping_alert_list),getSherlockActivity());
        createAlertButton = (Button) this.rootView
        		.findViewById(R.id.button_create_shopping_alert);
        // The listener opens the create screen with request code 27, which onActivityResult
        // answers with a new server request.
        createAlertButton.setOnClickListener(new CreateAlertClickListener(this));
        
        return rootView;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here on the main thread, so runnables posted from onRequestResult run where
		// dialogs and list updates are allowed.
		handler = new Handler();
		requestManager = RequestManager.getInstance(getActivity());
		// declare any process which are not dependent on resources during
		// orientation change.
		isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		displayDateFormat = new SimpleDateFormat("EEEE, MMMM d");

		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaching here stops results from reaching a destroyed fragment, including one whose
		// request is still pending.
		requestManager.removeListener(this);
		if (rootView != null) {
			UiUtils.recycleView(rootView
					.findViewById(R.id.root_view_shopping_alert_list_screen));
			// invoke Garbage Collector explicitly.
			System.gc();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		super.onPause();
		// remove the RequestListener while a request is pending
		if (!ProgressHelper.isProgressShowing()) {
			if (pendingRequestId != -1) {
				requestManager.removeListener(this);
			}
		}
		// Leaving the screen returns to normal mode and clears the checked rows, but the adapter
		// is not told to redraw here.
		resetSwipeState();

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		super.onResume();

	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Placeholder adapter with no cursor, so the list has an adapter before the first load
		// finishes.
		adapter = new ShoppingAlertListAdapter(this, getActivity(), null,
				cursorFlags);
		final ListView view = getListView();
		// Every touch on the list goes to this detector, whose listener is this fragment in its
		// SwipeListener role.
		final SwipeGestureListener swipeListener = new SwipeGestureListener();
		swipeListener.setListener(this);
		final GestureDetector detectionObj = new GestureDetector(getActivity(),swipeListener);
		view.setOnTouchListener(new GestureTouchListener(this, detectionObj));
		setListAdapter(adapter);
		// request the alert list from the server
		requestAlerts();
	}



	// this method calls the showProgress dialog.
	/**
	 * This method restart the Loader manager with a new set of values. This
	 * method should be called to reflect the changes to the current stored
	 * values.
	 */
	final void restartLoader() {
		// Progress is shown only if it is not already up, so a reload during a request does not
		// open a second dialog.
		if (!ProgressHelper.isProgressShowing()) {
			ProgressHelper.showProgressById(R.string.progress_bar_please_wait,
					handler, getSherlockActivity());
		}
		// destroy the older loader and then create a new one.
		getLoaderManager().destroyLoader(10);
		getLoaderManager().initLoader(10, null, this);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		// Only id 10 builds a loader; any other id returns null.
		switch (id) {
		case 10:
			// The whole SQL statement is passed in the selection argument of RAW_QUERY_URI.
			// onItemTap reads the columns by position: 1 alert id, 2 keyword, 3 category, 4 price,
			// 5 email, 6 push, 7 alert type, 9 image url, 10 local deals, 11 UPC, 12 part number,
			// 14 category name. Reordering the columns changes those reads. The left outer join
			// keeps alerts with no matching category, whose category columns are null. Rows are
			// sorted newest alert id first.
			loader = new CursorLoader(getActivity(),
					ShoppingAlertListTable.RAW_QUERY_URI, null,
					"select TBL_SHOPPING_ALERT_LIST._ID  ,TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_ALERT_ID ,TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_KEYWORD, TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_CATEGORY, TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_PRICE, TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_EMAIL_ON_STATUS, TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_PUSH_ON_STATUS, TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_ALERT_TYPE, TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_ALERT_CREATE_DATE, TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_IMAGE_URL, TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_LOCALDEALS_ON_STATUS, TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_UPC, TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_MANU_PART_NUMBER, TBL_SHOOPING_ALERT_CATEGORY.SHOPPING_ALERT_CATEGORY_ID,  TBL_SHOOPING_ALERT_CATEGORY.SHOPPING_ALERT_CATEGORY_NAME from TBL_SHOPPING_ALERT_LIST left outer join TBL_SHOOPING_ALERT_CATEGORY on TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_CATEGORY = TBL_SHOOPING_ALERT_CATEGORY.SHOPPING_ALERT_CATEGORY_ID order by TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_ALERT_ID desc",
					null, null);
			break;
		}
		return loader;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLoaderReset(Loader loader) {
		// swap with null during reset.
		adapter.swapCursor(null);

	}

	/**
	 * Starts the server refresh; the list itself updates only later, through onRequestResult and
	 * restartLoader.
	 */
	private void requestAlerts() {
		// check for network if not available show message.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			errorMessage = getResources().getString(
					R.string.network_not_available_msg);
			errorTitle = getResources().getString(
					R.string.network_not_available_title);
			showDialog(DIALOG_SERVER_ERROR);
		} else {
			// check if progress bar is not visible
			if (!ProgressHelper.isProgressShowing()) {
				ProgressHelper.showProgressById(R.string.progress_bar_please_wait,
						handler, getSherlockActivity());
			}
			Bundle extraBundle = new Bundle();
			// Value 11 tells RequestSuccessTask to reload the list, and tells the failure paths
			// not to.
			pendingAction = 11;
			extraBundle.putByte("alertworkermode", (byte) 5);
			// The listener is attached before the request is sent, and the returned id is what
			// onRequestResult matches.
			requestManager.addListener(this);
			pendingRequestId = requestManager.requestAlertList(extraBundle);
			
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onRequestResult(int resultId, int resultCode,
			Bundle resultData) {
		// Results for other ids are ignored, so a result from an earlier, unrelated request cannot
		// dismiss this screen's progress or dialogs.
		if (resultId == pendingRequestId) {
			ProgressHelper.dismissProgress(handler);
			responseBundle = resultData;
			// Detaching and resetting the id to -1 means a repeated delivery of the same result is
			// ignored.
			requestManager.removeListener(this);
			pendingRequestId = -1;
			// Result code -1 takes the failure path. The error extra picks the message: 2 gives
			// the parsing text, 1 gives the connection text (which showDialog also turns into the
			// unable-to-connect title), and any other value or a missing bundle gives the generic
			// response text.
			if (resultCode == -1) {
				if (resultData != null) {
					int errorStatus = resultData.getInt(
							"com.renritec.cyber_mondayandroid.rest.renritec.extras.error",
							-1);
					if (errorStatus == 2) {
						errorMessage = getResources().getString(
								R.string.toast_parsing_error);
					} else if (errorStatus == 1) {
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
				// Posted instead of run directly, so the dialog is built on the handler's thread.
				handler.post(failureRunnable);
			} else {
				// This path still inspects "response_status"; a "Failure" status here shows the
				// server's own message.
				handler.post(successRunnable);
			}

		}

	}

	/**
	 * <code>successRunnable</code> handles the response of a finished request.
	 */
	private final Runnable successRunnable = new RequestSuccessTask(this);

	/**
	 * <code>failureRunnable</code> handles the FailureRunnable steps and
	 * process the failure response.
	 */
	private final Runnable failureRunnable = new RequestFailureTask(this);

	/**
	 * These ids are only switch keys for this fragment's showDialog, not dialogs managed by the
	 * activity.
	 */
	private static final int DIALOG_SERVER_ERROR = 1;
	private static final int DIALOG_SUCCESSFULLY_DELETED = 28;


	/**
	 * Builds and shows a new dialog on every call; dismissing one has no effect on later ones.
	 */
	final void showDialog(int id) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		// Attached to every dialog, so none of them reacts to the first search press or to a long
		// menu press.
		dialogBuilder.setOnKeyListener(new SearchAndMenuKeyBlocker(this));
		switch (id) {
		case DIALOG_SERVER_ERROR:
			// Every caller sets errorMessage before asking for this dialog. The connection-error
			// text replaces any title set earlier.
			if (errorMessage
					.equals(getResources().getString(
							R.string.toast_server_connection_error))) {
				errorTitle = getResources().getString(
						R.string.unable_to_connect_label);
			}
			// The dialog is not cancelable, so only OK closes it; for a failed delete, OK also
			// reloads the list.
			dialogBuilder
					.setIcon(R.drawable.icon)
					.setTitle(errorTitle)
					.setMessage(errorMessage)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							new ServerErrorOkListener(this));
			break;
		case DIALOG_SUCCESSFULLY_DELETED:
			dialogBuilder
					.setIcon(R.drawable.renritec_dialog_logo)
					.setTitle(" ")
					.setMessage(getResources().getString(R.string.shopping_list_sucessfully_deleted))
					.setCancelable(false)
					.setPositiveButton(android.R.string.yes,
							new DismissListener(this));
			break;
		// Both delete confirmations send Yes to DeleteYesListener. That listener chooses
		// delete-all or selected-rows from normalMode, not from which dialog was shown.
		case DIALOG_DELETE_CONFIRMATION:
			dialogBuilder
					.setIcon(R.drawable.renritec_dialog_logo)
					.setTitle(" ")
					.setMessage(
							getResources().getString(
									R.string.dialog_delete_confirmation))
					.setCancelable(false)
					.setPositiveButton(android.R.string.yes,
							new DeleteYesListener(this))
					.setNegativeButton(android.R.string.no,
							new DismissListener(this));
			break;
		case DIALOG_LIST_EMPTY_CONFIRMATION:
			dialogBuilder
					.setIcon(R.drawable.renritec_dialog_logo)
					.setTitle(" ")
					.setMessage(
							getResources().getString(
									R.string.dialog_list_empty))
					.setCancelable(false)
					.setPositiveButton(android.R.string.yes,
							new DismissListener(this));
			break;
		case DIALOG_INDIVIDUAL_DELETE_CONFIRMATION:
			dialogBuilder
					.setIcon(R.drawable.renritec_dialog_logo)
					.setTitle(" ")
					.setMessage(
							getResources().getString(
									R.string.dialog_individual_delete_confirmation))
					.setCancelable(false)
					.setPositiveButton(android.R.string.yes,
							new DeleteYesListener(this))
					.setNegativeButton(android.R.string.no,
							new DismissListener(this));
			break;
			
			case DIALOG_SELECT_ITEM_TO_DELETE:
				dialogBuilder
						.setIcon(R.drawable.renritec_dialog_logo)
						.setTitle(" ")
						.setMessage(getResources().getString(R.string.please_select_item_to_delete))
						.setCancelable(false)
						.setPositiveButton(android.R.string.yes,
								new DismissListener(this));
				break;

		default:
			break;
		}
		dialogBuilder.show();
	}
	
	private static final int DIALOG_DELETE_CONFIRMATION = 24;
	private static final int DIALOG_LIST_EMPTY_CONFIRMATION = 25;
	private static final int DIALOG_SELECT_ITEM_TO_DELETE = 29;
	private static final int DIALOG_INDIVIDUAL_DELETE_CONFIRMATION = 41;
	private static final int MENU_ITEM_DELETE = R.id.menu_delete_item;


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.delete_menu_items, menu);
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The home button returns to HomeTabActivity and clears the activities above it from the
		// back stack.
		case android.R.id.home:
			Intent startSearchScreen = new Intent(getActivity(),
					HomeTabActivity.class);
			startSearchScreen
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(startSearchScreen);
			break;

		case MENU_ITEM_DELETE:
			// Normal mode offers delete-all, or the empty-list notice when the last load had no
			// rows. In swipe mode, a getCheckedCount() result of 0 asks the user to select an
			// item first.
			if (normalMode) {
				// if list is empty show dialog
				if (itemCount > 0) {
					showDialog(DIALOG_DELETE_CONFIRMATION);
				} else {
					showDialog(DIALOG_LIST_EMPTY_CONFIRMATION);
				}
			} else {
				if (adapter.getCheckedCount() == 0) {
					showDialog(DIALOG_SELECT_ITEM_TO_DELETE);
				} else {
					showDialog(DIALOG_INDIVIDUAL_DELETE_CONFIRMATION);
				}
			}
			break;

		default:
			break;
		}
		// The superclass result is returned even for items handled above.
		return super.onOptionsItemSelected(item);
	}

    /**
     * Turns a year-month-day string into the weekday and month form. Text that does not parse is
     * logged and returned unchanged.
     */
    final String getSectionTitle(String rawDate) {
        String correctDateStr = rawDate;
        try {
            Date transmissionTime = isoDateFormat.parse(correctDateStr);
            correctDateStr = displayDateFormat.format(transmissionTime);
        } catch (ParseException ex) {
            AppLog.logErrorWithException("ShoppingAlertListFragment", "formatDate()", ex);
        }
        return correctDateStr;
    }
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 25 comes from the edit launch in onItemTap; with result 26 only the local
		// list is reloaded. Other code and result pairs do nothing.
		if (requestCode == 25 && resultCode == 26) {
			restartLoader();
		}
		else if (requestCode == 27 && resultCode == 28) {
			requestAlerts();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean isSwipeActive() {
		return swipeActive;
	}

	 /**
	  * Callers that need the rows redrawn call notifyDataSetChanged themselves, as onSwipeRight
	  * and the selected-rows delete do.
	  */
	 final void resetSwipeState() {
		AppLog.logMessage("ShoppingAlertListFragment",
				"resetSwipeParameter() ");
		swipeActive = false;
		normalMode = true;
			// Emptying the checked set means a later delete in swipe mode asks the user to select
			// an item first.
			adapter.checkedNames.clear();

	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onItemTap(int position) {
		Cursor cursor= null;
		// The row comes back as a cursor. A null or empty one makes the tap do nothing, and so
		// does a tap off the rows (position -1), which leaves the cursor before the first row.
		Cursor listCursor = (Cursor) getListAdapter().getItem(position);
		if (listCursor != null && listCursor.getCount() > 0 && !listCursor.isBeforeFirst()) {
			cursor = listCursor;
			if(cursor!=null){
			// Marks the tapped row before the edit screen opens.
			adapter.setSelectedPosition(position);
			// open the selected alert for editing
			Intent createAlertIntent = new Intent(getSherlockActivity(),
					CreateAlertActivity.class);
			// Each extra comes from the column at that position in the loader's query, so these
			// indexes follow its column order.
			createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.launchmode",
					CreateAlertFragment.LAUNCH_MODE_EDIT);
			createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.alertid", cursor.getString(1));
			createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.alerttype",
					cursor.getString(7));
			createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.keyword",
					cursor.getString(2));
			createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.categoryid",
					cursor.getString(3));
			createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.categoryname",
					cursor.getString(14));
			createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.targetprice",
					cursor.getString(4));
			createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.imageurl",
					cursor.getString(9));
			createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.manupartnum",
					cursor.getString(12));
			createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.upc",
					cursor.getString(11));
			createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.emailnotificationstatus",
					cursor.getString(5));
			createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.pushnotificationstatus",
					cursor.getString(6));
			createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.localdealstatus",
					cursor.getString(10));
			createAlertIntent.setType("vnd.android.cursor.item/vnd.cyber_monday.create_alert_activity");
			// Request code 25 is answered in onActivityResult with a local reload only.
			startActivityForResult(createAlertIntent, 25);
		}
	}}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onSwipeRight() {
		// Leaves selection mode, clears the checked rows and redraws them.
		resetSwipeState();
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onSwipeLeft() {
		AppLog.logMessage("ShoppingAlertListFragment",
				"setSwipeParameter() ");
		// Turns on selection mode without clearing earlier checks, then redraws so the rows
		// reflect the mode.
		swipeActive = true;
		normalMode = false;
		adapter.notifyDataSetChanged();

	}

	/**
	 * Sends each touch on the list to the gesture detector.
	 */
	static final class GestureTouchListener implements View.OnTouchListener {

		final ShoppingAlertListFragment fragment;
		final GestureDetector detectionObj;

		GestureTouchListener(ShoppingAlertListFragment shoppingalertlistfragment, GestureDetector gesturedetector) {
			fragment = shoppingalertlistfragment;
			detectionObj = gesturedetector;
		}

		public final boolean onTouch(View view, MotionEvent motionevent) {
			// When the detector returns true, the event counts as handled by this listener and the
			// list view's own touch handling is skipped.
			return detectionObj.onTouchEvent(motionevent);
		}
	}

	/**
	 * Only closes the dialog: No on either delete confirmation (nothing is sent and the selection
	 * stays), OK on the deleted notice (the reload already started), on the select-an-item prompt
	 * (swipe mode stays on) and on the empty-list notice.
	 */
	static final class DismissListener implements android.content.DialogInterface.OnClickListener {
		public final void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

		}
		final ShoppingAlertListFragment fragment;
		DismissListener(ShoppingAlertListFragment shoppingalertlistfragment)
		{
			fragment = shoppingalertlistfragment;
		}
	}

	/**
	 * Yes on the delete-all and the individual delete confirmations.
	 */
	static final class DeleteYesListener implements android.content.DialogInterface.OnClickListener {
		public final void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The network is checked again at click time, because the confirmation may have stayed
			// open after the connection dropped.
			if(!NetworkUtils.isNetworkAvailable(fragment.getActivity())){
				fragment.errorMessage = fragment.getResources()
						.getString(
								R.string.network_not_available_msg);
				fragment.errorTitle = fragment.getResources().getString(
						R.string.network_not_available_title);									
				fragment.showDialog(DIALOG_SERVER_ERROR);
			}
			else{
				if (!ProgressHelper.isProgressShowing())	{
					ProgressHelper.showProgressById(R.string.progress_bar_please_wait,
							fragment.handler,
							fragment.getSherlockActivity());											
				}	
				Bundle b = new Bundle();																		
				// Read when Yes is pressed, so a swipe made while the dialog was open would change
				// which delete is sent.
				if(fragment.normalMode){
					// delete all alerts
					ShoppingAlertListFragment.pendingAction = 13;
					b.putByte("alertworkermode",
							(byte) 3);
				}
				else{
					// delete the selected alerts
					ShoppingAlertListFragment.pendingAction = 14;
					// The checked rows are sent as a single string under "alert_id"; the adapter
					// builds that string.
					b.putString("alert_id",  fragment.adapter.getCheckedNames());
					b.putByte("alertworkermode",
							(byte) 2);
				}
				// The listener is attached before the request, and onRequestResult matches the
				// result by the returned id.
				fragment.requestManager.addListener(fragment);										
				fragment.pendingRequestId = fragment.requestManager.requestDeleteAlerts(b);

			}

		}
		final ShoppingAlertListFragment fragment;
		DeleteYesListener(ShoppingAlertListFragment shoppingalertlistfragment)
		{
			fragment = shoppingalertlistfragment;
		}
	}

	static final class CreateAlertClickListener implements android.view.View.OnClickListener {
		public final void onClick(View button) {
	    	// Opens the create screen for a new keyword alert with empty fields and no alert id or
	    	// category.
	    	Intent createAlertIntent = new Intent(fragment.getActivity(),
					CreateAlertActivity.class);
			// start a new keyword alert with empty values
	    	createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.alerttype", "Keyword");
	    	createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.keyword", "");
			createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.targetprice", "");
			createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.manupartnum", "");
			createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.upc", "");
			createAlertIntent.putExtra("com.renritec.cyber_mondayandroid.rest.ui.launchmode", CreateAlertFragment.LAUNCH_MODE_NEW);
			// Request code 27 leads onActivityResult to send a new server request when the create
			// screen returns result 28.
			fragment.startActivityForResult(createAlertIntent, 27);

		}
		final ShoppingAlertListFragment fragment;
		CreateAlertClickListener(ShoppingAlertListFragment shoppingalertlistfragment)
		{
			fragment = shoppingalertlistfragment;
		}
	}

	static final class RequestSuccessTask implements java.lang.Runnable {
		public final void run() {
			// A status other than "Success" or "Failure", or none at all, does nothing; the
			// progress dialog was already dismissed in onRequestResult.
			String responseResult = fragment.responseBundle
					.getString("response_status");
			if (responseResult != null
					&& responseResult
							.equalsIgnoreCase("Success")) {
				// Value 11 is a plain refresh: only the list is reloaded.
				if(ShoppingAlertListFragment.pendingAction == 11){
					fragment.restartLoader();
				}
				else if (ShoppingAlertListFragment.pendingAction == 13){
					// After a delete, the reload starts before the deleted notice shows.
					fragment.restartLoader();
					fragment.showDialog(DIALOG_SUCCESSFULLY_DELETED);
				}
				else if(ShoppingAlertListFragment.pendingAction == 14){
					// The swipe state is reset and the rows redrawn before the reload, so the new
					// list appears in normal mode with nothing checked.
					fragment.resetSwipeState();
					fragment.adapter.notifyDataSetChanged();
					fragment.restartLoader();
					fragment.showDialog(DIALOG_SUCCESSFULLY_DELETED);
				}
			} else if (responseResult != null
					&& responseResult
							.equalsIgnoreCase("Failure")) {
				// The server's "error_msg" is used if present, otherwise the generic response
				// text.
				ProgressHelper.dismissProgress(fragment.handler);
				fragment.errorMessage = fragment.responseBundle
						.getString("error_msg", fragment.getResources().getString(R.string.toast_response_error));
				fragment.showDialog(DIALOG_SERVER_ERROR);
				// After a failed delete, the list is reloaded from the provider here. Pressing OK
				// in the error dialog, through ServerErrorOkListener, reloads it again.
				if(ShoppingAlertListFragment.pendingAction == 13 || ShoppingAlertListFragment.pendingAction == 14){
					fragment.restartLoader();
				}
			}
		}
		final ShoppingAlertListFragment fragment;
		RequestSuccessTask(ShoppingAlertListFragment shoppingalertlistfragment)
		{
			fragment = shoppingalertlistfragment;
		}
	}

	static final class RequestFailureTask implements java.lang.Runnable {
		public final void run() {
			// Progress may already be dismissed by onRequestResult; this call dismisses it again
			// before the error dialog is shown.
			ProgressHelper.dismissProgress(fragment.handler);
			// onRequestResult sets errorMessage on every path that posts this task, so the dialog
			// is normally shown.
			if (!TextUtils.isEmpty(fragment.errorMessage)) {
				fragment.errorTitle = fragment.getResources().getString(
						R.string.dialog_error_title);
				fragment.showDialog(DIALOG_SERVER_ERROR);
			}
			// A plain refresh (value 11) is not reloaded after a failure, so the list keeps its
			// current rows.
			if(ShoppingAlertListFragment.pendingAction == 13 || ShoppingAlertListFragment.pendingAction == 14){
				fragment.restartLoader();
			}
		}
		final ShoppingAlertListFragment fragment;
		RequestFailureTask(ShoppingAlertListFragment shoppingalertlistfragment)
		{
			fragment = shoppingalertlistfragment;
		}
	}

	static final class SearchAndMenuKeyBlocker implements android.content.DialogInterface.OnKeyListener {
		public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Disable search and menu key.dialog should not dismiss while
			// pressing Menu and Search key. This code handles menu key and
			// search key press
			if ((keyCode == KeyEvent.KEYCODE_SEARCH
					&& event.getRepeatCount() == 0)
					|| (keyCode == KeyEvent.KEYCODE_MENU && event
							.isLongPress())) {
				return true;
			}
			return false;
		}
		final ShoppingAlertListFragment fragment;
		SearchAndMenuKeyBlocker(ShoppingAlertListFragment shoppingalertlistfragment)
		{
			fragment = shoppingalertlistfragment;
		}
	}

	/**
	 * OK button of the error dialog, also shown for the no-network message. Other pendingAction
	 * values only close it.
	 */
	static final class ServerErrorOkListener implements android.content.DialogInterface.OnClickListener {
		public final void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();	
			// reload the list after a failed delete request
			if(ShoppingAlertListFragment.pendingAction == 13 || ShoppingAlertListFragment.pendingAction == 14){
				fragment.restartLoader();
			}

		}
		final ShoppingAlertListFragment fragment;
		ServerErrorOkListener(ShoppingAlertListFragment shoppingalertlistfragment)
		{
			fragment = shoppingalertlistfragment;
		}
	}

}
