/*
 * Subscribes to, unsubscribes from, or queries alert and newsletter subscriptions on the server.
 * execute reads a mode byte from the caller's Bundle. Modes 1 to 4 send an empty POST to subscribe
 * to or unsubscribe from alerts or the newsletter, and mode 5 GETs the alert subscription status.
 * Each reply is parsed into a map, and its status, error code and error message are copied into
 * the returned Bundle, plus the alert flag for mode 5. The mode is kept in a static field shared
 * by all calls.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import android.content.Context;
import android.os.Bundle;

import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection.Method;
import com.renritec.cyber_mondayandroid.rest.network.NetworkResponse;
import com.renritec.cyber_mondayandroid.rest.parser.AccountParser;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

public final class SubscriptionWorker extends BaseWorker
{
	static String baseUrl = null;
	/**
	 * Set at the start of each execute call and read only by the switch that follows.
	 */
	private static byte workerMode;

	/**
	 * Subscription Worker
	 *
	 * @param context
	 * @param data Bundle
	 * @return Bundle Response Bundle
	 * @throws URISyntaxException
	 * @throws JSONException
	 */
	public static Bundle execute(Context context, Bundle data) throws URISyntaxException, JSONException
	{
		// A missing key yields 0, which reaches the default branch and throws URISyntaxException.
		workerMode = data.getByte("janrainworkermode");
		Bundle response = new Bundle();

		switch (workerMode)
		{
			// Subscribe to alerts
			case 1:

				String url = "http://api.dealmart.example/alerts/subscribe";
				// Variables declared in case 1 stay in scope for the later cases, and each of
				// those cases assigns them before using them.
				ArrayList<Header>  headers = buildHeaders(context);

				// Clears the inherited post data before the request.
				resetPostData();

				// An empty POST with no form data and no raw body, so the URL alone selects the
				// action. The same pattern is repeated for modes 2 to 4.
				NetworkResponse networkResponse = NetworkConnection.requestFull(url, Method.POST, null, headers, true, null, false, context);
				HashMap<String, Object> loginResponse = AccountParser.parseLogin(networkResponse.body);

				response.putString("response_status", (String) loginResponse.get("response_status"));
				response.putString("error_code", (String) loginResponse.get("error_code"));
				response.putString("error_msg", (String) loginResponse.get("error_msg"));
				break;

			// Unsubscribe from alerts
			case 2:

				url = "http://api.dealmart.example/alerts/unsubscribe";
				headers = buildHeaders(context);

				resetPostData();

				networkResponse = NetworkConnection.requestFull(url, Method.POST, null, headers, true, null, false, context);
				loginResponse = AccountParser.parseLogin(networkResponse.body);

				response.putString("response_status", (String) loginResponse.get("response_status"));
				response.putString("error_code", (String) loginResponse.get("error_code"));
				response.putString("error_msg", (String) loginResponse.get("error_msg"));
				break;

			// Subscribe to the newsletter
			case 3:

				url = "http://api.dealmart.example/newsletter/subscribe";
				headers = buildHeaders(context);

				resetPostData();

				networkResponse = NetworkConnection.requestFull(url, Method.POST, null, headers, true, null, false, context);
				loginResponse = AccountParser.parseLogin(networkResponse.body);

				response.putString("response_status", (String) loginResponse.get("response_status"));
				response.putString("error_code", (String) loginResponse.get("error_code"));
				response.putString("error_msg", (String) loginResponse.get("error_msg"));
				break;

			// Unsubscribe from the newsletter
			case 4:

				url = "http://api.dealmart.example/newsletter/unsubscribe";
				headers = buildHeaders(context);

				resetPostData();

				networkResponse = NetworkConnection.requestFull(url, Method.POST, null, headers, true, null, false, context);
				loginResponse = AccountParser.parseLogin(networkResponse.body);

				response.putString("response_status", (String) loginResponse.get("response_status"));
				response.putString("error_code", (String) loginResponse.get("error_code"));
				response.putString("error_msg", (String) loginResponse.get("error_msg"));
				break;

			// Alert subscription status
			case 5:
				url = "http://api.dealmart.example/alerts/status";
				headers = buildHeaders(context);

				// The status query is a GET and does not reset the post data.
				networkResponse = NetworkConnection.requestFull(url, Method.GET, null, headers, true, null, false, context);
				// Status replies use parseAlerts, which also supplies the alert_status entry.
				loginResponse = AccountParser.parseAlerts(networkResponse.body);

				String loginStatus = (String) loginResponse.get("response_status");
				// Unboxing throws NullPointerException if the parsed map has no alert_status
				// entry.
				response.putBoolean("alert_status", (Boolean)loginResponse.get("alert_status"));
				response.putString("response_status", loginStatus);
				response.putString("error_code", (String) loginResponse.get("error_code"));
				response.putString("error_msg", (String) loginResponse.get("error_msg"));

				break;

			default:
				throw new URISyntaxException("Worker mode not set.", "Dealmart: The caller for this method has not set the" + "worker mode.");
		}

		return response;
	}
}
