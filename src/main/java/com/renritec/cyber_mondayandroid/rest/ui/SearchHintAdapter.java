/*
 * Adapts a cursor of search hints to list rows for SearchDealsFragment. getView inflates
 * row_for_search_hint, tags it with a SearchHintViewHolder, stores the position and hands off to
 * the parent class. bindView moves the cursor to getSectionForPosition of that stored position and
 * binds the holder, also telling it which position is selected.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.renritec.cyber_mondayandroid.R;

final class SearchHintAdapter extends SectionCursorAdapter {

    final SearchDealsFragment fragment;
    /**
     * Set by each getView call and read by bindView, which receives no position of its own, so it
     * holds the row currently being built.
     */
    private int position;
    /**
     * Stays -1 until setSelectedPosition is called, and is passed to every holder with its row
     * position.
     */
    private int selectedPosition = -1;
    private Activity activity;

    public SearchHintAdapter(final SearchDealsFragment fragment, final Context context,
            final int flags) {
        super(context, null, flags);
        this.fragment = fragment;
        activity = (Activity) context;
    }

    @Override
    public final View getView(final int position, View row_view, final ViewGroup parent) {
        this.position = position;

        // Rows are inflated here, so the view handed to the parent class is never null.
        if (row_view == null) {
            row_view = activity.getLayoutInflater().inflate(R.layout.row_for_search_hint, null);
            final SearchHintViewHolder holder = new SearchHintViewHolder(row_view);
            row_view.setTag(holder);
        } else {
             row_view.getTag();
        }     
        return super.getView(position, row_view, parent);
    }

    @Override
    public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return null;
    }

    @Override
    public final void bindView(final View row_view, final Context context, final Cursor cursor) {
        if (row_view != null) {
            cursor.moveToPosition(getSectionForPosition(position));
        	SearchHintViewHolder holder = (SearchHintViewHolder) row_view.getTag();
        	holder.setPositionAndViewType(position, selectedPosition);
            holder.bind(cursor);
        }
    }

    @Override
    public final String getSectionTitle(final Object category) {
        // We don't care about categories here.
        return "";
    }

    public final void setSelectedPosition(final int position) {
        selectedPosition = position;
    }
}
