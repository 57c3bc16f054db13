/*
 * Holds a search result row and adds nothing to SellersViewHolder; SearchResultsAdapter creates it
 * and reads its logo view.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.view.View;

import com.renritec.cyber_mondayandroid.rest.holders.SellersViewHolder;

final class SearchResultViewHolder extends SellersViewHolder {

    public SearchResultViewHolder(final View root_view) {
        super(root_view);
    }
}
