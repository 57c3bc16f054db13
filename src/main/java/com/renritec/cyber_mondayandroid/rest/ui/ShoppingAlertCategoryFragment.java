/*
 * Lists shopping alert categories from a content provider and hands the one the user taps back to
 * the host activity. onActivityCreated builds the adapter and restarts loader 6, whose
 * CursorLoader queries ShoppingAlertCategoryTable. The finished cursor is swapped into the adapter
 * and taken out again on reset. A tap puts the row's name and id into a result Intent and finishes
 * the activity.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.data.provider.ShoppingAlertCategoryTable;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;

/**
 * A fragment class that displays the list of shopping alert categories.
 *
 */

public class ShoppingAlertCategoryFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor>{
	private ShoppingAlertCategoryAdapter adapter;
	private ViewGroup rootView;
	private int categoryFilter;
	private final String logTag = "ShoppingAlertCategoryFragment";

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Only loader 6 is created in this class, so a cursor from any other id is ignored.
		switch (loader.getId()) {
		case 6:
			adapter.swapCursor(data);
			break;  
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent drops the layout's root params, so the next line sets
		// MATCH_PARENT on both axes.
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_list_with_spinner, null);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));		
		return rootView;
	}


	@Override
	public void onListItemClick(ListView l, View v, int listPosition, long id) {
		super.onListItemClick(l, v, listPosition, id);
		Cursor cursor = (Cursor) getListAdapter().getItem(listPosition);
		// A null or empty cursor ends the tap with no result. Otherwise column 2 is sent as the
		// category name and column 1 as the id.
		if (cursor != null && cursor.getCount() > 0) {
			adapter.setSelectedCategory(listPosition);
			Intent data = new Intent();
			data.putExtra("alert_category_name", cursor.getString(2));
			data.putExtra("alert_category_id",cursor.getString(1));
			// The caller gets result code 24 with the name and id extras, and the activity closes
			// at once.
			this.getActivity().setResult(24, data);
			this.getActivity().finish();
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new ShoppingAlertCategoryAdapter(this, getActivity(), this.categoryFilter);
		setListAdapter(adapter);
		if (isAdded()) {
			// Destroying the loader first makes each activity creation run a fresh query rather
			// than reuse the earlier loader and its cursor.
			getLoaderManager().destroyLoader(6);
			getLoaderManager().initLoader(6, null, this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (rootView != null) {
			// Runs only if a view was created: frees the views under the deals root view, then
			// requests garbage collection.
			UiUtils.recycleView(rootView.findViewById(R.id.root_view_deals_screen));
			System.gc();
		}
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
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
		switch (loaderId) {
		case 6:
			// Null projection, selection and sort order return every column of every row in the
			// provider's default order.
			return new CursorLoader(getActivity(), ShoppingAlertCategoryTable.CONTENT_URI,
				      null, null, null, null);
		default:
			return null;
		}
	}


	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor before the loader releases it.
		adapter.swapCursor(null);
	}

}
