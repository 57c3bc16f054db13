/*
 * Adapts a cursor of local deal details to list rows, giving each row a LocalDealsDetailViewHolder
 * as its tag and loading the row's image through a BitmapManager. getView stores the requested
 * position in a field, and bindView later reads that field to move the cursor and configure the
 * holder. Image size is worked out once in the constructor: the plain integer resources by
 * default, or the big sizes converted from dp to pixels on large screens or densities above 1.5.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.util.BitmapManager;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;

final class LocalDealsDetailAdapter extends SectionCursorAdapter {

    /**
     * Set by each getView call and read by bindView, so bindView works on the position of the most
     * recent getView call.
     */
    private int position;

    private Activity activity;

    private BitmapManager imageLoader;

    /**
     * Stays -1 until setSelectedPosition is called, and is passed to the holder together with the
     * row position.
     */
    private int selectedPosition = -1;

    final LocalDealsDetailFragment fragment;

    private int imageWidth;

    private int imageHeight;

    private float density;

    public LocalDealsDetailAdapter(LocalDealsDetailFragment localDealsDetailFragment,
            Context context, int flags) {
        super(context, null, flags);
        fragment = localDealsDetailFragment;

        // The context must be an Activity because getView inflates rows through its
        // LayoutInflater; any other context makes this cast throw ClassCastException.
        activity = (Activity) context;

        imageLoader = new BitmapManager(localDealsDetailFragment.getActivity());

        // The placeholder bitmap is decoded once here and handed to the loader.
        imageLoader.setPlaceholder(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.tab_background_trans));

        imageWidth = context.getResources().getInteger(R.integer.image_width);
        imageHeight = context.getResources().getInteger(R.integer.image_height);
        DisplayMetrics displayMetrics = localDealsDetailFragment.getResources().getDisplayMetrics();
        density = displayMetrics.density;

        // Example: with a big width of 100 at density 2.0, applyDimension gives 200 pixels; at
        // density 1.5 or below on a normal screen, the plain integers are used without conversion.
        if (UiUtils.isLargeScreen(localDealsDetailFragment.getResources()) || density > 1.5) {
            imageWidth = context.getResources().getInteger(R.integer.image_width_big);
            imageHeight = context.getResources().getInteger(R.integer.image_height_big);
            imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageHeight,
                    displayMetrics);
            imageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageWidth,
                    displayMetrics);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        this.position = position;

        View v = convertView;
        // A new row gets a holder as its tag; a recycled row keeps the holder it already carries,
        // and bindView reads that holder back.
        if (v == null) {
            LayoutInflater vi = activity.getLayoutInflater();
            v = vi.inflate(R.layout.row_for_local_deals_detail, null);

            LocalDealsDetailViewHolder viewHolder = new LocalDealsDetailViewHolder(v);
            v.setTag(viewHolder);
        } else {
            v.getTag();

        }

        return super.getView(position, v, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Returns null because rows are created in getView instead.
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view != null) {
            // The cursor is moved to the index that getSectionForPosition returns for the stored
            // position, not to the position itself.
            cursor.moveToPosition(getSectionForPosition(position));
            LocalDealsDetailViewHolder holder = (LocalDealsDetailViewHolder) view.getTag();

            holder.setPositionAndViewType(position, selectedPosition);
            holder.bind(cursor, view);

            // Column index 8 is read as the URL for the loader, so the cursor's columns must keep
            // that order.
            String imageUrl = cursor.getString(8);

            // This is the same test as in the constructor, so the logo is resized only when the
            // sizes were converted to pixels; otherwise it keeps the layout's own size.
            if (UiUtils.isLargeScreen(fragment.getResources()) || density > 1.5) {
                holder.logo.getLayoutParams().height = imageHeight;
                holder.logo.getLayoutParams().width = imageWidth;
            }

            this.imageLoader.display(imageUrl, holder.logo, imageWidth, imageHeight);
        }
    }

    @Override
    public String getSectionTitle(Object obj) {
        // Every section title is the empty string.
        return "";
    }

    public void setSelectedPosition(int i) {
        selectedPosition = i;
    }

}
