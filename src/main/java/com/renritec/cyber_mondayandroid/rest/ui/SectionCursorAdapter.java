/*
 * Turns a cursor into a list with a header row before each run of equal values in one column, and
 * maps list positions to cursor rows. calculateSectionHeaders scans the cursor and records the
 * list position of each header; getItemViewType, getItem, getSectionForPosition and getView all
 * consult that map. A data-set observer and changeCursor recompute the map whenever the data
 * changes. Subclasses supply row layouts and binding, and may override getSectionTitle to replace
 * header text.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public abstract class SectionCursorAdapter extends CursorAdapter implements
		SectionIndexer {

	private final LayoutInflater inflater;     
    private final int headerLayoutId = R.layout.list_header;
    private int sectionColumn;
    
    /**
     * Keys are the list positions of header rows in ascending insertion order, and values are the
     * column value for that run; getSectionForPosition depends on that order.
     */
    LinkedHashMap<Integer, String> sectionHeaders = new LinkedHashMap<Integer, String>();
    /**
     * Holds the first character of every row's non-empty label, one entry per row rather than per
     * header: labels Apple, Avocado, Banana give A, A, B.
     */
    ArrayList<String> sectionLetters = new ArrayList<String>();
    private String[] sectionLabels;

	/**
	 * Keeps the headers in step with the cursor's contents; invalidation clears both lists before
	 * recalculating, while sectionLabels keeps the array built last.
	 */
	private DataSetObserver cursorObserver = new DataSetObserver() {
    	@Override
		public final void onChanged() {
			calculateSectionHeaders();
			buildSectionLabels();
		}

		@Override
		public final void onInvalidated() {
			sectionHeaders.clear();
			sectionLetters.clear();
			calculateSectionHeaders();
		}
	};

	public SectionCursorAdapter(Context context, Cursor cursor, int sectionColumn) {
		super(context, cursor);
        this.sectionColumn = sectionColumn;
        inflater = LayoutInflater.from(context);
        
        if (cursor != null) {
            calculateSectionHeaders();
            buildSectionLabels();
            cursor.registerDataSetObserver(cursorObserver);
		}
	}
    
    private void calculateSectionHeaders()
    {
		try
		{
	        Cursor cursor = getCursor();
	        int count=0;
            String oldheader = "";
	        if(cursor != null){
                sectionHeaders.clear();
                sectionLetters.clear();
                // Rewinds to before the first row so the loop starts at row 0 wherever earlier
                // binding left the cursor.
                cursor.moveToPosition(-1);
	            int position = 0;
	            while (cursor.moveToNext()) {
                    String sectionLabel = cursor.getString(sectionColumn);
                    if (!sectionLabel.equals(oldheader)) {
                        // A header's list position is its first row's cursor position plus the
                        // number of headers already placed. Labels A, A, B put a header for A at 0
                        // and for B at 2 + 1 = 3, so rows sit at 1, 2 and 4, and getCount returns
                        // 3 + 2 = 5.
                        sectionHeaders.put(position + count, sectionLabel);
                        count += 1;
                        oldheader = sectionLabel;
		            }
		            
		            // To collect the first letter for quick navigation
		            String temp = cursor.getString(sectionColumn);
		            if (!TextUtils.isEmpty(temp)) {
		            	temp = temp.substring(0, 1);
		            	
		            	sectionLetters.add(temp);
		            }
		            
                    position++;
                }
            }
    	}
    	catch (Exception ex)
    	{
    		// Any exception, including one from a null label, is logged and leaves the headers and
    		// letters filled only up to the failing row.
    		AppLog.logErrorWithException(SectionCursorAdapter.class.getSimpleName(), "calculateSectionHeaders()", ex);
    	}
    }

    /**
     * Must run after calculateSectionHeaders, because it copies that method's letters for
     * getSections.
     */
    private void buildSectionLabels() {
    	sectionLabels = new String[sectionLetters.size()];
    	sectionLetters.toArray(sectionLabels);
	}
    
    @SuppressWarnings("unused")
	public String getSectionTitle(Object sectionTitle) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null item (no cursor data) is shown as an empty header row.
		View view = null;
		
		if (getItemViewType(position) == 1)
		{
			Cursor c = (Cursor) getItem(position);
			
			if (c == null)
			{
				view = inflater.inflate(headerLayoutId, null);
			}
			else
			{
				// pos is the cursor row with header rows removed; the base CursorAdapter moves to
				// it and binds it.
				int pos = getSectionForPosition(position);
				c.moveToPosition(pos);
				
				view = super.getView(pos, convertView, parent);
			}
		}
		else
		{
            TextView textView = (TextView) inflater.inflate(headerLayoutId, null);
            view = textView;
			// Header rows are inflated fresh each time, ignoring convertView, and show
			// getSectionTitle's text when it returns non-null, otherwise the raw column value.
			String label = sectionHeaders.get(position);
			String title = getSectionTitle(label);
            textView.setText(title!=null?title:label);     
		}

		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return super.getCount() + sectionHeaders.size();
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == 1 ? true : false;
	}

	@Override
	public int getPositionForSection(int section) {
		// Treats the argument as a list position: a header position gives the next position, any
		// other position comes back unchanged, and getItemViewType uses that difference to tell
		// headers apart.
		return sectionHeaders.containsKey(section) ? section + 1 : section;
	}
	
	@Override
	public int getSectionForPosition(int position) {
		int count = 0;
        Iterator<Integer> iterator = sectionHeaders.keySet().iterator();
        // Counts the headers placed before this position, stopping at the first one at or after
        // it, and subtracts them to get the cursor row: with headers at 0 and 3, position 4 gives
        // 4 - 2 = 2 and position 1 gives 1 - 1 = 0.
        while ((iterator.hasNext()) && (position > iterator.next()))
        {
            count += 1;
        }
        
        return position - count;
	}

	@Override
	public Object[] getSections() {
		return sectionLabels;
	}

	// Item rows are looked up at their cursor position, without the header rows
	@Override
	public Object getItem(int position) {
		if (getItemViewType(position) == 1)
		{
			return super.getItem(getSectionForPosition(position));
		}
		
		return super.getItem(position);
	}

	@Override
	public int getItemViewType(int position) {
		// 1 marks a cursor row and 0 a header row.
		return position == getPositionForSection(position) ? 1 : 0;
	}

	// Call through to cursor
	@Override
	public void changeCursor(Cursor cursor) {
		// Any exception from unregistering is ignored, so the swap goes ahead regardless; headers
		// are recomputed before the new cursor is observed.
		if (getCursor() != null) {
			try {
				getCursor().unregisterDataSetObserver(cursorObserver);
			} catch (Exception ex) {
			}
		}

		super.changeCursor(cursor);
        
        calculateSectionHeaders();
        buildSectionLabels();

		if (cursor != null) {
			cursor.registerDataSetObserver(cursorObserver);
		}
	}
}
