/*
 * A row holder for the local deals list that gives LocalDealsViewHolderBase a separate type and
 * adds no behavior.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.view.View;

import com.renritec.cyber_mondayandroid.rest.holders.LocalDealsViewHolderBase;

final class LocalDealsViewHolder extends LocalDealsViewHolderBase {
	public LocalDealsViewHolder(View itemView) {
		super(itemView);
	}
}
