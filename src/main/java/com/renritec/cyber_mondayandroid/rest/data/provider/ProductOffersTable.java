/*
 * Defines one wide SQLite table that holds three groups of deal data side by side: retailer offer
 * fields (LO_), news-style entry fields (NO_) and store fields. Callers get the table's content
 * URI and three projections, each selecting one group plus _ID. createTable builds the schema and
 * an index, and upgradeTable drops the table and rebuilds it empty. Rows arrive by two routes: a
 * prepared statement from buildInsertSql filled by bindValues, or a ContentProviderOperation built
 * from a Deal by addInsertOperation, which the caller applies later as part of a batch.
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
import com.renritec.cyber_mondayandroid.rest.holders.Deal;

import java.util.ArrayList;

/**
 * Class which represents the product offers table on our database.
 */
public final class ProductOffersTable extends ProviderAuthority implements BaseColumns
{
    /**
     * Table name, which is also the last path segment of CONTENT_URI, so changing it changes the
     * URI the provider has to match.
     */
    public static final String TBL_PRODUCT_OFFERS = "TBL_PRODUCT_OFFERS";

    /**
     * Built from ProviderAuthority's baseUri, giving baseUri followed by "/TBL_PRODUCT_OFFERS".
     */
    public static final Uri CONTENT_URI = Uri.parse(baseUri + "/" + TBL_PRODUCT_OFFERS);
    /**
     * A projection of the retailer offer columns in the product offers table.
     */
    public static final String[] OFFER_COLUMNS = new String[]{
            _ID,
            "LO_RETAILER_NAME",
            "LO_RETAILER_LOGO",
            "LO_PRICE",
            "LO_BASELINE_PRICE",
            "LO_TAX",
            "LO_SHIPPING",
            "LO_NUM_OF_REVIEWS",
            "LO_RATING_IMAGE_URL",
            "LO_RATING",
            "LO_QUALITY",
            "LO_URL",
            "LO_CURRENCY_SYMBOL"
    };

    /**
     * Projection of the NO_ columns. The three projections have only _ID in common, and
     * OFFERS_PRIORITY is in none of them, so a query has to name that column directly to read it.
     */
    public static final String[] NEWS_COLUMNS = new String[]{
            _ID,
            "NO_NEWS_ID",
            "NO_TITLE",
            "NO_SHORT_TITLE",
            "NO_MANU_PART_NUM",
            "NO_UPC",
            "NO_LINK",
            "NO_PICTURE",
            "NO_SHIPPING",
            "NO_BRAND",
            "NO_EXPIRATION_DATE",
            "NO_PUB_DATE",
            "NO_CATEGORY",
            "NO_VENDOR",
            "NO_SALE_PRICE",
            "NO_CONTENT",
            "NO_GUID"
    };

    /******************** STORE DETAILS *********************/
    public static final String[] STORE_COLUMNS = new String[]{
            _ID,
            "STORE_ID",
            "STORE_LOGO_URL",
            "STORE_NAME",
            "STORE_COUNT",
            "OFFER_PRICE"
    };


    /**
     * Every data column is typed text, so prices, taxes, counts and ratings are stored and
     * compared as strings; _ID is the only integer column and SQLite assigns it through
     * autoincrement.
     */
    static void createTable(final SQLiteDatabase db)
    {
        // This column list has to stay in step with buildInsertSql, bindValues and
        // addInsertOperation. A column added here but not there stays NULL on every insert.
        db.execSQL("create table " + TBL_PRODUCT_OFFERS + " ("
                + _ID + " integer primary key autoincrement, "
                + "LO_RETAILER_NAME text, "
                + "LO_RETAILER_LOGO text, "
                + "LO_PRICE text,"
                + "LO_BASELINE_PRICE text, "
                + "LO_TAX text, "
                + "LO_SHIPPING text, "
                + "LO_NUM_OF_REVIEWS text, "
                + "LO_RATING_IMAGE_URL text, "
                + "LO_RATING text, "
                + "LO_QUALITY text, "
                + "LO_URL text, "
                + "LO_CURRENCY_SYMBOL text, "
                + "NO_NEWS_ID text, "
                + "NO_TITLE text, "
                + "NO_SHORT_TITLE text,"
                + "NO_MANU_PART_NUM text, "
                + "NO_UPC text, "
                + "NO_LINK text, "
                + "NO_PICTURE text, "
                + "NO_SHIPPING text, "
                + "NO_BRAND text, "
                + "NO_EXPIRATION_DATE text, "
                + "NO_PUB_DATE text, "
                + "NO_CATEGORY text, "
                + "NO_VENDOR text, "
                + "NO_SALE_PRICE text, "
                + "NO_CONTENT text, "
                + "NO_GUID text, "

                + "STORE_ID text, "
                + "STORE_LOGO_URL text, "
                + "STORE_NAME text, "
                + "OFFERS_PRIORITY text, "
                + "STORE_COUNT text, "
                + "OFFER_PRICE text"
                + ")");
        // Runs the index statement that SqlIndex builds for _ID. It comes after the create because
        // the table has to exist first.
        db.execSQL(SqlIndex.createIndexSql(TBL_PRODUCT_OFFERS, _ID));
    }

