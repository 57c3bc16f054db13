/*
 * Posts the device's GCM token to the backend as a form body and keeps GCMRegistrar's on-server
 * flag in line with the result. register retries failed posts after a randomized, doubling delay
 * and sets the flag only after a post succeeds. unregister tries once and clears the flag only on
 * success. Both go through postToServer, which adds headers from buildHeaders, inherited from
 * BaseWorker, and treats a reply whose response_status is Failure as an error.
 */
package com.renritec.cyber_mondayandroid;

import android.content.Context;
import android.util.Log;

import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.action.BaseWorker;
import com.renritec.cyber_mondayandroid.rest.parser.AccountParser;
import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Helper class used to register the device's GCM token with the server.
 */
public final class ServerRegistrar extends BaseWorker{

	/**
	 * With two attempts, at most one backoff sleep ever happens.
	 */
	private static final int MAX_ATTEMPTS = 2;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();

	public static boolean register(final Context context,
			final String regId) {
		Log.i("GCMDemo", "registering device (regId = "
				+ regId + ")");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", regId);
		// The first delay is 2000 ms plus 0 to 999 ms of jitter, e.g. 2437 ms; after a failed
		// first attempt it doubles to 4874 ms, which only a larger MAX_ATTEMPTS would ever use.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		// Register on the server, retrying with exponential backoff.
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			Log.d("GCMDemo", "Attempt #" + i + " to register");
			try {
				MessageDisplay.displayMessage(
						context,
						context.getString(R.string.server_registering, i, MAX_ATTEMPTS));
				String URL = "https://api.deals-backend.example/register/pushNotification/register";
				postToServer(URL, params,context);

				// Reached only when postToServer returned without throwing; onUnregistered checks
				// this flag before contacting the server.
				GCMRegistrar.setRegisteredOnServer(context, true);
				MessageDisplay.displayMessage(context,
						context.getString(R.string.server_registered));
				return true;
			} catch (Exception e) {
				// Retries on any error.
				AppLog.logErrorWithException("GCMDemo", "Failed to register on attempt " + i,
						e);
				// There is no sleep after the final attempt; leaving the loop shows the error
				// message and returns false.
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Log.d("GCMDemo", "Sleeping for " + backoff
							+ " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Interrupted: stop retrying.
					Log.d("GCMDemo", "Thread interrupted: abort remaining retries!");
					// Restores the interrupt status that sleep cleared so callers can still see
					// it; this path returns false without showing the final error message.
					Thread.currentThread().interrupt();
					return false;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}
		String message = context.getString(R.string.server_register_error,
				MAX_ATTEMPTS);
		MessageDisplay.displayMessage(context, message);
		return false;
	}

	/**
	 * Makes a single attempt with no retry; any exception, including a Failure status from the
	 * server, leaves the on-server flag as it was and shows the exception message.
	 */
	static void unregister(final Context context,
			final String regId) {
		Log.i("GCMDemo", "unregistering device (regId = "
				+ regId + ")");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", regId);
		String URL = "https://api.deals-backend.example/register/pushNotification/unregister";

		try {
			postToServer(URL, params, context);
			GCMRegistrar.setRegisteredOnServer(context, false);
			MessageDisplay.displayMessage(context, context.getString(R.string.server_unregistered));
		} catch (Exception e) {
			String message = context.getString(
					R.string.server_unregister_error, e.getMessage());
			MessageDisplay.displayMessage(context, message);
		}
	}

	/**
	 * Issue a POST request to the server.
	 *
	 * @param URL
	 *            POST address.
	 * @param params
	 *            request parameters.
	 * @param context
	 *            context used to build the request headers.
	 *
	 * @throws IOException
	 *             propagated from POST, or when the server reports a failure.
	 * @throws JSONException
	 *             when the reply is not the expected JSON.
	 */
	private static void postToServer(String URL,
			Map<String, String> params, Context context) throws IOException, JSONException {
		URL url;
		try {
			url = new URL(URL);
		} catch (MalformedURLException e) {
			// A malformed address becomes an unchecked IllegalArgumentException, which register's
			// catch of Exception still counts as a failed attempt.
			throw new IllegalArgumentException("invalid url: " + URL);
		}
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Entry<String, String>> iterator = params.entrySet()
				.iterator();
		// constructs the POST body using the parameters
		while (iterator.hasNext()) {
			// Pairs are joined as key=value with '&' between them and none at the end, so the
			// single token entry yields token=<regId>.
			Entry<String, String> param = iterator.next();
			bodyBuilder.append(param.getKey()).append('=')
					.append(param.getValue());
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();
		Log.v("GCMDemo", "Posting '" + body + "' to " + url);
		byte[] bytes = body.getBytes();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// The declared length must equal the number of bytes written below, which holds
			// because exactly this array is written.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			// post the request
			
			ArrayList<Header> reqhdrs=buildHeaders(context);
			// A null or empty header list sends the request with only the content type header set
			// here.
			if (reqhdrs != null && !reqhdrs.isEmpty()) {
				for (int i = 0, count = reqhdrs.size(); i < count; i++) {
					conn.addRequestProperty(reqhdrs.get(i).getName(),
							reqhdrs.get(i).getValue());
				}
			}
			
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// For an HTTP error status, getInputStream throws IOException, which both callers
			// treat as a failure.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(conn.getInputStream()), 4096);
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			Log.d("ServerUtilities", "Response is " + builder);
			Map<String, Object> result = AccountParser
					.parseStatus(builder.toString());
			// Only the response_status entry of the parsed map is used.
			String responseStatus = (String) result.get("response_status");
			Log.d("serverUtilities","response states "+responseStatus);

			// handle the response
			if (responseStatus != null) {
				// Only a status of Failure, in any letter case, is an error; a missing status or
				// any other value counts as success.
				if (responseStatus.equalsIgnoreCase("Failure")) {
					throw new IOException("Post failed with error code ");
				}
			}
		} finally {
			if (conn != null) {
				// Disconnect runs both on success and on every exception path.
				conn.disconnect();
			}
		}
	}

}
