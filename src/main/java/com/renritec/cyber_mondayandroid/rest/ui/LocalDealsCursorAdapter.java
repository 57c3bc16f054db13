/*
 * Shows the local deals list, one recycled row per store. getView saves the requested position in
 * a field and, when no view is recycled, inflates a row tagged with a LocalDealsViewHolder. It
 * then hands off to the superclass, whose bindView reads the cursor row for that saved position
 * and loads the store logo through the fragment's BitmapManager. The adapter creates
 * fragment.bmpManager and replaces any earlier one. setSelectedPosition marks which row the holder
 * styles as selected.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.util.BitmapManager;

/**
 * Cursor adapter for the local deals list: one row per store, with its logo and deal count.
 */
final class LocalDealsCursorAdapter extends SectionCursorAdapter {
    /**
     * Hosting activity.
     */
    private Activity activity;

    /**
     * Desired image width.
     */
    private int imageWidth;

    /**
     * Desired image height.
     */
    private int imageHeight;

    /**
     * Index of selected row.
     */
    private int selectedPosition = -1;

    /**
     * Temporary view index used during recycling.
     */
    private int position;

    /**
     * Current fragment.
     */
    final LocalDealsFragment fragment;

    /**
     * Constructor.
     * 
     * @param fragment Parent fragment.
     * @param context Hosting activity.
     * @param cursor Rows to show, or null.
     * @param sectionColumn Column of the store's index letter.
     */
    public LocalDealsCursorAdapter(LocalDealsFragment fragment, Context context, Cursor cursor, int sectionColumn) {
        super(context, cursor, sectionColumn);
        this.fragment = fragment;
        activity = (Activity) context;
        // Replaced on each construction. bindView reads the fragment's field when it binds, so it
        // uses whichever manager the fragment holds at that moment.
        fragment.bmpManager = new BitmapManager(fragment.getActivity());

        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.tab_background_trans);
        fragment.bmpManager.setPlaceholder(b);
        // Every row requests its logo at these same resource sizes.
        imageWidth = context.getResources().getInteger(R.integer.image_width);
        imageHeight = context.getResources().getInteger(R.integer.image_height);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // bindView gets no position, so it reads this field.
        this.position = position;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.row_for_local_deals, null);
            LocalDealsViewHolder holder = new LocalDealsViewHolder(convertView);
            convertView.setTag(holder);
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // getView inflates a row whenever none is recycled, so the superclass always gets a
        // non-null convertView from this adapter.
        return null;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        if (view != null) {
            // Uses the position saved by getView, mapped through getSectionForPosition. The two
            // stay in step because the superclass binds inside the getView call that just set the
            // field.
            cursor.moveToPosition(getSectionForPosition(position));

            LocalDealsViewHolder holder = (LocalDealsViewHolder) view.getTag();
            // The holder compares its position with selectedPosition. That value is -1 until
            // setSelectedPosition is called, so no row starts selected.
            holder.setPositionAndViewType(position, selectedPosition);
            holder.bind(cursor, view);
            // Column 11 is LOCAL_DEALS_LOGO.
            String url = cursor.getString(11);
            fragment.bmpManager.display(url, holder.logo, imageWidth, imageHeight);
        }
    }

    /**
     * @param position The position to set.
     */
    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
}
