/*
 * Alert row holder that adds nothing to AlertViewHolder; it gives ShoppingAlertListAdapter a type
 * of its own to create and cast.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.view.View;

import com.renritec.cyber_mondayandroid.rest.holders.AlertViewHolder;

final class ShoppingAlertListViewHolder extends AlertViewHolder
{
	public ShoppingAlertListViewHolder(View root)
	{
		super(root);
	}
}