    /**
     * An upgrade keeps no stored offers: the table is dropped and recreated empty rather than
     * altered.
     */
    static void upgradeTable(final SQLiteDatabase db)
    {
        try
        {
            // If the drop fails, for example because the table does not exist yet, the
            // SQLException is logged and swallowed so that createTable still runs.
            db.execSQL("drop table " + TBL_PRODUCT_OFFERS);
        } catch (SQLException e)
        {
            AppLog.logException("DatabaseContent", "Inside productoffers table upgradeTable()", e);
        }
        // Uses a plain "create table". If the table was still present because the drop failed for
        // another reason, this create throws, and that exception reaches the caller.
        createTable(db);
    }


    /**
     * Build the insert SQL statement to insert a row into the table
     */

    public static String buildInsertSql()
    {
        // The statement lists all 34 data columns but leaves out _ID, so SQLite assigns it. The
        // placeholder count has to equal the column count, which is 34 here.
        StringBuffer sql = null;
        // This column order fixes the bind indexes. bindValues binds index 1 to LO_RETAILER_NAME
        // through index 34 to OFFER_PRICE, so reordering either side shifts values into the wrong
        // columns.
        sql = new StringBuffer("INSERT INTO ").append(TBL_PRODUCT_OFFERS).append(" ( ")
                .append("LO_RETAILER_NAME").append(", ")
                .append("LO_RETAILER_LOGO").append(", ")
                .append("LO_PRICE").append(", ")
                .append("LO_BASELINE_PRICE").append(", ")
                .append("LO_TAX").append(", ")
                .append("LO_SHIPPING").append(", ")
                .append("LO_NUM_OF_REVIEWS").append(", ")
                .append("LO_RATING_IMAGE_URL").append(", ")
                .append("LO_RATING").append(", ")
                .append("LO_QUALITY").append(", ")
                .append("LO_URL").append(", ")
                .append("LO_CURRENCY_SYMBOL").append(", ")
                .append("NO_NEWS_ID").append(", ")
                .append("NO_TITLE").append(", ")
                .append("NO_SHORT_TITLE").append(", ")
                .append("NO_MANU_PART_NUM").append(", ")
                .append("NO_UPC").append(", ")
                .append("NO_LINK").append(", ")
                .append("NO_PICTURE").append(", ")
                .append("NO_SHIPPING").append(", ")
                .append("NO_BRAND").append(", ")
                .append("NO_EXPIRATION_DATE").append(", ")
                .append("NO_PUB_DATE").append(", ")
                .append("NO_CATEGORY").append(", ")
                .append("NO_VENDOR").append(", ")
                .append("NO_SALE_PRICE").append(", ")
                .append("NO_CONTENT").append(", ")
                .append("NO_GUID").append(", ")
                .append("STORE_ID").append(", ")
                .append("STORE_LOGO_URL").append(", ")
                .append("STORE_NAME").append(", ")
                .append("OFFERS_PRIORITY").append(", ")
                .append("STORE_COUNT").append(", ")
                .append("OFFER_PRICE").append(" ) ")
                .append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        // A new string is built on each call. A caller that compiles it into a SQLiteStatement can
        // reuse that one statement for many rows by calling bindValues before each execution.
        return sql.toString();
    }

    /**
     * Bind the given values to the given SQLiteStatement, using an empty string for missing values.
     */

