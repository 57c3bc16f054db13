/*
 * Shows the locations of one store in a list and opens a detail screen for the tapped location.
 * The store id, name and icon come from the hosting activity's intent on first creation, or from
 * the saved state after recreation. Each onResume rebuilds loader 8, which queries
 * StoreLocationTable for rows whose ID equals that store id. onLoadFinished dismisses the progress
 * indicator and hands the cursor to a fresh adapter. A click copies the row's address fields plus
 * the store's id, name and icon into a typed ACTION_VIEW intent.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.data.provider.StoreLocationTable;
import com.renritec.cyber_mondayandroid.rest.util.ProgressHelper;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;

public class StoreLocationFragment extends SherlockListFragment implements
		LoaderCallbacks<Cursor> {
	/** Arguments taken by the {@link StoreLocationFragment} */
	public static final String ARG_STORE_ID = "store_id";
	public static final String ARG_STORE_NAME = "store_name";
	public static final String ARG_STORE_ICON = "store_icon";
	private StoreLocationAdapter adapter;
	/**
	 * Never assigned here, so both adapters are built with 0.
	 */
	private int adapterFlags;
	/**
	 * Created in onCreate and shared by the show and dismiss progress calls, so the dismiss in
	 * onLoadFinished reaches the same handler.
	 */
	private Handler handler;
	private ViewGroup rootView;
	private String storeIcon;
    private String storeId;
    private String storeName;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Single choice lets the list keep one row marked after setSelectedPosition in a click.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// An adapter exists before any load finishes, so onLoaderReset and onListItemClick have
		// one to call.
		adapter = new StoreLocationAdapter(this, getActivity(), adapterFlags);
		setListAdapter(adapter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_list_with_spinner, null);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no saved state this is a first creation, and the values come from the launching
		// intent; otherwise the copies saved in onSaveInstanceState win.
		if (savedInstanceState == null) {
	         storeId = getSherlockActivity().getIntent().getStringExtra(ARG_STORE_ID);
	         storeName = getSherlockActivity().getIntent().getStringExtra(ARG_STORE_NAME);
	         storeIcon = getSherlockActivity().getIntent().getStringExtra(ARG_STORE_ICON);
        }
		else{
			 storeId = savedInstanceState.getString(ARG_STORE_ID);
		     storeName = savedInstanceState.getString(ARG_STORE_NAME);
		     storeIcon = savedInstanceState.getString(ARG_STORE_ICON);
		}
		handler = new Handler();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (rootView != null) {
			UiUtils.recycleView(rootView
					.findViewById(R.id.root_view_deals_screen));
			System.gc();
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The item for the row is read as a Cursor; a null or empty one makes the click do
		// nothing.
		Cursor currentCursor = (Cursor) getListAdapter().getItem(position);
		if (currentCursor != null && currentCursor.getCount() > 0) {
			adapter.setSelectedPosition(position);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.putExtra("store_id", storeId);
		    i.putExtra("store_name", storeName);
		    i.putExtra("store_icon",storeIcon);
			// Columns are read by index, so this mapping depends on the table's column order,
			// since the query asks for all columns: 1 address, 2 city, 3 state, 4 phone, 5 zip.
			i.putExtra("store_address", currentCursor.getString(1));
			i.putExtra("store_city", currentCursor.getString(2));
		    i.putExtra("store_state", currentCursor.getString(3));
		    i.putExtra("store_zip_code", currentCursor.getString(5));
		    i.putExtra("store_phone_no", currentCursor.getString(4));
			// The explicit MIME type lets the system pick the detail activity that declares it, as
			// no component is named.
			i.setType("vnd.android.cursor.item/vnd.cyber_monday.store_location_detail_activity");
			startActivity(i);
		}

	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(getActivity(), HomeTabActivity.class);
			// CLEAR_TOP drops any activities above an existing HomeTabActivity, so Up returns to
			// it instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		ProgressHelper.showProgressById(R.string.progress_bar_please_wait, handler,getSherlockActivity());
		// Destroying before init makes each resume run a new query, not deliver the cached cursor
		// from the last load.
		getLoaderManager().destroyLoader(8);
		getLoaderManager().initLoader(8, null, this);
	
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(ARG_STORE_ID, storeId);
		outState.putString(ARG_STORE_NAME, storeName);
		outState.putString(ARG_STORE_ICON, storeIcon);
		super.onSaveInstanceState(outState);	
	}
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		switch (loaderId) {
		case 8:
			// Passing null as the projection returns every column, which the index-based reads in
			// onListItemClick rely on.
			return new CursorLoader(getActivity(), StoreLocationTable.CONTENT_URI,
					null,  "ID = ? ", new String[]{storeId },null);

		default:
			break;
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case 8:
			// Pairs with the showProgressById call in onResume.
			ProgressHelper.dismissProgress(handler);

			// destroy previous instance if it exists
			adapter = null;
			// A new adapter on each load means earlier row selection state is discarded.
			adapter = new StoreLocationAdapter(this, getActivity(), adapterFlags);
			setListAdapter(adapter);
			adapter.swapCursor(data);
			break;

		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releases the cursor held by the adapter once the loader's data is no longer valid.
		adapter.swapCursor(null);

	}

}
