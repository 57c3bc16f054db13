/*
 * Sends the user's new email address to the registration endpoint as POST form data. It returns
 * the parsed status, error code and error message in a Bundle.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import android.content.Context;
import android.os.Bundle;

import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection.Method;
import com.renritec.cyber_mondayandroid.rest.network.NetworkResponse;
import com.renritec.cyber_mondayandroid.rest.parser.AccountParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

public final class EmailChangeWorker extends BaseWorker
{
	static String	url	= null;

	public static Bundle changeEmail(Context context, Bundle appData) throws JSONException
	{
		Bundle response = new Bundle();
		String url = "http://api.dealmart.example/register/email";

		ArrayList<Header> headers = buildHeaders(context);

		// postData is static state inherited from BaseWorker, so it is cleared before this
		// request's single field is added.
		resetPostData();

		// Set the email ID which user entered in UI.
		addPostData("email", appData.getString("change_email"));

		// The email address is sent as the postData form field rather than as a raw body, which is
		// why the body argument is null.
		NetworkResponse networkResponse = NetworkConnection.requestFull(url, Method.POST, postData, headers, true, null, false, context);

		// The reply is parsed with the login parser, and its three fields are copied into the
		// returned Bundle.
		HashMap<String, Object> loginResponse = AccountParser.parseLogin(networkResponse.body);

		response.putString("response_status", (String) loginResponse.get("response_status"));
		response.putString("error_code", (String) loginResponse.get("error_code"));
		response.putString("error_msg", (String) loginResponse.get("error_msg"));

		return response;
	}
}
