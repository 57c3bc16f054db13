/*
 * A row holder for the local deal details list that adds nothing to LocalDealDetailViewHolder;
 * LocalDealsDetailAdapter creates it and casts row tags to it.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.view.View;

import com.renritec.cyber_mondayandroid.rest.holders.LocalDealDetailViewHolder;

final class LocalDealsDetailViewHolder extends
        LocalDealDetailViewHolder {

    public LocalDealsDetailViewHolder(View itemView) {
        super(itemView);
    }

}
