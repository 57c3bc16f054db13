/*
 * Lists the offers of the product detail screen. The cursor starts empty, arrives later and is
 * capped at limit rows. Column 32 picks one of three layouts and holders for each row.
 * getItemViewType and newView apply the same test, so a recycled view always carries the holder
 * bindView expects. bindView fills the holder and loads that kind's images through one shared
 * BitmapManager at the configured size, and setSelectedPosition marks which row the holders style
 * as selected.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.holders.DealSummaryViewHolder;
import com.renritec.cyber_mondayandroid.rest.holders.RetailerViewHolder;
import com.renritec.cyber_mondayandroid.rest.holders.StoreViewHolder;
import com.renritec.cyber_mondayandroid.rest.util.BitmapManager;

/**
 * Offers of the product detail screen, read from ProductOffersTable with every column. The row
 * kind follows OFFERS_PRIORITY (column 32): "a" a related deal, "b" a retailer offer, "z" a local
 * store.
 */
final class ProductAdapter extends CursorAdapter {
    /**
     * Largest number of rows shown.
     */
    private final int limit;

    /**
     * Index of the selected row; -1 means none.
     */
    private int selectedPosition = -1;

    /**
     * One loader serves all rows and is set up with the transparent tab background as its
     * placeholder.
     */
    private final BitmapManager imageLoader;

    private final int imageWidth;

    private final int imageHeight;

    /**
     * Constructor.
     * 
     * @param fragment Parent fragment (not kept).
     * @param context Activity context.
     * @param limit Largest number of rows shown.
     */
    public ProductAdapter(ProductDetailFragment fragment, Context context, int limit) {
        // Passes no cursor, so the list starts empty.
        super(context, null, 0);
        this.limit = limit;
        imageLoader = new BitmapManager(context);
        imageLoader.setPlaceholder(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.tab_background_trans));
        imageWidth = context.getResources().getInteger(R.integer.image_width);
        imageHeight = context.getResources().getInteger(R.integer.image_height);
    }

    @Override
    public final int getCount() {
        // Caps the visible rows. With 25 offers and limit 10 the list shows 10; with 4 offers it
        // shows 4.
        return Math.min(super.getCount(), limit);
    }

    @Override
    public final int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, 0 to 2.
        return 3;
    }

    /**
     * 0 for a deal row, 1 for a retailer row, 2 for a store row, so recycled rows keep their
     * holder.
     */
    @Override
    public final int getItemViewType(int position) {
        // CursorAdapter.getItem moves the cursor to this position and returns it, so column 32 is
        // read from that row.
        Cursor cursor = (Cursor) getItem(position);
        String priority = cursor.getString(32);
        if ("a".equals(priority)) {
            return 0;
        } else if ("b".equals(priority)) {
            return 1;
        }
        // Any other priority, including null, counts as a store row; for example "z" gives 2.
        return 2;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        // Same test as getItemViewType, so the inflated layout and holder match the view type the
        // list recycles by.
        String priority = cursor.getString(32);
        if ("a".equals(priority)) {
            // Inflated against parent but not attached, so the row keeps its layout parameters and
            // the list adds it itself.
            view = inflater.inflate(R.layout.row_for_product_news, parent, false);
            view.setTag(new DealSummaryViewHolder(view));
        } else if ("b".equals(priority)) {
            view = inflater.inflate(R.layout.row_for_product_retailer, parent, false);
            view.setTag(new RetailerViewHolder(view));
        } else {
            view = inflater.inflate(R.layout.row_for_product_store, parent, false);
            view.setTag(new StoreViewHolder(view));
        }
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // The branch follows the holder's class, not the priority, so the row's kind is the one
        // fixed when newView inflated it.
        Object tag = view.getTag();
        // CursorAdapter has already moved the cursor to the row being bound, so this is the row's
        // list position.
        int position = cursor.getPosition();
        if (tag instanceof DealSummaryViewHolder) {
            DealSummaryViewHolder holder = (DealSummaryViewHolder) tag;
            holder.setPositionAndViewType(position, selectedPosition);
            holder.bind(cursor, view);
            // Column 19 is the deal picture.
            imageLoader.display(cursor.getString(19), holder.logo, imageWidth, imageHeight);
        } else if (tag instanceof RetailerViewHolder) {
            RetailerViewHolder holder = (RetailerViewHolder) tag;
            holder.setPositionAndViewType(position, selectedPosition);
            holder.bind(cursor, view);
            // Columns 1, 2 and 8 are the retailer name, its logo and the rating image.
            holder.vendorName.setText(cursor.getString(1));
            imageLoader.display(cursor.getString(2), holder.logo, imageWidth, imageHeight);
            imageLoader.display(cursor.getString(8), holder.rating, imageWidth, imageHeight);
        } else {
            // A tag that is neither of the other two holders is cast as a store holder.
            StoreViewHolder holder = (StoreViewHolder) tag;
            holder.setPositionAndViewType(position, selectedPosition);
            holder.bind(cursor, view);
            // Column 30 is the store logo.
            imageLoader.display(cursor.getString(30), holder.logo, imageWidth, imageHeight);
        }
    }

    /**
     * @param position The position to set.
     */
    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
}
