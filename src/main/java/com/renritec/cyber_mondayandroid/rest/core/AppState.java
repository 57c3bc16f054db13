/*
 * Keeps process-wide UI state in static fields that screens read and write directly. It also turns
 * a shopping alert category id into its display name by querying the content provider. The fields
 * hold their initial values when the class loads and keep any change until the process ends;
 * nothing here saves them.
 */
package com.renritec.cyber_mondayandroid.rest.core;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.renritec.cyber_mondayandroid.rest.data.provider.ShoppingAlertCategoryTable;
import com.renritec.cyber_mondayandroid.rest.holders.SearchResult;

import java.util.LinkedList;
import java.util.List;

/**
 * All state is static and mutable, shared across the whole process.
 */
public final class AppState {
	/**
	 * A byte, so it holds -128 to 127; it reads 0 until assigned.
	 */
	public static byte storesCategoryIndex;
	
	public static byte localCategoryIndex;
	
	public static boolean rateUsDialogOffered  = false;

    public static boolean welcomeLoginDialogShown = false;

    public static String lastQuery = "";

    public static String lastCategory = "";

    
    public static int pageSize = 1;

    public static String categoriesRefreshedKey = "iscategoryRefresh";
    
    public static int myDealsCategoryIndex = 0;
    
    public static int onlineCategoryIndex = 1;
    
    public static int columnCount = 1;
	
    public static boolean alertListLandscape = false;

    public static boolean loginDialogPending = false;

    public static boolean pendingLocalDealsFromDealsScreen = false;

    public static int pendingLocalDealsCategoryId = 0;

    public static List<SearchResult> filterRules = new LinkedList<SearchResult>();


    /**
     * A null id becomes the text "null" in the query argument.
     */
    public static String getCategoryName(Context ctx, String id ){

        // Stays empty when the query returns no cursor, so the result is then "".
        String name = "";
        String selection = "SHOPPING_ALERT_CATEGORY_ID=?";
        String[] selectionArgs = { String.valueOf(id) };
        CursorLoader loader = new CursorLoader(ctx, ShoppingAlertCategoryTable.CONTENT_URI, null, selection, selectionArgs, null);
        // loadInBackground runs the query on the calling thread, so call this off the main thread.
        Cursor c = loader.loadInBackground();
        if( c != null ){
            c.moveToFirst();
            // Column 2 is read by position, so it depends on the table's column order; no matching
            // row gives "".
            name = c.getCount() > 0 ? c.getString(2) : "";
            c.close();
        }
        // Trimmed, so leading or trailing spaces in the stored name never reach the caller.
        return name.trim();
    }



}
