/*
 * Writes rows through the table classes' addInsertOperation helpers into a
 * ContentProviderOperation batch and applies it to the provider under AUTHORITY. The rows are then
 * read back with the screens' selections and sort orders. The first test covers deals and history,
 * including deletes by selection; the second covers an alert and its category, an update by alert
 * id, and the raw join query. Each batch is cleared and reused between steps, so every applyBatch
 * carries only the operations added since.
 */
package com.renritec.cyber_mondayandroid.rest.data.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.renritec.cyber_mondayandroid.rest.holders.AlertItem;
import com.renritec.cyber_mondayandroid.rest.holders.DealItem;
import com.renritec.cyber_mondayandroid.rest.holders.HistoryItem;
import com.renritec.cyber_mondayandroid.rest.holders.Label;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's tables through the provider the manifest declares, written as the workers
 * write them and read back with the screens' selections.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {

    /**
     * applyBatch routes by this authority string, so it must match the provider's declared
     * authority; the table URIs alone are not enough.
     */
    private static final String AUTHORITY = "com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void dealsAndHistoryAreStoredReadAndDeleted() throws Exception {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        // deal() puts the category id in sourceId, which is read back as DEAL_CATEGORY_ID; the two
        // categories, 4 and 9, let the delete below remove one and leave the other.
        DealTable.addInsertOperation(DealTable.contentUri, batch, deal("4", "TV deal", 7));
        DealTable.addInsertOperation(DealTable.contentUri, batch, deal("9", "Other deal", 1));
        HistoryItem history = new HistoryItem();
        history.type = "NewsHistory";
        history.historyId = "h1";
        history.itemId = "n1";
        history.title = "Seen deal";
        history.imageUrl = "http://img.example/1.png";
        history.creationDate = "2024-01-01";
        HistoryTable.addInsertOperation(HistoryTable.contentUri, batch, history);
        // The two deals and the history row are applied together in this one batch.
        resolver.applyBatch(AUTHORITY, batch);

        // DealsListFragment's category selection; title is column 3, sub-category column 22
        Cursor deals = resolver.query(DealTable.contentUri, null, "DEAL_CATEGORY_ID=?", new String[] {"4"}, null);
        assertEquals(1, deals.getCount());
        deals.moveToFirst();
        assertEquals("TV deal", deals.getString(3));
        // The sub-category 7 set on the item is read back as an int from column 22.
        assertEquals(7, deals.getInt(22));
        deals.close();

        // HistoryFragment's loader order; HistoryViewHolder reads the type at 21, title at 4
        Cursor rows = resolver.query(HistoryTable.contentUri, null, null, null, "CREATION_DATE desc, HISTORY_TYPE asc, _id desc ");
        // The table holds a single history row, so moveToFirst lands on it whatever the sort
        // order.
        rows.moveToFirst();
        assertEquals("n1", rows.getString(2));
        assertEquals("Seen deal", rows.getString(4));
        assertEquals("http://img.example/1.png", rows.getString(5));
        assertEquals("NewsHistory", rows.getString(21));
        rows.close();

        // HistoryWorker mode 2 and DealsWorker's replace both delete by selection
        batch.clear();
        // The history row is deleted by its history id, h1, not by its item id.
        batch.add(ContentProviderOperation.newDelete(HistoryTable.contentUri)
                .withSelection("HISTORY_ID IN (?)", new String[] {"h1"}).build());
        batch.add(ContentProviderOperation.newDelete(DealTable.contentUri)
                .withSelection("DEAL_CATEGORY_ID=?", new String[] {"4"}).build());
        resolver.applyBatch(AUTHORITY, batch);
        assertEquals(0, count(HistoryTable.contentUri));
        // After both deletes the history is empty and only the category 9 deal remains, which
        // gives 0 and 1.
        assertEquals(1, count(DealTable.contentUri));
    }

    @Test
    public void alertsJoinTheirCategoryAndAreUpdated() throws Exception {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        // A Label's key becomes the category name and its value the id, 12, which the alert's
        // category field then points to.
        Label category = new Label();
        category.key = "Electronics";
        category.value = "12";
        ShoppingAlertCategoryTable.addInsertOperation(ShoppingAlertCategoryTable.CONTENT_URI, batch, category);
        AlertItem alert = new AlertItem();
        alert.id = "31";
        alert.keyword = "camera";
        alert.category = "12";
        alert.price = "99";
        alert.alertType = "Keyword";
        alert.createdDate = "2024-01-02";
        ShoppingAlertListTable.addInsertOperation(ShoppingAlertListTable.CONTENT_URI, batch, alert);
        resolver.applyBatch(AUTHORITY, batch);

        // AlertWorker mode 4 updates the row by alert id
        ContentValues values = new ContentValues();
        // Only the price is put in the values, so the update leaves the row's other columns as
        // they were.
        values.put("SHOPPING_ALERT_LIST_PRICE", "79");
        batch.clear();
        batch.add(ContentProviderOperation.newUpdate(ShoppingAlertListTable.CONTENT_URI)
                .withSelection("SHOPPING_ALERT_LIST_ALERT_ID = ?", new String[] {"31"}).withValues(values).build());
        resolver.applyBatch(AUTHORITY, batch);

        // ShoppingAlertListFragment's raw join: 1 alert id, 2 keyword, 4 price, 8 date, 14 category name
        Cursor cursor = resolver.query(ShoppingAlertListTable.RAW_QUERY_URI, null,
                "select TBL_SHOPPING_ALERT_LIST._ID  ,TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_ALERT_ID ,TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_KEYWORD, TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_CATEGORY, TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_PRICE, TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_EMAIL_ON_STATUS, TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_PUSH_ON_STATUS, TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_ALERT_TYPE, TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_ALERT_CREATE_DATE, TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_IMAGE_URL, TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_LOCALDEALS_ON_STATUS, TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_UPC, TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_MANU_PART_NUMBER, TBL_SHOOPING_ALERT_CATEGORY.SHOPPING_ALERT_CATEGORY_ID,  TBL_SHOOPING_ALERT_CATEGORY.SHOPPING_ALERT_CATEGORY_NAME from TBL_SHOPPING_ALERT_LIST left outer join TBL_SHOOPING_ALERT_CATEGORY on TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_CATEGORY = TBL_SHOOPING_ALERT_CATEGORY.SHOPPING_ALERT_CATEGORY_ID order by TBL_SHOPPING_ALERT_LIST.SHOPPING_ALERT_LIST_ALERT_ID desc",
                null, null);
        // The raw URI takes the whole SQL in the selection argument; the left outer join would
        // keep an alert even with no category, and the single alert gives one row.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("31", cursor.getString(1));
        assertEquals("camera", cursor.getString(2));
        // 79 shows the update reached the row the join reads, replacing the inserted 99.
        assertEquals("79", cursor.getString(4));
        assertEquals("2024-01-02", cursor.getString(8));
        assertEquals("Electronics", cursor.getString(14));
        cursor.close();
    }

    private static DealItem deal(String categoryId, String title, int subCategoryId) {
        DealItem item = new DealItem();
        item.sourceId = categoryId;
        item.title = title;
        item.subCategoryId = subCategoryId;
        return item;
    }

    /**
     * Counts every row under the URI with no selection and closes the cursor before returning.
     */
    private int count(Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
