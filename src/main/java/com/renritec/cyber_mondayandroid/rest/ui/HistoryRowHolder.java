package com.renritec.cyber_mondayandroid.rest.ui;

import android.view.View;

import com.renritec.cyber_mondayandroid.rest.holders.HistoryViewHolder;

/**
 * Class to initialise the view of each row.
 * 
 */
final class HistoryRowHolder extends HistoryViewHolder {
    /**
     * Adds nothing to HistoryViewHolder; it gives rows a holder type in this package.
     */
    public HistoryRowHolder(View convertView) {
        super(convertView);
    }
}
