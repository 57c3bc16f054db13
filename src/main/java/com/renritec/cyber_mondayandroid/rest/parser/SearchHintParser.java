/*
 * Parses a search hint JSON response into a map with response_status "Success" or "Failure", any
 * error code and message, and under search_hint_list the popular hints as strings.
 */
package com.renritec.cyber_mondayandroid.rest.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class SearchHintParser {

	/**
	 * Static synchronized locks on the class, so concurrent calls run one at a time; malformed
	 * JSON or a missing status key throws JSONException to the caller.
	 */
	public static synchronized HashMap<String, Object> parseSearchHints(final String responseJson) throws JSONException {

		final HashMap<String, Object> response = new HashMap<String, Object>();
		final List<String> popularList = new ArrayList<String>();
		final JSONTokener jsonTokener = new JSONTokener(responseJson);
		JSONObject jsonObject =  null;
		JSONObject errorObject =  null;
		jsonObject = new JSONObject(jsonTokener);
		String httpStatusCode = jsonObject.getString("status");
		
		if (httpStatusCode.equals("200")) {
			// When popularHints is present it wins even over an error key; otherwise an error key
			// selects the failure branch.
			if (jsonObject.has("popularHints") || !jsonObject.has("error")) {
				response.put("response_status", "Success");
				// The hints value is read as text and parsed again as a JSON array.
				final JSONTokener popularJsonTokener = new JSONTokener(jsonObject.getString("popularHints"));
				final JSONArray popularArray = new JSONArray(popularJsonTokener);
				for (int i = 0, j = popularArray.length(); i < j; i++) {
					popularList.add(popularArray.getString(i));
				}
			} else {
				response.put("response_status", "Failure");
				final JSONObject errorObject2 = jsonObject.getJSONObject("error");
				if (errorObject2.has("code")) {
					response.put("error_code", errorObject2.getString("code"));
				}
				if (errorObject2.has("message")) {
					response.put("error_msg", errorObject2.getString("message"));
				} else if (errorObject2.has("msg")) {
					response.put("error_msg", errorObject2.getString("msg"));
				}
				// Failure responses carry no hint list
				return response;
			}
		} else if (httpStatusCode.equals("500")) {
			response.put("response_status", "Failure");
			errorObject = jsonObject.getJSONObject("error");
			if (errorObject.has("code")) {
                response.put("error_code", errorObject.getString("code"));
            }
			if (errorObject.has("message")) {
                response.put("error_msg", errorObject.getString("message"));
            } else if (errorObject.has("msg")) {
                response.put("error_msg", errorObject.getString("msg"));
            }
		}		
		// Success, status 500 and any other status all get this list; for 500 and other statuses
		// it is empty, and other statuses carry no response_status.
		response.put("search_hint_list", popularList);
		return response;
	}
}
