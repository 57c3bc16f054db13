/*
 * Fills a local deal detail row with title, save text and expiration date from cursor columns 3,
 * 14 and 5, removing each view whose value is empty. The logo view is public, and bind leaves it
 * for the caller to load.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritec.cyber_mondayandroid.R;

public class LocalDealDetailViewHolder {

    public ImageView logo;
    private TextView title;
    private TextView expirationDate;
    private TextView saveText;
    private int position;
    private int viewType;

    public LocalDealDetailViewHolder(View convertView) {
        title = (TextView) convertView.findViewById(R.id.TextView_local_deals_detail_title);
        expirationDate = (TextView) convertView.findViewById(R.id.TextView_expiration_date);
        saveText = (TextView) convertView.findViewById(R.id.TextView_save_text);
        logo = (ImageView) convertView.findViewById(R.id.ImageView_local_deals_detail_logo);

    }

    // setter's
    public final void setPositionAndViewType(int position, int viewType) {
        this.position = position;
        this.viewType = viewType;
    } // End of : setPositionAnViewType method

    // for populating our views
    public final void bind(Cursor cursor, View view) {
        Resources res = view.getResources();
        String titleDeals = cursor.getString(3);

        String saveTextInfo = cursor.getString(14);
        // Each optional field follows the same pattern: when a value is present its text is set
        // and the view made visible, otherwise the view is GONE. A rebind after an empty value
        // therefore shows the view again.
        if (!TextUtils.isEmpty(saveTextInfo)) {
            saveText.setText(saveTextInfo);
            saveText.setVisibility(View.VISIBLE);
        } else {
            saveText.setVisibility(View.GONE);
        }

        // The title is read before the save text but applied after it; the order has no effect
        // because each field touches only its own view.
        if (!TextUtils.isEmpty(titleDeals)) {
            title.setText(titleDeals);
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        String expDate = cursor.getString(5);

        if (!TextUtils.isEmpty(expDate)) {
            // The expiration label is prefixed directly to the raw date text from column 5, with
            // no separator added.
            expDate = res.getString(R.string.label_Expiration) + expDate;
            expirationDate.setText(expDate);
            expirationDate.setVisibility(View.VISIBLE);
        } else {
            expirationDate.setVisibility(View.GONE);
        }
    } // End of : bind method

}
