package com.renritec.cyber_mondayandroid.rest.core;

/**
 * Local deals category ids the detail screen branches on; 5 is the one LocalDealsWorker
 * fetches store coupons for.
 */
public final class LocalDealsProvider_UID {
	public static final int LOCAL_DEALS_CATEGORY_ID_8 = 8;
	public static final int LOCAL_DEALS_CATEGORY_ID_5 = 5;
}
