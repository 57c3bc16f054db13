/*
 * Holds the fixed local deals category ids 4 and 6, which callers compare a selected category
 * against; both differ from the reserved category 5.
 */
package com.renritec.cyber_mondayandroid.rest.core;

/**
 * Local deals category ids the detail screen branches on: the feed indexes of "Local"
 * (AppState.localCategoryIndex, coupons read from the provider) and of "Stores"
 * (AppState.storesCategoryIndex, store coupons that LocalDealsWorker fetches into the reserved
 * category 5, so neither may sit at index 5 in the feed).
 */
public final class LocalDealsCategoryIds {
	public static final int LOCAL_DEALS_CATEGORY_ID_LOCAL = 4;
	public static final int LOCAL_DEALS_CATEGORY_ID_STORES = 6;
}
