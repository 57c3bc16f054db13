/*
 * Holds a search hint row and adds nothing to HintViewHolder; SearchHintAdapter creates and binds
 * it.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.view.View;

import com.renritec.cyber_mondayandroid.rest.holders.HintViewHolder;

final class SearchHintViewHolder extends HintViewHolder {

    public SearchHintViewHolder(final View root_view) {
        super(root_view);
    }
}
