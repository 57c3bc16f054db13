/*
 * Category row holder that adds nothing to CategoryViewHolder; it gives the adapter its own type
 * to create and cast.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.view.View;

import com.renritec.cyber_mondayandroid.rest.holders.CategoryViewHolder;

final class ShoppingAlertCategoryViewHolder extends CategoryViewHolder
{		
	public ShoppingAlertCategoryViewHolder(View root)
	{
		super(root);
	}
}
