/*
 * Row holder for the deals list that only passes the row view to DealViewHolder.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.view.View;

import com.renritec.cyber_mondayandroid.rest.holders.DealViewHolder;

/**
 * Class to initialise the row views.
 * 
 */
final class DealsViewHolder extends DealViewHolder {
    public DealsViewHolder(View convertView) {
        super(convertView);
    }
}
