/*
 * Binds history rows from a cursor into list rows, each with a delete checkbox, and keeps the ids
 * the user has ticked. The constructor creates the image loader and stores it on HistoryFragment's
 * imageManager. getView records the position and tags new rows with a HistoryRowHolder before
 * deferring to the superclass, and bindView fills the holder, the checkbox state and the image.
 * getSelectedIdList and getSelectedCount read the ticked ids back, and section titles are
 * formatted by the fragment.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.util.BitmapManager;

import java.util.ArrayList;

/**
 * Cursor adapter to show the history list.
 * 
 */
final class HistoryCursorAdapter extends SectionCursorAdapter {
    /**
     * Desired image width.
     */
    private int imageWidth;

    /**
     * Desired image height.
     */
    private int imageHeight;

    /**
     * Application context.
     */
    private Activity activity;

    /**
     * Index of selected row.
     */
    private int selectedPosition = -1;

    /**
     * Selected ids to delete.
     */
    ArrayList<String> selectedIds;

    /**
     * Temporary view index used during recycling.
     */
    private int position;

    /**
     * Current fragment.
     */
    final HistoryFragment fragment;

    /**
     * Constructor.
     * 
     * @param fragment Parent fragment.
     * @param context Application context.
     * @param cursor Cursor data.
     * @param flags For custom functionality.
     */
    public HistoryCursorAdapter(HistoryFragment fragment, Context context, Cursor cursor, int flags) {
        // The cursor passed here is shown from the start.
        super(context, cursor, flags);
        this.fragment = fragment;
        activity = (Activity) context;
        // The fragment and this adapter share this loader through imageManager; building a new
        // adapter replaces it.
        fragment.imageManager = new BitmapManager(fragment.getActivity());
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.tab_background_trans);
        fragment.imageManager.setPlaceholder(b);
        imageWidth = context.getResources().getInteger(R.integer.image_width);
        imageHeight = context.getResources().getInteger(R.integer.image_height);
        // Ticked ids live in the adapter, so they are kept across rebinding and scrolling for as
        // long as this adapter exists.
        selectedIds = new ArrayList<String>();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Saved for bindView, which gets no position argument, so it must be set before
        // super.getView below.
        this.position = position;
        if (convertView == null) {
            // bindView casts the tag back to HistoryRowHolder, so every row must be inflated and
            // tagged here first.
            convertView = activity.getLayoutInflater().inflate(R.layout.row_for_history, null);
            HistoryRowHolder holder = new HistoryRowHolder(convertView);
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
            // position.
            cursor.moveToPosition(getSectionForPosition(position));
            HistoryRowHolder holder = (HistoryRowHolder) view.getTag();
            holder.setPositionAndViewType(position, selectedPosition);
            // The holder is told on every bind whether the fragment's swipe mode is active.
            holder.setSwipeStatus(fragment.isSwipeActive());
            SharedPreferences preference = PreferencesHelper.getPreferences(fragment.getActivity());
            String id;
            // With a stored login id and SEND_ALL_HISTORY_ONCE true, the row id comes from column
            // 1; otherwise, including when either value is missing, it comes from column 0. For
            // example, logged in with the flag false gives column 0.
            if (preference.getString("JALNOZA_LOGIN_ID", null) != null
                    && preference.getBoolean("SEND_ALL_HISTORY_ONCE", false)) {
                id = cursor.getString(1);
            } else {
                id = cursor.getString(0);
            }
            // The listener reads the id from this tag instead of capturing it, so it always acts
            // on the row the view currently shows.
            holder.deleteCheckBox.setTag(id);
            holder.deleteCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String datas = v.getTag().toString();

                    // An empty id is never recorded.
                    if (!TextUtils.isEmpty(datas)) {
                        // Each click toggles the id, removing it if present and adding it
                        // otherwise, so clicks never add the same id twice.
                        if (selectedIds.contains(datas)) {
                            selectedIds.remove(datas);
                        } else {
                            selectedIds.add(datas);
                        }
                    }

                }
            });

            // A reused row view keeps the checkbox state of its previous row, so the state is
            // reset from selectedIds on every bind.
            if (selectedIds.contains(id)) {
                holder.deleteCheckBox.setChecked(true);
            } else {
                holder.deleteCheckBox.setChecked(false);
            }

            holder.bind(cursor, view);
            // Column 5 holds the image URL; a null or empty value falls back to a fixed no-image
            // URL.
            String url = cursor.getString(5);
            if (TextUtils.isEmpty(url)) {
                url = "http://api.shop.example/NO_IMAGE_200x200.png ";
            }

            fragment.imageManager.display(url, holder.logo, imageWidth, imageHeight);
        }
    }

    @Override
    public final String getSectionTitle(Object object) {
        // The section object is cast to String, so the superclass must pass section values as
        // strings; the fragment does the formatting.
        String title = (String) object;
        return fragment.formatSectionTitle(title);
    }

    /**
     * @param position The position to set.
     */
    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * @return Selected ids joined by commas.
     */
    public final String getSelectedIdList() {
        // ArrayList.toString gives "[12, 34]", and removing the brackets and every space yields
        // "12,34"; an empty list gives an empty string, and spaces inside an id are removed too.
        String selectedIdsString = selectedIds.toString();
        selectedIdsString = selectedIdsString.replace("[", "");
        selectedIdsString = selectedIdsString.replace("]", "");
        selectedIdsString = selectedIdsString.replace(" ", "");
        return selectedIdsString;

    }

    /**
     * @return Number of selected ids.
     */
    public final int getSelectedCount() {

        // Counts ticked ids only, whether or not they are still in the cursor.
        return selectedIds.size();
    }

}
