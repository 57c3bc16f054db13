/*
 * Binds a store row: the store name from column 31 goes into both name views, the formatted price
 * from column 34 into the price view, and the store count from column 33 with a singular or plural
 * label. The logo, logo container and name views are public, so the caller can reach them too.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;

public class StoreViewHolder {

    public ImageView logo;
    public FrameLayout logoContainer;
    public TextView storeName;
    public TextView localStoreName;
    private TextView storeCount;
    private TextView price;
    private int position;
    private int viewType;

    public StoreViewHolder(View convertView) {
        logo = (ImageView) convertView.findViewById(R.id.ImageView_store_logo);
        storeName = (TextView) convertView.findViewById(R.id.TextView_store_name);
        localStoreName = (TextView) convertView
                .findViewById(R.id.TextView_store_name_local);
        storeCount = (TextView) convertView.findViewById(R.id.TextView_store_count);
        price = (TextView) convertView.findViewById(R.id.TextView_price);
        logoContainer = (FrameLayout) convertView.findViewById(R.id.FrameLayout_logo_container);
    }

    // setter's
    public final void setPositionAndViewType(int position, int viewType) {
        this.position = position;
        this.viewType = viewType;
    } // End of : setPositionAnViewType method

    // for populating our views
    public final void bind(Cursor cursor, View view) {

        String store_name = cursor.getString(31);

        // A null name becomes empty, so storeName is always overwritten. localStoreName is written
        // only for a non-empty name and otherwise keeps its earlier text.
        if (TextUtils.isEmpty(store_name)) {
            store_name = "";
        }

        storeName.setText(store_name);

        if (!TextUtils.isEmpty(store_name)) {
            if (TextUtils.isEmpty(store_name)) {
                store_name = "";
            }
            localStoreName.setText(store_name);
        }

        String sellPrice = cursor
                .getString(34);

        // An empty price leaves the price view with its earlier text.
        if (!TextUtils.isEmpty(sellPrice)) {
            sellPrice = UiUtils.getPrettyPrice(sellPrice);
            price.setText(sellPrice);
        }

        String offersCount = cursor
                .getString(33);

        // Column 33 must be non-null and a decimal integer, or parseInt throws. Counts of one or
        // less, including zero, use the singular label, so "0" gives "0" plus a space and the
        // store label, while "3" uses the stores label.
        if (Integer.parseInt(offersCount) <= 1) {
            offersCount += " "
                    + view.getContext().getResources().getString(R.string.label_store);
            storeCount.setText(offersCount);
        } else {
            offersCount += " "
                    + view.getContext().getResources().getString(R.string.label_stores);
            storeCount.setText(offersCount);
        }
    } // End of : bind method
} // End of : StoreViewHolder
