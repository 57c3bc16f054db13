package com.renritec.cyber_mondayandroid.rest.ui;

import android.view.View;

import com.renritec.cyber_mondayandroid.rest.holders.StoreViewHolder2;

/**
 * Store row holder, created in StoreLocationAdapter.getView.
 */
final class StoreLocationViewHolder extends StoreViewHolder2
{
	public StoreLocationViewHolder(View root)
	{
		super(root);
	}
}
