/*
 * Binds one retailer offer row. The review count, offer price and base price come from fixed
 * cursor columns, while the logo, container, vendor name and rating views are public and filled by
 * the caller. bind only changes text and visibility for the fields it owns, reaching string
 * resources through the row view's context.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritec.cyber_mondayandroid.R;

public class RetailerViewHolder {

    public ImageView logo;
    public FrameLayout container;
    public TextView vendorName;
    public ImageView rating;
    private TextView reviews;
    private TextView price;
    private TextView baselinePrice;
    private TextView taxShipping;

    private LinearLayout basePriceLayout;
    private int position;
    private int viewType;

    // constructor
    public RetailerViewHolder(View convertView) {
        logo = (ImageView) convertView
                .findViewById(R.id.ImageView_retailer_logo);

        rating = (ImageView) convertView.findViewById(R.id.ImageView_rating);
        reviews = (TextView) convertView.findViewById(R.id.TextView_reviewes);
        price = (TextView) convertView.findViewById(R.id.TextView_price);
        baselinePrice = (TextView) convertView
                .findViewById(R.id.TextView_baseline_price);

        vendorName = (TextView) convertView
                .findViewById(R.id.TextView_vender_name);

        taxShipping = (TextView) convertView
                .findViewById(R.id.TextView_tax_shipping);

        basePriceLayout = (LinearLayout) convertView
                .findViewById(R.id.LinearLayout_base_price);

        // The container is exposed publicly alongside the logo, vendor name and rating, and bind
        // never touches any of them.
        container = (FrameLayout) convertView.findViewById(R.id.FrameLayout01);
    }

    // setter's
    public final void setPositionAndViewType(int position, int viewType) {
        this.position = position;
        this.viewType = viewType;
    } // End of : setPositionAnViewType method

    // for populating our views
    public final void bind(Cursor cursor, View view) {
        Resources res = view.getContext().getResources();
        String offersCount = cursor.getString(7);

        // When column 7 is non-empty it must hold a decimal integer, or parseInt throws
        // NumberFormatException. A count of "3" shows "3" followed by the reviews label, while
        // zero or a negative count hides the line.
        if (!TextUtils.isEmpty(offersCount)) {
            if (Integer.parseInt(offersCount) > 0) {
                reviews.setVisibility(View.VISIBLE);
                reviews.setText(offersCount + res.getString(R.string.label_reviewes));
            } else {
                reviews.setVisibility(View.GONE);
            }

        } else {
            reviews.setVisibility(View.GONE);
        }

        String offerPrice = cursor.getString(3);

        // The price is shown raw, without prettifying, and only when present; an empty value
        // clears the text.
        if (!TextUtils.isEmpty(offerPrice)) {
            // Column 3 is used as stored, with no call to UiUtils formatting.
            price.setText(offerPrice);
        } else {
            price.setText("");
        }

        String base_price = cursor.getString(4);

        // An empty base price hides the base-price layout and the tax/shipping line. A present
        // base price makes them visible again.
        if (!TextUtils.isEmpty(base_price)) {
            // The base price text is written only when present. When the value is empty the layout
            // is hidden and keeps its last text, which cannot be seen while it is GONE.
            baselinePrice.setText(base_price);
            taxShipping.setVisibility(View.VISIBLE);
            basePriceLayout.setVisibility(View.VISIBLE);
        } else {
            taxShipping.setVisibility(View.GONE);
            basePriceLayout.setVisibility(View.GONE);
        }

    } // End of : bind method

} // End of : RetailerViewHolder
