/*
 * Fetches one Deal News item by the id in params and returns its fields flattened into a Bundle.
 * The id replaces the deal_news_id placeholder in the request URL, the GET response is parsed by
 * NewsDetailParser, and the three status strings are always copied. The sixteen news fields are
 * copied only on success, and nothing is stored locally.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import android.content.Context;
import android.os.Bundle;

import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection.Method;
import com.renritec.cyber_mondayandroid.rest.network.NetworkResponse;
import com.renritec.cyber_mondayandroid.rest.parser.NewsDetailParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * API request to fetch Deal News details.
 */
public final class NewsDetailRequest extends BaseWorker {
	
	/**
	 * Fetches news details using the news Id stored in params.
	 */
	public static Bundle fetchNewsDetails(Context context, Bundle params) throws JSONException{
		Bundle result = new Bundle();
		String requestUrl = null;
		// Callers must pass params holding deals_newsId. The id goes in verbatim where
		// deal_news_id stood, so id 42 gives a query ending newsId=42.
		String newsId = params.getString("deals_newsId");
		String newsIdPlaceholder = "deal_news_id";
		StringBuilder urlBuffer = new StringBuilder("http://api.dealfinder.example/newsdetails?newsId=deal_news_id");
		int placeholderStart = urlBuffer.indexOf(newsIdPlaceholder);
		int placeholderEnd = placeholderStart + newsIdPlaceholder.length();
		urlBuffer.replace(placeholderStart, placeholderEnd, newsId);
		requestUrl = urlBuffer.toString();
		ArrayList<Header> headers = buildHeaders(context);
		NetworkResponse response = NetworkConnection.request(requestUrl, Method.GET, headers, false, context);
		String responseBody = response.body;
		HashMap<String, Object> status = NewsDetailParser.parseNewsDetails(responseBody);		
		//Sending response status back to requester.
		String responseStatus = (String)status.get("response_status");
		result.putString("response_status", responseStatus);
		result.putString("error_code", (String)status.get("error_code"));
		result.putString("error_msg", (String)status.get("error_msg"));
		// This is a case-sensitive match, so only the exact string "Success" copies the details.
		// Any other status leaves the Bundle with just the status, code and message.
		if(responseStatus.equals("Success")){
			// Each field is copied under the same key it has in the parsed NewsDetails Bundle, so
			// callers read them by those names.
			Bundle newsDetails = (Bundle)status.get("NewsDetails");
			result.putString("brand", newsDetails.getString("brand"));
			result.putString("category", newsDetails.getString("category"));
			result.putString("content", newsDetails.getString("content"));
			result.putString("expirationDate", newsDetails.getString("expirationDate"));
			result.putString("guid", newsDetails.getString("guid"));
			result.putString("link", newsDetails.getString("link"));
			result.putString("manupartnum", newsDetails.getString("manupartnum"));
			result.putString("newsId", newsDetails.getString("newsId"));
			result.putString("picture", newsDetails.getString("picture"));
			result.putString("pubDate", newsDetails.getString("pubDate"));
			result.putString("salePrice", newsDetails.getString("salePrice"));
			result.putString("shipping", newsDetails.getString("shipping"));
			result.putString("shortTitle", newsDetails.getString("shortTitle"));
			result.putString("title", newsDetails.getString("title"));
			result.putString("upcBarCode", newsDetails.getString("upcBarCode"));
			result.putString("vendor", newsDetails.getString("vendor"));
		}
		return result;		
	}

}