    public static void bindValues(SQLiteStatement statement,
                                  ContentValues mapValues)
    {
        // getAsString turns a non-string value, such as an Integer, into its string form. A
        // missing key or a null value is bound as "", so every column of the new row gets non-null
        // text. For example, values holding only LO_PRICE="19.99" give a row with LO_PRICE "19.99"
        // and "" in the other 33 columns.
        String mappedVal = mapValues.getAsString("LO_RETAILER_NAME");
        statement.bindString(1, mappedVal == null ? "" : mappedVal);
        String imageUrl = mapValues.getAsString("LO_RETAILER_LOGO");
        statement.bindString(2, imageUrl == null ? "" : imageUrl);
        String imageId = mapValues.getAsString("LO_PRICE");
        statement.bindString(3, imageId == null ? "" : imageId);
        String displaySequence = mapValues.getAsString("LO_BASELINE_PRICE");
        statement.bindString(4, displaySequence == null ? "" : displaySequence);

        String imageCaption = mapValues.getAsString("LO_TAX");
        statement.bindString(5, imageCaption == null ? "" : imageCaption);
        String imageDescription = mapValues.getAsString("LO_SHIPPING");
        statement.bindString(6, imageDescription == null ? "" : imageDescription);
        String brandLogoImage = mapValues.getAsString("LO_NUM_OF_REVIEWS");
        statement.bindString(7, brandLogoImage == null ? "" : brandLogoImage);
        String colorLogo = mapValues.getAsString("LO_RATING_IMAGE_URL");
        statement.bindString(8, colorLogo == null ? "" : colorLogo);

        String sizeLogo = mapValues.getAsString("LO_RATING");
        statement.bindString(9, sizeLogo == null ? "" : sizeLogo);
        String gbsLogo = mapValues.getAsString("LO_QUALITY");
        statement.bindString(10, gbsLogo == null ? "" : gbsLogo);
        String groups = mapValues.getAsString("LO_URL");
        statement.bindString(11, groups == null ? "" : groups);
        String imageLink = mapValues.getAsString("LO_CURRENCY_SYMBOL");
        statement.bindString(12, imageLink == null ? "" : imageLink);

        // Index 13 starts the NO_ group, matching the thirteenth column named in buildInsertSql.
        String brandLabel = mapValues.getAsString("NO_NEWS_ID");
        statement.bindString(13, brandLabel == null ? "" : brandLabel);
        String docId = mapValues.getAsString("NO_TITLE");
        statement.bindString(14, docId == null ? "" : docId);
        String action = mapValues.getAsString("NO_SHORT_TITLE");
        statement.bindString(15, action == null ? "" : action);
        String colorLabel = mapValues.getAsString("NO_MANU_PART_NUM");
        statement.bindString(16, colorLabel == null ? "" : colorLabel);

        String sizeLabelName = mapValues.getAsString("NO_UPC");
        statement.bindString(17, sizeLabelName == null ? "" : sizeLabelName);
        String topMatch = mapValues.getAsString("NO_LINK");
        statement.bindString(18, topMatch == null ? "" : topMatch);
        String catOn = mapValues.getAsString("NO_PICTURE");
        statement.bindString(19, catOn == null ? "" : catOn);
        String groupOk = mapValues.getAsString("NO_SHIPPING");
        statement.bindString(20, groupOk == null ? "" : groupOk);

        String modLink = mapValues.getAsString("NO_BRAND");
        statement.bindString(21, modLink == null ? "" : modLink);
        String greeting = mapValues.getAsString("NO_EXPIRATION_DATE");
        statement.bindString(22, greeting == null ? "" : greeting);
        String greetingThumb = mapValues.getAsString("NO_PUB_DATE");
        statement.bindString(23, greetingThumb == null ? "" : greetingThumb);
        String imageThumb = mapValues.getAsString("NO_CATEGORY");
        statement.bindString(24, imageThumb == null ? "" : imageThumb);

        String imageThumbOne = mapValues.getAsString("NO_VENDOR");
        statement.bindString(25, imageThumbOne == null ? "" : imageThumbOne);
        String imageThumbTwo = mapValues.getAsString("NO_SALE_PRICE");
        statement.bindString(26, imageThumbTwo == null ? "" : imageThumbTwo);
        String imageThumbThree = mapValues.getAsString("NO_CONTENT");
        statement.bindString(27, imageThumbThree == null ? "" : imageThumbThree);
        String imageThumbFour = mapValues.getAsString("NO_GUID");
        statement.bindString(28, imageThumbFour == null ? "" : imageThumbFour);

        // Index 29 starts the store group. OFFERS_PRIORITY takes index 32, between STORE_NAME and
        // STORE_COUNT, as it does in the insert column list.
        String colorLabelOne = mapValues.getAsString("STORE_ID");
        statement.bindString(29, colorLabelOne == null ? "" : colorLabelOne);
        String modColor = mapValues.getAsString("STORE_LOGO_URL");
        statement.bindString(30, modColor == null ? "" : modColor);
        String sizeLabelNameOne = mapValues.getAsString("STORE_NAME");
        statement.bindString(31, sizeLabelNameOne == null ? "" : sizeLabelNameOne);
        String altColorMatch = mapValues.getAsString("OFFERS_PRIORITY");
        statement.bindString(32, altColorMatch == null ? "" : altColorMatch);

        String altLabel = mapValues.getAsString("STORE_COUNT");
        statement.bindString(33, altLabel == null ? "" : altLabel);
        String altInx = mapValues.getAsString("OFFER_PRICE");
        // Index 34 is the last placeholder. Binding past it, or leaving it out, would break the
        // match with buildInsertSql.
        statement.bindString(34, altInx == null ? "" : altInx);

    }

