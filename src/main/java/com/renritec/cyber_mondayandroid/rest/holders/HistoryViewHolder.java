/*
 * Renders one row of the recent-history list, where the record type in column 21 picks a news,
 * product-scan, QR-code or wish-alert layout over one shared set of views. Each branch sets or
 * clears nearly every text view, so a rebound row does not keep text from a record of another
 * type. After the type branch, the flag stored by setSwipeStatus decides whether the row shows its
 * arrow or a delete checkbox. The logo and checkbox are public, so the caller can load the image
 * and read the selection.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;

public class HistoryViewHolder {

    public ImageView logo;
    public CheckBox deleteCheckBox;
    private TextView title;
    private TextView dealPrice;
    private TextView plusSign;
    private TextView shippingInfo;
    private TextView tagName;
    private TextView publishBy;
    private ImageView rowArrow;
    private int position;
    private int viewType;
    /**
     * bind unboxes this flag, so setSwipeStatus must have stored a non-null value before bind
     * runs.
     */
    private Boolean swipeStatus;

    // constructor
    public HistoryViewHolder(View convertView) {
        title = (TextView) convertView.findViewById(R.id.TextView_deals_title);
        rowArrow = (ImageView) convertView.findViewById(R.id.imageView_row_arrow);
        dealPrice = (TextView) convertView.findViewById(R.id.TextView_deal_price);
        plusSign = (TextView) convertView.findViewById(R.id.TextView_plus_sign);
        shippingInfo = (TextView) convertView.findViewById(R.id.TextView_shipping_info);
        publishBy = (TextView) convertView.findViewById(R.id.TextView_publish_by);
        tagName = (TextView) convertView.findViewById(R.id.TextView_tag_name);
        deleteCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox_row_delete);
        logo = (ImageView) convertView.findViewById(R.id.ImageView_logo);
    }

    public final void setSwipeStatus(Boolean status) {
        AppLog.logMessage("ViewHolderHistory", "setSwipeStatus()");
        swipeStatus = status;
    } // End of : setSwipeStatus

    // setter's
    public final void setPositionAndViewType(int position, int viewType) {
        this.position = position;
        this.viewType = viewType;
    } // End of : setPositionAnViewType method

    // for populating our views
    public final void bind(Cursor cursor, View view) {
        Resources res = view.getContext().getResources();
        // Column 21 must be non-null because equalsIgnoreCase is called on it. A type matching
        // none of the four names changes no text and only applies the swipe state.
        String recentlySearchedType = cursor.getString(21);
        // News
        if (recentlySearchedType.equalsIgnoreCase("NewsHistory")) {
            title.setText(cursor.getString(4));
            String sellPrice = cursor.getString(6);
            String shipping = cursor.getString(11);
            String vendor = cursor.getString(17);

            tagName.setText(res.getString(R.string.deal_post));
            // In the news branch, a non-zero formatted price also sets the plus sign; a zero or
            // missing price clears both, so the sign never appears without a price.
            if (!TextUtils.isEmpty(sellPrice)) {
                sellPrice = UiUtils.getPrettyPrice(sellPrice);
                if (!sellPrice.equals("$0.00")) {
                    dealPrice.setText(sellPrice);
                    plusSign.setText(res.getString(R.string.sign_plus));
                } else {
                    dealPrice.setText("");
                    plusSign.setText("");
                }
            } else {
                dealPrice.setText("");
                plusSign.setText("");
            }

            if (!TextUtils.isEmpty(shipping)) {
                // Shipping is formatted before the comparison. A result of "$0.00" picks the
                // free-shipping label, and any other result is appended to the shipping label.
                shipping = UiUtils.getPrettyPrice(shipping);
                if (shipping.equals("$0.00")) {
                    shipping = res.getString(R.string.label_free_shipping);
                } else {
                    shipping = res.getString(R.string.label_shipping) + shipping;
                }

                shippingInfo.setText(shipping);
            } else {
                shippingInfo.setText("");
            }

            if (!TextUtils.isEmpty(vendor)) {
                // The general vendor text gives an empty label. Any other vendor has "&amp;"
                // turned into "&" and the from label prepended.
                if (!vendor.equalsIgnoreCase(res.getString(R.string.text_general_vendor))) {
                    // Aquie es donde la cadena se reemplaza
                    vendor = vendor.replaceAll("&amp;", "&");
                    vendor = res.getString(R.string.label_from) + vendor;
                } else {
                    vendor = "";
                }

                publishBy.setText(vendor);

            } else {
                publishBy.setText("");
            }
            // Product scans
        } else if (recentlySearchedType.equalsIgnoreCase("ProductHistory")) {
            // Product scans show only the formatted price from column 6; the plus sign and vendor
            // are cleared further down.
            title.setText(cursor.getString(4));
            tagName.setText(res.getString(R.string.product_scan));
            String sellPrice = cursor.getString(6);

            sellPrice = UiUtils.getPrettyPrice(sellPrice);

            if (!TextUtils.isEmpty(sellPrice) && !sellPrice.equalsIgnoreCase("$0.00")) {
                dealPrice.setText(sellPrice);
            } else {
                dealPrice.setText("");
            }

            String sellers = cursor.getString(19);

            if (!TextUtils.isEmpty(sellers)) {
                // When column 19 is non-empty it must hold a decimal integer, or parseInt throws
                // NumberFormatException. One seller gives the from label, "1" and the seller
                // label; more than one uses the plural label. Zero or a negative count leaves the
                // previous shipping text unchanged.
                int totalSellers = Integer.parseInt(sellers);
                if (totalSellers == 1 && totalSellers != 0) {
                    shippingInfo.setText(res.getString(R.string.label_from) + sellers + res.getString(R.string.label_seller));
                } else if (totalSellers > 1) {
                    shippingInfo.setText(res.getString(R.string.label_from) + cursor.getString(19) + res.getString(R.string.label_sellers));
                }
            } else {
                shippingInfo.setText("");
            }

            plusSign.setText("");
            publishBy.setText("");

            // qr code scan's
        } else if (recentlySearchedType
                .equalsIgnoreCase("QRCodeHistory")) {

            // QR-code entries take their title from column 20 and clear every other text field.
            title.setText(cursor
                    .getString(20));
            tagName.setText(res.getString(R.string.qr_code_scan));
            dealPrice.setText("");
            publishBy.setText("");
            shippingInfo.setText("");
            plusSign.setText("");
        } else if (recentlySearchedType.equalsIgnoreCase("WishHistory")) {
            // Get the category name from its id if that id type is equal to "Category"
            String wishAlertType = cursor.getString(18);
            // Column 18 must be non-null. For a category alert, column 8 holds an id that AppState
            // resolves to a name; if no name comes back, the title keeps whatever it showed
            // before.
            if (wishAlertType.equalsIgnoreCase("Category")) {
                String strCategoryId = cursor.getString(8);
                String strCategoryName = AppState.getCategoryName(view.getContext(), strCategoryId);
                if (!TextUtils.isEmpty(strCategoryName))
                    title.setText(strCategoryName);
            } else {
                title.setText(cursor.getString(4));
            }

            tagName.setText(res.getString(R.string.title_shopping_alert_list));
            plusSign.setText("");
            dealPrice.setText("");
            publishBy.setText("");
            shippingInfo.setText("");
        }


        AppLog.logMessage("ViewHolderHistory", "populateView() : before Updating Ui : itemStatusSwiped = " + swipeStatus);
        // Swiped rows swap the arrow for the delete checkbox. Unswiped rows hide the checkbox and
        // uncheck it, so a selection does not carry over after leaving delete mode.
        if (swipeStatus) {
            AppLog.logMessage("ViewHolderHistory", "populateView() : itemStatusSwiped = " + swipeStatus);
            rowArrow.setVisibility(View.GONE);
            deleteCheckBox.setVisibility(View.VISIBLE);
        } else {
            rowArrow.setVisibility(View.VISIBLE);
            deleteCheckBox.setVisibility(View.GONE);
            deleteCheckBox.setChecked(false);
        }

    } // End of : bind method


} // End of : HistoryViewHolder
