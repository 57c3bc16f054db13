/*
 * Shows a product row with a title, formatted price and seller count read from cursor columns 3, 7
 * and 8. The public logo view is left to the caller.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;

public class SellersViewHolder {

    public ImageView logo;
    private TextView title;
    private TextView sellersInfo;
    private TextView dealPrice;
    private int position;
    private int viewType;

    // constructor
    public SellersViewHolder(View convertView) {
        logo = (ImageView) convertView.findViewById(R.id.ImageView_deals_logo);
        title = (TextView) convertView.findViewById(R.id.TextView_deals_title);
        sellersInfo = (TextView) convertView.findViewById(R.id.TextView_sellers_info);
        dealPrice = (TextView) convertView.findViewById(R.id.TextView_deal_price);
    }

    // setter's
    public final void setPositionAndViewType(int position, int viewType) {
        this.position = position;
        this.viewType = viewType;
    } // End of : setPositionAnViewType method

    // for populating our views
    public final void bind(Cursor cursor, View view) {
        Resources res = view.getContext().getResources();
        title.setText(cursor.getString(3));

        String sellPrice = cursor.getString(7);
        // The price is formatted before the empty and zero tests, so both checks see the
        // getPrettyPrice output; an empty result or "$0.00" hides the price.
        sellPrice = UiUtils.getPrettyPrice(sellPrice);

        if (!TextUtils.isEmpty(sellPrice) && !sellPrice.equalsIgnoreCase("$0.00")) {
            dealPrice.setVisibility(View.VISIBLE);
            dealPrice.setText(sellPrice);
        } else {
            dealPrice.setVisibility(View.GONE);
        }

        String sellers = cursor.getString(8);

        // When column 8 is present it must hold a decimal integer, or parseInt throws. With "1"
        // the text reads the from label, "1", a space and the seller label; with "4" it uses the
        // sellers label. Zero, a negative count or an empty value leaves the previous text in
        // place.
        if (!TextUtils.isEmpty(sellers)) {
            int totalSellers = Integer.parseInt(sellers);
            if (totalSellers == 1 && totalSellers != 0) {
                sellersInfo.setText(res.getString(R.string.label_from)
                        + cursor.getString(8)
                        + " " + res.getString(R.string.label_seller));
            } else if (totalSellers > 1) {
                sellersInfo.setText(res.getString(R.string.label_from)
                        + cursor.getString(8)
                        + " " + res.getString(R.string.label_sellers));
            }
        }
    } // End of : bind method

} // End of : SellersViewHolder
