/*
 * Defines the table of history entries, where every column is text. HISTORY_ITEM_ID and SCAN_CODE
 * are each declared unique, and HISTORY_ID is indexed. addInsertOperation turns a HistoryItem into
 * a ContentProviderOperation. buildInsertSql and bindValues provide a prepared-statement insert
 * whose 21 parameters follow one shared column order. bindValues turns missing text into empty
 * strings, except the scan code, which stays null so the unique rule does not block rows without
 * one. upgradeTable drops and rebuilds the table, discarding stored rows.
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
import com.renritec.cyber_mondayandroid.rest.holders.HistoryItem;

import java.util.ArrayList;

public final class HistoryTable extends ProviderAuthority implements
		BaseColumns {
	/** Database table */
	public static final String _TABLE = "TBL_HISTORY";

	/** Database table fields */
	public static final String F_ID = "_id";

	public static final String F_HISTORY_ID = "HISTORY_ID";
	/**
	 * Unique column, so SQLite rejects an insert whose item ID is already stored.
	 */
	public static final String F_HISTORY_ITEM_ID = "HISTORY_ITEM_ID";
	public static final String F_CREATION_DATE = "CREATION_DATE";
	public static final String F_HISTORY_TITLE = "HISTORY_TITLE";
	
	public static final String F_IMAGE_URL = "IMAGE_URL";
	public static final String F_PRICE = "PRICE";
	public static final String F_SHORT_TITLE = "SHORT_TITLE";
	public static final String F_CATEGORY = "CATEGORY";
	
	public static final String F_PUB_DATE = "PUB_DATE";
	public static final String F_EXPIRATION_DATE = "EXPIRATION_DATE";
	public static final String F_SHIPPING = "SHIPPING";
	public static final String F_CONTENT = "CONTENT";
	
	public static final String F_LINK = "LINK";
	public static final String F_MANU_PART_NUMBER = "MANU_PART_NUMBER";
	public static final String F_GUID = "GUID";
	public static final String F_BRAND = "BRAND";
	
	/**
	 * Filled from HistoryItem.vendor by addInsertOperation.
	 */
	public static final String F_VENDER = "VENDER";
	public static final String F_WISH_TYPE = "WISH_TYPE";
	public static final String F_NUM_OF_SELLER = "NUM_OF_SELLER";
	/**
	 * Unique like F_HISTORY_ITEM_ID, but bindValues binds a missing value as null rather than as
	 * an empty string.
	 */
	public static final String F_SCAN_CODE = "SCAN_CODE";
	
	/**
	 * Filled from HistoryItem.type by addInsertOperation.
	 */
	public static final String F_HISTORY_TYPE = "HISTORY_TYPE";

	/** Content Uri */
	public static final Uri contentUri = Uri.parse(baseUri + "/" + _TABLE);

	/** All fields of this table */
	public static final String[] columns = { _ID, F_HISTORY_ID, F_HISTORY_ITEM_ID, F_CREATION_DATE, F_HISTORY_TITLE, 
		F_IMAGE_URL, F_PRICE, F_SHORT_TITLE, F_CATEGORY, 
		F_PUB_DATE, F_EXPIRATION_DATE, F_SHIPPING, F_CONTENT, 
		F_LINK, F_MANU_PART_NUMBER, F_GUID, F_BRAND, 
		F_VENDER, F_WISH_TYPE, F_NUM_OF_SELLER, F_SCAN_CODE,
		F_HISTORY_TYPE};

	static void createTable(SQLiteDatabase db) {
		// The item ID and scan code are the only constraints besides the primary key. Everything
		// else, including price and seller count, is plain text, so comparisons on those columns
		// compare strings.
		final String CREATE_TABLE = ("create table " + _TABLE 
				+ " (" + _ID + " integer primary key autoincrement, " 
				+ F_HISTORY_ID + " text, " 
				+ F_HISTORY_ITEM_ID + " text unique, " 
				+ F_CREATION_DATE + " text, "
				+ F_HISTORY_TITLE + " text, "
				+ F_IMAGE_URL + " text, "
				+ F_PRICE + " text, "
				+ F_SHORT_TITLE + " text, "
				+ F_CATEGORY + " text, "
				+ F_PUB_DATE + " text, "
				+ F_EXPIRATION_DATE + " text, "
				+ F_SHIPPING + " text, "
				+ F_CONTENT + " text, "
				+ F_LINK + " text, "
				+ F_MANU_PART_NUMBER + " text, "
				+ F_GUID + " text, "
				+ F_BRAND + " text, "
				+ F_VENDER + " text, "
				+ F_WISH_TYPE + " text, "
				+ F_NUM_OF_SELLER + " text, "
				+ F_SCAN_CODE + " text unique, "
				+ F_HISTORY_TYPE + " text"
				+ ");");
		
		// Create Table
		db.execSQL(CREATE_TABLE);

		// Create Index
		db.execSQL(SqlIndex.createIndexSql(_TABLE, F_HISTORY_ID));
	}
	
	/**
	 * Functionality : drop the table and create it again.
	 * @param mDb Database
	 */
	static void upgradeTable(SQLiteDatabase mDb)
	{
		// A failed drop, such as on a missing table, is only logged, and createTable follows
		// regardless.
		try{
            mDb.execSQL("drop table "+_TABLE);	
		}catch(SQLException e){
			AppLog.logException("DatabaseContent","Inside History table upgradeTable()",e);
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
		// Lists 21 columns, with _ID omitted, and 21 placeholders in groups of 5, 5, 5 and 6;
		// placeholder N receives the Nth listed column, which bindValues fills in this exact
		// order.
		final StringBuffer sql = new StringBuffer().append("INSERT INTO ")
				.append(_TABLE).append(" ( ")
				.append(F_HISTORY_ID).append(", ")
				.append(F_HISTORY_ITEM_ID).append(", ")
				.append(F_CREATION_DATE).append(", ")
				.append(F_HISTORY_TITLE).append(", ")
				.append(F_IMAGE_URL).append(", ")
				.append(F_PRICE).append(", ")
				.append(F_SHORT_TITLE).append(", ")
				.append(F_CATEGORY).append(", ")
				.append(F_PUB_DATE).append(", ")
				.append(F_EXPIRATION_DATE).append(", ")
				.append(F_SHIPPING).append(", ")
				.append(F_CONTENT).append(", ")
				.append(F_LINK).append(", ")
				.append(F_MANU_PART_NUMBER).append(", ")
				.append(F_GUID).append(", ")
				.append(F_BRAND).append(", ")
				.append(F_VENDER).append(", ")
				.append(F_WISH_TYPE).append(", ")
				.append(F_NUM_OF_SELLER).append(", ")
				.append(F_SCAN_CODE).append(", ")
				.append(F_HISTORY_TYPE).append(" ) ")
				.append(" VALUES (?, ?, ?, ?, ?, "
				+ "?, ?, ?, ?, ?, "
				+ "?, ?, ?, ?, ?, "
				+ "?, ?, ?, ?, ?, ?"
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
		// Parameters count from 1: HISTORY_ID is 1, SCAN_CODE is 20 and HISTORY_TYPE is 21.
		int index = 1;
		
		String HISTORY_ID = values.getAsString(F_HISTORY_ID);
		stmt.bindString(index++, HISTORY_ID == null ? "" : HISTORY_ID);

		// A missing item ID is bound as an empty string, which the unique constraint does compare.
		// Once one row holds "", a second row with no item ID is rejected just as a repeated real
		// ID would be.
		String HISTORY_ITEM_ID = values.getAsString(F_HISTORY_ITEM_ID);
		stmt.bindString(index++, HISTORY_ITEM_ID == null ? "" : HISTORY_ITEM_ID);

		String CREATION_DATE = values.getAsString(F_CREATION_DATE);
		stmt.bindString(index++, CREATION_DATE == null ? "" : CREATION_DATE);

		String HISTORY_TITLE = values.getAsString(F_HISTORY_TITLE);
		stmt.bindString(index++, HISTORY_TITLE == null ? "" : HISTORY_TITLE);


		String IMAGE_URL = values.getAsString(F_IMAGE_URL);
		stmt.bindString(index++, IMAGE_URL == null ? "" : IMAGE_URL);

		String PRICE = values.getAsString(F_PRICE);
		stmt.bindString(index++, PRICE == null ? "" : PRICE);

		String SHORT_TITLE = values.getAsString(F_SHORT_TITLE);
		stmt.bindString(index++, SHORT_TITLE == null ? "" : SHORT_TITLE);

		String CATEGORY = values.getAsString(F_CATEGORY);
		stmt.bindString(index++, CATEGORY == null ? "" : CATEGORY);


		String PUB_DATE = values.getAsString(F_PUB_DATE);
		stmt.bindString(index++, PUB_DATE == null ? "" : PUB_DATE);

		String EXPIRATION_DATE = values.getAsString(F_EXPIRATION_DATE);
		stmt.bindString(index++, EXPIRATION_DATE == null ? "" : EXPIRATION_DATE);

		String SHIPPING = values.getAsString(F_SHIPPING);
		stmt.bindString(index++, SHIPPING == null ? "" : SHIPPING);

		String CONTENT = values.getAsString(F_CONTENT);
		stmt.bindString(index++, CONTENT == null ? "" : CONTENT);


		String LINK = values.getAsString(F_LINK);
		stmt.bindString(index++, LINK == null ? "" : LINK);

		String MANU_PART_NUMBER = values.getAsString(F_MANU_PART_NUMBER);
		stmt.bindString(index++, MANU_PART_NUMBER == null ? "" : MANU_PART_NUMBER);

		String GUID = values.getAsString(F_GUID);
		stmt.bindString(index++, GUID == null ? "" : GUID);

		String BRAND = values.getAsString(F_BRAND);
		stmt.bindString(index++, BRAND == null ? "" : BRAND);


		String VENDER = values.getAsString(F_VENDER);
		stmt.bindString(index++, VENDER == null ? "" : VENDER);

		String WISH_TYPE = values.getAsString(F_WISH_TYPE);
		stmt.bindString(index++, WISH_TYPE == null ? "" : WISH_TYPE);

		String NUM_OF_SELLER = values.getAsString(F_NUM_OF_SELLER);
		stmt.bindString(index++, NUM_OF_SELLER == null ? "" : NUM_OF_SELLER);

		String SCAN_CODE = values.getAsString(F_SCAN_CODE);
		// A missing scan code is bound as null, which the unique constraint does not compare, so
		// any number of stored rows can lack a scan code.
		if (SCAN_CODE == null) {
			stmt.bindNull(index++);
		} else {
			stmt.bindString(index++, SCAN_CODE);
		}


		String HISTORY_TYPE = values.getAsString(F_HISTORY_TYPE);
		stmt.bindString(index++, HISTORY_TYPE == null ? "" : HISTORY_TYPE);
	}

	/**
	 * Desc: add an insert operation for the History table
	 * @param uri Content uri of the table
	 * @param operations Operations
	 * @param history History Item
	 */
	public static void addInsertOperation(final Uri uri,
			final ArrayList<ContentProviderOperation> operations,
			HistoryItem history) {
			// Creates an insert for the given uri; nothing is written until the caller applies the
			// operations list as a batch.
			final ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(uri);
	
			// Sets all 21 non-_ID columns from HistoryItem fields. itemId goes to HISTORY_ITEM_ID,
			// vendor to VENDER, numOfSellers to NUM_OF_SELLER and type to HISTORY_TYPE, and null
			// fields stay null in the operation's values.
			builder.withValue(HistoryTable.F_HISTORY_ID, history.historyId)
			.withValue(HistoryTable.F_HISTORY_ITEM_ID, history.itemId)
			.withValue(HistoryTable.F_CREATION_DATE, history.creationDate)
			.withValue(HistoryTable.F_HISTORY_TITLE, history.title)
			
			.withValue(HistoryTable.F_IMAGE_URL, history.imageUrl)
			.withValue(HistoryTable.F_PRICE, history.price)
			.withValue(HistoryTable.F_SHORT_TITLE, history.shortTitle)
			.withValue(HistoryTable.F_CATEGORY, history.category)
			
			.withValue(HistoryTable.F_PUB_DATE, history.pubDate)
			.withValue(HistoryTable.F_EXPIRATION_DATE, history.expirationDate)
			.withValue(HistoryTable.F_SHIPPING, history.shipping)
			.withValue(HistoryTable.F_CONTENT, history.content)
			
			.withValue(HistoryTable.F_LINK, history.link)
			.withValue(HistoryTable.F_MANU_PART_NUMBER, history.manuPartNumber)
			.withValue(HistoryTable.F_GUID, history.guid)
			.withValue(HistoryTable.F_BRAND, history.brand)
			
			.withValue(HistoryTable.F_VENDER, history.vendor)
			.withValue(HistoryTable.F_WISH_TYPE, history.wishType)
			.withValue(HistoryTable.F_NUM_OF_SELLER, history.numOfSellers)
			.withValue(HistoryTable.F_SCAN_CODE, history.scanCode)
			
			.withValue(HistoryTable.F_HISTORY_TYPE, history.type);

			// The caller's list is changed in place, so many history entries can be queued for one
			// batch.
			operations.add(builder.build());
	}
}
