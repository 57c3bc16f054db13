/*
 * Binds a full deal row: title, posting date, list-price discount, shipping note, sale price and
 * vendor, each read from a fixed cursor column. The constructor resolves every child view once;
 * bind then decides text and visibility per field, using UiUtils for discount and price formatting
 * and string resources from the row view. The public logo is never set by bind and is left to the
 * caller.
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

public class DealViewHolder {

    public ImageView logo;
    private TextView title;
    private TextView dealPrice;
    private TextView publishDate;
    private TextView shippingInfo;
    private TextView publishBy;
    private TextView listPrice;
    private int position;
    private int viewType;

    // constructor
    public DealViewHolder(View convertView) {
        logo = (ImageView) convertView.findViewById(R.id.ImageView_deals_logo);
        title = (TextView) convertView.findViewById(R.id.TextView_deals_title);
        publishDate = (TextView) convertView
                .findViewById(R.id.TextView_publish_date);
        shippingInfo = (TextView) convertView
                .findViewById(R.id.TextView_shipping_info);
        dealPrice = (TextView) convertView.findViewById(R.id.TextView_deal_price);
        publishBy = (TextView) convertView.findViewById(R.id.TextView_publish_by);
        listPrice = (TextView) convertView.findViewById(R.id.TextView_list_price);
    }

    // setter's
    public final void setPositionAndViewType(int position, int viewType) {
        this.position = position;
        this.viewType = viewType;
    } // End of : setPositionAnViewType method

    // for populating our views
    public final void bind(Cursor cursor, View view) {
        Resources res = view.getResources();
        title.setText(cursor
                .getString(13));

        // The date line joins the posted label, the raw column 6 text, a space and the PT_Text
        // resource, in that order.
        publishDate.setText(
                res.getString(R.string.label_posted)
                        + cursor.getString(6)
                        + " "
                        + res.getString(R.string.PT_Text));

        String free_Shipping = cursor.getString(5);
        String shippingType = cursor.getString(21);
        String shippingCode = cursor.getString(22);

        String salePriceValue = cursor.getString(10);
        String originalPriceValue = cursor.getString(23);

        // Set the discount list price on the view
        int discountBetweenSelAndListPrice = UiUtils.getDiscountPercent(originalPriceValue, salePriceValue);
        // The discount comes from the original price in column 23 and the sale price in column 10;
        // a result of zero removes the list-price line.
        if (discountBetweenSelAndListPrice == 0) {
            listPrice.setVisibility(View.GONE);
        } else {
            // For a discount of 25 the format string receives "25%" as its single argument.
            String strListPriceText = String.format(res.getString(R.string.list_price_text), discountBetweenSelAndListPrice + "%");
            listPrice.setText(strListPriceText);
            listPrice.setVisibility(View.VISIBLE);

        }

        // Empty or null shipping removes the line with GONE rather than leaving blank space.
        if (!TextUtils.isEmpty(free_Shipping)) {
            shippingInfo.setVisibility(View.VISIBLE);
            if (free_Shipping.equalsIgnoreCase("$0")) {
                // A "$0" shipping value shows the free-shipping label only when both type and code
                // are present and neither matches any listed value. Otherwise the line is removed
                // instead of claiming free shipping. For example, type "1" with code "500" shows
                // free shipping, while type "2" or code "301" hides it.
                if (shippingType != null && shippingCode != null
                        && !shippingType.equals("2") && !shippingType.equals("0") && !shippingType.equals("10")
                        && !shippingCode.equals("301")
                        && !shippingCode.equals("1401")
                        && !shippingCode.equals("2309")) {
                    shippingInfo.setText(res.getString(R.string.label_free_shipping));
                } else {
                    shippingInfo.setVisibility(View.GONE);
                }
            } else {
                // Non-zero shipping appends the raw column 5 text to the shipping label, e.g.
                // "$4.99" after the label.
                shippingInfo.setText(res.getString(R.string.label_shipping)
                        + free_Shipping);
            }

        } else {
            shippingInfo.setVisibility(View.GONE);
        }

        // Column 10 is the same column read into salePriceValue above.
        String salePrice = cursor.getString(10);

        // A full discount takes precedence and shows the free label; the formatted sale price is
        // considered only when that check fails.
        if (UiUtils.isFullDiscount(originalPriceValue, salePriceValue)) {
            dealPrice.setVisibility(View.VISIBLE);
            dealPrice.setText(res.getString(R.string.label_free));
        } else if (!TextUtils.isEmpty(salePrice)) {
            // Formatting happens before the zero test, so "Hide zero prices" compares the
            // getPrettyPrice output.
            salePrice = UiUtils.getPrettyPrice(salePrice);
            // Hide zero prices
            if (!salePrice.equalsIgnoreCase("$0.00")) {
                dealPrice.setVisibility(View.VISIBLE);
                dealPrice.setText(salePrice);
            } else {
                dealPrice.setVisibility(View.GONE);
            }

        } else {
            dealPrice.setVisibility(View.GONE);
        }

        String publish_by = cursor
                .getString(11);

        // Every path sets the vendor text, so a rebind never leaves an earlier vendor visible;
        // both an empty value and the general vendor string produce empty text.
        if (!TextUtils.isEmpty(publish_by)) {
            // The match against the general vendor text ignores case. Any other vendor has each
            // "&amp;" turned into "&", e.g. "A&amp;B" becomes "A&B".
            if (!publish_by.equalsIgnoreCase(res
                    .getString(R.string.text_general_vendor))) {
                // Aquie es donde la cadena se reemplaza
                publish_by = publish_by.replaceAll("&amp;", "&");
                publishBy.setText(publish_by);
            } else {
                publish_by = "";
                publishBy.setText(publish_by);
            }
        } else {
            publish_by = "";
            publishBy.setText(publish_by);
        }
    } // End of : bind method
} // End of : DealViewHolder