    /**
     * Queues one insert for the given Deal rather than writing it. The row is stored only when the
     * caller applies commitBatchOperations, for example through ContentResolver.applyBatch, and
     * resultUri decides which provider path receives it.
     */
    public static void addInsertOperation(Uri resultUri,
                                          ArrayList<ContentProviderOperation> commitBatchOperations,
                                          Deal dealsModel)
    {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(resultUri);

        // Each Deal field is put as it is. Unlike bindValues, this path does no "" substitution,
        // so a null field reaches the provider as null. The Deal's shipping field goes to
        // LO_SHIPPING and newsShipping goes to NO_SHIPPING, which keeps the two shipping columns
        // apart.
        builder.withValue("LO_RETAILER_NAME", dealsModel.retailerName)
                .withValue("LO_RETAILER_LOGO", dealsModel.retailerLogo)
                .withValue("LO_PRICE", dealsModel.price)
                .withValue("LO_BASELINE_PRICE", dealsModel.baselinePrice)
                .withValue("LO_TAX", dealsModel.tax)
                .withValue("LO_SHIPPING", dealsModel.shipping)
                .withValue("LO_NUM_OF_REVIEWS", dealsModel.numOfReviews)
                .withValue("LO_RATING_IMAGE_URL", dealsModel.ratingImageUrl)
                .withValue("LO_RATING", dealsModel.rating)
                .withValue("LO_QUALITY", dealsModel.quality)
                .withValue("LO_URL", dealsModel.url)
                .withValue("LO_CURRENCY_SYMBOL", dealsModel.currencySymbol)

                .withValue("NO_NEWS_ID", dealsModel.newsId)
                .withValue("NO_TITLE", dealsModel.title)
                .withValue("NO_SHORT_TITLE", dealsModel.shortTitle)
                .withValue("NO_MANU_PART_NUM", dealsModel.manuPartNum)
                .withValue("NO_UPC", dealsModel.upc)
                .withValue("NO_LINK", dealsModel.link)
                .withValue("NO_PICTURE", dealsModel.picture)
                .withValue("NO_SHIPPING", dealsModel.newsShipping)
                .withValue("NO_BRAND", dealsModel.brand)
                .withValue("NO_EXPIRATION_DATE", dealsModel.expirationDate)
                .withValue("NO_PUB_DATE", dealsModel.pubDate)
                .withValue("NO_CATEGORY", dealsModel.category)
                .withValue("NO_VENDOR", dealsModel.vendor)
                .withValue("NO_SALE_PRICE", dealsModel.salePrice)
                .withValue("NO_CONTENT", dealsModel.content)
                .withValue("NO_GUID", dealsModel.guid)

                .withValue("STORE_ID", dealsModel.storeId)
                .withValue("STORE_LOGO_URL", dealsModel.storeLogoUrl)
                .withValue("STORE_NAME", dealsModel.storeName)
                .withValue("OFFERS_PRIORITY", dealsModel.offersPriority)
                .withValue("STORE_COUNT", dealsModel.storeCount)
                .withValue("OFFER_PRICE", dealsModel.offerPrice);

        // Appends to the caller's list, so the order of calls becomes the order of the operations
        // in the batch.
        commitBatchOperations.add(builder.build());
    }
}
