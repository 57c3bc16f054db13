/*
 * Defines the table of news history entries with typed columns: integer news ID and hot flag, real
 * sale price and shipping, and text for the rest. buildInsertSql and bindValues share one order of
 * nine parameters. bindValues picks bindLong, bindDouble or bindString to match each declared
 * type. upgradeTable drops and rebuilds the table, discarding its rows.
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

public final class HistoryNewsTable extends ProviderAuthority implements
		BaseColumns {
	/** Database table */
	public static final String _TABLE = "TBL_NEWS_HISTORY";

	/** Database table fields */
	public static final String F_ID = "_id";

	public static final String F_NEWS_ID = "newsID";
	public static final String F_TITLE = "title";
	public static final String F_SALE_PRICE = "salePrice";
	public static final String F_PICTURE = "picture";
	
	public static final String F_HOT_FLAG = "hotFlag";
	public static final String F_SOURCE = "source";
	public static final String F_POST_DATE = "postDate";
	public static final String F_SHIPPING = "shipping";

	public static final String F_SCANNED_CODE = "scannedCode";
	
	/** Content Uri */
	public static final Uri contentUri = Uri.parse(baseUri + "/" + _TABLE);

	/** All fields of this table */
	public static final String[] columns = { _ID, F_NEWS_ID, F_TITLE, F_SALE_PRICE, F_PICTURE, 
		F_HOT_FLAG, F_SOURCE, F_POST_DATE, F_SHIPPING, F_SCANNED_CODE };

	/**
	 * Indexes newsID; salePrice and shipping have real affinity, so they compare and sort
	 * numerically instead of as strings.
	 */
	static void createTable(SQLiteDatabase db) {
		final String CREATE_TABLE = ("create table " + _TABLE 
				+ " (" + _ID + " integer primary key autoincrement, " 
				+ F_NEWS_ID + " integer, " 
				+ F_TITLE + " text, " 
				+ F_SALE_PRICE + " real, "
				+ F_PICTURE + " text, "
				+ F_HOT_FLAG + " integer, "
				+ F_SOURCE + " text, "
				+ F_POST_DATE + " text, "
				+ F_SHIPPING + " real, "
				+ F_SCANNED_CODE + " text);");
		
		// Create Table
		db.execSQL(CREATE_TABLE);

		// Create Index
		db.execSQL(SqlIndex.createIndexSql(_TABLE, F_NEWS_ID));
	}
	
	/**
	 * Functionality : drop the table and create it again.
	 * @param mDb Database
	 */
	static void upgradeTable(SQLiteDatabase mDb)
	{
		// A failed drop is only logged, and createTable runs either way.
		try{
            mDb.execSQL("drop table "+_TABLE);	
		}catch(SQLException e){
			AppLog.logException("DatabaseContent","Inside HistoryNews table upgradeTable()",e);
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
		// Nine columns, with _ID left out for autoincrement, paired with nine placeholders in the
		// order bindValues binds them.
		final StringBuffer sql = new StringBuffer().append("INSERT INTO ")
				.append(_TABLE).append(" ( ")
				.append(F_NEWS_ID).append(", ")
				.append(F_TITLE).append(", ")
				.append(F_SALE_PRICE).append(", ")
				.append(F_PICTURE).append(", ")
				.append(F_HOT_FLAG).append(", ")
				.append(F_SOURCE).append(", ")
				.append(F_POST_DATE).append(", ")
				.append(F_SHIPPING).append(", ")
				.append(F_SCANNED_CODE).append(" ) ")
				.append(" VALUES (?, ?, ?, ?, ?, "
				+ "?, ?, ?, ?"
				+ ")"
				);
		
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

		// News ID, hot flag, sale price and shipping must all be present in values. Their getters
		// return null for a missing or unconvertible value, and unboxing that null throws
		// NullPointerException before the statement runs.
		stmt.bindLong(index++, values.getAsInteger(F_NEWS_ID));

		// Text fields that are missing or null are bound as empty strings, never as SQL null.
		String title = values.getAsString(F_TITLE);
		stmt.bindString(index++, title == null ? "" : title);
		
		// getAsFloat narrows the value to float before bindDouble widens it again, so 19.99 is
		// stored as about 19.989999771 rather than exactly 19.99.
		stmt.bindDouble(index++, values.getAsFloat(F_SALE_PRICE));

		String picture = values.getAsString(F_PICTURE);
		stmt.bindString(index++, picture == null ? "" : picture);
		
		stmt.bindLong(index++, values.getAsInteger(F_HOT_FLAG));

		String source = values.getAsString(F_SOURCE);
		stmt.bindString(index++, source == null ? "" : source);
		
		String postDate = values.getAsString(F_POST_DATE);
		stmt.bindString(index++, postDate == null ? "" : postDate);
		
		stmt.bindDouble(index++, values.getAsFloat(F_SHIPPING));
		
		String scanCode = values.getAsString(F_SCANNED_CODE);
		stmt.bindString(index++, scanCode == null ? "" : scanCode);
		
	}
}
