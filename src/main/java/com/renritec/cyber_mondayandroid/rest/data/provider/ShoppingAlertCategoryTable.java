/*
 * Stores shopping alert categories as id and name pairs in one SQLite table and exposes its
 * content URI. createTable builds the table and its _ID index, and upgradeTable drops and
 * recreates it, losing stored categories. Rows come in through a statement from buildInsertSql
 * filled by bindValues, or through a batch insert that addInsertOperation builds from a Label.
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
import com.renritec.cyber_mondayandroid.rest.holders.Label;

import java.util.ArrayList;

public final class ShoppingAlertCategoryTable extends ProviderAuthority implements BaseColumns
{
    /**
     * Table name, which is also the last path segment of CONTENT_URI.
     */
    public static final String TBL_SHOOPING_ALERT_CATEGORY = "TBL_SHOOPING_ALERT_CATEGORY";

    public static final Uri CONTENT_URI = Uri.parse(ProviderAuthority.baseUri + "/" + TBL_SHOOPING_ALERT_CATEGORY);


    /**
     * Two text columns plus an autoincrement _ID, which is also indexed.
     */
    static void createTable(final SQLiteDatabase db) {
        db.execSQL("create table " + TBL_SHOOPING_ALERT_CATEGORY + " ("
                + _ID + " integer primary key autoincrement, "
                + "SHOPPING_ALERT_CATEGORY_ID text, "
                + "SHOPPING_ALERT_CATEGORY_NAME text);" );
        db.execSQL(SqlIndex.createIndexSql(TBL_SHOOPING_ALERT_CATEGORY, _ID));
    }

    static void upgradeTable(final SQLiteDatabase db)
    {
        try
        {
            // A failed drop is logged so that createTable still runs afterwards.
            db.execSQL("drop table " + TBL_SHOOPING_ALERT_CATEGORY);
        }
        catch (SQLException e)
        {
            AppLog.logException("DatabaseContent",
                    "Inside ShoppingAlertCategory table upgradeTable()", e);
        }
        createTable(db);
    }

    /**
     * Build the insert SQL statement to insert a row into the table
     */

    public static String buildInsertSql()
    {
        StringBuffer sql = null;
        // The column order fixes the bindings: index 1 is SHOPPING_ALERT_CATEGORY_ID and index 2
        // is SHOPPING_ALERT_CATEGORY_NAME.
        sql = new StringBuffer("INSERT INTO ").append(TBL_SHOOPING_ALERT_CATEGORY).append(" ( ")
                .append("SHOPPING_ALERT_CATEGORY_ID").append(",")
                .append("SHOPPING_ALERT_CATEGORY_NAME").append(" ) ")
                .append(" VALUES (?, ?)");

        return sql.toString();
    }

    /**
     * Bind the given values to the given SQLiteStatement, using an empty string for missing values.
     */

    public static void bindValues(SQLiteStatement statement,
                                  ContentValues mapValues) {
        // A missing key or null value is bound as "", so neither column is left NULL by this
        // route.
        String mappedVal = mapValues.getAsString("SHOPPING_ALERT_CATEGORY_ID");
        statement.bindString(1, mappedVal == null ? "" : mappedVal);
        String imageUrl = mapValues.getAsString( "SHOPPING_ALERT_CATEGORY_NAME");
        statement.bindString(2, imageUrl == null ? "" : imageUrl);
    }

    /**
     * Queues one insert from a Label. Its value field is stored as SHOPPING_ALERT_CATEGORY_ID and
     * its key field as SHOPPING_ALERT_CATEGORY_NAME; nothing is written until the caller applies
     * the batch.
     */
    public static void addInsertOperation( Uri resultUri ,
                                           ArrayList<ContentProviderOperation> commitBatchOperations , Label category)
    {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(resultUri);
        builder.withValue("SHOPPING_ALERT_CATEGORY_ID", category.value)

                .withValue("SHOPPING_ALERT_CATEGORY_NAME", category.key);

        commitBatchOperations.add(builder.build());
    }

}
