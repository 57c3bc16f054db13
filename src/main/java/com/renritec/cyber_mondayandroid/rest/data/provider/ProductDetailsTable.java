/*
 * Defines the product-details SQLite table and the helpers that write product rows into it.
 * createTable builds an autoincrement _id plus twenty-four text columns and indexes _id, and
 * upgradeTable discards the table and rebuilds it. Rows come in two ways. addInsertOperation
 * queues a ContentProviderOperation built from a Product and a caller-supplied type. The other
 * path compiles buildInsertSql and fills it with bindValues, and the two rely on the same column
 * order. Both paths store the fixed text "GROUPBY" in the group-by column rather than any product
 * value.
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
import com.renritec.cyber_mondayandroid.rest.holders.Product;

import java.util.ArrayList;

/**
 * Holds only static helpers; baseUri for CONTENT_URI is inherited from ProviderAuthority.
 */
@SuppressWarnings("javadoc")
public final class ProductDetailsTable extends ProviderAuthority implements BaseColumns {

	/**
	 * The content URI is baseUri plus "/TBL_PRODUCT_DETAILS", the same text as TABLE_NAME.
	 */
	public static final Uri CONTENT_URI = Uri.parse(baseUri + "/TBL_PRODUCT_DETAILS");
	public static final String TABLE_NAME = "TBL_PRODUCT_DETAILS";

	/**
	 * Equals BaseColumns._ID. It is filled by autoincrement and left out of every insert.
	 */
	public static final String NEWS_OFFER_ID = "_id";
	/**
	 * Several constants hold SQL names unlike their own. This one stores into PICTURE_URL,
	 * NEWS_OFFER_MANU_DESC is DESC, and NEWS_OFFER_STORE_NEWS_ID is NEWS_OFFER_NEWS_ID. Raw SQL
	 * must use the string values, not the constant names.
	 */
	public static final String NEWS_OFFER_MANU_PRODUCT_IMAGE = "PICTURE_URL";
	public static final String NEWS_OFFER_ENLARGE_PICTURE_URL = "ENLARGE_PICTURE_URL";
	public static final String NEWS_OFFER_TITLE = "NEWS_OFFER_TITLE";
	public static final String NEWS_OFFER_MANU_PART_NUM = "NEWS_OFFER_MANU_PART_NUM";
	public static final String NEWS_OFFER_UPC = "NEWS_OFFER_UPC";
	public static final String NEWS_OFFER_MANU_DESC = "DESC";
	public static final String NEWS_OFFER_LATEST_OFFER_PRICE = "LATEST_OFFER_PRICE";
	public static final String NEWS_OFFER_NO_OF_SELLERS = "NO_OF_SELLERS";
	public static final String NEWS_OFFER_LATEST_OFFER_SHIPPING = "LATEST_OFFER_SHIPPING";
	public static final String NEWS_OFFER_LATEST_OFFER_TAX = "LATEST_OFFER_TAX";
	public static final String NEWS_OFFER_PRODUCT_ID = "PRODUCT_ID";
	public static final String NEWS_OFFER_HAS_LOCAL_OFFERS = "HAS_LOCAL_OFFERS";
	public static final String NEWS_OFFER_LOCAL_OFFER_ID = "LOCAL_OFFER_ID";
	public static final String NEWS_OFFER_STORE_NEWS_ID = "NEWS_OFFER_NEWS_ID";
	public static final String NEWS_OFFER_CATEGORY = "NEWS_OFFER_CATEGORY";
	public static final String NEWS_OFFER_SPEC = "SPEC";
	public static final String NEWS_OFFER_LINK = "NEWS_OFFER_LINK";
	public static final String NEWS_OFFER_GUID = "NEWS_OFFER_GUID";
	public static final String NEWS_OFFER_LINK_BACK_URL = "LINK_BACK_URL";
	public static final String NEWS_OFFER_LINK_BACK_TEXT = "LINK_BACK_TEXT";
	public static final String NEWS_OFFER_PROVIDER = "PROVIDER";
	public static final String NEWS_OFFER_TYPE = "PRODUCT_TYPE";
	public static final String NEWS_OFFER_GROUP_BY = "GROUPBY";
	public static final String NEWS_OFFER_SHARE_LINK = "NEWS_OFFER_SHARE_LINK";

