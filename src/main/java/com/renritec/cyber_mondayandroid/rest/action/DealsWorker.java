/*
 * Fetches the deals for one category and replaces that category's rows in the deal table.
 * fetchDeals looks up the link that CategoryWorker saved under category_link<bundleId>, requests
 * it, and parses the XML stream into DealItems tagged with that id. It then hands the items to
 * replaceDeals. The result Bundle only carries Success or Failure, depending on whether parsing
 * produced a list.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;

import com.renritec.cyber_mondayandroid.rest.data.provider.DealTable;
import com.renritec.cyber_mondayandroid.rest.holders.DealItem;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection.Method;
import com.renritec.cyber_mondayandroid.rest.network.NetworkResponse;
import com.renritec.cyber_mondayandroid.rest.parser.DealListXmlParser;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

public final class DealsWorker extends BaseWorker
{
	public static Bundle fetchDeals(Context context, Bundle data) throws OperationApplicationException, RemoteException, IOException
	{
		Bundle response = new Bundle();
		int bundleId = data.getInt("com.renritec.cyber_mondayandroid.deals.bundleId");
		// bundleId must match an index saved by CategoryWorker; for example, 2 reads
		// category_link2.
		String categoryTitle = PreferencesHelper.getPreferences(context).getString("category_link" + bundleId, "");

		String url = "http://www.dealmart.example/" + categoryTitle;
		ArrayList<Header> headers = buildHeaders(context);

		AppLog.logMessage("DealsWorker", "Server request " + url);
		NetworkResponse networkResponse=NetworkConnection.request(url, Method.GET, headers, true, context);

		DealListXmlParser dealListXmlParser = new DealListXmlParser();
		ArrayList<DealItem> dealItems = dealListXmlParser.parseDeals(networkResponse.stream, bundleId);

		// An empty but non-null list still counts as Success and clears this category's rows.
		if(dealItems != null)
		{
			response.putString("response_status", "Success");
		}

		else
		{
			response.putString("response_status", "Failure");
		}

		if(dealItems != null)
		{
			replaceDeals(dealItems, bundleId, context);
		}

		// The stream is closed only after the parsed items have been written.
		networkResponse.stream.close();
		networkResponse.stream = null;

		return response;
	}

	/**
	 * Deletes only this category's rows and then inserts the new deals, all in one applyBatch
	 * call, leaving other categories untouched. For example, categoryId 2 deletes the rows where
	 * DEAL_CATEGORY_ID is "2".
	 */
	private static void replaceDeals(ArrayList<DealItem> dealItems, int categoryId, Context context) throws OperationApplicationException, RemoteException
	{

		int itemCount = dealItems != null ? dealItems.size() : 0;

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		operations.add(ContentProviderOperation.newDelete(DealTable.contentUri).withSelection("DEAL_CATEGORY_ID=?", new String[]{(categoryId + "")}).build());

		for(int dealItemIndex = 0; dealItemIndex < itemCount; ++dealItemIndex)
		{
			DealTable.addInsertOperation(DealTable.contentUri, operations, dealItems.get(dealItemIndex));
		}

		context.getContentResolver().applyBatch("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", operations);
	}
}
