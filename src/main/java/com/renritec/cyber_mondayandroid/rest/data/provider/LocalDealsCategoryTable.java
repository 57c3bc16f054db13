/*
 * Defines the local-deals category SQLite table and the helpers that write rows into it.
 * createTable builds an autoincrement _id plus fifteen text columns and indexes _id, and
 * upgradeTable drops and rebuilds the table. Rows come in two ways. addInsertOperation queues a
 * ContentProviderOperation built from a LocalDeal. buildInsertSql and bindValues together form a
 * compiled-statement path, and the two must agree on column order. bindValues turns every missing
 * value into an empty string, so rows written that way hold no SQL NULL in the text columns.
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
import com.renritec.cyber_mondayandroid.rest.holders.LocalDeal;

import java.util.ArrayList;

@SuppressWarnings("javadoc")
public final class LocalDealsCategoryTable extends ProviderAuthority implements BaseColumns {

	/**
	 * The content URI is baseUri plus "/TBL_LOCAL_DEALS_CATEGORY", the same text as TABLE_NAME, so
	 * the provider path and the table share one name.
	 */
	public static final Uri CONTENT_URI = Uri.parse(baseUri + "/TBL_LOCAL_DEALS_CATEGORY");
	public static final String TABLE_NAME = "TBL_LOCAL_DEALS_CATEGORY";

	/**
	 * Equals BaseColumns._ID, the row-id column name Android cursor adapters look for. It is
	 * filled by autoincrement and never appears in an insert.
	 */
	public static final String LOCAL_DEALS_ID = "_id";
	/**
	 * The constant name and the SQL column differ: the stored column is LOCAL_DEALS_CATEGORY_ID,
	 * and raw queries must use that string.
	 */
	public static final String LOCAL_DEALS_FEED_CATEGORY_ID = "LOCAL_DEALS_CATEGORY_ID";
	public static final String LOCAL_DEALS_STORE_NAME = "LOCAL_DEALS_STORE_NAME";
	public static final String LOCAL_DEALS_TITLE = "LOCAL_DEALS_TITLE";
	public static final String LOCAL_DEALS_DESCRIPTION = "LOCAL_DEALS_DESCRIPTION";
	public static final String LOCAL_DEALS_EXPIRY_DATE = "LOCAL_DEALS_EXPIRY_DATE";
	public static final String LOCAL_DEALS_DEALS_ID = "LOCAL_DEALS_DEALS_ID";
	public static final String LOCAL_DEALS_URL = "LOCAL_DEALS_URL";
	public static final String LOCAL_DEALS_PICTURE = "LOCAL_DEALS_PICTURE";
	public static final String LOCAL_DEALS_COUNT = "LOCAL_DEALS_COUNT";
	public static final String LOCAL_DEALS_INDEX = "LOCAL_DEALS_INDEX";
	public static final String LOCAL_DEALS_LOGO = "LOCAL_DEALS_LOGO";
	public static final String LOCAL_DEALS_LINK = "LOCAL_DEALS_LINK";
	public static final String LOCAL_DEALS_KEY = "LOCAL_DEALS_KEY";
	public static final String LOCAL_DEALS_SAVE_TEXT = "LOCAL_DEALS_SAVE_TEXT";
	public static final String LOCAL_DEALS_COUPON_CODE = "LOCAL_DEALS_COUPON_CODE";

	

	/**
	 * A failed drop, such as on a database that never had this table, is only logged. createTable
	 * still runs afterwards, so an upgrade from a database without the table also ends with the
	 * table created.
	 */
	static void upgradeTable(SQLiteDatabase db) {
		
		// Upgrading this way discard current data.
		try {
			db.execSQL(new StringBuilder().append("drop table ").append(TABLE_NAME).toString());
		} catch (SQLException e) {
			AppLog.logException("DatabaseContent", "Inside Localdealscategory table upgradeTable()", e);
		}
		createTable(db);
	}

	/**
	 * Runs a CREATE TABLE with _id as the autoincrement key and every other column typed text, so
	 * counts and indexes are stored as strings. It then runs the SqlIndex SQL for _id. There is no
	 * IF NOT EXISTS, so calling it while the table exists throws SQLException.
	 */
	static void createTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("create table ").append(TABLE_NAME).append(" ");
		sb.append("(").append(LOCAL_DEALS_ID).append(" integer primary key autoincrement, ");
		sb.append(LOCAL_DEALS_FEED_CATEGORY_ID).append(" text, ");
		sb.append(LOCAL_DEALS_STORE_NAME).append(" text, ");
		sb.append(LOCAL_DEALS_TITLE).append(" text, ");
		sb.append(LOCAL_DEALS_DESCRIPTION).append(" text, ");
		sb.append(LOCAL_DEALS_EXPIRY_DATE).append(" text, ");
		sb.append(LOCAL_DEALS_DEALS_ID).append(" text, ");
		sb.append(LOCAL_DEALS_URL).append(" text, ");
		sb.append(LOCAL_DEALS_PICTURE).append(" text, ");
		sb.append(LOCAL_DEALS_COUNT).append(" text, ");
		sb.append(LOCAL_DEALS_INDEX).append(" text, ");
		sb.append(LOCAL_DEALS_LOGO).append(" text, ");
		sb.append(LOCAL_DEALS_LINK).append(" text, ");
		sb.append(LOCAL_DEALS_KEY).append(" text, ");
		sb.append(LOCAL_DEALS_SAVE_TEXT).append(" text, ");
		sb.append(LOCAL_DEALS_COUPON_CODE).append(" text");
		sb.append(");");
		db.execSQL(sb.toString());

		// index on the id column
		db.execSQL(SqlIndex.createIndexSql(TABLE_NAME, LOCAL_DEALS_ID));
	}

	/**
	 * Returns a parameterized INSERT naming the fifteen data columns and leaving _id to
	 * autoincrement. This column order fixes the 1-based positions that bindValues uses; for
	 * example LOCAL_DEALS_COUNT is ninth, so its value is bound at 9. Adding a column means
	 * changing this list, the placeholders and bindValues together.
	 */
	public static String buildInsertSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ").append(TABLE_NAME);
		sb.append(" ( ");
		sb.append(LOCAL_DEALS_FEED_CATEGORY_ID);
		sb.append(",").append(LOCAL_DEALS_STORE_NAME);
		sb.append(",").append(LOCAL_DEALS_TITLE);
		sb.append(",").append(LOCAL_DEALS_DESCRIPTION);
		sb.append(",").append(LOCAL_DEALS_EXPIRY_DATE);
		sb.append(",").append(LOCAL_DEALS_DEALS_ID);
		sb.append(",").append(LOCAL_DEALS_URL);
		sb.append(",").append(LOCAL_DEALS_PICTURE);
		sb.append(",").append(LOCAL_DEALS_COUNT);
		sb.append(",").append(LOCAL_DEALS_INDEX);
		sb.append(",").append(LOCAL_DEALS_LOGO);
		sb.append(",").append(LOCAL_DEALS_LINK);
		sb.append(",").append(LOCAL_DEALS_KEY);
		sb.append(",").append(LOCAL_DEALS_SAVE_TEXT);
		sb.append(",").append(LOCAL_DEALS_COUPON_CODE);
		sb.append(" ) ");

		// One placeholder per listed column, fifteen in all; a mismatch makes compiling the
		// statement fail.
		sb.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		return sb.toString();
	}

	/**
	 * Fills a statement compiled from buildInsertSql from ContentValues keyed by column name.
	 * getAsString returns null for a missing key and text for a non-string value.
	 */
	public static void bindValues(SQLiteStatement statement, ContentValues values) {

		String feedId = values.getAsString(LOCAL_DEALS_FEED_CATEGORY_ID);
		// bindString throws IllegalArgumentException on null, so each absent value becomes ""
		// before binding. For example, values without LOCAL_DEALS_COUPON_CODE store an empty
		// coupon code.
		feedId = (feedId == null) ? "" : feedId;

		String storename = values.getAsString(LOCAL_DEALS_STORE_NAME);
		storename = (storename == null) ? "" : storename;

		String title = values.getAsString(LOCAL_DEALS_TITLE);
		title = (title == null) ? "" : title;

		String description = values.getAsString(LOCAL_DEALS_DESCRIPTION);
		description = (description == null) ? "" : description;

		String expiryDate = values.getAsString(LOCAL_DEALS_EXPIRY_DATE);
		expiryDate = (expiryDate == null) ? "" : expiryDate;

		String dealsId = values.getAsString(LOCAL_DEALS_DEALS_ID);
		dealsId = (dealsId == null) ? "" : dealsId;

		String dealsUrl = values.getAsString(LOCAL_DEALS_URL);
		dealsUrl = (dealsUrl == null) ? "" : dealsUrl;

		String picturesUrl = values.getAsString(LOCAL_DEALS_PICTURE);
		picturesUrl = (picturesUrl == null) ? "" : picturesUrl;

		String count = values.getAsString(LOCAL_DEALS_COUNT);
		count = (count == null) ? "" : count;

		String index = values.getAsString(LOCAL_DEALS_INDEX);
		index = (index == null) ? "" : index;

		String logo = values.getAsString(LOCAL_DEALS_LOGO);
		logo = (logo == null) ? "" : logo;

		String link = values.getAsString(LOCAL_DEALS_LINK);
		link = (link == null) ? "" : link;

		String key = values.getAsString(LOCAL_DEALS_KEY);
		key = (key == null) ? "" : key;		
		
		String savetext = values.getAsString(LOCAL_DEALS_SAVE_TEXT);
		savetext = (savetext == null) ? "" : savetext;		

		String couponCode = values.getAsString(LOCAL_DEALS_COUPON_CODE);
		couponCode = (couponCode == null) ? "" : couponCode;		
		
		// Positions follow buildInsertSql exactly: 1 is the category id and 15 the coupon code.
		statement.bindString(1, feedId);
		statement.bindString(2, storename);
		statement.bindString(3, title);
		statement.bindString(4, description);
		statement.bindString(5, expiryDate);
		statement.bindString(6, dealsId);
		statement.bindString(7, dealsUrl);
		statement.bindString(8, picturesUrl);
		statement.bindString(9, count);
		statement.bindString(10, index);
		statement.bindString(11, logo);
		statement.bindString(12, link);
		statement.bindString(13, key);
		statement.bindString(14, savetext);
		statement.bindString(15, couponCode);

	}

	/**
	 * Appends one insert operation aimed at the given uri, not necessarily CONTENT_URI, mapping
	 * each LocalDeal field to its column. Fields are put in as they are, nulls included, and
	 * nothing is written until the caller applies the list as a batch.
	 */
	public static void addInsertOperation(Uri uri, ArrayList<ContentProviderOperation> list,LocalDeal localDeal) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);

		builder.withValue(LocalDealsCategoryTable.LOCAL_DEALS_FEED_CATEGORY_ID, localDeal.categoryId)
				.withValue(LocalDealsCategoryTable.LOCAL_DEALS_STORE_NAME, localDeal.storeName)
				.withValue(LocalDealsCategoryTable.LOCAL_DEALS_TITLE, localDeal.title)
				.withValue(LocalDealsCategoryTable.LOCAL_DEALS_DESCRIPTION, localDeal.description)
				.withValue(LocalDealsCategoryTable.LOCAL_DEALS_EXPIRY_DATE, localDeal.expiryDate)
				.withValue(LocalDealsCategoryTable.LOCAL_DEALS_DEALS_ID, localDeal.dealsId)
				.withValue(LocalDealsCategoryTable.LOCAL_DEALS_URL, localDeal.url)
				.withValue(LocalDealsCategoryTable.LOCAL_DEALS_PICTURE, localDeal.picture)
				.withValue(LocalDealsCategoryTable.LOCAL_DEALS_COUNT, localDeal.count)
				.withValue(LocalDealsCategoryTable.LOCAL_DEALS_INDEX, localDeal.index)
				.withValue(LocalDealsCategoryTable.LOCAL_DEALS_LOGO, localDeal.logo)
				.withValue(LocalDealsCategoryTable.LOCAL_DEALS_LINK, localDeal.link)
				.withValue(LocalDealsCategoryTable.LOCAL_DEALS_KEY, localDeal.key)
				.withValue(LocalDealsCategoryTable.LOCAL_DEALS_SAVE_TEXT, localDeal.saveText)
				.withValue(LocalDealsCategoryTable.LOCAL_DEALS_COUPON_CODE, localDeal.couponCode);
		
		list.add(builder.build());
	}

}
