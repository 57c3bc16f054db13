/*
 * Runs one alert request against the server and mirrors a successful result into the local
 * shopping-alert table. executeAlertRequest reads a mode byte from the caller's Bundle. A first
 * switch on that byte picks the URL, and a second switch on the same byte picks the HTTP method,
 * the payload, the parser and the local table change. The modes are: add (1), delete one or
 * several (2), delete all (3), update (4), fetch all (5) and unregister by deal id (6). The mode
 * is kept in a static field so that removeAlerts, called from the second switch, can tell modes 2
 * and 3 apart. Every path returns the parsed status, error code and error message.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.renritec.cyber_mondayandroid.rest.data.provider.ShoppingAlertListTable;
import com.renritec.cyber_mondayandroid.rest.holders.AlertItem;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection.Method;
import com.renritec.cyber_mondayandroid.rest.network.NetworkResponse;
import com.renritec.cyber_mondayandroid.rest.parser.ShoppingAlertJsonParser;
import com.renritec.cyber_mondayandroid.rest.core.FormEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

public final class AlertWorker extends BaseWorker
{
	/**
	 * Mode of the current executeAlertRequest call. It is written at the start of each call and
	 * read later by removeAlerts, so removeAlerts must run inside the call that set it.
	 */
	private static byte workerMode;

	/**
	 * Returns a Bundle with response_status, error_code and error_msg copied from the parsed reply
	 * map. The local table is changed only by modes 2, 3, 4, 5 and 6, and for 2, 3, 4 and 6 only
	 * after the server answers Success.
	 */
	public static Bundle executeAlertRequest(Context context, Bundle data) throws OperationApplicationException, RemoteException, UnsupportedEncodingException,
			URISyntaxException, JSONException
	{
		Bundle response = new Bundle();
		// Bundle.getByte returns 0 when the key is absent, so an unset mode reaches the default
		// branch and throws.
		workerMode = data.getByte("alertworkermode");
		String url;

		// First pass: only the URL is chosen here. The request itself is sent in the second
		// switch, which must list the same modes.
		switch (workerMode)
		{
			case 1:
				url = "http://api.dealmart.example/alert";
				break;
			case 2:
			{
				// For mode 2 this may be a comma separated list of ids. It is put into the path
				// unencoded and split again in removeAlerts.
				String alertId = data.getString("alert_id");

				if(alertId != null)
				{
					url = "http://api.dealmart.example/alert/" + alertId;
					break;
				}

				throw new URISyntaxException("Alert id not set.", "Dealmart: The caller for this method has not set the " + "alert id.");
			}
				// Without an alert id, no request is made.

				//For Deleting the expired deals from expired deals item list
			case 6:
			{
				// The deal id goes into the query string, and the hash is appended only when it is
				// non-empty. For example, id 7 with hash ab gives id=7&hash=ab, and id 7 with no
				// hash gives id=7 alone.
				String httpurl = data.getString("deal_id");
				String hashVal = data.getString("hash_val");

				if(httpurl != null)
				{
					if(!TextUtils.isEmpty(hashVal))
					{
						url = "http://api.dealmart.example/unregister/expprefs?id=" + httpurl + "&hash=" + hashVal;
					}
					else
					{
						url = "http://api.dealmart.example/unregister/expprefs?id=" + httpurl;
					}

					break;
				}
			}
			case 3:
				url = "http://api.dealmart.example/alert/All";

				break;

			case 4:
			{
				String httpurlPart = data.getString("alert_id");

				if(httpurlPart != null)
				{
					// Mode 4 URL-encodes the id as UTF-8, unlike mode 2, so spaces or commas in
					// the id are escaped in the path.
					url = "http://api.dealmart.example/alert/" + URLEncoder.encode(httpurlPart, "UTF-8");
					break;
				}
			}
			case 5:
				url = "http://api.dealmart.example/alert";

				break;

			default:
				throw new URISyntaxException("Worker mode not set.", "Dealmart: The caller for this method has not set the" + "worker mode.");
		}

		// The headers are built once and used by whichever request branch runs below.
		ArrayList<Header> headers = buildHeaders(context);
		String networkResponseStr = "";

		NetworkResponse networkResponse;
		HashMap<String, Object> fetchResponse = null;

		// Second pass on the same mode. Any mode that reaches this point already has its URL from
		// the first switch.
		switch (workerMode)
		{

			// Modes 2, 6 and 3 all send a DELETE with the same parser. removeAlerts then decides
			// from workerMode which local rows to drop.
			case 2:
				networkResponse = NetworkConnection.request(url, Method.DELETE, headers, false, context);
				fetchResponse = ShoppingAlertJsonParser.parseStatusResponse(networkResponse.body);
				networkResponseStr = networkResponse.body;
				removeAlerts(fetchResponse, data, context);

				break;

				//For deactivating the deal ids from expired deals screen.
			case 6:
				networkResponse = NetworkConnection.request(url, Method.DELETE, headers, false, context);
				fetchResponse = ShoppingAlertJsonParser.parseStatusResponse(networkResponse.body);
				networkResponseStr = networkResponse.body;
				removeAlerts(fetchResponse, data, context);

				break;

			case 3:
				networkResponse = NetworkConnection.request(url, Method.DELETE, headers, false, context);
				fetchResponse = ShoppingAlertJsonParser.parseStatusResponse(networkResponse.body);
				networkResponseStr = networkResponse.body;
				removeAlerts(fetchResponse, data, context);

				break;

			case 1:
				// The JSON body comes prebuilt from the caller. No local row is written for a new
				// alert, so it appears in the table only after a mode 5 fetch.
				String data1 = data.getString("alertworkerjsondata");
				networkResponse = NetworkConnection.requestFull(url, Method.POST, null, headers, true, data1, false, context);
				fetchResponse = ShoppingAlertJsonParser.parseStatusResponse(networkResponse.body);
				networkResponseStr = networkResponse.body;

				break;

			case 5:
				// Fetches all alerts and replaces the local table with them. The cast assumes the
				// parser stores an ArrayList<AlertItem> under shopping_alert_list; a missing entry
				// gives null, which replaceAlerts treats as an empty list.
				networkResponse = NetworkConnection.requestStreamed(url, Method.GET, headers, true, false, context);
				fetchResponse = ShoppingAlertJsonParser.parseShoppingAlerts(networkResponse.body);
				networkResponseStr = networkResponse.body;
				replaceAlerts((ArrayList<AlertItem>) fetchResponse.get("shopping_alert_list"), context);

				break;
			case 4:

				// Builds a form-encoded body. Text fields are escaped with
				// FormEncoder.escapeValue, while the three on/off flags are appended exactly as
				// the caller gave them.
				StringBuilder queryString = new StringBuilder();
				queryString.append("keyword=").append(FormEncoder.escapeValue(data.getString("keyword"), false));
				queryString.append("&emailOn=").append(data.getString("emailOn"));
				queryString.append("&pushOn=").append(data.getString("pushOn"));
				queryString.append("&localDealsOn=").append(data.getString("localDealsOn"));
				// Dollar signs and commas are removed and the result is trimmed, so " $1,299 " is
				// sent as 1299. A missing price key makes getString return null, and the replace
				// call then throws NullPointerException.
				queryString.append("&price=").append(data.getString("price").replace("$", "").replaceAll(",", "").trim());
				queryString.append("&category=").append(FormEncoder.escapeValue(data.getString("category"), false));
				queryString.append("&imageURL=").append(FormEncoder.escapeValue(data.getString("imageURL"), false));
				queryString.append("&alertType=").append(FormEncoder.escapeValue(data.getString("alertType"), false));
				queryString.append("&manuPartNumber=").append(FormEncoder.escapeValue(data.getString("manuPartNumber"), false));
				queryString.append("&upc=").append(FormEncoder.escapeValue(data.getString("upc"), false));
				String params1 = queryString.toString();

				networkResponse = NetworkConnection.requestFull(url, Method.PUT, null, headers, true, params1, false, context);
				fetchResponse = ShoppingAlertJsonParser.parseStatusResponse(networkResponse.body);
				networkResponseStr = networkResponse.body;

				// The status is matched case-insensitively. On Success, the row is updated with
				// the raw caller values, including the price as entered rather than the stripped
				// value that was sent.
				String responseStatus = (String) fetchResponse.get("response_status");
				if(responseStatus != null && responseStatus.equalsIgnoreCase("Success"))
				{
					ContentValues cv = new ContentValues();
					cv.put("SHOPPING_ALERT_LIST_KEYWORD", data.getString("keyword"));
					cv.put("SHOPPING_ALERT_LIST_CATEGORY", data.getString("category"));
					cv.put("SHOPPING_ALERT_LIST_PRICE", data.getString("price"));
					cv.put("SHOPPING_ALERT_LIST_EMAIL_ON_STATUS", data.getString("emailOn"));
					cv.put("SHOPPING_ALERT_LIST_PUSH_ON_STATUS", data.getString("pushOn"));
					cv.put("SHOPPING_ALERT_LIST_ALERT_TYPE", data.getString("alertType"));
					cv.put("SHOPPING_ALERT_LIST_IMAGE_URL", data.getString("imageURL"));
					cv.put("SHOPPING_ALERT_LIST_LOCALDEALS_ON_STATUS", data.getString("localDealsOn"));
					cv.put("SHOPPING_ALERT_LIST_UPC", data.getString("upc"));
					cv.put("SHOPPING_ALERT_LIST_MANU_PART_NUMBER", data.getString("manuPartNumber"));

					String alertId5 = data.getString("alert_id");
					ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
					String selectionClause5 = "SHOPPING_ALERT_LIST_ALERT_ID = ?";
					// Updates only the row whose alert id equals alert_id. If no row matches, the
					// batch changes nothing.
					operations.add(ContentProviderOperation.newUpdate(ShoppingAlertListTable.CONTENT_URI).withSelection(selectionClause5, new String[]{alertId5}).withValues
							(cv).build());
					context.getContentResolver().applyBatch("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", operations);
				}
				break;

			default:
				throw new URISyntaxException("Worker mode not set.", "Dealmart: The caller for this method has not set the" + "worker mode.");
		}

		// Every branch that does not throw assigns fetchResponse, so it is set here as long as the
		// parser returns a map.
		response.putString("response_status", (String) fetchResponse.get("response_status"));
		response.putString("error_code", (String) fetchResponse.get("error_code"));
		response.putString("error_msg", (String) fetchResponse.get("error_msg"));

		return response;
	}

	/**
	 * Clears the whole alert table and inserts the given items, all in one applyBatch call. A null
	 * or empty list leaves the table empty.
	 */
	private static void replaceAlerts(ArrayList<AlertItem> alertItems, Context context) throws OperationApplicationException, RemoteException
	{
		int itemCount = alertItems != null ? alertItems.size() : 0;

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// The delete is queued before the inserts so that it does not remove the rows added by
		// this same batch.
		operations.add(ContentProviderOperation.newDelete(ShoppingAlertListTable.CONTENT_URI).build());

		for(int alertItemIndex = 0; alertItemIndex < itemCount; ++alertItemIndex)
		{
			ShoppingAlertListTable.addInsertOperation(ShoppingAlertListTable.CONTENT_URI, operations, alertItems.get(alertItemIndex));
		}

		context.getContentResolver().applyBatch("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", operations);
	}

	/**
	 * Applies a server-confirmed delete locally. Mode 3 clears the table and mode 2 deletes the
	 * listed ids; any other mode, such as 6, applies an empty batch. Nothing is changed unless the
	 * status is Success.
	 */
	private static void removeAlerts(HashMap<String, Object> response, Bundle data, Context context) throws OperationApplicationException, RemoteException
	{
		String responseStatus = (String) response.get("response_status");

		if(responseStatus != null && responseStatus.equalsIgnoreCase("Success"))
		{
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

			if(workerMode == 3)
			{
				operations.add(ContentProviderOperation.newDelete(ShoppingAlertListTable.CONTENT_URI).build());
			}

			else if(workerMode == 2)
			{
				// alert_id may hold several comma separated alert ids (eg- alert_id="31,41,51")
				String alertId = data.getString("alert_id");
				// For example, "31, 41,51" splits and trims to 31, 41 and 51 with placeholders
				// ?,?,?, giving SHOPPING_ALERT_LIST_ALERT_ID IN (?,?,?) with one bound argument
				// per id.
				String[] alertIds = alertId != null ? alertId.split(",") : new String[0];
				StringBuilder placeholders = new StringBuilder();

				for(int idIndex = 0; idIndex < alertIds.length; ++idIndex)
				{
					alertIds[idIndex] = alertIds[idIndex].trim();
					placeholders.append(idIndex > 0 ? ",?" : "?");
				}

				// Skips the delete when there are no ids, since an empty IN () list is not valid
				// SQL.
				if(alertIds.length > 0)
				{
					operations.add(ContentProviderOperation.newDelete(ShoppingAlertListTable.CONTENT_URI).withSelection("SHOPPING_ALERT_LIST_ALERT_ID"
							+ " IN (" + placeholders + ")", alertIds).build());
				}
			}

			context.getContentResolver().applyBatch("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", operations);
		}
	}
}
