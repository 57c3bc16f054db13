/*
 * Binds deal rows from a cursor into list rows and loads each row's image through a BitmapManager
 * that the constructor creates and stores on the owning DealsListFragment. getView inflates new
 * rows, tags them with a DealsViewHolder and records the list position before deferring to the
 * superclass. bindView has no position argument, so it reads that recorded position to pick the
 * cursor row and to pass the externally set selected position to the holder.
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
 * Cursor adapter for list view.
 * 
 */
final class DealsCursorAdapter extends SectionCursorAdapter {
    /**
     * Application context.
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
    final DealsListFragment fragment;

    /**
     * Constructor.
     * 
     * @param fragment Parent fragment.
     * @param context Application context.
     * @param flags Flags if any.
     */
    public DealsCursorAdapter(DealsListFragment fragment, Context context, int flags) {
        // Starts with no cursor, so rows appear only once a cursor is supplied through the
        // superclass.
        super(context, null, flags);
        this.fragment = fragment;
        activity = (Activity) context;
        // The image loader lives on the fragment's refreshHelper field, so the fragment and this
        // adapter share one instance; building a new adapter replaces it.
        fragment.refreshHelper = new BitmapManager(fragment.getActivity());

        // Decoded once here and handed to the loader as its placeholder image.
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.tab_background_trans);
        fragment.refreshHelper.setPlaceholder(b);
        // Target size for every row image, read from integer resources and passed on each display
        // call.
        imageWidth = context.getResources().getInteger(R.integer.image_width);
        imageHeight = context.getResources().getInteger(R.integer.image_height);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Saved for bindView, which gets no position argument, so it must be set before
        // super.getView below.
        this.position = position;
        if (convertView == null) {
            // bindView casts the tag back to DealsViewHolder, so every row must be inflated and
            // tagged here first.
            convertView = activity.getLayoutInflater().inflate(R.layout.row_for_deals, null);
            DealsViewHolder holder = new DealsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            convertView.getTag();
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        if (view != null) {
            // The cursor is moved to the index getSectionForPosition gives for the saved list
            // position, not to the position itself.
            int sectionPosition = getSectionForPosition(position);
            cursor.moveToPosition(sectionPosition);

            DealsViewHolder holder = (DealsViewHolder) view.getTag();
            holder.setPositionAndViewType(position, selectedPosition);
            holder.bind(cursor, view);
            // Column 2 holds the image URL; the loader scales it to the configured width and
            // height and shows it in the holder's logo view.
            String url = cursor.getString(2);
            fragment.refreshHelper.display(url, holder.logo, imageWidth, imageHeight);
        }
    }

    @Override
    public final String getSectionTitle(Object object) {
        // Every section gets an empty title.
        String str = "";
        return str;
    }

    /**
     * @param position The position to set.
     */
    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
}