	/**
	 * All columns of the product details table.
	 */
	public static final String[] COLUMNS = { NEWS_OFFER_ID, NEWS_OFFER_MANU_PRODUCT_IMAGE,
			NEWS_OFFER_ENLARGE_PICTURE_URL, NEWS_OFFER_TITLE, NEWS_OFFER_MANU_PART_NUM,
			NEWS_OFFER_UPC, NEWS_OFFER_MANU_DESC, NEWS_OFFER_LATEST_OFFER_PRICE,
			NEWS_OFFER_NO_OF_SELLERS, NEWS_OFFER_LATEST_OFFER_SHIPPING, NEWS_OFFER_LATEST_OFFER_TAX,
			NEWS_OFFER_PRODUCT_ID, NEWS_OFFER_HAS_LOCAL_OFFERS, NEWS_OFFER_LOCAL_OFFER_ID,
			NEWS_OFFER_STORE_NEWS_ID, NEWS_OFFER_CATEGORY, NEWS_OFFER_SPEC,
			NEWS_OFFER_LINK, NEWS_OFFER_GUID, NEWS_OFFER_LINK_BACK_URL,
			NEWS_OFFER_LINK_BACK_TEXT, NEWS_OFFER_PROVIDER,
			NEWS_OFFER_TYPE, NEWS_OFFER_GROUP_BY, NEWS_OFFER_SHARE_LINK };

	/**
	 * A failed drop, such as on a database that never had the table, is logged and swallowed, so
	 * the createTable call after it still runs.
	 */
	static void upgradeTable(SQLiteDatabase db) {
		// Upgrading this way discard current data.
		try {
			db.execSQL(new StringBuilder().append("drop table ").append(TABLE_NAME).toString());
		} catch (SQLException e) {
			AppLog.logException("DatabaseContent", "Inside ProductDetails table upgradeTable()", e);
		}
		createTable(db);
	}

	/**
	 * Runs a CREATE TABLE with _id as the autoincrement key and every other column typed text.
	 * Prices, seller counts and the local-offers flag are therefore stored and compared as text:
	 * ordering by LATEST_OFFER_PRICE would put "10" before "9". It then indexes _id through
	 * SqlIndex, and it throws SQLException if the table already exists.
	 */
	static void createTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("create table ").append(TABLE_NAME).append(" ");
		sb.append("(").append(NEWS_OFFER_ID).append(" integer primary key autoincrement, ");
		sb.append(NEWS_OFFER_MANU_PRODUCT_IMAGE).append(" text, ");
		sb.append(NEWS_OFFER_ENLARGE_PICTURE_URL).append(" text, ");
		sb.append(NEWS_OFFER_TITLE).append(" text,");
		sb.append(NEWS_OFFER_MANU_PART_NUM).append(" text, ");
		sb.append(NEWS_OFFER_UPC).append(" text, ");
		sb.append(NEWS_OFFER_MANU_DESC).append(" text, ");
		sb.append(NEWS_OFFER_LATEST_OFFER_PRICE).append(" text, ");
		sb.append(NEWS_OFFER_NO_OF_SELLERS).append(" text, ");
		sb.append(NEWS_OFFER_LATEST_OFFER_SHIPPING).append(" text, ");
		sb.append(NEWS_OFFER_LATEST_OFFER_TAX).append(" text, ");
		sb.append(NEWS_OFFER_PRODUCT_ID).append(" text, ");
		sb.append(NEWS_OFFER_HAS_LOCAL_OFFERS).append(" text, ");
		sb.append(NEWS_OFFER_LOCAL_OFFER_ID).append(" text, ");
		sb.append(NEWS_OFFER_STORE_NEWS_ID).append(" text, ");
		sb.append(NEWS_OFFER_CATEGORY).append(" text, ");
		sb.append(NEWS_OFFER_SPEC).append(" text, ");
		sb.append(NEWS_OFFER_LINK).append(" text, ");
		sb.append(NEWS_OFFER_GUID).append(" text,");
		sb.append(NEWS_OFFER_LINK_BACK_URL).append(" text, ");
		sb.append(NEWS_OFFER_LINK_BACK_TEXT).append(" text, ");
		sb.append(NEWS_OFFER_PROVIDER).append(" text, ");
		sb.append(NEWS_OFFER_TYPE).append(" text, ");
		sb.append(NEWS_OFFER_GROUP_BY).append(" text, ");
		sb.append(NEWS_OFFER_SHARE_LINK).append(" text)");

