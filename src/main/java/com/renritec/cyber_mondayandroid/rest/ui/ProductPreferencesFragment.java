package com.renritec.cyber_mondayandroid.rest.ui;

/**
 * The product preference values the preference screens share. DealsListFragment treats every id
 * in categoryIds that PRODUCT_IDS_SELECTED lacks as unselected when it applies the filter rules;
 * VendorPreferenceFragment marks the vendors found in vendorIds and sets the email toggle from
 * emailEnabled ("1" means email on, as in EMAIL_SELECTED).
 */
public final class ProductPreferencesFragment {

    /**
     * Ids of all product categories offered: the deals' category ids, which the filter rules name
     * as cid. Each id is looked for with String.contains, so no id may be part of another.
     */
    static String[] categoryIds = {"10",
        "20",
        "30",
        "40"
    };

    /**
     * Comma-joined ids of the selected vendors, as in VENDOR_IDS_SELECTED.
     */
    static String vendorIds = "";

    /**
     * "0" (push) or "1" (email), as in EMAIL_SELECTED; "0" is the default there too.
     */
    static String emailEnabled = "0";
}
