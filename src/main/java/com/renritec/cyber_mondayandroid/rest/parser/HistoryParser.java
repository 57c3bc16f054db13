/*
 * Turns the history service's JSON text into a HashMap of plain Java values for the caller.
 * parseResponse only maps the status and error parts to "response_status", "error_code" and
 * "error_msg". parseHistory also copies the paging fields and flattens the four groups inside
 * "History" (news, product, QR code and wish) into one ArrayList of HistoryItem under
 * "history_list", tagging each item with its group name in type. Both methods are static
 * synchronized, so calls serialize on the class, and each call builds a fresh map and keeps no
 * state between calls.
 */
package com.renritec.cyber_mondayandroid.rest.parser;

import android.os.Bundle;

import com.renritec.cyber_mondayandroid.rest.holders.HistoryItem;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class HistoryParser {
/**
 * The parseResponse method is used for parsing the history related DB backend web service response.
 *
 *
 * @param  strData      a string representation of the DB backend web service JSON response to be parsed
 * @return              HashMap representation of the DB backend web service JSON response parsed into Java objects
 * @throws JSONException
 */
	public static synchronized HashMap<String, Object> parseResponse(String strData) throws JSONException
	{
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		
		JSONObject json;
		
		json = new JSONObject(new JSONTokener(strData));
		
		// getString throws JSONException when "status" is missing. A status other than "200" or
		// "500" falls through both branches and returns an empty map with no "response_status"
		// key.
		String statusCode = json.getString("status");
		
		if(statusCode.equals("200"))
		{
			
			// With status 200, the mere presence of an "error" key marks the call as failed,
			// whatever the rest of the body holds.
			if(json.has("error"))
			{
				hashMap.put("response_status", "Failure");
				
				JSONObject errObj = json.getJSONObject("error");
				
				if(errObj.has("code"))
				{
					hashMap.put("error_code", errObj.getString("code"));
				}
				
				// "message" wins over "msg" when both exist. If neither is present, the map has no
				// "error_msg" key.
				if(errObj.has("message"))
				{
					hashMap.put("error_msg", errObj.getString("message"));
				}
				
				else if(errObj.has("msg"))
				{
					hashMap.put("error_msg", errObj.getString("msg"));
				}
				
			}
			
			else
			{
				hashMap.put("response_status", "Success");
			}
		}
		
		else if(statusCode.equals("500"))
		{
			hashMap.put("response_status", "Failure");
			
			// In the 500 branch the "error" object is required: getJSONObject throws JSONException
			// if it is absent, so the caller gets an exception, not a Failure map.
			JSONObject errObj = json.getJSONObject("error");
			
			if(errObj.has("code"))
			{
				hashMap.put("error_code", errObj.getString("code"));
			}
			
			if(errObj.has("message"))
			{
				hashMap.put("error_msg", errObj.getString("message"));
			}
			
			else if(errObj.has("msg"))
			{
				hashMap.put("error_msg", errObj.getString("msg"));
			}
		}
		
		return hashMap;
	}
	
/**
 * The parseHistory method is used for parsing the history related DB backend web service response.
 *
 *
 * @param  strData      a string representation of the DB backend web service JSON response to be parsed
 * @return              HashMap representation of the DB backend web service JSON response parsed into Java objects
 * @throws JSONException
 */
	public static synchronized HashMap<String, Object> parseHistory(String strData) throws JSONException
	{
		
		
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		
		Bundle savedBundle = new Bundle();
		
		JSONObject json;
		
		json = new JSONObject(new JSONTokener(strData));
		
		String statusCode = json.getString("status");
		
		if(statusCode.equals("200"))
		{
			// The success branch runs when "Alert" is present, even alongside "error", or when
			// there is no "error". So the error branch below is reached only when "error" exists
			// and "Alert" does not.
			if(json.has("Alert") || !json.has("error"))
			{
				
				// The paging keys are copied only when present, so callers must check for them
				// before reading.
				if(json.has("page"))
				{
					hashMap.put("page", json.getString("page"));
				}
				
				if(json.has("nextPage"))
				{
					
					hashMap.put("nextPage", json.getString("nextPage"));
				}
				
				if(json.has("next"))
				{
					hashMap.put("next", json.getBoolean("next"));
				}
				
				
				// Success is recorded before "History" is read. A JSONException thrown further
				// down still escapes the method, and the half-filled map is lost with it.
				hashMap.put("response_status", "Success");
				
				ArrayList<HistoryItem> alert_list = new ArrayList<HistoryItem>();
    					
	    				// A History given as an array yields an empty list
	    				if(new JSONTokener(json.getString("History")).nextValue() instanceof JSONArray) {
	    					
	    					// An array-valued History yields an empty list and returns at once, so
	    					// this result has no "shopping_alert_list_bundle" key. A missing
	    					// "History" key makes getString throw before this point.
	    					hashMap.put("history_list", alert_list);
	    					
	    					return hashMap;
	    				}    				

		    			// History is read back from its JSON text and parsed again as an object.
		    			// This is why the array test above must run first.
		    			JSONObject historyObj = new JSONObject(new JSONTokener(json.getString("History")));
		    			
		    			HistoryItem newsHistoryItem;

		    			// The groups are appended in a fixed order: news, product, QR code, then
		    			// wish, each in its array order. For example, two news entries and one
		    			// wish entry give [news, news, wish], whatever order the keys have in the
		    			// JSON.
		    			if (historyObj.has("NewsHistory")) {
		    				JSONArray newsHistoryArr = new JSONArray(
		    						new JSONTokener(historyObj.getString("NewsHistory")));
    				
				    				for (int i = 0; i < newsHistoryArr.length(); i++) {
				
				    					JSONObject newsHistoryObj = newsHistoryArr
				    							.getJSONObject(i);
				    					// Each field is set only when its key is present, so
				    					// absent keys leave the HistoryItem's defaults in place.
				    					newsHistoryItem = new HistoryItem();
				    					
				    					newsHistoryItem.type = "NewsHistory";
				    					
				    					if (newsHistoryObj.has("historyId")) {
				    						newsHistoryItem.historyId = newsHistoryObj.getString("historyId");
				    					}
				
				    					if (newsHistoryObj.has("newsId")) {
				    						// itemId takes newsId here, productId for products and
				    						// wishId for wishes. QR code items never set it.
				    						newsHistoryItem.itemId  = newsHistoryObj.getString("newsId");

				    					}
				
				    					// The isNull guards skip keys sent as JSON null. Fields
				    					// without a guard are read with getString whatever the
				    					// value is.
				    					if (newsHistoryObj.has("creationDate") && !newsHistoryObj.isNull("creationDate")) {
				    						newsHistoryItem.creationDate =  newsHistoryObj
				    								.getString("creationDate");
				
				    					}
				    					
				    					
				    					if(newsHistoryObj.has("title"))
				    					{
				    						newsHistoryItem.title = newsHistoryObj.getString("title");
				    						
				    					}
				    					
				    					if(newsHistoryObj.has("shortTitle"))
				    					{
				    						newsHistoryItem.shortTitle = newsHistoryObj.getString("shortTitle");
				    						
				    					}
				    					
				    					if(newsHistoryObj.has("salePrice"))
				    					{
				    						newsHistoryItem.price = newsHistoryObj.getString("salePrice");
				    					}
				    					
				    					if(newsHistoryObj.has("picture"))
				    					{
				    						newsHistoryItem.imageUrl = newsHistoryObj.getString("picture");
				    					}
				    					
				    					if(newsHistoryObj.has("pubDate"))
				    					{
				    						newsHistoryItem.pubDate = newsHistoryObj.getString("pubDate");
				    					}
				    					
				    					if(newsHistoryObj.has("expirationDate"))
				    					{
				    						newsHistoryItem.expirationDate = newsHistoryObj.getString("expirationDate");
				    					}
				    					
				    					if(newsHistoryObj.has("shipping"))
				    					{
				    						newsHistoryItem.shipping = newsHistoryObj.getString("shipping");
				    					}
				    					
				    					if(newsHistoryObj.has("content") && !newsHistoryObj.isNull("content"))
				    					{
				    						newsHistoryItem.content = newsHistoryObj.getString("content");
				    					}
				    					
				    					if(newsHistoryObj.has("link") && !newsHistoryObj.isNull("link"))
				    					{
				    						newsHistoryItem.link = newsHistoryObj.getString("link");
				    					}
				    					
				    					if(newsHistoryObj.has("brand"))
				    					{
				    						newsHistoryItem.brand = newsHistoryObj.getString("brand");
				    					}
				    					
				    					if(newsHistoryObj.has("vendor"))
				    					{
				    						newsHistoryItem.vendor = newsHistoryObj.getString("vendor");
				    					}
				    					
				    					if(newsHistoryObj.has("category"))
				    					{
				    						newsHistoryItem.category = newsHistoryObj.getString("category");
				    					}
				    					
				    					if(newsHistoryObj.has("manuPartNumber") && !newsHistoryObj.isNull("manuPartNumber"))
				    					{
				    						newsHistoryItem.manuPartNumber = newsHistoryObj.getString("manuPartNumber");
				    					}
				    					
				    					if(newsHistoryObj.has("guid") && !newsHistoryObj.isNull("guid"))
				    					{
				    						newsHistoryItem.guid = newsHistoryObj.getString("guid");
				    					}
				
				    					alert_list.add(newsHistoryItem);
				
				    				}
				
				    			}
    			
    			// Product entries fill numOfSellers and scanCode, which the other groups leave
    			// unset apart from the QR code scanCode below.
    			if(historyObj.has("ProductHistory"))
    			{
    				JSONArray productHistoryArr = new JSONArray(new JSONTokener(historyObj.getString("ProductHistory")));
    				
    				for(int i = 0; i < productHistoryArr.length(); i++)
    				{
    					JSONObject productHistoryObj = productHistoryArr.getJSONObject(i);
    					
    					HistoryItem productHistoryItem = new HistoryItem();
    					
    					productHistoryItem.type = "ProductHistory";
    					
    					if(productHistoryObj.has("historyId"))
    					{
    						productHistoryItem.historyId = productHistoryObj.getString("historyId");
    						
    					}
    					
    					if(productHistoryObj.has("productId"))
    					{
    						productHistoryItem.itemId = productHistoryObj.getString("productId");
    						
    					}
    					
    					if(productHistoryObj.has("title") && !productHistoryObj.isNull("title"))
    					{
    						productHistoryItem.title = productHistoryObj.getString("title");
    						
    					}
    					
    					if(productHistoryObj.has("pictureURL"))
    					{
    						// The imageUrl field comes from "picture" for news, "pictureURL" for
    						// products and "imageURL" for wishes.
    						productHistoryItem.imageUrl = productHistoryObj.getString("pictureURL");
    						
    					}
    					
    					if(productHistoryObj.has("price"))
    					{
    						productHistoryItem.price = productHistoryObj.getString("price");
    						
    					}
    					
    					if(productHistoryObj.has("numOfSellers"))
    					{
    						productHistoryItem.numOfSellers = productHistoryObj.getString("numOfSellers");
    					}
    					
    					if(productHistoryObj.has("scanCode"))
    					{
    						productHistoryItem.scanCode = productHistoryObj.getString("scanCode");
    					}
    					
    					if(productHistoryObj.has("creationDate"))
    					{
    						productHistoryItem.creationDate = productHistoryObj.getString("creationDate");
    					}
    					
    					alert_list.add(productHistoryItem);
    					
    				}
    				
    			}
    			
    			
    			if(historyObj.has("QRCodeHistory"))
    			{
    				// Unlike the other groups, QR code entries carry only historyId, scanCode and
    				// creationDate, with no title, price or image.
    				JSONArray qRCodeHistoryArr = new JSONArray(new JSONTokener(historyObj.getString("QRCodeHistory")));
    				
    				for(int i = 0; i < qRCodeHistoryArr.length(); i++)
    				{
    					JSONObject qRCodeHistoryObj = qRCodeHistoryArr.getJSONObject(i);
    					
    					HistoryItem qRCodeHistoryItem = new HistoryItem();
    					
    					qRCodeHistoryItem.type = "QRCodeHistory";
    					
    					if(qRCodeHistoryObj.has("historyId"))
    					{
    						qRCodeHistoryItem.historyId = qRCodeHistoryObj.getString("historyId");
    					}
    					
    					if(qRCodeHistoryObj.has("QRCodeURL"))
    					{
    						// The QR code URL arrives URL-encoded; fall back to the raw value
    						try {
								qRCodeHistoryItem.scanCode = URLDecoder.decode(qRCodeHistoryObj.getString("QRCodeURL"), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								qRCodeHistoryItem.scanCode = qRCodeHistoryObj.getString("QRCodeURL");
							}
    					}
    					
    					if(qRCodeHistoryObj.has("creationDate") && !qRCodeHistoryObj.isNull("creationDate"))
    					{
    						qRCodeHistoryItem.creationDate = qRCodeHistoryObj.getString("creationDate");
    					}
    					
    					alert_list.add(qRCodeHistoryItem);
    					
    				}
    				
    			}
    			
    			if(historyObj.has("WishHistory"))
    			{
    				JSONArray wishHistoryArr = new JSONArray(new JSONTokener(historyObj.getString("WishHistory")));
    				
    				for(int i = 0; i < wishHistoryArr.length(); i++)
    				{
    					JSONObject wishHistoryObj = wishHistoryArr.getJSONObject(i);
    					
    					HistoryItem wishHistoryItem = new HistoryItem();
    					
    					wishHistoryItem.type = "WishHistory";
    					
    					if(wishHistoryObj.has("historyId"))
    					{
    						wishHistoryItem.historyId = wishHistoryObj.getString("historyId");
    					}
    					
    					if(wishHistoryObj.has("wishId"))
    					{
    						wishHistoryItem.itemId = wishHistoryObj.getString("wishId");
    					}
    					
    					if(wishHistoryObj.has("keyword") && !wishHistoryObj.isNull("keyword"))
    					{
    						// For wishes, the title shown comes from the "keyword" field.
    						wishHistoryItem.title = wishHistoryObj.getString("keyword");
    					}
    					
    					if(wishHistoryObj.has("imageURL"))
    					{
    						wishHistoryItem.imageUrl = wishHistoryObj.getString("imageURL");
    					}
    					
    					if(wishHistoryObj.has("price"))
    					{
    						wishHistoryItem.price = wishHistoryObj.getString("price");
    					}
    					
    					if(wishHistoryObj.has("wishType") && !wishHistoryObj.isNull("wishType"))
    					{
    						// wishType is set only for wish items, so it stays at its default for
    						// every other type.
    						wishHistoryItem.wishType = wishHistoryObj.getString("wishType");
    					}
    					
    					if(wishHistoryObj.has("category"))
    					{
    						wishHistoryItem.category = wishHistoryObj.getString("category");
    					}
    					
    					if(wishHistoryObj.has("creationDate"))
    					{
    						wishHistoryItem.creationDate = wishHistoryObj.getString("creationDate");
    					}
    					
    					alert_list.add(wishHistoryItem);
    					
    				}
    				
    			}

				// An object History holding none of the four group keys still gives an empty list
				// here rather than no key.
				hashMap.put("history_list", alert_list);
	    		}
			
			else if(json.has("error"))
			{
				hashMap.put("response_status", "Failure");
				
				JSONObject errObj = json.getJSONObject("error");
				
				if(errObj.has("code"))
				{
					hashMap.put("error_code", errObj.getString("code"));
				}
				
				if(errObj.has("message"))
				{
					hashMap.put("error_msg", errObj.getString("message"));
				}
				
				else if(errObj.has("msg"))
				{
					hashMap.put("error_msg", errObj.getString("msg"));
				}
				
				// Returning early here leaves the failure map without the bundle key, as with the
				// array History case.
				return hashMap;
			}
			
		}
		
		else if(statusCode.equals("500"))
		{
			hashMap.put("response_status", "Failure");
			
			// As in parseResponse, a 500 body without an "error" object throws JSONException.
			JSONObject errObj = json.getJSONObject("error");
			
			if(errObj.has("code"))
			{
				hashMap.put("error_code", errObj.getString("code"));
			}
			
			if(errObj.has("message"))
			{
				hashMap.put("error_msg", errObj.getString("message"));
			}
			
			else if(errObj.has("msg"))
			{
				hashMap.put("error_msg", errObj.getString("msg"));
			}
		}
		
		
		// The bundle is always empty: nothing writes to it after creation. It reaches the caller
		// only on the object History path, the 500 path and unmatched status codes.
		hashMap.put("shopping_alert_list_bundle", savedBundle);
		
		return hashMap;
	}
}
