package com.renritec.cyber_mondayandroid.rest.ui;

/**
 * The product categories the preferences choose from. DealsListFragment treats every id in
 * categoryIds that PRODUCT_IDS_SELECTED lacks as unselected when it applies the filter rules.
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
}
