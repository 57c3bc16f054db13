/*
 * Binds one local deals list row from a cursor: the title comes from column 2 and the deal count
 * from column 9, and each is hidden when empty. The constructor looks up the row's views once, so
 * later calls to bind reuse them without searching the view tree again.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritec.cyber_mondayandroid.R;

/**
 * Local deals row showing a title and a deal count with a singular or plural label.
 */
public class LocalDealsViewHolderBase {

    public ImageView logo;
    private TextView title;
    private TextView numberOfDeals;

    private int position;
    private int viewType;

    public LocalDealsViewHolderBase(View convertView) {
        logo = (ImageView) convertView.findViewById(R.id.ImageView_deals_logo);
        title = (TextView) convertView.findViewById(R.id.TextView_local_deals_title);
        numberOfDeals = (TextView) convertView.findViewById(R.id.TextView_number_of_deals);
    }

    // setter's
    public final void setPositionAndViewType(int position, int viewType) {
        this.position = position;
        this.viewType = viewType;
    } // End of : setPositionAnViewType method

    // for populating our views
    public final void bind(Cursor cursor, View view) {
        Resources res = view.getResources();
        // Read by column position, so the cursor's projection must keep the title at index 2.
        String titleDeals = cursor.getString(2);
        if (!TextUtils.isEmpty(titleDeals)) {
            title.setText(titleDeals);
            title.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a reused row with no title gives up the space.
            title.setVisibility(View.GONE);
        }

        String strNumberOfDeals = cursor.getString(9);
        // A non-empty count must be numeric, or parseInt throws. Only counts above 1 use the
        // plural, so "0" and "1" both get the singular label, and "3" becomes "3" + plural label.
        if (!TextUtils.isEmpty(strNumberOfDeals)) {
            if (Integer.parseInt(strNumberOfDeals) > 1) {
                // The label is appended right after the digits, so any spacing must come from the
                // string resource itself.
                strNumberOfDeals += res.getString(R.string.label_deals);
            } else {
                strNumberOfDeals += res.getString(R.string.label_deal);
            }
            numberOfDeals.setText(strNumberOfDeals);
            numberOfDeals.setVisibility(View.VISIBLE);
        } else {
            numberOfDeals.setVisibility(View.GONE);
        }
    } // End of : bind method

}
