/*
 * Reduces a JSON status response to a map: response_status of "Success" or "Failure", error_code
 * and error_msg from any error object, and user_secret_id when present.
 */
package com.renritec.cyber_mondayandroid.rest.parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class StatusResponseParser {

	public static synchronized HashMap<String, Object> parseResponse(
			final String responseJson) throws JSONException {
		final HashMap<String, Object> response = new HashMap<String, Object>();

		final JSONTokener jsonTokener = new JSONTokener(responseJson);
		final JSONObject jsonObject = new JSONObject(jsonTokener);

		final String httpStatusCode = jsonObject.getString("status");

		// The status is compared as text, so only exactly "200" and "500" are recognised.
		if (httpStatusCode.equals("200")) {
			if (jsonObject.has("error")) {
				response.put("response_status", "Failure");
				final JSONObject errorObject = jsonObject
						.getJSONObject("error");
				if (errorObject.has("code")) {
                    response.put("error_code", errorObject.getString("code"));
                }
				if (errorObject.has("message")) {
                    response.put("error_msg", errorObject.getString("message"));
                } else if (errorObject.has("msg")) {
                    response.put("error_msg", errorObject.getString("msg"));
                }
			} else {
				if (jsonObject.has("secretId")) {
                    // The value is stored as returned by get, without converting it to a string.
                    response.put("user_secret_id", jsonObject.get("secretId"));
                }
				response.put("response_status", "Success");
			}
		} else if (httpStatusCode.equals("500")) {
			response.put("response_status", "Failure");
			final JSONObject errorObject = jsonObject.getJSONObject("error");
			if (errorObject.has("code")) {
                response.put("error_code", errorObject.getString("code"));
            }
			if (errorObject.has("message")) {
                response.put("error_msg", errorObject.getString("message"));
            } else if (errorObject.has("msg")) {
                response.put("error_msg", errorObject.getString("msg"));
            }
		}
		// For any other status the map comes back empty, with no response_status.
		return response;
	}
}
