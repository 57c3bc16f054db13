/*
 * Downloads the category list, parses it into Label objects and, when at least one label comes
 * back, replaces the rows of the category table and sets a preference flag. The returned Bundle
 * carries only response_status, "Success" or "Failure". Storing goes through storeCategories,
 * which builds one delete-then-insert batch for the content provider.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;

import com.renritec.cyber_mondayandroid.rest.data.provider.ShoppingAlertCategoryTable;
import com.renritec.cyber_mondayandroid.rest.holders.Label;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection;
import com.renritec.cyber_mondayandroid.rest.network.NetworkResponse;
import com.renritec.cyber_mondayandroid.rest.parser.CategoryXmlParser;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * buildHeaders is called unqualified from static code, so it comes from BaseWorker.
 */
public final class CategorySync extends BaseWorker {

    /**
     * Sync
     */
    public static Bundle syncCategories(final Context context) throws OperationApplicationException, RemoteException, IOException {

        // Create bundle
        Bundle dataBundle = new Bundle();
        NetworkResponse response_content;
        ArrayList<Label> response_array;

        // Request headers
        ArrayList<Header> headers = buildHeaders(context);

        // Streaming mode copies the body into an in-memory stream on response_content.stream,
        // which parseCategories reads; network failures arrive as an undeclared
        // ConnectionException.
        response_content = NetworkConnection.request("http://www.dealsite.example/categories.xml", NetworkConnection.Method.GET, headers, Boolean.TRUE, context);

        // Parse response
        CategoryXmlParser parser = new CategoryXmlParser();
        response_array = parser.parseCategories(response_content.stream);
        // A null or empty list counts as failure, so neither the flag nor the table is touched;
        // only a non-empty list replaces stored categories.
        if (response_array != null && response_array.size() > 0) {
            dataBundle.putString("response_status", "Success");

            SharedPreferences sharedPref = PreferencesHelper.getPreferences(context);
            // commit() writes synchronously, so the flag is saved before the table is rewritten.
            sharedPref.edit().putBoolean("TIME_STAMP_CATEGORY_DOWNLOADED", true).commit();
        }
        else {
            dataBundle.putString("response_status", "Failure");
        }

        // Store all data using batch
        if (response_array != null && response_array.size() > 0) {
            storeCategories(response_array, context);
        }

        // Closing and dropping the reference releases the buffered body once parsing and storing
        // are done.
        response_content.stream.close();
        response_content.stream = null;

        return dataBundle;
    }

    private static void storeCategories(final ArrayList<Label> response_array, final Context context)  throws OperationApplicationException, RemoteException {

        int i;
        int total = response_array != null ? response_array.size() : 0;

        Label label;
        // The delete of all rows goes first in the batch, so applying it leaves just the newly
        // parsed labels in the table; with total 0 the batch would hold only the delete.
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        // Delete categories
        batch.add(ContentProviderOperation.newDelete(ShoppingAlertCategoryTable.CONTENT_URI).build());

        // Store
        for (i = 0; i < total; ++i) {
            label = response_array.get(i);

            // Insert categories
            ShoppingAlertCategoryTable.addInsertOperation(ShoppingAlertCategoryTable.CONTENT_URI, batch, label);
        }

        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.applyBatch("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", batch);
    }

}
