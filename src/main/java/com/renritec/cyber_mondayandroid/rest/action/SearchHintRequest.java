/*
 * Fetches suggestions for a partial search phrase and caches them in the search history table. The
 * phrase from params is URL-encoded into the hints URL, the GET response is parsed, and the status
 * strings are returned in a Bundle. storeSearchHints then swaps the old hints for the new ones in
 * one batch.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;

import com.renritec.cyber_mondayandroid.rest.data.provider.SearchHistoryTable;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection.Method;
import com.renritec.cyber_mondayandroid.rest.network.NetworkResponse;
import com.renritec.cyber_mondayandroid.rest.parser.SearchHintParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * API request to fetch the hints for search phrases.
 */
public final class SearchHintRequest extends BaseWorker{

	/**
	 * Fetches search hints using search text in <code>params</code>.
	 */
	public static Bundle fetchSearchHints(Context context, Bundle params) throws OperationApplicationException, RemoteException, UnsupportedEncodingException, JSONException {
		Bundle result = new Bundle();
		String requestUrl = null;
		String hintTextPlaceHolder = "text_for_hint";
		String searchText = params.getString("searchtext");
		// Encoding keeps the phrase inside one query value: "tv stand" becomes "tv+stand" and "&"
		// becomes "%26", so the text cannot split into extra parameters. UTF-8 is always
		// supported, so the declared exception is not expected in practice.
		String encodedText = URLEncoder.encode(searchText, "UTF-8");
		StringBuilder urlBuffer = new StringBuilder("http://api.dealfinder.example/hints?text=text_for_hint");
		int placeHolderStart = urlBuffer.indexOf(hintTextPlaceHolder);
		int placeHolderEnd = placeHolderStart + hintTextPlaceHolder.length();
		urlBuffer.replace(placeHolderStart, placeHolderEnd, encodedText);
		requestUrl = urlBuffer.toString();
		ArrayList<Header> headers = buildHeaders(context);
		NetworkResponse response = NetworkConnection.request(requestUrl, Method.GET, headers, false, context);
		String responseBody = response.body;
		HashMap<String, Object> status = SearchHintParser.parseSearchHints(responseBody);		
		//Sending response status back to requester.
		result.putString("response_status", (String)status.get("response_status"));
		result.putString("error_code", (String)status.get("error_code"));
		result.putString("error_msg", (String)status.get("error_msg"));
		// Storing happens whatever the status, so a response without a hint list just removes the
		// earlier hints.
		storeSearchHints(status, context);
		return result;
	}

	/**
	 * Stores the search hints in database.
	 */
	@SuppressWarnings("unchecked")
	private static void storeSearchHints(HashMap<String, Object> status,
			Context context) throws OperationApplicationException, RemoteException {
		ArrayList<String> searchHints = (ArrayList<String>)status.get("search_hint_list");
		int hintsCount = (searchHints != null) ? searchHints.size() : 0;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(SearchHistoryTable.CONTENT_URI);
		// The bound argument limits the delete to SEARCH_HINT rows, so rows with other DATA_TYPE
		// values in SearchHistoryTable are kept.
		builder.withSelection("DATA_TYPE=?", new String[]{"SEARCH_HINT"});
		operations.add(builder.build());
		for(int i=0; i<hintsCount; i++){
			String hint = searchHints.get(i);
			// Every hint is inserted with the same SEARCH_HINT type that the delete above targets,
			// so the next fetch replaces exactly these rows.
			SearchHistoryTable.addInsertOperation(SearchHistoryTable.CONTENT_URI, operations, hint, "SEARCH_HINT");
		}
		// One applyBatch call runs the delete and then the inserts against the provider authority.
		// Failures surface as OperationApplicationException or RemoteException.
		context.getContentResolver().applyBatch("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", operations);
	}

}
