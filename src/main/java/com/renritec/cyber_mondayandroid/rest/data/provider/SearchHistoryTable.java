/*
 * Keeps search entries in one SQLite table as rows of search text, data type and a fixed group-by
 * marker, and exposes the table's content URI. createTable and upgradeTable manage the schema; an
 * upgrade drops all stored history. Rows come in through the statement from buildInsertSql filled
 * by bindValues, or through a batch insert that addInsertOperation queues for the caller to apply.
 */
package com.renritec.cyber_mondayandroid.rest.data.provider;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;

import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.data.provider.index.SqlIndex;

import java.util.ArrayList;

public final class SearchHistoryTable extends ProviderAuthority implements BaseColumns
{
    public static final String TBL_SEARCH_HISTORY = "TBL_SEARCH_HISTORY";

    public static final Uri CONTENT_URI = Uri.parse(baseUri + "/" + TBL_SEARCH_HISTORY);

    /**
     * The three data columns are text, and SQLite assigns _ID through autoincrement.
     */
    static void createTable(final SQLiteDatabase db) {
        db.execSQL("create table " + TBL_SEARCH_HISTORY + " ("
                + _ID + " integer primary key autoincrement, "
                + "SEARCH_TEXT text, "
                + "DATA_TYPE text, "
                + "GROUPBY text);" );

        db.execSQL(SqlIndex.createIndexSql(TBL_SEARCH_HISTORY, _ID) );
    }

    static void upgradeTable(final SQLiteDatabase db)
    {
        try
        {
            // A failed drop is logged and ignored so that createTable still runs. A drop that
            // succeeds discards every stored search.
            db.execSQL("drop table " + TBL_SEARCH_HISTORY);
        }
        catch (SQLException e)
        {
            AppLog.logException("DatabaseContent",
                    "Inside searchHint table upgradeTable()", e);
        }
        createTable(db);
    }

    /**
     * Build the insert SQL statement to insert a row into the table
     */

    public static String buildInsertSql()
    {
        StringBuffer sql = null;
        // Three columns and three placeholders. bindValues fills them in this same order.
        sql = new StringBuffer("INSERT INTO ").append(TBL_SEARCH_HISTORY).append(" ( ")
                .append("SEARCH_TEXT").append(",")
                .append("DATA_TYPE").append(",")
                .append("GROUPBY").append(" ) ")
                .append(" VALUES (?, ?, ?)");

        return sql.toString();
    }

    /**
     * Bind the given values to the given SQLiteStatement, using an empty string for missing values.
     */

    public static void bindValues(SQLiteStatement statement,
                                  ContentValues mapValues) {
        String mappedVal = mapValues.getAsString("SEARCH_TEXT");
        statement.bindString(1, mappedVal == null ? "" : mappedVal);
        String imageUrl = mapValues.getAsString( "DATA_TYPE");
        statement.bindString(2, imageUrl == null ? "" : imageUrl);
        // The group-by column always holds the same marker value.
        String imageId = "GROUPBY";
        // This value is not read from mapValues, so any GROUPBY entry the caller supplies is
        // ignored here.
        statement.bindString(3, imageId == null ? "" : imageId);
    }

    /**
     * Queues one insert in the caller's batch. DataType is stored under DATA_TYPE, and nothing is
     * written until the batch is applied.
     */
    public static void addInsertOperation( Uri resultUri ,
                                           ArrayList<ContentProviderOperation> commitBatchOperations , String searchText , String DataType)
    {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(resultUri);
        builder.withValue("SEARCH_TEXT", searchText);

        // GROUPBY is set to the same marker that bindValues uses, so rows from both routes carry
        // the same value in that column.
        builder.withValue("DATA_TYPE", DataType)
                        .withValue("GROUPBY", "GROUPBY");

        commitBatchOperations.add(builder.build());
    }

}
