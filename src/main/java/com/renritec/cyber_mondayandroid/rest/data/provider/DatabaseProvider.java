/*
 * Exposes the app's SQLite tables through a content provider. uriMatcher turns each URI under the
 * authority into a match code: code >> 3 indexes tableNames, and the low bit marks a request for
 * one row by _id. delete, query and update turn a row URI into an "_id = n" clause through
 * buildSelection. insert and bulkInsert accept only whole-table URIs, and bulkInsert gets its SQL
 * text and column binding from each table class's static helpers. All methods share one database
 * that getDatabase opens on first use; bulkInsert and applyBatch each wrap their work in a single
 * transaction, and only update sends change notifications.
 */
package com.renritec.cyber_mondayandroid.rest.data.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;

import com.renritec.cyber_mondayandroid.rest.core.AppLog;

import java.util.ArrayList;

/**
 * Holds no state besides the cached database. Every CRUD method looks up the match code first and
 * rejects an unmatched URI with IllegalArgumentException.
 */
public class DatabaseProvider extends ContentProvider
{

    /**
     * Tag passed to AppLog for every message this provider logs; it is package-private, so the
     * rest of this package can see it.
     */
    static final String logTag = DatabaseProvider.class.getSimpleName();

    /**
     * Cached handle shared by every provider method. It is null until the first getDatabase call
     * opens it; after that it is reused and this class never closes it.
     */
    private SQLiteDatabase database;

    /**
     * Synchronized so that two first calls on different binder threads cannot both open a helper.
     * The first caller opens the database and every later caller receives the cached instance.
     */
    private synchronized SQLiteDatabase getDatabase(Context context)
    {
        SQLiteDatabase result;
        if (database != null)
        {
            result = database;
        } else
        {
            // The file name is fixed here, so every call opens the same database file through
            // DatabaseHelper, which receives this provider and the context.
            database = (new DatabaseHelper(this, context, "TechDealsDB.db")).getWritableDatabase();
            if (database != null)
            {
                // Locking is turned on only for a database that was actually returned; a null
                // result leaves the cache empty, so the next call tries to open it again.
                database.setLockingEnabled(true);
            }

            result = database;
        }

        return result;
    }

    /**
     * Static matcher, filled once in the static block below. Unmatched URIs yield NO_MATCH (-1),
     * which every switch sends to its default branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public static final Uri integrityCheckUri = Uri.parse("content://com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider/integrityCheck");

    // Match codes: the table index in tableNames is (code >> 3), the low bit marks a single row
    private static final int TBL_HISTORY_ALL = 0x0;
    private static final int TBL_HISTORY_ITEM = 0x1;
    /**
     * Each table takes the next multiple of 8: 0x8 >> 3 = 1 selects TBL_HISTORY_TYPE, and 0x9 adds
     * the row bit for the same table.
     */
    private static final int TBL_HISTORY_TYPE_ALL = 0x8;
    private static final int TBL_HISTORY_TYPE_ITEM = 0x9;
    private static final int TBL_NEWS_HISTORY_ALL = 0x10;
    private static final int TBL_NEWS_HISTORY_ITEM = 0x11;
    private static final int TBL_DEAL_ALERT_HISTORY_ALL = 0x18;
    private static final int TBL_DEAL_ALERT_HISTORY_ITEM = 0x19;
    private static final int TBL_DEAL_ALERT_TYPE_ALL = 0x20;
    private static final int TBL_DEAL_ALERT_TYPE_ITEM = 0x21;
    /**
     * TBL_DEAL defines only the whole-table code, so no single-row path exists for it.
     */
    private static final int TBL_DEAL_ALL = 0x28;
    private static final int TBL_PRODUCT_DETAIL_ALL = 0x30;
    private static final int TBL_PRODUCT_DETAIL_ITEM = 0x31;
    private static final int TBL_PRODUCT_OFFERS_ALL = 0x38;
    private static final int TBL_PRODUCT_OFFERS_ITEM = 0x39;
    private static final int TBL_SEARCH_HISTORY_ALL = 0x40;
    private static final int TBL_SEARCH_HISTORY_ITEM = 0x41;
    private static final int TBL_SHOOPING_ALERT_CATEGORY_ALL = 0x48;
    private static final int TBL_SHOOPING_ALERT_CATEGORY_ITEM = 0x49;
    private static final int TBL_LOCAL_DEALS_CATEGORY_ALL = 0x50;
    private static final int TBL_LOCAL_DEALS_CATEGORY_ITEM = 0x51;
    private static final int TBL_STORE_LOCATION_ALL = 0x58;
    private static final int TBL_STORE_LOCATION_ITEM = 0x59;
    private static final int TBL_SHOPPING_ALERT_LIST_ALL = 0x60;
    private static final int TBL_SHOPPING_ALERT_LIST_ITEM = 0x61;
    /**
     * This code sets bit 1 instead of bit 0. 0x62 >> 3 is still 12, the TBL_SHOPPING_ALERT_LIST
     * index, but it is not a row code, and getType reports it as a directory type.
     */
    private static final int TBL_SHOPPING_ALERT_LIST_RAW_QUERY = 0x62;

