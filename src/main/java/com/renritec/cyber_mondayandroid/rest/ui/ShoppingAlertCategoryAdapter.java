/*
 * Shows category rows from a cursor, with section headers whose text is always empty. It starts
 * without a cursor, so it shows nothing until changeCursor supplies one. getView supplies a row
 * with a view holder and defers to SectionCursorAdapter, whose binding reaches bindView with that
 * row.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.renritec.cyber_mondayandroid.R;

final class ShoppingAlertCategoryAdapter extends SectionCursorAdapter
{
	final ShoppingAlertCategoryFragment fragment;
	
	private Activity activity;	
	private int selectedCategory = -1;
	private int lastPosition; 
	
	public ShoppingAlertCategoryAdapter(ShoppingAlertCategoryFragment fragment, Context context, int sectionColumn)
	{
		super(context, null, sectionColumn);
		this.fragment = fragment;
		
		activity = (Activity) context;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// bindView gets no position argument, so it reads this saved list position; binding
		// happens within this same call.
		lastPosition = position;
		
		View view = convertView;
		
		if (view == null)
		{
			view = activity.getLayoutInflater().inflate(R.layout.row_for_shopping_alert_category, null);			
			
			ShoppingAlertCategoryViewHolder viewHolder = new ShoppingAlertCategoryViewHolder(view);
			view.setTag(viewHolder);
		}
		else
		{	
			ShoppingAlertCategoryViewHolder viewHolder = (ShoppingAlertCategoryViewHolder) view.getTag();
		}    
		
		return super.getView(position, view, parent);
	}
	
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// This is not reached through getView, which always hands the base class a non-null row,
		// and the base adapter creates views only when none is given.
		return null;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor)
	{
		if (view != null)
		{			
			// Header rows are subtracted to find the cursor row, and the holder receives the list
			// position along with the selected category.
			int pos = getSectionForPosition(lastPosition);
			cursor.moveToPosition(pos);
			
			ShoppingAlertCategoryViewHolder viewHolder = (ShoppingAlertCategoryViewHolder) view.getTag();
			viewHolder.setPositionAndViewType(lastPosition, selectedCategory);
			
			viewHolder.bind(cursor);
		}
	}

	@Override
	public final String getSectionTitle(Object sectionTitle)
	{
		return "";
	}

	public final void setSelectedCategory(int position)
	{
		selectedCategory = position;
	}
}
