/*
 * Defines a two-column lookup table that pairs an integer history type ID with its text label,
 * indexed on the ID. buildInsertSql and bindValues form a two-parameter insert in one shared
 * order. upgradeTable drops and rebuilds the table, losing its rows.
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

public final class HistoryTypeTable extends ProviderAuthority implements
		BaseColumns {
	/** Database table */
	public static final String _TABLE = "TBL_HISTORY_TYPE";

	/** Database table fields */
	public static final String F_ID = "_id";

	public static final String F_HISTORY_TYPE_ID = "historyTypeID";
	public static final String F_HISTORY_TYPE = "historyType";
	
	/** Content Uri */
	public static final Uri contentUri = Uri.parse(baseUri + "/" + _TABLE);

	/** All fields of this table */
	public static final String[] columns = { _ID, F_HISTORY_TYPE_ID, F_HISTORY_TYPE };

	/**
	 * _ID autoincrements, so inserts set only the type ID and the label; the type ID is not
	 * declared unique, so the same ID can be stored more than once.
	 */
	static void createTable(SQLiteDatabase db) {
		final String CREATE_TABLE = ("create table " + _TABLE + " (" + _ID
				+ " integer primary key autoincrement, " + F_HISTORY_TYPE_ID + " integer, " + F_HISTORY_TYPE + " text);");

		// Create Table
		db.execSQL(CREATE_TABLE);
		
		// Create Index
		db.execSQL(SqlIndex.createIndexSql(_TABLE, F_HISTORY_TYPE_ID));
	}
	
	/**
	 * Functionality : drop the table and create it again.
	 * @param mDb Database
	 */
	static void upgradeTable(SQLiteDatabase mDb)
	{
		// A failed drop is only logged; createTable runs regardless.
		try{
             mDb.execSQL("drop table "+_TABLE);	
		}catch(SQLException e){
			AppLog.logException("DatabaseContent","Inside HistoryTYpe table upgradeTable()",e);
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
				.append(_TABLE).append(" ( ").append(F_HISTORY_TYPE_ID).append(", ").append(F_HISTORY_TYPE).append(" ) ")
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
		// Parameter 1 is the type ID, bound with bindLong. It must be present and convertible,
		// since getAsInteger otherwise returns null and unboxing that throws NullPointerException.
		// Parameter 2 is the label, with null bound as "".
		int index = 1;

		stmt.bindLong(index++, values.getAsInteger(F_HISTORY_TYPE_ID));

		String historyType = values.getAsString(F_HISTORY_TYPE);
		stmt.bindString(index++, historyType == null ? "" : historyType);
	}
}