    /**
     * For each table, registers a bare path for the whole table and a path ending in '#' for one
     * row. '#' matches only a numeric segment, so the id later read from path segment 1 is always
     * digits.
     */
    static
    {
        //URI for TBL_HISTORY

        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_HISTORY", TBL_HISTORY_ALL);
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_HISTORY/#", TBL_HISTORY_ITEM);

        //URI for TBL_HISTORY_TYPE

        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_HISTORY_TYPE", TBL_HISTORY_TYPE_ALL);
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_HISTORY_TYPE/#", TBL_HISTORY_TYPE_ITEM);

        //URI for TBL_NEWS_HISTORY
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_NEWS_HISTORY", TBL_NEWS_HISTORY_ALL);
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_NEWS_HISTORY/#", TBL_NEWS_HISTORY_ITEM);


        //URI for TBL_DEAL_ALERT_HISTORY
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_DEAL_ALERT_HISTORY", TBL_DEAL_ALERT_HISTORY_ALL);
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_DEAL_ALERT_HISTORY/#", TBL_DEAL_ALERT_HISTORY_ITEM);


        //URI for TBL_DEAL_ALERT_TYPE
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_DEAL_ALERT_TYPE", TBL_DEAL_ALERT_TYPE_ALL);
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_DEAL_ALERT_TYPE/#", TBL_DEAL_ALERT_TYPE_ITEM);


        //URI for TBL_DEAL
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_DEAL", TBL_DEAL_ALL);
        
		//URI for TBL_PRODUCT_DETAILS
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_PRODUCT_DETAILS", TBL_PRODUCT_DETAIL_ALL);
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_PRODUCT_DETAILS/#", TBL_PRODUCT_DETAIL_ITEM);
        
      //URI for TBL_PRODUCT_OFFERS
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_PRODUCT_OFFERS", TBL_PRODUCT_OFFERS_ALL);
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_PRODUCT_OFFERS/#", TBL_PRODUCT_OFFERS_ITEM);
        
        //URI for TBL_SEARCH_HISTORY
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_SEARCH_HISTORY", TBL_SEARCH_HISTORY_ALL);
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_SEARCH_HISTORY/#", TBL_SEARCH_HISTORY_ITEM);
        
        //URI for TBL_SHOOPING_ALERT_CATEGORY
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_SHOOPING_ALERT_CATEGORY", TBL_SHOOPING_ALERT_CATEGORY_ALL);
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_SHOOPING_ALERT_CATEGORY/#", TBL_SHOOPING_ALERT_CATEGORY_ITEM);
        
      //URI for TBL_LOCAL_DEALS_CATEGORY
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_LOCAL_DEALS_CATEGORY", TBL_LOCAL_DEALS_CATEGORY_ALL);
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_LOCAL_DEALS_CATEGORY/#", TBL_LOCAL_DEALS_CATEGORY_ITEM);
        
        //URI for TBL_STORE_LOCATION:
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_STORE_LOCATION", TBL_STORE_LOCATION_ALL);
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_STORE_LOCATION/#", TBL_STORE_LOCATION_ITEM);

        //URI for TBL_SHOPPING_ALERT_LIST:
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_SHOPPING_ALERT_LIST", TBL_SHOPPING_ALERT_LIST_ALL);
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_SHOPPING_ALERT_LIST/#", TBL_SHOPPING_ALERT_LIST_ITEM);

        //URI for a raw query on TBL_SHOPPING_ALERT_LIST:
        uriMatcher.addURI("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", "TBL_SHOPPING_ALERT_LIST_RAW_QUERY", TBL_SHOPPING_ALERT_LIST_RAW_QUERY);
    }

    /**
     * The order must stay aligned with the match codes: each name sits at index code >> 3.
     * TBL_HISTORY is at 0 for codes 0x0 and 0x1, TBL_PRODUCT_OFFERS at 7 for 0x38 and 0x39, and
     * TBL_SHOPPING_ALERT_LIST at 12 for 0x60 to 0x62. Inserting a name in the middle moves every
     * later table onto the wrong codes.
     */
    private static final String[] tableNames = {
    	"TBL_HISTORY",
    	"TBL_HISTORY_TYPE",
		"TBL_NEWS_HISTORY",
		"TBL_DEAL_ALERT_HISTORY",
		"TBL_DEAL_ALERT_TYPE",
		"TBL_DEAL",
    	"TBL_PRODUCT_DETAILS",
    	"TBL_PRODUCT_OFFERS",
		"TBL_SEARCH_HISTORY",
		"TBL_SHOOPING_ALERT_CATEGORY",
		"TBL_LOCAL_DEALS_CATEGORY",
		"TBL_STORE_LOCATION",
		"TBL_SHOPPING_ALERT_LIST"
    };
    
    

