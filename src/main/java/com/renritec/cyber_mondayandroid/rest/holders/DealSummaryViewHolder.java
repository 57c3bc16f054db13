/*
 * Looks up a deal row's logo, title, price and shipping views once at construction, then on each
 * bind fills the text views from fixed cursor columns. The logo is public and bind never sets it,
 * so whoever owns the holder must load the image. Shipping labels come from string resources
 * reached through the row view passed to bind.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;

public class DealSummaryViewHolder {

    public ImageView logo;
    private TextView title;
    private TextView dealPrice;
    private TextView shippingInfo;
    private int position;
    private int viewType;

    // constructor
    public DealSummaryViewHolder(View convertView) {
        logo = (ImageView) convertView.findViewById(R.id.ImageView_deals_logo);
        title = (TextView) convertView.findViewById(R.id.TextView_deals_title);
        dealPrice = (TextView) convertView.findViewById(R.id.TextView_deal_price);
        shippingInfo = (TextView) convertView
                .findViewById(R.id.TextView_shipping_info);

    }

    // setter's
    public final void setPositionAndViewType(int position, int viewType) {
        this.position = position;
        this.viewType = viewType;
    } // End of : setPositionAnViewType method

    // for populating our views
    public final void bind(Cursor cursor, View view) {
        // The title comes from column 15; together with columns 20 and 26 this fixes the order the
        // cursor's projection must keep.
        title.setText(cursor
                .getString(15));

        String shipping = cursor
                .getString(20);

        // Missing shipping makes the line INVISIBLE, which keeps its space in the layout, whereas
        // a missing or zero price uses GONE and collapses it.
        if (!TextUtils.isEmpty(shipping)) {
            shippingInfo.setVisibility(View.VISIBLE);
            // Only the exact text "$0", ignoring case, counts as free shipping; a value such as
            // "$5" shows the shipping label followed by "$5".
            if (shipping.equalsIgnoreCase("$0")) {
                shippingInfo.setText(view.getContext().getResources()
                        .getString(R.string.label_free_shipping));
            } else {
                shippingInfo.setText(view.getContext().getResources()
                        .getString(R.string.label_shipping) + shipping);
            }
        } else {
            shippingInfo.setVisibility(View.INVISIBLE);
        }

        String sellPrice = cursor.getString(26);

        if (!TextUtils.isEmpty(sellPrice)) {

            // The zero check below compares the text returned by getPrettyPrice, so the price view
            // is removed when that text is "$0.00".
            sellPrice = UiUtils.getPrettyPrice(sellPrice);

            if (!sellPrice.equalsIgnoreCase("$0.00")) {
                // Visibility is set on both branches, so if the same holder is bound again, a
                // price hidden for an earlier record shows once more.
                dealPrice.setVisibility(View.VISIBLE);
                dealPrice.setText(sellPrice);
            } else {
                dealPrice.setVisibility(View.GONE);
            }

        } else {
            dealPrice.setVisibility(View.GONE);
        }
    } // End of : bind method

} // End of : DealSummaryViewHolder
