/*
 * Defines the store location table: its content URI, its column list, its creation with an index
 * on the row id, and an upgrade that drops and recreates it. It offers two insert paths. One is a
 * raw prepared statement, built by getInsertSql and filled by bindValues. The other is a content
 * provider batch operation built from a StoreLocation holder. Both write the same seven text
 * columns in the order given in COLUMNS.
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
import com.renritec.cyber_mondayandroid.rest.holders.StoreLocation;

import java.util.ArrayList;

public final class StoreLocationTable extends ProviderAuthority implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse(baseUri + "/TBL_STORE_LOCATION");
    /**
     * The seven data columns, without the autoincrement _ID, in the same order as the insert
     * statement and bind positions 1 to 7.
     */
    public static final String[] COLUMNS =
            new String[] {
                    "ADDRESS",
	    		    "CITY",
            		"STATE",
	            	"PHONE",
		            "ZIPCODE",
	            	"AVAILABLE",
		            "ID"
            };

    static void createTable(final SQLiteDatabase db)
    {
        String sql;

        // _ID is the SQLite row key assigned on insert; the ID column is separate text data filled
        // from the holder's id.
        sql =
                "create table TBL_STORE_LOCATION ("
                        + _ID+" integer primary key autoincrement, "
                        + "ADDRESS text, "
                        + "CITY text, "
                        + "STATE text, "
                        + "PHONE text, "
                        + "ZIPCODE text, "
                	+ "AVAILABLE text, "
                	+ "ID text " + ");";
        db.execSQL(sql);

        sql = SqlIndex.createIndexSql("TBL_STORE_LOCATION", _ID);
        db.execSQL(sql);
    }

    /**
     * Stored rows are discarded. A failed drop, such as on a database that lacks this table, is
     * only logged, so createTable still runs afterwards.
     */
    static void upgradeTable(final SQLiteDatabase db)
    {
        // Drop and recreate the StoreLocation table
        try
        {
            String sql = "drop table TBL_STORE_LOCATION";
            db.execSQL(sql);
        }
        catch(SQLException e)
        {
            AppLog.logException("DatabaseContent", "Inside StoreLocation table upgradeTable()", e);
        }
        createTable(db);
    }

    public static String getInsertSql()
    {
        StringBuffer insertStatement = new StringBuffer("INSERT INTO ");
        insertStatement.append("TBL_STORE_LOCATION").append(" ( ");
        insertStatement.append("ADDRESS").append(", ");
        insertStatement.append("CITY").append(", ");
        insertStatement.append("STATE").append(", ");
        insertStatement.append("PHONE").append(", ");
        insertStatement.append("ZIPCODE").append(", ");
	insertStatement.append("AVAILABLE").append(", ");
        insertStatement.append("ID").append(" ) ");
        // Seven placeholders; bindValues fills them by position 1 to 7, so any column added here
        // needs a matching bind.
        insertStatement.append(" VALUES (?, ?, ?, ?, ?, ?, ?)");
        return insertStatement.toString();
    }

    /**
     * Missing or null values are bound as empty strings, so rows inserted this way never hold SQL
     * NULL. A ContentValues with only CITY set to Springfield stores Springfield in CITY and empty
     * text in the other six columns.
     */
    public static void bindValues(final SQLiteStatement userStore, final ContentValues item)
    {
        String value = item.getAsString("ADDRESS");
        userStore.bindString(1, value != null? value: "");
        value = item.getAsString("CITY");
        userStore.bindString(2, value != null? value: "");
        value = item.getAsString("STATE");
        userStore.bindString(3, value != null? value: "");
        value = item.getAsString("PHONE");
        userStore.bindString(4, value != null? value: "");
        value = item.getAsString("ZIPCODE");
        userStore.bindString(5, value != null? value: "");
	value = item.getAsString("AVAILABLE");
        userStore.bindString(6, value != null? value: "");
        value = item.getAsString("ID");
        userStore.bindString(7, value != null? value: "");
    }

    public static void addInsertOperation(final Uri authority,
                                          final ArrayList<ContentProviderOperation> operationList, StoreLocation storeLocation)
    {
        // Only queues the insert; nothing is written until the caller applies the list as a batch.
        // Unlike bindValues, null holder fields are passed through as null.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(authority);
        builder.withValue("ADDRESS", storeLocation.address);
        builder.withValue("CITY", storeLocation.city);
        builder.withValue("STATE", storeLocation.state);
        builder.withValue("PHONE", storeLocation.phone);
        builder.withValue("ZIPCODE", storeLocation.zipcode);
	builder.withValue("AVAILABLE", storeLocation.available);
        builder.withValue("ID", storeLocation.id);
        operationList.add(builder.build());
    }
}