    /**
     * Deletes rows from the table the URI selects and returns SQLite's count of deleted rows; a
     * row URI narrows the caller's selection to that _id. No change notification is sent, so open
     * cursors are not told about the deletion.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int match = uriMatcher.match(uri);
        SQLiteDatabase database = getDatabase(getContext());
        String rowId = null;
        int count = 0;
        // Computed before the switch. For NO_MATCH it is -1 >> 3 = -1, but the default branch
        // throws before tableNames is indexed.
        int type = match >> 3;

        AppLog.logMessage(logTag, "delete: uri=" + uri + ", match is " + match + ", " + type);

        switch (match)
        {
            case TBL_HISTORY_ALL:
                // With a whole-table URI and a null selection, SQLiteDatabase.delete removes every
                // row of the table.
                count = database.delete(tableNames[type], selection, selectionArgs);
                break;

            case TBL_HISTORY_ITEM:
                // Segment 0 is the table name and segment 1 is the numeric id; for example,
                // TBL_HISTORY/42 gives "42".
                rowId = uri.getPathSegments().get(1);
                // Id 42 with selection "price > ?" becomes "_id = 42 AND (price > ?)".
                // selectionArgs still bind only the caller's own placeholders.
                selection = buildSelection(rowId, selection);

                count = database.delete(tableNames[type], selection, selectionArgs);
                break;

            case TBL_HISTORY_TYPE_ALL:
                count = database.delete(tableNames[type], selection, selectionArgs);
                break;

            case TBL_HISTORY_TYPE_ITEM:
                rowId = uri.getPathSegments().get(1);
                selection = buildSelection(rowId, selection);

                count = database.delete(tableNames[type], selection, selectionArgs);
                break;

            case TBL_NEWS_HISTORY_ALL:
                count = database.delete(tableNames[type], selection, selectionArgs);
                break;

            case TBL_NEWS_HISTORY_ITEM:
                rowId = uri.getPathSegments().get(1);
                selection = buildSelection(rowId, selection);

                count = database.delete(tableNames[type], selection, selectionArgs);
                break;

            case TBL_DEAL_ALERT_HISTORY_ALL:
                count = database.delete(tableNames[type], selection, selectionArgs);
                break;

            case TBL_DEAL_ALERT_HISTORY_ITEM:
                rowId = uri.getPathSegments().get(1);
                selection = buildSelection(rowId, selection);

                count = database.delete(tableNames[type], selection, selectionArgs);
                break;

            case TBL_DEAL_ALERT_TYPE_ALL:
                count = database.delete(tableNames[type], selection, selectionArgs);
                break;

            case TBL_DEAL_ALERT_TYPE_ITEM:
                rowId = uri.getPathSegments().get(1);
                selection = buildSelection(rowId, selection);

                count = database.delete(tableNames[type], selection, selectionArgs);
                break;

            case TBL_DEAL_ALL:
                // A TBL_DEAL/n URI matches nothing, because only the bare path is registered, and
                // falls to the default branch.
                count = database.delete(tableNames[type], selection, selectionArgs);
                break;
            case TBL_PRODUCT_DETAIL_ALL:
                count = database.delete(tableNames[type], selection, selectionArgs);
                break;

            case TBL_PRODUCT_DETAIL_ITEM:
                rowId = uri.getPathSegments().get(1);
                selection = buildSelection(rowId, selection);

                count = database.delete(tableNames[type], selection, selectionArgs);
                break;
            case TBL_PRODUCT_OFFERS_ALL:
                count = database.delete(tableNames[type], selection, selectionArgs);
                break;

            case TBL_PRODUCT_OFFERS_ITEM:
                rowId = uri.getPathSegments().get(1);
                selection = buildSelection(rowId, selection);

                count = database.delete(tableNames[type], selection, selectionArgs);
                break;
            case TBL_SEARCH_HISTORY_ALL:
                count = database.delete(tableNames[type], selection, selectionArgs);
                break;

            case TBL_SEARCH_HISTORY_ITEM:
                rowId = uri.getPathSegments().get(1);
                selection = buildSelection(rowId, selection);

                count = database.delete(tableNames[type], selection, selectionArgs);
                break;
            case TBL_SHOOPING_ALERT_CATEGORY_ALL:
                count = database.delete(tableNames[type], selection, selectionArgs);
                break;

            case TBL_SHOOPING_ALERT_CATEGORY_ITEM:
                rowId = uri.getPathSegments().get(1);
                selection = buildSelection(rowId, selection);

                count = database.delete(tableNames[type], selection, selectionArgs);
                break;
            case TBL_LOCAL_DEALS_CATEGORY_ALL:
                count = database.delete(tableNames[type], selection, selectionArgs);
                break;

            case TBL_LOCAL_DEALS_CATEGORY_ITEM:
                rowId = uri.getPathSegments().get(1);
                selection = buildSelection(rowId, selection);

                count = database.delete(tableNames[type], selection, selectionArgs);
                break;
            case TBL_STORE_LOCATION_ALL:
                count = database.delete(tableNames[type], selection, selectionArgs);
                break;

            case TBL_STORE_LOCATION_ITEM:

                rowId = uri.getPathSegments().get(1);
                selection = buildSelection(rowId, selection);

                count = database.delete(tableNames[type], selection, selectionArgs);

                break;

            case TBL_SHOPPING_ALERT_LIST_ALL:
                count = database.delete(tableNames[type], selection, selectionArgs);
                break;

            case TBL_SHOPPING_ALERT_LIST_ITEM:
                rowId = uri.getPathSegments().get(1);
                selection = buildSelection(rowId, selection);
                count = database.delete(tableNames[type], selection, selectionArgs);
                break;

            default:
                // Also reached by TBL_SHOPPING_ALERT_LIST_RAW_QUERY, which has no delete case.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return count;
    }

    
    /**
     * Maps each match code to a cursor MIME type: vnd.android.cursor.dir for table codes,
     * vnd.android.cursor.item for row codes, and one subtype per table. An unknown URI throws
     * rather than returning null.
     */
    @Override
    public String getType(Uri uri)
    {
        String MIMEtype;
        switch (uriMatcher.match(uri))
        {
            case TBL_HISTORY_ALL:
                MIMEtype = "vnd.android.cursor.dir/com.renritec.cyber_mondayandroid.rest.data.provider.history";
            break;

            case TBL_HISTORY_ITEM:
                MIMEtype = "vnd.android.cursor.item/com.renritec.cyber_mondayandroid.rest.data.provider.history";
                break;

            case TBL_HISTORY_TYPE_ALL:
                MIMEtype = "vnd.android.cursor.dir/com.renritec.cyber_mondayandroid.rest.data.provider.historytype";
                break;

            case TBL_HISTORY_TYPE_ITEM:
                MIMEtype = "vnd.android.cursor.item/com.renritec.cyber_mondayandroid.rest.data.provider.historytype";
                break;

            case TBL_NEWS_HISTORY_ALL:
                MIMEtype = "vnd.android.cursor.dir/com.renritec.cyber_mondayandroid.rest.data.provider.historynews";
                break;

            case TBL_NEWS_HISTORY_ITEM:
                MIMEtype = "vnd.android.cursor.item/com.renritec.cyber_mondayandroid.rest.data.provider.historynews";
                break;


            case TBL_DEAL_ALERT_HISTORY_ALL:
                MIMEtype = "vnd.android.cursor.dir/com.renritec.cyber_mondayandroid.rest.data.provider.dealalerthistory";
                break;

            case TBL_DEAL_ALERT_HISTORY_ITEM:
                MIMEtype = "vnd.android.cursor.item/com.renritec.cyber_mondayandroid.rest.data.provider.dealalerthistory";
                break;


            case TBL_DEAL_ALERT_TYPE_ALL:
                MIMEtype = "vnd.android.cursor.dir/com.renritec.cyber_mondayandroid.rest.data.provider.dealalerttype";
                break;

            case TBL_DEAL_ALERT_TYPE_ITEM:
                MIMEtype = "vnd.android.cursor.item/com.renritec.cyber_mondayandroid.rest.data.provider.dealalerttype";
                break;

            case TBL_DEAL_ALL:
                MIMEtype = "vnd.android.cursor.dir/com.renritec.cyber_mondayandroid.rest.data.provider.deals";
                break;
            case (TBL_DEAL_ALL | 1):
                MIMEtype = "vnd.android.cursor.item/com.renritec.cyber_mondayandroid.rest.data.provider.deals";
                break;
            case TBL_PRODUCT_DETAIL_ALL:
                MIMEtype = "vnd.android.cursor.dir/com.renritec.cyber_mondayandroid.rest.data.provider.productdetails";
                break;

            case TBL_PRODUCT_DETAIL_ITEM:
                MIMEtype = "vnd.android.cursor.item/com.renritec.cyber_mondayandroid.rest.data.provider.productdetails";
                break;
            case TBL_PRODUCT_OFFERS_ALL:
                MIMEtype = "vnd.android.cursor.dir/com.renritec.cyber_mondayandroid.rest.data.provider.productoffers";
                break;

            case TBL_PRODUCT_OFFERS_ITEM:
                MIMEtype = "vnd.android.cursor.item/com.renritec.cyber_mondayandroid.rest.data.provider.productoffers";
                break;
            case TBL_SEARCH_HISTORY_ALL:
                MIMEtype = "vnd.android.cursor.dir/com.renritec.cyber_mondayandroid.rest.data.provider.searchhistory";
                break;
            case TBL_SEARCH_HISTORY_ITEM:
                MIMEtype = "vnd.android.cursor.item/com.renritec.cyber_mondayandroid.rest.data.provider.searchhistory";
                break;
            case TBL_SHOOPING_ALERT_CATEGORY_ALL:
                MIMEtype = "vnd.android.cursor.dir/com.renritec.cyber_mondayandroid.rest.data.provider.shopping_alert_category";
                break;
            case TBL_SHOOPING_ALERT_CATEGORY_ITEM:
                MIMEtype = "vnd.android.cursor.item/com.renritec.cyber_mondayandroid.rest.data.provider.shopping_alert_category";
                break;
            case TBL_LOCAL_DEALS_CATEGORY_ALL:
                MIMEtype = "vnd.android.cursor.dir/com.renritec.cyber_mondayandroid.rest.data.provider.local_deals_category";
                break;
            case TBL_LOCAL_DEALS_CATEGORY_ITEM:
                MIMEtype = "vnd.android.cursor.item/com.renritec.cyber_mondayandroid.rest.data.provider.local_deals_category";
                break;
            case TBL_STORE_LOCATION_ALL:
                MIMEtype = "vnd.android.cursor.dir/com.renritec.cyber_mondayandroid.rest.data.provider.store_location";
                break;
            case TBL_STORE_LOCATION_ITEM:
                MIMEtype = "vnd.android.cursor.item/com.renritec.cyber_mondayandroid.rest.data.provider.store_location";
                break;
            case TBL_SHOPPING_ALERT_LIST_ALL:
            // The raw-query code shares the list table's directory type; like the whole-table URI,
            // it returns a multi-row cursor.
            case TBL_SHOPPING_ALERT_LIST_RAW_QUERY:
                MIMEtype = "vnd.android.cursor.dir/com.renritec.cyber_mondayandroid.rest.data.provider.shopping_alert_list";
                break;
            case TBL_SHOPPING_ALERT_LIST_ITEM:
                MIMEtype = "vnd.android.cursor.item/com.renritec.cyber_mondayandroid.rest.data.provider.shopping_alert_list";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return MIMEtype;
    }

   
    /**
     * Inserts one row into the table of a whole-table URI and returns that URI with the new row id
     * appended. Row URIs and the raw-query URI are rejected, and no change notification is sent.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        int match = uriMatcher.match(uri);
        // The first provider call of any kind opens the database, so an insert can be that first
        // call.
        SQLiteDatabase database = getDatabase(getContext());
        long insertId;
        Uri returnUri;
        int type = match >> 3;

        switch (match)
        {
            case TBL_HISTORY_ALL:
                // Only TBL_HISTORY inserts with CONFLICT_IGNORE. A row that would break a
                // constraint is skipped and insertWithOnConflict returns -1, so the returned URI
                // then ends in /-1. "foo" is passed as the null-column hack argument.
                insertId = database.insertWithOnConflict(tableNames[type], "foo", values, SQLiteDatabase.CONFLICT_IGNORE);
                // withAppendedId adds the id as a new path segment. TBL_HISTORY with id 12 gives
                // .../TBL_HISTORY/12, which the matcher maps back to TBL_HISTORY_ITEM.
                returnUri = ContentUris.withAppendedId(uri, insertId);
                break;
            case TBL_HISTORY_TYPE_ALL:
            case TBL_NEWS_HISTORY_ALL:
            case TBL_DEAL_ALERT_HISTORY_ALL:
            case TBL_DEAL_ALERT_TYPE_ALL:
            case TBL_DEAL_ALL:
            case TBL_PRODUCT_DETAIL_ALL:
            case TBL_PRODUCT_OFFERS_ALL:
            case TBL_SEARCH_HISTORY_ALL:
            case TBL_SHOOPING_ALERT_CATEGORY_ALL:
            case TBL_LOCAL_DEALS_CATEGORY_ALL:
            case TBL_STORE_LOCATION_ALL:
            case TBL_SHOPPING_ALERT_LIST_ALL:

                // SQLiteDatabase.insert catches SQL errors and returns -1, so a failed insert also
                // yields a URI ending in /-1 instead of an exception.
                insertId = database.insert(tableNames[type], "foo", values);
                returnUri = ContentUris.withAppendedId(uri, insertId);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return returnUri;
    }

    
    /**
     * Inserts all values into one table inside a single transaction, using a compiled INSERT that
     * the table's own class builds and binds. Any exception from binding or executing rolls back
     * every row of the call. Only whole-table URIs are accepted, and no change notification is
     * sent.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        int match = uriMatcher.match(uri);
        SQLiteDatabase database = getDatabase(getContext());
        SQLiteStatement statement;
        int result;

        AppLog.logMessage(logTag, "bulkInsert: uri=" + uri + ", match is " + match);

        // Started before the switch, so the default branch's exception also passes through the
        // finally block, which ends the transaction.
        database.beginTransaction();

        try
        {
            switch (match)
            {
                case TBL_HISTORY_ALL:
                    // Compiled once and reused for every row. HistoryTable supplies both the SQL
                    // and the binding, so the two must list the columns in the same order.
                    statement = database.compileStatement(HistoryTable.buildInsertSql());

                    for (ContentValues cv : values)
                    {
                        // bindValues fills the placeholders from one ContentValues and execute
                        // runs the insert. clearBindings then resets the slots so that no value
                        // carries over into the next row.
                        HistoryTable.bindValues(statement, cv);
                        statement.execute();
                        statement.clearBindings();
                    }

                    // Reached only after every row has executed without throwing.
                    statement.close();

                    // Marks the transaction for commit, and endTransaction in finally then commits
                    // it. Without this call endTransaction rolls the rows back.
                    database.setTransactionSuccessful();
                    // Counts the rows handed in, not rows that SQLite confirmed; an empty array
                    // commits nothing and returns 0.
                    result = values.length;
                    break;

                case TBL_HISTORY_TYPE_ALL:
                    statement = database.compileStatement(HistoryTypeTable.buildInsertSql());

                    for (ContentValues cv : values)
                    {
                        HistoryTypeTable.bindValues(statement, cv);

                        statement.execute();
                        statement.clearBindings();
                    }

                    statement.close();

                    database.setTransactionSuccessful();

                    result = values.length;
                    break;

                case TBL_NEWS_HISTORY_ALL:
                    statement = database.compileStatement(HistoryNewsTable.buildInsertSql());

                    for (ContentValues cv : values)
                    {
                        HistoryNewsTable.bindValues(statement, cv);

                        statement.execute();
                        statement.clearBindings();
                    }

                    statement.close();

                    database.setTransactionSuccessful();

                    result = values.length;
                    break;

                case TBL_DEAL_ALERT_HISTORY_ALL:
                    // This table's SQL comes from insertSql rather than a buildInsertSql method;
                    // it lists six columns and leaves _ID to autoincrement.
                    statement = database.compileStatement(DealAlertHistoryTable.insertSql());

                    for (ContentValues cv : values)
                    {
                        DealAlertHistoryTable.bindValues(statement, cv);

                        statement.execute();
                        statement.clearBindings();
                    }

                    statement.close();

                    database.setTransactionSuccessful();
                    result = values.length;
                    break;


                case TBL_DEAL_ALERT_TYPE_ALL:
                    statement = database.compileStatement(DealAlertTypeTable.buildInsertSql());

                    for (ContentValues cv : values)
                    {
                        DealAlertTypeTable.bindValues(statement, cv);

                        statement.execute();
                        statement.clearBindings();
                    }

                    statement.close();

                    database.setTransactionSuccessful();

                    result = values.length;
                    break;

                case TBL_DEAL_ALL:
                    // TBL_DEAL is filled the same way as the other tables: one statement is
                    // compiled and bound once per ContentValues.
                    statement = database.compileStatement(DealTable.buildInsertSql());

                    for (ContentValues cv : values)
                    {
                        DealTable.bindValues(statement, cv);

                        statement.execute();
                        statement.clearBindings();
                    }

                    statement.close();

                    database.setTransactionSuccessful();

                    result = values.length;
                    break;
                case TBL_PRODUCT_DETAIL_ALL:
                    statement = database.compileStatement(ProductDetailsTable.buildInsertSql());

                    for (ContentValues cv : values)
                    {
                        ProductDetailsTable.bindValues(statement, cv);

                        statement.execute();
                        statement.clearBindings();
                    }

                    statement.close();

                    database.setTransactionSuccessful();

                    result = values.length;
                    break;
                case TBL_PRODUCT_OFFERS_ALL:
                    statement = database.compileStatement(ProductOffersTable.buildInsertSql());

                    for (ContentValues cv : values)
                    {
                        ProductOffersTable.bindValues(statement, cv);

                        statement.execute();
                        statement.clearBindings();
                    }

                    statement.close();

                    database.setTransactionSuccessful();

                    result = values.length;
                    break;
                case TBL_SEARCH_HISTORY_ALL:
                    statement = database.compileStatement(SearchHistoryTable.buildInsertSql());

                    for (ContentValues cv : values)
                    {
                        SearchHistoryTable.bindValues(statement, cv);

                        statement.execute();
                        statement.clearBindings();
                    }

                    statement.close();

                    database.setTransactionSuccessful();

                    result = values.length;
                    break;
                case TBL_SHOOPING_ALERT_CATEGORY_ALL:
                    statement = database.compileStatement(ShoppingAlertCategoryTable.buildInsertSql());

                    for (ContentValues cv : values)
                    {
                        ShoppingAlertCategoryTable.bindValues(statement, cv);

                        statement.execute();
                        statement.clearBindings();
                    }

                    statement.close();

                    database.setTransactionSuccessful();

                    result = values.length;
                    break;
                case TBL_LOCAL_DEALS_CATEGORY_ALL:
                    statement = database.compileStatement(LocalDealsCategoryTable.buildInsertSql());

                    for (ContentValues cv : values)
                    {
                        LocalDealsCategoryTable.bindValues(statement, cv);

                        statement.execute();
                        statement.clearBindings();
                    }

                    statement.close();

                    database.setTransactionSuccessful();

                    result = values.length;
                    break;
                case TBL_STORE_LOCATION_ALL:
                    statement = database.compileStatement(StoreLocationTable.getInsertSql());

                    for (ContentValues cv : values)
                    {
                        StoreLocationTable.bindValues(statement, cv);

                        statement.execute();
                        statement.clearBindings();
                    }

                    statement.close();

                    database.setTransactionSuccessful();

                    result = values.length;
                    break;
                case TBL_SHOPPING_ALERT_LIST_ALL:
                    // TBL_SHOPPING_ALERT_LIST is bulk-inserted only through its whole-table code;
                    // the raw-query code falls to default.
                    statement = database.compileStatement(ShoppingAlertListTable.buildInsertSql());

                    for (ContentValues cv : values)
                    {
                        ShoppingAlertListTable.bindValues(statement, cv);

                        statement.execute();
                        statement.clearBindings();
                    }

                    statement.close();

                    database.setTransactionSuccessful();
                    result = values.length;
                    break;
                default:
                    // Thrown inside the try, so the finally block still ends the transaction,
                    // which rolls back because it was never marked successful.
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }finally
        {
            // Always runs. It commits if setTransactionSuccessful was reached and otherwise rolls
            // back, after which any exception propagates to the caller.
            database.endTransaction();
        }

        return result;
    }

    /**
     * Returns a cursor for a whole table, for one row by _id, or for a complete SQL statement.
     * Every cursor that matches is registered for change notifications on the provider's base URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder)
    {
        // Every cursor watches the authority-wide base URI rather than the exact URI it queried.
        Uri baseUri = ProviderAuthority.baseUri;
        
        int match = uriMatcher.match(uri);
        SQLiteDatabase database = getDatabase(getContext());
        Cursor cursor;
        String rowId = null;
        int type = match >> 3;

        // type is logged next to the raw match code, so a wrong table index shows up in the log.
        AppLog.logMessage(logTag, "query: uri=" + uri + ", match is " + match + ", " + type);

        switch (match)
        {
            case TBL_HISTORY_ALL:
            case TBL_HISTORY_TYPE_ALL:
            case TBL_NEWS_HISTORY_ALL:
            case TBL_DEAL_ALERT_HISTORY_ALL:
            case TBL_DEAL_ALERT_TYPE_ALL:
            case TBL_DEAL_ALL:
            case TBL_PRODUCT_DETAIL_ALL:
            case TBL_PRODUCT_OFFERS_ALL:
            case TBL_SEARCH_HISTORY_ALL:
            case TBL_SHOOPING_ALERT_CATEGORY_ALL:
            case TBL_LOCAL_DEALS_CATEGORY_ALL:
            case TBL_STORE_LOCATION_ALL:
            case TBL_SHOPPING_ALERT_LIST_ALL:

                // groupBy and having are always null here; a null projection returns all columns.
                cursor = database.query(tableNames[type], projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case TBL_HISTORY_ITEM:
            case TBL_HISTORY_TYPE_ITEM:
            case TBL_NEWS_HISTORY_ITEM:
            case TBL_DEAL_ALERT_HISTORY_ITEM:
            case TBL_DEAL_ALERT_TYPE_ITEM:
            case TBL_PRODUCT_DETAIL_ITEM:
            case TBL_PRODUCT_OFFERS_ITEM:
            case TBL_SEARCH_HISTORY_ITEM:
            case TBL_SHOOPING_ALERT_CATEGORY_ITEM:
            case TBL_LOCAL_DEALS_CATEGORY_ITEM:
            case TBL_STORE_LOCATION_ITEM:
            case TBL_SHOPPING_ALERT_LIST_ITEM:
            {
                rowId = uri.getPathSegments().get(1);
                // Same _id clause as in delete; the caller's selection, if any, is ANDed in.
                selection = buildSelection(rowId, selection);

                cursor = database.query(tableNames[type], projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }

            // For this code the selection argument carries the complete SQL text. projection,
            // selectionArgs and sortOrder are ignored, and no arguments are bound.
            case TBL_SHOPPING_ALERT_LIST_RAW_QUERY:
            AppLog.logMessage(logTag,"raw query");
                cursor = database.rawQuery(selection,null);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // When ContentProvider's isTemporary() reports true, no notification URI is set on the
        // cursor.
        if ((cursor != null) && !isTemporary())
        {
            cursor.setNotificationUri(getContext().getContentResolver(),
                    baseUri);
        }

        return cursor;
    }

    /**
     * Puts a restriction on _id in front of an optional caller selection. The caller's text is
     * wrapped in parentheses so that an OR inside it cannot bypass the _id test: id 7 with "a = 1
     * OR b = 2" gives "_id = 7 AND (a = 1 OR b = 2)".
     */
    private static String buildSelection(String rowId, String selection)
    {
        StringBuilder builder = new StringBuilder(256);

        builder.append(BaseColumns._ID);
        builder.append(" = ");
        // rowId is appended as it stands. It comes from a path segment matched by '#', so it holds
        // only digits.
        builder.append(rowId);

        // A null selection leaves just "_id = n".
        if (selection != null)
        {
            builder.append(" AND (");
            builder.append(selection);
            builder.append(')');
        }

        return builder.toString();
    }

    /**
     * Updates rows of a whole table, or one row by _id, and returns SQLite's count of changed
     * rows. It is the only method here that can send a change notification.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection,
            String[] selectionArgs)
    {
        int match = uriMatcher.match(uri);
        SQLiteDatabase database = getDatabase(getContext());
        int count;
        String rowId = null;
        int type = match >> 3;
        // An optional "sql_inject" flag travels inside contentValues and controls notification. A
        // missing key counts as true, so a caller must put false explicitly to suppress
        // notifyChange.
        Boolean sqlInject = contentValues.getAsBoolean("sql_inject");
        boolean isSqlInjected = sqlInject == null ? true : sqlInject;

        // Removed before the update; otherwise the update would also try to write a column named
        // sql_inject.
        contentValues.remove("sql_inject");

        AppLog.logMessage(logTag, "update: uri=" + uri + ", match is " + match + ", " + type);

        switch (match)
        {
            case TBL_HISTORY_ALL:
            case TBL_HISTORY_TYPE_ALL:
            case TBL_NEWS_HISTORY_ALL:
            case TBL_DEAL_ALERT_HISTORY_ALL:
            case TBL_DEAL_ALERT_TYPE_ALL:
            case TBL_DEAL_ALL:
            case TBL_PRODUCT_DETAIL_ALL:
            case TBL_PRODUCT_OFFERS_ALL:
            case TBL_SEARCH_HISTORY_ALL:
            case TBL_SHOOPING_ALERT_CATEGORY_ALL:
            case TBL_LOCAL_DEALS_CATEGORY_ALL:
            case TBL_STORE_LOCATION_ALL:
            case TBL_SHOPPING_ALERT_LIST_ALL:

                // TBL_DEAL has no row URI, and the raw-query code has no update case, so both
                // reach the default branch.
                count = database.update(tableNames[type], contentValues, selection, selectionArgs);
                break;

            case TBL_HISTORY_ITEM:
            case TBL_HISTORY_TYPE_ITEM:
            case TBL_NEWS_HISTORY_ITEM:
            case TBL_DEAL_ALERT_HISTORY_ITEM:
            case TBL_DEAL_ALERT_TYPE_ITEM:
            case TBL_PRODUCT_DETAIL_ITEM:
            case TBL_PRODUCT_OFFERS_ITEM:
            case TBL_SEARCH_HISTORY_ITEM:

            case TBL_SHOOPING_ALERT_CATEGORY_ITEM:
            case TBL_LOCAL_DEALS_CATEGORY_ITEM:
            case TBL_STORE_LOCATION_ITEM:
            case TBL_SHOPPING_ALERT_LIST_ITEM:
            {
                rowId = uri.getPathSegments().get(1);
                selection = buildSelection(rowId, selection);

                count = database.update(tableNames[type], contentValues, selection, selectionArgs);
                break;
            }

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies observers of the exact URI that was updated. It fires even when count is 0.
        if (isSqlInjected)
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    /**
     * Opens nothing at start-up; the first CRUD call creates the database through getDatabase.
     */
    @Override
    public boolean onCreate()
    {
        return true;
    }

    /**
     * Runs every operation inside one transaction on the shared database. If any operation throws,
     * endTransaction rolls all of them back and the exception reaches the caller.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException
    {
        Context context = getContext();
        ContentProviderResult[] results;
        int numOperations;

        AppLog.logMessage(logTag, "Inside apply batch");

        SQLiteDatabase database = getDatabase(context);

        database.beginTransaction();

        try
        {
            numOperations = operations.size();
            results = new ContentProviderResult[numOperations];

            for (int i = 0; i < numOperations; i++)
            {
                // apply calls back into this provider's insert, update, delete or query. Passing
                // results and index i lets an operation resolve back-references to the results of
                // earlier operations in the same batch.
                results[i] = operations.get(i).apply(this, results, i);
            }

            // Reached only when every operation succeeded; without this call endTransaction rolls
            // back.
            database.setTransactionSuccessful();
        }finally
        {
            database.endTransaction();
        }

        return results;
    }



}
