/*
 * Defines the TBL_DEAL_ALERT_HISTORY schema and the SQL used to fill it. create builds the table
 * plus an index on alertHistoryID. upgrade drops the table and calls create again, so existing
 * rows are discarded. insertSql and bindValues supply the compiled INSERT that
 * DatabaseProvider.bulkInsert runs once per ContentValues.
 */
package com.renritec.cyber_mondayandroid.rest.data.provider;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;

import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.data.provider.index.SqlIndex;

public final class DealAlertHistoryTable extends ProviderAuthority implements BaseColumns
{
    
    /**
     * Resolves to the base authority plus /TBL_DEAL_ALERT_HISTORY, the whole-table path that the
     * provider maps to code 0x18.
     */
    public static final Uri dealAlertHistoryUri = Uri.parse(baseUri + "/" + "TBL_DEAL_ALERT_HISTORY");

    public static final String[] columns =
            {
                    _ID,
                    "alertHistoryID",
                    "alertType",
                    "keyword",
                    "price",
                    "isDeleted",
                    "newsID",
            };

    static void create(SQLiteDatabase database)
    {
        database.execSQL(
                "create table TBL_DEAL_ALERT_HISTORY (" +
                _ID + " integer primary key autoincrement, " +
                "alertHistoryID integer, " +
                "alertType text, " +
                "keyword text, " +
                "price real, " +
                "isDeleted integer, " +
                "newsID integer);");

        database.execSQL(SqlIndex.createIndexSql("TBL_DEAL_ALERT_HISTORY", "alertHistoryID"));
    }

    static void upgrade(SQLiteDatabase database)
    {
        try
        {
            // Dropping a table that does not exist fails; the SQLException is only logged, so
            // create still runs.
            database.execSQL("drop table TBL_DEAL_ALERT_HISTORY");
        }catch (SQLException e)
        {
            AppLog.logException("DatabaseContent", "Inside DealAlertHistory table upgradeTable()", e);
        }

        create(database);
    }
    
    public static String insertSql() {
        StringBuffer buffer = new StringBuffer("INSERT INTO ");
        buffer.append("TBL_DEAL_ALERT_HISTORY");
        buffer.append(" " + "( ");
        buffer.append("alertHistoryID");
        buffer.append(", "); 
        buffer.append("alertType");
        buffer.append(", "); 
        buffer.append("keyword");  
        buffer.append(", "); 
        buffer.append("price");  
        buffer.append(", "); 
        buffer.append("isDeleted");  
        buffer.append(", "); 
        buffer.append("newsID");  
        buffer.append(" " + ") ");
        // Six placeholders for six columns, in the order bindValues binds them; _ID is left out
        // and autoincrements.
        buffer.append(" VALUES (?, ?, ?, ?, ?, ?)");
        return buffer.toString();
    }
    
    public static void bindValues(SQLiteStatement statement, ContentValues cv)
    {    
        // Statement indexes start at 1 and must follow the column order in insertSql.
        int count = 1;
     
        // alertHistoryID, price, isDeleted and newsID must be present. A missing key makes getAs*
        // return null, unboxing that null throws, and the whole bulk insert rolls back.
        statement.bindLong(count++, cv.getAsInteger("alertHistoryID"));
        String text = cv.getAsString("alertType");
        // Missing text columns are stored as empty strings rather than SQL NULL.
        statement.bindString(count++, text == null ? "" : text);
        text = cv.getAsString("keyword");
        statement.bindString(count++, text == null ? "" : text);
        statement.bindDouble(count++, cv.getAsFloat("price"));
        statement.bindLong(count++, cv.getAsInteger("isDeleted"));
        statement.bindLong(count++, cv.getAsInteger("newsID"));
    }
}
