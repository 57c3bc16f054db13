/*
 * Stores the user's shopping alerts in one SQLite table with twelve text columns, and exposes a
 * content URI, a second URI for raw queries and a projection of those twelve columns. createTable
 * builds the table with an index on the alert id column, and upgradeTable drops and rebuilds it,
 * losing stored alerts. Rows come in through a statement from buildInsertSql filled by bindValues,
 * or through a batch insert that addInsertOperation builds from an AlertItem for the caller to
 * apply.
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
import com.renritec.cyber_mondayandroid.rest.holders.AlertItem;

import java.util.ArrayList;

public final class ShoppingAlertListTable extends ProviderAuthority implements BaseColumns
{
    public static final String TBL_SHOPPING_ALERT_LIST = "TBL_SHOPPING_ALERT_LIST";

    /**
     * baseUri followed by "/TBL_SHOPPING_ALERT_LIST".
     */
    public static final Uri CONTENT_URI = Uri.parse(ProviderAuthority.baseUri + "/" + TBL_SHOPPING_ALERT_LIST);
    /**
     * The same path with "_RAW_QUERY" appended. It is a separate URI from CONTENT_URI, so the
     * provider can match it as a different path.
     */
    public static final Uri RAW_QUERY_URI = Uri.parse(ProviderAuthority.baseUri + "/" + TBL_SHOPPING_ALERT_LIST + "_RAW_QUERY");

    /** A projection of the alert columns in the shopping alert list table. */
    public static final String[] COLUMNS = new String[] {
            "SHOPPING_ALERT_LIST_ALERT_ID",
            "SHOPPING_ALERT_LIST_KEYWORD",
            "SHOPPING_ALERT_LIST_CATEGORY",
            "SHOPPING_ALERT_LIST_PRICE",
            "SHOPPING_ALERT_LIST_EMAIL_ON_STATUS",
            "SHOPPING_ALERT_LIST_PUSH_ON_STATUS",
            "SHOPPING_ALERT_LIST_ALERT_TYPE"   ,
            "SHOPPING_ALERT_LIST_ALERT_CREATE_DATE",
            "SHOPPING_ALERT_LIST_IMAGE_URL",
            "SHOPPING_ALERT_LIST_LOCALDEALS_ON_STATUS",
            "SHOPPING_ALERT_LIST_UPC",
            "SHOPPING_ALERT_LIST_MANU_PART_NUMBER"
    };


    /**
     * _ID plus twelve columns, all text, so prices, status flags and dates are kept as strings.
     */
    static void createTable(final SQLiteDatabase db) {
        db.execSQL("create table " + TBL_SHOPPING_ALERT_LIST + " ("
                + _ID + " integer primary key autoincrement, "
                + "SHOPPING_ALERT_LIST_ALERT_ID text, "
                + "SHOPPING_ALERT_LIST_KEYWORD text, "
                + "SHOPPING_ALERT_LIST_CATEGORY text, "
                + "SHOPPING_ALERT_LIST_PRICE text, "
                + "SHOPPING_ALERT_LIST_EMAIL_ON_STATUS text, "
                + "SHOPPING_ALERT_LIST_PUSH_ON_STATUS text, "
                + "SHOPPING_ALERT_LIST_ALERT_TYPE text,"
                + "SHOPPING_ALERT_LIST_ALERT_CREATE_DATE text,"
                + "SHOPPING_ALERT_LIST_IMAGE_URL text,"
                + "SHOPPING_ALERT_LIST_LOCALDEALS_ON_STATUS text,"
                + "SHOPPING_ALERT_LIST_UPC text,"
                + "SHOPPING_ALERT_LIST_MANU_PART_NUMBER text "
                + ");" );
        // The index is built on SHOPPING_ALERT_LIST_ALERT_ID rather than on _ID, which is what the
        // other table classes here index.
        db.execSQL(SqlIndex.createIndexSql(TBL_SHOPPING_ALERT_LIST, "SHOPPING_ALERT_LIST_ALERT_ID"));
    }

    static void upgradeTable(final SQLiteDatabase db)
    {
        try
        {
            // A failed drop is logged and ignored so that the table is still recreated.
            db.execSQL("drop table " + TBL_SHOPPING_ALERT_LIST);
        }
        catch (SQLException e)
        {
            AppLog.logException("DatabaseContent",
                    "Inside ShoppingAlertList table upgradeTable()", e);
        }
        // The new table is empty, so alerts stored before the upgrade are gone after this call.
        createTable(db);
    }

    /**
     * Build the insert SQL statement to insert a row into the table
     */

    public static String buildInsertSql()
    {
        StringBuffer sql = null;
        // Twelve columns and twelve placeholders, with _ID left out so that SQLite assigns it. The
        // order here is the order of the bind indexes in bindValues.
        sql = new StringBuffer("INSERT INTO ").append(TBL_SHOPPING_ALERT_LIST).append(" ( ")
                .append("SHOPPING_ALERT_LIST_ALERT_ID").append(", ")
                .append("SHOPPING_ALERT_LIST_KEYWORD").append(", ")
                .append("SHOPPING_ALERT_LIST_CATEGORY").append(", ")
                .append("SHOPPING_ALERT_LIST_PRICE").append(", ")
                .append("SHOPPING_ALERT_LIST_EMAIL_ON_STATUS").append(", ")
                .append("SHOPPING_ALERT_LIST_PUSH_ON_STATUS").append(", ")
                .append("SHOPPING_ALERT_LIST_ALERT_TYPE").append(", ").append("SHOPPING_ALERT_LIST_ALERT_CREATE_DATE").append(", ")
                .append("SHOPPING_ALERT_LIST_IMAGE_URL").append(", ")
                .append("SHOPPING_ALERT_LIST_LOCALDEALS_ON_STATUS").append(", ")
                .append("SHOPPING_ALERT_LIST_UPC").append(", ")
                .append("SHOPPING_ALERT_LIST_MANU_PART_NUMBER").append(" ) ")
                .append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        return sql.toString();
    }

    /**
     * Bind the given values to the given SQLiteStatement, using an empty string for missing values.
     */

    public static void bindValues(SQLiteStatement statement,
                                  ContentValues mapValues) {
        // Each value is read with getAsString, and a missing or null value becomes "". For
        // example, values holding only SHOPPING_ALERT_LIST_ALERT_ID="7" give a row with that id
        // and "" in the other eleven columns.
        String mappedVal = mapValues.getAsString("SHOPPING_ALERT_LIST_ALERT_ID");
        statement.bindString(1, mappedVal == null ? "" : mappedVal);
        String imageUrl = mapValues.getAsString( "SHOPPING_ALERT_LIST_KEYWORD");
        statement.bindString(2, imageUrl == null ? "" : imageUrl);
        String imageId = mapValues.getAsString("SHOPPING_ALERT_LIST_CATEGORY");
        statement.bindString(3, imageId == null ? "" : imageId);
        String displaySequence = mapValues.getAsString( "SHOPPING_ALERT_LIST_PRICE");
        statement.bindString(4, displaySequence == null ? "" : displaySequence);

        String imageCaption = mapValues.getAsString( "SHOPPING_ALERT_LIST_EMAIL_ON_STATUS");
        statement.bindString(5, imageCaption == null ? "" : imageCaption);
        String imageDescription = mapValues.getAsString( "SHOPPING_ALERT_LIST_PUSH_ON_STATUS");
        statement.bindString(6, imageDescription == null ? "" : imageDescription);
        String brandLogoImage = mapValues.getAsString( "SHOPPING_ALERT_LIST_ALERT_TYPE");
        statement.bindString(7, brandLogoImage == null ? "" : brandLogoImage);
        String colorLogo = mapValues.getAsString( "SHOPPING_ALERT_LIST_ALERT_CREATE_DATE");
        statement.bindString(8, colorLogo == null ? "" : colorLogo);

        String sizeLogo = mapValues.getAsString( "SHOPPING_ALERT_LIST_IMAGE_URL");
        statement.bindString(9, sizeLogo == null ? "" : sizeLogo);
        String gbsLogo = mapValues.getAsString( "SHOPPING_ALERT_LIST_LOCALDEALS_ON_STATUS");
        statement.bindString(10, gbsLogo == null ? "" : gbsLogo);
        String groups = mapValues.getAsString( "SHOPPING_ALERT_LIST_UPC");
        statement.bindString(11, groups == null ? "" : groups);
        String imageLink = mapValues.getAsString( "SHOPPING_ALERT_LIST_MANU_PART_NUMBER");
        // Index 12 is the last placeholder and matches SHOPPING_ALERT_LIST_MANU_PART_NUMBER, the
        // last column in buildInsertSql.
        statement.bindString(12, imageLink == null ? "" : imageLink);
    }

    /**
     * Queues one insert from an AlertItem into the caller's batch. Field names differ from column
     * names for id, createdDate, imgUrl and mpn, which go to ALERT_ID, ALERT_CREATE_DATE,
     * IMAGE_URL and MANU_PART_NUMBER.
     */
    public static void addInsertOperation( Uri resultUri ,
                                           ArrayList<ContentProviderOperation> commitBatchOperations , AlertItem alertModel)
    {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(resultUri);
        // Values are put as they are, with no "" substitution, so a null field reaches the
        // provider as null.
        builder.withValue("SHOPPING_ALERT_LIST_ALERT_ID", alertModel.id)
                .withValue("SHOPPING_ALERT_LIST_KEYWORD", alertModel.keyword)
                .withValue("SHOPPING_ALERT_LIST_CATEGORY", alertModel.category)
                .withValue("SHOPPING_ALERT_LIST_PRICE", alertModel.price)
                .withValue("SHOPPING_ALERT_LIST_EMAIL_ON_STATUS", alertModel.emailOnStatus)
                .withValue("SHOPPING_ALERT_LIST_PUSH_ON_STATUS", alertModel.pushOnStatus)
                .withValue("SHOPPING_ALERT_LIST_ALERT_TYPE", alertModel.alertType)
                .withValue("SHOPPING_ALERT_LIST_ALERT_CREATE_DATE", alertModel.createdDate)
                .withValue("SHOPPING_ALERT_LIST_IMAGE_URL", alertModel.imgUrl)
                .withValue("SHOPPING_ALERT_LIST_LOCALDEALS_ON_STATUS", alertModel.localDealsOnStatus)
                .withValue("SHOPPING_ALERT_LIST_UPC", alertModel.upc)
                .withValue("SHOPPING_ALERT_LIST_MANU_PART_NUMBER", alertModel.mpn);

        // Appends to the caller's list, so the order of calls becomes the order of the operations
        // when the batch is applied.
        commitBatchOperations.add(builder.build());
    }
}
