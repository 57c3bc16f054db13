/*
 * Shows store location rows from a cursor, with empty section header text; it starts without a
 * cursor until changeCursor supplies one. getView supplies a row with a StoreLocationViewHolder
 * and passes it to SectionCursorAdapter, whose binding reaches bindView. bindView maps the saved
 * list position to a cursor row and has the holder bind it with the selected position.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.renritec.cyber_mondayandroid.R;

final class StoreLocationAdapter extends SectionCursorAdapter
{
	final StoreLocationFragment fragment;
	
	private Activity activity;	
	private int selectedPosition = -1;
	private int lastPosition; 
	
	public StoreLocationAdapter(StoreLocationFragment fragment, Context context, int sectionColumn)
	{
		super(context, null, sectionColumn);
		this.fragment = fragment;
		
		activity = (Activity) context;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// Saved for bindView, which receives no position; it is the list position, with headers
		// included.
		lastPosition = position;
		
		View view = convertView;
		
		if (view == null)
		{
			view = activity.getLayoutInflater().inflate(R.layout.row_for_store_location, null);
			
			StoreLocationViewHolder viewHolder = new StoreLocationViewHolder(view);
			view.setTag(viewHolder);
		}
		else
		{	
			StoreLocationViewHolder viewHolder = (StoreLocationViewHolder) view.getTag();
		}
		
		return super.getView(position, view, parent);
	}
	
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor)
	{
		if (view != null)
		{
			// Header rows are subtracted to find the cursor row: list position 4, with headers at
			// 0 and 3, reads row 2.
			int pos = getSectionForPosition(lastPosition);
			cursor.moveToPosition(pos);
			
			StoreLocationViewHolder viewHolder = (StoreLocationViewHolder) view.getTag();
			viewHolder.setPosition(lastPosition, selectedPosition);		
			
			viewHolder.bindView(cursor, view);
		}
	}

	@Override
	public final String getSectionTitle(Object sectionTitle) {
		return "";
	}

	public final void setSelectedPosition(int position)
	{
		selectedPosition = position;
	}
}
