/*
 * Defines the SQLite table that stores deals and the helpers that write rows to it. createTable
 * issues the schema plus an index on the deal ID column, and upgradeTable throws the table and its
 * rows away before rebuilding it. Rows can be inserted two ways. buildInsertSql yields a
 * 24-placeholder statement that bindValues fills from a ContentValues in the same column order.
 * addInsertOperation turns a DealItem into a ContentProviderOperation keyed by the same column
 * names. Any column added or reordered must change in the schema, columns, buildInsertSql,
 * bindValues and addInsertOperation together.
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
import com.renritec.cyber_mondayandroid.rest.holders.DealItem;

import java.util.ArrayList;

/**
 * The class is final and has only static members; contentUri joins the table name onto baseUri,
 * which is reached through ProviderAuthority, so each table shown here shares that prefix.
 */
public final class DealTable extends ProviderAuthority implements
		BaseColumns {
	/** Database table */
	public static final String _TABLE = "TBL_DEAL";

	/** Database table fields */
	public static final String F_ID = "_id";

	/**
	 * Text column and the one createTable indexes, so lookups by deal ID use the index.
	 */
	public static final String F_DEAL_ID = "DEAL_ID";
	/**
	 * Filled from DealItem.picture by addInsertOperation.
	 */
	public static final String F_ICON_IMAGE_PATH = "ICON_IMAGE_PATH";
	public static final String F_DEAL_TITLE = "DEAL_TITLE";
	/**
	 * Filled from DealItem.encoded by addInsertOperation.
	 */
	public static final String F_DEAL_DESCRIPTION = "DEAL_DESCRIPTION";
	
	public static final String F_DEAL_SHIPPING_INFO = "DEAL_SHIPPING_INFO";
	public static final String F_DEAL_PUB_DATE = "DEAL_PUB_DATE";
	public static final String F_DEAL_BUY_LINK = "DEAL_BUY_LINK";
	
	public static final String F_DEAL_BRAND = "DEAL_BRAND";
	public static final String F_DEAL_CATEGORY = "DEAL_CATEGORY";
	/**
	 * Prices are stored as text, so ordering by them in SQL compares strings: "10.00" sorts before
	 * "9.99".
	 */
	public static final String F_DEAL_SALE_PRICE = "DEAL_SALE_PRICE";
	
	public static final String F_DEAL_VENDOR_NAME = "DEAL_VENDOR_NAME";
	/**
	 * Filled from DealItem.sourceId; it is a separate column from F_DEAL_ITEM_CATEGORY_ID, which
	 * takes DealItem.categoryId.
	 */
	public static final String F_DEAL_CATEGORY_ID = "DEAL_CATEGORY_ID";
	public static final String F_DEAL_SHORT_TITLE = "DEAL_SHORT_TITLE";
	public static final String F_DEAL_REBATE_AMOUNT = "DEAL_REBATE_AMOUNT";
	
	public static final String F_DEAL_REBATE_URL = "DEAL_REBATE_URL";
	public static final String F_DEAL_REBATE_EXPIRATION = "DEAL_REBATE_EXPIRATION";
	public static final String F_DEAL_EXPIRATION = "DEAL_EXPIRATION";
	public static final String F_DEAL_MANU_PART_NUMBER = "DEAL_MANU_PART_NUMBER";
	
	public static final String F_DEAL_NEWS_ID = "DEAL_NEWS_ID";
	public static final String F_DEAL_COUPON_CODE = "DEAL_COUPON_CODE";
	public static final String F_DEAL_ITEM_CATEGORY_ID = "DEAL_ITEM_CATEGORY_ID";
	/**
	 * Declared integer, the only non-text column apart from _ID, and therefore bound with bindLong
	 * rather than bindString.
	 */
	public static final String F_DEAL_ITEM_SUB_CATEGORY_ID = "DEAL_ITEM_SUB_CATEGORY_ID";
	public static final String F_DEAL_ORIGINAL_PRICE = "DEAL_ORIGINAL_PRICE";
	public static final String F_DEAL_GUID = "DEAL_GUID";

	/** Content Uri */
	public static final Uri contentUri = Uri.parse(baseUri + "/" + _TABLE);

	/** All fields of this table */
	public static final String[] columns = { _ID, F_DEAL_ID, F_ICON_IMAGE_PATH, F_DEAL_TITLE, F_DEAL_DESCRIPTION, 
		F_DEAL_SHIPPING_INFO, F_DEAL_PUB_DATE, F_DEAL_BUY_LINK, F_DEAL_BRAND, 
		 F_DEAL_CATEGORY, F_DEAL_SALE_PRICE, F_DEAL_VENDOR_NAME, F_DEAL_CATEGORY_ID, F_DEAL_SHORT_TITLE, 
		 F_DEAL_REBATE_AMOUNT, F_DEAL_REBATE_URL, F_DEAL_REBATE_EXPIRATION, F_DEAL_EXPIRATION, 
		 F_DEAL_MANU_PART_NUMBER, F_DEAL_NEWS_ID, F_DEAL_COUPON_CODE, F_DEAL_ITEM_CATEGORY_ID, 
		 F_DEAL_ITEM_SUB_CATEGORY_ID, F_DEAL_ORIGINAL_PRICE, F_DEAL_GUID };

	static void createTable(SQLiteDatabase db) {
		// Every column except _ID and the sub-category ID is declared text; _ID autoincrements,
		// which is why neither insert path supplies it.
		final String CREATE_TABLE = ("create table " + _TABLE 
				+ " (" + _ID + " integer primary key autoincrement, " 
				+ F_DEAL_ID + " text, " 
				+ F_ICON_IMAGE_PATH + " text, " 
				+ F_DEAL_TITLE + " text,"
				+ F_DEAL_DESCRIPTION + " text, "
				+ F_DEAL_SHIPPING_INFO + " text, "
				+ F_DEAL_PUB_DATE + " text, "
				+ F_DEAL_BUY_LINK + " text, "
				+ F_DEAL_BRAND + " text, "
				+ F_DEAL_CATEGORY + " text, "
				+ F_DEAL_SALE_PRICE + " text, "
				+ F_DEAL_VENDOR_NAME + " text, "
				+ F_DEAL_CATEGORY_ID + " text, "
				+ F_DEAL_SHORT_TITLE + " text, "
				+ F_DEAL_REBATE_AMOUNT + " text, "
				+ F_DEAL_REBATE_URL + " text, "
				+ F_DEAL_REBATE_EXPIRATION + " text, "
				+ F_DEAL_EXPIRATION + " text, "
				+ F_DEAL_MANU_PART_NUMBER + " text, "
				+ F_DEAL_NEWS_ID + " text, "
				+ F_DEAL_COUPON_CODE + " text, "
				+ F_DEAL_ITEM_CATEGORY_ID + " text, "
				+ F_DEAL_ITEM_SUB_CATEGORY_ID + " integer, "
				+ F_DEAL_ORIGINAL_PRICE + " text, "
				+ F_DEAL_GUID + " text)");
		
		// Create Table
		db.execSQL(CREATE_TABLE);

		// Create Index
		db.execSQL(SqlIndex.createIndexSql(_TABLE, F_DEAL_ID));
	}
	
	/**
	 * Functionality : drop the table and create it again.
	 * @param mDb Database
	 */
	static void upgradeTable(SQLiteDatabase mDb)
	{
		// A failed drop, for example when the table does not yet exist, is only logged;
		// createTable below runs either way, and rows present before a successful drop are lost.
		try{
             mDb.execSQL("drop table "+_TABLE);	
		}catch(SQLException e){
			AppLog.logException("DatabaseContent","Inside Deals table upgradeTable()",e);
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
		// Lists 24 columns, leaving out _ID, followed by 24 placeholders in groups of 5, 5, 5, 5
		// and 4; placeholder N receives the Nth listed column, so this order is the contract
		// bindValues follows.
		final StringBuffer sql = new StringBuffer().append("INSERT INTO ")
				.append(_TABLE).append(" ( ")
				.append(F_DEAL_ID).append(", ")
				.append(F_ICON_IMAGE_PATH).append(", ")
				.append(F_DEAL_TITLE).append(", ")
				.append(F_DEAL_DESCRIPTION).append(", ")
				.append(F_DEAL_SHIPPING_INFO).append(", ")
				.append(F_DEAL_PUB_DATE).append(", ")
				.append(F_DEAL_BUY_LINK).append(", ")
				.append(F_DEAL_BRAND).append(", ")
				.append(F_DEAL_CATEGORY).append(", ")
				.append(F_DEAL_SALE_PRICE).append(", ")
				.append(F_DEAL_VENDOR_NAME).append(", ")
				.append(F_DEAL_CATEGORY_ID).append(", ")
				.append(F_DEAL_SHORT_TITLE).append(", ")
				.append(F_DEAL_REBATE_AMOUNT).append(", ")
				.append(F_DEAL_REBATE_URL).append(", ")
				.append(F_DEAL_REBATE_EXPIRATION).append(", ")
				.append(F_DEAL_EXPIRATION).append(", ")
				.append(F_DEAL_MANU_PART_NUMBER).append(", ")
				.append(F_DEAL_NEWS_ID).append(", ")
				.append(F_DEAL_COUPON_CODE).append(", ")
				.append(F_DEAL_ITEM_CATEGORY_ID).append(", ")
				.append(F_DEAL_ITEM_SUB_CATEGORY_ID).append(", ")
				.append(F_DEAL_ORIGINAL_PRICE).append(", ")
				.append(F_DEAL_GUID).append(" ) ")
				.append(" VALUES (?, ?, ?, ?, ?, "
				+ "?, ?, ?, ?, ?, "
				+ "?, ?, ?, ?, ?, "
				+ "?, ?, ?, ?, ?, "
				+ "?, ?, ?, ?)"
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
		// SQLiteStatement parameters count from 1, so DEAL_ID goes to 1 and each bind increments
		// index, ending with DEAL_GUID at 24.
		int index = 1;

		// Each text field that is missing from values or holds null is bound as an empty string,
		// so these columns never hold SQL null and a query for an unknown field must test for ""
		// rather than IS NULL.
		String ID = values.getAsString(F_DEAL_ID);
		stmt.bindString(index++, ID == null ? "" : ID);

		String ICON_IMAGE_PATH = values
				.getAsString(F_ICON_IMAGE_PATH);
		stmt.bindString(index++, ICON_IMAGE_PATH == null ? "" : ICON_IMAGE_PATH);
		
		String DEAL_TITLE = values.getAsString(F_DEAL_TITLE);
		stmt.bindString(index++, DEAL_TITLE == null ? "" : DEAL_TITLE);
		
		String DEAL_DESCRIPTION = values.getAsString(F_DEAL_DESCRIPTION);
		stmt.bindString(index++, DEAL_DESCRIPTION == null ? "" : DEAL_DESCRIPTION);
		
		String DEAL_SHIPPING_INFO = values.getAsString(F_DEAL_SHIPPING_INFO);
		stmt.bindString(index++, DEAL_SHIPPING_INFO == null ? "" : DEAL_SHIPPING_INFO);
		
		String DEAL_PUB_DATE = values.getAsString(F_DEAL_PUB_DATE);
		stmt.bindString(index++, DEAL_PUB_DATE == null ? "" : DEAL_PUB_DATE);
		
		String DEAL_BUY_LINK = values.getAsString(F_DEAL_BUY_LINK);
		stmt.bindString(index++, DEAL_BUY_LINK == null ? "" : DEAL_BUY_LINK);
		
		String DEAL_BRAND = values.getAsString(F_DEAL_BRAND);
		stmt.bindString(index++, DEAL_BRAND == null ? "" : DEAL_BRAND);
		
		String DEAL_CATEGORY = values.getAsString(F_DEAL_CATEGORY);
		stmt.bindString(index++, DEAL_CATEGORY == null ? "" : DEAL_CATEGORY);
		
		String DEAL_SALE_PRICE = values.getAsString(F_DEAL_SALE_PRICE);
		stmt.bindString(index++, DEAL_SALE_PRICE == null ? "" : DEAL_SALE_PRICE);
		
		String DEAL_VENDOR_NAME = values.getAsString(F_DEAL_VENDOR_NAME);
		stmt.bindString(index++, DEAL_VENDOR_NAME == null ? "" : DEAL_VENDOR_NAME);
		
		String DEAL_CATEGORY_ID = values.getAsString(F_DEAL_CATEGORY_ID);
		stmt.bindString(index++, DEAL_CATEGORY_ID == null ? "" : DEAL_CATEGORY_ID);
		
		String DEAL_SHORT_TITLE = values.getAsString(F_DEAL_SHORT_TITLE);
		stmt.bindString(index++, DEAL_SHORT_TITLE == null ? "" : DEAL_SHORT_TITLE);
		
		String DEAL_REBATE_AMOUNT = values.getAsString(F_DEAL_REBATE_AMOUNT);
		stmt.bindString(index++, DEAL_REBATE_AMOUNT == null ? "" : DEAL_REBATE_AMOUNT);
		
		String DEAL_REBATE_URL = values.getAsString(F_DEAL_REBATE_URL);
		stmt.bindString(index++, DEAL_REBATE_URL == null ? "" : DEAL_REBATE_URL);
		
		String DEAL_REBATE_EXPIRATION = values.getAsString(F_DEAL_REBATE_EXPIRATION);
		stmt.bindString(index++, DEAL_REBATE_EXPIRATION == null ? "" : DEAL_REBATE_EXPIRATION);
		
		String DEAL_EXPIRATION = values.getAsString(F_DEAL_EXPIRATION);
		stmt.bindString(index++, DEAL_EXPIRATION == null ? "" : DEAL_EXPIRATION);
		
		String DEAL_MANU_PART_NUMBER = values.getAsString(F_DEAL_MANU_PART_NUMBER);
		stmt.bindString(index++, DEAL_MANU_PART_NUMBER == null ? "" : DEAL_MANU_PART_NUMBER);
		
		String DEAL_NEWS_ID = values.getAsString(F_DEAL_NEWS_ID);
		stmt.bindString(index++, DEAL_NEWS_ID == null ? "" : DEAL_NEWS_ID);
		
		String DEAL_COUPON_CODE = values.getAsString(F_DEAL_COUPON_CODE);
		stmt.bindString(index++, DEAL_COUPON_CODE == null ? "" : DEAL_COUPON_CODE);
		
		String DEAL_ITEM_CATEGORY_ID = values.getAsString(F_DEAL_ITEM_CATEGORY_ID);
		stmt.bindString(index++, DEAL_ITEM_CATEGORY_ID == null ? "" : DEAL_ITEM_CATEGORY_ID);
		
		// Parameter 22. getAsInteger converts a string such as "7" to 7, but it returns null when
		// the key is absent or cannot be converted, and unboxing that null throws
		// NullPointerException. Callers must therefore always supply an integer-compatible
		// sub-category ID, unlike every text field here.
		stmt.bindLong(index++, values.getAsInteger(F_DEAL_ITEM_SUB_CATEGORY_ID));
		
		String DEAL_ORIGINAL_PRICE = values.getAsString(F_DEAL_ORIGINAL_PRICE);
		stmt.bindString(index++, DEAL_ORIGINAL_PRICE == null ? "" : DEAL_ORIGINAL_PRICE);
		
		String DEAL_GUID = values.getAsString(F_DEAL_GUID);
		stmt.bindString(index++, DEAL_GUID == null ? "" : DEAL_GUID);
		
	}

	/**
	 * Desc: add an insert operation for the Deal table
	 * @param uri Content uri of the table
	 * @param operations Operations
	 * @param dealItem Deal Item
	 */
	public static void addInsertOperation(final Uri uri,
			final ArrayList<ContentProviderOperation> operations,
			DealItem dealItem) {
		// Building the operation runs nothing; it takes effect only when the list is applied as a
		// batch through a ContentResolver or provider, against whatever uri the caller passed.
		final ContentProviderOperation.Builder builderFriend = ContentProviderOperation
				.newInsert(uri);

		// Every column except _ID is set, 24 values in all, each from one DealItem field; a null
		// field is carried as a null value rather than replaced.
		builderFriend.withValue(DealTable.F_DEAL_ID, dealItem.dealId)
				.withValue(DealTable.F_ICON_IMAGE_PATH, dealItem.picture)
				.withValue(DealTable.F_DEAL_TITLE, dealItem.title)
				.withValue(DealTable.F_DEAL_DESCRIPTION, dealItem.encoded)
				
				.withValue(DealTable.F_DEAL_SHIPPING_INFO, dealItem.shipping)
				.withValue(DealTable.F_DEAL_PUB_DATE, dealItem.pubDate)
				.withValue(DealTable.F_DEAL_BUY_LINK, dealItem.link)
				.withValue(DealTable.F_DEAL_BRAND, dealItem.brand)
				
				.withValue(DealTable.F_DEAL_CATEGORY, dealItem.category)
				.withValue(DealTable.F_DEAL_SALE_PRICE, dealItem.salePrice)
				.withValue(DealTable.F_DEAL_VENDOR_NAME, dealItem.vendor)
				.withValue(DealTable.F_DEAL_CATEGORY_ID, dealItem.sourceId)
				
				.withValue(DealTable.F_DEAL_SHORT_TITLE, dealItem.shortTitle)
				.withValue(DealTable.F_DEAL_REBATE_AMOUNT, dealItem.rebateAmount)
				.withValue(DealTable.F_DEAL_REBATE_URL, dealItem.rebateUrl)
				.withValue(DealTable.F_DEAL_REBATE_EXPIRATION, dealItem.rebateExpiration)
				
				.withValue(DealTable.F_DEAL_EXPIRATION, dealItem.expirationDate)
				.withValue(DealTable.F_DEAL_MANU_PART_NUMBER, dealItem.manuPartNumber)
				.withValue(DealTable.F_DEAL_NEWS_ID, dealItem.newsId)
				.withValue(DealTable.F_DEAL_COUPON_CODE, dealItem.couponCode)
				
				.withValue(DealTable.F_DEAL_ITEM_CATEGORY_ID, dealItem.categoryId)
				.withValue(DealTable.F_DEAL_ITEM_SUB_CATEGORY_ID, dealItem.subCategoryId)
				.withValue(DealTable.F_DEAL_ORIGINAL_PRICE, dealItem.originalPrice)
				.withValue(DealTable.F_DEAL_GUID, dealItem.guid)
				
				;
		
		// Appends to the caller's list in place and returns nothing, so many deals can be queued
		// into one list before it is applied.
		operations.add(builderFriend.build());
	}
	
}
