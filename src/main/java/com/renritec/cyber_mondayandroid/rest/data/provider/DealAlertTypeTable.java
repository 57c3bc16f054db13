package com.renritec.cyber_mondayandroid.rest.data.provider;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;

import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.data.provider.index.SqlIndex;

/**
 * Schema and insert helpers for the alert type table; contentUri is the inherited baseUri plus "/"
 * plus the table name.
 */
public final class DealAlertTypeTable extends ProviderAuthority implements
		BaseColumns {
	/** Database table */
	public static final String _TABLE = "TBL_DEAL_ALERT_TYPE";

	/** Database table fields */
	public static final String F_ID = "_id";

	public static final String F_ALERT_TYPE_ID = "alertTypeID";
	public static final String F_ALERT_TYPE = "alertType";
	
	/** Content Uri */
	public static final Uri contentUri = Uri.parse(baseUri + "/" + _TABLE);

	/** All fields of this table */
	public static final String[] columns = { _ID, F_ALERT_TYPE_ID, F_ALERT_TYPE };

	static void createTable(SQLiteDatabase db) {
		final String CREATE_TABLE = ("create table " + _TABLE + " (" + _ID
				+ " integer primary key autoincrement, " + F_ALERT_TYPE_ID + " integer, " + F_ALERT_TYPE + " text);");

		// Create Table
		db.execSQL(CREATE_TABLE);
		
		// Create Index
		db.execSQL(SqlIndex.createIndexSql(_TABLE, F_ALERT_TYPE_ID));
	}
	
	/**
	 * Functionality : drop the table and create it again.
	 * @param mDb Database
	 */
	static void upgradeTable(SQLiteDatabase mDb)
	{
		try{
             // Throws SQLException if the table is absent; that is logged and the table recreated
             // regardless, so any stored rows are discarded.
             mDb.execSQL("drop table "+_TABLE);	
		}catch(SQLException e){
			AppLog.logException("DatabaseContent","Inside DealAlertType table upgradeTable()",e);
		}
	        
        //Create with latest schema
        createTable(mDb);
	}

	/** SQLite Query ******************************************************** */

	/**
	 * Build SQL
	 * 
	 * @return sql String
	 */
	public static String buildInsertSql() {
		final StringBuffer sql = new StringBuffer().append("INSERT INTO ")
				.append(_TABLE).append(" ( ").append(F_ALERT_TYPE_ID).append(", ").append(F_ALERT_TYPE).append(" ) ")
				.append(" VALUES (?, ?)");
		
		return sql.toString();
	}

	/**
	 * Bind values to SQL
	 * 
	 * @param stmt
	 * @param values
	 */
	public static void bindValues(final SQLiteStatement stmt,
			final ContentValues values) {
		int index = 1;

		// Positions are 1-based and must follow buildInsertSql's column order; a missing id
		// unboxes null and throws.
		stmt.bindLong(index++, values.getAsInteger(F_ALERT_TYPE_ID));

		String alertType = values.getAsString(F_ALERT_TYPE);
		// A missing label is stored as "" rather than NULL.
		stmt.bindString(index++, alertType == null ? "" : alertType);
	}
}
