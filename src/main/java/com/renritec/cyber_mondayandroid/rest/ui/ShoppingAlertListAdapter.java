/*
 * Shows shopping alert rows from a cursor, with section headers titled by the list fragment. It
 * tracks the rows checked for deletion by the name in column 1. getView records the list position
 * and supplies a row with a view holder. bindView then positions the cursor, binds the holder,
 * sets the checkbox from checkedNames and has the fragment's BitmapManager load the thumbnail from
 * column 9. getCheckedNames and getCheckedCount expose the checked set.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.util.BitmapManager;

import java.util.ArrayList;

final class ShoppingAlertListAdapter extends SectionCursorAdapter
{
	final ShoppingAlertListFragment listFragment;
	
	private Activity activity;	
	private int selectedPosition = -1;
	private int imageWidth;
	private int imageHeight;
	private int lastPosition;

	ArrayList<String> checkedNames = new ArrayList<String>();
		
	public ShoppingAlertListAdapter(ShoppingAlertListFragment listFragment, Context context, Cursor cursor, int sectionColumn)
	{
		super(context, cursor, sectionColumn);
		this.listFragment = listFragment;
		
		activity = (Activity) context;
		
		// The manager is stored on the fragment, so the fragment and this adapter share it; its
		// placeholder shows until a thumbnail loads, and the image size comes from integer
		// resources.
		listFragment.bitmapManager = new BitmapManager(listFragment.getActivity());
		listFragment.bitmapManager.setPlaceholder(BitmapFactory.decodeResource(context.getResources(), R.drawable.tab_background_trans));    
		imageWidth = context.getResources().getInteger(R.integer.image_width);
		imageHeight = context.getResources().getInteger(R.integer.image_height);     
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		lastPosition = position;
		
		View view = convertView;
		
		if (view == null)
		{
			view = activity.getLayoutInflater().inflate(R.layout.row_for_shopping_alert_list_item, null);
			
			ShoppingAlertListViewHolder viewHolder = new ShoppingAlertListViewHolder(view);
			view.setTag(viewHolder);
		}
		else
		{	
			ShoppingAlertListViewHolder viewHolder = (ShoppingAlertListViewHolder) view.getTag();
		}
		
		return super.getView(position, view, parent);
	}
	
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		return null;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor)
	{
		if (view != null)
		{
			int pos = getSectionForPosition(lastPosition);
			cursor.moveToPosition(pos);
			
			ShoppingAlertListViewHolder viewHolder = (ShoppingAlertListViewHolder) view.getTag();
			viewHolder.setPosition(lastPosition, selectedPosition);
			
			// The fragment's current swipe state is copied onto every holder that is bound.
			Boolean status = listFragment.isSwipeActive();
			AppLog.logMessage("ViewHolderShoppingAlerList", "setSwipeStatus()");
			viewHolder.swiped = status;					

			String name = cursor.getString(1);
			// The name travels on the checkbox tag, so the listener reads the name of the row
			// bound at click time; a click toggles that name in checkedNames, which never holds
			// duplicates.
			viewHolder.deleteCheckBox.setTag(name);
			viewHolder.deleteCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = v.getTag().toString();
					
					if (!TextUtils.isEmpty(name)) {
						if (checkedNames.contains(name)) {
							checkedNames.remove(name);
						} else {
							checkedNames.add(name);
						}
					}
				}
			});
			
			// Rows are recycled, so the checkbox state is reset from checkedNames on every bind
			// instead of being kept on the view.
			if (checkedNames.contains(name))
			{
				viewHolder.deleteCheckBox.setChecked(true);
	    	}
	    	else
	    	{
	    		viewHolder.deleteCheckBox.setChecked(false);
	    	}
			
			viewHolder.bindView(cursor, view);
			
			String mobileThumbnailUrl = cursor.getString(9);
			listFragment.bitmapManager.display(mobileThumbnailUrl, viewHolder.logoView, imageWidth, imageHeight);
		}
	}

	@Override
	public final String getSectionTitle(Object sectionTitle)
	{
		return listFragment.getSectionTitle((String) sectionTitle);
	}

	public final void setSelectedPosition(int position)
	{
		selectedPosition = position;
	}
	
	// Checked names as a comma-separated list without spaces
	public final String getCheckedNames() {
		// ArrayList.toString gives "[a, b]", which is reduced here to "a,b"; spaces inside a name
		// are stripped too, so "Big Sale" becomes "BigSale", and an empty list gives "".
		String result = checkedNames.toString();
		result = result.replace("[", "");
		result = result.replace("]", "");
		result = result.replace(" ", "");
		return result;

	}
	
	public final int getCheckedCount() {
		return checkedNames.size();
	}
}