		db.execSQL(sb.toString());

		// index on the id column
		db.execSQL(SqlIndex.createIndexSql(TABLE_NAME, NEWS_OFFER_ID));
	}

	/**
	 * Returns a parameterized INSERT naming every column except _id, 24 in all, in the same order
	 * as COLUMNS without its first entry. bindValues binds by these positions; NEWS_OFFER_GROUP_BY
	 * is 23rd here, so it takes position 23. An added column must go into this list, the
	 * placeholders and bindValues at the same place.
	 */
	public static String buildInsertSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ").append(TABLE_NAME);
		sb.append(" ( ");
		sb.append(NEWS_OFFER_MANU_PRODUCT_IMAGE);
		sb.append(", ").append(NEWS_OFFER_ENLARGE_PICTURE_URL);
		sb.append(", ").append(NEWS_OFFER_TITLE);
		sb.append(", ").append(NEWS_OFFER_MANU_PART_NUM);
		sb.append(", ").append(NEWS_OFFER_UPC);
		sb.append(", ").append(NEWS_OFFER_MANU_DESC);
		sb.append(", ").append(NEWS_OFFER_LATEST_OFFER_PRICE);
		sb.append(", ").append(NEWS_OFFER_NO_OF_SELLERS);
		sb.append(", ").append(NEWS_OFFER_LATEST_OFFER_SHIPPING);
		sb.append(", ").append(NEWS_OFFER_LATEST_OFFER_TAX);
		sb.append(", ").append(NEWS_OFFER_PRODUCT_ID);
		sb.append(", ").append(NEWS_OFFER_HAS_LOCAL_OFFERS);
		sb.append(", ").append(NEWS_OFFER_LOCAL_OFFER_ID);
		sb.append(", ").append(NEWS_OFFER_STORE_NEWS_ID);
		sb.append(", ").append(NEWS_OFFER_CATEGORY);
		sb.append(", ").append(NEWS_OFFER_SPEC);
		sb.append(", ").append(NEWS_OFFER_LINK);
		sb.append(", ").append(NEWS_OFFER_GUID);
		sb.append(", ").append(NEWS_OFFER_LINK_BACK_URL);
		sb.append(", ").append(NEWS_OFFER_LINK_BACK_TEXT);
		sb.append(", ").append(NEWS_OFFER_PROVIDER);
		sb.append(", ").append(NEWS_OFFER_TYPE);
		sb.append(", ").append(NEWS_OFFER_GROUP_BY);
		sb.append(", ").append(NEWS_OFFER_SHARE_LINK);
		sb.append(" ) ");

		// The placeholder count has to equal the 24 listed columns or compiling the statement
		// fails.
		sb.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		return sb.toString();
	}

	/**
	 * Fills a statement compiled from buildInsertSql from ContentValues keyed by the column-name
	 * strings. getAsString returns null for a missing key and text for a non-string value. Each
	 * null is then defaulted to "" because bindString rejects null, so a row inserted without a
	 * UPC stores an empty string, not NULL. No NEWS_OFFER_GROUP_BY entry in values is ever read.
	 */
	public static void bindValues(SQLiteStatement statement, ContentValues values) {
		String manuImg = values.getAsString(NEWS_OFFER_MANU_PRODUCT_IMAGE);
		manuImg = (manuImg == null) ? "" : manuImg;

		String largePicUrl = values.getAsString(NEWS_OFFER_ENLARGE_PICTURE_URL);
		largePicUrl = (largePicUrl == null) ? "" : largePicUrl;

		String manuName = values.getAsString(NEWS_OFFER_TITLE);
		manuName = (manuName == null) ? "" : manuName;

		String manuPartNum = values.getAsString(NEWS_OFFER_MANU_PART_NUM);
		manuPartNum = (manuPartNum == null) ? "" : manuPartNum;

		String upc = values.getAsString(NEWS_OFFER_UPC);
		upc = (upc == null) ? "" : upc;

		String manuDesc = values.getAsString(NEWS_OFFER_MANU_DESC);
		manuDesc = (manuDesc == null) ? "" : manuDesc;

		String offerPrize = values.getAsString(NEWS_OFFER_LATEST_OFFER_PRICE);
		offerPrize = (offerPrize == null) ? "" : offerPrize;

		String seller = values.getAsString(NEWS_OFFER_NO_OF_SELLERS);
		seller = (seller == null) ? "" : seller;

		String shipping = values.getAsString(NEWS_OFFER_LATEST_OFFER_SHIPPING);
		shipping = (shipping == null) ? "" : shipping;

		String tax = values.getAsString(NEWS_OFFER_LATEST_OFFER_TAX);
		tax = (tax == null) ? "" : tax;

		String productId = values.getAsString(NEWS_OFFER_PRODUCT_ID);
		productId = (productId == null) ? "" : productId;

		String localOffer = values.getAsString(NEWS_OFFER_HAS_LOCAL_OFFERS);
		localOffer = (localOffer == null) ? "" : localOffer;

		String localOfferId = values.getAsString(NEWS_OFFER_LOCAL_OFFER_ID);
		localOfferId = (localOfferId == null) ? "" : localOfferId;

		String newsId = values.getAsString(NEWS_OFFER_STORE_NEWS_ID);
		newsId = (newsId == null) ? "" : newsId;

		String category = values.getAsString(NEWS_OFFER_CATEGORY);
		category = (category == null) ? "" : category;

		String spec = values.getAsString(NEWS_OFFER_SPEC);
		spec = (spec == null) ? "" : spec;

		String link = values.getAsString(NEWS_OFFER_LINK);
		link = (link == null) ? "" : link;

		String guid = values.getAsString(NEWS_OFFER_GUID);
		guid = (guid == null) ? "" : guid;

		String backLinkURL = values.getAsString(NEWS_OFFER_LINK_BACK_URL);
		backLinkURL = (backLinkURL == null) ? "" : backLinkURL;

		String backLinkText = values.getAsString(NEWS_OFFER_LINK_BACK_TEXT);
		backLinkText = (backLinkText == null) ? "" : backLinkText;

		String provider = values.getAsString(NEWS_OFFER_PROVIDER);
		provider = (provider == null) ? "" : provider;

		String type = values.getAsString(NEWS_OFFER_TYPE);
		type = (type == null) ? "" : type;

		String shareLink = values.getAsString(NEWS_OFFER_SHARE_LINK);
		shareLink = (shareLink == null) ? "" : shareLink;

		// Positions mirror buildInsertSql: 1 is the picture URL, 22 the product type and 24 the
		// share link. Some local variable names differ from their columns (manuName holds the
		// title), so go by the key passed to getAsString.
		statement.bindString(1, manuImg);
		statement.bindString(2, largePicUrl);
		statement.bindString(3, manuName);
		statement.bindString(4, manuPartNum);
		statement.bindString(5, upc);
		statement.bindString(6, manuDesc);
		statement.bindString(7, offerPrize);
		statement.bindString(8, seller);
		statement.bindString(9, shipping);
		statement.bindString(10, tax);
		statement.bindString(11, productId);
		statement.bindString(12, localOffer);
		statement.bindString(13, localOfferId);
		statement.bindString(14, newsId);
		statement.bindString(15, category);
		statement.bindString(16, spec);
		statement.bindString(17, link);
		statement.bindString(18, guid);
		statement.bindString(19, backLinkURL);
		statement.bindString(20, backLinkText);
		statement.bindString(21, provider);
		statement.bindString(22, type);
		// the group-by column always holds its own name
		statement.bindString(23, NEWS_OFFER_GROUP_BY);
		statement.bindString(24, shareLink);

	}

	/**
	 * Appends one insert aimed at the caller's CONTENT_URI2. It is built from a Product plus a
	 * type string, which is stored as the product type in place of any field of product. Nothing
	 * is written until the caller applies the list as a batch.
	 */
	public static void addInsertOperation(	Uri CONTENT_URI2, ArrayList<ContentProviderOperation> list, Product product, String type) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(CONTENT_URI2);

		// hasLocalOffers is concatenated with "" so the flag goes in as its string form, like
		// every other text column. The group-by column gets the constant "GROUPBY", the same value
		// bindValues writes, so rows from either path share one group-by value. Other fields are
		// put in as they are, nulls included.
		builder.withValue(ProductDetailsTable.NEWS_OFFER_MANU_PRODUCT_IMAGE, product.pictureUrl)
				.withValue(ProductDetailsTable.NEWS_OFFER_ENLARGE_PICTURE_URL, product.enlargePictureUrl)
				.withValue(ProductDetailsTable.NEWS_OFFER_TITLE, product.title)
				.withValue(ProductDetailsTable.NEWS_OFFER_MANU_PART_NUM, product.manuPartNum)
				.withValue(ProductDetailsTable.NEWS_OFFER_UPC, product.upc)
				.withValue(ProductDetailsTable.NEWS_OFFER_MANU_DESC, product.description)
				.withValue(ProductDetailsTable.NEWS_OFFER_LATEST_OFFER_PRICE, product.latestOfferPrice)
				.withValue(ProductDetailsTable.NEWS_OFFER_NO_OF_SELLERS, product.noOfSellers)
				.withValue(ProductDetailsTable.NEWS_OFFER_LATEST_OFFER_SHIPPING, product.latestOfferShipping)
				.withValue(ProductDetailsTable.NEWS_OFFER_LATEST_OFFER_TAX, product.latestOfferTax)
				.withValue(ProductDetailsTable.NEWS_OFFER_PRODUCT_ID, product.productId)
				.withValue(ProductDetailsTable.NEWS_OFFER_HAS_LOCAL_OFFERS,product.hasLocalOffers + "")
				.withValue(ProductDetailsTable.NEWS_OFFER_LOCAL_OFFER_ID, product.localOfferId)
				.withValue(ProductDetailsTable.NEWS_OFFER_STORE_NEWS_ID, product.newsId)
				.withValue(ProductDetailsTable.NEWS_OFFER_CATEGORY, product.category)
				.withValue(ProductDetailsTable.NEWS_OFFER_SPEC, product.spec)
				.withValue(ProductDetailsTable.NEWS_OFFER_LINK, product.link)
				.withValue(ProductDetailsTable.NEWS_OFFER_GUID, product.guid)
				.withValue(ProductDetailsTable.NEWS_OFFER_LINK_BACK_URL, product.linkBackUrl)
				.withValue(ProductDetailsTable.NEWS_OFFER_LINK_BACK_TEXT, product.linkBackText)
				.withValue(ProductDetailsTable.NEWS_OFFER_PROVIDER, product.provider)
				.withValue(ProductDetailsTable.NEWS_OFFER_TYPE, type).withValue(ProductDetailsTable.NEWS_OFFER_GROUP_BY, ProductDetailsTable.NEWS_OFFER_GROUP_BY)
				.withValue(ProductDetailsTable.NEWS_OFFER_SHARE_LINK, product.shareLink);
		// Only adds the built operation; whoever owns the list applies it and handles the result.
		list.add(builder.build());
	}
}
