/*
 * Keeps the user's history in step with the server. It downloads pages into the local history
 * table, deletes one, several or all entries on the server and then locally, or uploads JSON.
 * handleHistory reads a mode byte, picks a URL in a first switch, then sends the request and
 * handles the reply in a second switch keyed on the same mode. In download mode it sets the static
 * clearExisting flag before calling storeHistory, which reads that flag to decide whether to wipe
 * the table first. Every mode ends by copying response_status, error_code and error_msg into the
 * result Bundle.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;

import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.data.provider.HistoryTable;
import com.renritec.cyber_mondayandroid.rest.holders.HistoryItem;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection.Method;
import com.renritec.cyber_mondayandroid.rest.network.NetworkResponse;
import com.renritec.cyber_mondayandroid.rest.parser.HistoryParser;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * The worker class for downloading, parsing, inserting, deleting and uploading History data.
 */
public final class HistoryWorker extends BaseWorker {

    // Flag to indicate if existing records should be removed.
    private static boolean clearExisting = true;

    // Worker mode of the worker action.
    private static byte workerMode;

    /**
     * This method runs an action to download and store, delete, or upload History data.
     *
     * @param context The context.
     * @param actionBundle The action bundle.
     *
     * @return resultBundle The result Bundle.
     *
     * @throws OperationApplicationException An error occurred while executing a ContentResolver
     *                                       operation.
     * @throws RemoteException               An error occurred due to an unresponsive ContentProvider.
     * @throws URISyntaxException            The worker mode is not set or not supported.
     */
    public static Bundle handleHistory(Context context, Bundle actionBundle)
            throws OperationApplicationException,
            RemoteException, URISyntaxException, JSONException {

        // Result Bundle to be returned.
        Bundle resultBundle = new Bundle();

        // A missing key gives 0, which reaches default in the first switch and throws.
        workerMode = actionBundle.getByte("historyworkermode");

        // URL of the server to be accessed.
        String url;

        // Switch between supported worker mode.
        switch (workerMode) {

            // Download the data.
            case 1:

                // Generate the URL for downloading the History.
                StringBuilder requestUrl = new StringBuilder(
                        "http://api.deals.example/history?page=page_val");
                // Find the page placeholder in the URL and replace it with the requested page.
                String pageNumber = "nextPage";
                // The page value comes from the nextPage entry of the action bundle, so "3" turns
                // the URL into ".../history?page=3".
                String optHostUrl = actionBundle.getString(pageNumber);
                int pos = requestUrl.indexOf("page_val");
                String urlSection = requestUrl.substring(pos, pos
                        + "page_val".length());
                requestUrl.replace(pos, pos + urlSection.length(),
                        optHostUrl);

                // Existing records are removed only when the first page is requested.
                clearExisting = actionBundle.getBoolean("next");
                // Inverts the next flag. When next is true a later page is being appended, so
                // clearExisting becomes false. When next is false or absent (getBoolean returns
                // false), this is the first page, so the table is wiped before the insert.
                if (clearExisting) {
                    clearExisting = false;
                } else {
                    clearExisting = true;
                }

                url = requestUrl.toString();
                break;

            // Delete one item.
            case 2:
                String historyID = actionBundle.getString("history_id");
                // When history_id is null there is no break, so control falls through into default
                // and throws the same exception as an unknown mode. Otherwise the raw id string,
                // which may be a comma-separated list, is appended to the URL.
                if (historyID != null) {
                    url = "http://api.deals.example/history/" + historyID;
                    break;
                }
            // The default label matches only modes outside 1 to 4; placing it before case 3 does
            // not change which case a mode selects.
            default:
                throw new URISyntaxException("Worker mode not set.",
                        "DealFinder: The caller for this method has not set the"
                                + "worker mode.");

            // Delete all the data.
            case 3:
                url = "http://api.deals.example/history/All";
                break;

            // Upload the data.
            case 4:
                url = "http://api.deals.example/history";
                break;
        }
        // The NetworkResponse object from the application server.
        NetworkResponse response;
        // The HashMap object that will hold the parsed History data
        HashMap<String, Object> historyMap;
        ArrayList<Header> headers = buildHeaders(context);

        // Switch between supported worker mode.
        switch (workerMode) {

            // Download the data.
            case 1:

                // Download uses a GET without post data. storeHistory's Bundle replaces the empty
                // resultBundle, so the status fields added at the end sit beside its paging
                // values.
                response = NetworkConnection.request(
                        url, Method.GET, headers, false, context);
                // Parse and insert the History data.
                historyMap = HistoryParser.parseHistory(response.body);
                resultBundle = storeHistory(historyMap, context);
                break;

            // Delete the data.
            case 2:
            case 3:

                // Modes 2 and 3 share the DELETE request and the response parsing; they differ
                // only in which local rows are removed.
                response = NetworkConnection.request(
                        url, Method.DELETE, headers, false, context);

                // Parse the response from the delete operation.
                historyMap = HistoryParser.parseResponse(response.body);

                // Local variable to hold the response status.
                String responseStatus =  (String) historyMap.get("response_status");
                // Local rows are deleted only after the server reports Success, ignoring case; a
                // null or any other status leaves the table untouched.
                String status = responseStatus;

                // Delete the row in the database on successful server response.
                if (status != null && status.equalsIgnoreCase("Success")) {

                    // Create a ArrayList of ContentProviderOperation to hold the batch operation.
                    ArrayList<ContentProviderOperation> batchOperations =
                            new ArrayList<ContentProviderOperation>();

                    if (workerMode == 3) {
                        // Mode 3 deletes every row of the history table, with no selection.
                        batchOperations.add(ContentProviderOperation.newDelete(
                                HistoryTable.contentUri).build());

                    } else if (workerMode == 2) {
                        String historyID = actionBundle.getString("history_id");
                        // The id list is split on commas, each id is trimmed, and one ? is added
                        // per id. For example, "12, 15" gives ids {"12","15"} and the selection
                        // "HISTORY_ID IN (?,?)".
                        String[] historyIDs = historyID.split(",");
                        StringBuilder placeholders = new StringBuilder();
                        for (int i = 0; i < historyIDs.length; i++) {
                            historyIDs[i] = historyIDs[i].trim();
                            placeholders.append(i == 0 ? "?" : ",?");
                        }
                        // The ids are bound as selection arguments rather than joined into the SQL
                        // text.
                        batchOperations.add(ContentProviderOperation.newDelete(
                                HistoryTable.contentUri).withSelection(
                                "HISTORY_ID IN (" + placeholders + ")",
                                historyIDs).build());
                    }

                    // Apply the operations in the batch.
                    context.getContentResolver().applyBatch(
                            "com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider",
                            batchOperations);
                }

                break;

            // Update the data.
            case 4:
                // Upload sends the JSON string from historyworkerjsondata as the request body with
                // null post data; the reply is parsed only for its status fields.
                String jsonData = actionBundle.getString("historyworkerjsondata");
                AppLog.logMessage("HistoryWorker","jsonData= " + jsonData);
                response = NetworkConnection.requestFull(url, Method.POST,
                        null, headers, true, jsonData, false,
                        context);
                // Parse the response from the update operation.
                historyMap = HistoryParser.parseResponse(response.body);
                break;
            // Every mode the first switch accepted is handled above. This throw also lets the
            // compiler treat response and historyMap as assigned in the code below.
            default:
                throw new URISyntaxException("Worker mode not set.",
                        "DealFinder: The caller for this method has not set the"
                                + "worker mode.");
        }
        String status = response.body;
        resultBundle.putString("response_status",
                (String) historyMap.get("response_status"));
        resultBundle.putString("error_code",
                (String) historyMap.get("error_code"));
        resultBundle.putString("error_msg",
                (String) historyMap.get("error_msg"));

        return resultBundle;
    }

