/*
 * Store row holder that adds nothing to StoreStockViewHolder; it gives StoreLocationAdapter a type
 * of its own to create and cast.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.view.View;

import com.renritec.cyber_mondayandroid.rest.holders.StoreStockViewHolder;

final class StoreLocationViewHolder extends StoreStockViewHolder
{
	public StoreLocationViewHolder(View root)
	{
		super(root);
	}
}