    /**
     * The method inserts the downloaded history items into the database in a single batch,
     * removing the existing records first when the first page was requested. If the server
     * reported success, it puts the paging data in the resultBundle.
     *
     * @param historyMap The parsed History data.
     * @param context The context.
     *
     * @return resultBundle - The result Bundle.
     *
     * @throws OperationApplicationException An error occurred while executing a ContentResolver
     *                                       operation.
     * @throws RemoteException               An error occurred due to an unresponsive ContentProvider.
     */
    private static Bundle storeHistory(HashMap<String, Object> historyMap,
                                                  Context context) throws OperationApplicationException,
            RemoteException {
        // The parsed history items
        ArrayList<HistoryItem> historyItemList;

        // Retrieve the parsed history items
        historyItemList =
                (ArrayList<HistoryItem>) (historyMap.get("history_list"));
        // Determine the number of items to be added. Also, take care for the condition of
        // the list being null.
        int listLength = 0;
        // A missing history_list leaves listLength at 0, so the batch holds at most the delete.
        if (historyItemList != null) {
            listLength = historyItemList.size();
        }

        Bundle resultBundle = new Bundle();
        // Create the array list to hold the batch operations
        ArrayList<ContentProviderOperation> batchOperations =
                new ArrayList<ContentProviderOperation>();

        // The delete goes into the same batch ahead of the inserts, so the wiped table is refilled
        // with this page's items by a single applyBatch call.
        if (clearExisting) {
            // Delete all the existing records.
            batchOperations.add(ContentProviderOperation.newDelete(
                    HistoryTable.contentUri).build());
        }
        HistoryItem historyItem;

        // Create the batch operation for inserting the history items.
        for (int i = 0; i < listLength; i++) {
            // HistoryTable.addInsertOperation receives the shared batch list with each item, in
            // list order.
            historyItem = historyItemList.get(i);
            // Insert the history item in the database.
            HistoryTable.addInsertOperation(HistoryTable.contentUri, batchOperations,
                    historyItem);
        }

        // Apply the operations in the batch.
        context.getContentResolver().applyBatch(
                "com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider",
                batchOperations);
        // Paging values are added only when response_status equals "Success" exactly, case
        // included. The batch above has already been applied whatever the status.
        if(((String)historyMap.get("response_status")).equals("Success"))
        {
            // Add the paging data to the resultBundle.
            resultBundle.putBoolean("next",
                    (Boolean) historyMap.get("next"));
            // These keys match the next and nextPage keys that the download branch reads from its
            // action bundle, so the returned values can be fed back to request the following page.
            resultBundle.putString("nextPage",
                    (String) historyMap.get("nextPage"));
            resultBundle.putString("page",
                    (String) historyMap.get("page"));
        }

        return resultBundle;
    }
}
